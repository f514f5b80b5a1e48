/*
 * Shows a swipeable daily sleep report, one page per tracking record of the month that holds the
 * opened record. onCreate and onActivityResult load that month's records and all earlier ones from
 * SleepDataDatabase under its shared lock. The pager adapter inflates each page, fills in dates
 * and the self-rating, and starts an AsyncTask that loads sensor values, computes rates over the
 * combined list and draws the charts. Page controls delete a record, toggle whether it is active,
 * edit its times or share a cropped screenshot. Counters and dates in the default
 * SharedPreferences decide whether a 3-record or 10-record sharing prompt appears after a save,
 * and the prompts write those keys back.
 */
package jp.co.evrerio.sleep.pokemedi.report;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.growthhack.FaceBookShare2;
import jp.co.evrerio.sleep.pokemedi.growthhack.TutorialDialog;
import jp.co.evrerio.sleep.pokemedi.growthhack.TutorialReportDailyDialog;
import jp.co.evrerio.sleep.pokemedi.growthhack.TweetActivity;
import jp.co.evrerio.sleep.pokemedi.lib.chart.TrackingDataChart;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.pokemedi.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.ToastUtil;

import org.achartengine.GraphicalView;

/**
 * 睡眠の日別レポート画面
 *
 */
public class ReportDairyActivity extends ReportBaseActivity implements TutorialDialog.ITutorial {
    // ダイアログ種別 削除
    private static final int DIALOG_DELETE = 2;
    /**
     * Managed-dialog ids. Ids 1 (active toggle), 2 (delete) and 3 (action menu) are built in the
     * Bundle overload of onCreateDialog because they need the record passed in the args. Id 4
     * (help) is built in the no-argument overload.
     */
    private static final int DIALOG_ACTIVE_SELECT = 1;
    private static final int DIALOG_ACTION_SELECT = 3;
    private static final int DIALOG_HELP = 4;
    private ViewPager mViewPager;
    /**
     * Set true when a sound starts, and set false by the player's error and completion listeners,
     * which lock on the player object while doing so.
     */
    private boolean mPlaying;
    private MediaPlayer mMediaPlayer;
    /**
     * Current adapter. It is replaced on each reload in onActivityResult, and
     * SelectSnsFragmentDialog reads it to reach the page on screen.
     */
    DairyPagerAdapter pager;
    /**
     * Records of the displayed month, one pager page each and in this order. onSaveInstanceState
     * indexes it with the pager's current item.
     */
    private List<TrackingData> m_tracking_data_list;
    /**
     * Multiplies the 18 and 12 sizes of the text spans into pixel sizes.
     */
    private float density;
    /**
     * Set when the tutorial should appear. onWindowFocusChanged shows it once and clears it.
     */
    private boolean mTutorialFlag;
    private SharedPreferences mDefaultPreferences;
    private ImageView pager_left;
    private ImageView pager_right;
    /**
     * The earlier records followed by the month's records. The rate calculation reads it by
     * absolute index, so the order of the two parts matters.
     */
    private List<TrackingData> mAllTrackingDataList;
    /**
     * Count of records placed before the month's records in mAllTrackingDataList, so index
     * before_cur_month_data_count + position is the same record as
     * m_tracking_data_list.get(position). Example: with 40 earlier records, page 2 maps to index
     * 42.
     */
    private int before_cur_month_data_count;
    private View mHelpViwe;

    /**
     * Builds the screen for a record id taken from saved state or from the intent, which gives -1
     * when the extra is absent. The prompt logic runs only on a fresh launch, so recreating the
     * activity does not re-show a sharing prompt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_daily);
        density = getResources().getDisplayMetrics().density;

        mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // When TutorialReportDailyDialog.dissmisDialog returns true, the tutorial is queued for
        // onWindowFocusChanged.
        if(TutorialReportDailyDialog.dissmisDialog(this)){
            mTutorialFlag = true;
        }

        // Creates the single MediaPlayer that selfRateSoundPlay reuses for every sound.
        setMediaPlayer();

        int tracking_id;
        // On re-creation, the id saved by onSaveInstanceState is used instead of the intent's, so
        // the page the user had open comes back rather than the page first launched.
        if (savedInstanceState != null) {
            tracking_id = savedInstanceState.getInt("tracking_id");
        } else {
            tracking_id = getIntent().getIntExtra("tracking_id", -1);

            // Only a launch flagged as following a finished save sets the lock-screen flags and
            // may show the tutorial or a sharing prompt.
            if (getIntent().getBooleanExtra("tracking_save_comp", false)) {
                //ダイアログ表示のための設定
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

                //チュ―トリアル
                if (!mDefaultPreferences.getBoolean("report_daily_tutorial_key", false)) {
                    // チュートリアルを表示
                    mTutorialFlag = true;
                } else {
                    //トラッキングデータの数
                    int count = mDefaultPreferences.getInt("tracking_data_count_key", 0);
                    // Today at 00:00:00.000 local time. Each stored prompt date below must fall
                    // strictly before this instant, that is on an earlier day, for its prompt to
                    // show.
                    Calendar todayCal = Calendar.getInstance();
                    todayCal.setTimeInMillis(System.currentTimeMillis());
                    todayCal.set(Calendar.HOUR_OF_DAY, 0);
                    todayCal.set(Calendar.MINUTE, 0);
                    todayCal.set(Calendar.SECOND, 0);
                    todayCal.set(Calendar.MILLISECOND, 0);

                    // Unset date keys read as 0, the epoch, which is always before today, so dates
                    // never hold back a first prompt.
                    boolean sns3Post = mDefaultPreferences.getBoolean("promotion_sns_3days_post_key", false);
                    boolean sns3NoThankYiu = mDefaultPreferences.getBoolean("promotion_sns_3days_no_thank_you_key", false);
                    Calendar sns3LastDate = Calendar.getInstance();
                    sns3LastDate.setTimeInMillis(mDefaultPreferences.getLong("promotion_sns_3days_date_key", 0));

                    boolean sns10NoThankYiu = mDefaultPreferences.getBoolean("promotion_sns_10days_no_thank_you_key", false);
                    Calendar sns10LastDate = Calendar.getInstance();
                    sns10LastDate.setTimeInMillis(mDefaultPreferences.getLong("promotion_sns_10days_date_key", 0));

                    // The last post time moved nine days forward. The 10-record prompt needs this
                    // to be before today's midnight. Example: a post on the 1st at 21:00 becomes
                    // the 10th at 21:00, so the prompt can show from the 11th.
                    Calendar snsLastDate = Calendar.getInstance();
                    snsLastDate.setTimeInMillis(mDefaultPreferences.getLong("sns_post_last_date_key", 0));
                    snsLastDate.add(Calendar.DAY_OF_MONTH, 9);

                    // Needs three or more records, no 3-day prompt date of today, no recorded post
                    // and no decline. The 10-record branch below requires sns3Post to be true, so
                    // it is reachable only after onActivityResult has recorded a share.
                    if (count >= 3
                            && sns3LastDate.before(todayCal)
                            && !sns3Post
                            && !sns3NoThankYiu) {

                        // 3回以上記録したらSNS投稿ダイアログを出す
                        Sns3DaysFragment snsDialog = new Sns3DaysFragment();
                        // commitAllowingStateLoss adds the prompt even if the activity state was
                        // already saved. In that case the transaction can be lost instead of
                        // throwing an exception.
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(snsDialog, Sns3DaysFragment.class.getName());
                        ft.commitAllowingStateLoss();

                    } else if (count >= 10
                            && sns10LastDate.before(todayCal)
                            && snsLastDate.before(todayCal)
                            && sns3Post
                            && !sns3NoThankYiu
                            && !sns10NoThankYiu) {

                        // 10回以上記録したらSNS投稿ダイアログを出す
                        Sns10DaysFragment snsDialog = new Sns10DaysFragment();
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(snsDialog, Sns10DaysFragment.class.getName());
                        ft.commitAllowingStateLoss();
                    }
                }
            }
        }

        // Stays at the first page if the id is not found in the month's list.
        int curr_index = 0;
        // Every database access in this class, including the background load task, holds
        // SleepDataDatabase.lock_obj, so these reads do not interleave with a page load.
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(this);
            TrackingData cur_tracking_data = db.getTrackingData(tracking_id);

            // An unknown id, including -1 from a missing extra, closes the screen before any view
            // setup. Nothing after this return runs.
            if (cur_tracking_data == null) {
                finish();
                return;
            }

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(cur_tracking_data.getEndDate());

            // The month list must be non-empty for get(0). The earlier-records list is fetched up
            // to the end date of the month's first entry.
            m_tracking_data_list = db.getAvailableMonthlyTrackingDataList(cal, false);
            mAllTrackingDataList = db
                    .getAvailableTrackingDataListUntil(m_tracking_data_list.get(0)
                            .getEndDate());
            db.close();
        }

        for (int i = 0; i < m_tracking_data_list.size(); i++) {
            TrackingData td = m_tracking_data_list.get(i);
            if (td.getId() == tracking_id) {
                curr_index = i;
                break;
            }
        }

        // Taken before addAll so that it counts only the earlier records, not the month's.
        before_cur_month_data_count = mAllTrackingDataList.size();
        mAllTrackingDataList.addAll(m_tracking_data_list);

        // Both pager arrows start hidden.
        setArrows();

        mViewPager = (ViewPager)findViewById(R.id.pager);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pagerIndex) { }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }

            @Override
            public void onPageScrollStateChanged(int arg0) { }
        });

        // Passing false for smoothScroll to setCurrentItem jumps straight to the opened record
        // without animating through the earlier pages.
        pager = new DairyPagerAdapter(this, m_tracking_data_list);
        mViewPager.setAdapter(pager);
        mViewPager.setCurrentItem(curr_index, false);
    }

    /**
     * Saves the id of the page on screen rather than its index, so onCreate can find that record
     * again in a freshly queried list.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(
                "tracking_id",
                m_tracking_data_list.get(mViewPager.getCurrentItem()).getId());
    }

    /**
     * Chooses the window background by orientation on every start. Any other orientation value
     * leaves the background as it is.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Window window = getWindow();
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setBackgroundDrawableResource(R.drawable.background_l);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.setBackgroundDrawableResource(R.drawable.background);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Drops the window background while the activity is stopped. onStart sets it again before
        // the screen is shown next.
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * Inflates the help dialog body and starts loading url in its WebView. The inflated root is
     * returned so onCreateDialog can wrap it in a dialog and later find the WebView to stop
     * loading.
     */
    private View createHelpWebView(String url) {

        View view = getLayoutInflater().inflate(R.layout.webview_dialog, null);
        WebView webView = (WebView)view.findViewById(R.id.webview);

        webView.setTag(view);

        webView.setWebViewClient(new WebViewClient() {
            // Returning true consumes every navigation request, so taps on links inside the help
            // page load nothing.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            // On a load error the page is hidden, the network error message is shown and the help
            // dialog is closed.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                webView.setVisibility(View.GONE);
                Toast.makeText(webView.getContext(),
                        R.string.network_error_msg, Toast.LENGTH_LONG).show();
                dismissDialog(DIALOG_HELP);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // The progress wrapper stays visible only while loading is below 100 percent and is
            // hidden once it reaches 100.
            @Override
            public void onProgressChanged(WebView webv, int newProgress) {
                View pBarWrapper = view.findViewById(R.id.ProgressBarWrapper01);
                ProgressBar pBar = (ProgressBar)view.findViewById(R.id.ProgressBar01);
                pBar.setProgress(newProgress);
                if (newProgress == 100) {
                    pBarWrapper.setVisibility(View.GONE);
                } else {
                    pBarWrapper.setVisibility(View.VISIBLE);
                }
            }
        });
        // Loading starts before the settings are applied. clearCache(true) also removes cached
        // files on disk, so each new help dialog fetches the page again.
        webView.loadUrl(url);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.clearCache(true);

        return view;
    }

    /**
     * Prepares one non-looping player on the music stream. Both listeners only reset mPlaying to
     * false.
     */
    private void setMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(false);

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                synchronized (mMediaPlayer) {
                    mPlaying = false;
                }
                // Returning true marks the error as handled, so the player does not also call the
                // completion listener.
                return true;
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mMediaPlayer != null) {
                    synchronized (mMediaPlayer) {
                        mPlaying = false;
                    }
                }
            }
        });
    }

    /**
     * Resets the shared player so it can take a new source in any state, then loads, prepares and
     * starts the raw resource on the calling thread. Any exception leaves mPlaying false.
     */
    private void selfRateSoundPlay(int resId) {
        try {
            mMediaPlayer.reset();
            setDataSourceFromResource(getResources(), mMediaPlayer, resId);
            mMediaPlayer.prepare(); // might be too long to block UI thread
            mMediaPlayer.start();
            mPlaying = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            mPlaying = false;
        }

    }

    /**
     * openRawResourceFd returns null for a raw resource stored compressed. In that case no data
     * source is set on the player.
     */
    private void setDataSourceFromResource(Resources resources, MediaPlayer player, int res) throws IOException {
        AssetFileDescriptor afd =  resources.openRawResourceFd(res);
        if (afd != null) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor may be closed as soon as setDataSource has returned.
            afd.close();
        }
    }

    private void setArrows(){
        pager_left = (ImageView) findViewById(R.id.pager_left);
        pager_right = (ImageView) findViewById(R.id.pager_right);
        pager_left.setVisibility(View.INVISIBLE);
        pager_right.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows both arrows, then hides the left one on the first page and the right one on the last.
     * Example: with length 5, index 0 hides left and index 4 hides right. With length 1 both stay
     * hidden.
     */
    private void setPagerArrowAnimation(int i, int length){
        pager_left.setVisibility(View.VISIBLE);
        pager_right.setVisibility(View.VISIBLE);

        if(i == 0){
            pager_left.setVisibility(View.INVISIBLE);
        }

        if(i == length - 1){
            pager_right.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Request 0 comes from the time editor that a page's time area opens. Requests 102 to 104 come
     * from the three choices of SelectSnsFragmentDialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 0){
            if (resultCode == RESULT_OK) {
                // A result id of -1 changes nothing. Otherwise the same month lookup as in
                // onCreate runs again, and a new adapter replaces the old one, so every page is
                // rebuilt with the edited times.
                int tracking_id = data.getIntExtra("tracking_id", -1);
                if (tracking_id != -1) {
                    int curr_index = 0;
                    synchronized (SleepDataDatabase.lock_obj) {
                        SleepDataDatabase db = new SleepDataDatabase(this);
                        TrackingData cur_tracking_data = db
                                .getTrackingData(tracking_id);
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(cur_tracking_data.getEndDate());

                        m_tracking_data_list = db
                                .getAvailableMonthlyTrackingDataList(cal, false);
                        mAllTrackingDataList = db
                                .getAvailableTrackingDataListUntil(m_tracking_data_list.get(0)
                                        .getEndDate());

                        db.close();
                    }

                    for (int i = 0; i < m_tracking_data_list.size(); i++) {
                        TrackingData td = m_tracking_data_list.get(i);
                        if (td.getId() == tracking_id) {
                            curr_index = i;
                            break;
                        }
                    }

                    before_cur_month_data_count = mAllTrackingDataList.size();
                    mAllTrackingDataList.addAll(m_tracking_data_list);

                    pager = new DairyPagerAdapter(this, m_tracking_data_list);
                    mViewPager.setAdapter(pager);
                    mViewPager.setCurrentItem(curr_index, false);
                }
            }
        }else if(requestCode == 102
                || requestCode == 103
                || requestCode == 104){
            // The third choice counts as a post whatever its result code, while the first two need
            // RESULT_OK.
            if(resultCode == RESULT_OK
                    || requestCode == 104){

                // 投稿した場合は再表示しないようにする
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
                // Marking the 3-record prompt as posted stops it and makes the 10-record prompt
                // eligible. The stamp under sns_post_last_date_key feeds the nine-day check in
                // onCreate.
                preference.edit().putBoolean("promotion_sns_3days_post_key", true).commit();
                CommonUtil.stampDate(this, "sns_post_last_date_key", 0);
            }
        }

    }

    /**
     * Captures view, which callers pass as the window's decor view, and writes the part covering
     * the page's share layout as share.jpg in app-private storage. It returns that file, or
     * returns null after a toast if an IOException occurs.
     */
    final File getSnsImagePath(View view, View currentPageView) {

        View share_button = currentPageView.findViewById(R.id.report_daily_share_button);
        TextView rateNoticeMsgTextView = (TextView)currentPageView.findViewById(R.id.rate_notice_msg);
        TextView deepSleepRateLabel = (TextView)currentPageView.findViewById(R.id.report_daily_deep_sleep_rate_label);
        TextView deepSleepRateValueLabel = (TextView)currentPageView.findViewById(R.id.report_daily_deep_sleep_rate);
        TextView powerdByTestView = (TextView)currentPageView.findViewById(R.id.powerdByTextView);

        // Overlays are switched for the capture: the credit line is shown, and the share button,
        // the deep sleep labels and any visible rate notice are hidden. All of them are put back
        // after a successful write.
        powerdByTestView.setVisibility(View.VISIBLE);
        share_button.setVisibility(View.INVISIBLE);
        // Remembers whether the notice was showing, so that only a notice that was visible is
        // restored afterwards.
        boolean rateNoticeMsgFlag = false;
        if(rateNoticeMsgTextView.getVisibility() == View.VISIBLE){
            rateNoticeMsgFlag = true;
            rateNoticeMsgTextView.setVisibility(View.INVISIBLE);
        }

        deepSleepRateLabel.setVisibility(View.INVISIBLE);
        deepSleepRateValueLabel.setVisibility(View.INVISIBLE);

        Bitmap itemBitmap = null;
        String file_path = "share.jpg";
        FileOutputStream out = null;
        try {
            //ここで画面をキャプチャする
            view.setDrawingCacheEnabled(true);
            view.destroyDrawingCache();
            itemBitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            //-------------------SNSで投稿用--------------------
            // 投稿画像の作成
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            ViewGroup shareLayout = (ViewGroup) currentPageView.findViewById(R.id.report_daily_share_layout);
            Rect rect = new Rect();

            shareLayout.getGlobalVisibleRect(rect);

            // RGB_565 holds no alpha channel. The bitmap is exactly as wide and as tall as the
            // share layout itself.
            Bitmap bitmap = Bitmap.createBitmap(shareLayout.getWidth(), shareLayout.getHeight(), Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(bitmap);
            // Shifting up by the layout's top coordinate in the window puts that row at y=0. There
            // is no horizontal shift, so the crop starts at x 0. Example: a layout at top 240 with
            // height 900 captures window rows 240 to 1139.
            canvas.drawBitmap(itemBitmap, 0, -rect.top, null);
            itemBitmap.recycle();

            // Compressed to JPEG at quality 100 in memory, then written in one call. MODE_PRIVATE
            // replaces any earlier share.jpg rather than appending to it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();

            byte[] w = os.toByteArray();
            os.close();

            out = openFileOutput(file_path, MODE_PRIVATE);
            out.write(w, 0, w.length);
            out.flush();

            bitmap.recycle();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(ReportDairyActivity.this,
                    R.string.share_image_error, Toast.LENGTH_LONG).show();
            return null;
        } finally {
            // The stream is closed on both the success and the failure path, and an error while
            // closing is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ;
                }
            }
        }

        share_button.setVisibility(View.VISIBLE);
        if(rateNoticeMsgFlag){
            rateNoticeMsgTextView.setVisibility(View.VISIBLE);
        }
        deepSleepRateLabel.setVisibility(View.VISIBLE);
        deepSleepRateValueLabel.setVisibility(View.VISIBLE);
        powerdByTestView.setVisibility(View.GONE);

        // Built from getFilesDir, this is the directory that openFileOutput writes to, so the
        // FileProvider and file-URI callers find the same file.
        return new File(getFilesDir(), file_path);
    }

    /**
     * Handles only the help dialog. Callers run removeDialog before showDialog, so this runs again
     * each time and a fresh WebView starts loading.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            case DIALOG_HELP:
                View helpViwe = createHelpWebView(getString(R.string.help_url) + "/suimin_hyouka.html");
                dialog = DialogUtil.createWebViewDialog(this, R.string.dialog_report_top_help_title,
                        android.R.drawable.ic_menu_help, helpViwe);

                // Stops any page load still in progress when the help dialog closes, including a
                // close caused by the WebView error handler.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        WebView webView = (WebView)helpViwe.findViewById(R.id.webview);
                        webView.stopLoading();
                    }
                });
                break;
        }

        return dialog;
    }

    /**
     * Builds the dialogs that need the record, passed in args under the key tracking_data. Every
     * caller removes the dialog first, so these are rebuilt with the current args rather than
     * reused from an earlier showing.
     */
    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        Dialog dialog = super.onCreateDialog(id, args);

        if (id == DIALOG_DELETE || id == DIALOG_ACTIVE_SELECT) {
            final TrackingData tracking_data = (TrackingData) args.getSerializable("tracking_data");
            if(id == DIALOG_DELETE){
                // OK deletes the record under the database lock and then closes the whole screen
                // instead of refreshing the pager. Cancel does nothing.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(
                                getString(R.string.dialog_tracking_data_delete_title))
                        .setMessage(R.string.dialog_tracking_data_delete_msg)
                        .setPositiveButton(getString(R.string.label_ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        synchronized (SleepDataDatabase.lock_obj) {
                                            SleepDataDatabase db = new SleepDataDatabase(ReportDairyActivity.this);
                                            db.deleteTrackingData(tracking_data.getId());
                                            db.close();
                                        }

                                        finish();

                                    }
                                })
                        .setNegativeButton(R.string.label_cancel, null)
                        .create();
            }else if(id == DIALOG_ACTIVE_SELECT){
                // The preselected index is 0 for an active record and 1 otherwise, the same
                // mapping that setActive(which == 0) uses below.
                final int select_itme;
                if (tracking_data.isActive()) {
                    select_itme = 0;
                } else {
                    select_itme = 1;
                }

                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_tracking_data_active_title))
                        .setSingleChoiceItems(R.array.tracking_data_active_set,
                                select_itme,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Picking the item that is already selected writes
                                        // nothing. A change is saved, and notifyDataSetChanged
                                        // rebuilds every page because getItemPosition returns
                                        // POSITION_NONE, so the rates are recomputed.
                                        if (select_itme != which) {
                                            tracking_data.setActive(which == 0);
                                            synchronized (SleepDataDatabase.lock_obj) {
                                                SleepDataDatabase db = new SleepDataDatabase(ReportDairyActivity.this);
                                                db.activeTrackingData(
                                                        tracking_data.getId(),
                                                        tracking_data.isActive());
                                                db.close();
                                            }

                                            pager.notifyDataSetChanged();
                                        }
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.label_cancel, null)
                        .create();
            }
        } else if (id == DIALOG_ACTION_SELECT) {
            // Item 0 opens the active toggle and any other item opens the delete confirmation,
            // both with the same args.
            final Bundle args2 = args;
            dialog = new AlertDialog.Builder(this)
                    .setTitle(
                            getString(R.string.dialog_tracking_data_action_title))
                    .setItems(R.array.tracking_data_action_set2,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        removeDialog(DIALOG_ACTIVE_SELECT);
                                        showDialog(DIALOG_ACTIVE_SELECT, args2);
                                    } else {
                                        removeDialog(DIALOG_DELETE);
                                        showDialog(DIALOG_DELETE, args2);
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.label_cancel, null)
                    .create();
        }

        return dialog;
    }

    /**
     * Shows the tutorial on the first focus change after it was requested. The flag is cleared
     * first, so later focus changes do not show it again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(mTutorialFlag){
            mTutorialFlag = false;

            TutorialReportDailyDialog.showDialog(this);
        }
    }

    /**
     * Supplies the tutorial with the screen root and with the self-rate radio group found from the
     * pager's root view.
     */
    @Override
    public View[] getTargetViews() {
        View rootLayout = findViewById(R.id.FrameLayout1);
        View view = mViewPager.getRootView();

        View[] views;
        if (view == null) {
            views = new View[2];
            views[0] = rootLayout;
        } else {
            View selfRateLayout = view.findViewById(R.id.report_daily_rate_radioGroup);
            views = new View[] { rootLayout, selfRateLayout };
        }

        return views;
    }

    /**
     * Builds one page per record. Page views are cached by record id in views and their load tasks
     * in asyncTasks, and destroyItem drops both entries.
     */
    class DairyPagerAdapter extends PagerAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private List<TrackingData> mTrackingDataList;
        /**
         * Parsed from a string preference with the default "420" and passed to
         * CommonUtil.calcSleepRate. A stored value that is not a number makes the constructor
         * throw NumberFormatException.
         */
        private long mIdealSleepTime;
        private List<String> mSleepRatelabel;
        /**
         * Keyed by record id rather than position, so a page that is still instantiated can be
         * found again.
         */
        SparseArray<View> views = new SparseArray<View>();
        SparseArray<TrackingDataLoadTask> asyncTasks = new SparseArray<TrackingDataLoadTask>();
        /**
         * The page last passed to setPrimaryItem, which is the one on screen. Both share actions
         * capture this view.
         */
        View primaryView;

        public DairyPagerAdapter(Context context, List<TrackingData> tracking_data_list) {
            mContext = context;
            mTrackingDataList = tracking_data_list;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mIdealSleepTime = Integer.parseInt(getSharedPreferences("alarm_common_preference", MODE_PRIVATE)
                    .getString(getString(R.string.setting_common_alarm_ideal_sleep_time_key), "420"));
            mSleepRatelabel = Arrays.asList(getResources().getStringArray(R.array.rate_set));
        }

        @Override
        public int getCount() {
            return mTrackingDataList.size();
        }

        /**
         * Each page object is its own root view.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * POSITION_NONE marks every existing page as stale, so notifyDataSetChanged destroys all
         * pages and instantiates them again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            primaryView = (View) object;
        }

        /**
         * Reuses the cached view for the record if there is one. Otherwise it inflates a page,
         * wires its buttons, fills the date and rating fields at once and starts a background load
         * for the charts and rates. In both cases the view is added to the container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final TrackingData trackingData;
            final int no;
            synchronized (SleepDataDatabase.lock_obj) {
                SleepDataDatabase db = new SleepDataDatabase(mContext);
                trackingData = mTrackingDataList.get(position);
                // The value from getTrackingDataSameDayNo is shown as "#n" by setDateText, and 0
                // hides that label.
                no = db.getTrackingDataSameDayNo(trackingData);

                db.close();
            }

            View view = views.get(trackingData.getId());

            if(view == null){
                view = mInflater.inflate(R.layout.report_daily_item, null);

                View delete_button = view.findViewById(R.id.report_daily_delete_button);
                // The record is kept on the button's tag, and the click builds its Bundle from
                // that tag.
                delete_button.setTag(trackingData);
                delete_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tracking_data", (TrackingData)v.getTag());
                        removeDialog(DIALOG_DELETE);
                        showDialog(DIALOG_DELETE, bundle);
                    }
                });

                View back_button = view.findViewById(R.id.report_daily_back);
                back_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                setShareButton(view);

                setDateText(view, trackingData, no, position);

                // Prev and next move one page from the position captured when the page was built.
                // Example: page 3 moves to 2 or 4. The first page hides prev and the last page
                // hides next.
                View prev_button = view.findViewById(R.id.report_daily_prev);
                prev_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(position - 1, true);
                    }
                });

                View next_button = view.findViewById(R.id.report_daily_next);
                next_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(position + 1, true);
                    }
                });

                prev_button.setVisibility(View.VISIBLE);
                next_button.setVisibility(View.VISIBLE);


                if (position == 0) {
                    prev_button.setVisibility(View.INVISIBLE);
                }

                if (position == mTrackingDataList.size() - 1) {
                    next_button.setVisibility(View.INVISIBLE);
                }

                ViewGroup graphChartLayout = (ViewGroup) view.findViewById(R.id.report_daily_graph_chart_layout);
                // 棒グラフ
                TrackingDataChart trackingChart = new TrackingDataChart();

                ViewGroup radarChartViweLayout = (ViewGroup) view.findViewById(R.id.radarChartViweLayout);
                // Tapping the radar chart area opens the help page. removeDialog makes
                // onCreateDialog build a new WebView each time.
                radarChartViweLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(DIALOG_HELP);
                        showDialog(DIALOG_HELP);
                    }
                });
                RadarChartViwe radarChart = new RadarChartViwe(mContext);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                radarChart.setLayoutParams(lp);
                radarChartViweLayout.addView(radarChart, 0);
                // Draws the chart with a null rate list before data arrives. setSleepRate later
                // redraws it with the computed rates.
                radarChart.setChartBitmap(null,mSleepRatelabel, 5);

                GraphicalView graphView = trackingChart.initExecute(mContext);
                if (graphView != null) {
                    // Inserted at child index 1 of the chart layout, after its first child.
                    graphChartLayout.addView(graphView, 1);
                }

                // The task gets the page position so it can locate the record in
                // mAllTrackingDataList.
                TrackingDataLoadTask task
                        = new TrackingDataLoadTask(mContext, view,
                        trackingData, trackingChart, radarChart, position);
                // Runs on AsyncTask's default executor. doInBackground ignores the empty String
                // array.
                task.execute(new String[0]);

                views.put(trackingData.getId(), view);
                asyncTasks.put(trackingData.getId(), task);

                // The record stored on the page's tag lets destroyItem find the cache keys.
                view.setTag(trackingData);
            }

            container.addView(view);
            return view;
        }

        /**
         * A tap opens the three-way service chooser. A long press instead captures the page and
         * hands it to an email chooser with device details in the body.
         */
        private void setShareButton(View view) {
            ImageButton share_button = (ImageButton) view.findViewById(R.id.report_daily_share_button);
            share_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectSnsFragmentDialog snsDialog = new SelectSnsFragmentDialog();
                    snsDialog.show(getSupportFragmentManager(), SelectSnsFragmentDialog.class.getName());
                }
            });

            share_button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //シェアする画像のUriを取得
                    Uri uri = FileProvider.getUriForFile(ReportDairyActivity.this, "jp.co.evrerio.deepsleep.pokemedi.fileprovider", getSnsImagePath(getWindow().getDecorView(), primaryView));


                    // The capture and the content URI were both produced in the call above, and
                    // getUriForFile requires the authority string to match a provider the app
                    // declares.
                    if (uri != null) { //シェアする画像があるときだけメニューを表示
                        //シェアのためのIntentを作る
                        //EXTRA_STREAMに画像のUriを渡す
                        try {
                            PackageInfo package_info = null;
                            try {
                                Application app = getApplication();
                                package_info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // The second setType replaces text/plain, so the chooser lists apps
                            // that handle message/rfc822. The read-grant flag lets the chosen app
                            // open the content URI.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.email_address) });
                            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                            intent.setType("message/rfc822");

                            // Body lines with the device name, the model, the SDK level and the
                            // app's version name.
                            String device = "\ndevice:" + Build.DEVICE;
                            String model = "\nmodel :" + Build.MODEL;
                            String sdk = "\nSDK   :" + Build.VERSION.SDK;
                            String app_ver = "\nAPPVER:" + package_info.versionName;

                            intent.putExtra(Intent.EXTRA_TEXT, device + model + sdk + app_ver + "\n");
                            // createChooser with a null title uses the system default title. If no
                            // activity can handle the intent, the catch below shows a toast.
                            startActivity(Intent.createChooser(intent, null));

                        }catch (ActivityNotFoundException e){
                            Toast.makeText(ReportDairyActivity.this, "client not found", Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                }
            });
        }

        /**
         * Runs on the UI thread after the task has updated the chart. It repaints the chart,
         * writes the deep sleep percentage and makes the chart area open the full-graph screen for
         * this record.
         */
        private void setGraph(
                TrackingDataChart trackingDataChart, TrackingData trackingData,
                View view) {

            TextView deepSleepRateTextView = (TextView) view.findViewById(R.id.report_daily_deep_sleep_rate);
            View graphChartTouch = view.findViewById(R.id.report_daily_graph_chart_touch_view);

            trackingDataChart.rePaint();

            long deep_sleep_time = trackingData.getDeep_sleep_time();
            final TextAppearanceSpan cyanTextAppearanceSpan = new TextAppearanceSpan(
                    "sans-serif", Typeface.BOLD, (int)(18 * density), new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed}
                    },
                    new int[] {
                            Color.parseColor("#ffffff")}
            ), null);

            SpannableStringBuilder sb = new SpannableStringBuilder();

            // A deep sleep time of -1 is shown as a dash.
            if(deep_sleep_time == -1L){
                sb.append("-");
            }else {
                // The tracking term is rounded down to a multiple of 10000 before dividing, and a
                // term under 10000 shows a dash instead of dividing by zero. Example: a term of
                // 28,805,000 becomes 28,800,000, and a deep time of 7,200,000 gives
                // 100*7,200,000/28,800,000 = 25.
                long tracking_term = trackingData.getTrackingEndDate() - trackingData.getTrackingStartDate();
                long limited_tracking_term = tracking_term - (tracking_term % 10000);
                sb.append(limited_tracking_term == 0 ? "-" : 100*deep_sleep_time/limited_tracking_term + "");
            }

            // Only the % sign gets the bold white span at 18 times density.
            int start = sb.length();
            sb.append("%");
            sb.setSpan(cyanTextAppearanceSpan, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            deepSleepRateTextView.setText(sb);

            graphChartTouch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(ReportDairyActivity.this, ReportDairyFullTrackingGraphActivity.class);
                    intent.putExtra("tracking_id", trackingData.getId());
                    startActivity(intent);
                }
            });
        }

        /**
         * Removes the cache entries and cancels the page's task with interruption, so its
         * onPostExecute does not run for a view that is gone. The next instantiateItem for the
         * same record inflates a new view.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            TrackingData td = (TrackingData) ((View) object).getTag();
            views.remove(td.getId());

            TrackingDataLoadTask task = asyncTasks.get(td.getId());
            if (task != null) {
                task.cancel(true);
            }
            asyncTasks.remove(td.getId());

            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Averages the rates that are not -1, rounds the result for the total label, then redraws
         * the radar chart with the full list. Example: [80, -1, 60, 70, -1, 90] sums to 300 over 4
         * entries and shows 75.
         */
        private void setSleepRate(View view, List<Integer> rateList, RadarChartViwe radarChart) {

            TextView todalSleepRateTextView = (TextView)view.findViewById(R.id.report_daily_total_sleep_rate);

            float avg = 0f;
            int count = 0;
            for (int i = 0; i < rateList.size(); i++) {
                int rate = rateList.get(i);
                if (rate != -1) {
                    avg += rate;
                    count++;
                }
            }

            // An empty list, or one with only -1 entries, shows a dash instead of dividing by
            // zero.
            if (count == 0) {
                todalSleepRateTextView.setText("-");
            } else {
                avg = avg/count;
                todalSleepRateTextView.setText(Math.round(avg) +"");
            }

            radarChart.setChartBitmap(rateList, mSleepRatelabel, 5);

            radarChart.invalidate();
        }

        /**
         * Fills the date, weekday, optional "#n", bed and wake times, duration and self-rating. It
         * also wires the time area to the editor, whose result comes back through onActivityResult
         * with request 0.
         */
        private void setDateText(View view, final TrackingData trackingData, int no, int position) {
            TextView startDateTextView = (TextView) view.findViewById(R.id.report_daily_start_date_text);
            TextView startWeekTextView = (TextView) view.findViewById(R.id.report_daily_start_week_text);
            TextView endDateTextView = (TextView) view.findViewById(R.id.report_daily_end_date_text);
            TextView endWeekTextView = (TextView) view.findViewById(R.id.report_daily_end_week_text);
            TextView noTextView = (TextView) view.findViewById(R.id.report_daily_no_text);
            TextView bedTimeTextView = (TextView) view.findViewById(R.id.report_daily_bedtime);
            TextView wakeUpTimeTextView = (TextView) view.findViewById(R.id.report_daily_waketime);
            TextView sleepTimeTextView = (TextView) view.findViewById(R.id.report_daily_sleeptime);

            View time_layout = view.findViewById(R.id.report_daily_time_layout);
            time_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReportDairyActivity.this, ReportLogAddActivity.class);
                    intent.putExtra("tracking_id", trackingData.getId());
                    startActivityForResult(intent, 0);
                }
            });

            Calendar start_tracking_cal = Calendar.getInstance();
            start_tracking_cal.setTimeInMillis(trackingData.getStartDate());

            Calendar end_tracking_cal = Calendar.getInstance();
            end_tracking_cal.setTimeInMillis(
                    trackingData.getEndDate());

            // Both the date and the weekday label come from the end (wake) time, so a night that
            // crosses midnight is listed under the morning's date.
            String start_date_str = (String) DateFormat.format(
                    getString(R.string.md_date_format), end_tracking_cal);
            String start_week_str = (String) DateFormat.format("(E)", end_tracking_cal);
            startDateTextView.setText(start_date_str);
            startWeekTextView.setText(start_week_str);

            // Saturday and Sunday get their own colors, and every other day uses the base text
            // color.
            if (end_tracking_cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                startWeekTextView.setTextColor(getResources().getColor(R.color.report_day_saturday));
            } else if (end_tracking_cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                startWeekTextView.setTextColor(getResources().getColor(R.color.report_day_sunday));
            } else {
                startWeekTextView.setTextColor(getResources().getColor(R.color.report_base_text));
            }

            if (no == 0) {
                noTextView.setVisibility(View.GONE);
            } else {
                noTextView.setText("#" + no);
                noTextView.setVisibility(View.VISIBLE);
            }

            bedTimeTextView.setText(DateFormat.format("kk:mm", start_tracking_cal));
            wakeUpTimeTextView.setText(DateFormat.format("kk:mm", end_tracking_cal));

            // Duration in milliseconds between the record's start and end times.
            long sleep_time = end_tracking_cal.getTimeInMillis() - start_tracking_cal.getTimeInMillis();

            final TextAppearanceSpan cyanTextAppearanceSpan = new TextAppearanceSpan(
                    "sans-serif", Typeface.BOLD, (int)(12 * density), new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed}
                    },
                    new int[] {
                            Color.parseColor("#ffffff")}
            ), null);

            final TextAppearanceSpan cyanTextAppearanceSpan2 = new TextAppearanceSpan(
                    "sans-serif", Typeface.BOLD, (int)(12 * density), new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed}
                    },
                    new int[] {
                            Color.parseColor("#ffffff")}
            ), null);

            SpannableStringBuilder sb = new SpannableStringBuilder();
            // Whole hours, then the minutes left over. Example: 27,000,000 ms gives 7 hours and 30
            // minutes.
            int hour = (int) (sleep_time / (60 * 60 * 1000));
            int minute = (int) ((sleep_time % (60 * 60 * 1000)) / (60 * 1000));

            // Hours are shown when they are non-zero, or as "0h" when the duration is under a
            // minute, so the label is never empty. Minutes appear only when non-zero. Example:
            // 2,700,000 ms shows "45min" and 7,200,000 shows "2h".
            if(hour != 0 ||
                    (hour == 0 && minute == 0)){

                sb.append(hour + "");
                int start = sb.length();
                sb.append("h");
                sb.setSpan(cyanTextAppearanceSpan, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if(minute != 0){

                sb.append(minute + "");
                int start = sb.length();
                sb.append("min");
                sb.setSpan(cyanTextAppearanceSpan2, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            sleepTimeTextView.setText(sb);

            DeepRadioGroup group = (DeepRadioGroup)view.findViewById(R.id.report_daily_rate_radioGroup);
            // Rates 1 to 5 check radio0 to radio4. Any other value leaves the group as it was
            // inflated.
            switch (trackingData.getSelf_rate()) {
                case 1:
                    group.check(R.id.radio0);
                    break;
                case 2:
                    group.check(R.id.radio1);
                    break;
                case 3:
                    group.check(R.id.radio2);
                    break;
                case 4:
                    group.check(R.id.radio3);
                    break;
                case 5:
                    group.check(R.id.radio4);
                    break;
                default:
                    break;
            }

            // The listener is set after the initial check, so restoring the stored rate does not
            // write it back to the database.
            group.setOnCheckedChangeListener(new DeepRadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(DeepRadioGroup group, int checkedId) {
                    // A checked id that matches none of the five buttons saves rate 0.
                    int rate = 0;
                    switch (checkedId) {
                        case R.id.radio0:
                            rate = 1;
                            break;
                        case R.id.radio1:
                            rate = 2;
                            break;
                        case R.id.radio2:
                            rate = 3;
                            break;
                        case R.id.radio3:
                            rate = 4;
                            break;
                        case R.id.radio4:
                            rate = 5;
                            break;
                        default:
                            break;
                    }
                    SleepDataDatabase db = new SleepDataDatabase(ReportDairyActivity.this);
                    db.ratingTrackingData(trackingData.getId(), rate);
                }
            });
        }

        /**
         * Loads one page's sensor values and rates off the UI thread and then fills in the page.
         * The bedtime and wake time rows stay disabled until it finishes.
         */
        private class TrackingDataLoadTask extends AsyncTask<String, Integer, Boolean> {
            private List<Integer> mRateList;
            private Context mContext;
            private int mPosition;
            private TrackingData mTrackingData;
            private TrackingDataChart mTrackingChart;
            private RadarChartViwe mRadarChart;
            private View mView;

            public TrackingDataLoadTask(Context context, View view, TrackingData trackingData,
                                        TrackingDataChart trackingChart, RadarChartViwe radarChart, int position) {
                mContext = context;
                mTrackingData = trackingData;
                mView = view;
                mTrackingChart = trackingChart;
                mPosition = position;
                mRadarChart = radarChart;
            }

            @Override
            protected void onPreExecute() {
                // The second spinner appears only when a chart exists, but onPostExecute hides
                // both spinners either way.
                mView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
                if(mTrackingChart != null) {
                    mView.findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
                }

                mView.findViewById(R.id.report_daily_bedtime_layout).setEnabled(false);
                mView.findViewById(R.id.report_daily_waketime_layout).setEnabled(false);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                synchronized (SleepDataDatabase.lock_obj) {
                    SleepDataDatabase db = new SleepDataDatabase(mContext);
                    // The loaded values are stored on the record object itself, and the chart
                    // update and the rate calculation below read them from there.
                    mTrackingData.setAccelerometerValuesList(db.getTrackingDataValue(mTrackingData.getId()));
                    db.close();
                }

                // Only an active record gets computed rates. An inactive one gets six -1 entries,
                // which setSleepRate shows as a dash and which keep the rate notice hidden.
                if (mTrackingData.isActive()) {
                    // The absolute index points at this record within the combined list of earlier
                    // and month records.
                    mRateList = CommonUtil.calcSleepRate(
                            mAllTrackingDataList,
                            mTrackingData,
                            before_cur_month_data_count + mPosition,
                            mIdealSleepTime);
                } else {
                    mRateList = new ArrayList<Integer>();
                    for (int i = 0; i < 6; i++) {
                        mRateList.add(-1);
                    }
                }

                // Stays true when there is no chart. Otherwise the chart's update result decides
                // whether the graph error label is shown.
                boolean tracking_graph_stats = true;
                if(mTrackingChart != null) {
                    tracking_graph_stats = mTrackingChart.update(mTrackingData);
                }

                return tracking_graph_stats;
            }

            @Override
            protected void onPostExecute(Boolean tracking_graph_stats) {
                // Skips all UI work when the activity is finishing, for example after a delete or
                // the back button.
                if (!ReportDairyActivity.this.isFinishing()) {
                    TextView rateNoticeMsgTextView = (TextView)mView.findViewById(R.id.rate_notice_msg);
                    // The notice is shown for an active record whose rate at index 3 is -1, so
                    // mRateList must hold at least four entries.
                    if (mTrackingData.isActive()
                            && mRateList.get(3) == -1) {
                        rateNoticeMsgTextView.setVisibility(View.VISIBLE);
                    } else {
                        rateNoticeMsgTextView.setVisibility(View.INVISIBLE);
                    }

                    setSleepRate(mView, mRateList, mRadarChart);
                    if(mTrackingChart != null) {
                        setGraph(mTrackingChart, mTrackingData, mView);
                    }
                    mView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                    mView.findViewById(R.id.progressBar2).setVisibility(View.GONE);
                    mView.findViewById(R.id.report_daily_bedtime_layout).setEnabled(true);
                    mView.findViewById(R.id.report_daily_waketime_layout).setEnabled(true);
                    mView.findViewById(R.id.trackingGraphErrorMsgLabel).setVisibility(
                            (tracking_graph_stats) ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Lists three services. Each choice first captures the current page through the hosting
     * ReportDairyActivity, then starts that service's screen with request code 102, 103 or 104,
     * and onActivityResult handles the result.
     */
    public static class SelectSnsFragmentDialog extends DialogFragment{
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            String[] snsStringArray = new String[] {
                    "Twitter",
                    "FaceBook",
                    "LINE"
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.promotion_sns_title)
                    .setItems(snsStringArray, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == 0){
                                // Twitter

                                ReportDairyActivity activity = (ReportDairyActivity)getActivity();
                                Uri uri = Uri.fromFile(activity.getSnsImagePath(activity.getWindow().getDecorView(),
                                        activity.pager.primaryView));


                                if (uri != null) { //シェアする画像があるとき

                                    GrowthHackDatabase db = new GrowthHackDatabase(getActivity());

                                    // Uses the stored message of type SNS when there is one,
                                    // otherwise the default string. The service URL is appended
                                    // after a space.
                                    String message = db.getMessage(GrowthHackDatabase.MessageType.SNS);
                                    if (message == null) {
                                        message = getString(R.string.default_sns_message);
                                    }

                                    Intent intent = new Intent(getActivity(), TweetActivity.class);
                                    intent.putExtra(Intent.EXTRA_TEXT, message + " " + getString(R.string.sns_url));
                                    // Only the file name is passed, and it matches the name that
                                    // getSnsImagePath writes in the app files directory.
                                    intent.putExtra("imagePath", "share.jpg");
                                    activity.startActivityForResult(intent, 102);

                                }
                            }else if(which == 1){
                                // Facebook

                                ReportDairyActivity activity = (ReportDairyActivity)getActivity();
                                Uri uri = Uri.fromFile(activity.getSnsImagePath(activity.getWindow().getDecorView(),
                                        activity.pager.primaryView));

                                if (uri != null) { //シェアする画像があるとき

                                    Intent intent = new Intent(getActivity(), FaceBookShare2.class);
                                    GrowthHackDatabase db = new GrowthHackDatabase(getActivity());

                                    String message = db.getMessage(GrowthHackDatabase.MessageType.SNS);
                                    if (message == null) {
                                        message = getString(R.string.default_sns_message);
                                    }

                                    intent.putExtra("content", message);
                                    intent.putExtra("url", getString(R.string.sns_url));
                                    intent.putExtra("imagePath", "share.jpg");
                                    activity.startActivityForResult(intent, 103);

                                }
                            }else if(which == 2){
                                // LINE

                                ReportDairyActivity activity = (ReportDairyActivity)getActivity();
                                //イメージ画像のファイルパス取得
                                File file = activity.getSnsImagePath(activity.getWindow().getDecorView(),
                                        activity.pager.primaryView);

                                // A VIEW intent whose URI embeds the image's path. It is started
                                // only if an installed activity resolves it, otherwise a not-found
                                // toast is shown.
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("line://msg/image/" + file.getPath()));
                                List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(intent, 0);

                                if(null != activityList && activityList.size() != 0){
                                    activity.startActivityForResult(intent, 104);
                                }else{
                                    ToastUtil.showToast(getActivity(), R.string.sns_app_not_found);
                                }
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.label_cancel), null);
            return builder.create();
        }
    }

    /**
     * Prompt shown from onCreate after ten records. Post, Another time and a cancel each stamp
     * promotion_sns_10days_date_key with 9 through CommonUtil.stampDate. No thanks instead sets
     * the 10-day decline flag that onCreate checks, and stamps nothing.
     */
    public static class Sns10DaysFragment extends DialogFragment{
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Cancel covers the back button and a touch outside, so dismissing the prompt this way
            // counts the same as Another time.
            CommonUtil.stampDate(getActivity(), "promotion_sns_10days_date_key", 9);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.promotion_sns_title)
                    .setMessage(R.string.promotion_sns_10days_msg)
                    .setPositiveButton(R.string.promotion_sns_post,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CommonUtil.stampDate(getActivity(), "promotion_sns_10days_date_key", 9);
                                    SelectSnsFragmentDialog snsDialog = new SelectSnsFragmentDialog();
                                    // Opens the chooser with this fragment's manager, and the
                                    // chooser's results come back through
                                    // ReportDairyActivity.onActivityResult.
                                    snsDialog.show(getFragmentManager(), SelectSnsFragmentDialog.class.getName());
                                }
                            })
                    .setNeutralButton(R.string.promotion_sns_no_thank_you,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                    preference.edit().putBoolean(
                                            "promotion_sns_10days_no_thank_you_key", true).commit();
                                }
                            })
                    .setNegativeButton(R.string.promotion_sns_another_time,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    CommonUtil.stampDate(getActivity(), "promotion_sns_10days_date_key", 9);
                                }
                            });

            return builder.create();
        }
    }

    /**
     * Prompt shown from onCreate after three records, built like the 10-record one but using the
     * 3-day keys and passing 1 to CommonUtil.stampDate.
     */
    public static class Sns3DaysFragment extends DialogFragment{
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            CommonUtil.stampDate(getActivity(), "promotion_sns_3days_date_key", 1);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.promotion_sns_title)
                    .setMessage(R.string.promotion_sns_3days_msg)
                    .setPositiveButton(R.string.promotion_sns_post,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    CommonUtil.stampDate(getActivity(), "promotion_sns_3days_date_key", 1);
                                    SelectSnsFragmentDialog snsDialog = new SelectSnsFragmentDialog();
                                    snsDialog.show(getFragmentManager(), SelectSnsFragmentDialog.class.getName());
                                }
                            })
                    .setNeutralButton(R.string.promotion_sns_no_thank_you,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                    // This decline also blocks the 10-record prompt, because its
                                    // condition in onCreate requires this flag to be false.
                                    preference.edit().putBoolean("promotion_sns_3days_no_thank_you_key", true).commit();
                                }
                            })
                    .setNegativeButton(R.string.promotion_sns_another_time,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    CommonUtil.stampDate(getActivity(), "promotion_sns_3days_date_key", 1);
                                }
                            });

            return builder.create();
        }
    }
}
