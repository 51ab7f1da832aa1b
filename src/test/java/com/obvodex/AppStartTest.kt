/*
 * Starts the application Robolectric builds from the manifest and checks that the launcher intent
 * resolves to MainActivity and that the Firebase messaging action matches one service. It then
 * sets up MainActivity, asserts that the first content child is a React root for "nimbus", and
 * prints the view tree. describe builds that tree depth-first, adding two spaces of indent per
 * level. The activity is then taken through pause, stop and destroy.
 */
package com.obvodex

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import com.facebook.react.ReactRootView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The README's start command: starts the manifest's application and launcher
 * activity under Robolectric and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  @Test
  fun appStartsIntoTheNimbusRootView() {
    val app = RuntimeEnvironment.getApplication() as RainApplication
    assertNotNull(app.monitoring)
    // No entry under the RainApplication tag means start-up logged nothing there, so any start-up
    // log line fails the test.
    assertTrue(ShadowLog.getLogsForTag("RainApplication").isEmpty())

    val pm = app.packageManager
    val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    assertEquals(MainActivity::class.java.name, pm.resolveActivity(launch, 0)!!.activityInfo.name)
    val push = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
    // single() fails on zero or several matches, so a second service declared for this action also
    // breaks the test.
    assertEquals(RainMessagingService::class.java.name, pm.queryIntentServices(push, 0).single().serviceInfo.name)

    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity = controller.get()
    // The cast expects the React root as the content frame's first child; any view placed before
    // it fails here.
    val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView
    assertEquals("nimbus", root.jsModuleName)

    println("Application: ${app.javaClass.name} (${app.packageName})")
    println("Activity: ${activity.javaClass.name}")
    println("Screen:")
    print(describe(activity.window.decorView, "  "))
    controller.pause().stop().destroy()
  }

  private fun describe(view: View, indent: String): String {
    // getResourceEntryName throws for ids not in the resources; runCatching turns that into no
    // suffix instead of failing the dump.
    val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
    val extra = if (view is ReactRootView) " (React root, JS app \"${view.jsModuleName}\"; JS runtime not run)" else ""
    val line = "$indent${view.javaClass.simpleName}$id$extra\n"
    if (view !is ViewGroup) return line
    return line + (0 until view.childCount).joinToString("") { describe(view.getChildAt(it), "$indent  ") }
  }
}
