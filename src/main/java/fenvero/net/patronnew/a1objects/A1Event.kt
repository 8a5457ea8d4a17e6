package fenvero.net.patronnew.a1objects

import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1Utils

import android.content.Context

import org.json.JSONObject

/**
 * An event (film or live event) as shown at one cinema; (code, siteCode) is its key. A missing key
 * leaves the field's default, so an empty JSON object gives a blank event of that cinema.
 */
class A1Event() {

    /**
     * The id is what the eventType column stores.
     */
    enum class EventType(val id: Int) {
        Movie(0),
        EventCinema(1),
        ComingSoon(2)
    }

    var code = ""
    var eventClass = ""
    var featureType = ""
    var title = ""
    var rating = ""
    var ratingURL = ""
    var ratingInfo = ""
    var runningTime = ""
    var ratingAdvice = ""
    var releaseDate = ""
    var genre = ""
    var distributor = ""
    var director = ""
    var producer = ""
    var writer = ""
    var cast = ""
    var trailer = ""
    var synopsis = ""
    var threeDee = false
    var posterExists = false
    var bannerExists = false
    var showcase = false
    var highlight = false
    var eventType = EventType.Movie.id
    var bannerURL = ""
    var neverApplyBookingFee = false
    var imageURL = ""
    var siteCode = ""

    /**
     * An event with an eventClassName is a live event (event cinema).
     * Poster and banner images are <code>.jpg under the event image URLs, set only when they
     * exist.
     */
    constructor(json: JSONObject, isComingSoon: Boolean, context: Context, cinema: A1Cinema, circuit: A1Circuit) : this() {
        code = json.optString(A1JSONUtils().tagCode, "")
        eventClass = json.optString(A1JSONUtils().tagEventClassName, "")
        featureType = json.optString(A1JSONUtils().tagFeatureType, "")
        title = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagTitle, ""))
        rating = json.optString(A1JSONUtils().tagRating, "")
        runningTime = json.optString(A1JSONUtils().tagRunTime, "")
        ratingAdvice = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagRatingAdvice, ""))
        releaseDate = json.optString(A1JSONUtils().tagReleaseDate, "")
        genre = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagGenre, ""))
        distributor = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagDistributor, ""))
        director = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagDirector, ""))
        producer = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagProducer, ""))
        writer = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagWriter, ""))
        cast = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagCast, ""))
        trailer = json.optString(A1JSONUtils().tagTrailer, "")
        synopsis = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagSynopsis, ""))
        posterExists = A1Utils().convertIntToBool(json.optInt(A1JSONUtils().tagPosterExists, 0))
        bannerExists = A1Utils().convertIntToBool(json.optInt(A1JSONUtils().tagBannerExists, 0))
        showcase = A1Utils().convertIntToBool(json.optInt(A1JSONUtils().tagShowcase, 0))
        neverApplyBookingFee = A1Utils().convertIntToBool(json.optInt(A1JSONUtils().tagNeverApplyBookingFee, 0))
        highlight = code.isNotEmpty() && code == circuit.highlightEventCode
        eventType = when {
            isComingSoon -> EventType.ComingSoon.id
            eventClass.isNotEmpty() -> EventType.EventCinema.id
            else -> EventType.Movie.id
        }
        if (posterExists) imageURL = A1RequestStrings().eventImageURL() + code + ".jpg"
        if (bannerExists) bannerURL = A1RequestStrings().eventBannerURL() + code + ".jpg"
        siteCode = cinema.code
    }
}
