package memory

import com.facebook.drawee.backends.pipeline.Fresco

/** Frees what can be rebuilt when the system runs low on memory. */
object MemoryTrimmer {
  /** Drops the decoded and encoded image memory caches React Native's images keep. */
  fun release() {
    if (Fresco.hasBeenInitialized()) {
      Fresco.getImagePipeline().clearMemoryCaches()
    }
  }
}
