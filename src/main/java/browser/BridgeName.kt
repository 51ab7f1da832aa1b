package browser

/**
 * Names of the objects a page's script reaches on window.
 */
enum class BridgeName(val value: String) {
    BRIDGE_NAME("NativeBridge"),
    PAGE_OBJECT("NativePage"),
}
