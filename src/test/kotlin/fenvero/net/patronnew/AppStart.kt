package fenvero.net.patronnew

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import fenvero.net.patronnew.activities.InitialLoadingActivity
import fenvero.net.patronnew.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/**
 * The start: Robolectric as the app's host. Starts the stub server, launches the launcher activity, gives the
 * device's location, accepts the closest-cinema prompt, and once MainActivity shows prints its visible texts and
 * saves its picture to target/start/main.png. Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class AppStart {
    @Test
    fun start() {
        TestApp.host()
        Robolectric.buildActivity(InitialLoadingActivity::class.java).setup()
        TestApp.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        TestApp.simulateLocation()
        TestApp.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<View>(R.id.dialogButtonConfirm) != null }
        ShadowAlertDialog.getLatestAlertDialog()?.let { dialog ->
            println("Dialog: " + TestApp.visibleTexts(dialog.window!!.decorView).joinToString(" | "))
            dialog.findViewById<View>(R.id.dialogButtonConfirm).performClick()
        }
        val main = TestApp.follow(MainActivity::class.java, 60).get()
        TestApp.idleUntil(5)
        val root = main.window.decorView
        println("Screen: MainActivity")
        TestApp.visibleTexts(root).forEach { println("  $it") }
        val file = File("target/start/main.png").apply { parentFile.mkdirs() }
        file.outputStream().use { screenshot(root).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${file.absolutePath}")
    }

    private fun screenshot(view: View): Bitmap {
        val w = view.width.takeIf { it > 0 } ?: 1080
        val h = view.height.takeIf { it > 0 } ?: 1920
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }
}
