/*
 * Robolectric tests for FullscreenActivity that always reach it the way the app does: launch types
 * the words into MainActivity, clicks display, and reuses the intent that the click records. An
 * optional lambda edits the stored settings after MainActivity has written its defaults and before
 * FullscreenActivity reads them. The tests check the shown words, the colours, size and font,
 * whether blinking is on, and the timing with which the system bars are hidden and shown again.
 * That timing is checked by advancing the paused main looper by fixed amounts.
 */
package norvovel.attentiongrabber

import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FullscreenActivityTest {
    /**
     * These are the ids of the two word views, and every per-word check loops over both.
     */
    private val words = intArrayOf(R.id.fullscreen_content_1, R.id.fullscreen_content_2)

    /** Types the words on the main screen, which writes the settings' defaults, then opens them. */
    private fun launch(word1: String, word2: String, settings: (SharedPreferences.Editor) -> Unit = {}): FullscreenActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<EditText>(R.id.field_1).setText(word1)
        main.findViewById<EditText>(R.id.field_2).setText(word2)
        main.findViewById<Button>(R.id.display_button).performClick()
        // Here apply is Kotlin's scope function and not SharedPreferences.apply: it runs settings
        // on the editor. commit then writes synchronously, so the values are stored before the
        // next activity is created.
        PreferenceManager.getDefaultSharedPreferences(main).edit().apply(settings).commit()
        return Robolectric.buildActivity(FullscreenActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun text(activity: FullscreenActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsEachWordInItsOwnView() {
        val activity = launch("Look", "Here")
        assertEquals("Look", text(activity, R.id.fullscreen_content_1))
        assertEquals("Here", text(activity, R.id.fullscreen_content_2))

        // Started with no intent extras, both views must show empty text rather than fail.
        val bare = Robolectric.buildActivity(FullscreenActivity::class.java).setup().get()
        assertEquals("", text(bare, R.id.fullscreen_content_1))
        assertEquals("", text(bare, R.id.fullscreen_content_2))
    }

    private fun assertStyled(activity: FullscreenActivity, textColor: String, background: String, sizeSp: Float, font: String) {
        // textSize is reported in pixels, so the expected sp value is converted with the
        // activity's display metrics; the assertion allows a 0.01 px tolerance.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, activity.resources.displayMetrics)
        for (id in words) {
            val word = activity.findViewById<TextView>(id)
            assertEquals(Color.parseColor(textColor), word.currentTextColor)
            assertEquals(size, word.textSize, 0.01f)
            assertEquals(Typeface.createFromAsset(activity.assets, font), word.typeface)
        }
        val container = activity.findViewById<View>(R.id.fullscreen_content_container)
        // The cast requires the container's background to be a plain ColorDrawable.
        assertEquals(Color.parseColor(background), (container.background as ColorDrawable).color)
    }

    @Test
    fun appliesTheStoredSettings() {
        // With only the defaults, the expected style is red text on black at 100 sp in DejaVuSans.
        assertStyled(launch("a", "b"), "#FF0000", "#000000", 100f, "fonts/DejaVuSans.ttf")
        // All settings are stored as strings, including the size ("50") and colours as hex.
        val changed = launch("a", "b") {
            it.putString("text_color", "#0000FF").putString("background_color", "#FFFF00")
                .putString("text_size", "50").putString("text_font", "fonts/DejaVuSerif.ttf")
        }
        assertStyled(changed, "#0000FF", "#FFFF00", 50f, "fonts/DejaVuSerif.ttf")
    }

    @Test
    fun blinksOnlyWhenSwitchedOn() {
        val blinking = launch("a", "b")
        // A non-null animation means one was set on the view; blinking is on by default.
        for (id in words) assertNotNull(blinking.findViewById<TextView>(id).animation)

        val still = launch("a", "b") { it.putBoolean("blinking_switch", false) }
        for (id in words) assertNull(still.findViewById<TextView>(id).animation)
    }

    @Test
    fun tapShowsTheBarsWhichHideAgainByThemselves() {
        val activity = launch("a", "b")
        val content = activity.findViewById<View>(R.id.fullscreen_content)
        val looper = shadowOf(Looper.getMainLooper())
        // hidden holds the immersive flags; shown holds only the layout flags that keep content
        // under the bars.
        val hidden = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        val shown = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

        // The bars must already be hidden 400 ms after start, so any hide posted at startup has to
        // fire within that time.
        looper.idleFor(Duration.ofMillis(400))
        assertFalse(activity.supportActionBar!!.isShowing)
        // Masking with hidden checks only those flags, so other bits may also be set.
        assertEquals(hidden, content.systemUiVisibility and hidden)

        val now = SystemClock.uptimeMillis()
        // A down and an up at the same point and time form one tap on the content view.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        looper.idleFor(Duration.ofMillis(2500))
        // Here the whole value must equal shown, so none of the hiding flags may remain.
        assertEquals(shown, content.systemUiVisibility)
        assertTrue(activity.supportActionBar!!.isShowing)

        // Together with the earlier wait, the bars must still show 2.5 s after the tap and be
        // hidden again by 3.5 s.
        looper.idleFor(Duration.ofMillis(1000))
        assertEquals(hidden, content.systemUiVisibility and hidden)
        assertFalse(activity.supportActionBar!!.isShowing)
    }
}
