/*
 * Full-screen portrait host for the reward video player view held by GNSRewardVideoAd. onCreate
 * takes that view, finishes at once when none exists, and otherwise attaches the view, showing it
 * if ready. Lifecycle calls are passed on to the player, and a static reference to the current
 * instance lets finishActiveActivity close it from outside.
 */
package jp.co.privonia.gnadsdk.rewardvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import jp.co.privonia.gnadsdk.internal.videoplayer.GNSVastVideoPlayerView;

/**
 * リワードアクティビティ
 */
public class GNSRewardVideoActivity extends Activity {

    /**
     * Set in onCreate and cleared on destroy or by finishActiveActivity; static so that other code
     * can close the screen without holding a reference.
     */
    private static Activity activeActivity;
    private GNSRewardVideoPlayerView playerView;
    
    /**
     * 動画再生中は閉じずに確認ダイアログを表示
     */
    @Override
    public void onBackPressed() {
        // With no player, the back key does nothing; while playing it asks for confirmation
        // instead of closing.
        if (playerView != null) {
            if (playerView.isPlaying()) {
                playerView.showCloseDialog();
            } else {
                super.onBackPressed();
                // Runs after the activity has begun finishing, so the player reports the close.
                playerView.notifyVideoClose();
            }
        }
    }


    /**
     * 表示時
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 縦固定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activeActivity = this;
        playerView = GNSRewardVideoAd.getGNSNativeVideoPlayerView();
        
        // A missing player means nothing can be shown, so the activity closes immediately.
        if (playerView == null) {
            // プレイヤーがないとき
            finish();
        } else {

            playerView.setActivity(this);

            // リプレイボタンは非表示
            playerView.setVisibilityReplayButton(false);

            if (playerView != null && playerView.isReady()) {
                playerView.show();
            }
            setContentView(playerView);
        }
    }


    /**
     * 破棄時
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still refers to this instance, since a newer activity may already
        // have replaced it.
        if (activeActivity == this) {
            activeActivity = null;
        }
        if (playerView != null) {
            playerView.remove();
            playerView = null;
        }
    }

    
    /**
     * 一時停止時
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.pause();
        }
    }


    /**
     * 再開時
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A finished video is not resumed, so returning to the screen leaves it on its end state.
        if (
                playerView != null
                        && playerView.getPlayStatus() != GNSVastVideoPlayerView.StatusPlay.FINISHED
        ) {
            playerView.resume();
        }
    }

    /**
     * アクティビティを消す
     */
    public static void finishActiveActivity() {
        if (activeActivity != null) {
            activeActivity.finish();
            activeActivity = null;
        }
    }
}
