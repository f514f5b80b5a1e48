/*
 * Shows a sleep-memo analysis screen by hosting a SleepMemoAnalysisFragment in R.id.container and
 * passing it the "memoId" string from the launching intent as a fragment argument. onCreate
 * inflates the view binding, drops any fragment already registered under the class-name tag, then
 * adds a fresh one. The setBackgroundEdge override, on Android 14 and later, turns on edge-to-edge
 * drawing and puts a full-window background image beneath the decor view's other children.
 */
package jp.co.evrerio.sleep.sleepmemo

import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.WindowCompat

import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.ActivitySleepMemoAnalysisBinding
import jp.co.evrerio.sleep.common.BaseActivity

class SleepMemoAnalysisActivity : BaseActivity() {
    private lateinit var binding: ActivitySleepMemoAnalysisBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySleepMemoAnalysisBinding.inflate(getLayoutInflater())
        val view = binding.root
        setContentView(view)

        // Stays null when the intent has no extras or no "memoId" key, and that null is still
        // passed to the fragment.
        var memoId: String? = null

        val intent = getIntent()
        val extras = intent.extras
        if (extras != null) {
            memoId = extras.getString("memoId")
        }

        val fragmentManager = getSupportFragmentManager()
        val fragmentTransaction = fragmentManager.beginTransaction()

        // Replace any fragment left over from a previous instance
        val prevFragment =
            fragmentManager.findFragmentByTag(SleepMemoAnalysisFragment::class.java.getName())
        if (prevFragment != null) {
            fragmentTransaction.remove(prevFragment)
        }

        val fragment = SleepMemoAnalysisFragment()
        val args = Bundle()
        args.putString("memoId", memoId)
        fragment.setArguments(args)

        // The tag is the fragment's class name, the same key looked up above, so a later onCreate
        // finds and removes this instance.
        fragmentTransaction.add(R.id.container, fragment, SleepMemoAnalysisFragment::class.java.getName())
        // Unlike commit(), this does not throw if the activity's state has already been saved, but
        // the change may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun setBackgroundEdge() {
        // Below API 34 nothing is done here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.enableEdgeToEdge(getWindow())

            // Draw the background image behind the system bars
            val vg = getWindow().decorView as ViewGroup
            val backgroundImage = ImageView(this)
            backgroundImage.setLayoutParams(FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY)
            backgroundImage.setImageResource(R.drawable.background)

            // Index 0 makes the image the first child, so it is drawn before, and therefore under,
            // the decor view's existing content.
            vg.addView(backgroundImage, 0)
        }
    }
}
