/*
 * Settings screen for the sleep-inducing sound, with an on/off switch, a sound choice, a preview
 * volume and an auto-stop time, each saved in the "alarm_common_preference" shared preferences as
 * soon as it changes. onCreate builds the MediaPlayer first and then wires each section. The play
 * button, the seek bar and the player listeners share mPlaying and m_defualt_vol: the music stream
 * volume is saved before a preview starts and put back when it stops, when the screen pauses or
 * when the player reports an error. The plus and minus buttons step an index through paired arrays
 * of stop-time values and labels, and a long press repeats the step through mHandler until the
 * finger lifts or a bound is reached.
 */
package jp.co.evrerio.sleep.pokemedi.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import de.ankri.views.Switch;

import java.io.IOException;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.pokemedi.common.BaseActivity;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.pokemedi.setting.sound.SoundResourceActivity;
import jp.co.evrerio.sleep.util.SoundUtil;

public class InducingSoundSettingActivity extends BaseActivity {

	private Switch mInducingSoundOnOffSwitchWidget;

	/**
	 * Music stream volume saved just before a preview raises or lowers it; -1 means no volume is
	 * waiting to be restored.
	 */
	private int m_defualt_vol = -1;
	private SharedPreferences mPreferences;
	private Editor mEditor;

	/**
	 * Default seek level as a string, used whenever the volume preference is missing; it is parsed
	 * as an int from 0 to 10.
	 */
	private String mDefaultInducingSoundVol;
	/**
	 * Current position in the stop-time arrays, shared by the plus and minus click listeners and
	 * their repeat runnables.
	 */
	private int mSoundStopTimeArrayIndex;

	private ImageButton mSoundPlayButton;
	private MediaPlayer mMediaPlayer;
	
	private TextView mSoundResSummary;
	/**
	 * Sound paths read from the database; only the first one is previewed or handed to the sound
	 * chooser.
	 */
	private List<String> mPlayListPathList;
	/**
	 * Delay in milliseconds between steps while plus or minus is held down.
	 */
	private static final int REPEAT_INTERVAL = 300;
	private Handler mHandler;
	/**
	 * Runnable started by the last long press, kept so touch-up and onPause can remove it from
	 * mHandler.
	 */
	private Runnable repeatRunnable;
	/**
	 * True while a preview is playing; the play button flips it at the end of each click.
	 */
	private boolean mPlaying;
	private Alarm m_alarm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inducing_sound_setting_layout);
		// Created on the UI thread, so runnables posted from player callbacks can touch views
		// safely.
		this.mHandler = new Handler();

		this.mPreferences = this.getSharedPreferences("alarm_common_preference", Context.MODE_PRIVATE);
		this.mEditor = this.mPreferences.edit();

		this.mDefaultInducingSoundVol = getString(R.string.setting_tracking_sleep_inducing_sound_volume_default);
		
		// The player is built before the sections are wired, so their listeners have a player to
		// use.
		setMediaPlayer();
		
		setInducingSoundOnOffSettingLayout();
		setInducingSoundResSettingLayout();
		setInducingSoundVolLayout();
		setInducingSoundStopTimeLayout();
	}

	@Override
	protected void onStart() {
		super.onStart();
        Window wind = this.getWindow();
		Configuration config = getResources().getConfiguration();        
    	// Only landscape and portrait pick a background; any other orientation keeps the current
    	// one.
    	if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	wind.setBackgroundDrawableResource(R.drawable.background_l);
    	} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	wind.setBackgroundDrawableResource(R.drawable.background);
    	}
	}
	
	@Override
	protected void onResume() {
		 super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Repeats the background choice from onStart when a configuration change reaches the
		// running activity.
		Window wind = this.getWindow();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	wind.setBackgroundDrawableResource(R.drawable.background_l);
    	} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	wind.setBackgroundDrawableResource(R.drawable.background);
    	}
	}

	@Override
	protected void onPause() {
	    super.onPause();
		// Stops a held plus or minus from stepping on while the screen is not in front.
		if (repeatRunnable != null) {
			mHandler.removeCallbacks(repeatRunnable);
		}
		if (mMediaPlayer != null) {
			synchronized (mMediaPlayer) {
				if (mPlaying) {
				    // stop followed by prepare returns the player to the Prepared state, so it is
				    // ready for the next start.
				    mMediaPlayer.stop();
						try {
							mMediaPlayer.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						mPlaying = false;
						mSoundPlayButton.setImageResource(R.drawable.selector_sound_play_button);
				    
					// The volume is restored only if a preview saved one, and the marker is
					// cleared so it is not restored twice.
					if (m_defualt_vol != -1) {
						AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_defualt_vol, 0);
						m_defualt_vol = -1;
					}
				}
			}
		}
	}

	@Override
	protected void onStop() {
	    super.onStop();
		Window wind = this.getWindow();
		// Drops the background drawable while hidden; onStart sets it again.
		wind.setBackgroundDrawable(null); 
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
		if (mMediaPlayer != null) {
			// Frees the player's native resources; the player is not used after this.
			mMediaPlayer.release();
		}
	}
	
	private void setMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The failed player is released and replaced by calling setMediaPlayer again, so
				// later clicks use the new instance with both listeners attached.
				synchronized (InducingSoundSettingActivity.this) {
					mp.release();
					setMediaPlayer();
					if (mPlaying && m_defualt_vol != -1) {
						AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_defualt_vol, 0);
						m_defualt_vol = -1;
					}
					mPlaying = false;
					// The icon change is posted to mHandler so it runs on the UI thread.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mSoundPlayButton.setImageResource(R.drawable.selector_sound_play_button);
						}
					});
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				synchronized (InducingSoundSettingActivity.this) {
					if (mMediaPlayer != null) {
						try {
							// Prepares again so the finished player can be started later, then
							// shows the play icon.
							mMediaPlayer.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						mPlaying = false;
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								mSoundPlayButton.setImageResource(R.drawable.selector_sound_play_button);
							}
						});
					}
				}
			}
		});

	}

	private void setInducingSoundOnOffSettingLayout() {
		// The switch state defaults to off when no preference exists; each toggle is committed at
		// once.
		boolean flag = this.mPreferences.getBoolean(getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key), false);
		this.mInducingSoundOnOffSwitchWidget = (Switch) findViewById(R.id.switch_a);
		this.mInducingSoundOnOffSwitchWidget.setChecked(flag);
		this.mInducingSoundOnOffSwitchWidget.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mEditor.putBoolean(getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key), isChecked).commit();
			}
		});
	}

	private void setInducingSoundResSettingLayout() {
		View view = findViewById(R.id.inducingSoundResLayout);
		this.mSoundResSummary = (TextView) view.findViewById(R.id.resSummary);
		setPlayListAndSoundTitle();
		// Tapping the row opens SoundResourceActivity with the first path, or an empty string,
		// plus the sound type ordinal and the stored seek level; request code 2 is matched in
		// onActivityResult.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InducingSoundSettingActivity.this, SoundResourceActivity.class);
				intent.putExtra("sound_res_path", (mPlayListPathList.size() != 0) ? mPlayListPathList.get(0):"");
				intent.putExtra("sound_type", OriginalSoundData.SoundType.SLEEP_INC.ordinal());
				intent.putExtra("sound_vol", Integer.parseInt(mPreferences.getString(getString(R.string.setting_tracking_sleep_inducing_sound_volume_key), mDefaultInducingSoundVol)));
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code refreshes the summary, because the chooser may have changed the play
		// list in the database.
		if (requestCode == 2) {
			setPlayListAndSoundTitle();
		}
	}
	private void setInducingSoundVolLayout() {
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int max_vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Stream volume per seek step. Example: a maximum of 15 gives 1.5 per step, so level 7
        // sets round(10.5) = 11.
        final float max_one_level_vol = max_vol / 10.0f;
        
		SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setMax(10);

		String value_str = mPreferences.getString(getString(R.string.setting_tracking_sleep_inducing_sound_volume_key), mDefaultInducingSoundVol);
		seekBar.setProgress(Integer.parseInt(value_str));

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// While a preview plays, the new level changes the live stream volume; otherwise
				// only the preference is updated.
				if (mPlaying) {
					int set_vol = Math.round(max_one_level_vol * progress);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, set_vol, 0);
				}
				mEditor.putString(getString(R.string.setting_tracking_sleep_inducing_sound_volume_key), "" + progress).commit();
			}
		});
		
		this.mSoundPlayButton = (ImageButton)findViewById(R.id.inducingSoundSettingSoundPlay);
		this.mSoundPlayButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPlaying) {
					// Stopping resets the player to Idle and puts back the volume that was saved
					// when playback started.
					mMediaPlayer.reset();
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_defualt_vol, 0);
					mSoundPlayButton.setImageResource(R.drawable.selector_sound_play_button);
				} else {
					AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					// The current volume is saved before playback changes it, so stopping can
					// restore it.
					m_defualt_vol = SoundUtil.getStreamMusicVolum(audioManager);
					
					// reset returns the player to Idle, the only state in which setDataSource is
					// allowed; any failure here is ignored.
					try {
						mMediaPlayer.reset();
					} catch (Exception e1) {
					}

					String path;
					if (mPlayListPathList.size() != 0) {
						path = mPlayListPathList.get(0);
					} else 
						path = "";

					// With an empty path nothing is loaded or started.
					if (path.length() != 0) {
						try {
							// Paths with the "assets:" prefix point into the app's bundled assets
							if (path.startsWith("assets:")) {
								// After the prefix is removed, the rest is a path inside the
								// assets, opened as a slice of the APK through a file descriptor.
								path = path.replace("assets:", "");
								AssetFileDescriptor afd = null;
								afd = getAssets().openFd(path);
								mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
								afd.close();
							} else {
								mMediaPlayer.setDataSource(path);
							}
							setMusic(mMediaPlayer);
						} catch (Exception e) {
				// If the chosen sound fails to load or prepare, the bundled fallbackring resource
				// is tried; if that fails too, the method returns before mPlaying flips, so the
				// screen still shows not playing.
				try {
					mMediaPlayer.reset();
					setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.fallbackring);
					setMusic(mMediaPlayer);
				} catch (Exception e1) {
					return;
				}
						}

						// The volume is applied from the stored seek level only after a source has
						// been prepared.
						String value_str = mPreferences.getString(getString(R.string.setting_tracking_sleep_inducing_sound_volume_key), mDefaultInducingSoundVol);
						int set_vol = Math.round(max_one_level_vol * Integer.parseInt(value_str));
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, set_vol, 0);
		
						mMediaPlayer.start();
						mSoundPlayButton.setImageResource(R.drawable.selector_sound_stop_button);
					}
				}

				// Flips the playing flag for both branches, so the next click takes the other
				// branch.
				mPlaying = !mPlaying;
			}
		});
	}

	private void setInducingSoundStopTimeLayout() {
		final TextView summary = (TextView) findViewById(R.id.autoOffSummary);
		final ImageButton minus = (ImageButton)findViewById(R.id.minus);
		final ImageButton plus = (ImageButton)findViewById(R.id.plus);

		// The stored stop time defaults to "120" and is matched against the values array; if
		// nothing matches, the index stays 0.
		String auto_stop_time_str = mPreferences.getString(getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), "120");
		int auto_stop_time = Integer.parseInt(auto_stop_time_str);
		this.mSoundStopTimeArrayIndex = 0;

		// The values and labels arrays are read by the same index, so they must have the same
		// length and order.
		final String[] sound_second_array = getResources().getStringArray(R.array.setting_tracking_sleep_inducing_sound_auto_stop_Enty_values_array);
		final String[] sound_second_str_arrays = getResources().getStringArray(R.array.setting_tracking_sleep_inducing_sound_auto_stop_Entries_array);

		for (int i = 0; i < sound_second_array.length; i++) {
			int value = Integer.parseInt(sound_second_array[i]);
			if (value == auto_stop_time) {
				this.mSoundStopTimeArrayIndex = i;
				break;
			}
		}
		// Example: if the stored value equals the third value, the index is 2 and the third label
		// is shown. Minus is disabled at index 0 and plus at the last index.
		summary.setText(sound_second_str_arrays[this.mSoundStopTimeArrayIndex]);
		if (this.mSoundStopTimeArrayIndex <= 0) {
			minus.setEnabled(false);
		}
		minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (InducingSoundSettingActivity.this) {
					if (mSoundStopTimeArrayIndex != 0) {
						mSoundStopTimeArrayIndex--;
						mEditor.putString(getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), "" + sound_second_array[mSoundStopTimeArrayIndex]).commit();
						plus.setEnabled(true);
						summary.setText(sound_second_str_arrays[mSoundStopTimeArrayIndex]);
						if (mSoundStopTimeArrayIndex <= 0) {
							minus.setEnabled(false);
						}
					}
				}
			}
		});
		// Long-press version of minus: it steps once, then reposts itself every 300 ms until index
		// 0, where it disables and unpresses minus and stops.
		setRepeatButtonEvent(minus, new Runnable() {
			@Override
			public void run() {
				synchronized (InducingSoundSettingActivity.this) {
					if (mSoundStopTimeArrayIndex != 0) {
						mSoundStopTimeArrayIndex--;
						mEditor.putString(getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), "" + sound_second_array[mSoundStopTimeArrayIndex]).commit();
						plus.setEnabled(true);
						summary.setText(sound_second_str_arrays[mSoundStopTimeArrayIndex]);
						if (mSoundStopTimeArrayIndex <= 0) {
							minus.setEnabled(false);
							minus.setPressed(false);
							mHandler.removeCallbacks(this);
						} else
							mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
				}
			}
		});
		// Plus starts disabled when the saved value is already the last entry.
		if (this.mSoundStopTimeArrayIndex >= sound_second_array.length -1) {
			plus.setEnabled(false);
		}
		plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (InducingSoundSettingActivity.this) {
					if (mSoundStopTimeArrayIndex != sound_second_array.length -1) {
						mSoundStopTimeArrayIndex++;
						mEditor.putString(getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), "" + sound_second_array[mSoundStopTimeArrayIndex]).commit();
						minus.setEnabled(true);
						summary.setText(sound_second_str_arrays[mSoundStopTimeArrayIndex]);
						if (mSoundStopTimeArrayIndex >= sound_second_array.length -1) {
							plus.setEnabled(false);
						}
					}
				}
			}
		});
		// Long-press version of plus: it reposts itself every 300 ms until the last index, then
		// disables plus and stops.
		setRepeatButtonEvent(plus, new Runnable() {	
			@Override
			public void run() {
				synchronized (InducingSoundSettingActivity.this) {
					if (mSoundStopTimeArrayIndex != sound_second_array.length -1) {
						mSoundStopTimeArrayIndex++;
						mEditor.putString(getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), "" + sound_second_array[mSoundStopTimeArrayIndex]).commit();
						minus.setEnabled(true);
						summary.setText(sound_second_str_arrays[mSoundStopTimeArrayIndex]);
						if (mSoundStopTimeArrayIndex >= sound_second_array.length -1) {
							plus.setEnabled(false);
							plus.setPressed(false);
							mHandler.removeCallbacks(this);
						} else
							mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
				}
			}
		});
	}

	private void setRepeatButtonEvent(View view, final Runnable runnable) {
		// Returning true from the long click keeps the ordinary click from also firing when the
		// finger lifts after repeating.
		view.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				repeatRunnable = runnable; 
				mHandler.post(repeatRunnable);
				return true;
			}
		});
		// The touch listener returns false so the normal click and long-click handling still runs;
		// it only cancels the repeat on up, cancel or outside.
		view.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() ==  MotionEvent.ACTION_UP || event .getAction() ==  MotionEvent.ACTION_CANCEL || event.getAction() ==  MotionEvent.ACTION_OUTSIDE)
					mHandler.removeCallbacks(repeatRunnable);
				return false;
			}
		});
	}	
	
	/**
	 * Reloads the play list while holding SleepDataDatabase.lock_obj. If the list is empty and the
	 * preferences still hold a single sound path, that path is inserted into the database, added
	 * to the list and removed from the preferences, so the move happens only once. The summary
	 * then shows the first sound's title, followed by the total count when there is more than one
	 * track, an error message if the title is null, or a no-selection message for an empty list.
	 */
	public void setPlayListAndSoundTitle() {
		mPlayListPathList = null;
		synchronized (SleepDataDatabase.lock_obj) {
			SleepDataDatabase db = new SleepDataDatabase(this);
			mPlayListPathList = db.getPlayList();
			// Move a single sound path saved in preferences into the play list
			if (mPlayListPathList.size() == 0) {
				SharedPreferences trackingSettingPreference = getSharedPreferences("alarm_common_preference", MODE_PRIVATE);
				String sound_resource_path = trackingSettingPreference.getString(getString(R.string.setting_tracking_sleep_inducing_sound_key), "");
				if (sound_resource_path != null && sound_resource_path.length() != 0) {
					db.insertPlayList(sound_resource_path);
					mPlayListPathList.add(sound_resource_path);
					SharedPreferences.Editor editer = trackingSettingPreference.edit();
					editer.remove(getString(R.string.setting_tracking_sleep_inducing_sound_key));
					editer.commit();
				}
			}
			db.close();
		}
		String sound_title = null;
		if (mPlayListPathList.size() != 0) {
			String sound_resource_path = mPlayListPathList.get(0);
			String sound_title1 = SoundUtil.getSoundTitle(this, sound_resource_path, OriginalSoundData.SoundType.SLEEP_INC);
			if (sound_title1 != null) {
				sound_title = sound_title1 
						+ ((mPlayListPathList.size() != 1)? " " +getString(R.string.label_other_total) + mPlayListPathList.size() + getString(R.string.label_track): "");
			} else {
				sound_title = getString(R.string.sound_load_error_msg);
			}
		}
		mSoundResSummary.setText((sound_title != null)? sound_title: getString(R.string.sound_no_select_msg));
	}

	/**
	 * Needs a data source already set; it plays on the music stream, loops and prepares
	 * synchronously, so errors reach the caller as exceptions.
	 */
	private void setMusic(MediaPlayer player) throws IOException, IllegalArgumentException, IllegalStateException {
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setLooping(true);
		player.prepare();
	}
	private void setDataSourceFromResource(Resources resources, MediaPlayer player, int res) throws IOException {
		// Opens the raw resource as a descriptor slice; if no descriptor comes back, no source is
		// set.
		AssetFileDescriptor afd = resources.openRawResourceFd(res);
		if (afd != null) {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		}
	}
	
	
}
