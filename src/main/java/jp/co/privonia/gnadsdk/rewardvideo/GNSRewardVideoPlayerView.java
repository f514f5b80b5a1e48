/*
 * Shows a full-screen reward video ad on top of the native video player view. initVideoPlayer
 * builds the view tree once: a root container holding a close button, an opt-out button, an info
 * row with icon and title, the video player, a call-to-action button and a hidden confirmation
 * overlay. load stores the ad, and loadSource, after the parent has loaded the source, rearranges
 * that tree by the ad's video ratio for reward videos, fills the texts and starts background image
 * downloads. Closing while the video plays pauses it and shows the overlay, whose buttons either
 * resume or report the close to the listener.
 */
package jp.co.privonia.gnadsdk.rewardvideo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNUtil;
import jp.co.privonia.gnadsdk.internal.videoplayer.GNSVastVideoPlayerView;
import jp.co.privonia.gnadsdk.internal.videoplayer.GNSVideoPlayerIcon;
import jp.co.privonia.sdk.ads.nativead.GNNativeAd;
import jp.co.privonia.sdk.ads.nativead.GNSNativeVideoPlayerListener;
import jp.co.privonia.sdk.ads.nativead.GNSNativeVideoPlayerView;

public class GNSRewardVideoPlayerView extends GNSNativeVideoPlayerView implements View.OnClickListener {
    /**
     * Overlay that fills the container; it stays GONE until showCloseDialog makes it visible.
     */
    private GNSRewardAlertDialogView alertDialog;
    private RelativeLayout container;
    private GNNativeAd nativeAd;
    /**
     * Row under the close button holding the icon and title, plus the CTA button in the compact
     * layout.
     */
    private RelativeLayout infoLayout;
    /**
     * Created unattached; it is added to the container only by the non-compact layout, where it
     * centres the video between the info row and the CTA button.
     */
    private RelativeLayout videoLayout;
    private ImageView iconView;
    private TextView titleView;
    private Button ctaButton;
    /**
     * Shorter side of the whole display in pixels, set in initVideoPlayer; it gives the CTA width
     * in the compact layout and the video height in the other.
     */
    private double screenSize;
    /**
     * Compared exactly with Double.compare, so only a ratio of exactly 0.56 takes the compact
     * layout.
     */
    private static double ratioThreshold = 0.56;
    /**
     * Sizes below go through GNUtil.dpToPx, except the two text sizes, which are applied in sp.
     */
    private static int ctaHeight = 40;
    private static int ctaTextSize = 16;
    private static int titleTextSize = 18;
    private static int iconSize = 80;
    private static int closeButtonSize = 35;
    private static int optoutButtonSize = 14;
    private ImageButton closeButton;
    private ImageButton optoutButton;

    public GNSRewardVideoPlayerView(Context context) {
        super(context, null);
    }

    /**
     * Rearranges the tree for the ad's ratio. It needs nativeAd set. It re-parents ctaButton or
     * videoView and attaches videoLayout only where they are not placed yet, so a later load
     * reuses the tree.
     */
    private void setUpRewardVideoLayout(double ratio) {
        // A near value such as 0.5625 is not equal to 0.56, so it goes to the else branch.
        if (Double.compare(ratio, ratioThreshold) == 0) {

            // In the compact layout the icon sits below the close button instead of at the top of
            // its parent.
            RelativeLayout.LayoutParams layoutParamsIcon = new RelativeLayout.LayoutParams(GNUtil.dpToPx(iconSize, getContext()), GNUtil.dpToPx(iconSize, getContext()));
            layoutParamsIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParamsIcon.addRule(RelativeLayout.BELOW, closeButton.getId());
            layoutParamsIcon.setMargins(GNUtil.dpToPx(5, getContext()), 5, GNUtil.dpToPx(5, getContext()), 0);
            iconView.setLayoutParams(layoutParamsIcon);

            RelativeLayout.LayoutParams layoutParamsTitle = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            layoutParamsTitle.addRule(RelativeLayout.CENTER_VERTICAL, iconView.getId());
            // Both start/end and left/right rules are set, so the title stays between the icon and
            // the CTA button in either layout direction.
            layoutParamsTitle.addRule(RelativeLayout.START_OF, ctaButton.getId());
            layoutParamsTitle.addRule(RelativeLayout.END_OF, iconView.getId());
            layoutParamsTitle.addRule(RelativeLayout.LEFT_OF, ctaButton.getId());
            layoutParamsTitle.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            layoutParamsTitle.setMargins(0, 0, GNUtil.dpToPx(5, getContext()), 0);
            titleView.setLayoutParams(layoutParamsTitle);

            // Here the video stays a direct child of the container, running from under the info
            // row to the bottom, and videoLayout is not used.
            RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            videoLayoutParams.addRule(RelativeLayout.BELOW, infoLayout.getId());
            videoView.setLayoutParams(videoLayoutParams);

            // addView fails for a view that already has a parent, so the CTA button is moved into
            // the info row only the first time.
            if (ctaButton.getParent() != infoLayout) {
                container.removeView(ctaButton);
                infoLayout.addView(ctaButton);
            }
            // The CTA button is a third of screenSize wide, e.g. a 1080 px short side gives 360
            // px.
            RelativeLayout.LayoutParams layoutParamsCTA = new RelativeLayout.LayoutParams(
                    (int) (screenSize / 3), GNUtil.dpToPx(ctaHeight, getContext()));
            layoutParamsCTA.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParamsCTA.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParamsCTA.addRule(RelativeLayout.CENTER_VERTICAL, iconView.getId());
            layoutParamsCTA.setMargins(0, 0, GNUtil.dpToPx(10, getContext()), 0);
            ctaButton.setMaxLines(1);
            ctaButton.setLayoutParams(layoutParamsCTA);

        } else {

            RelativeLayout.LayoutParams layoutParamsIcon = new RelativeLayout.LayoutParams(GNUtil.dpToPx(iconSize, getContext()), GNUtil.dpToPx(iconSize, getContext()));
            layoutParamsIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParamsIcon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParamsIcon.setMargins(GNUtil.dpToPx(5, getContext()), 5, GNUtil.dpToPx(5, getContext()), 0);
            iconView.setLayoutParams(layoutParamsIcon);

            RelativeLayout.LayoutParams layoutParamsTitle = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsTitle.addRule(RelativeLayout.CENTER_VERTICAL, iconView.getId());
            layoutParamsTitle.addRule(RelativeLayout.END_OF, iconView.getId());
            layoutParamsTitle.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            layoutParamsTitle.setMargins(0, GNUtil.dpToPx(5, getContext()), GNUtil.dpToPx(5, getContext()), 0);
            titleView.setLayoutParams(layoutParamsTitle);


            // Attached only once; a repeated load with the same tree skips this.
            if (videoLayout.getParent() == null) {
                container.addView(videoLayout);
            }
            RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // videoLayout stretches between the info row and the CTA button, which is pinned to
            // the bottom below.
            videoLayoutParams.addRule(RelativeLayout.BELOW, infoLayout.getId());
            videoLayoutParams.addRule(RelativeLayout.ABOVE, ctaButton.getId());
            videoLayout.setLayoutParams(videoLayoutParams);

            // The video is moved out of the container into videoLayout the first time this branch
            // runs.
            if (videoView.getParent() != videoLayout) {
                container.removeView(videoView);
                videoLayout.addView(videoView);
            }
            // Video height is screenSize divided by the ad's ratio, e.g. 1080 / 1.78 gives about
            // 606 px.
            RelativeLayout.LayoutParams layoutParamsVideo = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenSize / (nativeAd.videoRatio)));
            layoutParamsVideo.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(layoutParamsVideo);

            RelativeLayout.LayoutParams layoutParamsCTA = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, GNUtil.dpToPx(ctaHeight, getContext()));
            layoutParamsCTA.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParamsCTA.setMargins(GNUtil.dpToPx(5, getContext()), GNUtil.dpToPx(10, getContext()), GNUtil.dpToPx(5, getContext()), GNUtil.dpToPx(10, getContext()));
            ctaButton.setLayoutParams(layoutParamsCTA);
        }
        // Texts and images are refreshed on every layout pass; the opt-out image is fetched only
        // when its URL is non-empty, otherwise the button keeps whatever image it had.
        titleView.setText(nativeAd.title);
        ctaButton.setText(nativeAd.cta);
        new AsyncTaskLoadImage(iconView).execute(nativeAd.icon_url);
        if (!TextUtils.isEmpty(nativeAd.optout_image_url)) {
            new AsyncTaskLoadImage(optoutButton).execute(nativeAd.optout_image_url);
        }


    }

    /**
     * Delegates to the inner player.
     */
    public GNSVastVideoPlayerView.StatusPlay getPlayStatus() {
        return videoView.getPlayStatus();
    }


    /**
     * Static, so the task holds only the target view and not this player view; it decodes on a
     * background thread and sets the bitmap on the UI thread.
     */
    private static class AsyncTaskLoadImage extends AsyncTask<String, String, Bitmap> {
        private ImageView imageView;

        AsyncTaskLoadImage(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                // The URL content is read as a stream and closed by try-with-resources; on an
                // IOException the message is logged and null is returned.
                try (InputStream in = (InputStream) new URL(args[0]).getContent()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {
                Log.e("AsyncTaskLoadImage", String.valueOf(e.getMessage()));
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap, from a failed download or undecodable data, clears the image.
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * The ad is stored before delegating so that loadSource and the click handlers can read it;
     * loadSource does the layout only when nativeAd is non-null.
     */
    @Override
    public synchronized GNSNativeVideoPlayerView load(GNNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        return super.load(nativeAd);
    }


    /**
     * Handles CTA button clicks by opening the player's click-through target.
     */
    @Override
    public void onClick(View v) {
        if (videoView != null) {
            videoView.openClickThroughUrl();
        }
    }

    /**
     * Ids are generated before the rules that refer to them, and the close button is added first
     * because the info row is placed below its id.
     */
    @Override
    protected GNSNativeVideoPlayerView initVideoPlayer(Context context) {

        // set screen size to get the smallest value between screen width and screen height
        screenSize = Math.min(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);

        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));

        logger = GNAdLogger.getInstance();
        logger.setManifestMetaData(context);

        // Create root Relative Layout
        container = new RelativeLayout(context);
        container.setId(View.generateViewId());

        // Add Relative Layout to GNSNativeVideoPlayerView
        this.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        closeButton = new ImageButton(context);
        closeButton.setId(View.generateViewId());
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        closeButton.setImageBitmap(GNSVideoPlayerIcon.getCloseBitmap());
        // While the video is playing, closing asks for confirmation; otherwise the close is
        // reported straight away.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isInViewPlaying()) {
                    showCloseDialog();
                } else {
                    notifyVideoClose();
                }
            }
        });

        RelativeLayout.LayoutParams layoutParamsClose = new RelativeLayout.LayoutParams(
                GNUtil.dpToPx(closeButtonSize, getContext()), GNUtil.dpToPx(closeButtonSize, getContext()));
        layoutParamsClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsClose.setMargins(0, GNUtil.dpToPx(5, getContext()), GNUtil.dpToPx(10, getContext()), GNUtil.dpToPx(5, getContext()));
        container.addView(closeButton, layoutParamsClose);

        optoutButton = new ImageButton(context);
        optoutButton.setId(View.generateViewId());
        optoutButton.setBackgroundColor(Color.TRANSPARENT);
        optoutButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Opens the opt-out URL with ACTION_VIEW and does nothing when it is empty; it reads
        // nativeAd, so it relies on load having run.
        optoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(nativeAd.optout_url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(nativeAd.optout_url));
                    getContext().startActivity(intent);
                }
            }
        });
        RelativeLayout.LayoutParams layoutParamsOptout = new RelativeLayout.LayoutParams(
                GNUtil.dpToPx(optoutButtonSize, getContext()), GNUtil.dpToPx(optoutButtonSize, getContext()));
        layoutParamsOptout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParamsOptout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsOptout.setMargins(0, GNUtil.dpToPx(0, getContext()), GNUtil.dpToPx(0, getContext()), GNUtil.dpToPx(0, getContext()));
        container.addView(optoutButton, layoutParamsOptout);

        // other view
        infoLayout = new RelativeLayout(getContext());
        infoLayout.setId(View.generateViewId());
        container.addView(infoLayout);

        RelativeLayout.LayoutParams layoutParamsInfoLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsInfoLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The info row starts below the close button.
        layoutParamsInfoLayout.addRule(RelativeLayout.BELOW, closeButton.getId());

        infoLayout.setLayoutParams(layoutParamsInfoLayout);

        // Not added to the container here; the ratio-based layout decides whether it is used.
        videoLayout = new RelativeLayout(getContext());
        videoLayout.setId(View.generateViewId());

        // Layout icon
        iconView = new ImageView(context);
        iconView.setId(View.generateViewId());

        // These match-parent params for the icon and title are replaced when the ad is laid out.
        RelativeLayout.LayoutParams layoutParamsIcon = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoLayout.addView(iconView, layoutParamsIcon);

        // Layout title
        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        titleView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams layoutParamsTitle = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        infoLayout.addView(titleView, layoutParamsTitle);

        // Layout video
        if (videoView == null) {
            // Create video play view
            videoView = new GNSVastVideoPlayerView(context);
            videoView.setListener(this.videoListener);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            container.addView(videoView, layoutParams);
            // close button is not displayed
            videoView.setVisibilityCloseButton(false);
            videoView.setClickable(false);
            videoView.setEnabled(false);
            videoView.setMuted(false);
        }

        // Layout cta button
        ctaButton = new Button(context);
        ctaButton.setId(View.generateViewId());
        ctaButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        ctaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ctaTextSize);
        ctaButton.setAllCaps(false);
        ctaButton.setEllipsize(TextUtils.TruncateAt.END);
        // Rounded, filled background for the CTA button.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(GNUtil.dpToPx(5, getContext()));
        gradientDrawable.setColor(Color.parseColor("#1E8BF1"));
        ctaButton.setBackground(gradientDrawable);
        // Clicks go to this class's onClick, which opens the click-through target.
        ctaButton.setOnClickListener(this);

        RelativeLayout.LayoutParams layoutParamsCTA = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        container.addView(ctaButton, layoutParamsCTA);

        // Create alert dialog view
        alertDialog = new GNSRewardAlertDialogView(getContext());
        alertDialog.setTitle("Close Video?");
        alertDialog.setMessage("You will lose your reward");
        // Resume hides the overlay and resumes playback.
        alertDialog.setPositiveButton("Resume", new GNSRewardAlertDialogView.GNSRewardAlertDialogViewOnClickListener() {
            @Override
            public void onClick() {
                hideCloseDialog();
                if (videoView != null) {
                    videoView.resume();
                }
            }
        });
        // Close hides the overlay and reports the close to the listener.
        alertDialog.setNegativeButton("Close", new GNSRewardAlertDialogView.GNSRewardAlertDialogViewOnClickListener() {
            @Override
            public void onClick() {
                hideCloseDialog();
                notifyVideoClose();
            }
        });

        // The overlay fills the container, starts hidden, and is clickable so touches do not reach
        // the views below it while it is shown.
        container.addView(alertDialog);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        alertDialog.setLayoutParams(layoutParams);
        container.bringChildToFront(alertDialog);
        alertDialog.setVisibility(GONE);
        alertDialog.setClickable(true);

        return this;
    }


    /**
     * The listener is read once into a local, so the null check and the call use the same
     * reference.
     */
    public void notifyVideoClose() {
        GNSNativeVideoPlayerListener listener = this.listener;
        if (listener != null) {
            listener.onVideoClose(this);
        }
    }

    /**
     * Views added to the container later, such as videoLayout, draw above the overlay, so it is
     * brought to the front again each time it is shown.
     */
    public void showCloseDialog() {
        if (this.alertDialog != null) {
            this.alertDialog.setVisibility(VISIBLE);
            container.bringChildToFront(this.alertDialog);
        }
        if (videoView != null) {
            videoView.pause2();
        }
    }

    /**
     * The parent loads the source first; only reward videos get the custom layout.
     */
    @Override
    protected synchronized GNSNativeVideoPlayerView loadSource(String videoUrl, LoadType loadType) {
        super.loadSource(videoUrl, loadType);
        if (nativeAd != null && nativeAd.isRewardVideo()) {
            setUpRewardVideoLayout(nativeAd.videoRatio);
        }
        return this;
    }

    /**
     * Only hides the overlay; resuming playback is left to the caller.
     */
    public void hideCloseDialog() {
        if (this.alertDialog != null) {
            this.alertDialog.setVisibility(GONE);
        }
    }

}
