package resources

/** Settings the crash reporter starts with. */
enum class AppSettings {
  DEFAULT,
}
