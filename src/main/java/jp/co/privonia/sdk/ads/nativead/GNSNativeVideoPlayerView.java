/*
 * Wraps a VAST video player in a FrameLayout so that a native ad can show video. Each constructor
 * calls initVideoPlayer, which creates the inner GNSVastVideoPlayerView once, hooks it to the
 * videoListener adapter and adds it as a full-width child. After that, public methods forward to
 * that inner view and return 0 or false when it is absent. VAST XML comes either from setVastXml
 * or from a GNNativeAd and goes through loadSource. Player events come back through videoListener,
 * which relays each one to whatever GNSNativeVideoPlayerListener is set at that moment, with this
 * view as the source.
 */
package jp.co.privonia.sdk.ads.nativead;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.internal.videoplayer.GNSVastVideoPlayerListener;
import jp.co.privonia.gnadsdk.internal.videoplayer.GNSVastVideoPlayerView;

public class GNSNativeVideoPlayerView extends FrameLayout {
	protected GNSNativeVideoPlayerListener listener;
	protected GNAdLogger logger;
	protected GNSVastVideoPlayerView videoView;
	
	/**
	 * Held until the no-argument load() reads it; it stays null if setVastXml was never called.
	 */
	private String vastXml;

	public GNSNativeVideoPlayerView(Context context) {
		// Passes null attributes; the inner player is built the same way as in the other
		// constructors.
		super(context, null);
		
		initVideoPlayer(context);
	}

	public GNSNativeVideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initVideoPlayer(context);
	}

	public GNSNativeVideoPlayerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		initVideoPlayer(context);
	}
	
	/**
	 * The null guard makes repeat calls do nothing. videoListener is already assigned here because
	 * instance field initializers run after super() and before the constructor body.
	 */
	protected GNSNativeVideoPlayerView initVideoPlayer(Context context) {
		if (videoView == null) {
			// The logger is assigned only inside this guard, together with videoView.
			logger = GNAdLogger.getInstance();
			logger.setManifestMetaData(context);
			logger.debug_i("GNSNativeVideoPlayerView",
					"initVideoPlayer videoView == null");
			
			videoView = new GNSVastVideoPlayerView(context);
			videoView.setListener(videoListener);
			
			// 描画に必要 LayoutParamsはmatch_parent横いっぱい、wrap_content自分サイズ合わせ
			this.addView(videoView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		return this;
	}

	/**
	 * The value comes straight from the inner player, in its units; 0 is returned when no player
	 * exists.
	 */
	public float getCurrentPosition() {
		if (videoView != null) {
			return videoView.getCurrentPosition();
		} else {
			logger.debug_e("GNSNativeVideoPlayerView",
					"getCurrentPosition videoView is null");
			return 0;
		}
	}

	public float getDuration() {
		if (videoView != null) {
			return videoView.getDuration();
		} else {
			logger.debug_e("GNSNativeVideoPlayerView",
					"getDuration videoView is null");
			return 0;
		}
	}

	public GNSNativeVideoPlayerListener getListener() {
		return listener;
	}

	/**
	 * 動画のアスペクト比
	 */
	public float getMediaFileAspect() {
		if (videoView != null) {
			// Both sides are cast to float before dividing, so 1280 by 720 gives about 1.78
			// instead of the integer 1. A height of 0 gives Infinity, or NaN when the width is
			// also 0.
			return (float) videoView.getMediaFileWidth() / (float)videoView.getMediaFileHeight();
		} else {
			logger.debug_e("GNSNativeVideoPlayerView",
					"getMediaFileAspect videoView is null");
			return 0;
		}
	}

	public int getMediaFileHeight() {
		if (videoView != null) {
			return videoView.getMediaFileHeight();
		} else {
			logger.debug_e("GNSNativeVideoPlayerView",
					"getMediaFileHeight videoView is null");
			return 0;
		}
	}

	public int getMediaFileWidth() {
		if (videoView != null) {
			return videoView.getMediaFileWidth();
		} else {
			logger.debug_e("GNSNativeVideoPlayerView",
					"getMediaFileWidth videoView is null");
			return 0;
		}
	}

	/**
	 * The mute and visibility getters return false without logging when there is no player.
	 */
	public boolean getMuted() {
		if (videoView != null) {
			return videoView.getMuted();
		}else{
			return false;
		}
	}

	public boolean getVisibilityMuteButton() {
		if (videoView != null) {
			return videoView.getVisibilityMuteButton();
		}else{
			return false;
		}
	}

	public boolean getVisibilityProgressbar() {
		if (videoView != null) {
			return videoView.getVisibilityProgressbar();
		}else{
			return false;
		}
	}

	public boolean getVisibilityReplayButton() {
		if (videoView != null) {
			return videoView.getVisibilityReplayButton();
		}else{
			return false;
		}
	}

	/**
	 * Reports the inner player's in-view playing state, not just whether media is loaded.
	 */
	public boolean isPlaying() {
		if (videoView != null) {
			return videoView.isInViewPlaying();
		} else {
			logger.debug_e("GNSNativeVideoPlayerView", "isPlaying videoView is null");
			return false;
		}
	}

	
	public boolean isReady() {
		if (videoView != null) {
			return videoView.isAdReady();
		} else {
			return false;
		}
	}

	/**
	 * Sends whatever setVastXml stored, possibly null, through the XML path.
	 */
	public synchronized GNSNativeVideoPlayerView load() {
		logger.debug_i("GNSNativeVideoPlayerView", "load");
		loadSource(this.vastXml, LoadType.XML);
		return this;
	}
	
	public synchronized GNSNativeVideoPlayerView load(GNNativeAd nativeAd) {
		logger.debug_i("GNSNativeVideoPlayerView", "load");
		// Reads the ad's vast_xml field directly, so nativeAd itself must not be null.
		loadSource(nativeAd.vast_xml, LoadType.XML);
		return this;
	}

	/**
	 * Despite the parameter name, the string is passed to loadXml for LoadType.XML and to loadUrl
	 * for LoadType.URL. A null loadType matches neither branch, so nothing loads.
	 */
	protected synchronized GNSNativeVideoPlayerView loadSource(String loadUrl, LoadType loadType) {
		logger.debug_i("GNSNativeVideoPlayerView", "load loadType=" + loadType);
		if (videoView != null) {
			logger.debug_i("GNSNativeVideoPlayerView", "load videoView != null");
			if (loadType == GNSNativeVideoPlayerView.LoadType.URL) {
				videoView.loadUrl(loadUrl);
			} else if (loadType == GNSNativeVideoPlayerView.LoadType.XML) {
				videoView.loadXml(loadUrl);
			}
		} else {
			logger.debug_i("GNSNativeVideoPlayerView", "load videoView == null");
		}
		return this;
	}

	public void pause() {
		logger.debug_i("GNSNativeVideoPlayerView", "pause call");
		if (videoView != null) {
			// Maps onto the inner player's pause2.
			videoView.pause2();
		}
	}

	public void remove() {
		logger.debug_i("GNSNativeVideoPlayerView", "remove call");
		if (videoView != null) {
			// videoView stays assigned and attached, so later calls are still forwarded to the
			// released player.
			videoView.release();
		}
	}

	public synchronized GNSNativeVideoPlayerView replay() {
		if (videoView != null) {
			videoView.replay();
		}
		return this;
	}

	public void resume() {
		logger.debug_i("GNSNativeVideoPlayerView", "resume call");
		if (videoView != null) {
			videoView.resume();
		}
	}

	public GNSNativeVideoPlayerView setActivity(Activity activity) {
		videoView.setActivity(activity);
		return this;
	}

	/**
	 * The adapter reads listener at event time, so swapping it takes effect at once. The same
	 * adapter is registered again rather than the caller's listener.
	 */
	public GNSNativeVideoPlayerView setListener(GNSNativeVideoPlayerListener l) {
		listener = l;
		if (videoView != null) {
			videoView.setListener(videoListener);
		}
		return this;
	}

	public GNSNativeVideoPlayerView setMuted(boolean muted) {
		if (videoView != null) {
			videoView.setMuted(muted);
		}
		return this;
	}

	public GNSNativeVideoPlayerView setVastXml(String vxml) {
		this.vastXml = vxml;
		return this;
	}

	public GNSNativeVideoPlayerView setVisibilityMuteButton(boolean visibility) {
		if (videoView != null) {
			videoView.setVisibilityMuteButton(visibility);
		}
		return this;
	}

	public GNSNativeVideoPlayerView setVisibilityProgressbar(boolean visibility) {
		if (videoView != null) {
			videoView.setVisibilityProgressbar(visibility);
		}
		return this;
	}

	public GNSNativeVideoPlayerView setVisibilityReplayButton(boolean visibility) {
		if (videoView != null) {
			videoView.setVisibilityReplayButton(visibility);
		}
		return this;
	}

	public synchronized GNSNativeVideoPlayerView show() {
		if (videoView != null) {
			videoView.show();
		}
		return this;
	}

	/**
	 * Each callback drops the event when no listener is set, and adds this view as the source
	 * argument.
	 */
	protected GNSVastVideoPlayerListener videoListener = new GNSVastVideoPlayerListener() {
		@Override
		public void onVideoFailWithError(GNSException error) {

			if (listener != null){
				listener.onVideoFailWithError(GNSNativeVideoPlayerView.this, error);
			}
		}

		@Override
		public void onVideoPlayClose() {
			if (listener != null){
				// The inner player's play-close event is reported as onVideoClose.
				listener.onVideoClose(GNSNativeVideoPlayerView.this);
			}
		}

		@Override
		public void onVideoPlayComplete() {
			if (listener != null){
				listener.onVideoPlayComplete(GNSNativeVideoPlayerView.this);
			}
		}

		@Override
		public void onVideoReceiveSetting() {
			if (listener != null){
				listener.onVideoReceiveSetting(GNSNativeVideoPlayerView.this);
			}
		}

		@Override
		public void onVideoStartPlaying() {
			if (listener != null){
				listener.onVideoStartPlaying(GNSNativeVideoPlayerView.this);
			}
		}
	};
	
	/**
	 * Selects which inner load call loadSource makes; the public load methods shown use only XML.
	 */
	public enum LoadType {
		/** URLで読込 */
		URL,
		/** XMLで読込 */
		XML,
	}

}
