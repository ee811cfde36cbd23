/*
 * Robolectric tests for MainActivity. Each test builds a new instance through the full
 * create-to-resume lifecycle. The tests check its views, the intent sent by the display button,
 * and that the typed words survive a full teardown. They also cover the defaults written to the
 * shared preferences, the warning toast shown when the text and background colours match, and how
 * back behaves when the drawer is open.
 */
package norvovel.attentiongrabber

import android.os.Looper
import android.preference.PreferenceManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun field(activity: MainActivity, id: Int) = activity.findViewById<EditText>(id)

    @Test
    fun startsWithItsViews() {
        val activity = launch()
        // findViewById returns null for an id that the inflated layout lacks, so each id here must
        // be present.
        for (id in intArrayOf(R.id.toolbar, R.id.drawer_layout, R.id.nav_view, R.id.field_1, R.id.field_2, R.id.adView)) {
            assertNotNull(activity.findViewById(id))
        }
        assertNotNull(activity.supportActionBar)
        assertEquals("Display", activity.findViewById<Button>(R.id.display_button).text.toString())
    }

    @Test
    fun displayOpensBothWordsFullScreen() {
        val activity = launch()
        field(activity, R.id.field_1).setText("Look")
        field(activity, R.id.field_2).setText("Here")
        activity.findViewById<Button>(R.id.display_button).performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FullscreenActivity::class.java.name, intent.component!!.className)
        // These extra keys must match the ones FullscreenActivity reads, since
        // FullscreenActivityTest launches it with this same intent.
        assertEquals("Look", intent.getStringExtra("user_input_text_1"))
        assertEquals("Here", intent.getStringExtra("user_input_text_2"))
    }

    @Test
    fun fieldsKeepTheirTextAcrossLaunches() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        field(first.get(), R.id.field_1).setText("one")
        field(first.get(), R.id.field_2).setText("two")
        // The second launch is a new instance given no saved state bundle, so the text has to come
        // back from storage written during this teardown.
        first.pause().stop().destroy()

        val second = launch()
        assertEquals("one", field(second, R.id.field_1).text.toString())
        assertEquals("two", field(second, R.id.field_2).text.toString())
    }

    @Test
    fun writesDefaultsAndWarnsOnlyWhenColorsMatch() {
        launch()
        // This is the same default preference store that the activity writes on launch.
        val preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        assertTrue(preferences.all.keys.containsAll(listOf("text_color", "text_size", "text_font", "background_color", "blinking_switch")))
        // With the defaults, text and background colours differ, so no toast is shown.
        assertNull(ShadowToast.getTextOfLatestToast())

        // Copying the background colour into text_color makes the two equal for the next launch.
        preferences.edit().putString("text_color", preferences.getString("background_color", null)).commit()
        launch()
        assertEquals("Selected colors will result in unreadable text", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backClosesAnOpenDrawerBeforeLeaving() {
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Passing false to openDrawer opens it at once, without a slide.
        drawer.openDrawer(GravityCompat.START, false)

        activity.onBackPressed()
        // The slide ends on the next drawn frame, which Robolectric does not draw by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Calling computeScroll by hand advances the drawer's settling scroll to its end.
        drawer.computeScroll()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // The first back press only closes the drawer.
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        // With the drawer closed, back falls through to the default handling and finishes the
        // activity.
        assertTrue(activity.isFinishing)
    }
}
