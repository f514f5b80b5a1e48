/*
 * Shows the snore detail screen for one sleep-tracking record: it loads the record and its snore
 * clips from the database under a shared lock, then fills in the header date, snore totals and a
 * snore chart, and offers controls to select, play, skip, seek, favorite and export clips. Every
 * clip selection, whether from the chart, the skip buttons or the end of playback, goes through
 * selectSnoreSound. That method updates the chart and decodes the waveform on a background task;
 * afterwards, on the UI thread, it colors the waveform and, for premium users, builds a new
 * MediaPlayer through playSnoreSound. A Runnable that reposts itself on seekbarHandler copies the
 * player position onto the seek bar every 100 ms. Most controls call showNoBillingDialog first,
 * and a billing-complete broadcast unlocks the icons and prepares the current clip. Export signs
 * in to Google with the Drive file scope, creates a Drive file and saves the clip into it.
 */
package jp.co.evrerio.sleep.report.record;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.ringdroid.WaveformView;
import com.ringdroid.soundfile.SoundFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.AlarmKlaxon;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.lib.chart.TrackingDataSnoreChart;
import jp.co.evrerio.sleep.setting.drive.DriveServiceHelper;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.AdUtil;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.util.jsonbean.SnoreData;

import org.achartengine.GraphicalView;

/**
 * いびきデータレポート詳細画面
 */

public class ReportRecordDetailSnoreActivity extends BaseActivity implements TrackingDataSnoreChart.OnSelectSnoreListener {
    /**
     * Loaded in onCreate from the id passed in the intent; the screen finishes when either this or
     * its snore part is missing, so later code reads trackingData.snore without a null check.
     */
    private TrackingData trackingData;
    private TrackingDataSnoreChart snoreChart;
    /**
     * Matched in onRequestPermissionsResult: a grant sets up the visualizer and a denial closes
     * the screen.
     */
    public static final int AUDIO_PERMISSION_REQUEST_CODE = 102;
    /**
     * Replaced with a new instance by playSnoreSound for each clip; released in onDestroy and in
     * onPause when finishing; it stays null until a clip has been prepared, which happens only on
     * premium paths.
     */
    private MediaPlayer mediaPlayer;
    private ImageView favoriteButton, playButton;
    private SharedPreferences mDefaultPreferences;
    private SeekBar seekBar;
    /**
     * Visible chart span in milliseconds; sendSnoreXValues first sets it to the last x value, and
     * the zoom buttons step it between that span, 1.08E07 (three hours) and 3.6E06 (one hour).
     */
    private double limitPlotLength;
    /**
     * Clip rows for this record in list order; the skip buttons and auto-advance move through them
     * by index, wrapping from the last clip to the first.
     */
    private List<SnoreData> snoreDataList;
    /**
     * The selected clip; only selectSnoreSound assigns it, and the favorite, export and seek
     * controls act on it.
     */
    private SnoreData currentPlaySnoreData;
    private ProgressDialog mProgressDialog;
    private ProgressDialog mDriveProgressDialog;
    /**
     * X values handed over by the chart; the zoom code reads the last element as the full data
     * span, so it expects at least one element.
     */
    private List<Long> graphSnoreXArray = new ArrayList<>();
    /**
     * true shows snore durations by volume, false shows the same values as percentages of the
     * total.
     */
    private boolean snoreTimeDispFlag;
    /**
     * Created on the main thread with the activity; onPlayMusic sets it to null after an
     * IllegalStateException, which is why onDestroy checks it first.
     */
    private Handler seekbarHandler = new Handler();
    private AdManagerInterstitialAd mPublisherInterstitialAd;
    private DriveServiceHelper mDriveServiceHelper;
    /**
     * Request code sent with the Google sign-in intent and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_OPEN_DOCUMENT = 2;

    /**
     * シークバーへのハンドラ
     */
    private Runnable onPlayMusic = new Runnable() {
        // Runs on seekbarHandler; each run reads the player position and schedules the next run
        // 100 ms later, so callers remove pending copies before posting to keep a single loop.
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            try {
                int position = mediaPlayer.getCurrentPosition();
                // Progress is set only while the position is within the duration that onPrepared
                // used as the seek bar maximum.
                if (position <= mediaPlayer.getDuration()) {
                    seekBar.setProgress(position);
                }
                 /* ハンドラを0.1秒遅らせて実行させる */
                seekbarHandler.postDelayed(onPlayMusic, 100);
            } catch (IllegalStateException e) {
                // MediaPlayer throws IllegalStateException when queried in an invalid state; the
                // loop then stops and drops its handler.
                e.printStackTrace();
                seekbarHandler.removeCallbacks(onPlayMusic);
                seekbarHandler = null;
            }
        }
    };

    /**
     * コールバック
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Acts only when the action matches the filter registered in onCreate and the billing
            // check now reports premium.
            if (intent.getAction().equals("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE") == true) {
                if (CommonUtil.isBillingPremium(ReportRecordDetailSnoreActivity.this) == true) {
                    ImageView btnskip_prev = (ImageView) findViewById(R.id.report_record_detail_snore_controller_skip_prev);
                    ImageView btnskip_next = (ImageView) findViewById(R.id.report_record_detail_snore_controller_skip_next);
                    ImageView btnfast_rewind = (ImageView) findViewById(R.id.report_record_detail_snore_controller_fast_rewind);
                    ImageView btnfast_forward = (ImageView) findViewById(R.id.report_record_detail_snore_controller_fast_forward);
                    ImageView btn_export = (ImageView) findViewById(R.id.report_record_detail_snore_controller_export);
                    // ボタンのアイコンを変える
                    if (currentPlaySnoreData != null && currentPlaySnoreData.favorite_flag == 1) {
                        favoriteButton.setImageResource(R.drawable.controller_star_on);
                    } else {
                        favoriteButton.setImageResource(R.drawable.controller_star_off);
                    }
                    playButton.setImageResource(R.drawable.selector_controller_play);
                    btnskip_prev.setImageResource(R.drawable.selector_controller_skip_prev);
                    btnskip_next.setImageResource(R.drawable.selector_controller_skip_next);
                    btnfast_rewind.setImageResource(R.drawable.selector_controller_fast_rewind);
                    btnfast_forward.setImageResource(R.drawable.selector_controller_fast_forward);
                    btn_export.setImageResource(R.drawable.selector_controller_export);
                    // Earlier non-premium loads skipped player creation in onPostExecute, so the
                    // selected clip is prepared here, paused.
                    if (currentPlaySnoreData != null) {
                        playSnoreSound(false);
                    }

                }
            }
        }
    };

    /**
     * Setup order matters: the dialogs, the record and the clip list must exist before the
     * controls and the chart use them, and setPlayerButton runs before setSnoreGraph so the button
     * fields are set when the first clip's load finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_record_detail_snore);
        mDefaultPreferences = CommonUtil.getDefaultSharedPreferences(this);
        // コールバック
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE");
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // 33
            registerReceiver(mReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }
        // Both spinners are built before any load or upload can call show on them.
        setProgressDialog();
        setDriveProgressDialog();

        // レコードからトラッキングデータを取得する
        Intent intent = getIntent();
        if (intent != null) {
            // -1 is the default for a missing extra and ends the screen right away.
            int trackingId = intent.getIntExtra("TRACKINGDATA_ID_KEY", -1);
            if (trackingId == -1) {
                // 考えずらいが、、、
                finish();
                return;
            }
            // Each database block takes the shared lock and opens and closes its own instance, so
            // it cannot overlap other users of the lock.
            synchronized (SleepDataDatabase.lock_obj) {
                SleepDataDatabase database = new SleepDataDatabase(this);
                trackingData = database.getTrackingData(trackingId);
                // snoreDataList stays null when the record has no snore part; the check after this
                // block finishes the screen in that case.
                if (trackingData != null && trackingData.snore != null) {
                    snoreDataList = database.getSnoreFileRecordFromId(trackingData.snore.id);
                }
                database.close();
            }
        }

        if (trackingData == null || trackingData.snore == null) {
            // 考えずらいが、、、
            finish();
            return;
        }

        // アナリティクス
        CommonUtil.firebaseAnalyticsLogByPreimum(this, "SnoreDetail");

        // The totals start in duration mode; the switch button toggles it.
        snoreTimeDispFlag = true;

        setHeaderDate();

        // シークバー
        seekBar = (SeekBar) findViewById(R.id.report_record_detail_snore_seekbar);
        // Hidden until playSnoreSound has prepared a clip.
        seekBar.setVisibility(View.GONE);
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // シークバー操作
                        if (fromUser == true) {
                            // Only drags by the user seek; progress set by code (fromUser false)
                            // does not feed back into the player.
                            if (mediaPlayer != null) {
                                mediaPlayer.seekTo(progress);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        TextView messageTextView = (TextView) findViewById(R.id.report_record_detail_snore_data_message);
        View controllerView = findViewById(R.id.report_record_detail_snore_controller);
        WaveformView waveformView = (WaveformView) findViewById(R.id.waveform);
        View tapAreaView = findViewById(R.id.tapArea);
        // Shown only for non-premium users when clips exist; taps on it open the premium
        // promotion.
        tapAreaView.setVisibility(View.GONE);

        // Three outcomes: recording off, or nothing recorded and no clips, shows the no-data text;
        // recorded but an empty list means the clips were deleted; otherwise the controls and
        // waveform are shown.
        if (trackingData.snore.is_recording == 0 || (!trackingData.snore.existRecordedSnoreData && snoreDataList.size() == 0)) {
            // 録音データがない場合
            messageTextView.setVisibility(View.VISIBLE);
            controllerView.setVisibility(View.GONE);
            waveformView.setVisibility(View.GONE);
            messageTextView.setText(R.string.no_record_sound_data);// 「録音データはありません」
        } else {
            if (snoreDataList.size() == 0) {
                // 全削除した場合
                messageTextView.setVisibility(View.VISIBLE);
                controllerView.setVisibility(View.GONE);
                waveformView.setVisibility(View.GONE);
                messageTextView.setText(R.string.record_sound_data_deleted);// 「音声データが削除されました」
            } else {
                messageTextView.setVisibility(View.GONE);
                controllerView.setVisibility(View.VISIBLE);
                waveformView.setVisibility(View.VISIBLE);
                if(CommonUtil.isBillingPremium(this)==false){
                    tapAreaView.setVisibility(View.VISIBLE);
                    tapAreaView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showNoBillingDialog();
                        }
                    });
                }
            }
        }

        // Assigns favoriteButton and playButton, which the later clip load and pause code use.
        setPlayerButton();
        setTime();

        //ズーム
        findViewById(R.id.reportrecord_detail_snore_zoom_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom in steps down: any span above three hours becomes three hours, then above
                // one hour becomes one hour; at one hour or less nothing changes. Example: 1.8E07
                // goes to 1.08E07, then to 3.6E06, then stays.
                if (limitPlotLength > 1.08E07) {
                    limitPlotLength = 1.08E07;
                } else if (limitPlotLength > 3.6E06) {
                    limitPlotLength = 3.6E06;
                } else {
                    return;
                }
                int minute;
                if (currentPlaySnoreData != null) {
                    // Minutes from the tracking start to the selected clip, passed to the chart as
                    // the selected minute; -1 means no clip is selected. Example: a clip starting
                    // 5,400,000 ms after the start gives 90.
                    minute = (int) ((currentPlaySnoreData.start_date - trackingData.getTrackingStartDate()) / 1000 / 60);
                } else {
                    minute = -1;
                }
                snoreChart.zoomUpdate(trackingData, minute, limitPlotLength);
            }
        });
        findViewById(R.id.reportrecord_detail_snore_zoom_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exact comparisons hold because zoom in assigns exactly these constants. From
                // three hours it returns to the last x value minus 60000 ms; from one hour it goes
                // to three hours when the data is longer, otherwise to the data span. Example: at
                // one hour with a last x of 7.2E06, the span becomes 7.2E06.
                if (limitPlotLength == 1.08E07) {
                    // 最小の表示にもどす(過去データ有るだけの長さ)
                    limitPlotLength = graphSnoreXArray.get(graphSnoreXArray.size() - 1) - 60000L;
                } else if (limitPlotLength == 3.6E06) {
                    if (graphSnoreXArray.get(graphSnoreXArray.size() - 1) > 10800000L) {// 過去データが3時間を超える
                        // 最大の表示に変える
                        limitPlotLength = 1.08E07;
                    } else {
                        limitPlotLength = (double) graphSnoreXArray.get(graphSnoreXArray.size() - 1);
                    }
                } else {
                    return;
                }
                int minute;
                if (currentPlaySnoreData != null) {
                    minute = (int) ((currentPlaySnoreData.start_date - trackingData.getTrackingStartDate()) / 1000 / 60);
                } else {
                    minute = -1;
                }
                snoreChart.zoomUpdate(trackingData, minute, limitPlotLength);
            }
        });
        // Builds the chart and selects the first clip, so it runs after the views and listeners
        // above exist.
        setSnoreGraph();
        // Advances the interstitial counter once per screen creation.
        setInterstitialAd();
    }

    /**
     * インタースティシャル広告のロード
     */
    private void loadPublisherInterstitialAd() {
        // No ad is loaded while TrackingService is running.
        if (CommonUtil.isServiceRunning(this, TrackingService.class) == true) {
            // 計測中は広告を読み込まない
            return;
        }
        final AdRequest adRequest = new AdRequest.Builder().build();
        // FiveAd is initialized once, with the application context, before AdUtil requests the
        // interstitial.
        if (FiveAd.isInitialized() == false) {
            FiveAdConfig fiveAdConfig = new FiveAdConfig("YOUR_FIVE_APP_ID");
            FiveAd.initialize(this.getApplicationContext(), fiveAdConfig);
        }
        AdUtil.setAdmobInterstitialAd(this, "ca-app-pub-0000000000000000/0000000000", "YOUR_FIVE_SLOT_ID");
    }

    /**
     * 広告の表示
     */
    private void setInterstitialAd() {
        if (!"GooglePlay".equals("GooglePlay")) {
            return;
        }
        // A true ad_exclude_key preference skips ads entirely.
        if (!mDefaultPreferences.getBoolean("ad_exclude_key", false)) {
        } else {
            // 広告削除
            return;
        }
        if (CommonUtil.isBillingPremium(this) == true) {
            return;
        }
        // A rate of 0 disables the interstitial on this screen.
        if (CommonUtil.getAdRate(this).interstitial.snore_detail == 0) {
            return;
        }
        if (CommonUtil.isServiceRunning(this, AlarmKlaxon.class) == true) {
            // アラーム鳴動中は広告出さない
            return;
        }

        // The stored counter cycles from 0 to rate-1, and an ad loads only when it reads 0.
        // Example with rate 3: visits read 0, 1, 2, 0, so the first and fourth visits load an ad;
        // with rate 1 every visit loads.
        int interstitial_count = mDefaultPreferences.getInt("snore_detail_interstitial_count_key", 0);
        if (interstitial_count == 0) {
            // カウントが0の時に広告のロードをする
            loadPublisherInterstitialAd();
        }
        interstitial_count++;
        if (interstitial_count >= CommonUtil.getAdRate(this).interstitial.snore_detail) {
            interstitial_count = 0;
        }
        // commit writes synchronously, so the next visit reads the updated count.
        mDefaultPreferences.edit().putInt("snore_detail_interstitial_count_key", interstitial_count).commit();
    }


    /**
     * Spinner shown by SoundLoadAsync while a waveform decodes; it cannot be cancelled, so it
     * stays up until the posted UI step dismisses it.
     */
    private void setProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.label_loading));
        mProgressDialog.setCancelable(false);
    }

    /**
     * Spinner shown through the whole Drive sign-in and upload chain; each success and failure
     * branch dismisses it.
     */
    private void setDriveProgressDialog() {
        mDriveProgressDialog = new ProgressDialog(this);
        mDriveProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDriveProgressDialog.setMessage(getString(R.string.progress_dialog_message));
        mDriveProgressDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        // Billing state can change while the screen is hidden, so the icons and listeners are
        // rebuilt on every resume.
        super.onResume();
        setPlayerButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing also stops the seek-bar loop and restores the play icon; the player is kept
        // unless the activity is finishing, so play can resume the same clip.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.selector_controller_play);
                try {
                    seekbarHandler.removeCallbacks(onPlayMusic);
                } catch (Exception e) {
                }
            }
            if (isFinishing()) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that onCreate registers before any early finish, so the two
        // calls stay paired.
        super.onDestroy();
        unregisterReceiver(mReceiver);
        if (seekbarHandler != null) {
            try {
                // ハンドラ停止
                seekbarHandler.removeCallbacks(onPlayMusic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the audio permission code is handled; setVisualizer reads mediaPlayer, so it needs
        // a prepared player.
        switch (requestCode) {
            case AUDIO_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //ビジュアライザーのセットアップ
                    setVisualizer();
                } else {
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Looks the controls up again and replaces their listeners on each call (from onCreate and
     * onResume), so the listeners always read the current fields.
     */
    private void setPlayerButton() {
        // 表示項目とリスナー
        favoriteButton = (ImageView) findViewById(R.id.report_record_detail_snore_controller_star);
        playButton = (ImageView) findViewById(R.id.report_record_detail_snore_controller_play);
        ImageView btnskip_prev = (ImageView) findViewById(R.id.report_record_detail_snore_controller_skip_prev);
        ImageView btnskip_next = (ImageView) findViewById(R.id.report_record_detail_snore_controller_skip_next);
        ImageView btnfast_rewind = (ImageView) findViewById(R.id.report_record_detail_snore_controller_fast_rewind);
        ImageView btnfast_forward = (ImageView) findViewById(R.id.report_record_detail_snore_controller_fast_forward);
        ImageView btn_export = (ImageView) findViewById(R.id.report_record_detail_snore_controller_export);
        // For non-premium users every control shows a lock icon; the star shows as on only when
        // the auth-expire preference is nonzero and the selected clip is already a favorite.
        if (CommonUtil.isBillingPremium(this) == false) {
            if (mDefaultPreferences.getLong("preference_auth_expire_date_key", 0L) != 0L) {
                if (currentPlaySnoreData != null && currentPlaySnoreData.favorite_flag == 1) {
                    favoriteButton.setImageResource(R.drawable.controller_star_on);
                } else {
                    favoriteButton.setImageResource(R.drawable.controller_star_off_lock);
                }
            } else {
                favoriteButton.setImageResource(R.drawable.controller_star_off_lock);
            }
            playButton.setImageResource(R.drawable.controller_play_lock);
            btnskip_prev.setImageResource(R.drawable.controller_skip_previous_lock);
            btnskip_next.setImageResource(R.drawable.controller_skip_next_lock);
            btnfast_rewind.setImageResource(R.drawable.controller_fast_rewind_lock);
            btnfast_forward.setImageResource(R.drawable.controller_fast_forward_lock);
            btn_export.setImageResource(R.drawable.controller_export_off_lock);
        } else {
            if (currentPlaySnoreData != null && currentPlaySnoreData.favorite_flag == 1) {
                favoriteButton.setImageResource(R.drawable.controller_star_on);
            } else {
                favoriteButton.setImageResource(R.drawable.controller_star_off);
            }
            playButton.setImageResource(R.drawable.selector_controller_play);
            btnskip_prev.setImageResource(R.drawable.selector_controller_skip_prev);
            btnskip_next.setImageResource(R.drawable.selector_controller_skip_next);
            btnfast_rewind.setImageResource(R.drawable.selector_controller_fast_rewind);
            btnfast_forward.setImageResource(R.drawable.selector_controller_fast_forward);
            btn_export.setImageResource(R.drawable.selector_controller_export);
        }
        // With a nonzero auth-expire preference, removing an existing favorite skips the premium
        // check and adding one goes through it; without that preference every tap goes through it.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPreferences.getLong("preference_auth_expire_date_key", 0L) != 0L) {
                    if (currentPlaySnoreData.favorite_flag == 1) {
                    } else {
                        if (showNoBillingDialog() == true) {
                            return;
                        }
                    }
                } else {// 無料
                    if (showNoBillingDialog() == true) {
                        return;
                    }
                }
                // Either change is written under the database lock, the icon and in-memory flag
                // follow, and then the application starts its sync service.
                if (currentPlaySnoreData != null) {
                    if (currentPlaySnoreData.favorite_flag == 1) {
                        // お気に入り外し
                        synchronized (SleepDataDatabase.lock_obj) {
                            SleepDataDatabase database = new SleepDataDatabase(getApplicationContext());
                            database.removeSnoreDataFromFavorite(currentPlaySnoreData);
                            database.close();
                        }
                        if (CommonUtil.isBillingPremium(getApplicationContext()) == true) {
                            favoriteButton.setImageResource(R.drawable.controller_star_off);
                        } else {
                            favoriteButton.setImageResource(R.drawable.controller_star_off_lock);
                        }
                        currentPlaySnoreData.favorite_flag = 0;
                    } else {
                        // お気に入り入り
                        int favoriteCount;
                        synchronized (SleepDataDatabase.lock_obj) {
                            SleepDataDatabase database = new SleepDataDatabase(getApplicationContext());
                            favoriteCount = database.getFavoriteCount();
                            database.close();
                        }
                        // At or above CommonUtil.getMaxFavoriteCount an error dialog is shown and
                        // nothing is written.
                        if (favoriteCount >= CommonUtil.getMaxFavoriteCount(getApplicationContext())) {
                            DialogUtil.showErrorSimpleFragmentDialog(ReportRecordDetailSnoreActivity.this, "favorite_add_error", R.string.title_error, R.string.favorite_add_error);
                            return;
                        }
                        // The info dialog is shown with its preference key before the favorite is
                        // stored.
                        showAddFavotiteAlertDialog();
                        synchronized (SleepDataDatabase.lock_obj) {
                            SleepDataDatabase database = new SleepDataDatabase(getApplicationContext());
                            database.addSnoreDataToFavorite(currentPlaySnoreData);
                            database.close();
                        }
                        favoriteButton.setImageResource(R.drawable.controller_star_on);
                        currentPlaySnoreData.favorite_flag = 1;
                    }
                    ((BaseApplication) getApplicationContext()).startSyncService();
                }
            }
        });
        // Toggles play and pause; before starting, pending seek-bar runs are removed so only one
        // update loop is active.
        playButton.setOnClickListener(v -> {
            if (showNoBillingDialog() == true) {
                return;
            }
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.selector_controller_play);
                try {
                    seekbarHandler.removeCallbacks(onPlayMusic);
                } catch (Exception e) {
                }
            } else {
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.selector_controller_pause);
                try {
                    seekbarHandler.removeCallbacks(onPlayMusic);
                } catch (Exception e) {
                }
                seekbarHandler.postDelayed(onPlayMusic, 100);
            }
        });
        btnskip_prev.setOnClickListener(v -> {
            if (showNoBillingDialog() == true) {
                return;
            }
            if (currentPlaySnoreData == null) {
                return;
            }
            if (mediaPlayer == null) {
                return;
            }
            // At the first clip the button does nothing; otherwise it selects the previous clip,
            // keeping the current playing state.
            int index = snoreDataList.indexOf(currentPlaySnoreData);
            if (index == 0) {
            } else {
                selectSnoreSound(snoreDataList.get(index - 1), mediaPlayer.isPlaying());
            }
        });
        btnskip_next.setOnClickListener(v -> {
            if (showNoBillingDialog() == true) {
                return;
            }
            if (currentPlaySnoreData == null) {
                return;
            }
            if (mediaPlayer == null) {
                return;
            }
            // Wraps around: with three clips, index 2 moves to index 0. The current playing state
            // carries over to the new clip.
            int index = snoreDataList.indexOf(currentPlaySnoreData);
            if (index >= snoreDataList.size() - 1) {
                selectSnoreSound(snoreDataList.get(0), mediaPlayer.isPlaying());
            } else {
                selectSnoreSound(snoreDataList.get(index + 1), mediaPlayer.isPlaying());
            }
        });
        btnfast_rewind.setOnClickListener(v -> {
            if (showNoBillingDialog() == true) {
                return;
            }
            if (currentPlaySnoreData == null) {
                return;
            }
            if (mediaPlayer == null) {
                return;
            }
            // Jumps back 10 seconds; clips shorter than 10 seconds restart at 0. Example: at 25 s
            // in a 60 s clip it seeks to 15 s.
            int nowPosition = mediaPlayer.getCurrentPosition() - (10 * 1000);
            if (mediaPlayer.getDuration() < (10 * 1000)) {
                mediaPlayer.seekTo(0);
                nowPosition = 0;
            } else {
                mediaPlayer.seekTo(nowPosition);
            }
            seekBar.setProgress(nowPosition);
        });
        btnfast_forward.setOnClickListener(v -> {
            if (showNoBillingDialog() == true) {
                return;
            }
            if (currentPlaySnoreData == null) {
                return;
            }
            if (mediaPlayer == null) {
                return;
            }
            // Jumps ahead 10 seconds, capped at the duration. Example: at 55 s in a 60 s clip it
            // seeks to 60 s.
            int nowPosition = mediaPlayer.getCurrentPosition() + (10 * 1000);
            if (nowPosition > mediaPlayer.getDuration()) {
                nowPosition = mediaPlayer.getDuration();
                mediaPlayer.seekTo(nowPosition);
            } else {
                mediaPlayer.seekTo(nowPosition);
            }
            seekBar.setProgress(nowPosition);
        });
        btn_export.setOnClickListener(v -> {
            if (showNoBillingDialog() == true) {
                return;
            }
            if (currentPlaySnoreData == null) {
                return;
            }
            // Opens the confirmation dialog, whose Yes button calls requestSignIn.
            UploadDriveDialogFragment.showDialog(this);
        });
    }


    /**
     * 画面上に表示されたダイアログでユーザーがGoogleログインを選択すると実行される関数
     * 結果はonActivityResult(int, int, Intent)で受け取る
     */
    public void requestSignIn() {
        // The clip path under the files directory's snoer folder is saved before the sign-in
        // activity opens, because the upload reads uploadFilePath after it returns; the options
        // ask for the email and the DRIVE_FILE scope.
        File dstDir = new File(this.getFilesDir(), "snoer");
        File srcFile = new File(dstDir, currentPlaySnoreData.path);
        uploadFilePath = srcFile.getAbsolutePath();
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }
    /*
     * 非同期実行されるGoogleDrive関係の変数
     */
    private String TAG = "ReocrdDriveUplaod";
    /**
     * Set by requestSignIn and read when the Drive file has been created.
     */
    private String uploadFilePath;

    /**
     * Googleサインイン画面からの結果を受け取る
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent resultData) {
        // Only a RESULT_OK result with data starts the upload; it is deferred through post, like
        // the waveform update. A cancelled sign-in leaves the screen unchanged.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    ReportRecordDetailSnoreActivity.this.post(new Runnable() {
                        @Override
                        public void run() {
                            handleSignInResult(resultData);
                        }
                    });
                }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Chain: signed-in account, OAuth2 credential for DRIVE_FILE, Drive client,
     * DriveServiceHelper.createFile, then saveFile with the new id. Each failure step dismisses
     * the spinner and shows its own error dialog.
     */
    private void handleSignInResult(Intent result) {
        mDriveProgressDialog.show();
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleAccount) {
                        Log.d(TAG, "Signed in as " + googleAccount.getDisplayName());

                        // Use the authenticated account to sign in to the Drive service.
                        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                                ReportRecordDetailSnoreActivity.this, Collections.singleton(DriveScopes.DRIVE_FILE));
                        credential.setSelectedAccount(googleAccount.getAccount());
                        Drive googleDriveService = null;
                        googleDriveService = new Drive.Builder(
                                AndroidHttp.newCompatibleTransport(),
                                new GsonFactory(),
                                credential)
                                .setApplicationName("Drive API")
                                .build();
                        mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                        mDriveServiceHelper.createFile()
                                .addOnSuccessListener(new OnSuccessListener<String>() {
                                    @Override
                                    public void onSuccess(String fileId) {
                                        File file = new File(uploadFilePath);
                                        mDriveServiceHelper.saveFile(fileId, file.getName(), file)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(Task<Void> task) {
                                                        // Failed saves reach the failure listener, so this
                                                        // listener returns early to avoid a second dialog.
                                                        if (!task.isSuccessful()) {
                                                            // 失敗時はOnFailureListenerで処理する
                                                            return;
                                                        }
                                                        mDriveProgressDialog.dismiss();
                                                        DialogUtil.showSimpleFragmentDialog(ReportRecordDetailSnoreActivity.this, "", 0, R.string.google_drive_title, R.string.shared_complite);
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception exception) {
                                                        mDriveProgressDialog.dismiss();
                                                        DialogUtil.showSimpleFragmentDialog(ReportRecordDetailSnoreActivity.this, "", 0, R.string.google_drive_title, R.string.google_drive_crate_file_error);
                                                    }
                                                });
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception exception) {
                                        mDriveProgressDialog.dismiss();
                                        DialogUtil.showSimpleFragmentDialog(ReportRecordDetailSnoreActivity.this, "", 0, R.string.google_drive_error_title, R.string.google_drive_crate_file_error);
                                    }
                                });


                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "Unable to sign in.", e);
                        mDriveProgressDialog.dismiss();
                        DialogUtil.showSimpleFragmentDialog(ReportRecordDetailSnoreActivity.this, "", 0, R.string.google_drive_error_title, R.string.google_drive_signin_error);
                    }
                });
    }


    /**
     * Googleドライブへのアップロード確認ダイアログを生成、表示
     */
    public static class UploadDriveDialogFragment extends DialogFragment {
        /**
         * Any existing instance is removed with commitNow before showNow, so only one confirmation
         * dialog with this tag exists.
         */
        public static void showDialog(FragmentActivity activity) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            UploadDriveDialogFragment old = (UploadDriveDialogFragment) fm.findFragmentByTag(UploadDriveDialogFragment.class.getName());
            if (old != null) {
                transaction.remove(old);
                transaction.commitNow();
            }
            DialogFragment fragment = new UploadDriveDialogFragment();
            fragment.showNow(fm, UploadDriveDialogFragment.class.getName());
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // The Yes button casts the host to this activity, so the fragment only works when
            // shown from this screen.
            return new AlertDialog.Builder(getContext())
                    .setTitle(R.string.google_drive_title)
                    .setMessage(R.string.google_drive_confirm_message)
                    .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((ReportRecordDetailSnoreActivity) getActivity()).requestSignIn();
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .create();
        }
    }

    private void showAddFavotiteAlertDialog() {
        DialogUtil.InfoDialog.showDialog(ReportRecordDetailSnoreActivity.this, getString(R.string.add_favorite_alert_title), getString(R.string.add_favorite_alert_message), "add_favorite_dialog_show_key");
    }

    private void setHeaderDate() {

        // Dates come from the record's end date; Saturday and Sunday get their own weekday colors.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(trackingData.getEndDate());// 計測日データ
        String dateString = DateUtils.formatDateTime(this, trackingData.getEndDate(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
        TextView dateTextView = (TextView) findViewById(R.id.report_record_detail_snore_date);
        TextView weekTextView = (TextView) findViewById(R.id.report_record_detail_snore_weekday);
        TextView dateNoTextView = (TextView) findViewById(R.id.report_record_detail_snore_date_no);

        dateTextView.setText(dateString);
        weekTextView.setText((String) DateFormat.format("(E)", calendar));
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            weekTextView.setTextColor(getResources().getColor(R.color.report_day_saturday));
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            weekTextView.setTextColor(getResources().getColor(R.color.report_day_sunday));
        } else {
            weekTextView.setTextColor(getResources().getColor(R.color.report_base_text));
        }
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase database = new SleepDataDatabase(this);
            // Same-day number from the database, for example "#2"; 0 hides the label.
            int no = database.getTrackingDataSameDayNo(trackingData);
            if (no == 0) {// 0の時は表示しない
                dateNoTextView.setVisibility(View.GONE);
            } else {
                dateNoTextView.setText("#" + no);
                dateNoTextView.setVisibility(View.VISIBLE);
            }
            database.close();
        }
    }

    private void setSnoreGraph() {
        Calendar calendar = Calendar.getInstance();
        TextView timeTextView = (TextView) findViewById(R.id.report_record_detail_graph_snore_time);
        TextView startTextView = (TextView) findViewById(R.id.report_record_detail_graph_snore_start);
        TextView endTextView = (TextView) findViewById(R.id.report_record_detail_graph_snore_end);

        // The span is shown as hours and minutes; the start and end use "kk:mm", where k counts
        // hours from 1 to 24.
        timeTextView.setText(getHourMinuteString(trackingData.getEndDate() - trackingData.getStartDate()));
        calendar.setTimeInMillis(trackingData.getStartDate());
        startTextView.setText(DateFormat.format("kk:mm", calendar));
        calendar.setTimeInMillis(trackingData.getEndDate());
        endTextView.setText(DateFormat.format("kk:mm", calendar));

        ViewGroup graphBase = findViewById(R.id.report_record_detail_snore_graph_base);
        snoreChart = new TrackingDataSnoreChart();
        GraphicalView graphView;
        int startMin;
        SnoreData defaultSnore;
        if (snoreDataList.size() > 0) {
            // The first clip's minute offset from the tracking start is handed to the chart; -1
            // when there are no clips.
            startMin = (int) ((snoreDataList.get(0).start_date - trackingData.getTrackingStartDate()) / 1000 / 60);
            defaultSnore = snoreDataList.get(0);
        } else {
            startMin = -1;
            defaultSnore = null;
        }
        // This activity is passed as the chart's listener, so chart taps reach onSelectSnore and
        // the x values reach sendSnoreXValues.
        graphView = snoreChart.initExecute(this, trackingData, snoreDataList, startMin, this, true);
        // ズーム更新
        snoreChart.zoomUpdate(trackingData, -1, 0);
        // When the chart view exists, the first clip is selected without playing, or the clip date
        // label is hidden when the list is empty.
        if (graphView != null) {
            graphBase.addView(graphView, 0);
            // 最初の音声を選択
            if (snoreDataList.size() > 0) {
                selectSnoreSound(defaultSnore, false);
            }else{
                deselectSnoreSound();
            }
        }
    }

    /**
     * 合計時間
     * いびきの強度
     */
    private void setTime() {
        // Renders the total, the three volume bands and the peak and average volume; the switch
        // button flips snoreTimeDispFlag and calls this again.
        if (trackingData.snore == null) {
            return;
        }
        TextView totalTextView = (TextView) findViewById(R.id.report_record_detail_snore_total);
        totalTextView.setText(getHourMinuteString(trackingData.snore.getTotaSnoreTime()));
        TextView bigTextView = (TextView) findViewById(R.id.report_record_detail_snore_loud_text);
        TextView midTextView = (TextView) findViewById(R.id.report_record_detail_snore_medium_text);
        TextView smallTextView = (TextView) findViewById(R.id.report_record_detail_snore_small_text);
        if (snoreTimeDispFlag) {
            bigTextView.setText(getHourMinuteString(trackingData.snore.big_volume_time));
            midTextView.setText(getHourMinuteString(trackingData.snore.mid_volume_time));
            smallTextView.setText(getHourMinuteString(trackingData.snore.small_volume_time));
        } else {
            if (trackingData.snore.getTotaSnoreTime() == 0L) {
                // 合計が0の時は0%表示
                bigTextView.setText("0%");
                midTextView.setText("0%");
                smallTextView.setText("0%");
            } else {
                // Integer percentages truncate, so they can sum to less than 100. Example: 30 min
                // of a 90 min total gives 33%.
                bigTextView.setText((trackingData.snore.big_volume_time * 100 / trackingData.snore.getTotaSnoreTime()) + "%");
                midTextView.setText((trackingData.snore.mid_volume_time * 100 / trackingData.snore.getTotaSnoreTime()) + "%");
                smallTextView.setText((trackingData.snore.small_volume_time * 100 / trackingData.snore.getTotaSnoreTime()) + "%");
            }
        }

        TextView peakTextView = (TextView) findViewById(R.id.report_record_detail_snore_peak);
        long totalTime = trackingData.snore.getTotaSnoreTime();
        // A zero snore total shows "-" for both peak and average instead of a dB value.
        if (totalTime == 0) {// 無音判定
            peakTextView.setText("-");
        } else {
            peakTextView.setText(getSpannableStringVolume(trackingData.snore.max_volume));
        }
        TextView averageTextView = (TextView) findViewById(R.id.report_record_detail_snore_average);
        if (trackingData.snore.getTotaSnoreTime() == 0L) {// 無音判定
            averageTextView.setText("-");
        } else {
            averageTextView.setText(getSpannableStringVolume(trackingData.snore.avg_volume));
        }
        findViewById(R.id.report_record_detail_snore_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.report_record_detail_snore_switcing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // XOR with true flips the flag before re-rendering.
                snoreTimeDispFlag = snoreTimeDispFlag ^ true;
                setTime();
            }
        });
    }

    /*
     * ここ必ず同期!!!
     * */
    private synchronized void selectSnoreSound(SnoreData selectedSnore, boolean isPlay) {
        // Synchronized so overlapping selections from the chart, the buttons and completion handle
        // one clip at a time. A premium user reselecting the current clip only rebuilds the
        // player; any other selection stores the clip, moves the chart, pauses playback and starts
        // a waveform load. Example: a clip 120 minutes after the start updates the chart at minute
        // 120.
        if (currentPlaySnoreData == selectedSnore && CommonUtil.isBillingPremium(this) == true) {
            //同じ音声が選択された場合はそのまま再生する
            playSnoreSound(isPlay);
            return;
        }
        currentPlaySnoreData = selectedSnore;
        int minute = (int) ((selectedSnore.start_date - trackingData.getTrackingStartDate()) / 1000 / 60);
        snoreChart.update(trackingData, minute, limitPlotLength);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.selector_controller_play);
            try {
                seekbarHandler.removeCallbacks(onPlayMusic);
            } catch (Exception e) {
            }
        }

        // 非同期でロード
        SoundLoadAsync soundLoadAsync = new SoundLoadAsync(isPlay);
        File dstDir = new File(this.getFilesDir(), "snoer");
        File srcFile = new File(dstDir, currentPlaySnoreData.path);
        soundLoadAsync.execute(srcFile.getAbsolutePath());
    }

    private void deselectSnoreSound() {
        // Hides the clip date label when no clip can be selected.
        TextView startTextView = (TextView) findViewById(R.id.report_record_detail_snore_select_audio_date);
        startTextView.setVisibility(View.GONE);
    }

    private void playSnoreSound(boolean isPlay) {
        // The old player is stopped if playing and released before a new one is built, so only one
        // player holds the audio.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        File dstDir = new File(this.getFilesDir(), "snoer");
        File srcFile = new File(dstDir, currentPlaySnoreData.path);
        try {
            mediaPlayer.setDataSource(srcFile.getPath());
            // On prepare the seek bar's maximum becomes the clip duration and progress resets;
            // with isPlay the clip starts at once and the seek-bar loop restarts.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.seekTo(0);
                    seekBar.setMax(mp.getDuration());
                    seekBar.setProgress(0);
                    if (isPlay) {
                        playButton.setImageResource(R.drawable.selector_controller_pause);
                        mediaPlayer.start();
                        try {
                            seekbarHandler.removeCallbacks(onPlayMusic);
                        } catch (Exception e) {
                        }
                        seekbarHandler.post(onPlayMusic);
                    } else {
                        playButton.setImageResource(R.drawable.selector_controller_play);
                    }
                }
            });
            // When a clip ends, the next one plays, wrapping from the last clip back to the first,
            // so playback loops over the list.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    int index = snoreDataList.indexOf(currentPlaySnoreData);
                    if (index >= snoreDataList.size() - 1) {
                        selectSnoreSound(snoreDataList.get(0), true);
                    } else {
                        selectSnoreSound(snoreDataList.get(index + 1), true);
                    }
                }
            });
            // prepare runs synchronously on the UI thread; the seek bar appears only after it
            // succeeds, and an IOException shows a toast instead.
            mediaPlayer.prepare();
            seekBar.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
            // 考えずらいが、、
            ToastUtil.showToast(this, "いびきファイルの読込に失敗しました");
        }
    }

    /**
     * Decodes the clip for the waveform off the UI thread; isPlayImmediately is passed on to
     * playSnoreSound once loading finishes.
     */
    private class SoundLoadAsync extends AsyncTask<String, Integer, SoundFile> {
        boolean isPlayImmediately;

        public SoundLoadAsync(boolean isPlayImmediately) {
            this.isPlayImmediately = isPlayImmediately;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected SoundFile doInBackground(String... uri) {

            try {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float mDensity = metrics.density;
                // The waveform is built for the screen width in pixels with no progress listener;
                // a read or format error returns null.
                return SoundFile.create(uri[0], null, metrics.widthPixels);
            } catch (java.io.IOException e) {
                e.printStackTrace();
            } catch (SoundFile.InvalidInputException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final SoundFile soundFile) {
            super.onPostExecute(soundFile);
            // onPostExecuteはUIスレッドで実行されるが、レイアウト確定前に実行されると
            // WaveViewのgetMeasuredHeightなどで0などが返って正常に表示されない問題が出るための対応
            // post()でキューに入れて、すべてのUI処理が実行された後にこの処理が実行されるようにすう
            ReportRecordDetailSnoreActivity.this.post(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentPlaySnoreData.start_date);
                    TextView startTextView = (TextView) findViewById(R.id.report_record_detail_snore_select_audio_date);
                    startTextView.setVisibility(View.VISIBLE);
                    startTextView.setText(DateFormat.format("yyyy/MM/dd kk:mm:ss", calendar));
                    // A null result skips the waveform but still updates the date label and the
                    // player state.
                    if (soundFile != null) {
                        WaveformView mWaveformView = (WaveformView) findViewById(R.id.waveform);
                        // The clip's minute offset indexes the per-minute volume array, capped at
                        // 650. The formula equals 20·log10(5·s), so the bands amount to s up to
                        // 60, about 110, 350, and above. Example: s = 200 gives 5·s = 1000, the
                        // mid color; the 650 cap still falls in the big band.
                        int i = (int) ((currentPlaySnoreData.start_date - trackingData.getTrackingStartDate()) / 1000 / 60);// 分に変換
                        // 分単位の音量を取得
                        Short s = trackingData.snore.snore_value_array.get(i);
                        double d;
                        if (s > 650.0f) {
                            s = 650;
                        }
                        d = 20 * Math.log10(s / 10000.0 / 0.00002);// 音量をdBに変換
                        int resId;
                        if (d <= 20 * Math.log10(300)) {
                            resId = getResources().getColor(R.color.report_record_snore_none_volume);
                        } else if (d <= 20 * Math.log10(549.9999999999999)) {
                            resId = getResources().getColor(R.color.report_record_snore_small_volume);
                        } else if (d <= 20 * Math.log10(1750)) {
                            resId = getResources().getColor(R.color.report_record_snore_mid_volume);
                        } else {
                            resId = getResources().getColor(R.color.report_record_snore_big_volume);
                        }

                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        float mDensity = metrics.density;
                        mWaveformView.setColor(resId);
                        mWaveformView.setSoundFile(soundFile);
                        mWaveformView.recomputeHeights(mDensity);
                        mWaveformView.setParameters(0, mWaveformView.maxPos(), 0);
                        mWaveformView.setListener(new WaveformView.WaveformListener() {
                            public void waveformTouchStart(float x) {

                            }

                            public void waveformTouchMove(float x) {

                            }

                            public void waveformTouchEnd() {

                            }

                            public void waveformFling(float x) {

                            }

                            public void waveformDraw() {

                            }

                            public void waveformZoomIn() {

                            }

                            public void waveformZoomOut() {

                            }

                        });
                    }

                    // Refreshes the star for the loaded clip; only premium users get a player, so
                    // others see the waveform without playback.
                    if (mDefaultPreferences.getLong("preference_auth_expire_date_key", 0L) != 0L || CommonUtil.isBillingPremium(ReportRecordDetailSnoreActivity.this) == true) {
                        if (currentPlaySnoreData.favorite_flag == 1) {
                            favoriteButton.setImageResource(R.drawable.controller_star_on);
                        } else {
                            if (CommonUtil.isBillingPremium(ReportRecordDetailSnoreActivity.this) == true) {
                                favoriteButton.setImageResource(R.drawable.controller_star_off);
                            } else {
                                favoriteButton.setImageResource(R.drawable.controller_star_off_lock);
                            }
                        }
                        if (CommonUtil.isBillingPremium(ReportRecordDetailSnoreActivity.this) == true) {
                            playSnoreSound(isPlayImmediately);
                        }
                    }
                }
            });
        }
    }

    /**
     * Colors the visualizer with the same volume bands as the waveform and attaches it to the
     * player's audio session, so a prepared mediaPlayer must exist.
     */
    private void setVisualizer() {
        int time = (int) ((currentPlaySnoreData.start_date - trackingData.getTrackingStartDate()) / 1000 / 60);
        Short s = trackingData.snore.snore_value_array.get(time);
        double d;
        if (s > 650.0f) {
            s = 650;
        }
        d = 20 * Math.log10(s / 10000.0 / 0.00002);
        int leftColor;
        if (d <= 20 * Math.log10(300)) {
            leftColor = getResources().getColor(R.color.report_record_snore_none_volume);
        } else if (d <= 20 * Math.log10(549.9999999999999)) {
            leftColor = getResources().getColor(R.color.report_record_snore_small_volume);
        } else if (d <= 20 * Math.log10(1750)) {
            leftColor = getResources().getColor(R.color.report_record_snore_mid_volume);
        } else {
            leftColor = getResources().getColor(R.color.report_record_snore_big_volume);
        }

        LineBarVisualizer visualizer = (LineBarVisualizer) findViewById(R.id.visualizer);
        visualizer.init();
        visualizer.setColor(leftColor);
        visualizer.setDensity(257);
        visualizer.setPlayer(mediaPlayer.getAudioSessionId());
    }


    /**
     * 無料と判定されときダイアログを出す処理
     *
     * @return Trueで無料と判断
     */
    private boolean showNoBillingDialog() {
        // Premium returns false so callers continue; otherwise the application's analytics type is
        // set to 9, the promotion dialog opens and true tells callers to stop.
        if (CommonUtil.isBillingPremium(this.getApplicationContext()) == true) {
            return false;
        }

        ((BaseApplication) getApplication()).analyticsBillingRoteType = 9;
        DialogUtil.LockPremiumPromotionFragment dialogFragment = new DialogUtil.LockPremiumPromotionFragment();
        dialogFragment.showNow(getSupportFragmentManager(), DialogUtil.LockPremiumPromotionFragment.class.getName());
        return true;
    }

    private SpannableStringBuilder getSpannableStringVolume(int value) {

        // Only the number is enlarged 1.5 times; "dB" is appended after the exclusive span, so it
        // keeps the normal size. Example: 62 renders as "62dB".
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(String.valueOf(value));
        builder.setSpan(
                new RelativeSizeSpan(1.5f),
                0,
                builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("dB");
        return builder;
    }

    /**
     * ミリセコンドをhm形式に変換します
     */
    private String getHourMinuteString(long millis) {
        // Seconds are truncated. Examples: 0 ms gives "0h", 45 min gives "45min", 2 h gives "2h",
        // 2 h 5 min gives "2h5min", 59 s gives "0h".
        int secTime = (int) (millis / 1000);
        int hour = secTime / 3600;
        int min = secTime % 3600 / 60;
        String time = "";
        if (hour > 0 || (hour == 0 && min == 0)) {
            time += hour + "h";
        }
        if (min != 0) {
            time += min + "min";
        }
        return time;
    }

    @Override
    public void onSelectSnore(SnoreData snoreData) {
        // A tap on the chart selects the clip without starting playback.
        selectSnoreSound(snoreData, false);
    }

    @Override
    public void sendSnoreXValues(List<Long> xValues) {
        // Keeps the chart's list and sets the span to its last value, the widest zoom state before
        // any zoom press.
        this.graphSnoreXArray = xValues;// 表示データ
        // zoom上限表示
        {
            limitPlotLength = (double) graphSnoreXArray.get(graphSnoreXArray.size() - 1);// 一旦最大値を決めくとく
        }
    }

}
