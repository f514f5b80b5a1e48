/*
 * Shows the user's favourite snore recordings as a list and lets them pick one, view its waveform,
 * play it with seek, skip and ±10 s controls, toggle its favourite flag, and upload the file to
 * Google Drive. The list is read from SleepDataDatabase in onCreate, and favourite changes are
 * kept only on the in-memory SnoreData objects until the activity finishes, when onPause removes
 * unfavourited entries from the database. Selecting an item runs SoundLoadAsync to decode the
 * waveform in the background, then playSnoreSound builds a fresh MediaPlayer, and the onPlayMusic
 * runnable polls it every 100 ms to move the seek bar. Playback, skip and export controls are
 * gated on the premium state through showNoBillingDialog. The Drive upload runs in order:
 * confirmation dialog, requestSignIn, onActivityResult, then handleSignInResult.
 */
package jp.co.evrerio.sleep.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.setting.drive.DriveServiceHelper;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.util.jsonbean.Chat;
import jp.co.evrerio.sleep.util.jsonbean.SnoreData;

/**
 * The activity keeps one shared player state across every control. currentPlaySnoreData is the
 * selected list item, mediaPlayer plays it, and seekbarHandler with onPlayMusic keeps seekBar in
 * step while it plays.
 */
public class FavoriteListActivity extends BaseActivity {
    private ListView listView;

    /**
     * Favourite rows loaded from the database. The list, the adapter and onPause all use this same
     * list object, so a favourite_flag change made anywhere shows up in each of them.
     */
    private List<SnoreData> snoreDataList;

    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;

    private ImageView favoriteButton;
    private ImageView playButton;

    /**
     * The SnoreData selected in the list. The skip buttons and onCompletion find the neighbouring
     * item by its identity through indexOf.
     */
    private SnoreData currentPlaySnoreData;
    private SharedPreferences mDefaultPreferences;
    private ProgressDialog mProgressDialog;
    private ProgressDialog mDriveProgressDialog;
    private Handler mHandler;
    private ArrayList<Chat> mMessageList;
    private EditText mMessageSendEditText;
    private DriveServiceHelper mDriveServiceHelper;
    /**
     * Absolute path of the recording to upload, saved when sign-in starts and read again once the
     * sign-in result comes back.
     */
    private String uploadFilePath;
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_OPEN_DOCUMENT = 2;


    /**
     * createDisplay must run before any findViewById call here, because it is the method that
     * calls setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mDefaultPreferences = CommonUtil.getDefaultSharedPreferences(FavoriteListActivity.this);
        // Database access is serialized on the shared lock object, and the connection is closed as
        // soon as the list has been read.
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(FavoriteListActivity.this);
            // お気に入りデータにしたSnoreDataを取得
            snoreDataList = db.getFavoriteList();
            db.close();
        }
        // 表示設定
        createDisplay();

        setProgressDialog();
        setDriveProgressDialog();


        // シークバーの設定を表示しておく
        seekBar = (SeekBar) findViewById(R.id.report_record_detail_snore_seekbar);
        seekBar.setVisibility(View.GONE);
        // Only user-driven changes seek the player. The programmatic setProgress calls from
        // onPlayMusic and the skip buttons would otherwise feed back into seekTo on every tick.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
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

        // 波形表示の設定を表示しておく
        WaveformView waveTextView = (WaveformView) findViewById(R.id.waveform);
        waveTextView.setVisibility(View.GONE);
        // Every waveform callback is empty, so touching the waveform does nothing; it is display
        // only. It stays hidden until a recording has been loaded.
        waveTextView.setListener(new WaveformView.WaveformListener() {
            @Override
            public void waveformTouchStart(float x) {

            }

            @Override
            public void waveformTouchMove(float x) {

            }

            @Override
            public void waveformTouchEnd() {

            }

            @Override
            public void waveformFling(float x) {

            }

            @Override
            public void waveformDraw() {

            }

            @Override
            public void waveformZoomIn() {
            }

            @Override
            public void waveformZoomOut() {
            }
        });

        // Hides the selected-recording date label until SoundLoadAsync fills it in.
        deselectSnoreSound();

        // Header
        ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
    /**
     * Spinner shown while SoundLoadAsync decodes a recording. It cannot be cancelled, so the user
     * waits for onPostExecute to dismiss it.
     */
    private void setProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.label_loading));
        mProgressDialog.setCancelable(false);
    }

    /**
     * A second non-cancellable spinner with its own message, shown for the whole Drive sign-in and
     * upload chain. Each success or failure branch in handleSignInResult dismisses it.
     */
    private void setDriveProgressDialog() {
        mDriveProgressDialog = new ProgressDialog(this);
        mDriveProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDriveProgressDialog.setMessage(getString(R.string.progress_dialog_message));
        mDriveProgressDialog.setCancelable(false);
    }

    /**
     * Inflates the layout and binds the adapter to snoreDataList. A tap on a row selects it
     * without starting playback.
     */
    protected void createDisplay() {
        setContentView(R.layout.favorite_list);
        // レイアウト設定
        listView = (ListView) findViewById(R.id.favoriteListView);
        // Single-choice mode lets the adapter ask isItemChecked to highlight the selected row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        FavoriteListAdapter adapter = new FavoriteListAdapter(this, snoreDataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SnoreData select = snoreDataList.get(position);
                selectSnoreSound(select, true);
            }
        });
        setPlayerButton();
        setFavoriteListCount();
    }


    /**
     * Shows the premium-dependent maximum and the number of rows still flagged, for example "3/10"
     * when three of the loaded rows have favorite_flag 1 and the limit is 10. Non-premium users
     * also get the free-plan suffix after the maximum.
     */
    private void setFavoriteListCount() {
        TextView favoriteListMaxSize = findViewById(R.id.favoriteListMaxSize);
        TextView count = findViewById(R.id.count);
        // Premium users get an empty suffix, so only the maximum label is shown.
        String freeStates = CommonUtil.isBillingPremium(this) ? "" : getString(R.string.app_billing_free_states);
        favoriteListMaxSize.setText(getString(R.string.max_favorite_count, CommonUtil.getMaxFavoriteCount(this)) + freeStates);
        int cnt = 0;
        for (SnoreData snore : snoreDataList) {
            if (snore.favorite_flag == 1) {
                cnt += 1;
            }
        }
        String maxFavoritCount = CommonUtil.getMaxFavoriteCount(this) + "";
        count.setText(cnt + "/" + maxFavoritCount);
    }

    /**
     * Refreshes the controller icons and listeners each time the screen returns to the foreground,
     * so they follow the premium state at that moment.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // いびきプレイヤーのボタン表示を設定する
        setPlayerButton();
    }

    /**
     * Playback pauses whenever the activity leaves the foreground, and the seek-bar polling stops
     * with it. Only when the activity is finishing is the player released and the favourite edits
     * written to the database.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // 音声の中断
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.selector_controller_play);
            try {
                // The try absorbs the NullPointerException thrown when onPlayMusic has already set
                // seekbarHandler to null after an IllegalStateException.
                seekbarHandler.removeCallbacks(onPlayMusic);
            } catch (Exception ex) {
            }
        }

        // アクティビティが終了する場合
        if (isFinishing()) {
            // 音声の解放
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            synchronized (SleepDataDatabase.lock_obj) {
                // お気に入りを解除したSnoreDataをDBのお気に入りから外す
                SleepDataDatabase db = new SleepDataDatabase(getApplicationContext());
                boolean isChanged = false;
                // Any row whose flag is 0 when the screen closes is removed from the database
                // favourites. Rows flagged and then unflagged again before leaving are kept,
                // because only the final flag counts.
                for (SnoreData snoreData : snoreDataList) {
                    if (snoreData.favorite_flag == 0) {
                        db.removeSnoreDataFromFavorite(snoreData);
                        isChanged = true;
                    }
                }
                db.close();

                // 変更があれば同期サービスを開始する
                if (isChanged) {
                    ((BaseApplication) this.getApplicationContext()).startSyncService();
                }
            }
        }
    }

    /**
     * Releases the player if onPause has not already done so, and stops any pending seek-bar
     * update.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // ハンドラの解除
        try {
            if (seekbarHandler != null) {
                seekbarHandler.removeCallbacks(onPlayMusic);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Looks up the controller views again and attaches new listeners on every call. Calling it
     * from both createDisplay and onResume replaces the listeners rather than adding more.
     */
    private void setPlayerButton() {
        favoriteButton = (ImageView) findViewById(R.id.report_record_detail_snore_controller_star);
        playButton = (ImageView) findViewById(R.id.report_record_detail_snore_controller_play);
        ImageView leftButton = (ImageView) findViewById(R.id.report_record_detail_snore_controller_skip_prev);
        ImageView rightButton = (ImageView) findViewById(R.id.report_record_detail_snore_controller_skip_next);
        ImageView leftFFButton = (ImageView) findViewById(R.id.report_record_detail_snore_controller_fast_rewind);
        ImageView rightFFButton = (ImageView) findViewById(R.id.report_record_detail_snore_controller_fast_forward);
        ImageView exportButton = (ImageView) findViewById(R.id.report_record_detail_snore_controller_export);

        // 課金状態を調べて表示を出し分ける
        if (CommonUtil.isBillingPremium(this)) {
            // お気に入り状態で星の表示を変える
            if (currentPlaySnoreData == null || currentPlaySnoreData.favorite_flag != 1) {
                favoriteButton.setImageResource(R.drawable.controller_star_off);
            } else {
                favoriteButton.setImageResource(R.drawable.controller_star_on);
            }
            playButton.setImageResource(R.drawable.selector_controller_play);
            leftButton.setImageResource(R.drawable.selector_controller_skip_prev);
            rightButton.setImageResource(R.drawable.selector_controller_skip_next);
            leftFFButton.setImageResource(R.drawable.selector_controller_fast_rewind);
            rightFFButton.setImageResource(R.drawable.selector_controller_fast_forward);
            exportButton.setImageResource(R.drawable.selector_controller_export);
        } else {
            favoriteButton.setImageResource(R.drawable.controller_star_off_lock);
            playButton.setImageResource(R.drawable.controller_play_lock);
            leftButton.setImageResource(R.drawable.controller_skip_previous_lock);
            rightButton.setImageResource(R.drawable.controller_skip_next_lock);
            leftFFButton.setImageResource(R.drawable.controller_fast_rewind_lock);
            rightFFButton.setImageResource(R.drawable.controller_fast_forward_lock);
            exportButton.setImageResource(R.drawable.controller_export_off_lock);
        }

        // お気に入りの指定または解除
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The premium prompt is checked only when the stored expiry value is 0. A user
                // with any non-zero expiry value goes straight on to the toggle.
                long expireDate = mDefaultPreferences.getLong("preference_auth_expire_date_key", 0L);
                if (expireDate == 0 && showNoBillingDialog()) {
                    return;
                }

                if (currentPlaySnoreData == null) {
                    return;
                }
                // お気に入りマークが付いている状態であればアラートダイアログ表示 → お気に入りを解除
                if (currentPlaySnoreData.favorite_flag == 1) {
                    showRemoveFavotiteAlertDialog();
                    favoriteButton.setImageResource(R.drawable.controller_star_off);
                    currentPlaySnoreData.favorite_flag = 0;
                } else {
                    // お気に入りを追加
                    favoriteButton.setImageResource(R.drawable.controller_star_on);
                    currentPlaySnoreData.favorite_flag = 1;
                }
                // リスト再表示
                ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });

        // Toggles pause and play on the existing player. When mediaPlayer is null, because nothing
        // has been prepared yet, the tap does nothing.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showNoBillingDialog()) {
                    return;
                }
                // 音声の再生・停止
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playButton.setImageResource(R.drawable.selector_controller_play);
                        try {
                            seekbarHandler.removeCallbacks(onPlayMusic);
                        } catch (Exception ex) {
                        }
                    } else {
                        mediaPlayer.start();
                        playButton.setImageResource(R.drawable.selector_controller_pause);
                        try {
                            // Removes any pending update before posting a new one so two polling
                            // loops never run at the same time. The handler is recreated here if
                            // onPlayMusic cleared it.
                            seekbarHandler.removeCallbacks(onPlayMusic);
                        } catch (Exception ex) {
                        }
                        if (seekbarHandler == null) {
                            seekbarHandler = new Handler();
                        }
                        seekbarHandler.postDelayed(onPlayMusic, 100);
                    }
                }
            }
        });
        // Moves to the previous item and keeps the current play/pause state. There is no wrap at
        // the first item: index 0 does nothing.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showNoBillingDialog()) {
                    return;
                }
                // 前のいびき音声を選択する
                if (currentPlaySnoreData != null) {
                    int index = snoreDataList.indexOf(currentPlaySnoreData);
                    if (index != 0) {
                        selectSnoreSound(snoreDataList.get(index - 1), mediaPlayer.isPlaying());
                    }
                }
            }
        });
        // Moves to the next item and wraps from the last to the first. For example, with 4 items
        // index 3 selects index 0, and with 1 item the same recording is selected again.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showNoBillingDialog()) {
                    return;
                }
                // 次のいびき音声を選択する（末尾なら先頭に戻る）
                if (currentPlaySnoreData != null) {
                    int index = snoreDataList.indexOf(currentPlaySnoreData);
                    if (index >= snoreDataList.size() - 1) {
                        selectSnoreSound(snoreDataList.get(0), mediaPlayer.isPlaying());
                    } else {
                        selectSnoreSound(snoreDataList.get(index + 1), mediaPlayer.isPlaying());
                    }
                }
            }
        });
        leftFFButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showNoBillingDialog()) {
                    return;
                }
                // サウンドを戻す
                if (currentPlaySnoreData == null || mediaPlayer == null) {
                    return;
                }
                // Works in milliseconds, the same unit the seek bar uses, since its maximum is set
                // from getDuration.
                int position = mediaPlayer.getCurrentPosition();
                // Steps back 10 s (10,000 ms), so 25,000 becomes 15,000. Positions within the first
                // 10 s go to 0.
                position -= 1000 * 10;
                if (position < 0) {
                    position = 0;
                    mediaPlayer.seekTo(position);
                } else {
                    mediaPlayer.seekTo(position);
                }
                seekBar.setProgress(position);
            }
        });
        rightFFButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showNoBillingDialog()) {
                    return;
                }
                // サウンドを進める
                if (currentPlaySnoreData == null || mediaPlayer == null) {
                    return;
                }
                // Adds 10 s and clamps to the track length. For example, at 25,000 ms in a 30,000
                // ms track, 35,000 becomes 30,000.
                int position = mediaPlayer.getCurrentPosition();
                position += 1000 * 10;
                if (position > mediaPlayer.getDuration()) {
                    position = mediaPlayer.getDuration();
                    mediaPlayer.seekTo(position);
                } else {
                    mediaPlayer.seekTo(position);
                }
                seekBar.setProgress(position);
            }
        });

        // Opens the Drive confirmation dialog only when a recording is selected. Its Yes button
        // calls back into requestSignIn.
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showNoBillingDialog()) {
                    return;
                }
                if (currentPlaySnoreData != null) {
                    UploadDriveDialogFragment.showDialog(FavoriteListActivity.this);
                }
            }
        });
    }

    // 非プレミアムな場合はダイアログを表示し、trueを返す
    private boolean showNoBillingDialog() {
        if (!CommonUtil.isBillingPremium(getApplicationContext())) {
            ((BaseApplication) getApplication()).analyticsBillingRoteType = 9;
            DialogUtil.LockPremiumPromotionFragment promotionFragment = new DialogUtil.LockPremiumPromotionFragment();
            promotionFragment.showNow(getSupportFragmentManager(), DialogUtil.LockPremiumPromotionFragment.class.getName());
            return true;
        }
        return false;
    }

    /**
     * When the item is already selected and the user is premium, the player is rebuilt without
     * reloading the waveform. Otherwise the checked row moves to the new item, any playback is
     * paused, and the waveform is decoded again before playback is prepared.
     */
    private void selectSnoreSound(SnoreData newData, boolean isPlay) {
        if (currentPlaySnoreData != null) {
            if (currentPlaySnoreData == newData && CommonUtil.isBillingPremium(this)) {
                playSnoreSound(isPlay);
                return;
            }
            // Unchecks the old row before checking the new one so only one row is highlighted.
            listView.setItemChecked(snoreDataList.indexOf(currentPlaySnoreData), false);
        }

        listView.setItemChecked(snoreDataList.indexOf(newData), true);

        ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
        currentPlaySnoreData = newData;

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.selector_controller_play);
            try {
                seekbarHandler.removeCallbacks(onPlayMusic);
            } catch (Exception ex) {
            }
        }
        // isPlay is passed through to playSnoreSound, so the new recording starts on its own only
        // when the caller asked for it.
        SoundLoadAsync task = new SoundLoadAsync(isPlay);
        // Recordings are read from the "snoer" folder under the app's private files directory,
        // using the path stored in the SnoreData.
        File directory = new File(getFilesDir(), "snoer");
        task.execute(new File(directory, currentPlaySnoreData.path).getAbsolutePath());
    }

    private void deselectSnoreSound() {
        TextView dateText = (TextView) findViewById(R.id.report_record_detail_snore_select_audio_date);
        dateText.setVisibility(View.GONE);
    }

    /**
     * Releases any old player before creating a new one, so at most one MediaPlayer exists at a
     * time. The recording is prepared synchronously on the calling thread.
     */
    private void playSnoreSound(final boolean isPlay) {
        // 音声再生を準備する
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        File directory = new File(getFilesDir(), "snoer");
        File file = new File(directory, currentPlaySnoreData.path);
        try {
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Resets the seek bar to the new track: its maximum becomes the duration in ms
                    // and its progress goes back to 0.
                    mp.seekTo(0);
                    seekBar.setMax(mp.getDuration());
                    seekBar.setProgress(0);
                    if (isPlay) {
                        playButton.setImageResource(R.drawable.selector_controller_pause);
                        mediaPlayer.start();
                        try {
                            seekbarHandler.removeCallbacks(onPlayMusic);
                        } catch (Exception ex) {
                        }
                        if (seekbarHandler == null) {
                            seekbarHandler = new Handler();
                        }
                        seekbarHandler.post(onPlayMusic);
                    } else {
                        playButton.setImageResource(R.drawable.selector_controller_play);
                    }
                }
            });
            // When a track ends, the next one is selected and played, wrapping to the first after
            // the last. This keeps playing through the whole list.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 再生が終了したら次の音声を再生する
                    int index = snoreDataList.indexOf(currentPlaySnoreData);
                    if (index >= snoreDataList.size() - 1) {
                        selectSnoreSound(snoreDataList.get(0), true);
                    } else {
                        selectSnoreSound(snoreDataList.get(index + 1), true);
                    }
                }
            });
            // The seek bar is shown only once prepare has succeeded. On an IOException it keeps
            // its previous visibility and a toast is shown instead.
            seekBar.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(this, "いびきファイルの読込に失敗しました");
        }
    }

    /**
     * The last argument is a preference key passed to the shared info dialog helper.
     */
    private void showRemoveFavotiteAlertDialog() {
        DialogUtil.InfoDialog.showDialog(
                this,
                getString(R.string.favorite_release_alert_title),
                getString(R.string.favorite_release_alert_message),
                "remove_favorite_dialog_show_key");
    }

    /**
     * Saves the selected recording's path before leaving for the sign-in screen, because the
     * upload runs later from onActivityResult. It asks only for the email and the DRIVE_FILE
     * scope.
     */
    public void requestSignIn() {
        File directory = new File(getFilesDir(), "snoer");

        uploadFilePath = new File(directory, currentPlaySnoreData.path).getAbsolutePath();
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Only a successful sign-in result that carries data starts the upload. Other results are
     * passed to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent resultData) {
        if (requestCode == REQUEST_CODE_SIGN_IN
                && resultCode == Activity.RESULT_OK
                && resultData != null) {
            // The sign-in result is handled later through post rather than inline in this
            // callback.
            post(new Runnable() {
                @Override
                public void run() {
                    handleSignInResult(resultData);
                }
            });
        }

        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Runs the upload as a chain of asynchronous tasks: read the signed-in account, build a Drive
     * client whose credential uses only the DRIVE_FILE scope, create a file, then save the
     * recording's contents under its own file name into that file ID. Each failing step dismisses
     * the spinner and shows its own error dialog.
     */
    private void handleSignInResult(Intent result) {
        mDriveProgressDialog.show();
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleAccount) {

                        GoogleAccountCredential credential =
                                GoogleAccountCredential.usingOAuth2(
                                        FavoriteListActivity.this, Collections.singleton(DriveScopes.DRIVE_FILE));
                        credential.setSelectedAccount(googleAccount.getAccount());
                        Drive googleDriveService =
                                new Drive.Builder(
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
                                        // uploadFilePath was set by requestSignIn, so this is the
                                        // recording that was selected when the upload was
                                        // confirmed.
                                        File file = new File(uploadFilePath);
                                        mDriveServiceHelper.saveFile(fileId, file.getName(), file)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        // 失敗時は onFailure 側で通知する
                                                        if (!task.isSuccessful()) {
                                                            return;
                                                        }
                                                        mDriveProgressDialog.dismiss();
                                                        DialogUtil.showSimpleFragmentDialog(
                                                                FavoriteListActivity.this, "", 0, R.string.google_drive_title, R.string.shared_complite);
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        mDriveProgressDialog.dismiss();
                                                        DialogUtil.showSimpleFragmentDialog(
                                                                FavoriteListActivity.this, "", 0, R.string.google_drive_title, R.string.google_drive_crate_file_error);
                                                    }
                                                });
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                mDriveProgressDialog.dismiss();
                                DialogUtil.showSimpleFragmentDialog(
                                        FavoriteListActivity.this, "", 0, R.string.google_drive_error_title, R.string.google_drive_crate_file_error);
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mDriveProgressDialog.dismiss();
                        DialogUtil.showSimpleFragmentDialog(
                                FavoriteListActivity.this, "", 0, R.string.google_drive_error_title, R.string.google_drive_signin_error);
                    }
                });
    }

    /**
     * A null value means onPlayMusic stopped after an IllegalStateException. The play paths create
     * a new Handler before posting again.
     */
    private Handler seekbarHandler = new Handler();

    /**
     * Self-rescheduling poll: every 100 ms it copies the player position into the seek bar while
     * the position is within the duration. It stops when removeCallbacks is called, when
     * mediaPlayer is null, or when the player throws IllegalStateException.
     */
    private Runnable onPlayMusic = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                try {
                    int position = mediaPlayer.getCurrentPosition();
                    if (position <= mediaPlayer.getDuration()) {
                        seekBar.setProgress(position);
                    }
                    seekbarHandler.postDelayed(onPlayMusic, 100);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // After this the handler is null, which the try blocks around removeCallbacks
                    // elsewhere depend on.
                    seekbarHandler.removeCallbacks(onPlayMusic);
                    seekbarHandler = null;
                }
            }
        }
    };

    public static class UploadDriveDialogFragment extends DialogFragment {

        /**
         * Removes any dialog already shown under the same tag and commits that at once, so a
         * repeated tap never stacks two confirmation dialogs.
         */
        public static void showDialog(FragmentActivity activity) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment prev = fragmentManager.findFragmentByTag(UploadDriveDialogFragment.class.getName());
            if (prev != null) {
                transaction.remove(prev);
                transaction.commitNow();
            }
            UploadDriveDialogFragment dialog = new UploadDriveDialogFragment();
            dialog.showNow(fragmentManager, UploadDriveDialogFragment.class.getName());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getContext())
                    .setTitle(R.string.google_drive_title)
                    .setMessage(R.string.google_drive_confirm_message)
                    .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The cast means this dialog can only be shown from
                            // FavoriteListActivity, which showDialog's single caller does.
                            FavoriteListActivity activity = (FavoriteListActivity) getActivity();
                            activity.requestSignIn();
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .create();
        }
    }

    /**
     * Decodes a recording into a SoundFile off the UI thread for the waveform view, while the
     * loading spinner blocks input. The constructor flag says whether playback should start once
     * loading is done.
     */
    private class SoundLoadAsync extends AsyncTask<String, Integer, SoundFile> {
        boolean isPlayImmediately;

        public SoundLoadAsync(final boolean isPlayImmediately) {
            this.isPlayImmediately = isPlayImmediately;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected SoundFile doInBackground(String... paths) {

            SoundFile soundFile = null;
            try {

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float density = metrics.density;
                // Decodes at the screen width in pixels. On an IOException or an invalid input the
                // result stays null, and onPostExecute still runs.
                soundFile = SoundFile.create(paths[0], null, metrics.widthPixels);
            } catch (IOException e) {
                e.printStackTrace();

            } catch (SoundFile.InvalidInputException e) {
                e.printStackTrace();
            }

            return soundFile;
        }

        @Override
        protected void onPostExecute(final SoundFile result) {
            super.onPostExecute(result);
            // The UI update is queued through post, and playback is prepared only after the
            // waveform has been set.
            post(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                    // お気に入りか否かで、お気に入りボタンの表示を変える
                    if (currentPlaySnoreData.favorite_flag == 1) {
                        favoriteButton.setImageResource(R.drawable.controller_star_on);
                    } else {
                        favoriteButton.setImageResource(R.drawable.controller_star_off);
                    }
                    // サウンドの日時を表示する
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(currentPlaySnoreData.start_date);
                    TextView dateText = (TextView) findViewById(R.id.report_record_detail_snore_select_audio_date);
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(DateFormat.format("yyyy/MM/dd kk:mm:ss", cal));

                    WaveformView waveformView = (WaveformView) findViewById(R.id.waveform);
                    waveformView.setVisibility(View.VISIBLE);
                    int color = getResources().getColor(R.color.report_record_snore_big_volume);

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    float density = metrics.density;
                    waveformView.setColor(color);
                    waveformView.setSoundFile(result);
                    waveformView.recomputeHeights(density);
                    // A start of 0, an end of maxPos and an offset of 0 show the whole recording
                    // in the waveform at once.
                    int startPos = 0;
                    int endPos = waveformView.maxPos();
                    int offset = 0;
                    waveformView.setParameters(startPos, endPos, offset);
                    // プレミアムの場合は再生を準備する
                    if (CommonUtil.isBillingPremium(FavoriteListActivity.this)) {
                        playSnoreSound(isPlayImmediately);
                    }
                }
            });
        }
    }

    /**
     * Adapter over the same snoreDataList. Each row shows the recording date and a star the user
     * can tap to toggle favourite_flag directly.
     */
    public class FavoriteListAdapter extends ArrayAdapter<SnoreData> {
        private LayoutInflater inflater;

        //ListAdapterのコンストラクタ
        public FavoriteListAdapter(Context context, List<SnoreData> data) {
            super(context, 0, data);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        //リストが表示される度に呼び出される関数
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is passed in, so every visible property is set
            // again below for the current position.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.favorite_list_item, null);
            }
            final SnoreData data = getItem(position);
            // 日時とお気に入りマークをセット
            TextView textView = (TextView) view.findViewById(R.id.snoreDate);
            final ImageView star = (ImageView) view.findViewById(R.id.star);

            final View footerDivider = view.findViewById(R.id.footer_divider);
            final View footerDivider2 = view.findViewById(R.id.footer_divider2);
            // The last row gets the second footer divider in place of the normal one.
            if (getCount() - 1 == position) {
                footerDivider.setVisibility(View.GONE);
                footerDivider2.setVisibility(View.VISIBLE);
            } else {
                footerDivider.setVisibility(View.VISIBLE);
                footerDivider2.setVisibility(View.GONE);
            }
            textView.setText(DateFormat.format("yyyy/MM/dd kk:mm:ss", data.start_date));
            if (data.favorite_flag == 1) {
                star.setImageResource(R.drawable.controller_star_on);
            } else {
                star.setImageResource(R.drawable.controller_star_off);
            }
            // The tap changes only the in-memory flag; onPause persists it later. When the row is
            // the current selection, the player's star is updated to match.
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // お気に入りを編集してリフレッシュする
                    data.favorite_flag = data.favorite_flag == 1 ? 0 : 1;
                    if (data.favorite_flag == 1) {
                        star.setImageResource(R.drawable.controller_star_on);
                    } else {
                        star.setImageResource(R.drawable.controller_star_off);
                        showRemoveFavotiteAlertDialog();
                    }
                    if (currentPlaySnoreData == data) {
                        if (data.favorite_flag == 1) {
                            favoriteButton.setImageResource(R.drawable.controller_star_on);
                        } else {
                            favoriteButton.setImageResource(R.drawable.controller_star_off);
                        }
                    }
                }
            });
            // The selected row gets a translucent white background and all others are transparent.
            // selectSnoreSound calls notifyDataSetChanged so this is redrawn.
            if (listView.isItemChecked(position)) {
                view.setBackgroundColor(Color.parseColor("#3f" + "ffffff"));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            return view;
        }
    }


}
