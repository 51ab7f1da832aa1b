package core

/**
 * The automation session a page's bridge serves; the bridge handlers are registered on its behalf.
 */
class Muppet
