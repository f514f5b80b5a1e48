/*
 * Builds the settings screen for the sleep-inducing sound, which has four parts: an on/off switch,
 * a playlist entry, a preview volume slider with a play button, and an auto-stop time stepper.
 * Each value is stored in the "alarm_common_preference" shared preferences, and most changes are
 * followed by CommonUtil.startSettingSync. onCreate builds the parts in order. The player must
 * exist before the play button is wired, and the playlist must be loaded before it can be
 * previewed. While a preview plays, the system music volume is changed and the earlier level is
 * kept in m_defualt_vol. That level is put back on stop, pause or error. A native ad is shown only
 * to users for whom isBilling() is false.
 */
package jp.co.evrerio.sleep.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.five_corp.ad.FiveAdCustomLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.IOException;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.soundlibrary.SoundLibraryActivity;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.SoundUtil;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.privonia.sdk.ads.nativead.GNNativeAdRequest;

public class InducingSoundSettingActivity extends BaseActivity {
    /**
     * Banner ad view; it is null-checked at every use and released in onDestroy and removeAd.
     */
    private AdManagerAdView mPublisherAdView;

    private SharedPreferences mPreferences;
    private Handler mHandler;
    /**
     * One shared editor for all writes; most setting writes use commit(), while the on/off
     * correction and the playlist migration use apply().
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Default volume step, kept as a string because the stored preference is a string; it is
     * parsed as an int on the 0–10 slider scale.
     */
    private String mDefaultInducingSoundVol;

    private Switch mInducingSoundOnOffSwitchWidget;

    private MediaPlayer mMediaPlayer;
    /**
     * True while a preview plays; the play button toggles it, and completion, error and onPause
     * clear it.
     */
    private boolean mPlaying;
    private ImageButton mSoundPlayButton;
    /**
     * Position in the two parallel auto-stop arrays, shared by the minus/plus click listeners and
     * their repeat runnables.
     */
    private int mSoundStopTimeArrayIndex;
    /**
     * Playlist paths loaded from the database; only the first entry is ever previewed.
     */
    private List<String> mPlayListPathList;

    /**
     * Music-stream volume captured just before a preview starts; -1 means there is nothing to
     * restore.
     */
    private int m_defualt_vol = -1;

    /**
     * The repeat runnable of the button being long-pressed, kept so that touch-up and onPause can
     * cancel it.
     */
    private Runnable repeatRunnable;
    /**
     * Delay in milliseconds between steps while a stepper button is held.
     */
    private static final int REPEAT_INTERVAL = 300;
    private NativeAd mNativeAd;
    private AdLoader adLoader;
    private FiveAdCustomLayout fiveAdView;
    private GNNativeAdRequest nativeAdRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウト設定
        setContentView(R.layout.inducing_sound_setting_layout);

        // Created on the main thread, so posted runnables update views there; media callbacks and
        // repeat steps go through it.
        mHandler = new Handler();

        mPreferences = CommonUtil.getSharedPreferences(this,
                "alarm_common_preference");
        mEditor = mPreferences.edit();

        mDefaultInducingSoundVol = getString(R.string.setting_tracking_sleep_inducing_sound_volume_default);

        // Must run before setInducingSoundVolLayout, whose play button uses mMediaPlayer.
        setMediaPlayer();

        setInducingSoundOnOffSettingLayout();

        // Fills mPlayListPathList, which the play button reads.
        setInducingSoundResSettingLayout();

        setInducingSoundVolLayout();

        setInducingSoundStopTimeLayout();

        if ("GooglePlay".equals("GooglePlay")) {
            // Ads are loaded only for users for whom isBilling() is false; onResume hides them if
            // that changes later.
            if (!((BaseApplication) getApplication()).isBilling()) {
                setAd();
            }
        } else {
            removeAd();
        }

        ImageButton button_back = findViewById(R.id.btn_back);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View help = findViewById(R.id.help);
        // Shows the playlist help text with a single close button.
        help.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.playlist_help)
                .setNegativeButton(R.string.label_close, null)
                .show());
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mPublisherAdView != null) {
            mPublisherAdView.resume();
        }

        if ("GooglePlay".equals("GooglePlay")) {
            // Billing may have become active while the screen was away, so the ad container is
            // removed on return.
            if (((BaseApplication) this.getApplication()).isBilling()) {
                removeAd();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mPublisherAdView != null) {
            mPublisherAdView.pause();
        }

        // Stops a long-press repeat so the stop time doesn't keep stepping while the screen is
        // hidden.
        if(repeatRunnable != null) {
            mHandler.removeCallbacks(repeatRunnable);
        }

        if(mMediaPlayer != null) {
            synchronized (mMediaPlayer) {
                // Only an active preview is stopped; after stop() the player is prepared again and
                // any error is just logged.
                if (mPlaying) {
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
                    // Restores the volume captured at play time, then sets -1 so it cannot be
                    // applied a second time.
                    if (m_defualt_vol != -1) {
                        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                        SoundUtil.setStreamVolume(this, audioManager,
                                AudioManager.STREAM_MUSIC, m_defualt_vol, 0);
                        m_defualt_vol = -1;
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clears the window background drawable once the screen is no longer visible.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mMediaPlayer != null) {
            // Releases whichever player is current, including one that onError put in place of the
            // first.
            mMediaPlayer.release();
        }

        if (mPublisherAdView != null) {
            mPublisherAdView.destroy();
            mPublisherAdView = null;
        }

        // The native ad kept by the load callback is destroyed with the activity.
        if (mNativeAd != null) mNativeAd.destroy();
    }

    private void setAd() {
        ViewGroup all_ad_layout = findViewById(R.id.adNativeView1);
        // The container is shown before loading starts; removeAd hides it again.
        all_ad_layout.setVisibility(View.VISIBLE);
        // AdMob広告
        adLoader = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000").forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {

                        // The load can finish after the activity is gone, so the ad is destroyed
                        // at once instead of bound.
                        if (isDestroyed()) {
                            nativeAd.destroy();
                            return;
                        }

                        // The ad is bound only once the loader has finished loading; an ad
                        // delivered while loading continues is ignored.
                        if (adLoader.isLoading()) {

                        } else {
                            mNativeAd = nativeAd;

                            NativeAdView adView = findViewById(R.id.nativeView);

                            View ad_layout = findViewById(R.id.adNativeView1);

                            if (ad_layout != null) {

                                String ad_title = getString(R.string.label_ad) + nativeAd.getHeadline();
                                TextView nativeTitleTextView = ad_layout.findViewById(R.id.adNativeTitle);
                                TextView body = ad_layout.findViewById(R.id.adNativeText);

                                String adHeadline = nativeAd.getHeadline();
                                // With no headline, the body text goes into the title view and the
                                // body view is left as it was; otherwise the headline and body
                                // each get their own view.
                                if (adHeadline == null || adHeadline.isEmpty()) {
                                    nativeTitleTextView.setText(nativeAd.getBody());
                                } else {
                                    //headline を優先して表示する
                                    nativeTitleTextView.setText(adHeadline);
                                    body.setText(nativeAd.getBody());
                                }

                                ImageView iconImage = ad_layout.findViewById(R.id.adNativeImage);

                                // Registers the button as the call-to-action view; with no
                                // call-to-action text it is made INVISIBLE, so it still takes its
                                // space.
                                adView.setCallToActionView((Button) ad_layout.findViewById(R.id.ad_call_to_action));

                                if (nativeAd.getCallToAction() == null) {
                                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                                } else {
                                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                                }

                                if (nativeAd.getIcon() != null) {
                                    iconImage.setImageDrawable(nativeAd.getIcon().getDrawable());
                                } else {
                                    // Without an icon the image view is GONE, so the text can take
                                    // its space.
                                    iconImage.setVisibility(View.GONE);
                                }
                                // Binds the ad to the NativeAdView so the SDK can track clicks and
                                // impressions on the registered views.
                                adView.setNativeAd(nativeAd);
                            }
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }
                })
                .build();

        AdRequest adRequest = new AdRequest.Builder().build();
        // Asks for exactly one ad.
        adLoader.loadAds(adRequest, 1);
    }

    private void removeAd() {
        // Hides the container and detaches any attached ad views; the fields are then nulled, so a
        // second call only hides again.
        ViewGroup adNativeView = findViewById(R.id.adNativeView1);
        adNativeView.setVisibility(View.GONE);
        if (fiveAdView != null) {
            adNativeView.removeView(fiveAdView);
            fiveAdView = null;
        }
        if (mPublisherAdView != null) {
            mPublisherAdView.destroy();
            adNativeView.removeView(mPublisherAdView);
            mPublisherAdView = null;
        }

    }

    private void setMediaPlayer() {
        // Called from onCreate and again from onError, which replaces a released player with a
        // fresh one that has the same listeners.
        mMediaPlayer = new MediaPlayer();
        // On error the saved volume is put back if a preview was playing, the player is released
        // and replaced, and the screen returns to its stopped state.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Locks the activity, the same monitor used by the completion listener and the
                // stepper buttons.
                synchronized(InducingSoundSettingActivity.this) {
                    if (mPlaying && m_defualt_vol != -1) {
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        SoundUtil.setStreamVolume(InducingSoundSettingActivity.this, audioManager,
                                AudioManager.STREAM_MUSIC, m_defualt_vol, 0);
                        m_defualt_vol = -1;
                    }
                    mp.release();
                    setMediaPlayer();
                    mPlaying = false;
                    // The icon change is posted through the handler so it runs on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mSoundPlayButton.setImageResource(R.drawable.selector_sound_play_button);
                        }
                    });
                    return true;
                }
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                synchronized(InducingSoundSettingActivity.this) {
                    // The player is prepared again and marked stopped, and the play icon is
                    // restored on the main thread.
                    if (mMediaPlayer != null) {
                        try {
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
        // A missing key means off.
        boolean inducingSoundOnOffValue = mPreferences.getBoolean(
                getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key), false);

        mInducingSoundOnOffSwitchWidget = findViewById(R.id.switch_a);
        // Shares the database lock with other database users while it reads the playlist.
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase sleepDataDatabase = new SleepDataDatabase(this);
            List<String> list = sleepDataDatabase.getPlayList();
            // A switch saved as on with an empty playlist is corrected to off and stored, for
            // example after the playlist was emptied in the sound library.
            if (inducingSoundOnOffValue == true && list.size() == 0) {
                // プレイリストが無いのにオンになっていたらオフにする
                inducingSoundOnOffValue = false;
                mEditor.putBoolean(getString(
                        R.string.setting_tracking_sleep_inducing_sound_onoff_key), inducingSoundOnOffValue).apply();
            }
        }
        // The state is set before this call attaches the listener. When this method runs again
        // from onActivityResult, the listener from the first call is still attached, so a state
        // change there triggers a write and a sync.
        mInducingSoundOnOffSwitchWidget.setChecked(inducingSoundOnOffValue);

        mInducingSoundOnOffSwitchWidget
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView, boolean isChecked) {
                        // プレイリストチェック
                        synchronized (SleepDataDatabase.lock_obj) {
                            SleepDataDatabase sleepDataDatabase = new SleepDataDatabase(InducingSoundSettingActivity.this);
                            List<String> list = sleepDataDatabase.getPlayList();
                            // Turning on with an empty playlist is undone: setChecked(false) calls
                            // this listener again with false, which stores off and syncs, and then
                            // this call returns with a toast.
                            if (isChecked == true && list.size() == 0) {
                                // プレイリストが無いのにオンにしたのでエラー
                                mInducingSoundOnOffSwitchWidget.setChecked(false);
                                ToastUtil.showToast(InducingSoundSettingActivity.this, R.string.setting_tracking_sleep_inducing_sound_onoff_error);
                                return;
                            }
                        }

                        // commit() writes synchronously, so the sync that follows sees the new
                        // value.
                        mEditor.putBoolean(getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key),
                                isChecked).commit();
                        CommonUtil.startSettingSync(InducingSoundSettingActivity.this);
                    }
                });
    }

    private void setInducingSoundResSettingLayout() {
        View inducingSoundResLayout = findViewById(R.id.inducingSoundResLayout);
        setPlayListAndSoundTitle();
        inducingSoundResLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeated taps so the library doesn't open twice.
                if (!CommonUtil.oneClickEvent()) return;
                Intent intent = new Intent(
                        InducingSoundSettingActivity.this,
                        SoundLibraryActivity.class);
                intent.putExtra("from",
                        "InducingSoundSettingActivity");
                // Request code 2 is the one onActivityResult checks.
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored; the playlist count and the switch are refreshed whenever the
        // library closes.
        if (requestCode == 2) {
            setPlayListAndSoundTitle();
            setInducingSoundOnOffSettingLayout();
        }
    }

    private void setInducingSoundVolLayout() {

        final AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Splits the maximum stream volume into ten slider steps. For example, a maximum of 15
        // gives 1.5 per step, and progress 7 gives Math.round(10.5) = 11.
        final float max_one_level_vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 10.0f;
        SeekBar seekBar = findViewById(R.id.seekBar);
        seekBar.setMax(10);
        String defaultVol = mPreferences.getString(getString(R.string.setting_tracking_sleep_inducing_sound_volume_key),
                mDefaultInducingSoundVol);
        // Set before the listener is attached, so loading the stored value doesn't write it back;
        // a non-numeric stored value makes parseInt throw.
        seekBar.setProgress(Integer.parseInt(defaultVol));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Syncs only once a drag ends, while each intermediate step is committed locally
                // below.
                CommonUtil.startSettingSync(InducingSoundSettingActivity.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // The system volume follows the slider only during a preview and is left alone
                // otherwise.
                if (mPlaying) {
                    int next_vol = Math.round(max_one_level_vol * progress);
                    SoundUtil.setStreamVolume(InducingSoundSettingActivity.this, audioManager,
                            AudioManager.STREAM_MUSIC, next_vol, 0);
                }
                mEditor.putString(getString(R.string.setting_tracking_sleep_inducing_sound_volume_key), progress + "").commit();
            }
        });

        mSoundPlayButton = (ImageButton) findViewById(R.id.inducingSoundSettingSoundPlay);
        mSoundPlayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stop: reset() returns the player to idle, and the volume captured at start is
                // put back.
                if(mPlaying) {
                    mMediaPlayer.reset();
                    SoundUtil.setStreamVolume(InducingSoundSettingActivity.this, audioManager,
                            AudioManager.STREAM_MUSIC, m_defualt_vol, 0); // デフォルトのシステム音量に戻す
                    mSoundPlayButton.setImageResource(R.drawable.selector_sound_play_button);
                } else {
                    // システムの音量を取得
                    AudioManager audioManager = (AudioManager) InducingSoundSettingActivity.this.getSystemService(Context.AUDIO_SERVICE);
                    // Captures the current volume before the preview raises or lowers it.
                    m_defualt_vol = SoundUtil.getStreamMusicVolum(InducingSoundSettingActivity.this, audioManager);

                    try {
                        mMediaPlayer.reset();
                    } catch(Exception e) {

                    }

                    String path = "";

                    // An empty playlist leaves path empty, and the early return below keeps
                    // mPlaying false.
                    if(mPlayListPathList.size() != 0) {
                        path = mPlayListPathList.get(0);
                    }

                    if (path.length() == 0) {
                        // エラー時は音声再生しない。
                        return;
                    }

                    try {
                        if (path.startsWith("assets:")) {
                            // For example, "assets:sounds/a.mp3" becomes "sounds/a.mp3" for
                            // openFd.
                            String adjustPath = path.replace("assets:", "");
                            AssetManager assetManager = InducingSoundSettingActivity.this.getAssets();
                            AssetFileDescriptor afd = assetManager.openFd(adjustPath);
                            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            afd.close();
                        } else if ((CommonUtil.canUseExternalStorage()
                                && path.startsWith(CommonUtil
                                .getExternalStorageMountedPath().getPath()
                                + "/DeepSleepAlarm/"))
                                || path.startsWith(InducingSoundSettingActivity.this
                                .getFilesDir().getAbsolutePath())) {
                            mMediaPlayer.setDataSource(path);
                        } else if (path.startsWith("content://")) {
                            mMediaPlayer.setDataSource(InducingSoundSettingActivity.this, Uri.parse(path));
                        } else {
                            Uri uriPath = SoundUtil.getSoundUriForPath(InducingSoundSettingActivity.this, path);

                            if (uriPath == null) {
                                mMediaPlayer.setDataSource(path);
                            } else {
                                mMediaPlayer.setDataSource(InducingSoundSettingActivity.this, uriPath);
                            }
                        }

                        // Any failure to set the source or to prepare lands in the catch below.
                        setMusic(mMediaPlayer);

                    } catch (Exception e) {
                        try {
                            // Falls back to the bundled fallbackring sound; if that also fails,
                            // the method returns without starting and mPlaying stays false.
                            mMediaPlayer.reset();
                            setDataSourceFromResource(InducingSoundSettingActivity.this.getResources(),
                                    mMediaPlayer, R.raw.fallbackring);
                            setMusic(mMediaPlayer);
                        } catch (Exception f) {

                            //もし音がない場合, 音声を再生しない
                            return;
                        }
                    }

                    String volume = mPreferences.getString(getString(R.string.setting_tracking_sleep_inducing_sound_volume_key), mDefaultInducingSoundVol);

                    // Uses the same step scaling as the slider, so a stored "7" with a maximum of
                    // 15 gives volume 11.
                    int use_vol = Math.round(max_one_level_vol * Integer.parseInt(volume));

                    SoundUtil.setStreamVolume(InducingSoundSettingActivity.this, audioManager,
                            AudioManager.STREAM_MUSIC, use_vol, 0);

                    mMediaPlayer.start();
                    mSoundPlayButton.setImageResource(R.drawable.selector_sound_stop_button);
                }
                // Flips the state only on paths that really started or stopped playback; early
                // returns skip this line.
                mPlaying = (mPlaying == true ? false : true);
            }
        });
    }

    private void setInducingSoundStopTimeLayout() {

        final TextView summary = findViewById(R.id.autoOffSummary);
        final ImageButton minus = findViewById(R.id.minus);
        final ImageButton plus = findViewById(R.id.plus);

        // Used when no auto-stop value has been stored.
        String defaultValue = "30";
        String soundTimeStr = mPreferences.getString(getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), defaultValue);
        int soundTime = Integer.parseInt(soundTimeStr);

        // Stays 0 when the stored value matches no entry, so the first entry is shown.
        mSoundStopTimeArrayIndex = 0;

        // The values array holds numbers as strings, and the entries array holds their labels at
        // the same indices.
        final String[] sound_second_array = getResources().getStringArray(R.array.setting_tracking_sleep_inducing_sound_auto_stop_Enty_values_array);
        final String[] sound_second_str_arrays = getResources().getStringArray(R.array.setting_tracking_sleep_inducing_sound_auto_stop_Entries_array);

        for(int i=0;i<sound_second_array.length;i++) {
            // Finds the first entry whose parsed number equals the stored one; for example, a
            // stored "30" selects the index whose value parses to 30.
            if(Integer.parseInt(sound_second_array[i]) == soundTime) {
                mSoundStopTimeArrayIndex = i;
                break;
            }
        }

        summary.setText(sound_second_str_arrays[mSoundStopTimeArrayIndex]);

        // The minus button starts disabled at the first entry, and the plus button starts disabled
        // at the last.
        if(mSoundStopTimeArrayIndex <= 0) {
            minus.setEnabled(false);
        }

        minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                synchronized (InducingSoundSettingActivity.this) {
                    // Guards the lower bound in case the click arrives after a repeat step already
                    // reached index 0.
                    if (mSoundStopTimeArrayIndex == 0) {
                        return;
                    }

                    mSoundStopTimeArrayIndex--;

                    // Stores the value string, not the index, so the saved setting does not depend
                    // on array order.
                    mEditor.putString(getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), sound_second_array[mSoundStopTimeArrayIndex] + "").commit();
                    plus.setEnabled(true);
                    summary.setText(sound_second_str_arrays[mSoundStopTimeArrayIndex]);

                    if(mSoundStopTimeArrayIndex <= 0) {
                        minus.setEnabled(false);
                    }

                    CommonUtil.startSettingSync(InducingSoundSettingActivity.this);
                }
            }
        });

        // Runs while minus is held. Each run steps down once, commits and syncs, and then posts
        // itself again after REPEAT_INTERVAL until index 0. At index 0 it disables the button,
        // clears its pressed look and stops.
        Runnable minusRepeatRunnable = new Runnable() {

            @Override
            public void run() {
                synchronized (InducingSoundSettingActivity.this) {
                    if (mSoundStopTimeArrayIndex == 0) {
                        return;
                    }

                    mSoundStopTimeArrayIndex--;

                    mEditor.putString(getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), sound_second_array[mSoundStopTimeArrayIndex] + "").commit();
                    plus.setEnabled(true);
                    summary.setText(sound_second_str_arrays[mSoundStopTimeArrayIndex]);

                    if (mSoundStopTimeArrayIndex <= 0) {
                        minus.setEnabled(false);
                        minus.setPressed(false);
                        mHandler.removeCallbacks(this);
                    } else {
                        mHandler.postDelayed(this, REPEAT_INTERVAL);
                    }
                    // Syncs after every repeated step, not just when the press ends.
                    CommonUtil.startSettingSync(InducingSoundSettingActivity.this);
                }
            }
        };

        setRepeatButtonEvent(minus, minusRepeatRunnable);

        if(mSoundStopTimeArrayIndex >= sound_second_array.length - 1) {
            plus.setEnabled(false);
        }

        plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                synchronized (InducingSoundSettingActivity.this) {
                    // Upper bound is the last index of the values array.
                    if (mSoundStopTimeArrayIndex == sound_second_array.length - 1) {
                        return;
                    }

                    mSoundStopTimeArrayIndex++;

                    mEditor.putString(getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), sound_second_array[mSoundStopTimeArrayIndex] + "").commit();
                    minus.setEnabled(true);
                    summary.setText(sound_second_str_arrays[mSoundStopTimeArrayIndex]);

                    // Reaching the last entry disables plus; the minus button was re-enabled
                    // above.
                    if (mSoundStopTimeArrayIndex >= sound_second_array.length - 1) {
                        plus.setEnabled(false);
                    }

                    CommonUtil.startSettingSync(InducingSoundSettingActivity.this);
                }
            }
        });

        // Mirror of the minus repeat: it steps up every REPEAT_INTERVAL ms until the last index,
        // then disables plus and stops.
        Runnable plusRepeatRunnable = new Runnable() {

            @Override
            public void run() {
                synchronized (InducingSoundSettingActivity.this) {
                    if (mSoundStopTimeArrayIndex == sound_second_array.length - 1) {
                        return;
                    }

                    mSoundStopTimeArrayIndex++;

                    mEditor.putString(getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), sound_second_array[mSoundStopTimeArrayIndex] + "").commit();
                    minus.setEnabled(true);
                    summary.setText(sound_second_str_arrays[mSoundStopTimeArrayIndex]);

                    if (mSoundStopTimeArrayIndex >= sound_second_array.length - 1) {
                        plus.setEnabled(false);
                        plus.setPressed(false);
                        mHandler.removeCallbacks(this);
                    } else {
                        mHandler.postDelayed(this, REPEAT_INTERVAL);
                    }
                    CommonUtil.startSettingSync(InducingSoundSettingActivity.this);
                }
            }
        };
        setRepeatButtonEvent(plus, plusRepeatRunnable);
    }

    /**
     * A short tap goes to the click listener. A long press returns true, so no click follows, and
     * it starts the runnable. The touch listener returns false, so it never takes events away from
     * click and long-click detection.
     */
    private void setRepeatButtonEvent(final View view, final Runnable runnable) {
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Stored in the field so the touch listener and onPause cancel whichever button's
                // runnable is active.
                repeatRunnable = runnable;
                mHandler.post(repeatRunnable);
                return true;
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                    // Lifting the finger, moving outside or a cancelled gesture removes any
                    // pending step and ends the repeat.
                    mHandler.removeCallbacks(repeatRunnable);
                }

                return false;
            }
        });
    }

    /**
     * Reloads the playlist and shows its size. When the playlist is empty, a sound path saved
     * under the older single-sound preference is moved into the database.
     */
    public void setPlayListAndSoundTitle() {

        SleepDataDatabase sleepDataDatabase = null;
        mPlayListPathList = null;

        synchronized (SleepDataDatabase.lock_obj) {
            sleepDataDatabase = new SleepDataDatabase(this);
            mPlayListPathList = sleepDataDatabase.getPlayList();

            // プレイリストが登録されていない場合、旧方式の音声のパスをDBに登録する.
            if (mPlayListPathList.size() == 0) {
                String defaultValue = "";
                String soundName = mPreferences
                        .getString(
                                getString(R.string.setting_tracking_sleep_inducing_sound_key),
                                defaultValue);
                // The old path is inserted, added to the in-memory list and its key removed, so
                // the migration happens at most once.
                if (soundName != null && soundName.length() != 0) {
                    sleepDataDatabase.insertPlayList(soundName);
                    mPlayListPathList.add(soundName);
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.remove(getString(R.string.setting_tracking_sleep_inducing_sound_key));
                    editor.apply();
                }
            }

            // Closed while still holding the lock, after all reads and writes.
            sleepDataDatabase.close();
        }

        TextView tvPlayCount = findViewById(R.id.playlistCount);
        tvPlayCount.setText(String.valueOf(mPlayListPathList.size()));
    }

    /**
     * The parameter hides the field of the same name. prepare() is synchronous, and its exceptions
     * reach the play button's catch, which switches to the fallback sound.
     */
    private void setMusic(MediaPlayer mMediaPlayer)
            throws IOException, IllegalArgumentException,
            IllegalStateException {
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Looping keeps the preview playing until stop, pause or error.
        mMediaPlayer.setLooping(true);
        mMediaPlayer.prepare();
    }

    private void setDataSourceFromResource(Resources resources,
                                           MediaPlayer mediaPlayer, int res) throws IOException {
        AssetFileDescriptor afd = resources.openRawResourceFd(res);
        // If no descriptor is returned, no source is set; setMusic's prepare() then throws on the
        // idle player, and the caller returns without playing.
        if (afd != null) {
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();
        }
    }
}
