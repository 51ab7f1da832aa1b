package resources

import androidx.annotation.LayoutRes
import com.obvodex.R

/** Layouts shown while the React root view is hidden. */
object LaunchLayouts {
  @LayoutRes
  val SPLASH: Int = R.layout.launch_splash
}
