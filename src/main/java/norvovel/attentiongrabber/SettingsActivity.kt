/*
 * Shows a settings screen whose layout hosts the nested preference fragment. The fragment loads
 * the settings_main preferences and keeps the summaries of the text color, text size, font and
 * background color entries showing their current values, both when the screen opens and after each
 * change. Values go to the default shared preferences that the other activities read.
 */
package norvovel.attentiongrabber

import android.os.Bundle
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity

class SettingsActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
    }

    class SettingsPreferenceFragment : PreferenceFragment(), Preference.OnPreferenceChangeListener{
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.settings_main)

//          Sort out the preferences window
            // Preference object that reflects a change from the user input
            val text_color = findPreference(getString(R.string.settings_text_color_key))
            // Each binding fills the summary from the stored value at once and makes this fragment
            // the change listener.
            bindPreferenceSummaryToValue(text_color)

            val text_size = findPreference(getString(R.string.settings_text_size_key))
            bindPreferenceSummaryToValue(text_size)

            val text_font = findPreference(getString(R.string.settings_font_key))
            bindPreferenceSummaryToValue(text_font)

            val background_color = findPreference(getString(R.string.settings_background_color_key))
            bindPreferenceSummaryToValue(background_color)

        }

//        Change the preference summary when a change happens
        override fun onPreferenceChange(preference: Preference, value: Any): Boolean {
            val stringValue = value.toString()
            if (preference is ListPreference){
                // A list shows its readable entry, not the stored value; findIndexOfValue returns
                // -1 for a value not in the list, and the summary is then left unchanged.
                val prefIndex = preference.findIndexOfValue(stringValue)
                if (prefIndex >= 0){
                    preference.setSummary(preference.entries[prefIndex])
                }
            }else{
                preference.setSummary(stringValue)
            }
            // Returning true lets the new value be saved.
            return true
        }

        private fun bindPreferenceSummaryToValue(preference: Preference){
            preference.onPreferenceChangeListener = this
            val preferences = PreferenceManager.getDefaultSharedPreferences(preference.context)
            // An unset key reads as an empty string, which matches no list entry.
            val preferenceString = preferences.getString(preference.key, "")
            onPreferenceChange(preference, preferenceString)
        }
    }
}
