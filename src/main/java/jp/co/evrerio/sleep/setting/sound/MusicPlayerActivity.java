/*
 * Streams one sound from the server and plays it, with a Chronometer showing elapsed time; the
 * sound arrives in the intent as an OriginalSoundData under the "sound" key. A new MediaPlayer is
 * built and prepared asynchronously in onResume and released in onPause, so each return to the
 * foreground restarts playback from the beginning. When preparation finishes, onPrepared reuses
 * the play/pause click handler to start playback and only then enables the button. Pressing the
 * button while playing, reaching the end, or any player error closes the screen.
 */
package jp.co.evrerio.sleep.setting.sound;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData.SoundType;

public class MusicPlayerActivity extends Activity implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener{
	private static final String TAG = "MusicPlayerActivity";

	/**
	 * Set only between onResume and onPause; a click or a posted runnable that runs after onPause
	 * finds it null and returns.
	 */
	private MediaPlayer mMediaPlayer;
	private AudioManager mAudioManager;
	private ImageButton mButtonPlayPause;
	private TextView mTextViewArtist;
	private TextView mTextViewTitle;
	private Chronometer mChronometer;
	private ProgressBar progressBar;
	private OriginalSoundData soundData;

	/* handler */
	private Handler mHandler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.music_player);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		mButtonPlayPause = (ImageButton)findViewById(R.id.playpause);
		progressBar = (ProgressBar)findViewById(R.id.music_player_progressBar);
		mTextViewArtist = (TextView)findViewById(R.id.artist);
		mTextViewTitle = (TextView)findViewById(R.id.title);
		mChronometer = (Chronometer)findViewById(R.id.chronometer);
		mButtonPlayPause.setOnClickListener(this);

		setEnabledButton(false);


		Intent intent = getIntent();
		soundData = (OriginalSoundData)intent.getSerializableExtra("sound");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMediaPlayer = new MediaPlayer();

		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion; the user gets a toast and the screen closes.
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {
				synchronized(mMediaPlayer){
                    Toast.makeText(getApplicationContext(), R.string.toast_download_library_error_msg3, Toast.LENGTH_LONG).show();
					finish();
					return true;
				}
			}
		});

		prepare();
	}
	@Override
    protected void onPause() {
        super.onPause();
        // The player is reset before release, and the chronometer is stopped only when a player
        // existed.
        if(mMediaPlayer != null){
	        mMediaPlayer.reset();
	        mMediaPlayer.release();
	        mMediaPlayer = null;
	        mChronometer.stop();
        }

    }
	@Override
	protected void onDestroy() {
        super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(mMediaPlayer == null) return;

		boolean isPlay = mMediaPlayer.isPlaying();

		if (v == mButtonPlayPause){
			// A press while playing closes the screen; the pause and chronometer stop that follow
			// still run, because finish() returns at once.
			if(isPlay){
				finish();
				mMediaPlayer.pause();
				mChronometer.stop();
			}else{
				mMediaPlayer.start();
				mButtonPlayPause.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				// Moving the base back by the current position makes the display continue from the
				// playback point; for example, resuming at 30000 ms shows 00:30.
				mChronometer.setBase(SystemClock.elapsedRealtime() - mMediaPlayer.getCurrentPosition());
				mChronometer.start();

			}
		}
	}


	/**
	 * Builds the stream URL as api_url plus "alarm/" or "sound/" plus the file name, then starts
	 * async preparation, which continues in onPrepared. Any exception while setting the source
	 * shows a toast and closes the screen before the labels are filled.
	 */
	private void prepare(){
		setEnabledButton(false);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		try {
			String api = getString(R.string.api_url);
			mMediaPlayer.setDataSource(api + (soundData.getType() == SoundType.ALARM
										? "alarm/" : "sound/") + soundData.getFileName());
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), R.string.toast_download_library_error_msg3, Toast.LENGTH_LONG).show();
			e.printStackTrace();
			finish();
			return;
		}
		mTextViewArtist.setText(soundData.getDescription());
		mTextViewTitle.setText(soundData.getSongName());
		mChronometer.setBase(SystemClock.elapsedRealtime());
	}
	/**
	 * Posts to the main-thread handler so player callbacks can call it; the change takes effect on
	 * a later loop turn, not immediately.
	 */
	private void setEnabledButton(final boolean enabled){
		mHandler.post(new Runnable() {
			public void run() {
				mButtonPlayPause.setEnabled(enabled);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			// Media keys act only once the button is enabled, that is after onPrepared, and are
			// consumed either way.
			if (mButtonPlayPause.isEnabled()) onClick(mButtonPlayPause);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * onClick runs before the button is enabled, so the isEnabled check in onKeyDown does not
	 * apply to this autostart.
	 */
	public void onPrepared(MediaPlayer mp) {
		onClick(mButtonPlayPause);
		setEnabledButton(true);
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// The work is posted to the main thread, and the null check covers a player released in
		// onPause before it runs. The player is reset and prepared again, then the screen closes.
		mHandler.post(new Runnable() {

			public void run() {

				if (mMediaPlayer == null) return;
				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mChronometer.stop();
				mChronometer.setBase(SystemClock.elapsedRealtime());
				prepare();
				finish();
			}
		});
	}
}
