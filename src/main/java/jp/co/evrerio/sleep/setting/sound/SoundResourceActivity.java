package jp.co.evrerio.sleep.setting.sound;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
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
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.setting.SoundResource;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.SoundUtil;
import jp.co.evrerio.sleep.util.ToastUtil;

public class SoundResourceActivity extends BaseActivity {
	private static final String TAG = "SoundResourceActivity";
	
	public static final String BUNDLE_SOUND_TYPE = "sound_type";
	public static final String BUNDLE_SOUND_RES_TYPE = "sound_res_type";
	
	/* デフォルト音源 */
	public static final String BUNDLE_DEFAULT_SOUND_GROUP_TYPE = "default_sound_group_type";

	/* デバイス音源 */
	public static final String BUNDLE_DEVICE_SOUND_GROUP_TYPE = "device_sound_group_type";
	public static final String BUNDLE_DEVICE_SOUND_GROUP_NAME = "device_sound_group_name";
	public static final String BUNDLE_DEVICE_SOUND_GROUP_KEY = "device_sound_group_id";
	
	/**
	 * Parallel to TAGS by index: BUTTON_ID[i] is the tab button whose fragment is stored under tag
	 * TAGS[i]. The last entry is the playlist tab, which the alarm screen hides.
	 */
	private static final int[] BUTTON_ID = {
			R.id.sound_original,
			R.id.sound_default,
			R.id.sound_user,
			R.id.sound_download,
			R.id.sound_play_list
			};
	
	/**
	 * Fragment tags for the tabs. onCreate matches a restored fragment's tag against this array to
	 * find which button to mark as selected again.
	 */
	private static final String[] TAGS = {
		"original",
		"default",
		"user",
		"download",
		"playlist"
		};
	
	public static final String[] DEFAULT_TYPE_TAGS = {
		"alarm",
		"rington",
		"notification"
		};
	
	public static final String[] DEVICE_TYPE_TAGS = {
			"title",
			"album",
			"artist"
		};
	/**
	 * Tags of the album and artist drill-down fragments inside the device tab. onBackPressed pairs
	 * index 1 and 2 here with the list tag at the same index in DEVICE_TYPE_TAGS.
	 */
	public static final String[] DEVICE_SELECT_TAGS = {
			"title_select",			//選択状態のtag
			"album_select",			//選択状態のtag
			"artist_select"			//選択状態のtag
	};
	
	private AdView adView = null;
	/* AdMob */
	public static final String ADMOB_MEDIATION_ID = "ca-app-pub-0000000000000000/0000000000";
	public static final AdSize ADMOB_ADSIZE = AdSize.BANNER;
	private int mCurVol;

	private int m_defualt_vol = -1;
	
	/**
	 * True while a preview is running; it decides whether a header tap stops or plays. Every
	 * writer changes it while holding the lock on mMediaPlayer and also switches the play/stop
	 * icon to match.
	 */
	private boolean mPlaying;
	private MediaPlayer mMediaPlayer;
	/**
	 * Starts as the path passed in the intent and is replaced each time selectResource gets a
	 * non-null resource; fragments read it through getCurResPath.
	 */
	private String mResPath;
	
    private AudioManager mAudioManager;
    
    private ImageButton m_curr_select_res_play;
    private ImageView m_curr_select_res_album_art;
    private TextView m_curr_select_res_title;
    private TextView m_curr_select_res_artist;
    
    /**
     * Shared decode options for album art: a sample size of 4 gives a quarter of the width and
     * height, and RGB_565 uses 2 bytes per pixel.
     */
    private BitmapFactory.Options opts;

	/**
	 * Most recently started art load; it is cancelled whenever another resource is selected.
	 */
	private GetArtTask m_art_load_task;
	
	private SoundResource m_cur_sound_res;
	
	/**
	 * Tab button that is currently disabled because it is the active tab; it is re-enabled when
	 * another tab is chosen.
	 */
	private View prevButton;
	
	private boolean mIsJa;
	
	private OriginalSoundData.SoundType mSoundType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        Configuration conf = getResources().getConfiguration();
        Locale loc = conf.getLocales().get(0);
		
        // GooglePlay版以外は日本語扱い
        mIsJa = Locale.JAPAN.getLanguage().equals(loc.getLanguage())
        		|| !"GooglePlay".equals("GooglePlay");
        
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        
	    Intent intent = getIntent();
	    mResPath = intent.getStringExtra("sound_res_path");
	    
	    // A missing extra falls back to valueOf(0).
	    mSoundType = OriginalSoundData.SoundType.valueOf(intent.getIntExtra(BUNDLE_SOUND_TYPE, 0));
	    
	    setContentView(mSoundType == OriginalSoundData.SoundType.ALARM ? R.layout.sound_res_layout : R.layout.sleep_sound_res_layout);
	    
	    TextView titleView = (TextView)findViewById(R.id.sound_res_header_title);
	    titleView.setText(getString(R.string.sound_res_title, mSoundType.getName(this)));
	    
	    // The player must exist before anything below runs, because the header click handler and
	    // selectResource both synchronize on mMediaPlayer.
	    setMediaPlayer();

	    View[] views = new View[TAGS.length];
	    // findViewById returns null for a button the inflated layout doesn't contain; such a
	    // button simply gets no listener.
	    for (int i = 0; i < TAGS.length; i++) {
			views[i] = findViewById(BUTTON_ID[i]);
			if (views[i]!=null) {
				views[i].setOnClickListener(soundResType);
			}
		}
	    
	    if (mSoundType == OriginalSoundData.SoundType.ALARM) {
	    	// アラームではPlayListタブを非表示
	    	views[TAGS.length - 1].setVisibility(View.GONE);
	    }
	    
	    FragmentManager fm = getSupportFragmentManager();
	    Fragment fragment = fm.findFragmentById(R.id.sound_res_type_tab);
	    
	    // After recreation the FragmentManager has already restored the previous tab's fragment.
	    // Matching its tag re-runs setSoundResLayout for that button, so the button's disabled
	    // state and prevButton line up with it again. Otherwise the default tab is download for
	    // alarms and playlist for other types.
	    if (fragment!=null) {
			String tag = fragment.getTag();
		    for (int i = 0;i < TAGS.length; i++) {
		    	if (TAGS[i].equals(tag)) {
		    		setSoundResLayout(views[i]);
					break;
				}
			}
	    }
    	else {
		    if (mSoundType == OriginalSoundData.SoundType.ALARM)
				setSoundResLayout(R.id.sound_download);
			else {
				setSoundResLayout(R.id.sound_play_list);
			}
	    }
		    
	    opts = new BitmapFactory.Options();
	    opts.inSampleSize=4;
	    opts.inPreferredConfig = Bitmap.Config.RGB_565;
	    opts.inPurgeable = true;

	    m_curr_select_res_album_art = (ImageView) findViewById(R.id.sound_res_select_art);
	    m_curr_select_res_title = (TextView) findViewById(R.id.sound_res_select_title);
	    m_curr_select_res_artist = (TextView) findViewById(R.id.sound_res_select_artist);
	    m_curr_select_res_play = (ImageButton)findViewById(R.id.sound_res_select_play);
	    
	    findViewById(R.id.sound_res_select_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header toggles playback: a running preview is stopped, otherwise the current
				// selection is played. When nothing is selected, or the last lookup failed and
				// left m_cur_sound_res null, the tap does nothing.
				synchronized (mMediaPlayer) {
					if (mPlaying ) {
						mMediaPlayer.stop();
						mPlaying = false;
						m_curr_select_res_play.setImageResource(R.drawable.selector_sound_play_button);
					}
					else if (m_cur_sound_res!=null) {
						setDataAndPlay(m_cur_sound_res.getPath());
					}
				}
			}
		});
	    
	    // A non-empty incoming path is resolved and shown without autoplay. An empty path leaves
	    // the header blank with the placeholder icon.
	    if (mResPath.length()!=0) {
	    	SoundResource selectedSoundResouce = getSound(this, mResPath, mSoundType);
	    	selectResource(selectedSoundResouce, false);
		}
	    else {
	    	m_curr_select_res_title.setText("");
	    	m_curr_select_res_artist.setText("");
	    	m_curr_select_res_album_art.setImageResource(R.drawable.sound_icon);
	    }

	    findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	public void removeAd()
	{
		if(adView != null)
		{
			adView.destroy();
	        LinearLayout adBanner = (LinearLayout) findViewById( R.id.adBanner );
	        adBanner.removeView( adView );
	        adView = null;
		}

	}
	
	/**
	 * Shows the resource in the header and, when play is true, starts a preview. A null resource
	 * shows the load error message, stops any preview and returns early, leaving mResPath at its
	 * previous value.
	 */
	public void selectResource(SoundResource resouce, boolean play) {
		m_cur_sound_res = resouce;
		
		if (resouce==null) {
			m_curr_select_res_title.setText(R.string.sound_load_error_msg);
			m_curr_select_res_artist.setText("");
			synchronized (mMediaPlayer) {		
				if (mPlaying) {
					mMediaPlayer.stop();
					mPlaying = false;
					m_curr_select_res_play.setImageResource(R.drawable.selector_sound_play_button);
				}

			}
			return;
		}
		
		mResPath = resouce.getPath();
		m_curr_select_res_title.setText(m_cur_sound_res.getTitle());
		
		// Artist text is hidden only for ORIGINAL resources on non-Japanese devices.
		if (mIsJa || resouce.getType()!=SoundResource.SoundResouceType.ORIGINAL) {

			m_curr_select_res_artist.setText(m_cur_sound_res.getArtist());
		}
		else {

			m_curr_select_res_artist.setText("");
		}
		
		// The placeholder is set first, so it stays visible when the resource has no album key, no
		// art path, or an art file that doesn't exist.
		m_curr_select_res_album_art.setImageResource(R.drawable.sound_icon);
		// A cancelled AsyncTask does not reach onPostExecute, so an older, slower load cannot
		// overwrite the newer art or the placeholder.
		if (m_art_load_task!=null) m_art_load_task.cancel(false);
	
		// The art path is found in MediaStore by album key, searching external storage first and
		// then internal storage, and stored on the resource before it is decoded off the UI
		// thread.
		if (m_cur_sound_res.getAlbum_key()!=null) {
			m_cur_sound_res.setAlbum_art(getAlbumArtPath(m_cur_sound_res.getAlbum_key()));
			if (m_cur_sound_res.getAlbum_art()!=null) {
				m_art_load_task = new GetArtTask(this,m_curr_select_res_album_art,opts);
				m_art_load_task.execute(m_cur_sound_res.getAlbum_art());
			}
		}
		
		if (play) {
			synchronized (mMediaPlayer) {
				setDataAndPlay(m_cur_sound_res.getPath());
			}
		}
		
	}

	/**
	 * Re-reads the resource only when path is the currently selected one, so the header reflects
	 * changed data. Any other path is ignored, and so is any call made while nothing is selected.
	 */
	public void reloadResource(String path) {
		synchronized (mMediaPlayer) {
			SoundResource tempSoundResource = m_cur_sound_res;
			if (tempSoundResource!=null) {
				String path_temp = m_cur_sound_res.getPath();
				if (path.equals(path_temp)) {
					
					SoundResource soundResouce = getSound(this, path, mSoundType);
					
					selectResource(soundResouce,false);
				}
			}
		}
	}

	/**
	 * Takes a button id instead of a view. The lookup and tab switch run later inside the Runnable
	 * handed to post, so both happen after the call returns.
	 */
	public void setSoundResLayout(final int res_id) {
		
		post(new Runnable() {
			
			@Override
			public void run() {
				View v = findViewById(res_id);
				setSoundResLayout(v);
			}
		});
	}
	
	/**
	 * Shared listener for all tab buttons; it defers the switch through post rather than switching
	 * inside the click.
	 */
	View.OnClickListener soundResType = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			
			post(new Runnable() {
				
				@Override
				public void run() {
					setSoundResLayout(v);
				}
			});

		}
	};
	
	/**
	 * Resets the player and picks the data source from the path prefix, then prepares
	 * synchronously and starts. Callers hold the mMediaPlayer lock. Any exception, such as a
	 * missing asset or an unreadable file, leaves mPlaying false with the play icon showing.
	 */
	private void setDataAndPlay(String path) {
		try {
			mMediaPlayer.reset();

			// "random:" has no file behind it, so the player is left reset and only the icon is
			// updated.
			if (path.equals("random:")) {
				mPlaying = false;
				m_curr_select_res_play.setImageResource(R.drawable.selector_sound_play_button);
				return;
			}			
			else if (path.startsWith("assets:")) {
				// For a path written as "assets:" followed by an asset name, the prefix is
				// stripped and the asset is played through its file descriptor, offset and length.
				// The descriptor is closed in finally even when setDataSource throws.
				String orignal_path = path.replace("assets:", "");
				AssetFileDescriptor afd = getAssets().openFd(orignal_path);
				try {
					mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
			}
			else if ((CommonUtil.canUseExternalStorage() && path.startsWith(CommonUtil.getExternalStorageMountedPath().getPath() + "/DeepSleepAlarm/")) 
					|| path.startsWith(getFilesDir().getAbsolutePath())) {
				mMediaPlayer.setDataSource(path);
			}
			else if (path.startsWith("content://")) {

				mMediaPlayer.setDataSource(this, Uri.parse(path));
			}
			else {
				// Any other path is first mapped to a URI by SoundUtil; if that mapping gives
				// null, the raw path is tried.
				Uri soundUri = SoundUtil.getSoundUriForPath(this, path);

				if (soundUri==null) mMediaPlayer.setDataSource(path);
				else mMediaPlayer.setDataSource(this, soundUri);
				
			}

		    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mMediaPlayer.setLooping(false);
		    mMediaPlayer.prepare();	    
		    
			mMediaPlayer.start();

    		mPlaying = true;
			m_curr_select_res_play.setImageResource(R.drawable.selector_sound_stop_button);
		} catch (Exception e) {
			e.printStackTrace();
    		mPlaying = false;
			m_curr_select_res_play.setImageResource(R.drawable.selector_sound_play_button);
		}
	}
	/**
	 * Creates the single player for this activity and registers listeners that reset mPlaying and
	 * the icon. The error handler returns true, which tells MediaPlayer the error was handled, so
	 * the completion callback is not also fired.
	 */
	private void setMediaPlayer() {
		mMediaPlayer = new MediaPlayer();

		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				synchronized (mMediaPlayer) {
					mPlaying = false;
					m_curr_select_res_play.setImageResource(R.drawable.selector_sound_play_button);
					return true;
				}
			}
		});

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mMediaPlayer!=null) {
					synchronized (mMediaPlayer) {
						mPlaying = false;
						m_curr_select_res_play.setImageResource(R.drawable.selector_sound_play_button);
					}
				}
			}
		});
	}
	
	/**
	 * Makes v the active tab: the previous button is re-enabled and v is disabled so it can't be
	 * pressed again. The fragment currently in the container is detached. A fragment already held
	 * under the tab's tag is re-attached with its existing arguments, while a new one gets the
	 * arguments and is put in place with replace under the tag.
	 */
	private void setSoundResLayout(View v){
		
		if (prevButton!=null) {
			prevButton.setEnabled(true);
		}
		v.setEnabled(false);
		prevButton = v;
		
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = null;
		Bundle bundle = new Bundle();
		// Every tab fragment receives the sound type ordinal; only the original, default and
		// device tabs also get a resource type.
		bundle.putInt(BUNDLE_SOUND_TYPE, mSoundType.ordinal());
		
		String tag = null;
	    Fragment fragmentCont = fm.findFragmentById(R.id.sound_res_type_tab);
		boolean newFlg = false;		
		FragmentTransaction ft = fm.beginTransaction();
		
	    if (v.getId()==R.id.sound_original) {
			tag = TAGS[0];
			// Unlike the other tabs, the original tab is never reused: any existing instance is
			// removed and a fresh fragment is built with new arguments.
			fragment = fm.findFragmentByTag(tag);
			if (fragment!=null) {
				ft.remove(fragment);
				fragment = null;
			}	  
			if (fragment==null) {
		    	fragment = new SoundResourceFragment();
				newFlg = true;
			}
			bundle.putInt(BUNDLE_SOUND_RES_TYPE, SoundResource.SoundResouceType.ORIGINAL.ordinal());
		}
	    else if (v.getId()==R.id.sound_default) {
			tag = TAGS[1];
			fragment = fm.findFragmentByTag(tag);
			if (fragment==null) {
		    	fragment = new SoundDefaultResourceFragment();
				newFlg = true;
			}
			bundle.putInt(BUNDLE_SOUND_RES_TYPE, SoundResource.SoundResouceType.ALARM.ordinal());
		}
	    else if (v.getId()==R.id.sound_user) {
			tag = TAGS[2];
			fragment = fm.findFragmentByTag(tag);
			if (fragment==null) {
				fragment = new SoundDeviceResourceFragment();
				newFlg = true;
			}
			bundle.putInt(BUNDLE_SOUND_RES_TYPE, SoundResource.SoundResouceType.DEVICE.ordinal());
		}
	    else if (v.getId()==R.id.sound_download) {
			tag = TAGS[3];
			fragment = fm.findFragmentByTag(tag);
			if (fragment==null) {
		    	fragment = new SleepDownloadLibraryFragment();
				newFlg = true;
		    }
		}
	    else {			//PlayList
			tag = TAGS[4];
			fragment = fm.findFragmentByTag(tag);
			if (fragment==null) {
		    	fragment = new SoundPlayListFragment();
				newFlg = true;
		    }
		}	  
	    
	    // Detaching keeps the old tab's fragment in the FragmentManager, so switching back can
	    // attach it instead of rebuilding it.
	    if (fragmentCont!=null) {
		    ft.detach(fragmentCont);
	    }
	    
    	if (!newFlg) {
			ft.attach(fragment);
		}
    	else {
		    fragment.setArguments(bundle);
		    
		    ft.replace(R.id.sound_res_type_tab,fragment,tag);
		}
	    
	    ft.commit();
	    
	}
	
	public int getDefualt_vol() {
		return m_defualt_vol;
	}
	
	public String getCurResPath() {
		return mResPath;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(adView!=null){
			adView.resume();
		}
	}
	
	@Override
	protected void onPause() {
		// Stops any preview when the screen leaves the foreground, so sound never keeps playing
		// behind another screen.
		super.onPause();
		
		if(adView!=null){
			adView.pause();
		}
		
		synchronized (mMediaPlayer) {
			if (mPlaying) {
				mMediaPlayer.stop();
				mPlaying = false;
				m_curr_select_res_play.setImageResource(R.drawable.selector_sound_play_button);
			}
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		getWindow().setBackgroundDrawable(null);
	}

	@Override
	protected void onDestroy() {
		// The player is released here, so nothing may use mMediaPlayer after onDestroy.
		mMediaPlayer.release();
		super.onDestroy();
		
		if(adView!=null){
			adView.destroy();
		}
	}
	
	/**
	 * Resolves a stored path to a SoundResource, or null when it cannot be found. Branches are
	 * checked in this order: random, assets, download directories, content URI, and finally a
	 * MediaStore lookup on the _data column, first in external storage and then in internal
	 * storage.
	 */
	public static SoundResource getSound(Context context, String path, OriginalSoundData.SoundType type) {
		if (path.equals("random:")) {
			return new SoundResource(
					context.getString(R.string.sound_random_title),
					SoundResource.SoundResouceType.ORIGINAL,
					"random:",
					context.getString(R.string.sound_random_description),
					null);
		}
		
		if (path.startsWith("assets:")) {
			// The path "assets:" + type.getPath() + "x.mp3" gives the name "x.mp3", which is then
			// looked up in the database.
			String name = path.replace("assets:" + type.getPath(), "");
			SoundResource assetsSoundResouce;
			// Each database access opens and closes its own SleepDataDatabase while holding the
			// shared lock_obj, as the playlist dialog below also does.
			synchronized (SleepDataDatabase.lock_obj) {
				SleepDataDatabase db = new SleepDataDatabase(context);
				assetsSoundResouce = db.getAssetsSoundResouce(name, type);
				db.close();
			}
			return assetsSoundResouce;
		}
		
		String filesPath = context.getFilesDir().getAbsolutePath() + "/" + type.getPath();
		if ((CommonUtil.canUseExternalStorage() && path.startsWith(CommonUtil.getExternalStorageMountedPath().getPath() + "/DeepSleepAlarm/" + type.getPath()))
				|| path.startsWith(filesPath)) {
			// The name is whatever follows the matched directory prefix. A database row whose file
			// is gone yields null, which shows the load error. With no row but an existing file, a
			// plain ORIGINAL resource named after that remainder is returned. With neither,
			// control falls through to the MediaStore lookup.
			String name = path.startsWith(filesPath)
					? path.replace(filesPath, "")
					: path.replace(CommonUtil.getExternalStorageMountedPath().getPath() + "/DeepSleepAlarm/" + type.getPath(), "");
			SoundResource downloadSoundResouce;
			synchronized (SleepDataDatabase.lock_obj) {
				SleepDataDatabase db = new SleepDataDatabase(context);
				downloadSoundResouce = db.getDownloadSoundResouce(name, type);
				db.close();
			}
			if (downloadSoundResouce!=null) {
				if (!new File(downloadSoundResouce.getPath()).exists()) {
					return null;
				}
				return downloadSoundResouce;
			}
			if (new File(path).exists()) {
				return new SoundResource(name, SoundResource.SoundResouceType.ORIGINAL, path, "", "");
			}
		}
		
		if (path.startsWith("content://")) {
			SoundResource soundResource = null;
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(Uri.parse(path), null, null, null, null);
				if (cursor==null) {
					return null;
				}
				if (cursor.moveToFirst()) {
					// Flag priority is alarm, then ringtone, then notification; a row with none of
					// them set is DEVICE.
					SoundResource.SoundResouceType resType = SoundResource.SoundResouceType.DEVICE;
			        if (cursor.getInt(cursor.getColumnIndex("is_alarm")) != 0) {
			        	resType = SoundResource.SoundResouceType.ALARM;
			        }
			        else if (cursor.getInt(cursor.getColumnIndex("is_ringtone")) != 0) {
			        	resType = SoundResource.SoundResouceType.RINGTONE;
			        }
			        else if (cursor.getInt(cursor.getColumnIndex("is_notification")) != 0) {
			        	resType = SoundResource.SoundResouceType.NOTIFICATION;
			        }
			        
			        // Title falls back to the display name, then to the path itself, so it is
			        // never empty.
			        String title = cursor.getString(cursor.getColumnIndex("title"));
					if (title==null || title.length()==0) {
						title = cursor.getString(cursor.getColumnIndex("_display_name"));
					}
					if (title==null || title.length()==0) {
						title = path;
					}
					
					soundResource = new SoundResource(
							title,
							resType,
							path,
							cursor.getString(cursor.getColumnIndex("artist")),
							cursor.getString(cursor.getColumnIndex("album")));
					
					// If reading album_key or track throws, the resource is still returned, just
					// without them.
					try {
						soundResource.setAlbum_key(cursor.getString(cursor.getColumnIndex("album_key")));
						soundResource.setTrack(cursor.getInt(cursor.getColumnIndex("track")));
					} catch (Exception e) {
						cursor.close();
						return soundResource;
					}
				}
			} catch (Exception e) {
				if (cursor!=null) {
					cursor.close();
				}
				return soundResource;
			}
			
			try {
				cursor.close();
			} catch (Exception e) {
			}
			return soundResource;
		}
		
		SoundResource soundResource = getSoundResourceFromContentResolver(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path);
		if (soundResource!=null) {
			return soundResource;
		}
		return getSoundResourceFromContentResolver(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, path);
	}
	
	/**
	 * Returns the album_art column of the first album, sorted by name, that matches key. External
	 * storage is searched first and internal storage second; the result is null when neither has a
	 * value.
	 */
	private String getAlbumArtPath(String key) {
		ContentResolver resolver = getContentResolver();
		String albumArt = null;
		
		Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[]{"album_art"}, "album_key = ?", new String[]{key}, "album");
		if (cursor!=null) {
			int index = cursor.getColumnIndex("album_art");
			if (cursor.moveToNext()) {
				albumArt = cursor.getString(index);
			}
			cursor.close();
			if (albumArt!=null) {
				return albumArt;
			}
		}
		
		// 外部ストレージで見つからなければ内部ストレージを検索
		cursor = resolver.query(MediaStore.Audio.Albums.INTERNAL_CONTENT_URI,
				new String[]{"album_art"}, "album_key = ?", new String[]{key}, "album");
		if (cursor!=null) {
			int index = cursor.getColumnIndex("album_art");
			if (cursor.moveToNext()) {
				albumArt = cursor.getString(index);
			}
			cursor.close();
		}
		return albumArt;
	}
	
	/**
	 * Matches rows whose _data column equals path. Query failures are printed and give null, so
	 * getSound can go on to the next store.
	 */
	private static SoundResource getSoundResourceFromContentResolver(Context context, Uri uri, String path) {
		ContentResolver resolver = context.getContentResolver();
		SoundResource soundResource = null;
		try {
			Cursor cursor = resolver.query(uri, null, "_data = ?", new String[]{path}, null);
			if (cursor!=null && cursor.moveToFirst()) {
				soundResource = getSoundResourceFromCursor(cursor, uri);
			}
			if (cursor!=null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return soundResource;
	}
	
	public static SoundResource getSoundResourceFromCursor(Cursor c, Uri uri) {
		if (c==null) {
			return null;
		}
		
		SoundResource.SoundResouceType type = SoundResource.SoundResouceType.DEVICE;
        if (c.getInt(c.getColumnIndex("is_alarm")) != 0) {
        	type = SoundResource.SoundResouceType.ALARM;
        }
        else if (c.getInt(c.getColumnIndex("is_ringtone")) != 0) {
        	type = SoundResource.SoundResouceType.RINGTONE;
        }
        else if (c.getInt(c.getColumnIndex("is_notification")) != 0) {
        	type = SoundResource.SoundResouceType.NOTIFICATION;
        }
        
        String title = c.getString(c.getColumnIndex("title"));
        String data = c.getString(c.getColumnIndex("_data"));
        
		Uri content_uri = ContentUris.withAppendedId(uri, c.getLong(c.getColumnIndex("_id")));
		String path = content_uri != null ? content_uri.toString() : data;
				
		if (title==null || title.length()==0) {
			title = c.getString(c.getColumnIndex("_display_name"));
		}
		if (title==null || title.length()==0) {
			title = path;
		}
		
		SoundResource soundResource = new SoundResource(
				title,
				type,
				path,
				c.getString(c.getColumnIndex("artist")),
				c.getString(c.getColumnIndex("album")));
		
		soundResource.setAlbum_key(c.getString(c.getColumnIndex("album_key")));
		soundResource.setTrack(c.getInt(c.getColumnIndex("track")));
				
		return soundResource;
	}
	
	@Override
	public void onBackPressed() {
		// While the device tab is showing an album or artist drill-down, back removes that
		// drill-down and re-attaches the matching list instead of leaving the screen.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAGS[2]);
		if (fragment!=null && !fragment.isDetached()) {
			FragmentManager cfm = fragment.getChildFragmentManager();
			Fragment selectFragment = cfm.findFragmentById(R.id.sound_res_device_group_tab);
			if (selectFragment!=null) {
				// アルバム・アーティストの選択状態から一覧に戻す
				if (selectFragment.getTag().equals(DEVICE_SELECT_TAGS[1])) {
					Fragment listFragment = cfm.findFragmentByTag(DEVICE_TYPE_TAGS[1]);
					FragmentTransaction ft = cfm.beginTransaction();
					ft.remove(selectFragment);
					ft.attach(listFragment);
					ft.commitAllowingStateLoss();
					return;
				}
				if (selectFragment.getTag().equals(DEVICE_SELECT_TAGS[2])) {
					Fragment listFragment = cfm.findFragmentByTag(DEVICE_TYPE_TAGS[2]);
					FragmentTransaction ft = cfm.beginTransaction();
					ft.remove(selectFragment);
					ft.attach(listFragment);
					ft.commitAllowingStateLoss();
					return;
				}
			}
		}
		
		// The result is set only when something is selected; otherwise the caller gets the default
		// result for a finished activity.
		if (m_cur_sound_res!=null) {
			Intent intent = new Intent();
			intent.putExtra("sound_res_path", m_cur_sound_res.getPath());
			setResult(RESULT_OK, intent);
		}
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed to the download library fragment, whatever the request code, but
		// only when that fragment exists.
		SleepDownloadLibraryFragment fragment = (SleepDownloadLibraryFragment) getSupportFragmentManager().findFragmentByTag(TAGS[3]);
		if (fragment!=null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Decodes an album art file in the background. The ImageView's tag is captured when the task
	 * is created, and the bitmap is applied only if the same tag object is still there when the
	 * task finishes, so a view that has been reused for another album is not overwritten. The
	 * bitmap is also cached in the tag's soft reference.
	 */
	public static class GetArtTask extends AsyncTask<String, Bitmap, Bitmap> {
		Context mContext;
		ImageView mImageView;
		InitSoundListLoader.SoundAlbum mTag;
		BitmapFactory.Options mOpts;
		
		public GetArtTask(Context context, ImageView iv, BitmapFactory.Options opts) {
			this.mContext = context;
			this.mImageView = iv;
			this.mTag = (InitSoundListLoader.SoundAlbum)iv.getTag();
			this.mOpts = opts;
		}
		
		@Override
		protected Bitmap doInBackground(String... path) {
			// Only the first path is used; a missing file gives null and leaves the current image
			// in place.
			File f = new File(path[0]);
			
			if (f.exists()) {
				return BitmapFactory.decodeFile(f.getPath(), mOpts);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// The view update runs while holding a lock on the context passed in, so it is
			// serialized with any other code that locks that same object.
			synchronized (mContext) {
				if (result != null) {
					InitSoundListLoader.SoundAlbum tag = (InitSoundListLoader.SoundAlbum) mImageView.getTag();
					if (mTag == tag) {
						if (tag != null) {
							tag.art = new SoftReference<Bitmap>(result);
						}
						mImageView.setImageBitmap(result);
					}
				}
			}
		}
	}
	
	/**
	 * Confirmation dialog that adds a path to the playlist, then refreshes the list in the visible
	 * tab.
	 */
	public static class PlayListAddDialogFragment extends DialogFragment {
		
		private static final String BUNDLE_PATH = "path";
		private static final String BUNDLE_TITLE = "title";
		
		/**
		 * Any dialog already held under the class-name tag is removed in the same transaction, so
		 * at most one is shown. commitAllowingStateLoss lets the call succeed even after state has
		 * been saved.
		 */
		public static void showDialog(final FragmentActivity activity, String path, String title) {
			FragmentManager fm = activity.getSupportFragmentManager();
		    FragmentTransaction ft = fm.beginTransaction();
		    Fragment prev = fm.findFragmentByTag(PlayListAddDialogFragment.class.getName());
		    if (prev!=null) {
		    	ft.remove(prev);
		    }
		    
		    prev = new PlayListAddDialogFragment();
		    
		    Bundle bundle = new Bundle();
		    bundle.putString(BUNDLE_PATH, path);
		    bundle.putString(BUNDLE_TITLE, title);
		    prev.setArguments(bundle);
			
			ft.add(prev,PlayListAddDialogFragment.class.getName());
		    ft.commitAllowingStateLoss();
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final FragmentActivity activity = getActivity();
			Bundle arguments = getArguments();
			final String path = arguments.getString(BUNDLE_PATH);
			final String title = arguments.getString(BUNDLE_TITLE);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title);
			builder.setMessage(R.string.play_list_item_add);
			// Inserts the path into the playlist under the database lock. For the default and
			// device tabs it then reloads the child list fragment; for other tabs it reloads the
			// tab fragment itself. Finally it shows a toast of the title followed by the
			// completion text.
			builder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					synchronized (SleepDataDatabase.lock_obj) {
						SleepDataDatabase db = new SleepDataDatabase(activity);
						db.insertPlayList(path);
						db.close();
					}
					
					Fragment fragment = getFragmentManager().findFragmentById(R.id.sound_res_type_tab);
					if (fragment instanceof SleepDownloadLibraryFragment) {
						((SoundFragmentReloadInterface)fragment).listReload();
					}
					else if (fragment instanceof SoundDefaultResourceFragment) {
						fragment = fragment.getChildFragmentManager().findFragmentById(R.id.sound_res_default_group_tab);
					}
					else if (fragment instanceof SoundDeviceResourceFragment) {
						fragment = fragment.getChildFragmentManager().findFragmentById(R.id.sound_res_device_group_tab);
					}
					
					((SoundFragmentReloadInterface)fragment).listReload();
					
					ToastUtil.showToast(activity, title + getString(R.string.play_list_item_add_complete));
				}
			});
			
			// The cancel button only dismisses the dialog.
			builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {

				}
			});
			
			return builder.create();
		}
		
	}
	
}
