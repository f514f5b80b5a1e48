/*
 * Shows and edits the sleep-inducing sound settings stored in the "alarm_common_preference" file:
 * the playback volume and the chosen sound. The volume dialog plays the first playlist entry while
 * the seek bar moves, changes the music stream volume live, and restores the earlier volume when
 * the dialog closes or the screen pauses. Choosing a sound opens SoundResourceActivity with
 * request code 2, and on return the playlist is reloaded from SleepDataDatabase to refresh the
 * summary. The single MediaPlayer and the mPlaying flag are shared by every listener, which
 * synchronize on the player before reading or changing that flag.
 */
package jp.co.evrerio.sleep.pokemedi.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.pokemedi.setting.sound.SoundResourceActivity;
import jp.co.evrerio.sleep.util.SoundUtil;

public class InducingSoundSettingPreferenceActivity extends PreferenceActivity {
	
	private SharedPreferences trackingSettingPreference;
	private CheckBoxPreference m_inducingSoundOnOffPreference;
	private Preference m_inducingSoundVolPreference;
	private Preference m_soundResPreference;

	private String mDefaultInducingSoundVol;
	private List<String> mPlayListPathList;

	private static final int DIALOG_SOUND_VOL_ID = 0;
	private static final int DIALOG_SOUND_RES_ID = 1;
	
	/**
	 * Music stream volume captured when the volume dialog is built, so it can be put back later;
	 * -1 means there is nothing to restore.
	 */
	private int m_defualt_vol = -1;
	
	private MediaPlayer mMediaPlayer;
	/**
	 * True from the seek bar's start() until stop, error or completion; it decides whether a seek
	 * bar change must start playback.
	 */
	private boolean mPlaying;
	/**
	 * Set while the volume dialog is open so repeated clicks don't stack dialogs; the dismiss
	 * listener clears it.
	 */
	private boolean mButtonEnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.preference_list);
		
		// Uses the same background colour key and file that SelectBackgroundColorActivity writes,
		// so the chosen colour shows here too.
		SharedPreferences mPreferences
		= getSharedPreferences("alarm_common_preference", MODE_PRIVATE);
		int color = mPreferences.getInt(getString(R.string.setting_common_alarm_background_color_key)
				, getResources().getColor(R.color.trance_backgraound));
		
		View layout = findViewById(R.id.preferenceListRoot);
		layout.setBackgroundColor(color);
		
		ListView lv = getListView();
		lv.setScrollingCacheEnabled(false);
		
		TextView tv = (TextView)findViewById(R.id.setting_title);
		tv.setText(R.string.setting_sleep_inducing_sound_title);
		
		// Must come before addPreferencesFromResource so the XML preferences read and write
		// "alarm_common_preference" rather than the default file.
		getPreferenceManager().setSharedPreferencesName("alarm_common_preference");
		addPreferencesFromResource(R.xml.inducing_sound_setting);
		
		mDefaultInducingSoundVol = getString(R.string.setting_tracking_sleep_inducing_sound_volume_default);
		
		trackingSettingPreference = getSharedPreferences("alarm_common_preference", MODE_PRIVATE);
		m_inducingSoundOnOffPreference = (CheckBoxPreference)findPreference(getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key));
		
		m_inducingSoundVolPreference = findPreference(getString(R.string.setting_tracking_sleep_inducing_sound_volume_key));
		m_inducingSoundVolPreference.setSummary(trackingSettingPreference.getString(getString(R.string.setting_tracking_sleep_inducing_sound_volume_key), mDefaultInducingSoundVol));
		m_inducingSoundVolPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference){
				// removeDialog before showDialog forces onCreateDialog to rebuild the dialog, so
				// the seek bar starts from the currently stored volume.
				if( mButtonEnable == false ){
					mButtonEnable = true;
					removeDialog(DIALOG_SOUND_VOL_ID);
					showDialog(DIALOG_SOUND_VOL_ID);
				}
				return false;
			}
		});
		
		m_soundResPreference = findPreference(getString(R.string.setting_tracking_sleep_inducing_sound_key));
		m_soundResPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				Intent intent = new Intent(InducingSoundSettingPreferenceActivity.this, SoundResourceActivity.class);
				// mPlayListPathList is already filled by setPlayListAndSoundTitle in onCreate; an
				// empty list sends an empty path.
				intent.putExtra("sound_res_path",
						mPlayListPathList.size() != 0 ? mPlayListPathList.get(0) : "");
				intent.putExtra("sound_type", OriginalSoundData.SoundType.SLEEP_INC.ordinal());
				// The stored volume is a string, so it is parsed here; a non-numeric value would
				// throw NumberFormatException.
				intent.putExtra("sound_vol",
					Integer.parseInt(
							trackingSettingPreference.getString(
									getString(R.string.setting_tracking_sleep_inducing_sound_volume_key)
									,mDefaultInducingSoundVol)));
				// Request code 2 is the one onActivityResult checks before reloading the playlist.
				startActivityForResult(intent, 2);

				return false;
			}
		});
		setPlayListAndSoundTitle();
		
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// mp is the same object as mMediaPlayer, so this lock matches the other blocks;
				// returning true marks the error as handled.
				synchronized (mp) {
					if (mPlaying) {
						mp.reset();
					}
					mPlaying = false;
				}
				return true;
			}
		});
		
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				synchronized (mp) {
					if (mMediaPlayer != null) {
						try {
							// Clears mPlaying after playback ends, so the next seek bar change
							// calls start() again; prepare failures are only logged.
							mMediaPlayer.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						mPlaying =false;
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Loads the playlist, moves a legacy single path from preferences into the database once, then
	 * sets the sound summary to the first entry's title. Example: three entries give the title, a
	 * space, label_other_total, "3" and label_track. A null title shows the load error message,
	 * and an empty list shows the no-selection message.
	 */
	public void setPlayListAndSoundTitle() {
		
		mPlayListPathList = null;
		
		// 音源情報設定
		synchronized (SleepDataDatabase.lock_obj) {
			SleepDataDatabase db = new SleepDataDatabase(this);
			mPlayListPathList = db.getPlayList();
			
			// プレイリスト管理データがない場合
			if (mPlayListPathList.size() == 0) {
				
				// 以前の共通設定から取得
				SharedPreferences trackingSettingPreference = getSharedPreferences(
						"alarm_common_preference", MODE_PRIVATE);
				
				String sound_resource_path
					= trackingSettingPreference.getString(
							getString(R.string.setting_tracking_sleep_inducing_sound_key), "");
				
				// 移行対象有の場合のみ、DBに移行する
				if(sound_resource_path != null && sound_resource_path.length() != 0 ) {
					db.insertPlayList(sound_resource_path);
					mPlayListPathList.add(sound_resource_path);
					
					// DB以外からの設定値取得は、初回のみ実施したい
					// このタイミングでデータ移行したため、以前の設定値を削除
					SharedPreferences.Editor editer = trackingSettingPreference.edit();
					// Removing the old key means later calls with an empty database find nothing
					// left to migrate.
					editer.remove(getString(R.string.setting_tracking_sleep_inducing_sound_key));
					editer.commit();
				}
			}
			
			db.close();
		}
		
		// リストデータからタイトル取得
		String sound_title_str = null;
		if (mPlayListPathList.size() != 0) {
			String sound_resource_path = mPlayListPathList.get(0);
			String sound_title = SoundUtil.getSoundTitle(this, sound_resource_path, OriginalSoundData.SoundType.SLEEP_INC);
	    	if(sound_title != null) {
		    	sound_title_str = sound_title 
		    			+ (mPlayListPathList.size() == 1 ? ""
		    					:(" " + getString(R.string.label_other_total)
			    				    + mPlayListPathList.size() + getString(R.string.label_track)));
	    	} else {
	    		sound_title_str = getString(R.string.sound_load_error_msg);
	    	}
		}
		
		// 表示
		m_soundResPreference.setSummary(
				sound_title_str != null ? sound_title_str : getString(R.string.sound_no_select_msg) );
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Leaving the screen with the dialog open would otherwise leave the sound playing and the
		// stream volume changed.
		if (mMediaPlayer != null) {
			synchronized (mMediaPlayer) {
				
				if (mPlaying) {
					mMediaPlayer.stop();
					try {
						// prepare after stop puts the player back into a startable state for the
						// next seek bar change.
						mMediaPlayer.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mPlaying = false;
				}
			}
			
			// 音量が変更されている場合は戻す
			if (m_defualt_vol != -1) {
				AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_defualt_vol, 0);
				// Reset so the dismiss listener does not restore the volume a second time.
				m_defualt_vol = -1;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mMediaPlayer != null) {
			mMediaPlayer.release();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		
		// Ids other than DIALOG_SOUND_VOL_ID return whatever the superclass gives.
		Dialog dialog = super.onCreateDialog(id, args);
		
		if (id == DIALOG_SOUND_VOL_ID) {
			View view = getLayoutInflater().inflate(R.layout.sleep_inducing_sound_vol, null);
			final SeekBar seek = (SeekBar) view.findViewById(R.id.sound_vol_seek);

			String value = trackingSettingPreference.getString(
					getString(R.string.setting_tracking_sleep_inducing_sound_volume_key)
					,mDefaultInducingSoundVol);
			
			seek.setProgress(Integer.parseInt(value));
			
			final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// The volume is captured before any seek bar change alters it.
			m_defualt_vol = SoundUtil.getStreamMusicVolum(audioManager);
			final int max_vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Maps seek progress to stream volume in steps of a tenth of the maximum. Example:
			// with a maximum of 15 the step is 1.5, and progress 7 gives round(10.5) = 11.
			final float max_one_level_vol = max_vol / 10.0F;

			// 音源再生の準備
			mMediaPlayer.reset();
			
			// 一覧の0番目を再生
			String path = mPlayListPathList.size() != 0 ? mPlayListPathList.get(0) : "";
			
			if (path.length() != 0) {
				try {
					// Paths with an "assets:" prefix are opened from the APK assets through a
					// descriptor with offset and length; any other path is passed as is.
					if (path.startsWith("assets:")) {
						path = path.replace("assets:", "");
						AssetFileDescriptor afd = getAssets().openFd(path);
						mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
					} else {
						mMediaPlayer.setDataSource(path);
					}
					setMusic(mMediaPlayer);
				} catch (Exception e) {
					// If the chosen sound fails, the bundled fallbackring resource is tried; if
					// that also fails, the error is swallowed and nothing is prepared.
					try {
						mMediaPlayer.reset();
						setDataSourceFromResource(this.getResources(), mMediaPlayer, R.raw.fallbackring);
						setMusic(mMediaPlayer);
					} catch (Exception ne) {

					}
				}

				// The listener is attached only when a path exists; with an empty playlist, moving
				// the seek bar changes neither volume nor playback.
				seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

						int set_vol = Math.round(max_one_level_vol * progress);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, set_vol, 0);

						synchronized (mMediaPlayer) {
							if (!mPlaying){
								mMediaPlayer.start();
								mPlaying = true;
							}
						}
					}
				});
			}

			dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.setting_tracking_sleep_inducing_sound_volume_title))
					.setView(view)
					.setPositiveButton(R.string.label_set, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = trackingSettingPreference.edit();
							// Saved as a string to match the getString reads elsewhere.
							String value = "" + seek.getProgress();

							editor.putString(
									getString(R.string.setting_tracking_sleep_inducing_sound_volume_key),
									value);
							m_inducingSoundVolPreference.setSummary(value);
							editor.commit();
						}
					})
					.setNegativeButton(R.string.label_cancel, null)
					.create();
			
			// Runs for Set, Cancel and back alike: it stops playback, restores the volume, clears
			// the click guard and drops the dialog so the next open rebuilds it.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					synchronized (mMediaPlayer) {
						if (mPlaying) {
							mMediaPlayer.stop();
						}
						mPlaying = false;
					}
					if (m_defualt_vol != -1) {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_defualt_vol, 0);
					}
					m_defualt_vol = -1;
					mButtonEnable = false;
					removeDialog(DIALOG_SOUND_VOL_ID);
				}
			});
		}
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// resultCode is ignored, so any return from the sound picker reloads the playlist.
		if (requestCode == 2) setPlayListAndSoundTitle();
	}
	
	/**
	 * Stream type is set before prepare; looping off lets the completion listener fire at the end.
	 */
	private void setMusic(MediaPlayer mp) throws IOException, IllegalArgumentException, IllegalStateException {
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setLooping(false);
		mp.prepare();
	}

	/**
	 * A null descriptor leaves the player without a data source, so the following prepare throws
	 * and the caller's catch swallows it.
	 */
	private void setDataSourceFromResource(Resources resources, MediaPlayer player, int res) throws IOException {
		AssetFileDescriptor afd = resources.openRawResourceFd(res);
		if (afd != null) {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		}
	}
}
