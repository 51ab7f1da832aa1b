/*
 * Abstract base with an empty companion object and no members.
 */
package app.deeplink

abstract class NavigationRules {
	companion object

}
