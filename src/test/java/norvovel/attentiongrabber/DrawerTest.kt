/*
 * Robolectric tests that drive the navigation drawer of MainActivity. Each test builds a fresh
 * activity, fires one drawer item through pick, and then inspects the intent that item started.
 * The settings test goes on to open SettingsActivity with that intent, reads the preference
 * summaries, and simulates a tap on a list row and a choice in its dialog. The feedback test shows
 * that nothing is started until the package manager knows an app that handles mailto.
 */
package norvovel.attentiongrabber

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    /**
     * Runs the full create-to-resume lifecycle so the drawer exists, then calls
     * performIdentifierAction with no flags, which runs the same handler a tap on that drawer item
     * would.
     */
    private fun pick(itemId: Int): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        return activity
    }

    @Test
    fun settingsShowAndSaveTheChosenEntries() {
        // nextStartedActivity removes the recorded intent and returns it, so SettingsActivity gets
        // exactly what the drawer sent.
        val intent = shadowOf(pick(R.id.nav_settings)).nextStartedActivity
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        val fragment = settings.fragmentManager.findFragmentById(R.id.settings_fragment) as PreferenceFragment
        val summaries = listOf("text_color", "text_size", "text_font", "background_color")
            .map { fragment.findPreference(it).summary.toString() }
        // Summaries are the entry labels, not the stored values: the assertions below show that
        // "Large" is stored as "150".
        assertEquals(listOf("Red", "Medium", "Sans", "Black"), summaries)

        // Taps the text size row, then "Large" in the dialog that it opens.
        val looper = shadowOf(Looper.getMainLooper())
        // Position 1 is the second row, which this test expects to be text_size; null parent and
        // view are enough for a PreferenceScreen row click.
        fragment.preferenceScreen.onItemClick(null, null, 1, 0)
        // Idling runs the posted work that builds and shows the list dialog, which
        // getLatestAlertDialog then finds.
        looper.idle()
        // Item 2 is the third entry, which the next assertion expects to be "Large".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        looper.idle()
        val size = fragment.findPreference("text_size")
        assertEquals("Large", size.summary)
        assertEquals("150", PreferenceManager.getDefaultSharedPreferences(settings).getString("text_size", null))

        // Passes the listener a value that no entry has, and the summary must stay at the last
        // valid label.
        size.onPreferenceChangeListener.onPreferenceChange(size, "7")
        assertEquals("Large", size.summary)
    }

    @Test
    fun shareOffersTheStoreAddress() {
        val activity = pick(R.id.nav_share)
        val chooser = shadowOf(activity).nextStartedActivity
        // The outer intent is a chooser titled with share_app, and the real send intent is nested
        // inside it.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(activity.getString(R.string.share_app), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The !! makes the test fail at once if the chooser carries no inner intent.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(activity.getString(R.string.play_store_url), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun feedbackMailsOnlyWhenAMailAppIsThere() {
        val without = pick(R.id.nav_feedback)
        // Robolectric's package manager starts with no mail app, so the click must start nothing
        // and leave the activity open.
        assertNull(shadowOf(without).nextStartedActivity)
        assertFalse(without.isFinishing)

        // This component is registered only with the shadow package manager, so the mailto intent
        // can resolve.
        val mail = ComponentName("org.example.mail", "org.example.mail.Compose")
        val packageManager = shadowOf(without.packageManager)
        packageManager.addActivityIfNotPresent(mail)
        // The filter needs the default category because startActivity only resolves implicit
        // intents to filters that declare it.
        packageManager.addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("mailto")
        })

        // A new activity is built because the first click happened before any handler existed.
        val activity = pick(R.id.nav_feedback)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        assertEquals(Uri.parse("mailto:" + activity.getString(R.string.email_address)), sent.data)
        assertEquals(activity.getString(R.string.subject_message), sent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(activity.getString(R.string.feedback_message), sent.getStringExtra(Intent.EXTRA_TEXT))
    }
}
