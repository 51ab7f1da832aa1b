/*
 * Other names for the browser API's page and browser types.
 */
package browser

typealias Browser = browser.api.Page

typealias BrowserWindow = browser.api.Browser
