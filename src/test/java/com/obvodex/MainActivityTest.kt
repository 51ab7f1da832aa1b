package com.obvodex

import android.content.ComponentCallbacks2
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.common.references.CloseableReference
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.CloseableStaticBitmap
import com.facebook.imagepipeline.image.ImmutableQualityInfo
import com.facebook.react.ReactRootView
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Issue 5 jobs 2-4: MainActivity's reload window, privacy splash and memory trims. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private val app = RuntimeEnvironment.getApplication() as RainApplication

  @Test
  fun relaunchKeepsTheHostWithinFiveMinutesAndRebuildsItAfter() {
    Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
    val rebuilt = app.reactNativeHost // as a headless task would after the destroy
    val second = Robolectric.buildActivity(MainActivity::class.java).setup()
    assertSame(rebuilt, app.reactNativeHost)

    second.pause().stop().destroy()
    val kept = app.reactNativeHost
    ReflectionHelpers.setStaticField(MainActivity::class.java, "lastLaunchTime", Date(System.currentTimeMillis() - 6 * 60_000))
    Robolectric.buildActivity(MainActivity::class.java).setup()
    assertNotSame(kept, app.reactNativeHost)
  }

  @Test
  fun systemDialogsShowTheSplashUntilFocusReturns() {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity = controller.get()
    fun shown(): View = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
    fun dialogs(reason: String) {
      app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason))
      shadowOf(Looper.getMainLooper()).idle()
    }
    val root = shown() as ReactRootView

    dialogs("homekey")
    assertEquals(activity.getColor(R.color.splash_background), (shown().background as ColorDrawable).color)
    activity.onWindowFocusChanged(true)
    assertSame(root, shown())

    controller.pause()
    dialogs("recentapps")
    assertSame(root, shown())
    controller.resume()
    dialogs("recentapps")
    assertFalse(shown() is ReactRootView)
  }

  @Test
  fun runningLowTrimsDropTheImageMemoryCache() {
    Fresco.initialize(app)
    val cache = Fresco.getImagePipeline().bitmapMemoryCache
    fun fill() {
      val image: CloseableImage = CloseableStaticBitmap.of(
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), { it.recycle() }, ImmutableQualityInfo.FULL_QUALITY, 0)
      CloseableReference.closeSafely(cache.cache(SimpleCacheKey("img"), CloseableReference.of(image)))
    }
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fill()
    activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
    assertEquals(1, cache.count)
    for (level in listOf(
      ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE,
      ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW,
      ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)) {
      fill()
      activity.onTrimMemory(level)
      assertEquals("level $level", 0, cache.count)
    }
  }
}
