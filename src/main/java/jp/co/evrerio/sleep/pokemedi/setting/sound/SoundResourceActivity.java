/*
 * Lets the user pick a sound for one sound type: the type, the current path and a 0–10 volume come
 * in through the Intent, and the picked path goes back through setResult when leaving. Tab buttons
 * swap fragments in the sound_res_type_tab container. A top panel shows the current selection's
 * title, artist and album art, and toggles a preview on one MediaPlayer, whose play state is read
 * and written while synchronized on that player. getSound turns a path into a SoundResource from
 * the assets database, the download database or MediaStore. onResume applies the chosen volume to
 * the music stream and onPause puts the device volume back.
 */
package jp.co.evrerio.sleep.pokemedi.setting.sound;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.pokemedi.common.BaseActivity;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.setting.SoundResource;
import jp.co.evrerio.sleep.pokemedi.util.CommonUtil;
import jp.co.evrerio.sleep.util.SoundUtil;
import jp.co.evrerio.sleep.util.ToastUtil;

/**
 * Nested fragments reach this activity to call selectResource, reloadResource, getCurResPath and
 * getDefualt_vol.
 */
public class SoundResourceActivity extends BaseActivity {

	//音源データ受け渡しintent用Bundle
	public static final String BUNDLE_DEFAULT_SOUND_GROUP_TYPE = "default_sound_group_type";
	public static final String BUNDLE_DEVICE_SOUND_GROUP_TYPE  = "device_sound_group_type";
	public static final String BUNDLE_DEVICE_SOUND_GROUP_KEY   = "device_sound_group_id";
	public static final String BUNDLE_DEVICE_SOUND_GROUP_NAME  = "device_sound_group_name";
	/**
	 * Bundle keys carry the sound type and resource type as enum ordinals, so a fragment reading
	 * them must map the ordinals back through the same enums.
	 */
	public static final String BUNDLE_SOUND_RES_TYPE = "sound_res_type";
	public static final String BUNDLE_SOUND_TYPE = "sound_type";

	private static final String TAG = SoundResourceActivity.class.getSimpleName();

	/**
	 * BUTTON_ID and TAGS are parallel: index i of one names the same tab as index i of the other,
	 * and setSoundResLayout hard-codes these indices, so any reordering must be made in both
	 * arrays and there.
	 */
	private static final int[] BUTTON_ID = {R.id.sound_original,  R.id.sound_default,     R.id.sound_user, R.id.sound_download, R.id.sound_play_list};
	private static final String[] TAGS  =  {"original",           "default",              "user",          "download",          "playlist"};
	//アラーム、リングトーン等のデフォルト音源グループ
	public static final String[] DEFAULT_TYPE_TAGS = {"alarm", "rington", "notification"};
	//タイトル、アーティスト、アルバム毎のグループ
	public static final String[] DEVICE_TYPE_TAGS = {"title", "album", "artist"};
	//デバイスのタイトルから選択を受け付ける為のグループ
	public static final String[] DEVICE_SELECT_TAGS = {"title_select", "album_select", "artist_select"};
	
	/**
	 * Holds the tab button that is currently disabled to mark it as selected; it is re-enabled
	 * when another tab is chosen.
	 */
	private View prevButton;

	private ImageButton m_curr_select_res_play;
	private String mResPath;
	private SoundResource m_cur_sound_res;

	private ImageView m_curr_select_res_album_art;
	private TextView m_curr_select_res_title;
	private TextView m_curr_select_res_artist;
	private MediaPlayer mMediaPlayer;
	/**
	 * Both the click handler and the player callbacks read and change this while holding the
	 * mMediaPlayer lock.
	 */
	private boolean mPlaying;
	private AudioManager mAudioManager;
	/**
	 * Stored in device stream units, not in the 0–10 scale of the Intent.
	 */
	private int mCurVol;
	private boolean mIsJa;
	/**
	 * Stays -1 until the first onResume stores the device's music volume.
	 */
	private int m_defualt_vol = -1;
	/**
	 * Held so a pending decode can be cancelled when another resource is selected.
	 */
	private GetArtTask m_art_load_task;
	private OriginalSoundData.SoundType mSoundType;
	private BitmapFactory.Options opts;

	View.OnClickListener soundResType = new View.OnClickListener() {
		@Override
	      public void onClick(View v) {
			setSoundResLayout(v);
	    }
	    	    	
	};
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Makes the hardware volume keys change the music stream while this screen is in front,
		// which is why onPause reads the volume back.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //言語コード　日本語であるかどうか
		mIsJa = Locale.JAPAN.equals(getResources().getConfiguration().locale);

		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		mResPath = getIntent().getStringExtra("sound_res_path");

		mSoundType = OriginalSoundData.SoundType.valueOf(
				getIntent().getIntExtra("sound_type", 0));

        int soundVol = getIntent().getIntExtra("sound_vol", 0);
        
        //Intentから渡された0〜10段階の音量を、デバイスの最大音量に合わせた音量に変換する
        int max_vol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: a maximum of 15 gives 1.5 per step, so an Intent volume of 7 becomes
        // Math.round(10.5) = 11.
        float max_one_level_vol = (float) max_vol / 10;
        mCurVol = Math.round(soundVol * max_one_level_vol);

		// The alarm type gets its own layout; every other type uses the sleep layout.
		setContentView(mSoundType == OriginalSoundData.SoundType.ALARM ? R.layout.sound_res_layout : R.layout.sleep_sound_res_layout);

		this.getSharedPreferences("alarm_common_preference", Context.MODE_PRIVATE);

		TextView header_title = (TextView)findViewById(R.id.sound_res_header_title);
		header_title.setText(getString(R.string.sound_res_title, mSoundType.getName(this)));


		setMediaPlayer();

		View[] button_views = new View[TAGS.length];//ボタン
		for (int i = 0; i < TAGS.length; i++) {
			button_views[i] = (View) findViewById(BUTTON_ID[i]);
			// A button that the inflated layout lacks comes back null from findViewById, so only
			// the buttons found get the listener.
			if(button_views[i] != null)
				button_views[i].setOnClickListener(soundResType);
		}

		// Alarms have no playlist tab, so its button (the last TAGS entry) is hidden.
		if (mSoundType == OriginalSoundData.SoundType.ALARM) {
			button_views[TAGS.length -1].setVisibility(View.GONE);
		}


		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.sound_res_type_tab);
		// A fragment already in the container (for example after the activity is recreated)
		// selects the tab whose tag matches it; otherwise the default tab is downloads for alarms
		// and the playlist for other types.
		if (fragment != null) {
			String tag = fragment.getTag();
			for (int i = 0;  i < TAGS.length; i++) {
				String t = TAGS[i];
				if(t.equals(tag)) {
					setSoundResLayout(button_views[i]);
					break;
				}
			}
		} else {
			if(mSoundType == OriginalSoundData.SoundType.ALARM)
				setSoundResLayout(R.id.sound_download);
			else
				setSoundResLayout(R.id.sound_play_list);
		}

		// Shared with every GetArtTask: a sample size of 4 decodes at a quarter of the width and
		// height, and RGB_565 uses 2 bytes per pixel.
		opts = new BitmapFactory.Options() ;
		opts.inSampleSize = 4;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
		m_curr_select_res_album_art = (ImageView)findViewById(R.id.sound_res_select_art);
		m_curr_select_res_title = (TextView)findViewById(R.id.sound_res_select_title);
		m_curr_select_res_artist = (TextView)findViewById(R.id.sound_res_select_artist);


		m_curr_select_res_play = (ImageButton)findViewById(R.id.sound_res_select_play);
		View curr_select_res_layout = findViewById(R.id.sound_res_select_layout);
		curr_select_res_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the preview: stop if playing, else play the current selection if one
				// exists.
				synchronized(mMediaPlayer) {
					if (SoundResourceActivity.this.mPlaying) {
						mMediaPlayer.stop();
						SoundResourceActivity.this.mPlaying = false;
						m_curr_select_res_play.setImageResource(R.drawable.selector_sound_play_button);
					} else {
						if (m_cur_sound_res != null) {
			    			setDataAndPlay(m_cur_sound_res.getPath());
						}
					}
					return;
				}
			}
		});

		// A stored path is resolved and shown without playing; an empty path leaves a blank panel
		// with the placeholder icon.
		if (mResPath.length() != 0) {
			selectResource(SoundResourceActivity.getSound(this, mResPath, mSoundType), false);
		} else {
			m_curr_select_res_title.setText("");
			m_curr_select_res_artist.setText("");
			m_curr_select_res_album_art.setImageResource(R.drawable.sound_icon);
		}
	}

	/**
	 * Makes the resource current and redraws the panel. With null it shows the load error and
	 * stops any preview. Otherwise it updates mResPath, starts the album-art load and plays only
	 * when play is true.
	 */
	public void selectResource(SoundResource resouce, boolean play) {
		this.m_cur_sound_res = resouce;
		if (this.m_cur_sound_res == null) {
			m_curr_select_res_title.setText(R.string.sound_load_error_msg);
			m_curr_select_res_artist.setText("");
			synchronized(mMediaPlayer) {
				if (mPlaying) {
					mMediaPlayer.stop();
					mPlaying = false;
	    			m_curr_select_res_play.setImageResource(R.drawable.selector_sound_play_button);
	    		}
			}
		} else {
			mResPath = this.m_cur_sound_res.getPath();
			m_curr_select_res_title.setText(this.m_cur_sound_res.getTitle());
			//日本語以外でオリジナル音源の場合はアーティストを表示しない
			if(!mIsJa && resouce.getType() == SoundResource.SoundResouceType.ORIGINAL)
				m_curr_select_res_artist.setText("");
			else
				m_curr_select_res_artist.setText(this.m_cur_sound_res.getArtist());
			// The placeholder stays until the art task delivers a bitmap.
			m_curr_select_res_album_art.setImageResource(R.drawable.sound_icon);
			if (this.m_art_load_task != null) {
				// cancel(false) lets a running decode finish, but AsyncTask skips onPostExecute
				// for a cancelled task, so old art cannot replace the new selection.
				this.m_art_load_task.cancel(false);
			}
			if (m_cur_sound_res.getAlbum_key() != null) {
				// Looks up the art path by album key; GetArtTask only starts when that lookup
				// finds a path.
				this.m_cur_sound_res.setAlbum_art(getAlbumArtPath(m_cur_sound_res.getAlbum_key()));
				if (this.m_cur_sound_res.getAlbum_art() != null) {
					if (this.m_art_load_task != null) {
						this.m_art_load_task.cancel(false);
					}
					this.m_art_load_task = new GetArtTask(this, m_curr_select_res_album_art, opts);
					this.m_art_load_task.execute(new String[]{this.m_cur_sound_res.getAlbum_art()});
				}
			}
			if (play) {
    			synchronized(mMediaPlayer) {
    				setDataAndPlay(this.m_cur_sound_res.getPath());
    			}
    		}
		}
	}


	/**
	 * Re-resolves and redraws only when the given path is the one now selected; other paths are
	 * ignored, and nothing is played.
	 */
	public void reloadResource(String path) {
		synchronized(mMediaPlayer) {
			if (this.m_cur_sound_res != null && path.equals(m_cur_sound_res.getPath())) {
				selectResource(getSound(this, path, mSoundType), false);
			}
		}
	}

    public void setSoundResLayout(int res_id) {
		View v = findViewById(res_id);
		setSoundResLayout(v);
	}

	/**
	 * Disables the chosen button as the selection mark, then in one transaction detaches the
	 * fragment now in the container and either re-attaches the tab's existing fragment or puts a
	 * new one in with arguments. Every new fragment gets the sound type; only the original,
	 * default and user tabs also get a resource type.
	 */
	private void setSoundResLayout(View v) {

		if(prevButton != null)
			prevButton.setEnabled(true);

		v.setEnabled(false);

		prevButton = v;

		
		

		FragmentManager fm = getSupportFragmentManager();
		String tag;
		Fragment fragment;
		Fragment prev_fragment;
		boolean create_flag = false;
		Bundle bundle = new Bundle();
		bundle.putInt(SoundResourceActivity.BUNDLE_SOUND_TYPE, mSoundType.ordinal());
			// Looked up before the transaction changes anything, so this is the fragment being
			// left.
			prev_fragment = fm.findFragmentById(R.id.sound_res_type_tab);
			FragmentTransaction ft = fm.beginTransaction();

			if(v.getId() == R.id.sound_original) {
				tag = TAGS[0];
				fragment = fm.findFragmentByTag(tag);
				if (fragment != null) {
					//既存のfragmentはRemoveしてつくりなおす
    				ft.remove(fragment);
    				fragment = null;
				}
				if (fragment == null) {
					create_flag = true;
					fragment = new SoundResourceFragment();
				}
				bundle.putInt(SoundResourceActivity.BUNDLE_SOUND_RES_TYPE, SoundResource.SoundResouceType.ORIGINAL.ordinal());
			}
			else if(v.getId() == R.id.sound_default){
				tag = TAGS[1];
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					create_flag = true;
					fragment = new SoundDefaultResourceFragment();
				}
				bundle.putInt(SoundResourceActivity.BUNDLE_SOUND_RES_TYPE, SoundResource.SoundResouceType.ALARM.ordinal());

			}
			else if(v.getId() == R.id.sound_user){
				tag = TAGS[2];
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					create_flag = true;
					fragment = new SoundDeviceResourceFragment();
				}
				bundle.putInt(SoundResourceActivity.BUNDLE_SOUND_RES_TYPE, SoundResource.SoundResouceType.DEVICE.ordinal());
			}
			else if(v.getId() == R.id.sound_download){
				tag = TAGS[3];
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					create_flag = true;
					fragment = new SleepDownloadLibraryFragment();
				}
			}
			else{
				tag = TAGS[4];
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					create_flag = true;
					fragment = new SoundPlayListFragment();
				}
			}
			//他のfragmentがattachされている場合はdetach
			if (prev_fragment != null) {
				ft.detach(prev_fragment);
			}

			if (!create_flag) {
				// Re-attaching a reused fragment keeps its instance and arguments.
				ft.attach(fragment);
			} else {
				//新規ならばfragmentに引数の追加と、fragmentの置換登録
				fragment.setArguments(bundle);
				// The tag is what findFragmentByTag, onCreate and onBackPressed use to find this
				// fragment later.
				ft.replace(R.id.sound_res_type_tab, fragment, tag);
			}
		ft.commit();
	}


    /**
     * Callers hold the mMediaPlayer lock. reset returns the player to its idle state so a new data
     * source can be set. Any failure (missing asset, bad path, prepare error) ends with mPlaying
     * false and the play icon shown.
     */
    private void setDataAndPlay(String path) {
    	try {
    		mMediaPlayer.reset();
    		//assetの場合はassetFileDescriptorを使う
    		if (path.startsWith("assets:")) {
    			// Asset paths carry the "assets:" prefix; the rest is the asset name given to
    			// openFd.
    			String s = path.replace("assets:", "");
	            AssetFileDescriptor afd = getAssets().openFd(s);
    			try {
    				mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    			} finally {
    				// The descriptor is closed once the player has its data source, whether
    				// setDataSource succeeded or not.
    				afd.close();
    			}
    		} else {
    			mMediaPlayer.setDataSource(path);
    		}
    		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    		mMediaPlayer.setLooping(false);
			// prepare blocks until the player is ready, so start can follow at once.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			SoundResourceActivity.this.mPlaying = true;
			m_curr_select_res_play.setImageResource(R.drawable.selector_sound_stop_button);
		} catch (Exception e) {
			mPlaying = false;
			m_curr_select_res_play.setImageResource(R.drawable.selector_sound_play_button);
		}
    }

	private void setMediaPlayer() {
        // Built in onCreate before any code synchronizes on mMediaPlayer, since a lock on a null
        // reference would throw.
        this.mMediaPlayer = new MediaPlayer();

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			    		
		    @Override
		    public boolean onError(MediaPlayer mp, int what, int extra) {
		    	synchronized(mMediaPlayer) {
		    	    SoundResourceActivity.this.mPlaying = false;
	    			m_curr_select_res_play.setImageResource(R.drawable.selector_sound_play_button);
	    			// Returning true marks the error as handled, so MediaPlayer does not also call
	    			// the completion listener.
	    			return true;
		    	}
		    		            
		    }
		});

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				        
		    @Override
		    public void onCompletion(MediaPlayer mp) {
		    	// Resets the button once the preview plays to its end, because looping is off.
		    	if (mMediaPlayer == null) {
		    		return;
		    	}
		    	synchronized(mMediaPlayer) {
		    	    mPlaying = false;
		    	    m_curr_select_res_play.setImageResource(R.drawable.selector_sound_play_button);
		    	}
		    }
		            
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		//縦横の背景変更
		Window window = this.getWindow();
    	Configuration config = getResources().getConfiguration();
		// The same orientation-to-background mapping is used in onConfigurationChanged; onStop
		// clears it again.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			window.setBackgroundDrawableResource(R.drawable.background_l);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			window.setBackgroundDrawableResource(R.drawable.background);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		//現在の音量を保存し、設定音量に変更
		m_defualt_vol = SoundUtil.getStreamMusicVolum(mAudioManager);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurVol, 0);


	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Window window = this.getWindow();

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			window.setBackgroundDrawableResource(R.drawable.background_l);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			window.setBackgroundDrawableResource(R.drawable.background);
		}
	}
	public int getDefualt_vol() {
		return m_defualt_vol;
	}

	public String getCurResPath() {
		return mResPath;
	}

	@Override
	protected void onPause() {
		super.onPause();

		synchronized(mMediaPlayer) {
			if (mPlaying) {
				mMediaPlayer.stop();
				mPlaying = false;
				m_curr_select_res_play.setImageResource(R.drawable.selector_sound_play_button);
			}
		}
		// Reads back whatever volume the user set with the keys during the visit, so it is applied
		// again on the next onResume.
		mCurVol = SoundUtil.getStreamMusicVolum(mAudioManager);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_defualt_vol, 0);

	}


	@Override
	protected void onStop() {
		super.onStop();

		//背景を消す
		Window window = this.getWindow();
		window.setBackgroundDrawable(null);
	}


	@Override
	protected void onDestroy() {
		// Releases the player's native resources; after this the player cannot be used.
		this.mMediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * Resolves a path by its form. An "assets:" path drops "assets:" plus the type path and is
	 * looked up in the assets table. A path under DeepSleepAlarm/<type path> on external storage
	 * is looked up in the download table, and becomes null if that file is gone. If it is not in
	 * the table but the file exists, it becomes an ORIGINAL resource with the relative name as
	 * title and blank artist and album. Any other path, or a storage path matching neither case,
	 * is searched in MediaStore external then internal.
	 */
	public static SoundResource getSound(Context context, String path, OriginalSoundData.SoundType type) {
		SoundResource soundResouce = null;
		if (path.startsWith("assets:")) {
			String s = path.replace("assets:"+type.getPath(), "");
			// The shared lock keeps this database open, query and close from running at the same
			// time as other users of SleepDataDatabase.
			synchronized (SleepDataDatabase.lock_obj) {
	    		SleepDataDatabase db = new SleepDataDatabase(context);
	    		soundResouce = db.getAssetsSoundResouce(s, type);
	    		db.close();
	    		if (soundResouce == null) {
	    			soundResouce = null;
	    		}
			}
		} else {
			if (CommonUtil.canUseExternalStorage()
						&& path.startsWith(CommonUtil.getExternalStorageMountedPath().getPath()+"/"+"DeepSleepAlarm/"+type.getPath())) {
				// Example: a path of the prefix plus "rain.mp3" leaves p = "rain.mp3", the key
				// used in the download table.
				String p = path.replace(CommonUtil.getExternalStorageMountedPath().getPath()+"/"+"DeepSleepAlarm/"+type.getPath(), "");
				synchronized (SleepDataDatabase.lock_obj) {
		    		SleepDataDatabase db = new SleepDataDatabase(context);
		    		soundResouce = db.getDownloadSoundResouce(p, type);
		    		db.close();
				}
				//ダウンロードリストに登録されていても、ファイルが存在しない場合はNullを返す
				if (soundResouce != null) {
					File file = new File(soundResouce.getPath());
					if (!file.exists()) {
						soundResouce = null;
					}
					return soundResouce;
				}
				File file = new File(path);
				if (file.exists()) {
					soundResouce = new SoundResource(p, SoundResource.SoundResouceType.ORIGINAL, path, "", "");
					return soundResouce;
				}
			}
			soundResouce = getSoundResourceFromContentResolver(context, Audio.Media.EXTERNAL_CONTENT_URI, path);
			if (soundResouce == null) {
				soundResouce = getSoundResourceFromContentResolver(context, Audio.Media.INTERNAL_CONTENT_URI, path);
			}
			
		}
		return soundResouce;
	}
	


	/**
	 * Returns the first ALBUM_ART found for the key in external albums, falls back to internal
	 * albums, and returns null if neither has one.
	 */
	private String getAlbumArtPath(String key) {
		String art_path = null;
		ContentResolver resolver = this.getContentResolver();
		Cursor cursor = resolver.query(Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{Audio.Albums.ALBUM_ART}, Audio.Albums.ALBUM_KEY + " = ?", new String[]{key}, Audio.Albums.ALBUM);

		if (cursor != null) {
			int album_art_col = cursor.getColumnIndex(Audio.Albums.ALBUM_ART);
			if (cursor.moveToNext()) {
		        art_path = cursor.getString(album_art_col);
		    }
			cursor.close();
			if (art_path != null) {
				return art_path;
			}
		}
		cursor = resolver.query(Audio.Albums.INTERNAL_CONTENT_URI, new String[]{Audio.Albums.ALBUM_ART}, Audio.Albums.ALBUM_KEY + " = ?", new String[]{key}, Audio.Albums.ALBUM);
		if (cursor != null) {
			int album_art_col = cursor.getColumnIndex(Audio.Albums.ALBUM_ART);
			if (cursor.moveToNext()) {
		        art_path = cursor.getString(album_art_col);
		    }
			cursor.close();
		}
		return art_path;
	}

	/**
	 * Matches the DATA column exactly against the path and builds a resource from the first row
	 * only; no row gives null.
	 */
	private static SoundResource getSoundResourceFromContentResolver(Context context, Uri uri, String path) {
		SoundResource soundResouce = null;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri, null, Audio.Media.DATA + " = ?", new String[]{path}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				soundResouce = getSoundResourceFromCursor(cursor);
			}
			cursor.close();
		}
		return soundResouce;
	}

	/**
	 * Reads the cursor's current row, which the caller must have positioned; columns are looked up
	 * by name. The flags are checked in order alarm, ringtone, notification, else device. Title
	 * falls back to DISPLAY_NAME, then to the path, when empty.
	 */
	public static SoundResource getSoundResourceFromCursor(Cursor cursor) {

		SoundResource soundResouce = null;
		if (cursor == null) {
			return soundResouce;
		}
		
		SoundResource.SoundResouceType type = SoundResource.SoundResouceType.DEVICE;
		if (cursor.getInt(cursor.getColumnIndex(Audio.Media.IS_ALARM)) != 0) {
			type = SoundResource.SoundResouceType.ALARM;
		} else if (cursor.getInt(cursor.getColumnIndex(Audio.Media.IS_RINGTONE)) != 0) {
			type = SoundResource.SoundResouceType.RINGTONE;
		} else if (cursor.getInt(cursor.getColumnIndex(Audio.Media.IS_NOTIFICATION)) != 0) {
			type = SoundResource.SoundResouceType.NOTIFICATION;
		}
		String title = cursor.getString(cursor.getColumnIndex(Audio.Media.TITLE));
		String path = cursor.getString(cursor.getColumnIndex(Audio.Media.DATA));
		
		if (title == null || title.length()==0) {
			title = cursor.getString(cursor.getColumnIndex(Audio.Media.DISPLAY_NAME));
		}
		if(title == null || title.length()==0) {
			title = path;
		}
		soundResouce = new SoundResource(title, type, path, cursor.getString(cursor.getColumnIndex(Audio.Media.ARTIST)), cursor.getString(cursor.getColumnIndex(Audio.Media.ALBUM)));
		soundResouce.setAlbum_key(cursor.getString(cursor.getColumnIndex(Audio.Media.ALBUM_KEY)));
		soundResouce.setTrack(cursor.getInt(cursor.getColumnIndex(Audio.Media.TRACK)));
		return soundResouce;
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();

		//デバイスの音楽ライブラリで選択画面を開いている場合は一階層戻る
		Fragment fragment = fm.findFragmentByTag(TAGS[2]);

		if (fragment != null && !fragment.isDetached()) {

			fm = fragment.getChildFragmentManager();
			fragment = fm.findFragmentById(R.id.sound_res_device_group_tab);
			if (fragment != null) {
				// Only the album and artist lists step back; title_select and other tags fall
				// through to leaving the screen.
				if (fragment.getTag().equals(DEVICE_SELECT_TAGS[1])) {

					Fragment groupFragment = fm.findFragmentByTag(DEVICE_TYPE_TAGS[1]);
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(fragment);
					ft.attach(groupFragment);
					// Allowing state loss lets the transaction commit even if the activity's state
					// has already been saved.
					ft.commitAllowingStateLoss();
					return;
				} else if (fragment.getTag().equals(DEVICE_SELECT_TAGS[2])) {

					Fragment groupFragment = fm.findFragmentByTag(DEVICE_TYPE_TAGS[2]);
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(fragment);
					ft.attach(groupFragment);
					ft.commitAllowingStateLoss();
					return;
				}
			}
		}
			//一階層戻れないので戻る処理
		if (m_cur_sound_res != null) {
			Intent data = new Intent();
			data.putExtra("sound_res_path", m_cur_sound_res.getPath());
			this.setResult(RESULT_OK, data);
		}

		finish();
		super.onBackPressed();
	}
			
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is passed on to the download tab, if it exists.
		if (requestCode == 0) {
			FragmentManager fm = getSupportFragmentManager();		
			SleepDownloadLibraryFragment fragment = (SleepDownloadLibraryFragment) fm.findFragmentByTag(TAGS[3]);
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}			
	}



	/**
	 * Decodes an album-art file off the main thread. The ImageView's tag is recorded at
	 * construction, and the bitmap is applied only if the tag is still the same object when
	 * decoding ends. A view reused for another album therefore never gets stale art. When the tag
	 * is non-null, the bitmap is also cached in its art field as a SoftReference.
	 */
	public static class GetArtTask extends AsyncTask<String, Bitmap, Bitmap> {
		Context mContext;
		ImageView mImageView;
		InitSoundListLoader.SoundAlbum mTag;
		BitmapFactory.Options mOpts;
		public GetArtTask (Context context, ImageView imageView, BitmapFactory.Options opts) {
			this.mContext = context;
			this.mImageView = imageView;
			mTag = (InitSoundListLoader.SoundAlbum)imageView.getTag();
			this.mOpts = opts;
		}

		@Override
		protected Bitmap doInBackground(String... path) {
			Bitmap _bm = null;
			File file = new File(path[0]);
			// A missing file yields null, and onPostExecute then leaves the view unchanged.
			if (file.exists()) {
				_bm = BitmapFactory.decodeFile(file.getPath(), mOpts);
			}
			return _bm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			synchronized (this.mContext) {
				if (result != null) {
					InitSoundListLoader.SoundAlbum album = (InitSoundListLoader.SoundAlbum)mImageView.getTag();
					if (mTag == album) {
						if (album != null) {
							album.art = new SoftReference<Bitmap>(result);
						}
						mImageView.setImageBitmap(result);
					}
				}
			}
		}
	}

	public static class PlayListAddDialogFragment extends DialogFragment {
		private static final String BUNDLE_PATH = "path";
		private static final String BUNDLE_TITLE = "title";
		/**
		 * Any dialog already shown under this class-name tag is removed and a new one is added in
		 * the same transaction, so at most one is shown.
		 */
		public static void showDialog(FragmentActivity activity, String path, String title) {

			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			PlayListAddDialogFragment dialog = (PlayListAddDialogFragment) fm.findFragmentByTag(PlayListAddDialogFragment.class.getName());
			if (dialog != null) {
				ft.remove(dialog);
			}
			dialog = new PlayListAddDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString(BUNDLE_PATH, path);
			bundle.putString(BUNDLE_TITLE, title);

			dialog.setArguments(bundle);
			ft.add(dialog, PlayListAddDialogFragment.class.getName());
			ft.commitAllowingStateLoss();
		}
		/**
		 * On yes, inserts the path into the playlist table under the database lock, then reloads
		 * the visible list and shows a toast. For the default and device tabs the list is the
		 * fragment in their inner group container. Whichever fragment is reached is cast to
		 * SoundFragmentReloadInterface, so it must implement it.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			Bundle bundle = getArguments();
			final String path = bundle.getString(BUNDLE_PATH);
			final String title = bundle.getString(BUNDLE_TITLE);
			AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity());
			dialog.setTitle(title);
			dialog.setMessage(R.string.play_list_item_add);
			dialog.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
		    	@Override
		    	public void onClick(DialogInterface dialog, int which) {

                    
						synchronized (SleepDataDatabase.lock_obj) {
							SleepDataDatabase db = new SleepDataDatabase(PlayListAddDialogFragment.this.getActivity());
							db.insertPlayList(path);
					    	db.close();
						}
						Fragment fragment = getFragmentManager().findFragmentById(R.id.sound_res_type_tab);

						//ダウンロードライブラリの場合は通常どおりのIdでOK
						if (fragment instanceof SleepDownloadLibraryFragment) {
							((SoundFragmentReloadInterface)fragment).listReload();
						//アラームデフォルトのタブの場合、一階層下のリストにする
						}else if(fragment instanceof SoundDefaultResourceFragment){
							fragment = fragment.getChildFragmentManager().findFragmentById(R.id.sound_res_default_group_tab);
						//アラームデバイスの場合も一階層下リストにする
						}else if(fragment instanceof SoundDeviceResourceFragment) {
							fragment = fragment.getChildFragmentManager().findFragmentById(R.id.sound_res_device_group_tab);
						}
						((SoundFragmentReloadInterface)fragment).listReload();

						ToastUtil.showToast(PlayListAddDialogFragment.this.getActivity(), title+PlayListAddDialogFragment.this.getString(R.string.play_list_item_add_complete));
		    	}
			});
			// Cancel takes no action; the dialog just closes.
			dialog.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			return dialog.create();
		}

		
	}

}
