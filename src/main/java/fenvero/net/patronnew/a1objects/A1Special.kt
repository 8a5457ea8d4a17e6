/*
 * Builds a serializable special offer from JSON, accepting either a wrapper holding a "special"
 * object or that object itself. Text fields pass through A1JSONUtils cleaning, the image name gets
 * a circuit-specific URL prefix from A1RequestStrings, and integer flags become booleans through
 * A1Utils. The empty constructor leaves every field at its default.
 */
package fenvero.net.patronnew.a1objects

import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1Utils

import java.io.Serializable

import org.json.JSONObject

class A1Special: Serializable {

    /**
     * Base value that the JSON constructor adds the incoming id to.
     */
    public var specialID: Int = 100
    public var name: String = ""
    public var image: String = ""
    public var description: String = ""
    public var moreInfoText: String = ""
    public var moreInfoUrl: String = ""
    public var performanceLabel: String = ""
    public var performances: String = ""

    public var performanceTypes: String = ""
    public var priceCards: String = ""

    public var featureTypes: String = ""

    public var filters: String = ""
    public var linkedPerfLimit: Int = 0

    public var homeScreenLink: Boolean = false

    public var subtitled: Boolean = false



    constructor( ) {
    }



    constructor( jsonObject: JSONObject, circuit: A1Circuit ) {
        // optJSONObject gives null when the key is missing or not an object, and then fields are
        // read from jsonObject directly.
        var specialObject = jsonObject.optJSONObject( "special" ) //---check if this is raw object or not
        if( specialObject == null ) {
            specialObject = jsonObject
        }

        var attributes = specialObject.optJSONObject( A1JSONUtils().tagAttributesNode )
        if( attributes != null ) {
            this.name = attributes.optString( A1JSONUtils().tagName, "" )
        }

        // The id is offset by 100: id 5 gives 105, and a missing id gives 100 + (-1) = 99.
        this.specialID = this.specialID + specialObject.optInt( "id", -1 )

        this.image = specialObject.optString( A1JSONUtils().tagImage, "" )
        // Only a non-empty image name gets the URL prefix, so a missing image stays empty instead
        // of becoming a bare base URL.
        if( this.image != "" ) {
            this.image = A1RequestStrings().specialImageURL( circuit ) + this.image
        }

        // Each newline is doubled after cleaning, turning single line breaks into blank-line gaps.
        this.description = A1JSONUtils().cleanJSONString( specialObject.optString( A1JSONUtils().tagDescription, "" ) ).replace("\n", "\n\n" )

        this.moreInfoText = A1JSONUtils().cleanJSONString( specialObject.optString( A1JSONUtils().tagMoreInfoText, "" ) )
        this.moreInfoUrl = specialObject.optString( A1JSONUtils().tagMoreInfoURL, "" )

        this.performanceLabel = A1JSONUtils().cleanJSONString( specialObject.optString( A1JSONUtils().tagPriceCardDescription, "" ) )
        // A missing limit is stored as -1, unlike the field's default of 0.
        this.linkedPerfLimit = specialObject.optInt( A1JSONUtils().tagLinkedPerfLimit, -1 )

        this.homeScreenLink = A1Utils().convertIntToBool( specialObject.optInt( A1JSONUtils().tagHomescreenLink, 0 ) )



        this.performanceTypes = A1JSONUtils().cleanJSONString( specialObject.optString( A1JSONUtils().tagPerformanceType, "" ) )
        this.priceCards =  A1JSONUtils().cleanJSONString( specialObject.optString( A1JSONUtils().tagPriceCard, "" ) )

        this.featureTypes = A1JSONUtils().cleanJSONString( specialObject.optString( A1JSONUtils().tagLinkedFeatureType, "" ) )

        this.subtitled = A1Utils().convertIntToBool( specialObject.optInt( A1JSONUtils().tagUseSubtitled, 0 ) )

    }


}
