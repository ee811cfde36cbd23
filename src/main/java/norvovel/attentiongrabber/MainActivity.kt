/*
 * Entry screen: it takes two words from text fields, keeps them across launches in the default
 * shared preferences, and on the display button passes them as extras to FullscreenActivity, which
 * reads the same preference store for its styling. A navigation drawer leads to settings, a share
 * chooser and a feedback email. An AdMob banner is loaded in onCreate and then paused, resumed and
 * destroyed with the activity. In onCreate, default preference values are written before the color
 * check, and each field's saved text is restored before its change watcher is attached.
 */
package norvovel.attentiongrabber

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import org.jetbrains.anko.toast

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Wires the toolbar icon to open and close the drawer; syncState makes the icon match the
        // drawer's current state.
        val toggle = ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        val display_button = findViewById<Button>(R.id.display_button)
        display_button.setText(R.string.display)
        display_button.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Create intent to open FullscreenActivity
                val intent = Intent(this@MainActivity, FullscreenActivity::class.java)

                // Get the user-entered text to display on the next screen
                val word_field_1 = findViewById<EditText>(R.id.field_1)
                // The text is read when the button is clicked, not in onCreate, so it carries
                // whatever was typed last; the extra keys must match the ones FullscreenActivity
                // reads, and an empty field is sent as an empty string.
                val word_string_1 = word_field_1.text.toString()
                intent.putExtra("user_input_text_1", word_string_1)

                val word_field_2 = findViewById<EditText>(R.id.field_2)
                val word_string_2 = word_field_2.text.toString()
                intent.putExtra("user_input_text_2", word_string_2)

                // Open the fullscreen activity
                startActivity(intent)
            }
        })

//        Set default preferences from the preferences xml file
        PreferenceManager.setDefaultValues(this, R.xml.settings_main, false)

        // Runs after setDefaultValues, which with readAgain false writes the xml defaults only if
        // they were never applied; if the color keys were absent, both reads would fall back to
        // the same default and the warning would show.
        checkColorMatch()

//        Load previously entered EditText fields
        val edit_field_1 = findViewById<EditText>(R.id.field_1)
        // Restores the text saved under this key and saves every later edit, so both words survive
        // restarts.
        storeEditTextField(edit_field_1, "EDIT_TEXT_FIELD_1")

        val edit_field_2 = findViewById<EditText>(R.id.field_2)
        storeEditTextField(edit_field_2, "EDIT_TEXT_FIELD_2")

//        Initialize advertising
        MobileAds.initialize(this, resources.getString(R.string.LIVE_banner_ad_app_id))
//       Display the ad
        mAdView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }

    /**
     * Assigned only in onCreate, so reading it earlier throws; the lifecycle overrides below look
     * the view up by id instead.
     */
    lateinit var mAdView : AdView

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Returning true marks the item as selected. The three known items start another activity
        // without closing the drawer, so it is still open on return; any other id only closes the
        // drawer.
        when (item.itemId) {
            R.id.nav_settings -> {
                onSettingsAction()
                return true
            }
            R.id.nav_share -> {
                onShareAction()
                return true
            }
            R.id.nav_feedback -> {
                onFeedbackAction()
                return true
            }
            else -> {
                val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
                drawer.closeDrawer(GravityCompat.START)
                return true
            }
        }
    }

    private fun onShareAction() {
        // A chooser lets the user pick the sharing app each time, with the store link sent as
        // plain text.
        var share_intent = Intent(Intent.ACTION_SEND).setType("text/plain")
        share_intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.play_store_url))
        startActivity(Intent.createChooser(share_intent, getString(R.string.share_app)))
    }

    private fun onFeedbackAction() {
        var feedback_intent = Intent(Intent.ACTION_SENDTO)
        feedback_intent.setData(Uri.parse("mailto:" + getString(R.string.email_address)))
        feedback_intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_message))
        feedback_intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_message))

        // resolveActivity returns null when no installed app handles mailto; the tap then does
        // nothing instead of startActivity throwing.
        if ((feedback_intent.resolveActivity(packageManager))!=null){
            startActivity(feedback_intent)
        }
    }

    private fun onSettingsAction() {
//        Open the SettingsActivity when the user selects the option from the navigation drawer
        val settings_intent = Intent(this, SettingsActivity::class.java)
        startActivity(settings_intent)
    }

    //Function to load the saved TextField contents and save any later changes
    private fun storeEditTextField(editTextView: EditText, editTextID: String){
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing key gives an empty field on first launch.
        val text_field_input = sharedPrefs.getString(editTextID, "")
        // setText runs before the watcher is added, so restoring the value does not trigger a
        // redundant save.
        editTextView.setText(text_field_input)

        editTextView.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // apply writes asynchronously and runs on every keystroke, so the stored text
                // tracks the latest field content.
                sharedPrefs.edit().putString(editTextID, s.toString()).apply()
            }
        })
    }

    private fun checkColorMatch(){
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Compares the raw stored strings, so only identical values warn; this runs once per
        // onCreate, so a clash chosen in settings is reported only when this activity is created
        // again.
        val text_color = preferences.getString("text_color", "0x000000")
        val background_color = preferences.getString("background_color", "0x000000")

//        If the text and background colors match, then display a toast message
        if (text_color == background_color ){
            toast("Selected colors will result in unreadable text")
        }
    }

//    Google Advertising stuff
    override fun onPause() {
        // Pauses the banner before the activity pauses; onDestroy likewise destroys it before
        // calling super.
        findViewById<AdView>(R.id.adView)?.pause()
        super.onPause()
    }

    /** Called when returning to the activity  */
    public override fun onResume() {
        super.onResume()
        findViewById<AdView>(R.id.adView)?.resume()
    }

    /** Called before the activity is destroyed  */
    public override fun onDestroy() {
        findViewById<AdView>(R.id.adView)?.destroy()
        super.onDestroy()
    }
}
