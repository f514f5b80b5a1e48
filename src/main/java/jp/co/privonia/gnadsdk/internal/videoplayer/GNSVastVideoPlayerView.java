/*
 * Plays one VAST video ad inside a FrameLayout, from loading the ad document through playback,
 * tracking and an end card. loadXml or loadUrl resets state and starts a GNSVastRequest. On
 * success the media file is checked against recorded bad URLs, downloaded or found in the disk
 * cache, and notifyVideoReady marks the ad ready. show() then builds the child views, sets the
 * video source and starts in-view checking. Visibility callbacks start or pause the VideoView, and
 * onPrepared runs preparedVideoPlayer, which starts a background thread that samples the position
 * every 250 ms to send tracking URLs and prepare the end card. Both threads share statusPlay,
 * currentPositionMs and the sent flags, and failures go through reportError.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.List;
import java.util.Set;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.common.GNUtil;
import jp.co.privonia.gnadsdk.internal.cache.GNSCacheService;
import jp.co.privonia.gnadsdk.internal.inview.GNSInViewCheck;
import jp.co.privonia.gnadsdk.internal.inview.GNSInViewCheckListener;
import jp.co.privonia.gnadsdk.internal.mediation.GNSPrefUtil;

/**
 * 動画広告再生ビュー
 */
public class GNSVastVideoPlayerView extends FrameLayout {

	private final GNAdLogger logger;
	/**
	 * Kept from the constructor and used to create every child view, downloader, tracking request
	 * and in-view checker.
	 */
	private Context context;
	/**
	 * Used only to start the click-through Intent; when it is null the click is logged as an error
	 * but click tracking is still sent.
	 */
	private Activity activity;
	/**
	 * Created by createUiVideoView and set to null by release; the tracking thread and the in-view
	 * listener test it for null before use.
	 */
	private VideoView videoView = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so UI
	 * updates from the tracking thread and from downloader callbacks are posted through it.
	 */
	private Handler handler = new Handler();

	/**
	 * The polling thread started by startTrackingThread; the isAlive check there keeps a second
	 * thread from starting while this one is still running.
	 */
	private Thread videoThread;
	/**
	 * A double copy of the duration, so the percent calculation in the tracking thread divides in
	 * floating point: 7500 / 30000.0 * 100 = 25.0.
	 */
	private double durationMs;

	private enum StatusPlayButton {
		PLAY, PAUSE
	}
	private StatusPlayButton statusPlayButton = StatusPlayButton.PLAY;

	/**
	 * PLAY once the in-view checker reports the view on screen and PAUSE once it reports it
	 * hidden; resumeVideoIfPlaying does nothing unless this is PLAY.
	 */
	private enum StatusPlayInView {
		PLAY, PAUSE,
	}
	/**
	 * Starts as PAUSE, so nothing plays before the first in-view report.
	 */
	private StatusPlayInView statusPlayInview = StatusPlayInView.PAUSE;

	/**
	 * 動画再生ステータス
	 */
	public enum StatusPlay {
		/** 再生前 */
		BEFOREPLAY,
		/** 再生中 */
		PLAYING,
		/** 一時停止 */
		SUSPENDED,
		/** 停止 */
		FINISHED
	}
	/**
	 * Lifecycle state, written on the UI side and read by the tracking thread, whose loop ends as
	 * soon as the value is no longer PLAYING.
	 */
	private StatusPlay statusPlay = StatusPlay.BEFOREPLAY;

	/**
	 * Last sampled position in milliseconds, written by the tracking thread, pauseVideoPlayer and
	 * onCompletion; it is the seek target on resume and the value put into CONTENTPLAYHEAD macros.
	 */
	private int currentPositionMs = 0;
	/**
	 * Zero until the MediaPlayer is prepared, which is why getDuration falls back to the parsed
	 * document's duration.
	 */
	private int durationMsInt = 0;
	/** インプレッショントラッキング送信済みフラグ */
	private boolean sentImpression = false;
	/** スタートトラッキング送信済みフラグ */
	private boolean sentStart = false;
	/** ファーストクォータイルトラッキング送信済みフラグ */
	private boolean sentFirstQuartile = false;
	/** ミッドポイントトラッキング送信済みフラグ */
	private boolean sentMidPoint = false;
	/** サードクォータイルトラッキング送信済みフラグ */
	private boolean sentThirdQuartile = false;
	/** 完了トラッキング送信済みフラグ */
	private boolean sentComplite = false;
	/** エンドカード表示済みフラグ  */
	private boolean isEndCardDisplayed = false;
	/** creativeViewトラッキング送信済みフラグ */
	private boolean sentCreativeView = false;

	/**
	 * Parsed ad document taken from vastRequest in the load callbacks; most playback paths read it
	 * without a null check, so they rely on a completed load.
	 */
	private GNSVastXmlParser vastXml;
	/**
	 * Offset trackings in milliseconds, taken from the parser when the tracking thread is created;
	 * each entry keeps its own sent flag.
	 */
	private List<GNSVastXmlParser.Tracking> progressTrackings;
	/**
	 * Offset trackings in percent of the duration, taken at the same moment as the millisecond
	 * list.
	 */
	private List<GNSVastXmlParser.Tracking> percentTrackings;

	/**
	 * A new request is created for every load, and the listener reads vastXml from whichever
	 * request is current.
	 */
	private GNSVastRequest vastRequest;

	/**
	 * The player handed over by onPrepared; it is needed for getDuration and setVolume, since
	 * VideoView offers no volume control.
	 */
	private MediaPlayer mediaPlayer;
	/** ミュートフラグ */
	private boolean muted = true;
	/** リソースロード設定完了 */
	private boolean flagVideoViewLoadSettingComplete = false;
	/** mediaPlayerの準備完了フラグ */
	private boolean mediaPlayerPrepared = false;

	/**
	 * Set by notifyVideoReady and cleared by showVideoLayout, so each load allows a single show()
	 * before another load is needed.
	 */
	private boolean isAdLoad = false;
	/**
	 * Read in onCompletion: true restarts the video, false shows the end card.
	 */
	private boolean autoLoop = false;
	/**
	 * Starts at the width declared in the ad document and is replaced by the cached file's
	 * metadata once the file is available.
	 */
	private int mediaFileWidth = 0;
	private int mediaFileHeight = 0;
	/**
	 * Non-null only while a check is running; startInViewCheck creates one only when this is null,
	 * so repeated starts do not stack timers.
	 */
	private GNSInViewCheck inViewCheck = null;
	/** inViewCheck で使用する、ViewがInViewか否かの判定比率(%) */
	private int inViewRatioPercent = 50;

	/********************************
	 * UIオブジェクト *
	 ********************************/

	private ImageView endCardImageView;
	/**
	 * Invisible until onCompletion, which shows it when the document has an HTML end card URL.
	 */
	private WebView endCardWebView;
	private ImageButton muteButton;
	private ImageButton replayButton;
	private Button playButton;
	private Button pauseButton;

	private TextView currentTimeLabel;
	private TextView durationLabel;
	/** 再生プログレスバー */
	private ProgressBar progressBar;
	/**
	 * Indeterminate spinner, shown while waiting for prepare or resume and hidden once the
	 * position first moves past zero.
	 */
	private ProgressBar loadingBar;
	/**
	 * Holds the current-time label, a slash and the duration label in one row.
	 */
	private LinearLayout playtimeLayout;
	private ImageButton closeButton;

	/********************************
	 * ViewVisibility状態変数 *
	 ********************************/

	private boolean visibilityMuteButton = true;
	/**
	 * Requested visibility for each control; the update methods combine these flags with the play
	 * status, so setting a flag alone does not force a control visible.
	 */
	private boolean visibilityProgressbar = true;
	private boolean visibilityCurrentTimeLabel = false;
	private boolean visibilityReplayButton = true;
	private boolean visibilityCloseButton = false;

	/**
	 * May be null; most call sites test it before calling.
	 */
	private GNSVastVideoPlayerListener videoListener;

	// videoview更新用Runnable 再試行回数
	private int runPreparedVideoPlayerErrorCount = 0;
	/** videoview描写更新用Runnable */
	private final Runnable runPreparedVideoPlayerRetry = new Runnable() {
		@Override
		public void run() {
			try {
				// preparedVideoPlayer can throw IllegalStateException while the MediaPlayer is not
				// yet usable, and this runnable retries it instead of failing. After a success the
				// counter goes back to zero, so every later resume gets a fresh budget.
				preparedVideoPlayer();
				// エラーが発生せずに正常にすすんだらカウントを初期化。
				runPreparedVideoPlayerErrorCount = 0;
			} catch (IllegalStateException ex) {
				// Failures 1 through 30 each schedule another try 100 ms later, so about 31 tries
				// over roughly three seconds are made before giving up.
				runPreparedVideoPlayerErrorCount++;
				logger.debug_i("GNSVastVideoPlayerView", "runPreparedVideoPlayerErrorCount = " + runPreparedVideoPlayerErrorCount + "/" + 30);

				if (runPreparedVideoPlayerErrorCount <= 30) {
					handler.postDelayed(runPreparedVideoPlayerRetry, 100);
				} else {
					logger.debug_e("GNSVastVideoPlayerView", "run PreparedVideoPlayer error");
					logger.debug_e("GNSVastVideoPlayerView", ex.getMessage());
				}
			}
		}
	};

	/**
	 * InViewListener ビューが表示領域に入った時や隠れた時のリスナー
	 */
	private GNSInViewCheckListener inViewListener = new GNSInViewCheckListener() {
		@Override
		public Boolean onChangeInView(Boolean isInView) {
			logger.debug_i("GNSVastVideoPlayerView", "onChangeInView isInView=" + isInView);

			if (isInView) {
				// Re-adds every created child that has no parent, which is how the controls first
				// get attached after createUiView.
				ensureUiAttached();
				if (videoView != null) {
					logger.debug_i("GNSVastVideoPlayerView", "statusPlayInView=" + statusPlayInview);

					// Moves from PAUSE to PLAY so that resumeVideoIfPlaying, called below or later
					// from preparedVideoPlayer, is allowed to start the video.
					if (statusPlayInview == StatusPlayInView.PAUSE) {
						statusPlayInview = StatusPlayInView.PLAY;
					}
					// Playback is not started here before preparation or after completion;
					// preparedVideoPlayer performs the first start, and a finished video stays on
					// its end card.
					if (statusPlay != StatusPlay.BEFOREPLAY && statusPlay != StatusPlay.FINISHED) {
						resumeVideoIfPlaying();
					}
				} else {
					logger.debug_w("GNSVastVideoPlayerView", "onChangeInView videoView null isInView=true");
				}
			} else {
				// Hidden: the VideoView is paused but statusPlay is left as it is, so the tracking
				// thread keeps looping and only sees isPlaying() return false.
				if (videoView != null) {
					videoView.pause();
					// With PAUSE set, resume calls do nothing until the checker reports the view
					// visible again.
					statusPlayInview = StatusPlayInView.PAUSE;
				} else {
					logger.debug_w("GNSVastVideoPlayerView", "onChangeInView videoView null isInView=false");
				}
			}

			return true; // inviewステータスを更新

		}

		/** OnInViewListener ***********/
		@Override
		public void onInViewImp() {
			logger.debug_i("GNSVastVideoPlayerView", "onInViewImp");
			return;
		}
	};

	/** vastリクエストイベントリスナー */
	private GNSVastRequestListener vastRequestListener = new GNSVastRequestListener() {
		@Override
		public void onLoadSuccess() {
			logger.debug_i("GNSVastVideoPlayerView", "loadSucess");
			// A load callback with no current request is dropped without notifying the listener.
			if (vastRequest == null){
				logger.debug_e("GNSVastVideoPlayerView", "loadSuccess mVastRequest == null");
				return;
			}

			int vastVideoWidth = 0;
			int vastVideoHeight = 0;

			// The parsed document becomes the shared vastXml that every later step reads.
			vastXml = vastRequest.vastXml;
			if (vastXml == null){
				logger.debug_e("GNSVastVideoPlayerView", "loadSuccess vastXml == null");
				return;
			}

			// Sizes declared in the document are stored first, so getMediaFileWidth and
			// getMediaFileHeight return something before the media file is cached.
			vastVideoWidth = vastXml.getMediaWidth();
			vastVideoHeight = vastXml.getMediaHeight();

			mediaFileWidth = vastVideoWidth;
			mediaFileHeight = vastVideoHeight;

			logger.debug_i("GNSVastVideoPlayerView", "vast width=" + mediaFileWidth);
			logger.debug_i("GNSVastVideoPlayerView", "vast height=" + mediaFileHeight);
			// 異常な素材URLは再生しない
			if(isUrlInPrefSet(vastXml.getMediaFileUrl()) == true) {
				// The media URL matched one recorded by onError, so the load stops before any
				// download. Only the listener is told, directly and not through reportError, so no
				// error tracking URLs are sent for this case.
				if(videoListener != null) {
					videoListener.onVideoFailWithError(new GNSException("Media URL error", GNSException.ERR_MEDIA_URL_BLACKLISTED));
					logger.debug_e("GNSVastVideoPlayerView", "Media URL error: 21012");
				}
				// Past this point the file is downloaded or found in the cache, and the in-view
				// checker, if one exists, gets the document's ratios.
				return;
			}

			// 動画素材をダウンロードする
			downloadMediaFile();
			// inViewCheck の　視認比率などを更新
			updateInViewRatios();

		}

		/** 準備失敗 */
		@Override
		public void onLoadFailed(GNSException exception) {
			// The document is copied even on failure, so reportError can send its error URLs when
			// parsing got that far.
			vastXml = vastRequest.vastXml;
			logger.debug_e("GNSVastVideoPlayerView", "loadFailed exception occurred. Err:" + exception.getCode() + " " + exception.getMessage());
			reportError(exception);
		}

	};

	/** tracking通信リスナー */
	private GNSTrackingRequestListener trackingListener = new GNSTrackingRequestListener() {
		@Override
		public void onLoadSuccess() {
			logger.debug_i("GNSVastVideoPlayerView", "tracking loadSucess");
		}

		@Override
		public void onLoadFailed(GNSException exception) {
			logger.debug_e("GNSVastVideoPlayerView", "tracking loadFailed exception occurred. Err:" + exception.getCode() + " " + exception.getMessage());
			// reportError skips codes equal to ERR_VAST_TRACKING_REQUEST, so a tracking failure
			// with that code causes no further error requests and no listener call.
			reportError(exception);
		}
	};

	/** 動画ダウンロードリスナー */
	private GNSMediaDownloaderListener mediaDownloaderListener = new GNSMediaDownloaderListener() {

		@Override
		public void onDownloadSuccess() {
			logger.debug_i("GNSVastVideoPlayerView", "media downloadSuccess");
			// Posted to the handler, so notifyVideoReady and the listener's onVideoReceiveSetting
			// run on the thread that built this view.
			handler.post(new Runnable() {
				@Override
				public void run() {
					logger.debug_i("GNSVastVideoPlayerView", "Video load setting is complete. VastXml Mediafile downloadSuccess");
					notifyVideoReady();
				}
			});

		}

		@Override
		public void onNotPreload() {
			logger.debug_i("GNSVastVideoPlayerView", "media notPreload");
			// The file was not preloaded, yet readiness is still reported; setUpVideoSource then
			// streams from the URL because there is no cache entry.
			handler.post(new Runnable() {
				@Override
				public void run() {
					logger.debug_i("GNSVastVideoPlayerView", "Video load setting is complete. VastXml Mediafile notPreload");
					notifyVideoReady();
				}
			});
		}

		@Override
		public void onDownloadFailed(GNSException exception) {
			logger.debug_e("GNSVastVideoPlayerView", "media downloadFailed exception occurred. Err:" + exception.getCode() + " " + exception.getMessage());
			// Download failures go through reportError, which sends error tracking and notifies
			// the listener.
			reportError(exception);
		}
	};

	/** 画像ダウンロードリスナー */
	private GNSImageRequestTaskListener imageRequestTaskListener = new GNSImageRequestTaskListener() {

		@Override
		public void onDownloadSuccess() {
			logger.debug_i("GNSVastVideoPlayerView", "image downloadSuccess");
		}

		@Override
		public void onDownloadFailed(GNSException exception) {
			logger.debug_e("GNSVastVideoPlayerView", "image downloadFailed exception occurred. Err:" + exception.getCode() + " " + exception.getMessage());
			reportError(exception);
		}
	};

	public GNSVastVideoPlayerView(Context context) {
		super(context);
		this.context = context;
		logger = GNAdLogger.getInstance();
		// The cache has to be initialised before containsKeyDiskCache and getFilePathDiskCache are
		// used by the load and playback paths.
		GNSCacheService.init(context);
	}

	private void notifyVideoReady() {
		// The flag limits notification to the first success after each load; resetPlayState clears
		// it. With no listener set nothing is marked, so isAdLoad stays false and show() refuses.
		if (videoListener != null && flagVideoViewLoadSettingComplete == false) {
			logger.i("GNSVastVideoPlayerView", "Video load setting is complete.");
			isAdLoad = true;
			flagVideoViewLoadSettingComplete = true;
			// The sizes are updated from the cached file before the listener is told, so the
			// listener reads the real media dimensions.
			updMediaFileWidthHeight();
			videoListener.onVideoReceiveSetting();
		}
	}

	/********************************
	 * 表示制御 *
	 ********************************/

	/**
	 * 一時停止
	 */
	private void pauseVideoPlayer() {
		logger.debug_i("GNSVastVideoPlayerView", "pauseVideoPlayer()");
		// The position is saved before pausing so that a later resume can seekTo it;
		// getCurrentPosition may throw IllegalStateException, which is only logged.
		if (videoView != null && videoView.isPlaying()) {
			try {
				currentPositionMs = videoView.getCurrentPosition();
				logger.debug_i("GNSVastVideoPlayerView", "onPause call");
			} catch (IllegalStateException ie) {
				logger.debug_e("GNSVastVideoPlayerView", "onPause IllegalStateException Error");
			}
		}
		// Only PLAYING moves to SUSPENDED. Leaving PLAYING is what makes the tracking thread's
		// loop end.
		if (statusPlay == StatusPlay.PLAYING) {
			setPlayStatus(StatusPlay.SUSPENDED);
		}
		logger.debug_i("GNSVastVideoPlayerView", "pause() statusPlay=" + statusPlay);
		if (videoView != null) {
			videoView.pause();
			logger.debug_i("GNSVastVideoPlayerView", "videoView getCurrentPosition: " + currentPositionMs);
		}
		// スレッドが残っている場合は終了を待つ。
		if (videoThread != null && videoThread.isAlive()) {
			try {
				// The wait is at most 100 ms while the thread sleeps 250 ms per cycle, so it can
				// still be alive afterwards; it exits at its next status check unless playback has
				// resumed by then, and startTrackingThread's isAlive check stops a second thread
				// from starting.
				videoThread.join(100);
			} catch (InterruptedException ie) {
				logger.debug_e("GNSVastVideoPlayerView", "onStop InterruptedException Error");
			}
		}
	}

	/**
	 * mediaPlayerの準備が完了したときのメソッド
	 */
	private void preparedVideoPlayer() {
		logger.debug_i("GNSVastVideoPlayerView", "preparedVideoPlayer call");
		// Null until onPrepared has run; a retry arriving before that returns without raising, so
		// the retry counter stops.
		if (mediaPlayer == null) {
			logger.debug_e("GNSVastVideoPlayerView", "preparedVideoPlayer mediaPlayer not found");
			return;
		}
		// Duration in milliseconds; this call can throw IllegalStateException, which the retry
		// runnable catches.
		durationMsInt = mediaPlayer.getDuration();
		durationMs = durationMsInt;
		if (visibilityProgressbar) {
			if (progressBar != null) {
				// The maximum is set in milliseconds, so setProgress(currentPositionMs) maps
				// straight onto the bar.
				progressBar.setMax(durationMsInt);
			}
		}
		loadingBar.setVisibility(View.GONE);

		// The stored mute state is applied now that a player exists; setMuted calls made before
		// this only stored the flag.
		updateVolume();

		// From here on openClickThroughUrl responds to taps.
		mediaPlayerPrepared = true;

		// Milliseconds are truncated to whole seconds: 95000 ms gives 95 s, shown as "1:35".
		durationLabel.setText(formatTime(durationMsInt / 1000));

		updateMuteButtonVisibility();
		updateReplayButtonVisibility();
		updateCloseButtonVisibility();
		// ステータスを再生中に変える
		if (statusPlay != StatusPlay.FINISHED) {
			setPlayStatus(StatusPlay.PLAYING);
			// The tracking thread starts only in PLAYING, so the status has to be set before the
			// thread starts.
			startTrackingThread();
			// Playback itself starts only if the view is already reported in view; otherwise
			// onChangeInView starts it later.
			resumeVideoIfPlaying();
		}
	}

	/**
	 * currentPositionMsの値からコントロールUIの表示を更新する。
	 * プログレスバーとプレイ時間ラベル(00:00/00:00)の2種類
	 */
	private void updateTimeDisplay() {
		// Called from the tracking thread as well as the UI; the label text is posted to the
		// handler by setElapsedLabelText.
		if (visibilityProgressbar) {
			if (progressBar != null) {
				progressBar.setProgress(currentPositionMs);
			}
		}
		setElapsedLabelText(formatTime(currentPositionMs / 1000));
	}

	private void updateCloseButtonVisibility(){
		// The hidden state is INVISIBLE, which keeps the button's space, whereas creation sets it
		// to GONE.
		if(visibilityCloseButton){
			if(closeButton != null){
				closeButton.setVisibility(View.VISIBLE);
			}
		}else{
			if(closeButton != null){
				closeButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void updateTimeLabelVisibility(){
		if(visibilityCurrentTimeLabel){
			if (playtimeLayout != null) {
				playtimeLayout.setVisibility(View.VISIBLE);
			}
		}else{
			if (playtimeLayout != null) {
				playtimeLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	private void updateMuteButtonVisibility(){
		// After completion the mute button is hidden whatever the flag says; otherwise the icon
		// follows muted.
		if(visibilityMuteButton && statusPlay != StatusPlay.FINISHED){
			if(muteButton != null){
				muteButton.setVisibility(View.VISIBLE);
				if (muted) {
					muteButton.setImageBitmap(GNSVideoPlayerIcon.getMuteOnIcon());
				} else {
					muteButton.setImageBitmap(GNSVideoPlayerIcon.getMuteOffIcon());
				}
			}
		}else{
			if(muteButton != null){
				muteButton.setVisibility(View.INVISIBLE);
			}
		}
	}
	private void updateProgressBarVisibility(){
		if(visibilityProgressbar){
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}else {
			if (progressBar != null) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
	private void updateReplayButtonVisibility(){
		// Shown only when playback is FINISHED and replay is allowed.
		if(visibilityReplayButton && statusPlay == StatusPlay.FINISHED){
			if(replayButton != null){
				replayButton.setVisibility(View.VISIBLE);
			}
		}else{
			if(replayButton != null){
				replayButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * エンドカードwebView読み込み
	 */
	private void loadEndCardWebView() {

		// Setting a plain WebViewClient keeps the HTML end card's navigation inside the WebView
		// instead of handing it to another app.
		endCardWebView.setWebViewClient(new WebViewClient());
		endCardWebView.loadUrl(vastXml.getEndCardHtmlUrl());
		//JavaScript有効化
		endCardWebView.getSettings().setJavaScriptEnabled(true);
		logger.debug_i("GNSVastVideoPlayerView", "requestEndCardHtml urlendcardResource=" + vastXml.getEndCardHtmlUrl());

	}

	/**
	 * 一時停止から再開
	 */
	private void resumeVideoPlayer() {
		logger.debug_i("GNSVastVideoPlayerView", "resumeVideoPlayer() statusPlay=" + statusPlay);
		// Acts only from SUSPENDED. The video is not started here; preparedVideoPlayer runs
		// through the retry runnable 100 ms later, sets PLAYING, restarts tracking and starts
		// playback if the view is in view.
		if (statusPlay == StatusPlay.SUSPENDED && videoView != null) {
			logger.debug_i("GNSVastVideoPlayerView", "resumeVideoPlayer setVisibility(View.VISIBLE");
			loadingBar.setVisibility(View.VISIBLE);
			handler.postDelayed(runPreparedVideoPlayerRetry, 100);   // VideoView描写準備
		}

	}

	/** VideoView 動画再開処理 */
	private synchronized void resumeVideoIfPlaying() {
		// inviewステータスがPLAYでないときは処理をスキップする
		if (statusPlayInview != StatusPlayInView.PLAY) {
			return;
		}
		// A video that is already playing is left alone, so repeated calls do not seek again.
		if (videoView != null && !videoView.isPlaying()) {
			// A fresh start is at zero, so seeking is needed only when resuming from a saved
			// position.
			if (currentPositionMs != 0) {
				videoView.seekTo(currentPositionMs);
			}
			videoView.start();
			// Impression URLs go out once per load; only resetPlayState clears the flag, so
			// replays do not send them again.
			if (sentImpression == false) {
				List<String> impressionUrls = vastXml.getImpressionUrls();
				logger.debug_i("GNSVastVideoPlayerView", "tracking-event " + impressionUrls.size() + " impression tracking requests." + " currentPositionMs=" + currentPositionMs);
				if (impressionUrls != null) {
					if (impressionUrls.size() > 0) {
						trackingRequestExecute("impression", impressionUrls.toArray(new String[impressionUrls.size()]));
					}
				}
				sentImpression = true;
			}
			if (sentCreativeView == false) {
				// The parser's list for tracking type 13 is sent under the event name
				// creativeView, once per load in the same way as impressions.
				List<String> creativeViewUrls = vastXml.getTrackingUrls(13);
				logger.debug_i("GNSVastVideoPlayerView", "tracking-event " + creativeViewUrls.size() + " creativeView tracking requests. ");
				if (creativeViewUrls != null) {
					if (creativeViewUrls.size() > 0) {
						trackingRequestExecute("creativeView", creativeViewUrls.toArray(new String[creativeViewUrls.size()]));
					}
				}
				sentCreativeView = true;
			}
			logger.debug_i("GNSVastVideoPlayerView", "videoView startVideo");
		}
	}

	// //////
	// 動画素材サイズ取得処理
	// //////

	/**
	 * キャッシュされた動画ファイルの動画幅と高さを取得し、フィールドを更新する。
	 */
	private void updMediaFileWidthHeight() {
		logger.debug_i("GNSVastVideoPlayerView", "updMediaFileWidthHeight");
		String videoUrl = vastXml.getMediaFileUrl();

		// Only a cached file is read; with no cache entry the sizes from the document stay.
		if (GNSCacheService.containsKeyDiskCache(videoUrl)) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			String filePath = GNSCacheService.getFilePathDiskCache(videoUrl);
			retriever.setDataSource(filePath);

			// Metadata comes back as strings and is parsed to int.
			int widthInt = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			int heightInt = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			retriever.release();

			// width, heightは有効な値だけセットする
			if (widthInt > 0) {
				mediaFileWidth = widthInt;
				logger.debug_i("GNSVastVideoPlayerView", "MediaFile upd width=" + widthInt);
			}
			if (heightInt > 0) {
				mediaFileHeight = heightInt;
				logger.debug_i("GNSVastVideoPlayerView", "MediaFile upd height=" + heightInt);
			}
		}
	}

	/**
	 * VideoViewに動画ソースを設定する
	 */
	private void setUpVideoSource() {
		// 動画URLまたはキャッシュパスを設定
		String baseURIString = vastXml.getMediaFileUrl();
		new GNSMediaDownloader(context);

		logger.debug_i("GNSVastVideoPlayerView", "vast xml MediaFilePath = " + baseURIString);

		// The cached local file is preferred, so playback does not hit the network again;
		// otherwise the remote URL is streamed.
		if (GNSCacheService.containsKeyDiskCache(baseURIString)) {
			String filePathDiskCache = GNSCacheService.getFilePathDiskCache(baseURIString);

			logger.debug_i("GNSVastVideoPlayerView", "containsKeyDiskCache ok filePathDiskCache=" + filePathDiskCache);
			File filecache = new File(filePathDiskCache);

			logger.debug_i("GNSVastVideoPlayerView", " filecache size=" + filecache.length() + "bytes");

			videoView.setVideoPath(filePathDiskCache);
		} else {
			logger.debug_e("GNSVastVideoPlayerView", "MediaFile was not cached.");
			videoView.setVideoURI(Uri.parse(baseURIString));
		}
	}

	private void setVideoListeners() {
		logger.debug_i("GNSVastVideoPlayerView", "videoViewSetVastXml");

		// The listener is on the whole player view and returns true for every event, so it
		// consumes all touches.
		this.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					logger.debug_i("GNSVastVideoPlayerView", "onTouch: ACTION_UP");
				}
				switch (motionEvent.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						logger.debug_i("GNSVastVideoPlayerView", "onTouch: ACTION_DOWN");
						break;
					case MotionEvent.ACTION_MOVE:
						logger.debug_i("GNSVastVideoPlayerView", "onTouch: ACTION_MOVE");
						break;
					// A completed tap (finger lifted) opens the click-through URL; DOWN, MOVE and
					// CANCEL are only logged.
					case MotionEvent.ACTION_UP:
						logger.debug_i("GNSVastVideoPlayerView", "onTouch: ACTION_UP");
						logger.debug_i("GNSVastVideoPlayerView", "onTouch: Link URL");
						openClickThroughUrl();
						break;
					case MotionEvent.ACTION_CANCEL:
						logger.debug_i("GNSVastVideoPlayerView", "onTouch: ACTION_CANCEL");
						break;
				}
				return true;
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				logger.debug_i("GNSVastVideoPlayerView", "onCompletion");

				// Completion also ends any pending loading indicator.
				loadingBar.setVisibility(View.GONE);
				// FINISHED ends the tracking thread's loop and changes what the mute and replay
				// updates show.
				setPlayStatus(StatusPlay.FINISHED);

				// The position is pinned to the duration so the bar is full and the label shows
				// the total, for example "0:30" for 30000 ms.
				currentPositionMs = durationMsInt;
				updateTimeDisplay();

				// videoViewのcompleteイベント
				if (sentComplite == false) {
					// The flag is set before sending, so this completion is sent at most once per
					// load even when the video loops.
					sentComplite = true;

					// The parser's list for tracking type 6 is sent under the event name complete.
					List<String> videoCompleteUrl = vastXml.getTrackingUrls(6);
					logger.debug_i("GNSVastVideoPlayerView", "tracking-event " + videoCompleteUrl.size() + " event_complete tracking requests.");
					if (videoCompleteUrl != null) {
						if (videoCompleteUrl.size() > 0) {
							trackingRequestExecute("complete", videoCompleteUrl.toArray(new String[videoCompleteUrl.size()]));
						}
					}
				}
				setElapsedLabelText(formatTime(currentPositionMs / 1000));

				// Stopping the in-view check keeps visibility changes from restarting a finished
				// video.
				stopInViewCheck();

				logger.debug_i("GNSVastVideoPlayerView", "autoLoop=" + autoLoop);
				if (autoLoop){
					/* リプレイ */
					replayVideo();
				}else {
					/* エンドカード設定がHTMLなら */
					String baseURLString = vastXml.getEndCardHtmlUrl();

					// An HTML end card is preferred; the image view is used when the HTML URL is
					// null or empty.
					if (baseURLString != null && !baseURLString.isEmpty()) {
						logger.debug_i("GNSVastVideoPlayerView", "BgWebView Visible.");
						endCardWebView.setVisibility(View.VISIBLE);
					} else {
						logger.debug_i("GNSVastVideoPlayerView", "BgImageView Visible.");
						endCardImageView.setVisibility(View.VISIBLE);
					}
					// The video is hidden so the end card can be seen.
					videoView.setVisibility(View.INVISIBLE);
				}

				// These run after the status change: the mute button hides and, when allowed,
				// replay appears. With autoLoop, replayVideo has already reset the status, so
				// replay stays hidden.
				updateMuteButtonVisibility();
				updateReplayButtonVisibility();
				if(videoListener != null) {
					videoListener.onVideoPlayComplete();
					logger.i("GNSVastVideoPlayerView", "Video playback is completed.");
				}

			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				logger.debug_i("GNSVastVideoPlayerView", "onPrepared");
				// The player is kept for duration and volume calls, then preparation runs
				// immediately on this callback.
				mediaPlayer = mp;
				preparedVideoPlayer();
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int _what, int extra) {
				String err_description = "";
				int err_codeInt = 1;

				// The MediaPlayer what value becomes the GNSException code passed to the listener.
				err_codeInt = _what;

				logger.debug_e("GNSVastVideoPlayerView", "onError");

				// The player stops playback only for MEDIA_ERROR_SERVER_DIED; other errors leave
				// it as it is.
				if (err_codeInt == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
					videoView.stopPlayback();
				}

				err_description = "error";

				// The listener is called directly, not through reportError, so no error tracking
				// URLs are sent for playback errors.
				if (videoListener != null) {
					videoListener.onVideoFailWithError(new GNSException(err_description,err_codeInt));

				}

				// エラーになった素材URLを記録する
				GNSPrefUtil.addErrorMediaUrl(getContext(),vastXml.getMediaFileUrl());
				// Returning true marks the error as handled, so VideoView shows no error dialog
				// and does not call the completion listener.
				return true;
			}
		});
	}

	/** 音量調整 */
	private void updateVolume() {
		if(mediaPlayer != null){
			try {
				// Both channels get 0 when muted and 1 otherwise; the two expressions give the
				// same value.
				mediaPlayer.setVolume(muted ? 0 : 1, !muted ? 1 : 0);
			} catch (IllegalStateException ise) {
				logger.debug_e("GNSVastVideoPlayerView", "setVolume Err: " + ise.getMessage());
			}
		}
	}

	/********************************
	 * Public property getters and setters *
	 ********************************/

	/**
	 * 再生ステータスを返す。
	 * 
	 * @return
	 */
	public StatusPlay getPlayStatus() {
		return statusPlay;
	}

	/** 再生時間を秒単位で取得する */
	public float getCurrentPosition() {
		// Milliseconds become seconds, so 2500 becomes 2.5.
		return (((float) currentPositionMs) / 1000);
	}

	/** 動画の再生時間を秒単位で取得する。 */
	public float getDuration() {
		float result = ((float) durationMsInt) / 1000;
		// Before preparation durationMsInt is zero, so the duration declared in the ad document is
		// returned instead.
		if (result == 0 && vastXml != null) {
			result = vastXml.getDuration();
		}
		return result;
	}

	/**
	 * ミュートをオンオフするかどうかを設定する。
	 * 
	 * @param muted
	 */
	public void setMuted(boolean muted) {

		// Safe to call before playback: the flag is stored and applied to the player in
		// preparedVideoPlayer.
		this.muted = muted;
		updateMuteButtonVisibility();
		updateVolume();
	}

	/**
	 * ミュートをオンオフするかどうかを返す。
	 * 
	 * @return
	 */
	public boolean getMuted() {
		return muted;
	}

	/**
	 * Activityを設定する。
	 * 
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 動画終了後にリプレイをするかどうかを設定する。
	 * 
	 * @param autoLoop
	 */
	public void setAutoLoop(boolean autoLoop) {
		// Read only when playback completes, so a change during playback affects the current ad's
		// ending.
		this.autoLoop = autoLoop;
	}

	/**
	 * 動画終了後にリプレイをするかどうかを返す。
	 * 
	 * @return
	 */
	public boolean getAutoLoop() {
		return autoLoop;
	}

	/**
	 * PlayerViewのイベント通知リスナーを設定する。
	 * 
	 * @param listener
	 */
	public void setListener(GNSVastVideoPlayerListener listener) {
		this.videoListener = listener;
		return;
	}

	/**
	 * MediaFileのwidthを返す
	 * 
	 * @return int
	 */
	public int getMediaFileWidth() {
		// The width declared in the document until the media file is cached, then the file's
		// metadata width if it is positive.
		return mediaFileWidth;
	}

	/**
	 * MediaFileのheightを返す
	 * 
	 * @return int
	 */
	public int getMediaFileHeight() {
		return mediaFileHeight;
	}

	/**
	 * MuteButtonの表示をセットする。
	 * 
	 * @param isVisible 有り無し
	 */
	public void setVisibilityMuteButton(boolean isVisible) {
		visibilityMuteButton = isVisible;

		// The update methods test each view for null, so these setters can be called before the
		// views are created.
		updateMuteButtonVisibility();
	}

	/**
	 * MuteButtonの表示をかえす
	 * 
	 * @return boolean 有り無し
	 */
	public boolean getVisibilityMuteButton() {
		return visibilityMuteButton;
	}

	/**
	 * ReplayButtonの表示をセットする。
	 * 
	 * @param isVisible 有り無し
	 */
	public void setVisibilityReplayButton(boolean isVisible) {
		visibilityReplayButton = isVisible;
		updateReplayButtonVisibility();
	}

	/**
	 * ReplayButtonの表示をかえす
	 * 
	 * @return boolean 有り無し
	 */
	public boolean getVisibilityReplayButton() {
		return visibilityReplayButton;
	}

	/**
	 * Progressbarの表示をセットする。
	 * 
	 * @param isVisible 有り無し
	 */
	public void setVisibilityProgressbar(boolean isVisible) {
		visibilityProgressbar = isVisible;
		updateProgressBarVisibility();
	}

	/**
	 * Progressbarの表示をかえす
	 * 
	 * @return boolean 有り無し
	 */
	public boolean getVisibilityProgressbar() {
		return visibilityProgressbar;
	}

	/**
	 * 経過時間(5:00/10:00)の表示をセットする。
	 * 
	 * @param isVisible 有り無し
	 */
	public void setVisibilityCurrentTimeLabel(boolean isVisible) {
		visibilityCurrentTimeLabel = isVisible;
		updateTimeLabelVisibility();
	}

	/**
	 * 経過時間(5:00/10:00)の表示をかえす
	 * 
	 * @return boolean 有り無し
	 */
	public boolean getVisibilityCurrentTimeLabel() {
		return visibilityCurrentTimeLabel;
	}

	/**
	 * CloseButtonの表示をセットする。
	 *
	 * @param isVisible 有り無し
	 */
	public void setVisibilityCloseButton(boolean isVisible) {
		visibilityCloseButton = isVisible;
		updateCloseButtonVisibility();
	}

	/**
	 * CloseButtonの表示をかえす
	 *
	 * @return boolean 有り無し
	 */
	public boolean getVisibilityCloseButton() {
		return visibilityCloseButton;
	}

	/********************************
	 * UIオブジェクトの作成、配置 *
	 ********************************/

	/**
	 * 各UIのgetParentがnullならadd処理を行う。
	 */
	private void ensureUiAttached() {
		// videoView is tested for null, but the other views are used directly, so this depends on
		// createUiView having run. FrameLayout draws children in the order they are added, so the
		// video goes first, the end cards over it, and the controls on top.
		if (videoView != null && videoView.getParent() == null) {
			addUiVideoView();
		}
		if (endCardImageView.getParent() == null) {
			addUiBgImage();
		}
		if (endCardWebView.getParent() == null) {
			addUiBgWeb();
		}
		if (progressBar.getParent() == null) {
			addUiProgressBar();
		}
		if (loadingBar.getParent() == null) {
			addUiLoadingBar();
		}
		if (playButton.getParent() == null) {
			addUiPlayButton();
		}
		if (pauseButton.getParent() == null) {
			addUiPauseButton();
		}

		if (muteButton.getParent() == null) {
			addUiMuteButton();
		}
		if (replayButton.getParent() == null) {
			addUiReplayButton();
		}
		if (closeButton.getParent() == null) {
			addUiCloseButton();
		}
		if (playtimeLayout.getParent() == null) {
			addUiPlaytimeLabel();
		}

	}

	/********************************
	 * UI制御 *
	 ********************************/

	/** VideoViewの再生ステータスを更新する */
	private void setPlayStatus(StatusPlay status) {
		// Only the field changes here; callers refresh the controls or start threads themselves.
		if (status != statusPlay) {
			logger.debug_i("GNSVastVideoPlayerView", "change StatusPlay:" + statusPlay + " => " + status);
			statusPlay = status;
		}
	}

	/** 再生中はトラッキング用スレッドを作成する */
	private void startTrackingThread() {
		logger.debug_i("GNSVastVideoPlayerView", "createTrackThread call");
		// Nothing starts unless the status is PLAYING, so preparedVideoPlayer sets the status
		// before calling this.
		if (statusPlay == StatusPlay.PLAYING) {
			if (videoThread == null || !videoThread.isAlive()) {
				logger.debug_i("GNSVastVideoPlayerView", "create video thread");
				// The lists are read when the thread is created; their Tracking entries keep their
				// sent flags across pauses, so an offset is sent once per parsed document.
				progressTrackings = vastXml.getProgressMsecTrackings();
				percentTrackings = vastXml.getProgressPercentTrackings();

				videoThread = new Thread(new Runnable() {

					@Override
					public synchronized void run() {
						while (true) {
							// Pause, completion, close and release all move the status away from
							// PLAYING, which ends this loop.
							if (statusPlay != StatusPlay.PLAYING) {
								break;
							}
							logger.debug_i("GNSVastVideoPlayerView", "run currentPositionMs=" + currentPositionMs);
							if (videoView == null) {
								logger.debug_w("GNSVastVideoPlayerView", "videoView is null");
								return;
							} else if (!videoView.isPlaying()) {
								// While paused off screen the thread keeps cycling and only logs.
								logger.debug_i("GNSVastVideoPlayerView", "run videoView.isPlaying() false");
							} else {
								logger.debug_i("GNSVastVideoPlayerView", "run videoView.isPlaying() true");
								// A zero saved position with a player position above zero marks
								// the first moment playback actually moves. Replays reset the
								// position to zero, so this fires again on each replay.
								if (currentPositionMs == 0 && videoView.getCurrentPosition() > 0) {
									logger.debug_i("GNSVastVideoPlayerView", "run loadingbar.setVisibility(View.GONE)");
									loadingBar.setVisibility(View.GONE);
									// コントロールUIの表示を更新する
									handler.post(new Runnable() {
										@Override
										public synchronized void run() {
											updateMuteButtonVisibility();
											updateProgressBarVisibility();
											updateTimeLabelVisibility();
											updateReplayButtonVisibility();
											if(videoListener != null) {
												logger.i("GNSVastVideoPlayerView", "Video playback started.");
												videoListener.onVideoStartPlaying();
											}
										}

									});
								}
								currentPositionMs = videoView.getCurrentPosition();
								logger.debug_i("GNSVastVideoPlayerView", "run currentPositionMs=" + currentPositionMs);

								updateTimeDisplay();

								logger.debug_i("GNSVastVideoPlayerView", "run currentPositionMs % 1000=" + (currentPositionMs % 1000));
								// Tracking checks run only when the millisecond part is below 250;
								// with 250 ms sleeps this happens about once a second. For
								// example, 4120 passes and 4370 does not.
								if (currentPositionMs % 1000 < 250) {
									// Example: 7500 of 30000 ms gives 25.0, which passes the
									// first-quartile test below.
									double percentPlayed = currentPositionMs / durationMs * 100.0;
									logger.debug_i("GNSVastVideoPlayerView", "percentPlayed=" + Double.toString(percentPlayed));
									// The start event waits for a sampled position above zero and
									// goes out once; it uses the parser's list for tracking type
									// 2.
									if (currentPositionMs > 0 && sentStart == false) {
										List<String> videoStartUrl = vastXml.getTrackingUrls(2);
										logger.debug_i("GNSVastVideoPlayerView", "tracking-event " + videoStartUrl.size() + " start tracking requests." + " currentPositionMs=" + currentPositionMs);
										if (videoStartUrl != null) {
											if (videoStartUrl.size() > 0) {
												trackingRequestExecute("start", videoStartUrl.toArray(new String[videoStartUrl.size()]));
											}
										}
										sentStart = true;
									}
									if (progressTrackings != null && progressTrackings.size() > 0) {
										for (GNSVastXmlParser.Tracking trackingTarget : progressTrackings) {
											if (trackingTarget != null && !trackingTarget.isSent()) {
												// The comparison is strict: an offset of 5000 ms is
												// sent at a sample of 5100 ms, not at exactly 5000.
												if (currentPositionMs > trackingTarget.getOffsetMsec()) {
													logger.debug_i("GNSVastVideoPlayerView", "tracking-event " + progressTrackings.size() + " progress msec tracking requests. offset=" + trackingTarget.getOffsetMsec() + " currentPositionMs=" + currentPositionMs);
													trackingRequestExecute("progress", new String[] { trackingTarget.getUrl() });
													trackingTarget.setSent(true);
												}
											}
										}
									}
									if (percentTrackings != null && percentTrackings.size() > 0) {
										for (GNSVastXmlParser.Tracking trackingTarget : percentTrackings) {
											if (trackingTarget != null && !trackingTarget.isSent()) {
												// Percent offsets are also compared strictly,
												// whereas the quartile thresholds below use >=.
												if (percentPlayed > trackingTarget.getOffsetPercent()) {
													logger.debug_i("GNSVastVideoPlayerView", "tracking-event " + percentTrackings.size() + " progress percent tracking requests. offset=" + trackingTarget.getOffsetPercent() + "% percentPlayed=" + percentPlayed);
													trackingRequestExecute("progress", new String[] { trackingTarget.getUrl() });
													trackingTarget.setSent(true);
												}
											}
										}
									}
									// The flag is set before the URLs are read and sent, so a
									// quartile is never sent twice even if sending fails; types 3,
									// 4 and 5 correspond to these three blocks.
									if (percentPlayed >= QUAR_1 && sentFirstQuartile == false) {
										List<String> videoFirstQuartileUrl = vastXml.getTrackingUrls(3);
										sentFirstQuartile = true;
										logger.debug_i("GNSVastVideoPlayerView", "tracking-event " + videoFirstQuartileUrl.size() + " event_firstQuartile tracking requests. percentPlayed=" + percentPlayed);
										if (videoFirstQuartileUrl != null) {
											if (videoFirstQuartileUrl.size() > 0) {
												trackingRequestExecute("firstQuartile", videoFirstQuartileUrl.toArray(new String[videoFirstQuartileUrl.size()]));
											}
										}
									}
									if (percentPlayed >= QUAR_2 && sentMidPoint == false) {
										List<String> videoMidPointUrl = vastXml.getTrackingUrls(4);
										sentMidPoint = true;
										logger.debug_i("GNSVastVideoPlayerView", "tracking-event " + videoMidPointUrl.size() + " event_midpoint tracking requests. percentPlayed=" + percentPlayed);
										if (videoMidPointUrl != null) {
											if (videoMidPointUrl.size() > 0) {
												trackingRequestExecute("midpoint", videoMidPointUrl.toArray(new String[videoMidPointUrl.size()]));
											}
										}
									}
									if (percentPlayed >= QUAR_3 && sentThirdQuartile == false) {
										List<String> videoThirdQuartileUrl = vastXml.getTrackingUrls(5);
										sentThirdQuartile = true;
										logger.debug_i("GNSVastVideoPlayerView", "tracking-event " + videoThirdQuartileUrl.size() + " event_thirdQuartile tracking requests. percentPlayed=" + percentPlayed);
										if (videoThirdQuartileUrl != null) {
											if (videoThirdQuartileUrl.size() > 0) {
												trackingRequestExecute("thirdQuartile", videoThirdQuartileUrl.toArray(new String[videoThirdQuartileUrl.size()]));
											}
										}
									}
								}

								// 動画の残りが3000ms未満になったらエンドカードを準備する。
								if (currentPositionMs > (durationMs - 3000) && isEndCardDisplayed == false) {
									String baseURLString = vastXml.getEndCardHtmlUrl();
									if (baseURLString != null && !baseURLString.isEmpty()) {
										// The WebView is loaded through the handler because
										// WebView methods must be called on the UI thread.
										handler.post(new Runnable() {
											@Override
											public void run() {
												loadEndCardWebView();
											}
										});

									} else {
										// The image download starts from this thread; its listener
										// and image view receive the result.
										downloadEndCardImage();
									}
									isEndCardDisplayed = true;
								}
							}
							// Checked again because release can clear videoView while the body
							// above runs.
							if (videoView == null) {
								logger.debug_w("GNSVastVideoPlayerView", "videoView is null");
								return;
							}

							logger.debug_i("GNSVastVideoPlayerView", "run videoView width = "
													+ GNUtil.pxToDp(videoView.getWidth(),context) + "dp , height = " + GNUtil.pxToDp(videoView.getHeight(),context) + "dp");

							// 250msごとに周期的に処理するためにsleep.
							try {
								// Release interrupts this sleep. The exception is only logged, and
								// the loop then exits because release has already set SUSPENDED.
								Thread.sleep(250);
								logger.debug_i("GNSVastVideoPlayerView", "run thread alive statusPlay="+String.valueOf(statusPlay));
							} catch (InterruptedException e) {
								logger.debug_e("GNSVastVideoPlayerView", "run thread error");
							}
						}

						logger.debug_i("GNSVastVideoPlayerView", "run video thread exit");
					}

				}, "PrivoniaThread");

				videoThread.start();
				logger.debug_i("GNSVastVideoPlayerView", "video thread Start");

			}
		}
	}

	/** エンドカード用ImageViewを生成する */
	private void createUiBgImageView() {
		endCardImageView = new ImageView(context);
		// Invisible until onCompletion; downloadEndCardImage puts the bitmap into it.
		endCardImageView.setVisibility(View.INVISIBLE);
		String endCardUrl = vastXml.getEndCardImageUrl();

		logger.debug_i("GNSVastVideoPlayerView", "createUiBgImageView endCardUrl=" + endCardUrl);

	}

	/** エンドカード用webViewを生成する */
	private void createUiBgWebView() {
		endCardWebView = new WebView(context);
		endCardWebView.setVisibility(View.INVISIBLE);

		logger.debug_i("GNSVastVideoPlayerView", "createUiBgWebView endCardResourceUrl=" + vastXml.getEndCardImageUrl());

	}

	/** 閉じるボタンを生成する */
	private void createUiCloseButton() {
		closeButton = new ImageButton(context);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setImageBitmap(GNSVideoPlayerIcon.getCloseIcon());
		// Starts GONE; updateCloseButtonVisibility later switches it between VISIBLE and
		// INVISIBLE.
		closeButton.setVisibility(View.GONE);

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is not saved here, unlike in pauseVideoPlayer.
				videoView.pause();
				// SUSPENDED ends the tracking loop, and the bounded join gives the thread up to
				// 100 ms to finish.
				setPlayStatus(StatusPlay.SUSPENDED);

				// スレッドが残っている場合は終了を待つ。
				if (videoThread != null && videoThread.isAlive()) {
					try {
						videoThread.join(100);
					} catch (InterruptedException ie) {
						logger.debug_e("GNSVastVideoPlayerView", "onClick CloseButton InterruptedException Error");
					}
				}
				// In-view checking is stopped before the listener is told, so visibility changes
				// cannot resume the video afterwards.
				stopInViewCheck();
				videoListener.onVideoPlayClose();
			}
		});
	}

	/** Loading表示用の ProgressBarを生成する */
	private void createUiLoadingBar() {
		logger.debug_i("GNSVastVideoPlayerView", "createUiLoadingBar");
		loadingBar = new ProgressBar(context);
		loadingBar.setVisibility(View.GONE);
	}

	/** ミュートボタンを生成する */
	private void createUiMuteButton() {
		muteButton = new ImageButton(context);
		muteButton.setBackgroundColor(Color.TRANSPARENT);
		muteButton.setVisibility(View.INVISIBLE);

		muteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggling reapplies the volume and swaps the icon immediately.
				muted = !muted;
				updateVolume();
				updateMuteButtonVisibility();
			}

		});

		// The MULTIPLY filter with a gray tint darkens the white icon.
		muteButton.setColorFilter(Color.parseColor("#ABABAB"), PorterDuff.Mode.MULTIPLY);
		muteButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	/** 再生を一時停止するボタンを生成する */
	private void createUiPauseButton() {
		pauseButton = new Button(context);
		pauseButton.setBackgroundColor(Color.TRANSPARENT);
		pauseButton.setText("||");
		pauseButton.setTextColor(Color.WHITE);
		pauseButton.setVisibility(View.INVISIBLE);
		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the button status is recorded and in-view checking stopped; the VideoView
				// itself is not paused here.
				statusPlayButton = StatusPlayButton.PAUSE;
				stopInViewCheck();
			}
		});

	}

	/** 再生ボタンを生成する */
	private void createUiPlayButton() {
		playButton = new Button(context);
		playButton.setBackgroundColor(Color.TRANSPARENT);
		playButton.setText(">");
		playButton.setTextColor(Color.WHITE);
		playButton.setVisibility(View.INVISIBLE);
		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Playback then resumes through onChangeInView once the new checker reports the
				// view visible.
				statusPlayButton = StatusPlayButton.PLAY;
				startInViewCheck();
			}
		});
	}

	/** 再生時間やデュレーションのラベルを生成する */
	private void createUiPlaytimeLabel() {
		// 時間表記背景
		playtimeLayout = new LinearLayout(context);
		// Alpha 128 gives a half-transparent dark gray behind the time labels.
		playtimeLayout.setBackgroundColor(Color.argb(128, 16, 16, 16));
		// ラベル間のスペース
		LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lparam.setMargins(5, 2, 5, 2);	// left, top, right, bottom

		// curretTime
		currentTimeLabel = new TextView(context);
		currentTimeLabel.setTextColor(Color.WHITE);
		currentTimeLabel.setText("0:00");
		playtimeLayout.addView(currentTimeLabel, lparam);

		// slash
		TextView slashLabel = new TextView(context);
		slashLabel.setTextColor(Color.WHITE);
		slashLabel.setText("/");
		playtimeLayout.addView(slashLabel, lparam);

		// durationLabel
		durationLabel = new TextView(context);
		durationLabel.setTextColor(Color.WHITE);
		durationLabel.setText("0:00");
		playtimeLayout.addView(durationLabel, lparam);

		playtimeLayout.setVisibility(View.INVISIBLE);

		// The labels start from the current values, which is "0:00" for a fresh ad.
		setElapsedLabelText(formatTime(currentPositionMs / 1000));
		durationLabel.setText(formatTime(durationMsInt / 1000));
	}

	/** 再生プログレスバーを生成する */
	private void createUiProgressBar() {
		// Horizontal and determinate, so it shows progress against the maximum set in
		// preparedVideoPlayer.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(false);
		progressBar.setMinimumHeight(1);

		progressBar.setVisibility(View.INVISIBLE);
	}

	/** リプレイボタンを生成する。 */
	private void createUiReplayButton() {
		replayButton = new ImageButton(context);
		replayButton.setBackgroundColor(Color.TRANSPARENT);
		replayButton.setImageBitmap(GNSVideoPlayerIcon.getReplayIcon());
		replayButton.setVisibility(View.INVISIBLE);
		replayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				logger.debug_i("GNSVastVideoPlayerView", "replay statusPlay="+String.valueOf(statusPlay));
				// Replay works only from FINISHED, so a tap during playback does nothing.
				if (statusPlay == StatusPlay.FINISHED) {
					replayVideo();
				}
			}
		});
	}

	/** 動画再生ビューを生成する。 */
	private void createUiVideoView() {
		videoView = new VideoView(context);

		// The value 0 equals AudioManager.AUDIOFOCUS_NONE, so the VideoView does not request audio
		// focus and other audio is not interrupted.
		videoView.setAudioFocusRequest(AUDIOFOCUS_NONE);

		videoView.setVisibility(View.VISIBLE);
		// Listeners are attached as the view is created, before any source is set, so onPrepared
		// cannot be missed.
		setVideoListeners();
	}

	/** UIを作成する。 */
	private void createUiView() {
		logger.debug_i("GNSVastVideoPlayerView", "createUiView call");

		// Only the dummy text is attached here; the other children are attached by
		// ensureUiAttached when the view first reports in view.
		setBackgroundColor(Color.WHITE);

		createUiVideoView();
		createUiProgressBar();
		createUiLoadingBar();
		createUiPlayButton();
		createUiPauseButton();
		createUiMuteButton();
		createUiReplayButton();
		createUiCloseButton();
		createUiPlaytimeLabel();
		createUiBgImageView();
		createUiBgWebView();

		// Added first, so every view attached later draws above it.
		addUiDummyText();
	}

	/********************************
	 * イベントハンドラ *
	 ********************************/

	/**
	 * エンドカード画像ダウンロード
	 */
	private void downloadEndCardImage() {
		GNSImageRequestTask imageRequestTask;
		logger.debug_i("GNSVastVideoPlayerView", "downloadEndCardStillImageFile start");
		String imageurl = vastXml.getEndCardImageUrl();
		// With no image URL the end card image stays empty.
		if(imageurl == null){
			logger.debug_i("GNSVastVideoPlayerView", "downloadEndCardStillImageFile url is null");
			return;
		}

		logger.debug_i("GNSVastVideoPlayerView", "downloadEndCardStillImageFile url=" + imageurl);
		imageRequestTask = new GNSImageRequestTask(context);
		imageRequestTask.setUrl(imageurl);
		imageRequestTask.setHandler(handler);
		imageRequestTask.setListener(imageRequestTaskListener);
		// imageviewが作られている場合はイメージをイメージビューに反映する
		if(endCardImageView != null){
			imageRequestTask.setImageView(endCardImageView);
			logger.debug_i("GNSVastVideoPlayerView", "EndCard ImageFile setImageView");
		}
		logger.debug_i("GNSVastVideoPlayerView", "EndCard ImageFile download execute.");
		imageRequestTask.execute();
	}

	/**
	 * 動画素材ダウンロード
	 */
	private void downloadMediaFile() {
		GNSMediaDownloader mediaDownloader;

		logger.debug_i("GNSVastVideoPlayerView", "downloadMediaFile url=" + vastXml.getMediaFileUrl());

		String videoUrl = vastXml.getMediaFileUrl();
		mediaDownloader = new GNSMediaDownloader(context);
		mediaDownloader.setUrl(videoUrl);
		
		// A cache hit reports readiness straight away on the calling thread instead of through the
		// handler.
		if(GNSCacheService.containsKeyDiskCache(videoUrl)){
			logger.debug_i("GNSVastVideoPlayerView", "MediaFile exists. no download required.");

			notifyVideoReady();
			return;
		}
		
		// The handler lets the downloader deliver its listener calls through it.
		mediaDownloader.setHandler(handler);
		mediaDownloader.setListener(mediaDownloaderListener);

		logger.debug_i("GNSVastVideoPlayerView", "MediaFile download execute.");
		mediaDownloader.execute();

	}

	/** リプレイを行う。 */
	private void replayVideo() {

		logger.debug_i("GNSVastVideoPlayerView", "exec replay");
		// 動画を0秒に戻す。
		currentPositionMs = 0;

		// Clearing this flag lets the end card be prepared again near the end of the replay.
		isEndCardDisplayed = false;

		// BEFOREPLAY lets preparedVideoPlayer set PLAYING and restart tracking. The sent flags are
		// not reset, so impression, start and quartile events are not sent again.
		setPlayStatus(StatusPlay.BEFOREPLAY);

		// Restarting gives a new checker with a fresh listener, which reports visibility again and
		// so triggers playback.
		stopInViewCheck();
		startInViewCheck();

		updateInViewRatios();

		String videoUrl = vastXml.getMediaFileUrl();

		// End card 非表示
		if(endCardImageView != null){
			endCardImageView.setVisibility(View.INVISIBLE);
		}
		if(endCardWebView != null){
			endCardWebView.setVisibility(View.INVISIBLE);
		}

		// With the file cached, the existing VideoView is reused: it is shown, seeked to zero and
		// prepared again through the retry runnable after 100 ms.
		if (GNSCacheService.containsKeyDiskCache(videoUrl)) {
			videoView.setVisibility(View.VISIBLE);
			videoView.seekTo(currentPositionMs);

			updateTimeDisplay();
			handler.postDelayed(runPreparedVideoPlayerRetry, 100);
		} else // キャッシュが見つからない場合
		{
			// Without a cache entry everything is rebuilt: the children are cleared, the player is
			// released, and showVideoLayout creates new views because the status is BEFOREPLAY.
			logger.debug_i("GNSVastVideoPlayerView", "Because there is no cache, reexecute the execShow method.");
			// videoオブジェクトを全消去
			clearViewTree(this);

			// 開放
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}

			showVideoLayout();

		}

	}

	/** 動画レイアウトを作成して表示する */
	private void showVideoLayout() {
		// Clearing isAdLoad means show() refuses until another load marks the ad ready.
		isAdLoad = false;

		currentPositionMs = 0;

		// Views are created only from BEFOREPLAY or FINISHED; in any other state the existing
		// views are reused.
		if(statusPlay == StatusPlay.BEFOREPLAY || statusPlay == StatusPlay.FINISHED){
			createUiView();
			setUpVideoSource();
		}
		if(videoView != null) {
			videoView.seekTo(currentPositionMs);  //VideoViewにseek情報をセット
		}
		if (loadingBar != null) {
			logger.debug_i("GNSVastVideoPlayerView", "show loadingbar VISIBLE");
			// The spinner stays until the tracking thread sees the position first move past zero.
			loadingBar.setVisibility(View.VISIBLE);
		}

		logger.debug_i("GNSVastVideoPlayerView", "show startGNSInViewCheck");
		// Playback starts only after both this check reports the view visible and onPrepared has
		// run.
		startInViewCheck();
	}

	/**
	 * vastXmlのinviewratioとoutviewratioをinViewCheckに設定する
	 */
	private void updateInViewRatios() {
		if (vastXml == null) {
			return;
		}
		float viewableRatio = vastXml.getInViewRatio();
		float outViewableRatio = vastXml.getOutViewRatio();
		logger.debug_i("GNSVastVideoPlayerView", "vastXml inviewRatio=" + viewableRatio);
		logger.debug_i("GNSVastVideoPlayerView", "vastXml outViewRatio=" + outViewableRatio);
		if (inViewCheck != null) {
			// The test is false for both 0 and NaN, because comparisons with NaN are false, so a
			// missing ratio leaves the checker unchanged.
			if (viewableRatio > 0 || viewableRatio < 0) {
				// Example: 0.5 is stored as 50 so that checkers created later start with the
				// document's ratio.
				inViewRatioPercent = (int) (viewableRatio * 100);
				inViewCheck.setInViewDisplayRatio(viewableRatio);
			} else {
				logger.debug_i("GNSVastVideoPlayerView", "vastXml inviewRatio is NaN");
			}

			if (outViewableRatio > 0 || outViewableRatio < 0) {
				logger.debug_i("GNSVastVideoPlayerView", "vastXml (outViewRatio):" + outViewableRatio);
				// The out-view ratio is inverted: 0.3 becomes (100 - 30) / 100 = 0.7. The cast
				// truncates, so 0.255 becomes 25 and then 0.75.
				inViewCheck.setOutViewDisplayRatio((100 - (int) (outViewableRatio * 100)) / 100F);
			} else {
				logger.debug_i("GNSVastVideoPlayerView", "vastXml outviewRatio is NaN");
			}
		} else {
			logger.debug_e("GNSVastVideoPlayerView","inOutViewProportionSet inViewCheck is NaN");
		}
	}

	/**
	 * 再生ステータスや送信フラグを初期化し、子Viewを削除する。
	 */
	private void resetPlayState() {
		// Called by loadXml and loadUrl before a new request, so the new ad sends its own
		// impression and quartile events. isAdLoad is not cleared here.
		statusPlay = StatusPlay.BEFOREPLAY;
		clearViewTree(this);

		sentImpression = false;
		sentStart = false;
		sentFirstQuartile = false;
		sentMidPoint = false;
		sentThirdQuartile = false;
		sentComplite = false;
		flagVideoViewLoadSettingComplete = false;
		isEndCardDisplayed = false;

	}

	/********************************
	 * UIの追加 *
	 ********************************/

	private void addUiBgImage() {
		// Each control is wrapped in a full-size RelativeLayout so the RelativeLayout rules can
		// place it inside this FrameLayout. addView throws IllegalStateException when the child
		// already has a parent, and that case is only logged.
		try {
			RelativeLayout layout = new RelativeLayout(context);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			layout.addView(endCardImageView, params);
			this.addView(layout);
		} catch (IllegalStateException e) {
			logger.debug_e("GNSVastVideoPlayerView", "IllegalStateException addUiBgImage " + e.getMessage());
		}

	}

	/**
	 * エンドカード用WebViewをRelativeLayoutに入れて追加する。
	 */
	private void addUiBgWeb() {

		try {
			RelativeLayout layout = new RelativeLayout(context);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			layout.addView(endCardWebView, params);
			this.addView(layout);
		} catch (IllegalStateException e) {
			logger.debug_e("GNSVastVideoPlayerView", "IllegalStateException addUiBgWeb " + e.getMessage());
		}

	}
	/**
	 * 閉じるボタンを追加。
	 */
	private void addUiCloseButton() {
		try {
			RelativeLayout layout = new RelativeLayout(context);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The close button sits in the top-right corner.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layout.addView(closeButton, params);
			this.addView(layout);
		} catch (IllegalStateException e) {
			logger.debug_e("GNSVastVideoPlayerView", "IllegalStateException addUiCloseButton " + e.getMessage());
		}
	}

	/**
	 * ダミーテキストViewを追加する。
	 */
	private void addUiDummyText() {
		try {
			TextView dummyText;
			RelativeLayout layout = new RelativeLayout(context);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			// 右下に配置する
			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The empty TextView sits in the bottom-right corner.
			lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			dummyText = new TextView(context);
			layout.addView(dummyText, lparams);
			this.addView(layout);
		} catch (IllegalStateException e) {
			logger.debug_e("GNSVastVideoPlayerView", "IllegalStateException addUiDummyText " + e.getMessage());
		}
	}

	/** ロードバーを追加する。 */
	private void addUiLoadingBar() {
		try {
			logger.debug_i("GNSVastVideoPlayerView", "addUiLoadingBar");
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The spinner is centered directly in the FrameLayout, without a wrapper.
			params.gravity = Gravity.CENTER;
			this.addView(loadingBar, params);
		} catch (IllegalStateException e) {
			logger.debug_e("GNSVastVideoPlayerView", "IllegalStateException addUiLoadingBar " + e.getMessage());
		}
	}

	/** ミュートボタンを追加する */
	private void addUiMuteButton() {
		try {
			RelativeLayout layout = new RelativeLayout(context);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// The mute button is a 50 dp square in the bottom-right corner, converted to pixels
			// for this device.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(GNUtil.dpToPx(50, getContext()), GNUtil.dpToPx(50, getContext()));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout.addView(muteButton, params);
			this.addView(layout);
		} catch (IllegalStateException e) {
			logger.debug_e("GNSVastVideoPlayerView", "IllegalStateException addUiMuteButton " + e.getMessage());
		}
	}

	/** 一時停止ボタンを追加する */
	private void addUiPauseButton() {
		try {
			RelativeLayout layout = new RelativeLayout(context);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The pause button uses the same bottom-right corner as the mute, play and replay
			// buttons.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout.addView(pauseButton, params);
			this.addView(layout);
		} catch (IllegalStateException e) {
			logger.debug_e("GNSVastVideoPlayerView", "IllegalStateException addUiPauseButton " + e.getMessage());
		}
	}

	/** 再生ボタンを追加する */
	private void addUiPlayButton() {
		try {
			RelativeLayout layout = new RelativeLayout(context);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The play button is also placed in the bottom-right corner.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout.addView(playButton, params);
			this.addView(layout);
		} catch (IllegalStateException e) {
			logger.debug_e("GNSVastVideoPlayerView", "IllegalStateException addUiPlayButton " + e.getMessage());
		}
	}

	/** 経過時間表示(00:00/00:00)を追加する */
	private void addUiPlaytimeLabel() {
		try {
			RelativeLayout layout = new RelativeLayout(context);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The time row is bottom-left, lifted 5 px from the bottom edge.
			params.setMargins(0, 0, 0, 5);
			layout.addView(playtimeLayout, params);
			this.addView(layout);
		} catch (IllegalStateException e) {
			logger.debug_e("GNSVastVideoPlayerView", "IllegalStateException addUiPlaytimeLabel " + e.getMessage());
		}
	}

	/** 再生プログレスバーを追加する。 */
	private void addUiProgressBar() {
		try {
			// The progress bar is full width and 5 px high, pinned to the bottom.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5);
			params.gravity = Gravity.BOTTOM;
			this.addView(progressBar, params);
		} catch (IllegalStateException e) {
			logger.debug_e("GNSVastVideoPlayerView", "IllegalStateException addUiProgressbar " + e.getMessage());
		}
	}

	/** リプレイボタンを追加する。 */
	private void addUiReplayButton() {
		try {
			RelativeLayout layout = new RelativeLayout(context);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout.addView(replayButton, params);
			this.addView(layout);
		} catch (IllegalStateException e) {
			logger.debug_e("GNSVastVideoPlayerView", "IllegalStateException addUiReplayButton " + e.getMessage());
		}
	}

	/** 動画再生ビューを追加する。 */
	private void addUiVideoView() {
		try {
			// The video fills the view and is centered.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			this.addView(videoView, params);

		} catch (IllegalStateException e) {
			logger.debug_e("GNSVastVideoPlayerView", "IllegalStateException addUiVideoView " + e.getMessage());
		}

	}

	/********************************
	 * 公開操作メソッド *
	 ********************************/

	/**
	 * 動画を再度再生する
	 */
	public void replay() {
		// Does nothing until createUiVideoView has run, and nothing after release has cleared
		// videoView.
		if (videoView != null)
			replayVideo();
	}

	/**
	 * 動画再開処理を実行する。
	 * SDK内でのみ使用
	 */
	public void resume() {
		logger.debug_i("GNSVastVideoPlayerView", "resume call");
		// In-view checking is restarted first so that playback can continue once resumeVideoPlayer
		// schedules preparation; the resume acts only from SUSPENDED.
		startInViewCheck();
		resumeVideoPlayer();
	}

	/**
	 * 動画広告の出力準備が出来ているか否かを返す。
	 */
	public boolean isAdReady() {
		// Ready means a document is parsed and notifyVideoReady has run since the last show.
		if (vastXml == null)
			return false;
		else
			return isAdLoad;
	}

	/**
	 * 動画再生を行う。
	 */
	public boolean show() {
		try {
			// Refuses without network, while playing or suspended, and before the ad is ready;
			// each failure goes to reportError and the method returns false.
			if (!GNUtil.isNetworkAvailable(context)){
				throw new GNSException(GNSException.ERR_NETWORK_ERROR);
			}
			logger.debug_i("GNSVastVideoPlayerView", "show statusPlay=" + statusPlay);
			if (statusPlay == StatusPlay.PLAYING || statusPlay == StatusPlay.SUSPENDED){
				throw new GNSException(GNSException.ERR_AD_SHOW_PLAYING);
			}
			logger.debug_i("GNSVastVideoPlayerView", "show adLoaded=" + isAdLoad);

			if (vastXml == null || isAdLoad == false) {
				logger.debug_w("GNSVastVideoPlayerView", "Ad not Ready!");
				throw new GNSException(GNSException.ERR_AD_SHOW_CANNOT);
			} else {
				showVideoLayout();
			}
		} catch (GNSException gnse) {
			logger.debug_e("GNSVastVideoPlayerView", "show exception occurred. Err:" + gnse.getCode() + " " + gnse.getMessage());
			reportError(gnse);
			return false;
		}
		return true;
	};

	public void create() {
		logger.debug_i("GNSVastVideoPlayerView", "create call");
	};

	/**
	 * 生成したスレッドとタイマーを残さないように、再生を一時停止する。
	 */
	public void pause() {
		logger.debug_i("GNSVastVideoPlayerView", "pause call");
		// In-view checking is stopped first, so a visibility callback cannot restart the video
		// after it is paused.
		stopInViewCheck();
		pauseVideoPlayer();

		logger.debug_i("GNSVastVideoPlayerView", "Suspending video activity.");
	};

	public void start() {
		logger.debug_i("GNSVastVideoPlayerView", "start call");
	};

	public void stop() {
		logger.debug_i("GNSVastVideoPlayerView", "stop call");
	};

	/**
	 * inviewcheckタイマー動作を開始する。
	 */
	public void startInViewCheck() {
		// A checker is created only when none exists. It starts with inViewRatioPercent and gets
		// this view's listener, and once its timer is running the document's ratios are applied on
		// top.
		if (inViewCheck == null) {
			logger.debug_i("GNSVastVideoPlayerView", "Start GNSInView check");
			inViewCheck = new GNSInViewCheck(context, this, logger, inViewRatioPercent, 1F, inViewCheckEnabled);
			if (inViewCheck.getListener() == null) {
				inViewCheck.setListener(inViewListener);
			}
			inViewCheck.startTimer();
			// vastxmlにある視認比率などを適用する
			updateInViewRatios();
		}
	}

	/**
	 * inviewcheckタイマー動作を終了する。
	 */
	public void stopInViewCheck() {
		if (inViewCheck != null) {
			logger.debug_i("GNSVastVideoPlayerView", "Stop GNSInView check");
			// The timer is stopped and the listener cleared before the reference is dropped, so
			// the old checker sends no more callbacks.
			inViewCheck.stopTimer();
			if (inViewCheck.getListener() != null) {
				inViewCheck.clearListener();
			}
			inViewCheck = null;
		}

	}

	/**
	 * 広告リンクURLのマクロを置換してインテントを開き、クリックトラッキングを送信する。
	 * SDK内でのみ使用
	 */
	public void openClickThroughUrl() {
		// Taps before the MediaPlayer is prepared are ignored.
		if (mediaPlayerPrepared) {
			String clickThroughUrl = vastXml.getClickThroughUrl();

			// マクロ処理
			// TIMESTAMP
			if (GNSVastMacro.hasTimestamp(clickThroughUrl)) {
				clickThroughUrl = GNSVastMacro.replaceTimestamp(clickThroughUrl);
			}
			// CONTENTPLAYHEAD
			if (GNSVastMacro.hasContentPlayhead(clickThroughUrl)) {
				// The macro is replaced with the last sampled position in milliseconds.
				clickThroughUrl = GNSVastMacro.replaceContentPlayhead(clickThroughUrl, currentPositionMs);
			}
			// INVIEWRATIO
			if (GNSVastMacro.hasInviewRatio(clickThroughUrl)) {
				// With no live checker, a temporary one measures the ratio once and is stopped
				// straight away.
				if (inViewCheck != null) {
					clickThroughUrl = GNSVastMacro.replaceInviewRatio(clickThroughUrl,inViewCheck.getViewableRatio());
				} else {
					logger.debug_w("GNSVastVideoPlayerView", "onTouch inViewCheck IS NULL");
					GNSInViewCheck createInView = new GNSInViewCheck(context, this, logger, inViewRatioPercent, 1F, inViewCheckEnabled);
					clickThroughUrl = GNSVastMacro.replaceInviewRatio(clickThroughUrl,createInView.refreshViewableRatio());
					createInView.stopTimer();
				}
			}
			Uri uri = Uri.parse(clickThroughUrl);
			logger.debug_i("GNSVastVideoPlayerView", "vast clickThroughUrl=" + clickThroughUrl);

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// An ACTION_VIEW Intent on the resolved URL needs an Activity to start it.
			if (activity != null) {
				activity.startActivity(intent);
			} else {
				logger.e("GNSVastVideoPlayerView", "There is no activity. Please set activity");
			}
			// vastxmlから広告リンクトラッキング送信URLを取出して送信
			List<String> adClickUrls = vastXml.getClickTrackingUrls();
			logger.debug_i("GNSVastVideoPlayerView", "tracking-event " + adClickUrls.size() + " ClickTracking requests");
			if (adClickUrls != null) {
				if (adClickUrls.size() > 0) {
					trackingRequestExecute("ClickTracking", adClickUrls.toArray(new String[adClickUrls.size()]));
				}

			}

		}
	}

	/**
	 * 関連するイベントハンドラとタイマーの解放
	 */
	public void release() {
		// Order matters: checking stops, the status leaves PLAYING so the loop can end, and the
		// thread is interrupted out of its sleep and joined without a timeout. Only after that are
		// videoView and mediaPlayer cleared, since the thread reads videoView.
		stopInViewCheck();
		logger.debug_i("GNSVastVideoPlayerView", "remove call");

		setPlayStatus(StatusPlay.SUSPENDED);
		// The field is cleared before joining, so startTrackingThread sees no thread.
		Thread trackingThread = videoThread;
		videoThread = null;
		if (trackingThread != null && trackingThread.isAlive()) {
			trackingThread.interrupt();
			try {
				trackingThread.join();
			} catch (InterruptedException ie) {
				logger.debug_e("GNSVastVideoPlayerView", "release InterruptedException Error");
			}
		}
		if (videoView != null) {
			if (videoView.isPlaying()) {
				videoView.pause();
			}
			// After this, replay() does nothing until new views are built.
			videoView = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		clearViewTree(this);

	}

	/********************************
	 * ユーティリティ *
	 ********************************/

	/** 現在再生時間ラベルをセットする。 */
	private void setElapsedLabelText(String text) {
		final String finalText = text;
		// Posted to the handler because this is called from the tracking thread, and Android views
		// may only be changed on the thread that created them.
		if (handler != null) {
			handler.post(new Runnable()
			{
				@Override
				public void run() {
					currentTimeLabel.setText(finalText);
				}
			});
		}
	}

	/** inview再生中か否かを返す。 */
	public boolean isInViewPlaying() {
		return statusPlayInview == StatusPlayInView.PLAY;
	}

	/**
	 * 引数で指定したURLが、SDK内で使用する設定値プリファレンスに設定された素材urlにあるかチェックし、あった場合はtrueを、なければfalseを返す
	 * 引数 string : 比較するURL
	 * 戻り値 bool : SDK内で使用する設定値プリファレンスにURLあったらtrue, なければfalse
	 */
	private boolean isUrlInPrefSet(String itemUrl) {

		Set<String> black_lists_set = GNSPrefUtil.getErrorMediaUrls(getContext());
		// A missing set or an empty URL counts as not recorded; otherwise the URL must match a
		// recorded one exactly.
		if (black_lists_set == null || TextUtils.isEmpty(itemUrl)) {
			return false;
		}
		for (String black_str : black_lists_set) {
			if (itemUrl.equals(black_str)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * XMLから広告素材をダウンロード
	 * バックグラウンドで広告素材をダウンロードする。素材のキャッシュが作成される。
	 * vastXmlが解析されイベントにわたされる。
	 * 
	 * @param xml
	 */

	public void loadXml(String xml) {
		try {
			if (!GNUtil.isNetworkAvailable(context)){
				throw new GNSException(GNSException.ERR_NETWORK_ERROR);
			}
			// A new load is refused while an ad is playing or suspended.
			if (statusPlay == StatusPlay.PLAYING || statusPlay == StatusPlay.SUSPENDED){
				throw new GNSException(GNSException.ERR_AD_SHOW_PLAYING);
			}
			if (xml != null) {
				logger.debug_i("GNSVastVideoPlayerView", "loadXml xml=" + xml);

				// State is reset before the request starts, so flags from the previous ad cannot
				// leak into this one; the result arrives through vastRequestListener.
				resetPlayState();

				vastRequest = new GNSVastRequest(context);
				vastRequest.setListener(vastRequestListener);
				vastRequest.loadXml(xml);
			} else {
				logger.debug_e("GNSVastVideoPlayerView", "loadXml vastXml is null");
				// A null document is reported through reportError as ERR_VAST_INVALID_XML.
				throw new GNSException(GNSException.ERR_VAST_INVALID_XML);
			}

		} catch (GNSException gnse) {
			logger.debug_e("GNSVastVideoPlayerView", "loadXml exception occurred. Err:" + gnse.getCode() + " " + gnse.getMessage());
			reportError(gnse);
		}
	}

	/**
	 * VASTURLから素材をダウンロード
	 * VASTXML（string型URL）からXML読み込み、広告素材をダウンロードする。素材のキャッシュが作成される。
	 * vastXmlが解析されイベントにわたされる。
	 * 
	 * @param url
	 */
	public void loadUrl(String url) {
		try {
			if (!GNUtil.isNetworkAvailable(context)){
				throw new GNSException(GNSException.ERR_NETWORK_ERROR);
			}
			// Same guards as loadXml: network, not playing or suspended, and a non-null URL.
			if (statusPlay == StatusPlay.PLAYING || statusPlay == StatusPlay.SUSPENDED){
				throw new GNSException(GNSException.ERR_AD_SHOW_PLAYING);
			}
			if (url != null) {
				logger.debug_i("GNSVastVideoPlayerView", "loadUrl url=" + url);

				if (url != null){
					resetPlayState();

					vastRequest = new GNSVastRequest(context);
					vastRequest.setListener(vastRequestListener);
					vastRequest.loadUrl(url);
				} else {
					logger.debug_e("GNSVastVideoPlayerView", "loadUrl vastUrl is null");
					throw new GNSException(GNSException.ERR_VAST_INVALID_XML);
				}
			} else {
				logger.debug_e("GNSVastVideoPlayerView", "loadUrl vastUrl is null");
				throw new GNSException(GNSException.ERR_VAST_INVALID_XML);
			}

		} catch (GNSException gnse) {
			logger.debug_e("GNSVastVideoPlayerView", "loadUrl exception occurred. Err:" + gnse.getCode() + " " + gnse.getMessage());
			reportError(gnse);
		}
	}

	/**
	 * エラートラッキングURLを送信し、エラーリスナーにわたす。
	 */
	private void reportError(final GNSException exception) {
		logger.debug_e("GNSVastVideoPlayerView", "onVideoFailWithError Err:" + exception.getCode() + " " + exception.getMessage());
		// Codes equal to ERR_VAST_TRACKING_REQUEST are dropped completely, with neither error
		// tracking nor a listener call.
		if(exception.getCode() != GNSException.ERR_VAST_TRACKING_REQUEST){
			if (vastXml != null) {
				List<String> videoErrorUrls = vastXml.getErrorUrls();
				logger.debug_e("GNSVastVideoPlayerView", "onVideoFailWithError tracking-event " + videoErrorUrls.size() + " error tracking requests. gnsErrorCode=" + exception.getCode());
				if (videoErrorUrls != null) {
					if (videoErrorUrls.size() > 0) {
						// The error URLs have their ERRORCODE macro filled with this exception's
						// code before they are sent.
						trackingRequestExecuteWithErrorCode(exception.getCode(), videoErrorUrls.toArray(new String[videoErrorUrls.size()]));
					}
				}
			} else {
				logger.debug_e("GNSVastVideoPlayerView", "onVideoFailWithError tracking-event vastXml is null");
			}
			if (videoListener != null) {
				videoListener.onVideoFailWithError(exception);
			}
		}
	}

	/**
	 * viewからすべてのviewを消し去る。
	 * @param parent
	 */
	private void clearViewTree(ViewGroup parent) {
		logger.debug("GNSVastVideoPlayerView","removeAllView:"+parent.toString());
		if(parent != null){
			// Children that are ViewGroups are cleared recursively; plain views fail the cast, and
			// that exception is swallowed.
			for(int n = 0; n < parent.getChildCount(); n++){
				try {
					ViewGroup v = (ViewGroup)parent.getChildAt(n);
					clearViewTree(v);
				} catch (Exception e) {}
			}
			try{
				// After the subtrees are emptied, this level's children are removed as well.
				parent.removeAllViews();
			}catch(IllegalStateException e){
				logger.debug_w("GNSVastVideoPlayerView","removeAllView "+e.getMessage());
			}
		}
	}
	
	/**
	 * キャッシュを削除する。
	 */
	@Deprecated
	public void clearCache(){
		// Clears the whole shared cache, not only this ad's file.
		GNSCacheService.clearCache();
	}

	/**
	 * URL配列のマクロを置換し、tracking用送信クラスに渡して送信させる。
	 */
	private void trackingRequestExecute(String event, String... urls) {
		int n = 0;
		GNSTrackingRequest trackingRequest;
		// One request object carries every URL for this event, under the given event name.
		trackingRequest = new GNSTrackingRequest(context);
		trackingRequest.setHandler(handler);
		trackingRequest.setEventName(event);
		trackingRequest.setListener(trackingListener);

		for (String url : urls) {
			// マクロ処理
			// TIMESTAMP
			if (GNSVastMacro.hasTimestamp(urls[n])) {
				// URLs are rewritten in place in the array passed in, and that same array is then
				// executed; callers pass arrays made fresh by toArray.
				urls[n] = GNSVastMacro.replaceTimestamp(urls[n]);
			}
			// CONTENTPLAYHEAD
			if (GNSVastMacro.hasContentPlayhead(urls[n])) {
				// The position is read at send time, so a start event sent at a 4100 ms sample
				// carries 4100.
				urls[n] = GNSVastMacro.replaceContentPlayhead(urls[n], currentPositionMs);
			}
			// INVIEWRATIO
			if (GNSVastMacro.hasInviewRatio(urls[n])) {
				if (inViewCheck != null) {
					urls[n] = GNSVastMacro.replaceInviewRatio(urls[n],inViewCheck.getViewableRatio());
				} else {
					logger.debug_w("GNSVastVideoPlayerView","trackingRequestExecute [" + event + "] inViewCheck IS NULL");
					// With no live checker, a temporary one measures the viewable ratio once and
					// is stopped.
					GNSInViewCheck createInView = new GNSInViewCheck(context, this, logger, inViewRatioPercent, 1F, inViewCheckEnabled);
					urls[n] = GNSVastMacro.replaceInviewRatio(urls[n],createInView.refreshViewableRatio());
					createInView.stopTimer();
				}
			}

			logger.debug_i("GNSVastVideoPlayerView", "trackingRequestExecute [" + event + "] url=" + urls[n]);
			n++;
		}

		trackingRequest.execute(urls);
	}

	/**
	 * エラーコードのマクロを置換したうえでエラートラッキングを送信する
	 * 
	 * @param errorCode
	 * @param urls
	 */
	private void trackingRequestExecuteWithErrorCode(int errorCode, String... urls) {
		int n = 0;

		for (String url : urls) {
			// ERRORCODE
			if (GNSVastMacro.hasErrorCode(urls[n])) {
				// ERRORCODE is replaced here, and the remaining macros are replaced by
				// trackingRequestExecute under the event name error.
				urls[n] = GNSVastMacro.replaceErrorCode(urls[n], errorCode);
			}
			logger.debug_i("GNSVastVideoPlayerView", "trackingRequestExecuteWithErrorCode url=" + urls[n]);
			n++;
		}
		trackingRequestExecute("error", urls);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Static Fields
	// //////////////////////////////////////////////////////////////////////////

	private static final Boolean inViewCheckEnabled = true;
	/**
	 * Percent thresholds for the quartile events, compared with >= against percentPlayed.
	 */
	private static final int QUAR_1 = 25;
	private static final int QUAR_2 = 50;
	private static final int QUAR_3 = 75;
	private static final int AUDIOFOCUS_NONE = 0;

	private static String formatTime(int seconds) {
		// Minutes and zero-padded seconds: 125 gives "2:05". The second term equals seconds % 60,
		// and callers truncate milliseconds, so 1999 ms shows as "0:01".
		return String.format("%d:%02d", seconds / 60, seconds - 60 * (seconds / 60));
	}

}
