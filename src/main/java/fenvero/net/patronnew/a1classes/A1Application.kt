/*
 * Holds one shared app-wide object with fixed build flags and the news articles and current
 * article shared between screens. It is reached only through instance, which is created lazily by
 * the nested Holder on first access.
 */
package fenvero.net.patronnew.a1classes

import fenvero.net.patronnew.a1objects.A1NewsArticle

import java.util.ArrayList

class A1Application {


    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so all threads get the same object.
         */
        val instance: A1Application by lazy { Holder.INSTANCE }

    }

    private object Holder { val INSTANCE = A1Application() }

        val analytics : Boolean = false
        val amazonBuild : Boolean = false
        /**
         * Stays null until setCurrentNewsArticle is called, so readers must handle null.
         */
        private var currentNewsArticle: A1NewsArticle? = null
        private val isFinishedLoading = false
        private val isLoading = false
        private val webActive = false
        private val allowArbitraryLoads = true
        val customEvent = ""
        private var customFireMonkey = ""
        private var sessionID = ""

        /**
         * Only ever appended to here; duplicates are kept.
         */
        val newsArticleArray = ArrayList<A1NewsArticle>()

        fun getCurrentNewsArticle(): A1NewsArticle? {
            return currentNewsArticle
        }

        fun addToNewsArticleArray(value: A1NewsArticle) {
            newsArticleArray.add(value)
        }

        fun setCurrentNewsArticle(value: A1NewsArticle) {
            currentNewsArticle = value
        }


}
