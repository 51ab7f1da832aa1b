package browser.api

/**
 * One page of a browser; its view is what the browser shows.
 */
interface Page {
    val view: Any

    fun name(): String

    fun close()

    fun interface PageFactory {
        fun create(browser: Browser): Page
    }
}
