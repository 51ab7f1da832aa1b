/*
 * Lets app code refer to the browser API's page type through app.page.
 */
package app.page

typealias Page = browser.api.Page
