/*
 * Fills an article from one getNews JSON entry; a null entry leaves every field empty. Display
 * text passes through cleanJSONString, while the image and date fields are kept as sent.
 */
package fenvero.net.patronnew.a1objects

import fenvero.net.patronnew.a1utils.A1JSONUtils

import org.json.JSONObject

/**
 * A news article of the getNews response. Not stored in the database.
 */
class A1NewsArticle {
    var title = ""
    var content = ""
    var image = ""
    var articleDate = ""
    var articleGroup = ""
    var previewText = ""

    fun createNewsArticle(json: JSONObject?) {
        // An absent entry yields a blank article rather than an error.
        if (json == null) return
        title = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagTitle, ""))
        content = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagContent, ""))
        image = json.optString(A1JSONUtils().tagImage, "")
        articleDate = json.optString(A1JSONUtils().tagArticleDate, "")
        articleGroup = json.optString(A1JSONUtils().tagArticleGroup, "")
        previewText = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagPreviewText, ""))
    }
}
