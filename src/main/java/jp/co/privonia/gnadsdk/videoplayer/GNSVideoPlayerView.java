package jp.co.privonia.gnadsdk.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.internal.videoplayer.GNSVastVideoPlayerListener;
import jp.co.privonia.gnadsdk.internal.videoplayer.GNSVastVideoPlayerView;

/**
 * Video player view that wraps a VAST video player.
 */
public class GNSVideoPlayerView extends FrameLayout {

    /**
     * Selects which inner load method loadExec calls for the given string.
     */
    private enum LoadType {
        URL,
        XML
    }

    /**
     * Creates the video player view.
     *
     * @param context
     */
    public GNSVideoPlayerView(Context context) {
        // Passing null attributes leaves the FrameLayout with default styling, as when it is
        // created from code rather than inflated.
        super(context, null);
        initVideoPlayer(context);
    }

    /**
     *  Clears the cache of the inner video player.
     *
     * @return VideoPlayerView class
     */
    @Deprecated
    public GNSVideoPlayerView clearCache() {
        if (videoView != null) {
            videoView.clearCache();
        }
        return this;
    }

    /**
     * Creates the inner video player.
     */
    public void create() {
        logger.debug_i(TAG, "create call");
        if (videoView != null) {
            videoView.create();
        }
    }

    /**
     * Returns a value is true whether AutoLoop VastVideoPlayerView.
     *
     * @return true:AutoLoop false:Not AutoLoop.
     */
    public boolean getAutoLoop() {
        boolean flg = false;
        if (videoView != null) {
            flg = videoView.getAutoLoop();
        }
        return flg;
    }

    /**
     * Returns the current position of the video.
     *
     * @return current position, 0 if there is no player
     */
    public float getCurrentPosition() {
        // Falls back to 0 when there is no player, so callers cannot tell "no player" apart from
        // "at the start".
        float currentPositionSec = 0f;
        if (videoView != null) {
            currentPositionSec = videoView.getCurrentPosition();
        } else {
            logger.debug_e(TAG, "getCurrentPosition videoView is null");
        }
        return currentPositionSec;
    }

    /**
     * Returns the duration of the video.
     *
     * @return duration, 0 if there is no player
     */
    public float getDuration() {
        // Same as getCurrentPosition: 0 stands for both a missing player and an unknown duration.
        float durationSec = 0f;
        if (videoView != null) {
            durationSec = videoView.getDuration();
        } else {
            logger.debug_e(TAG, "getDuration videoView is null");
        }
        return durationSec;
    }

    /**
     * Returns GNSVideoPlayerListener.
     *
     * @return GNSVideoPlayerListener
     */
    public GNSVideoPlayerListener getListener() {
        return listener;
    }

    /**
     * Returned to the aspect ratio of the video.
     *
     * @return current mediaFileAspect
     */
    public float getMediaFileAspect() {
        float ret = 0.0f;
        if (videoView != null) {
            // Both sides are cast to float so the ratio keeps its fraction, for example 1920 /
            // 1080 gives about 1.778, not 1. A height of 0 gives Infinity, or NaN when the width
            // is also 0, rather than an exception.
            ret = (float)videoView.getMediaFileWidth() / (float)videoView.getMediaFileHeight();
        } else {
            logger.debug_e(TAG, "getMediaFileAspect videoView is null");
        }
        return ret;
    }

    /**
     * Return pixel of video height.
     *
     * @return height is pixel of video
     */
    public int getMediaFileHeight() {
        int mediaFileHeight = 0;
        if (videoView != null) {
            mediaFileHeight = videoView.getMediaFileHeight();
        } else {
            logger.debug_e(TAG, "getMediaFileHeight videoView is null");
        }
        return mediaFileHeight;
    }

    /**
     * Return pixel of video width.
     *
     * @return width is pixel of video
     */
    public int getMediaFileWidth() {
        int mediaFileWidth = 0;
        if (videoView != null) {
            mediaFileWidth = videoView.getMediaFileWidth();
        } else {
            logger.debug_e(TAG, "getMediaFileWidth videoView is null");
        }
        return mediaFileWidth;
    }

    /**
     * Returns a value is true whether Mute VastVideoPlayerView.
     *
     * @return true:Mute false:Not Mute.
     */
    public boolean getMuted() {
        boolean flg = false;
        if (videoView != null) {
            flg = videoView.getMuted();
        }
        return flg;
    }

    /**
     * Returns the visibility flag of the current time label.
     *
     * @return the flag of the player, false if there is no player
     */
    public boolean getVisibilityCurrentTimeLabel() {
        boolean flg = false;
        if (videoView != null) {
            flg = videoView.getVisibilityCurrentTimeLabel();
        }
        return flg;
    }

    /**
     * Returns the visibility flag of the mute button.
     *
     * @return the flag of the player, false if there is no player
     */
    public boolean getVisibilityMuteButton() {
        boolean flg = false;
        if (videoView != null) {
            flg = videoView.getVisibilityMuteButton();
        }
        return flg;
    }

    /**
     * Returns the visibility flag of the progressbar.
     *
     * @return the flag of the player, false if there is no player
     */
    public boolean getVisibilityProgressbar() {
        boolean flg = false;
        if (videoView != null) {
            flg = videoView.getVisibilityProgressbar();
        }
        return flg;
    }

    /**
     * Returns the visibility flag of the replay button.
     *
     * @return the flag of the player, false if there is no player
     */
    public boolean getVisibilityReplayButton() {
        boolean flg = false;
        if (videoView != null) {
            flg = videoView.getVisibilityReplayButton();
        }
        return flg;
    }

    /**
     * Returns a value is true whether view is play.
     *
     * @return true:Play false:Stop.
     */
    public boolean isPlaying() {
        boolean flg = false;
        if (videoView != null) {
            // Reports the inner view's in-view playing state, returning false whenever there is no
            // player.
            flg = videoView.isInViewPlaying();
        } else {
            logger.debug_e(TAG, "isPlaying videoView is null");
        }
        return flg;
    }

    /**
     * Returning the true if the preparation is complete asynchronous.
     *
     * @return true:Preparation is complete false:Not completed.
     */
    public boolean isReady() {
        boolean flg = false;
        if (videoView != null) {
            // The inner player prepares asynchronously, so this can be false right after a load
            // call returns.
            flg = videoView.isAdReady();
        }
        return flg;
    }

    /**
     *  Loads the XML set by the setVastXml method
     *
     * @return VideoPlayerView class
     */
    public synchronized GNSVideoPlayerView load() {
        logger.debug_i(TAG, "load");
        // Passes whatever setVastXml last stored, which is null if it was never called. The inner
        // player receives that value unchanged.
        loadExec(vastXml, LoadType.XML);
        return this;
    }


    /**
     * VideoPlayView load method from URL
     *
     * @param url Video play streaming url
     * @return VideoPlayerView class
     */
    public synchronized GNSVideoPlayerView loadUrl(String url) {
        logger.debug_i(TAG, "loadUrl url=" + url);
        loadExec(url, LoadType.URL);
        return this;
    }

    /**
     * VideoPlayView load method from XML
     *
     * @param vastXml play streaming xml
     *
     * @return VideoPlayerView class
     */
    public synchronized GNSVideoPlayerView loadXml(String vastXml) {
        logger.debug_i(TAG, "loadXml");
        loadExec(vastXml, LoadType.XML);
        return this;
    }

    /**
     * Pauses playback.
     */
    public void pause() {
        logger.debug_i(TAG, "pause call");
        if (videoView != null) {
            videoView.pause2();
        }
    }

    /**
     * Releases the inner video player.
     */
    public void remove() {
        logger.debug_i(TAG, "remove call");
        if (videoView != null) {
            videoView.release();
        }
    }

    /**
     * Replays the video.
     *
     * @return myself
     */
    public synchronized GNSVideoPlayerView replay() {
        if (videoView != null) {
            videoView.replay();
        }
        return this;
    }

    /**
     * Resumes playback.
     */
    public void resume() {
        logger.debug_i(TAG, "resume call");
        if (videoView != null) {
            videoView.resume();
        }
    }

    /**
     * Returns a set activity.
     *
     * @param activity for screen transition.
     * @return myself
     */
    public GNSVideoPlayerView setActivity(Activity activity) {
        // Unlike the other setters, this has no null check. It relies on the constructor having
        // created videoView.
        videoView.setActivity(activity);
        return this;
    }

    /**
     * Returns a setted VastVideoPlayerView auto loop.
     *
     * @param autoLoop set auto loop.
     * @return myself
     */
    public GNSVideoPlayerView setAutoLoop(boolean autoLoop) {
        if (videoView != null) {
            videoView.setAutoLoop(autoLoop);
        }
        return this;
    }

    /**
     * Sets the GNSVideoPlayerListener.
     *
     * @param listener GNSVideoPlayerListener
     * @return myself
     */
    public GNSVideoPlayerView setListener(GNSVideoPlayerListener listener) {
        this.listener = listener;
        if (videoView != null) {
            // The inner view keeps the same adapter. The client's listener is held here and
            // reached through vastListener.
            videoView.setListener(vastListener);
        }
        return this;
    }

    /**
     * Returns a setted VastVideoPlayerView mute.
     *
     * @param mute set mute.
     * @return myself
     */
    public GNSVideoPlayerView setMuted(boolean mute) {
        if (videoView != null) {
            videoView.setMuted(mute);
        }
        return this;
    }

    /**
     * The discretionary method to set the vast XML
     *
     * @param vastXml play streaming xml
     *
     * @return VideoPlayerView class
     */
    public GNSVideoPlayerView setVastXml(String vastXml) {
        // Only stores the XML; nothing is loaded until load() is called.
        this.vastXml = vastXml;
        return this;
    }

    /**
     * Sets the visibility flag of the current time label.
     *
     * @param currentTimeLabelFlg visibility flag
     * @return myself
     */
    public GNSVideoPlayerView setVisibilityCurrentTimeLabel(boolean currentTimeLabelFlg) {
        if (videoView != null) {
            videoView.setVisibilityCurrentTimeLabel(currentTimeLabelFlg);
        }
        return this;
    }

    /**
     * Sets the visibility flag of the mute button.
     *
     * @param gone visibility flag
     * @return myself
     */
    public GNSVideoPlayerView setVisibilityMuteButton(boolean gone) {
        if (videoView != null) {
            videoView.setVisibilityMuteButton(gone);
        }
        return this;
    }

    /**
     * Sets the visibility flag of the progressbar.
     *
     * @param progressbarGone visibility flag
     * @return myself
     */
    public GNSVideoPlayerView setVisibilityProgressbar(boolean progressbarGone) {
        if (videoView != null) {
            videoView.setVisibilityProgressbar(progressbarGone);
        }
        return this;
    }

    /**
     * Sets the visibility flag of the replay button.
     *
     * @param gone visibility flag
     * @return myself
     */
    public GNSVideoPlayerView setVisibilityReplayButton(boolean gone) {
        if (videoView != null) {
            videoView.setVisibilityReplayButton(gone);
        }
        return this;
    }

    /**
     * Shows the video in the view.
     *
     * @return VideoPlayerView class
     */
    public synchronized GNSVideoPlayerView show() {
        if (videoView != null) {
            videoView.show();
        }
        return this;
    }

    /**
     * Starts playback.
     */
    public void start() {
        logger.debug_i(TAG, "start call");
        if (videoView != null) {
            videoView.start2();
        }
    }

    /**
     * ストリーミング再生中止
     */
    public void stop() {
        logger.debug_i(TAG, "stop call");
        if (videoView != null) {
            videoView.stop();
        }
    }

    private GNSVideoPlayerView initVideoPlayer(Context context) {

        // logger is only assigned inside this branch. Each constructor calls this once while
        // videoView is still null, so both fields are set before any public method runs.
        if (videoView == null) {
            logger = GNAdLogger.getInstance();
            logger.setManifestMetaData(context);
            logger.debug_i(TAG, "initVideoPlayer videoView == null");
            //VideoPlayerView生成しContainerViewに登録する
            videoView = new GNSVastVideoPlayerView(context);
            videoView.setListener(vastListener);
            // Fills the width of the container, while the height follows the inner view's own
            // measurement.
            addView(videoView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    /**
     * Synchronized on the same monitor as load, loadUrl and loadXml. Those callers already hold
     * the lock, and the reentry is allowed.
     */
    private synchronized GNSVideoPlayerView loadExec(String vastData, LoadType loadType) {
        logger.debug_i(TAG, "loadExec loadType=" + loadType);
        if (videoView != null) {
            logger.debug_i(TAG, "loadExec videoView != null");
            // Any LoadType other than URL or XML would fall through both branches and load
            // nothing.
            if (loadType == LoadType.URL) {
                videoView.loadUrl(vastData);
            } else {
                if (loadType == LoadType.XML) {
                    videoView.loadXml(vastData);
                }
            }

        } else {
            logger.debug_i(TAG, "loadExec videoView == null");
        }
        return this;
    }

    /**
     * Used when the view is inflated from a layout, so XML attributes reach FrameLayout before the
     * player is built.
     */
    public GNSVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoPlayer(context);
    }

    public GNSVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoPlayer(context);
    }

    //Listener
    private GNSVideoPlayerListener listener;
    /**
     * Field initializers run after super() returns and before the rest of any constructor body, so
     * this adapter already exists when initVideoPlayer registers it. Callbacks read listener at
     * call time, so a later setListener takes effect without registering again.
     */
    private GNSVastVideoPlayerListener vastListener = new GNSVastVideoPlayerListener() {

        @Override
        public void onVideoFailWithError(GNSException vastError) {
            // Every callback passes this wrapper, not the inner view, so client code only ever
            // sees GNSVideoPlayerView. A null listener drops the event silently.
            if (listener != null) listener.onVideoFailWithError(GNSVideoPlayerView.this, vastError);
        }

        @Override
        public void onVideoPlayClose() {
            if (listener != null) listener.onVideoClose(GNSVideoPlayerView.this);
        }

        @Override
        public void onVideoPlayComplete() {
            if (listener != null) listener.onVideoPlayComplete(GNSVideoPlayerView.this);
        }

        @Override
        public void onVideoReceiveSetting() {
            if (listener != null) listener.onVideoReceiveSetting(GNSVideoPlayerView.this);
        }

        @Override
        public void onVideoStartPlaying() {
            if (listener != null) listener.onVideoStartPlaying(GNSVideoPlayerView.this);
        }
    };

    //Member
    private static final String TAG = GNSVideoPlayerView.class.getSimpleName();
    private GNSVastVideoPlayerView videoView;
    private String vastXml;

    //Debug
    private GNAdLogger logger;

}
