/*
 * Hosts the sound library screens in one container and picks the first fragment from the launching
 * intent's "from" extra: alarm sound selection, lull sound selection, or the library top. The
 * public show methods let fragments swap the container content. Each one removes any fragment
 * already tagged with its class simple name, then replaces the container with a fresh instance
 * whose arguments travel in a Bundle. Alarm selection stores the incoming sound path, so
 * setSelectAlarmResult can report a cancel when the choice is unchanged.
 */
package jp.co.evrerio.sleep.soundlibrary

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.WindowCompat
import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.ActivitySoundLibraryBinding
import jp.co.evrerio.sleep.common.BaseActivity
import jp.co.evrerio.sleep.setting.AlarmSettingActivity
import jp.co.evrerio.sleep.setting.InducingSoundSettingActivity
import jp.co.evrerio.sleep.top.BaseTopActivity

class SoundLibraryActivity : BaseActivity() {

  private lateinit var binding: ActivitySoundLibraryBinding
  /**
   * Launch source read once in onCreate. showSoundLibrary also forwards it to the top fragment.
   */
  private var from: String? = null
  private var preSoundResPath: String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivitySoundLibraryBinding.inflate(layoutInflater)
    setContentView(binding.root)
    // With no extra, this falls back to the top activity's simple name, which matches neither
    // setting screen, so the library top is shown.
    from = intent.extras?.getString("from") ?: BaseTopActivity::class.simpleName
    if (from == AlarmSettingActivity::class.simpleName) {
      showSelectAlarm()
    } else if (from == InducingSoundSettingActivity::class.simpleName) {
      showSelectLull()
    } else {
      // False keeps this first screen off the back stack, so pressing back leaves the activity
      // instead of emptying the container.
      showSoundLibrary(false)
    }
  }

  override fun setBackgroundEdge() {
    // Runs only on API 34 and above. The image goes in at index 0 of the decor view, so it draws
    // beneath the content as a full-screen background.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      WindowCompat.enableEdgeToEdge(window)
      (window.decorView as ViewGroup).addView(ImageView(this).apply {
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        scaleType = ImageView.ScaleType.FIT_XY
        setImageResource(R.drawable.background)
      }, 0)
    }
  }

  fun showSoundLibrary(isAddBackStack: Boolean) {
    val bundle = Bundle().apply {
      putString("from", from)
      // Compared against a literal name. The gift extras are copied from the intent only for this
      // source and are left out otherwise.
      if (from == "SoundGiftInfoFragment") {
        putString("id", intent.getStringExtra("id"))
        putString("c_id", intent.getStringExtra("c_id")) // category id
        putString("file", intent.getStringExtra("file"))
        putString("type", intent.getStringExtra("type"))
      }
    }

    val fragmentManager = supportFragmentManager
    val transaction = fragmentManager.beginTransaction()
    // Removing the tagged instance in the same transaction as the replace keeps only one top
    // fragment under that tag.
    fragmentManager.findFragmentByTag(SoundLibraryTopFragment::class.java.simpleName)?.let {
      transaction.remove(it)
    }
    val navigator = SoundLibraryTopFragment().apply {
      arguments = bundle
    }

    transaction.replace(R.id.container, navigator, SoundLibraryTopFragment::class.java.simpleName)
    if (isAddBackStack) {
      transaction.addToBackStack(navigator::class.java.simpleName)
    }
    transaction.commit()
  }

  fun showSoundList(soundType: String, c_id: String, id: String? = null, file: String? = null, from: String? = null) {
    val bundle = Bundle().apply {
      putString("sound_type", soundType)
      putString("category_id", c_id)
      putString("id", id)
      putString("file", file)
      putString("from", from)
    }

    val fragmentManager = supportFragmentManager
    val transaction = fragmentManager.beginTransaction()
    fragmentManager.findFragmentByTag(SoundLibraryListFragment::class.java.simpleName)?.let {
      transaction.remove(it)
    }
    val navigator = SoundLibraryListFragment().apply {
      arguments = bundle
    }

    transaction.replace(R.id.container, navigator, SoundLibraryListFragment::class.java.simpleName)
    // A list opened from gift info gets no back stack entry, so back does not return to it.
    if (from != SoundGiftInfoFragment::class.simpleName) {
      transaction.addToBackStack(navigator::class.java.simpleName)
    }
    transaction.commit()
  }

  fun showPresetSound(soundType: String, isPreset: Boolean) {
    val bundle = Bundle().apply {
      putString("sound_type", soundType)
      putBoolean("is_preset", isPreset)
    }

    val fragmentManager = supportFragmentManager
    val transaction = fragmentManager.beginTransaction()
    fragmentManager.findFragmentByTag(SoundLibraryPresetFragment::class.java.simpleName)?.let {
      transaction.remove(it)
    }
    val navigator = SoundLibraryPresetFragment().apply {
      arguments = bundle
    }

    transaction.replace(R.id.container, navigator, SoundLibraryPresetFragment::class.java.simpleName)
    // Unlike the other screens, preset screens are always pushed, so back returns to the previous
    // fragment.
    transaction.addToBackStack(navigator::class.java.simpleName)
    transaction.commit()
  }

  private fun showSelectAlarm() {
    val fragmentManager = supportFragmentManager
    val transaction = fragmentManager.beginTransaction()
    fragmentManager.findFragmentByTag(SelectAlarmSoundFragment::class.java.simpleName)?.let {
      transaction.remove(it)
    }

    // Kept in a field for setSelectAlarmResult. If this method has not run, the field stays null
    // and any non-null path counts as a change.
    preSoundResPath = intent.getStringExtra("sound_res_path")
    val bundle = Bundle().apply {
      putString("sound_res_path", preSoundResPath)
      // Defaults to -1 when the intent carries no alarm id.
      putInt("alarm_id", intent.getIntExtra("alarm_id", -1))
    }
    val navigator = SelectAlarmSoundFragment().apply {
      arguments = bundle
    }
    transaction.replace(R.id.container, navigator, SelectAlarmSoundFragment::class.java.simpleName)
    transaction.commit()
  }

  private fun showSelectLull() {
    val fragmentManager = supportFragmentManager
    val transaction = fragmentManager.beginTransaction()
    fragmentManager.findFragmentByTag(SelectLullSoundFragment::class.java.simpleName)?.let {
      transaction.remove(it)
    }

    val bundle = Bundle().apply {
      putString("sound_res_path", intent.getStringExtra("sound_res_path"))
    }
    val navigator = SelectLullSoundFragment().apply {
      arguments = bundle
    }
    transaction.replace(R.id.container, navigator, SelectLullSoundFragment::class.java.simpleName)
    transaction.commit()
  }

  /**
   * Only sets the result and does not finish the activity. For example, with incoming path "a",
   * choosing "a" gives RESULT_CANCELED with no data, while choosing "b" gives RESULT_OK with "b"
   * in sound_res_path.
   */
  fun setSelectAlarmResult(path: String) {
    if (preSoundResPath == path) {
      setResult(Activity.RESULT_CANCELED)
    } else {
      val intent = Intent().apply {
        putExtra("sound_res_path", path)
      }
      setResult(Activity.RESULT_OK, intent)
    }
  }
}
