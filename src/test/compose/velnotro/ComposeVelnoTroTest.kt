/*
 * Uses Robolectric to check how ComposeVelnoTro.buildTouchPath turns a touch point in a Compose
 * hierarchy into TouchNodeDescriptor entries. Tag secret is masked and tag public is unmasked. The
 * test touches three stacked boxes in turn: a plain one, a masked one, and a masked one holding an
 * unmasked child.
 */
package velnotro

import android.graphics.RectF
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComposeVelnoTroTest {
  @Test
  fun touchPathNamesTheTouchedNodesAndMasksFilteredOnes() {
    val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    val composeView = ComposeView(activity)
    activity.setContentView(composeView)
    composeView.setContent {
      Column {
        Box(Modifier.testTag("header").size(100.dp, 50.dp)) { BasicText("Title", Modifier.size(100.dp, 50.dp)) }
        Box(Modifier.testTag("secret").size(100.dp, 50.dp)) { BasicText("1234", Modifier.size(100.dp, 50.dp)) }
        Box(Modifier.testTag("secret").size(100.dp, 50.dp)) {
          Box(Modifier.testTag("public").size(100.dp, 50.dp)) { BasicText("Shown", Modifier.size(100.dp, 50.dp)) }
        }
      }
    }
    // Runs pending main-looper work so composition and layout finish and the view has a size
    // before bounds are taken.
    shadowOf(Looper.getMainLooper()).idle()
    val view = composeView.getChildAt(0)
    assertTrue(ComposeNodeReflector.isSupported())
    // The bounds are the view's own size with the origin at zero, so the touch coordinates below
    // are in view pixels.
    val bounds = RectF(0f, 0f, view.width.toFloat(), view.height.toFloat())
    // Each box is 50dp tall, so at one pixel per dp x=10 hits every box and y=20, 70 and 120 fall
    // in the first, second and third box.
    fun touch(y: Float) =
      ComposeVelnoTro.buildTouchPath(10f, y, view, bounds, listOf("secret"), listOf("public"))
        .map { it as TouchNodeDescriptor }

    val header = touch(20f)
    // The path runs from the innermost node outward: the text node comes first, then the tagged
    // box around it.
    assertEquals("Title", header[0].text)
    assertEquals("header", header[1].testTag)
    assertFalse(header.any { it.isMasked })

    // Everything from the masked box down is replaced by one redacted entry.
    val secret = touch(70f)
    assertEquals("redacted", secret[0].name)
    assertTrue(secret[0].isMasked)
    assertFalse(secret.any { it.text == "1234" || it.testTag == "secret" })
    // This path is one entry shorter than the header path because the secret box and its text
    // collapse into the single redacted entry.
    assertEquals(header.size - 1, secret.size)

    // An unmasked node inside releases the held masked one into the path.
    val shown = touch(120f)
    // The unmasked box and its text appear as usual. The held secret box follows at index 2,
    // keeping its test tag and marked masked.
    assertEquals(listOf("Shown", null, null), shown.take(3).map { it.text })
    assertEquals(listOf("public", "secret"), shown.drop(1).take(2).map { it.testTag })
    assertTrue(shown[2].isMasked)
  }
}
