/*
 * Builds an in-app alert dialog in code: a dimming full-size overlay holding a centred white card
 * with a title, a message, and two buttons. The constructor calls setupLayout, which first creates
 * every child view with a generated ID and then wires RelativeLayout rules that refer to those
 * IDs. Callers fill in text and per-button callbacks through the setters, and onClick routes each
 * button press to its callback by comparing view IDs.
 */
package jp.co.privonia.gnadsdk.rewardvideo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.privonia.gnadsdk.common.GNUtil;

/**
 * リワード広告のアラートダイアログ
 */
public class GNSRewardAlertDialogView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout layout;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Shorter side of the physical display in pixels, so the card keeps the same size in portrait
     * and landscape.
     */
    private double screenWidth;

    /**
     * Set by setPositiveButton and setNegativeButton; onClick calls these, so the matching setter
     * must run before that button can be pressed.
     */
    private GNSRewardAlertDialogViewOnClickListener positiveListener;
    private GNSRewardAlertDialogViewOnClickListener negativeListener;

    public GNSRewardAlertDialogView(Context context) {
        super(context);
        setupLayout();
    }

    /**
     * 各Viewを生成
     */
    private void createViews() {

        // ルートView
        layout = new RelativeLayout(getContext());
        // Every view gets a generated ID here, because the BELOW, ABOVE and LEFT_OF rules in
        // setupLayout can only refer to views by ID.
        layout.setId(View.generateViewId());

        // タイトル
        titleView = new TextView(getContext());
        titleView.setId(View.generateViewId());

        // ポジティブ
        positiveButton = new Button(getContext());
        positiveButton.setId(View.generateViewId());

        // メッセージ
        messageView = new TextView(getContext());
        messageView.setId(View.generateViewId());

        // ネガティブ
        negativeButton = new Button(getContext());
        negativeButton.setId(View.generateViewId());
    }

    /**
     * レイアウトを設定
     */
    public void setupLayout() {
        // Uses system display metrics rather than the window size, taking the minimum of width and
        // height; e.g. a 1080x1920 screen gives 1080.
        screenWidth = Math.min(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);

        // Viewを生成
        createViews();

        // The overlay itself takes this translucent background, dimming whatever lies behind the
        // card.
        setBackgroundColor(Color.parseColor("#80000000"));

        layout.setPadding(GNUtil.dpToPx(10, getContext()), GNUtil.dpToPx(10, getContext()), GNUtil.dpToPx(10, getContext()), GNUtil.dpToPx(10, getContext()));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(GNUtil.dpToPx(5, getContext()));
        drawable.setColor(Color.parseColor("#FFFFFF"));
        layout.setBackground(drawable);

        addView(layout);

        // The card is 80% by 50% of the shorter screen side; with 1080 that is 864x540 pixels,
        // truncated to int.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (screenWidth * 0.8), (int) (screenWidth * 0.5));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(layoutParams);

        // タイトル
        layout.addView(titleView);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        titleView.setTextColor(Color.parseColor("#4A83F2"));

        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleView.setLayoutParams(titleTextParams);
        
        // メッセージ
        layout.addView(messageView);

        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        messageView.setTextColor(Color.parseColor("#919191"));

        RelativeLayout.LayoutParams messageTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageTextParams.addRule(RelativeLayout.BELOW, titleView.getId());
        messageTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Anchored below the title and above the positive button, so the message fills the space
        // between them and cannot run under the buttons.
        messageTextParams.addRule(RelativeLayout.ABOVE, positiveButton.getId());
        messageView.setLayoutParams(messageTextParams);
        
        // ポジティブボタン
        positiveButton.setOnClickListener(this);

        positiveButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        // Only horizontal padding is added; the vertical size comes from the wrap-content height
        // and the button's text.
        positiveButton.setPadding(GNUtil.dpToPx(10, getContext()), 0, GNUtil.dpToPx(10, getContext()), 0);
        positiveButton.setAllCaps(false);
        
        GradientDrawable positiveButtonDrawable = new GradientDrawable();
        positiveButtonDrawable.setCornerRadius(GNUtil.dpToPx(5, getContext()));
        positiveButtonDrawable.setColor(Color.parseColor("#4A83F2"));
        positiveButton.setBackground(positiveButtonDrawable);
        
        layout.addView(positiveButton);

        RelativeLayout.LayoutParams positiveButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        positiveButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        positiveButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        positiveButton.setLayoutParams(positiveButtonParams);

        // ネガティブボタン
        negativeButton.setOnClickListener(this);
        
        // The negative button has no filled background and uses the title's colour for its text,
        // unlike the filled positive button.
        negativeButton.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        negativeButton.setTextColor(Color.parseColor("#4A83F2"));
        negativeButton.setTypeface(Typeface.DEFAULT_BOLD);
        negativeButton.setAllCaps(false);
        
        layout.addView(negativeButton);

        RelativeLayout.LayoutParams negativeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed to the left of the positive button on the same bottom edge, so both sit together
        // in the bottom-right corner.
        negativeButtonParams.addRule(RelativeLayout.LEFT_OF, positiveButton.getId());
        negativeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        negativeButton.setLayoutParams(negativeButtonParams);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the clicked view is identified by the ID assigned
        // in createViews.
        if (v.getId() == positiveButton.getId()) {
            positiveListener.onClick();
        } else if (v.getId() == negativeButton.getId()) {
            negativeListener.onClick();
        }
    }

    /**
     * Setter関連
     */
    public void setMessage(String message) {
        // The views are created in the constructor, so this check only matters before setupLayout
        // has run.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
    
    public void setPositiveButton(String text, GNSRewardAlertDialogViewOnClickListener listener) {
        // The callback is stored even when the button does not yet exist; only the text needs the
        // view.
        positiveListener = listener;
        
        if (positiveButton != null) {
            positiveButton.setText(text);
        }
    }
    
    public void setNegativeButton(String text, GNSRewardAlertDialogViewOnClickListener listener) {
        negativeListener = listener;
        
        if (negativeButton != null) {
            negativeButton.setText(text);
        }
    }
    
    /**
     * インターフェース関連
     */
    public interface GNSRewardAlertDialogViewOnClickListener {
        /**
         * Called with no arguments when the positive or negative button it was registered for is
         * clicked.
         */
        public void onClick();
    }
}
