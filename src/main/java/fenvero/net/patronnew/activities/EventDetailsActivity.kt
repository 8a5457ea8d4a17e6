/*
 * Shows the details screen for the event in chosenEvent. onCreate inflates the layout, then
 * setupView colours and labels the views and wires the showings button, and setElements fills in
 * the event's fields, images and trailer area before removing the loading view. Colours are
 * derived in a chain: the primary colour is resolved against the two background colours into
 * chosenColor, which is resolved again into textColor, and most labels and separators take colours
 * resolved from textColor. setRatingInformation looks up the rating off the main thread and stores
 * it in the rating field, which the rating text and the more-info button's click handler both
 * read.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1Button
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1objects.A1Rating
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.a1utils.A1DateUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentContainerView

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class EventDetailsActivity: A1Activity() {
    /**
     * Written on the disk thread by setRatingInformation and read on the main thread. It stays
     * null until that lookup finishes, or for good if the cinema has no certCode or getRating
     * returns null.
     */
    private var rating:A1Rating? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because every later step looks up views in it by id.
        setContentView(R.layout.activity_eventdetails)
        // setupView runs before setRatingInformation, so the rating button's click listener is
        // already attached while rating is still null. A click during that window reads a null
        // link and does nothing.
        setupView()
        setRatingInformation()
    }

    private fun setupView() {
        // chosenColor starts as the primary colour and is replaced by getSuggestedColor's pick
        // against the two background colours. It becomes the page background.
        var chosenColor = ContextCompat.getColor(this, R.color.primary)
        chosenColor = A1Utils().getSuggestedColor(
            chosenColor,
            ContextCompat.getColor(this, R.color.backgroundOne),
            ContextCompat.getColor(this, R.color.backgroundTwo)
        )
        // textColor goes through the same background candidates as chosenColor, but starts from
        // chosenColor. Most text views below resolve their colour from textColor, choosing between
        // white and black.
        var textColor = A1Utils().getSuggestedColor(
            chosenColor,
            ContextCompat.getColor(this, R.color.backgroundOne),
            ContextCompat.getColor(this, R.color.backgroundTwo)
        )

        this.findViewById<ConstraintLayout>(R.id.parent_layout).setBackgroundColor(chosenColor)
        // The card background is drawn only when a circuit is chosen. With no circuit the card
        // keeps its layout background.
        chosenCircuit?.let { A1Utils().setupCardBackground(this, this.findViewById(R.id.eventCard), textColor, it) }

        // The title is the only text resolved from chosenColor instead of textColor, because it
        // sits on the page background rather than inside the card.
        this.findViewById<A1StandardTextView>(R.id.eventTitle).setTextColor(A1Utils().getSuggestedColor(chosenColor,ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        // The subtitle takes the primary colour as is, with no resolution step.
        this.findViewById<A1StandardTextView>(R.id.eventSubtitle).setTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.primary)))
        this.findViewById<A1StandardTextView>(R.id.synopsisTitle).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.eventSynopsis).setTextColor(
            A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        // Each separator is resolved from textColor against the two background colours, not
        // against white and black like the text.
        this.findViewById<ConstraintLayout>(R.id.viewSeparatorTop).setBackgroundColor(
            A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.backgroundOne), ContextCompat.getColor(this, R.color.backgroundTwo)))
        this.findViewById<A1StandardTextView>(R.id.informationTitle).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.directorHeader).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.producerHeader).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.writerHeader).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.mainCastHeader).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.genreHeader).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.runTimeHeader).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.distributorHeader).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.releaseDateHeader).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.director).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.producer).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.writer).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.mainCast).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.genre).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.runTime).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.distributor).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.releaseDate).setTextColor(A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<ConstraintLayout>(R.id.viewSeparatorBottom).setBackgroundColor(
            A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.backgroundOne), ContextCompat.getColor(this, R.color.backgroundTwo)))
        this.findViewById<A1StandardTextView>(R.id.ratingInformationTitle).setTextColor(
            A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white),
                ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.ratingText).setTextColor(
            A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.white),
                ContextCompat.getColor(this, R.color.black)))
        this.findViewById<ConstraintLayout>(R.id.viewSeparatorShowings).setBackgroundColor(
            A1Utils().getSuggestedColor(textColor, ContextCompat.getColor(this, R.color.backgroundOne), ContextCompat.getColor(this, R.color.backgroundTwo)))

        // The showcase holder ignores chosenColor and textColor. It resolves the raw primary
        // colour against black and white.
        this.findViewById<ConstraintLayout>(R.id.showcaseHolder).setBackgroundColor(
            A1Utils().getSuggestedColor(
                ContextCompat.getColor(this, R.color.primary),
                ContextCompat.getColor(this, R.color.black),
                ContextCompat.getColor(this, R.color.white)
        ))

        findViewById<A1Button>(R.id.viewShowingsBtn).setOnClickListener {
            // The flag is set before selectItem runs, so it is already in place when the showtimes
            // item is opened.
            this.returnEventDetails = true
            selectItem(A1MenuItems().showtimes)
        }

        // All headings and button labels come from the strings lookup by key.
        findViewById<A1StandardTextView>(R.id.synopsisTitle).text = strings["app_synopsis"]
        findViewById<A1StandardTextView>(R.id.informationTitle).text = strings["app_information"]
        findViewById<A1StandardTextView>(R.id.ratingInformationTitle).text = strings["app_ratinginformation"]
        findViewById<A1StandardTextView>(R.id.directorHeader).text = strings["app_directors"]
        findViewById<A1StandardTextView>(R.id.producerHeader).text = strings["app_producers"]
        findViewById<A1StandardTextView>(R.id.writerHeader).text = strings["app_writers"]
        findViewById<A1StandardTextView>(R.id.mainCastHeader).text = strings["app_cast"]
        findViewById<A1StandardTextView>(R.id.genreHeader).text = strings["app_genre"]
        findViewById<A1StandardTextView>(R.id.runTimeHeader).text = strings["app_runningtime"]
        findViewById<A1StandardTextView>(R.id.distributorHeader).text = strings["app_distributor"]
        findViewById<A1StandardTextView>(R.id.releaseDateHeader).text = strings["app_releasedate"]

        findViewById<A1Button>(R.id.ratinginfoBtn).text = strings["app_moreinfo"]
        findViewById<A1Button>(R.id.viewShowingsBtn).text = strings["app_viewshowings"]

        // The toolbar is loaded only when a cinema is chosen, with its name as the title.
        // Otherwise no toolbar setup happens here.
        if (chosenCinema != null) {
            loadToolBar(chosenCinema!!.name, null)
        }

        // The player is set up before setElements, which then decides whether the trailer
        // container stays visible.
        setYoutubePLayer()

        A1Utils().drawFillButton(this, findViewById(R.id.ratinginfoBtn), true, chosenCircuit)
        A1Utils().drawFillButton(this, findViewById(R.id.viewShowingsBtn), false, chosenCircuit)

        // INVISIBLE hides the showings button but keeps its space in the layout, unlike the GONE
        // used for the rating button.
        if (eventPerformances.size <= 0) {
            this.findViewById<A1Button>(R.id.viewShowingsBtn).visibility = View.INVISIBLE
        }

        // setElements runs last in setupView, once colours, labels and listeners are in place.
        setElements()
    }

    private fun setRatingInformation() {
        // The database lookup runs on the disk executor. Only the view updates are posted back to
        // the main thread.
        AppExecutors.getInstance().diskIO().execute {
            // With no chosen cinema, or a cinema without a certCode, the lookup is skipped and
            // rating stays null.
            rating = if (chosenCinema?.certCode != null) {
                PatronDatabaseUtils().getRating(this, chosenCinema!!.certCode!!, chosenEvent.rating)
            } else {
                null
            }
            AppExecutors.getInstance().mainThread().execute {
                // Both a null rating and a rating with no description show "N/A".
                this.findViewById<A1StandardTextView>(R.id.ratingText).text = if (rating != null && rating!!.description != null) {
                    rating!!.description!!
                } else {
                    "N/A"
                }

                // A null rating, a null link and an empty link all hide the more-info button. A
                // rating with a link leaves the button as it is.
                if ((rating?.link ?: "") == "") {
                    this.findViewById<A1Button>(R.id.ratinginfoBtn).visibility = View.GONE
                }
            }
        }
    }

    private fun setElements() {
        this.findViewById<A1StandardTextView>(R.id.eventTitle).text = chosenEvent.title

        val dateLabel = A1Utils().getEventSubtitle(chosenEvent)

        // Each field below follows the same rule: an empty string shows "N/A", anything else is
        // shown, in some cases after formatting.
        if (chosenEvent.director != "") {
            this.findViewById<A1StandardTextView>(R.id.director).text = chosenEvent.director
        } else {
            this.findViewById<A1StandardTextView>(R.id.director).text = "N/A"
        }

        if (chosenEvent.producer != "") {
            this.findViewById<A1StandardTextView>(R.id.producer).text = chosenEvent.producer
        } else {
            this.findViewById<A1StandardTextView>(R.id.producer).text = "N/A"
        }

        if (chosenEvent.writer != "") {
            this.findViewById<A1StandardTextView>(R.id.writer).text = chosenEvent.writer
        } else {
            this.findViewById<A1StandardTextView>(R.id.writer).text = "N/A"
        }

        if (chosenEvent.cast != "") {
            this.findViewById<A1StandardTextView>(R.id.mainCast).text = chosenEvent.cast
        } else {
            this.findViewById<A1StandardTextView>(R.id.mainCast).text = "N/A"
        }

        if (chosenEvent.genre != "") {
            this.findViewById<A1StandardTextView>(R.id.genre).text = chosenEvent.genre
        } else {
            this.findViewById<A1StandardTextView>(R.id.genre).text = "N/A"
        }

        if (chosenEvent.runningTime != "") {
            // The running time is followed by the localised minutes word; for example "120"
            // becomes "120 min" if that string is "min".
            this.findViewById<A1StandardTextView>(R.id.runTime).text = String.format("%s %s", chosenEvent.runningTime, strings["app_minutes"])
        } else {
            this.findViewById<A1StandardTextView>(R.id.runTime).text = "N/A"
        }

        if (chosenEvent.distributor != "") {
            this.findViewById<A1StandardTextView>(R.id.distributor).text = chosenEvent.distributor
        } else {
            this.findViewById<A1StandardTextView>(R.id.distributor).text = "N/A"
        }

        if (chosenEvent.releaseDate != "") {
            // Non-empty release dates are reformatted with fullDate rather than shown raw.
            this.findViewById<A1StandardTextView>(R.id.releaseDate).text = A1DateUtils().fullDate(chosenEvent.releaseDate)
        } else {
            this.findViewById<A1StandardTextView>(R.id.releaseDate).text = "N/A"
        }

        if (chosenEvent.synopsis != "") {
            this.findViewById<A1StandardTextView>(R.id.eventSynopsis).text = chosenEvent.synopsis
        } else {
            this.findViewById<A1StandardTextView>(R.id.eventSynopsis).text = "N/A"
        }

        // The link is read when the button is clicked, not when the listener is attached, so it
        // picks up a rating that loaded after setup.
        findViewById<A1Button>(R.id.ratinginfoBtn).setOnClickListener {
            val link = rating?.link ?: ""
            if (link == "") {return@setOnClickListener}
            rating?.link?.let { launchInternalBrowser(it) }
        }

        // With no chosen cinema a null source is passed to Picasso, so no rating image is fetched.
        // An image that is not cached yet shows the view again once it has loaded.
        Picasso.get().load(
            if (chosenCinema == null) {
                null
            } else {
                A1RequestStrings().getRatingImageURL(chosenCinema!!, chosenEvent)
            }
        ).into(findViewById<ImageView>(R.id.ratingInfoImage), object : Callback {
            override fun onSuccess() { findViewById<ImageView>(R.id.ratingInfoImage).visibility = View.VISIBLE }
            override fun onError(e: Exception) {}
        })

        // This runs right after the load is started. It hides the view only while it has no
        // drawable yet, so the success callback above can show it again.
        if (!A1Utils().hasImage(findViewById(R.id.ratingInfoImage))) {
            this.findViewById<ImageView>(R.id.ratingInfoImage).visibility = View.GONE
        }

        if (chosenEvent.posterExists) {
            // Without a poster, the placeholder from createDownloadHolder is set on the poster
            // view. With a poster, the same holder is also used as the error image.
            Picasso.get().load(chosenEvent.imageURL).placeholder(A1Utils().createDownloadHolder(this, chosenCircuit)).error(A1Utils().createDownloadHolder(this, chosenCircuit)).into(findViewById<ImageView>(R.id.posterImageView))
        } else {
            Picasso.get().load(-1).placeholder(A1Utils().createDownloadHolder(this, chosenCircuit)).into(findViewById<ImageView>(R.id.posterImageView))
        }

        // The still image is set only when there is no trailer: the banner if it exists, otherwise
        // the logo. When a trailer exists, the still is left untouched unless the player fails to
        // initialise.
        if (chosenEvent.bannerExists && chosenEvent.trailer.isEmpty()) {
            Picasso.get().load(chosenEvent.bannerURL).placeholder(A1Utils().createDownloadHolder(this, chosenCircuit)).error(A1Utils().createDownloadHolder(this, chosenCircuit)).into(findViewById<ImageView>(R.id.stillImage))
            this.findViewById<ImageView>(R.id.stillImage).visibility = View.VISIBLE
        } else if (chosenEvent.trailer.isEmpty()) {
            Picasso.get().load(R.drawable.logo).into(findViewById<ImageView>(R.id.stillImage))
            this.findViewById<ImageView>(R.id.stillImage).scaleType = ImageView.ScaleType.CENTER_INSIDE
            // setPadding takes pixels, so the logo's inset is 32 pixels on each side whatever the
            // screen density.
            this.findViewById<ImageView>(R.id.stillImage).setPadding(32,32,32,32)
            this.findViewById<ImageView>(R.id.stillImage).setBackgroundColor(ContextCompat.getColor(this, R.color.menuTint))
            this.findViewById<ImageView>(R.id.stillImage).visibility = View.VISIBLE
        }

        // The glyph stays visible if either showcase or highlight is set, and is hidden only when
        // both are false.
        if (!chosenEvent.showcase && !chosenEvent.highlight) {
            this.findViewById<ImageView>(R.id.showcaseGlyph).visibility = View.GONE
        }

        // This mirrors the check in setYoutubePLayer: the container is shown exactly when a
        // trailer id exists and the fragment was initialised.
        if (chosenEvent.trailer == "") {
            this.findViewById<FragmentContainerView>(R.id.eventTrailerView).visibility = View.GONE
        } else {
            this.findViewById<FragmentContainerView>(R.id.eventTrailerView).visibility = View.VISIBLE
        }

        // The title, subtitle and synopsis card are revealed only after the loading view is
        // removed, once all fields have been filled.
        removeLoadingView()
        this.findViewById<A1StandardTextView>(R.id.eventTitle).visibility = View.VISIBLE

        // An empty subtitle from getEventSubtitle leaves the subtitle view with its layout
        // visibility.
        if (dateLabel.isNotEmpty()) {
            this.findViewById<A1StandardTextView>(R.id.eventSubtitle).text = dateLabel
            this.findViewById<A1StandardTextView>(R.id.eventSubtitle).visibility = View.VISIBLE
        }
        this.findViewById<View>(R.id.synopsisCard).visibility = View.VISIBLE
    }

    private fun setYoutubePLayer() {
        // With no trailer the fragment is never initialised, and setElements hides its container.
        if (chosenEvent.trailer != "") {
            // The cast throws if eventTrailerView does not hold a YouTubePlayerSupportFragmentX,
            // so the layout must host that fragment there.
            val youtubeFragment = this.supportFragmentManager.findFragmentById(R.id.eventTrailerView) as YouTubePlayerSupportFragmentX
            youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", object : YouTubePlayer
            .OnInitializedListener {
                override fun onInitializationSuccess(
                    provider: YouTubePlayer.Provider,
                    youTubePlayer: YouTubePlayer?,
                    wasRestored: Boolean
                ) {
                    // When the player was restored from saved state it already has its video, so
                    // cueing again is skipped. cueVideo loads the trailer without starting
                    // playback.
                    if (!wasRestored && youTubePlayer != null) {
                        youTubePlayer.cueVideo(chosenEvent.trailer)
                    }
                }
                override fun onInitializationFailure(
                    provider: YouTubePlayer.Provider,
                    result: YouTubeInitializationResult
                ) {
                    // On failure the trailer container is hidden and the still image takes its
                    // place. This uses the same banner-or-logo choice as setElements, without the
                    // trailer check.
                    findViewById<FragmentContainerView>(R.id.eventTrailerView).visibility = View.GONE
                    if (chosenEvent.bannerExists) {
                        // this@EventDetailsActivity is needed because inside the listener object a
                        // plain this refers to the listener, not the activity.
                        Picasso.get().load(chosenEvent.bannerURL).placeholder(A1Utils().createDownloadHolder(this@EventDetailsActivity, chosenCircuit)).error(A1Utils().createDownloadHolder(this@EventDetailsActivity, chosenCircuit)).into(findViewById<ImageView>(R.id.stillImage))
                        findViewById<ImageView>(R.id.stillImage).visibility = View.VISIBLE
                    } else {
                        Picasso.get().load(R.drawable.logo).into(findViewById<ImageView>(R.id.stillImage))
                        findViewById<ImageView>(R.id.stillImage).scaleType = ImageView.ScaleType.CENTER_INSIDE
                        findViewById<ImageView>(R.id.stillImage).setPadding(32,32,32,32)
                        findViewById<ImageView>(R.id.stillImage).setBackgroundColor(ContextCompat.getColor(this@EventDetailsActivity, R.color.menuTint))
                        findViewById<ImageView>(R.id.stillImage).visibility = View.VISIBLE
                    }
                }
            })
        }
    }
}
