/*
 * Shows a full-screen premium promotion dialog with three buttons: close, open
 * PremiumIntroductionActivity, and purchase. The purchase path first prepares the shared
 * BillingClientManager, then runs billingPremium. The result is handled on a runnable posted to
 * BaseActivity: codes 1 and 2 show cancel or failure messages, and any other code shows the
 * manager's response dialog and broadcasts a completion intent. The legal text is turned into
 * links the same way as on the first-time offer screen.
 */
package jp.co.evrerio.sleep;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.util.BillingClientManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;

import org.joda.time.Period;

public class PremiumPromotionDialogFragment extends DialogFragment {

    private OriginalSoundData mSoundData;
    private String price;

    public BillingClientManager mBillingManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Billing manager shared through BaseApplication, read once each time the fragment is
        // created.
        this.mBillingManager = BaseApplication.getBillingClientManagerInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built by hand with no title, a transparent window background and
        // match-parent size, so the layout itself draws the whole screen. DialogAnimation supplies
        // the window animations.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.premium_induction_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().windowAnimations =R.style.DialogAnimation;

        Button closeButton = dialog.findViewById(R.id.close_button);
        Button premiumViewButton = dialog.findViewById(R.id.premium_view_button);
        LinearLayout premiumBuyButton = dialog.findViewById(R.id.premium_buy_button);
        TextView premiumBuyText = dialog.findViewById(R.id.premium_buy_text);

        Period freeTrialPeriod = ((BaseApplication)getActivity().getApplication()).freeTrialPeriod;

        if(((BaseApplication)getActivity().getApplication()).premiumPrice != null && freeTrialPeriod !=null){
            // The price text needs both the premiumPrice string and the trial period, and the
            // trial is given in whole days; for example, a two-week period gives "14". Otherwise
            // the text is emptied.
            premiumBuyText.setText(getString(R.string.monthly_price, String.valueOf(freeTrialPeriod.toStandardDays().getDays()),((BaseApplication)getActivity().getApplication()).premiumPrice));
        }else{
            premiumBuyText.setText("");
        }

        description(dialog);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        premiumViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog first, records route value 2, then opens the introduction
                // screen.
                PremiumPromotionDialogFragment.this.dismiss();
                ((BaseApplication)getActivity().getApplication()).analyticsBillingRoteType = 2;
                Intent intent = new Intent(getActivity(), PremiumIntroductionActivity.class);
                startActivity(intent);
            }
        });

        premiumBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.oneClickEvent() == false) {
                    return;
                }
                ((BaseApplication)getActivity().getApplication()).analyticsBillingRoteType = 1;
                // Route value 1 marks purchases started from this dialog. The progress dialog is
                // dismissed either by the preparation-failure branch or by the posted result
                // runnable.
                DialogUtil.BillingProgressDialogFragment.showDialog(PremiumPromotionDialogFragment.this, getString(R.string.progress_dialog_message));
                // billingPremium is called only after prepareBillingClient reports success, so a
                // connection failure shows the billing-failure message instead.
                mBillingManager.prepareBillingClient(new BillingClientManager.IPrepareBillingClinetResponse() {
                    @Override
                    public void onResponse(Boolean success) {
                        if(mBillingManager==null){
                            return;
                        }
                        if(!success){
                            DialogUtil.BillingProgressDialogFragment.dissmisDialog(PremiumPromotionDialogFragment.this);
                            DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "billing_error", 0, R.string.billing_faild_message);
                            return;
                        }

                        // Result handling matches the first-time screen, except that the response
                        // dialog is attached to this fragment and the "introduction_disp2" flag is
                        // not written.
                        mBillingManager.billingPremium(getActivity(), new BillingClientManager.IParchaseResponse() {

                            @Override
                            public void onResponse(int responseCode, Purchase purchase) {
                                onResponse(responseCode);
                            }

                            @Override
                            public void onResponse(final int responseCode) {
                                // A callback that arrives after detachment is dropped, because
                                // there is no activity to post to.
                                if(getActivity()==null){
                                    return;
                                }
                                ((BaseActivity) getActivity()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.BillingProgressDialogFragment.dissmisDialog(PremiumPromotionDialogFragment.this);

                                        // Code 1 means cancellation and code 2 failure; other
                                        // codes continue to the success steps.
                                        if(responseCode == 1){
                                            DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "billing_error", 0, R.string.purchases_cancel);
                                            return;
                                        }else if(responseCode == 2){
                                            DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "billing_error", 0, R.string.billing_faild_message);
                                            return;
                                        }

                                        BillingClientManager.BiilingResponseDialogFragment.showDialog(PremiumPromotionDialogFragment.this, responseCode);
                                        Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE");
                                        getActivity().sendBroadcast(intent);
                                    }
                                });
                            }

                            @Override
                            public void onResponseSound(int responseCode, List<Purchase> purchasesList) {
                            }
                        });


                    }
                });

            }
        });

        return dialog;
    }

    /**
     * Looks up description_text in the dialog and links the terms-of-service and privacy-policy
     * phrases to their URLs. LinkMovementMethod is what lets the spans receive taps.
     */
    private void description(Dialog dialog) {
        TextView descriptionText = dialog.findViewById(R.id.description_text);
        String message = descriptionText.getText().toString();
        Map<String, String> links = new HashMap<>();
        links.put(getString(R.string.terms_of_service), getString(R.string.terms_of_service_url));
        links.put(getString(R.string.privacy_policy), getString(R.string.privacy_policy_url));
        descriptionText.setText(createSpannableString(message, links));
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Same logic as in PremiumFirstTimeFreeFragment: each key is treated as a regular expression,
     * only its first match is linked, and a missing phrase yields an empty span at position 0.
     */
    private SpannableString createSpannableString(String message, Map<String, String> links) {
        SpannableString spannableString = new SpannableString(message);
        for (final Map.Entry<String, String> entry : links.entrySet()) {
            Pattern pattern = Pattern.compile(entry.getKey());
            Matcher matcher = pattern.matcher(message);
            int start = 0;
            int end = 0;
            if (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
            }

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Uri uri = Uri.parse(entry.getValue());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Tapping opens the entry's URL with an ACTION_VIEW intent started from this
                    // fragment.
                    startActivity(intent);
                }
            }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }
}
