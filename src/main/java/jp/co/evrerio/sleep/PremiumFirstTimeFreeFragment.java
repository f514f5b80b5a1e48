/*
 * Shows a premium-subscription offer screen with a skip button and two purchase buttons, and
 * slides it in and out horizontally across its container. When its view is created, it closes the
 * host activity unless both cached prices on BaseApplication are set. Otherwise it fills the price
 * labels, turns the legal text into links and logs an analytics event. Each purchase button shows
 * a progress dialog and starts billing through the shared BillingClientManager. The result is
 * handled on a runnable posted to BaseActivity: it either shows an error, or reports success,
 * broadcasts a completion intent and stores the "introduction_disp2" flag. The yen-priced buttons
 * and the plain buttons share the same purchase listeners, because the yen buttons forward their
 * clicks.
 */
package jp.co.evrerio.sleep;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.util.BillingClientManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;

import org.joda.time.Period;

public class PremiumFirstTimeFreeFragment extends Fragment {

    /**
     * Billing manager shared through BaseApplication; it is assigned in onCreate and used by both
     * purchase listeners.
     */
    public BillingClientManager mBillingManager;
    /**
     * Id of the parent container, recorded in onCreateView.
     */
    private int containerId;
    /**
     * Width of the parent container in pixels, captured in onCreateView. It is the slide distance
     * in onCreateAnimator, so a container that has not been laid out yet (width 0) gives no
     * visible slide.
     */
    private int containerWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mBillingManager = BaseApplication.getBillingClientManagerInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Both values are read from the container handed in by the fragment manager, before
        // inflation, so the animator can use the width later.
        containerId = container.getId();
        containerWidth = container.getWidth();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.premium_first_time_free_layout, container, false);
        return view;
    }

    /**
     * Animates the view's x property by one container width. Opening slides the new screen in from
     * the right and the old one out to the left, and closing does the reverse. For example, with a
     * 1080 px container an entering open goes from x 1080 to 0.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator = null;
        if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if(enter) {
                animator = ObjectAnimator.ofFloat(getView(),"x",new float[]{containerWidth, 0});
            }else {
                animator = ObjectAnimator.ofFloat(getView(),"x",new float[]{0, -containerWidth});
            }
        }else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if(enter) {
                animator = ObjectAnimator.ofFloat(getView(), "x", new float[]{-containerWidth, 0});
            }else {
                animator = ObjectAnimator.ofFloat(getView(), "x", new float[]{0, containerWidth});
            }
        }else {
            // Any other transition keeps the default animator.
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
        return animator;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 価格情報が取得できていない場合はfinish()する
        if (((BaseApplication)getActivity().getApplication()).premiumMonthlyPrice != null && ((BaseApplication)getActivity().getApplication()).premiumPrice != null) {
        } else {
            // Both prices are read again in setBillingButtonText, so the screen cannot be built
            // without them; the return keeps the listeners from being set up.
            getActivity().finish();
            return;
        }

        Button skipButton = view.findViewById(R.id.skip_button);
        LinearLayout premiumBuyButton = view.findViewById(R.id.premium_buy_button);
        LinearLayout premiumMonthlyBuyLayout = view.findViewById(R.id.premium_monthly_buy_button);
        LinearLayout premiumBuyJpButton = view.findViewById(R.id.premium_buy_jp_button);
        LinearLayout premiumMonthlyBuyJpButton = view.findViewById(R.id.premium_monthly_buy_jp_button);

        // The yen-style buttons forward to the standard buttons' listeners, so each purchase flow
        // is written once and still runs while the standard buttons are hidden.
        premiumBuyJpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premiumBuyButton.performClick();
            }
        });

        premiumMonthlyBuyJpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premiumMonthlyBuyLayout.performClick();
            }
        });
        TextView premiumBuyText = view.findViewById(R.id.premium_buy_text);

        TextView descriptionText = view.findViewById(R.id.description_text);
        // Replaces the layout's description text with a version whose terms-of-service and
        // privacy-policy phrases are tappable links.
        description(descriptionText);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CommonUtil.oneClickEvent() returns false the tap is dropped; the same check
                // guards each purchase button.
                if (CommonUtil.oneClickEvent() == false) {
                    return;
                }

                // The skip path stores the same "introduction_disp2" flag that the purchase
                // success paths write, then finishes the activity.
                CommonUtil.getDefaultSharedPreferences(getActivity()).edit()
                        .putBoolean("introduction_disp2", true).apply();
                getActivity().finish();
            }
        });

        premiumBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.oneClickEvent() == false) {
                    return;
                }
                ((BaseApplication)getActivity().getApplication()).analyticsBillingRoteType = 3;
                // The progress dialog stays up until the posted result runnable dismisses it.
                DialogUtil.BillingProgressDialogFragment.showDialog(PremiumFirstTimeFreeFragment.this, getString(R.string.progress_dialog_message));
                // Route value 3 is stored on BaseApplication just before billingPremium starts;
                // the monthly button uses 4 and the promotion dialog uses 1 and 2.
                mBillingManager.billingPremium(getActivity(), new BillingClientManager.IParchaseResponse() {
                    @Override
                    public void onResponse(int responseCode, Purchase purchase) {
                        // The variant that carries a Purchase ignores it and shares the code-only
                        // handler.
                        onResponse(responseCode);
                    }

                    @Override
                    public void onResponse(final int responseCode) {
                        BaseActivity baseActivity =(BaseActivity) getActivity();
                        // The callback can arrive after the fragment has left its activity; with
                        // no activity there is nothing to update, so the result is dropped.
                        if(baseActivity==null){
                            return;
                        }
                        // The dialog and view work is handed to BaseActivity.post rather than run
                        // directly inside the billing callback.
                        baseActivity.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.BillingProgressDialogFragment.dissmisDialog(PremiumFirstTimeFreeFragment.this);

                                // Code 1 shows the cancel message and code 2 the failure message,
                                // and both return before the success steps. Any other code, 0
                                // included, falls through.
                                if(responseCode == 1){
                                    DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "billing_error", 0, R.string.purchases_cancel);
                                    return;
                                }else if(responseCode == 2){
                                    DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "billing_error", 0, R.string.billing_faild_message);
                                    return;
                                }


                                // For the remaining codes, the manager's response dialog chooses
                                // what to show from the code. A broadcast with this app-specific
                                // action then tells receivers that billing finished.
                                BillingClientManager.BiilingResponseDialogFragment.showDialog(getActivity(), responseCode);
                                Intent intent1 = new Intent("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE");
                                getActivity().sendBroadcast(intent1);
                                // Sets the same flag as the skip button, so a completed purchase
                                // and a skip leave the same stored state.
                                CommonUtil.getDefaultSharedPreferences(getActivity()).edit()
                                        .putBoolean("introduction_disp2", true).apply();

                            }
                        });

                    }


                    // Sound-purchase results are not used by this screen.
                    @Override
                    public void onResponseSound(int responseCode, List<Purchase> purchasesList) {
                    }
                });
            }
        });

        premiumMonthlyBuyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.oneClickEvent() == false) {
                    return;
                }
                ((BaseApplication) getActivity().getApplication()).analyticsBillingRoteType = 4;
                // Same flow as the premium_buy_button listener, but with route value 4 and
                // billingMonthlyPremium; the result handling is identical.
                DialogUtil.BillingProgressDialogFragment.showDialog(PremiumFirstTimeFreeFragment.this, getString(R.string.progress_dialog_message));
                mBillingManager.billingMonthlyPremium(getActivity(), new BillingClientManager.IParchaseResponse() {
                    @Override
                    public void onResponse(int responseCode, Purchase purchase) {
                        onResponse(responseCode);
                    }


                    @Override
                    public void onResponse(final int responseCode) {
                        BaseActivity baseActivity = (BaseActivity) getActivity();
                        if (baseActivity == null) {
                            return;
                        }
                        baseActivity.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.BillingProgressDialogFragment.dissmisDialog(PremiumFirstTimeFreeFragment.this);
                                if (responseCode == 1) {
                                    DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "billing_error", 0, R.string.purchases_cancel);
                                    return;
                                } else if (responseCode == 2) {
                                    DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "billing_error", 0, R.string.billing_faild_message);
                                    return;
                                }

                                BillingClientManager.BiilingResponseDialogFragment.showDialog(getActivity(), responseCode);
                                Intent intent1 = new Intent("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE");
                                getActivity().sendBroadcast(intent1);
                                CommonUtil.getDefaultSharedPreferences(getActivity()).edit()
                                        .putBoolean("introduction_disp2", true).apply();

                            }
                        });
                    }


                    @Override
                    public void onResponseSound(int responseCode, List<Purchase> purchasesList) {
                    }
                });
            }

        });

        // Runs after the listeners are attached. It chooses which button set is visible and fills
        // the price labels.
        setBillingButtonText();

        // Logged each time the screen is built with both prices available.
        FirebaseAnalytics.getInstance(getActivity()).logEvent("FirstPreminumPromotion", null);
    }

    /**
     * Keys are the visible link phrases and values are the URLs to open, both from string
     * resources. LinkMovementMethod is set after the text so the ClickableSpans receive taps;
     * without it the links render but do nothing.
     */
    private void description(TextView descriptionText) {
        String message = descriptionText.getText().toString();
        Map<String, String> links = new HashMap<>();
        links.put(getString(R.string.terms_of_service), getString(R.string.terms_of_service_url));
        links.put(getString(R.string.privacy_policy), getString(R.string.privacy_policy_url));
        descriptionText.setText(createSpannableString(message, links));
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Reads the cached price strings and trial period from BaseApplication and the widgets from
     * getView(), so it can only run after onViewCreated has passed its price check.
     */
    private void setBillingButtonText(){
        String premiumMonthlyPrice = ((BaseApplication)getActivity().getApplication()).premiumMonthlyPrice;
        String premiumPrice = ((BaseApplication)getActivity().getApplication()).premiumPrice;
        Period freeTrialPeriod = ((BaseApplication)getActivity().getApplication()).freeTrialPeriod;


        LinearLayout premiumBuyButton = getView().findViewById(R.id.premium_buy_button);
        LinearLayout premiumMonthlyBuyButton = getView().findViewById(R.id.premium_monthly_buy_button);
        TextView yearlyPriceView = getView().findViewById(R.id.yearlyPrice);
        TextView monthlyPriceView = getView().findViewById(R.id.monthlyPrice);

        FrameLayout premiumBuyJpButtonLayout = getView().findViewById(R.id.premium_buy_jp_button_layout);
        LinearLayout premiumMonthlyBuyJpButton = getView().findViewById(R.id.premium_monthly_buy_jp_button);
        TextView yearlyPriceJaLabel = getView().findViewById(R.id.yearlyPriceJaLabel);
        TextView yearlyMonthPriceJaLabel = getView().findViewById(R.id.yearlyMonthPriceJaLabel);
        TextView yearlyPriceDiffJaLabel = getView().findViewById(R.id.yearlyPriceDiffJaLabel);
        TextView monthlyPriceJaLabel = getView().findViewById(R.id.monthlyPriceJaLabel);

        TextView premiumBuyText = getView().findViewById(R.id.premium_buy_text);
        // With a trial period, the text states its length in whole days; for example, a one-week
        // Period gives "7". Without one the text is made invisible, which keeps its space in the
        // layout.
        if(freeTrialPeriod != null){
            premiumBuyText.setText(getString(R.string.premium_sub_description, String.valueOf(freeTrialPeriod.toStandardDays().getDays())));
        } else {
            premiumBuyText.setVisibility(View.INVISIBLE);
        }

        // yearPrice is parsed from premiumMonthlyPrice and monthPrice from premiumPrice; the
        // labels below use them in exactly that pairing.
        Integer yearPrice = CommonUtil.currencyToNum(premiumMonthlyPrice);
        Integer monthPrice = CommonUtil.currencyToNum(premiumPrice);

        // 円表記でない場合は通常のボタン、円表記の場合は日本向けのボタンを表示する
        if (!premiumMonthlyPrice.contains("￥") && !premiumMonthlyPrice.contains("¥") || yearPrice == null) {
            // This branch is taken when premiumMonthlyPrice contains neither the full-width ￥ nor
            // the ¥ sign, or when it could not be parsed (null). The raw price strings are then
            // shown with the tax-included suffix.
            premiumBuyButton.setVisibility(View.VISIBLE);
            premiumMonthlyBuyButton.setVisibility(View.VISIBLE);
            premiumBuyJpButtonLayout.setVisibility(View.GONE);
            premiumMonthlyBuyJpButton.setVisibility(View.GONE);
            monthlyPriceView.setText(premiumMonthlyPrice + (getString(R.string.tax_include)));
            yearlyPriceView.setText(premiumPrice + (getString(R.string.tax_include)));

        }  else {
            premiumBuyButton.setVisibility(View.GONE);
            premiumMonthlyBuyButton.setVisibility(View.GONE);
            premiumBuyJpButtonLayout.setVisibility(View.VISIBLE);
            premiumMonthlyBuyJpButton.setVisibility(View.VISIBLE);

            // In the yen layout each label is built from segments: the "月" prefix and the "(税込)"
            // suffix at 12 dp and the amount at 15 dp. Each span covers exactly the text just
            // appended.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            int start = ssb.length();
            ssb.append("月");
            ssb.setSpan(new AbsoluteSizeSpan(12, true), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start2 = ssb.length();
            // The per-month amount is monthPrice / 12 with integer division; for example, 4800
            // gives 400 and 5000 gives 416.
            ssb.append((monthPrice/12) + "円");
            ssb.setSpan(new AbsoluteSizeSpan(15, true), start2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start3 = ssb.length();
            ssb.append("(税込)");
            ssb.setSpan(new AbsoluteSizeSpan(12, true), start3, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            yearlyMonthPriceJaLabel.setText(ssb);

            // The full amount comes from premiumPrice, passed through CommonUtil.formatNumber.
            yearlyPriceJaLabel.setText(CommonUtil.formatNumber(monthPrice) + "円");

            SpannableStringBuilder monthBuilder
                    = new SpannableStringBuilder();

            int diffStart = monthBuilder.length();
            monthBuilder.append("月々");
            monthBuilder.setSpan(new AbsoluteSizeSpan(12, true), diffStart, monthBuilder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int diffStart2 = monthBuilder.length();
            // The difference label is yearPrice minus the per-month figure; with yearPrice 600 and
            // monthPrice 4800 it shows 600 - 400 = 200円.
            monthBuilder.append((yearPrice - monthPrice/12) + "円");
            monthBuilder.setSpan(new AbsoluteSizeSpan(15, true), diffStart2, monthBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            yearlyPriceDiffJaLabel.setText(monthBuilder);

            SpannableStringBuilder monthlyBuilder = new SpannableStringBuilder();

            int monthlyStart = monthlyBuilder.length();
            monthlyBuilder.append("月");
            monthlyBuilder.setSpan(new AbsoluteSizeSpan(12, true), monthlyStart, monthlyBuilder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int monthlyStart2 = monthlyBuilder.length();
            // This label shows yearPrice as parsed, without formatNumber.
            monthlyBuilder.append(yearPrice + "円");
            monthlyBuilder.setSpan(new AbsoluteSizeSpan(15, true), monthlyStart2, monthlyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int monthlyStart3 = monthlyBuilder.length();
            monthlyBuilder.append("(税込)");
            monthlyBuilder.setSpan(new AbsoluteSizeSpan(12, true), monthlyStart3, monthlyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            monthlyPriceJaLabel.setText(monthlyBuilder);

        }

    }

    /**
     * Each map key is compiled as a regular expression, and only its first match in the message
     * gets a ClickableSpan. Tapping the span opens the mapped URL with an ACTION_VIEW intent.
     */
    private SpannableString createSpannableString(String message, Map<String, String> links) {
        SpannableString spannableString = new SpannableString(message);
        for (final Map.Entry<String, String> entry : links.entrySet()) {
            Pattern pattern = Pattern.compile(entry.getKey());
            Matcher matcher = pattern.matcher(message);
            // If the phrase is not found, start and end stay 0, so the span is empty at position 0
            // and nothing is clickable for that entry.
            int start = 0;
            int end = 0;
            if (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
            }

            // entry is final so the anonymous span can read its URL when tapped. The inclusive
            // flags let the span grow if text is inserted at its edges.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Uri uri = Uri.parse(entry.getValue());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Replaces every literal "(￥￥￥)" in s with "100".
     */
    private String inAppBillingReplace(String s) {
        return s.replace("(￥￥￥)", "100");
    }

}
