/*
 * Lets code in the core package use the browser API's Page type.
 */
package core

typealias Page = browser.api.Page
