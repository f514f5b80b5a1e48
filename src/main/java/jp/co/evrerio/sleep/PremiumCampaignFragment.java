/*
 * Shows a full-screen, non-cancelable campaign dialog for a premium discount offer passed through
 * newInstance's arguments. onCreateDialog fills the texts from the offer and the prices cached on
 * BaseApplication. It dismisses when the prices or arguments are absent. The close button
 * dismisses and asks the host activity for an ad. The register button first prepares the shared
 * BillingClientManager, then starts the discounted purchase. The purchase response code picks an
 * error dialog or a success dialog plus a package-local completion broadcast. onActivityCreated
 * then stretches the already-built dialog window to full screen.
 */
package jp.co.evrerio.sleep;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.top.BaseTopActivity;
import jp.co.evrerio.sleep.util.BillingClientManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.jsonbean.PremiumCampaign;

public class PremiumCampaignFragment extends DialogFragment{


    private static final String ARG_PREMIUM_CAMPAIGN = "premium_campaign";

    /**
     * 0 marks a first-time offer and any other value a limited-time offer; this choice picks the
     * analytics event suffix and the billing route number.
     */
    private int offerType = 0;

    PremiumCampaign.CampaignOffer campaignOffer = null;

    public static PremiumCampaignFragment newInstance(PremiumCampaign.CampaignOffer campaignOffer) {
        PremiumCampaignFragment fragment = new PremiumCampaignFragment();
        Bundle args = new Bundle();

        // The offer travels in the arguments bundle, so it is restored with the fragment instead
        // of being held only in a field.
        args.putSerializable(ARG_PREMIUM_CAMPAIGN,campaignOffer);

        fragment.setArguments(args);
        return fragment;
    }

    public BillingClientManager mBillingManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate so the click handlers in onCreateDialog use the application's shared
        // billing manager.
        mBillingManager = BaseApplication.getBillingClientManagerInstance();
    }

    @SuppressLint("StringFormatMatches")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back and outside touches cannot close the dialog, so only the close and register buttons
        // end it; onActivityCreated sets the same again on the dialog.
        setCancelable(false);

        Dialog dialog = new Dialog(getActivity(), R.style.EdgeDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fullscreen_campaign);

        // Android 14のエッジツーエッジ対応
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From Android 14 on, the root layout is padded by the system bar insets at the left,
            // top and right, but only by the navigation bar at the bottom.
            ViewCompat.setOnApplyWindowInsetsListener(dialog.findViewById(R.id.mainRootLayout), (v, windowInsets) -> {
                Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets navigationBars = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());

                // システムバーのインセットを適用
                v.setPadding(
                        systemBars.left,
                        systemBars.top,
                        systemBars.right,
                        navigationBars.bottom  // ナビゲーションバーの高さのみを適用
                );
                return windowInsets;
            });
        }
        // Both prices are needed for the message text; when either is missing, the fragment
        // dismisses itself but still returns a dialog because this method must not return null.
        if(((BaseApplication) getActivity().getApplication()).premiumPrice_H == null
                || ((BaseApplication) getActivity().getApplication()).premiumPrice == null){
            dismiss();
            return dialog;
        }

        Button registrationButton = dialog.findViewById(R.id.register_button);

        TextView titleText = dialog.findViewById(R.id.title_text);
        TextView periodText = dialog.findViewById(R.id.period_text);
        TextView descriptionText = dialog.findViewById(R.id.description_text);
        TextView termsText = dialog.findViewById(R.id.terms_text);

        String normalPrice = ((BaseApplication) getActivity().getApplication()).premiumPrice;
        if(getArguments() != null) {
            campaignOffer = (PremiumCampaign.CampaignOffer) getArguments().getSerializable(ARG_PREMIUM_CAMPAIGN);
            // A missing offer returns the dialog with its views left unfilled and no click
            // listeners set.
            if (campaignOffer == null) return dialog;

            offerType = campaignOffer.getOfferType();

            titleText.setText(campaignOffer.getTitle());
            String message = campaignOffer.getMessage();
            // The placeholder "campaign_price_period" becomes the discount months, the months
            // label, a space and premiumPrice_H; "normal_price" becomes premiumPrice.
            if(((BaseApplication) getActivity().getApplication()).premiumPrice_H != null)
            message = message.replace("campaign_price_period", ((BaseApplication) getActivity().getApplication()).discountPeriod.getMonths()+getString(R.string.label_months)+" "+ ((BaseApplication) getActivity().getApplication()).premiumPrice_H);
            if(((BaseApplication) getActivity().getApplication()).premiumPrice != null)
                message = message.replace("normal_price", ((BaseApplication) getActivity().getApplication()).premiumPrice);
            // getBestDateTimePattern turns the "MMMd" skeleton into the locale's own month-and-day
            // order for both period ends.
            SimpleDateFormat sdf = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMd"), Locale.getDefault());
            String fromDate = sdf.format(campaignOffer.getStartDateDate());
            String toDate = sdf.format(campaignOffer.getEndDateDate());

            periodText.setText(String.format(getString(R.string.campaign_period_format),
                    fromDate,
                    toDate));
            descriptionText.setText(message);

            // Logs "PremiumCampaignFragment_first" for offer type 0 and
            // "PremiumCampaignFragment_limited_time" for any other type.
            FirebaseAnalytics.getInstance(getActivity()).logEvent("PremiumCampaignFragment_" + (offerType == 0 ? "first" : "limited_time"), null);

            termsText.setText(String.format(getString(R.string.end_of_offer_description), normalPrice)
                    + "\n" + getString(R.string.billing_description));
            // Must run after the terms text is set, because terms reads the TextView's current
            // text to place the links.
            terms(termsText);

            ImageButton closeButton = dialog.findViewById(R.id.close_button);
            CheckBox doNotShowAgainCheckbox = dialog.findViewById(R.id.do_not_show_again_checkbox);

            // The key ends with the campaign's start time in milliseconds, so each campaign keeps
            // its own flag; unchecking writes false rather than removing it.
            doNotShowAgainCheckbox.setOnCheckedChangeListener((cb, f) -> {
                CommonUtil.getDefaultSharedPreferences(getActivity()).edit()
                        .putBoolean("premium_discount_offer_dialog_show_date_key" + campaignOffer.getStartDateDate().getTime(), f)
                        .apply();
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap is ignored when CommonUtil.oneClickEvent() returns false.
                    if (!CommonUtil.oneClickEvent()) return;

                    dismiss();
                    // The cast requires the host activity to be a BaseTopActivity; the null check
                    // covers a fragment already detached.
                    BaseTopActivity activity = (BaseTopActivity) getActivity();
                    if (activity != null) {
                        activity.showLazyOpenAd();
                    }
                }
            });

            registrationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!CommonUtil.oneClickEvent()) return;

                    ((BaseApplication) getActivity().getApplication()).analyticsBillingRoteType = (offerType == 0) ? 28 : 29;

                    DialogUtil.BillingProgressDialogFragment.showDialog(PremiumCampaignFragment.this,
                            getString(R.string.progress_dialog_message));

                    // The billing client is prepared first; the purchase starts only from its
                    // success callback, and a failure closes the progress dialog and shows the
                    // billing error.
                    mBillingManager.prepareBillingClient(new BillingClientManager.IPrepareBillingClinetResponse() {
                        @Override
                        public void onResponse(Boolean isSuccess) {
                            if (mBillingManager == null) return;

                            if (!isSuccess) {
                                DialogUtil.BillingProgressDialogFragment.dissmisDialog(PremiumCampaignFragment.this);

                                DialogUtil.showErrorSimpleFragmentDialog(getActivity(),
                                        "billing_error", 0, R.string.billing_faild_message);
                                return;
                            }

                            mBillingManager.billingPremium_h(getActivity(), new BillingClientManager.IParchaseResponse() {
                                @Override
                                public void onResponse(int responseCode, Purchase purchases) {
                                    // The purchase-carrying response is passed to onResponse(int),
                                    // so both callbacks share one handling path.
                                    onResponse(responseCode);
                                }

                                @Override
                                public void onResponseSound(int responseCode, List<Purchase> purchaseList) {
                                }

                                @Override
                                public void onResponse(int responseCode) {
                                    ((BaseActivity) getActivity()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtil.BillingProgressDialogFragment.dissmisDialog(PremiumCampaignFragment.this);

                                            // Code 1 shows the cancel message and code 2 the
                                            // failure message; any other code goes to
                                            // BiilingResponseDialogFragment and also sends the
                                            // completion broadcast.
                                            if (responseCode == 1) {
                                                DialogUtil.showErrorSimpleFragmentDialog(getActivity(),
                                                        "billing_error", 0, R.string.purchases_cancel);
                                            } else if (responseCode == 2) {
                                                DialogUtil.showErrorSimpleFragmentDialog(getActivity(),
                                                        "billing_error", 0, R.string.billing_faild_message);
                                            } else {
                                                BillingClientManager.BiilingResponseDialogFragment.showDialog(PremiumCampaignFragment.this,
                                                        responseCode);
                                                // The action is
                                                // "jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE",
                                                // and setPackage limits delivery to receivers in
                                                // this app's own package.
                                                Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi_" + "BILLING_COMPLETE");
                                                intent.setPackage(requireActivity().getPackageName());

                                                getActivity().sendBroadcast(intent);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }else{
            // Without arguments the dialog dismisses itself at once.
            dismiss();
        }

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ダイアログをフルスクリーンで表示する設定
        Dialog dialog = getDialog();
        // The size is set here, after the dialog exists, so the window fills the screen over a
        // transparent background instead of the default dialog frame.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // バックキーとタッチを無効化
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Divides at scale 10 with HALF_UP, multiplies by 100, then formats with no decimals in the
     * default locale. For example, 300 of 1200 gives 0.25, which becomes 25 and then "25%". A zero
     * total returns null before any division.
     */
    private String calculatePercentageWithOptions(BigDecimal value, BigDecimal total) {
        if (total.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }

        // 計算の実行
        BigDecimal result = value.divide(total, 10, RoundingMode.HALF_UP)
                .multiply(new BigDecimal("100"));

        // NumberFormatのインスタンスを取得
        NumberFormat numberFormat = NumberFormat.getInstance();

        // 最大と最小の小数点以下の桁数を設定
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setMinimumFractionDigits(0);

        // グループ区切り文字を使用
        numberFormat.setGroupingUsed(true);

        // 結果をフォーマットした文字列から%も追加して返す
        return numberFormat.format(result) + "%";

    }

    /**
     * Links the terms-of-service and privacy-policy labels found in the text to their URLs;
     * setting LinkMovementMethod is what makes the spans respond to taps.
     */
    private void terms(TextView textView){


        String fullText = textView.getText().toString();

        Map<String, String> linkMap = new HashMap<>();
        linkMap.put(getString(R.string.terms_of_service),  getString(R.string.terms_of_service_url));
        linkMap.put(getString(R.string.privacy_policy), getString(R.string.privacy_policy_url));

        SpannableString spannableString = createSpannableString(fullText, linkMap);

        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    private SpannableString createSpannableString(String fullText, Map<String, String> linkMap) {
        SpannableString spannableString = new SpannableString(fullText);

        for (Map.Entry<String, String> entry : linkMap.entrySet()) {
            String linkText =  entry.getKey();
            // The label is compiled as a regular expression and only its first match is linked.
            Pattern pattern = Pattern.compile(linkText);
            Matcher matcher = pattern.matcher(fullText);

            // When the label does not occur in the text, start and end stay 0, so the span is
            // empty at offset 0.
            int start = 0, end = 0;
            if (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
            }

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // クリックされたときの処理（例：リンクを開く）
                    Uri uri = Uri.parse(entry.getValue());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }, start, end, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return spannableString;
    }
}
