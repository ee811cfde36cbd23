package norvovel.attentiongrabber

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * Shows the two words typed on the main screen full screen; a tap toggles the bars, which hide
 * again on their own.
 */
class FullscreenActivity : AppCompatActivity() {
    // Variable used to determine if the "UI" is visible or not
    private var mVisible: Boolean = false
    /**
     * Created while the activity is constructed on the main thread, so every posted runnable runs
     * on the UI thread.
     */
    private val mHideHandler = Handler()
    private var mContentView: View? = null
    // Runnable that hides the status and navigation bar
    private val mHidePart2Runnable = Runnable {
        // Delayed removal of status and navigation bar
        mContentView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LOW_PROFILE or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        // LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION keep the content laid out as if
                        // the bars were gone, so it does not jump when they come back.
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        // With IMMERSIVE_STICKY a swipe shows the bars for a moment without
                        // clearing these flags, and they hide again.
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
    // Runnable to hide the UI
    private val mHideRunnable = Runnable { hide() }

    /**
     * Touch listener that delays hiding the system UI while the user
     * interacts with the content.
     */
    private val mDelayHideTouchListener = View.OnTouchListener { _, _ ->
        delayedHide(AUTO_HIDE_DELAY_MILLIS)
        // Returning false leaves the touch unconsumed, so the click listener still gets it and
        // toggle() runs.
        false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen)
        // Starts true because the action bar is showing when the activity opens.
        mVisible = true

        // Apply the user's preferences before showing the first words
        updateFont()
        // Each update method looks up its own views, so none of them needs mContentView, which is
        // only set below.
        updateTextColor()
        updateBackgroundColor()
        updateTextSize()
        enableBlinkingAnimation()

        mContentView = findViewById(R.id.fullscreen_content)

        // Generate the user-entered text
        // With no extras both fields get null and show no text.
        val extras = intent.extras
        val word_field_1 = findViewById<TextView>(R.id.fullscreen_content_1)
        // These keys must match the ones MainActivity puts in the intent.
        word_field_1.text = extras?.getString("user_input_text_1")
        val word_field_2 = findViewById<TextView>(R.id.fullscreen_content_2)
        word_field_2.text = extras?.getString("user_input_text_2")

        // Set up the user interaction to manually show or hide the system UI.
        mContentView?.setOnClickListener { toggle() }

        // Upon interacting with the content, delay any scheduled hide()
        // operations.
        mContentView?.setOnTouchListener(mDelayHideTouchListener)

    }

    /**
     * Hiding 100 ms after creation lets the first layout appear before the bars go away.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Trigger the initial hide() shortly after the activity has been
        // created.
        delayedHide(100)
    }

    private fun toggle() {
        if (mVisible) {
            hide()
        } else {
            show()
        }
    }

    private fun hide() {
        // Hide UI first
        supportActionBar?.hide()
        // Set now, not when the bars finish hiding, so a tap in the next 300 ms calls show() and
        // cancels the pending step.
        mVisible = false

        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * The immersive flag constants may be newer than the minimum API level, so the lint check is
     * silenced.
     */
    @SuppressLint("InlinedApi")
    private fun show() {
        // Show the system bar
        mContentView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        // Dropping FULLSCREEN and HIDE_NAVIGATION brings the bars back; the layout
                        // flags stay so the content does not move.
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        // Bring back the action bar that hide() hid
        supportActionBar?.show()
        mVisible = true

        // Cancel any pending removal of the status and navigation bar
        mHideHandler.removeCallbacks(mHidePart2Runnable)
    }

    /**
     * Schedules a call to hide() in delay milliseconds, canceling any
     * previously scheduled calls.
     */
    private fun delayedHide(delayMillis: Int) {
        // Cancelling first means every touch restarts the countdown; touching at 2 s into a 3000
        // ms wait pushes the hide to 5 s.
        mHideHandler.removeCallbacks(mHideRunnable)
        mHideHandler.postDelayed(mHideRunnable, delayMillis.toLong())
    }

    private fun enableBlinkingAnimation() {
        val preferences = PreferenceManager
                .getDefaultSharedPreferences(this)
        // Blinking is on unless the user has turned it off.
        val enableBlinking = preferences.getBoolean("blinking_switch", true)

        if (enableBlinking) {
            // One Animation object drives both views, so the two words blink together.
            val anim = AnimationUtils.loadAnimation(applicationContext, R.anim.blinking_animation)
            val word_field_1 = findViewById<TextView>(R.id.fullscreen_content_1)
            word_field_1.startAnimation(anim)
            val word_field_2 = findViewById<TextView>(R.id.fullscreen_content_2)
            word_field_2.startAnimation(anim)
        }
    }

    private fun updateFont() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val font_text = preferences.getString("text_font", "")
        // The stored value is a path inside the app's assets folder.
        val typeface = Typeface.createFromAsset(assets, font_text)
        val word_field_1 = findViewById<TextView>(R.id.fullscreen_content_1)
        word_field_1.setTypeface(typeface)
        val word_field_2 = findViewById<TextView>(R.id.fullscreen_content_2)
        word_field_2.setTypeface(typeface)
    }

    private fun updateTextSize() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val size_string = preferences.getString("text_size", "")
        // List preferences store strings, so the size is parsed here; the TextView setter takes
        // the value in sp.
        val size = size_string.toFloat()
        val word_field_1 = findViewById<TextView>(R.id.fullscreen_content_1)
        word_field_1.textSize = size
        val word_field_2 = findViewById<TextView>(R.id.fullscreen_content_2)
        word_field_2.textSize = size
    }

    private fun updateBackgroundColor() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val background_color = preferences.getString("background_color", "0x000000")
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a color name.
        val background_color_int = Color.parseColor(background_color)
        val word_container = findViewById<RelativeLayout>(R.id.fullscreen_content_container)
        word_container.setBackgroundColor(background_color_int)
    }

    private fun updateTextColor() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val text_color = preferences.getString("text_color", "0x000000")
        val text_color_int = Color.parseColor(text_color)
        val word_field_1 = findViewById<TextView>(R.id.fullscreen_content_1)
        word_field_1.setTextColor(text_color_int)
        val word_field_2 = findViewById<TextView>(R.id.fullscreen_content_2)
        word_field_2.setTextColor(text_color_int)
    }

    companion object {
        /**
         * Number of milliseconds to wait after user interaction before
         * hiding the system UI.
         */
        private const val AUTO_HIDE_DELAY_MILLIS = 3000
        /**
         * Delay between hiding the action bar and hiding the status
         * and navigation bar.
         */
        private const val UI_ANIMATION_DELAY = 300
    }
}
