/*
 * Checks three behaviours of MainActivity and of the Fresco setup done by the app's modules. A
 * static lastLaunchTime decides whether a new activity keeps the application's React host or
 * rebuilds it; the test moves that time back six minutes to cross the window. A
 * close-system-dialogs broadcast swaps the React root for a splash until focus returns, but only
 * while the activity is resumed. Images are fetched from a MockWebServer through the installed
 * network fetcher, and running trim levels empty the bitmap memory cache while UI_HIDDEN keeps it.
 */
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
import com.facebook.imagepipeline.common.Priority
import com.facebook.imagepipeline.core.ImagePipelineConfigInterface
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.CloseableStaticBitmap
import com.facebook.imagepipeline.image.EncodedImage
import com.facebook.imagepipeline.image.ImmutableQualityInfo
import com.facebook.imagepipeline.listener.BaseRequestListener2
import com.facebook.imagepipeline.producers.Consumer
import com.facebook.imagepipeline.producers.NetworkFetcher
import com.facebook.imagepipeline.producers.SettableProducerContext
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.react.modules.fresco.ReactOkHttpNetworkFetcher
import com.facebook.react.ReactRootView
import java.io.InputStream
import java.lang.reflect.Proxy
import java.util.Date
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertArrayEquals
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

/** MainActivity's reload window, privacy splash and memory trims; the image module. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private val app = RuntimeEnvironment.getApplication() as RainApplication

  @Test
  fun relaunchKeepsTheHostWithinFiveMinutesAndRebuildsItAfter() {
    // A full first lifecycle records a launch time; reading reactNativeHost afterwards creates the
    // host that a relaunch within the window must reuse.
    Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
    val rebuilt = app.reactNativeHost // as a headless task would after the destroy
    val second = Robolectric.buildActivity(MainActivity::class.java).setup()
    assertSame(rebuilt, app.reactNativeHost)

    second.pause().stop().destroy()
    val kept = app.reactNativeHost
    // Six minutes ago is outside the five-minute window, so the next setup must replace the kept
    // host.
    ReflectionHelpers.setStaticField(MainActivity::class.java, "lastLaunchTime", Date(System.currentTimeMillis() - 6 * 60_000))
    Robolectric.buildActivity(MainActivity::class.java).setup()
    assertNotSame(kept, app.reactNativeHost)
  }

  @Test
  fun systemDialogsShowTheSplashUntilFocusReturns() {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity = controller.get()
    fun shown(): View = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
    // Idling the main looper lets the broadcast receiver run before the assertions.
    fun dialogs(reason: String) {
      app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason))
      shadowOf(Looper.getMainLooper()).idle()
    }
    val root = shown() as ReactRootView

    dialogs("homekey")
    // After the home key, the content child is a view painted in the splash colour.
    assertEquals(activity.getColor(R.color.splash_background), (shown().background as ColorDrawable).color)
    // Regaining focus puts the same React root back, not a new one.
    activity.onWindowFocusChanged(true)
    assertSame(root, shown())

    controller.pause()
    dialogs("recentapps")
    // While paused the broadcast changes nothing; after resume the same reason shows the splash
    // again.
    assertSame(root, shown())
    controller.resume()
    dialogs("recentapps")
    assertFalse(shown() is ReactRootView)
  }

  @Test
  fun imagesLoadThroughTheAppsClientAndRunningLowTrimsDropTheMemoryCache() {
    JsContext(app).modules(app) // FrescoModule initializes Fresco as the React context starts
    // The factory's private config is read by reflection to reach the fetcher the app installed.
    val config = ReflectionHelpers.getField<ImagePipelineConfigInterface>(ImagePipelineFactory.getInstance(), "mConfig")
    val fetcher = config.networkFetcher as ReactOkHttpNetworkFetcher
    MockWebServer().use { server ->
      server.enqueue(MockResponse().setBody(Buffer().write(byteArrayOf(7, 8, 9))))
      val request = ImageRequest.fromUri(server.url("/logo.png").toString())!!
      val context = SettableProducerContext(request, "img", BaseRequestListener2(), null, ImageRequest.RequestLevel.FULL_FETCH, false, false, Priority.HIGH, config)
      // The fetch state needs a consumer, but results arrive through the callback, so a proxy that
      // returns null for every method is enough.
      val consumer = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Consumer::class.java)) { _, _, _ -> null }
      val bytes = CompletableFuture<ByteArray>()
      @Suppress("UNCHECKED_CAST")
      fetcher.fetch(fetcher.createFetchState(consumer as Consumer<EncodedImage>, context), object : NetworkFetcher.Callback {
        override fun onResponse(response: InputStream, responseLength: Int) { bytes.complete(response.readBytes()) }
        override fun onFailure(throwable: Throwable) { bytes.completeExceptionally(throwable) }
        override fun onCancellation() { bytes.cancel(false) }
      })
      // The three body bytes and the recorded path show the fetch went over HTTP to the mock
      // server; the 10-second limit fails rather than hangs.
      assertArrayEquals(byteArrayOf(7, 8, 9), bytes.get(10, TimeUnit.SECONDS))
      assertEquals("/logo.png", server.takeRequest().path)
    }

    val cache = Fresco.getImagePipeline().bitmapMemoryCache
    fun fill() {
      // Caches one 4×4 bitmap under the same key each time, so the cache holds one entry before
      // each trim.
      val image: CloseableImage = CloseableStaticBitmap.of(
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), { it.recycle() }, ImmutableQualityInfo.FULL_QUALITY, 0)
      // Closing the returned reference drops the test's hold, leaving the entry free to be evicted
      // by a trim.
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
