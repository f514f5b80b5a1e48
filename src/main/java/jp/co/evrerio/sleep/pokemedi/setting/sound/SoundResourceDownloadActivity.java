/*
 * Hosts the screen for buying and downloading sounds of one sound type. onCreate reads the type
 * from the launching intent and puts its name into the header title. It then places a
 * SleepDownloadLibraryFragment into the list area and passes it the type's ordinal under the same
 * key. The window background is picked by orientation in onCreate and picked again in every
 * onResume. The other lifecycle overrides only call through to the superclass.
 */
package jp.co.evrerio.sleep.pokemedi.setting.sound;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.setting.sound.SleepDownloadLibraryFragment;

public class SoundResourceDownloadActivity extends FragmentActivity {
	private static final String TAG = "SoundResourceActivity";
	/**
	 * Parallel to TAGS: the button at index i goes with the tag at the same index.
	 */
	private static final int[] BUTTON_ID = {R.id.sound_original, R.id.sound_default, R.id.sound_user, R.id.sound_download };
	private static final String[] TAGS = {"original", "default", "user", "download"};
	/**
	 * These key strings match the literal keys that SoundResourceFragment reads from its
	 * arguments, so both sides must change together.
	 */
	public static final String BUNDLE_DEVICE_SOUND_GROUP_TYPE = "device_sound_group_type";
	public static final String BUNDLE_DEVICE_SOUND_GROUP_KEY = "device_sound_group_id";
	public static final String BUNDLE_DEVICE_SOUND_GROUP_NAME = "device_sound_group_name";
	public static final String BUNDLE_DEFAULT_SOUND_GROUP_TYPE = "default_sound_group_type";
	public static final String BUNDLE_SOUND_RES_TYPE = "sound_res_type";
	public static final String BUNDLE_SOUND_TYPE = "sound_type";

	public static final String[] DEFAULT_TYPE_TAGS = {"alarm", "rington", "notification"};
	public static final String[] DEVICE_TYPE_TAGS = {"title", "album", "artist"};
	public static final String[] DEVICE_SELECT_TAGS = {"title_select", "album_select", "artist_select"};



	private MediaPlayer mMediaPlayer;
	private OriginalSoundData.SoundType mSoundType;
	private boolean mPlaying;
	private int mSoundVol;
	private View prevButton;
	private ProgressDialog waitDialog;
	private int m_defualt_vol = -1;

	private BitmapFactory.Options opts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// A missing extra falls back to 0, so valueOf gets the type whose value is 0.
		mSoundType = OriginalSoundData.SoundType.valueOf(getIntent().getIntExtra(BUNDLE_SOUND_TYPE, 0));
		// Falls back to 1 when the intent has no "sound_vol" extra.
		mSoundVol = getIntent().getIntExtra("sound_vol", 1);
		setContentView(R.layout.sound_download_layout);
		getSharedPreferences("alarm_common_preference", Context.MODE_PRIVATE);
		
        Window window = this.getWindow();
        
        Configuration config = getResources().getConfiguration();
        // Only landscape and portrait set a background; any other orientation value keeps the
        // window's current one.
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
        	window.setBackgroundDrawableResource(R.drawable.background_l);
        }else if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
        	window.setBackgroundDrawableResource(R.drawable.background);
        }
        TextView header_title = (TextView)findViewById(R.id.sound_download_header_title);
        // The resource string is formatted with the type's display name from getName.
        header_title.setText(getString(R.string.sound_download_purchase_title, mSoundType.getName(this)));
     
        FragmentManager fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_SOUND_TYPE, mSoundType.ordinal());
		// Reuses a fragment already registered under this tag, such as one restored after
		// recreation, instead of adding a second one; the lookup works only because replace
		// registers it under the same class-name tag.
		Fragment fragment = fm.findFragmentByTag(SleepDownloadLibraryFragment.class.getName());
		if (fragment == null) {
			fragment = new SleepDownloadLibraryFragment();
		}
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment reads its sound type from these arguments, so they are set before the
        // transaction commits.
        fragment.setArguments(bundle);
        ft.replace(R.id.sound_download_list_layout, fragment, SleepDownloadLibraryFragment.class.getName());
        ft.commit();
        
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Window window = this.getWindow();
        
        Configuration config = getResources().getConfiguration();
        // Repeated on resume so the background follows the current orientation when the activity
        // comes back to the foreground.
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
        	window.setBackgroundDrawableResource(R.drawable.background_l);
        }else if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
        	window.setBackgroundDrawableResource(R.drawable.background);
        }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
