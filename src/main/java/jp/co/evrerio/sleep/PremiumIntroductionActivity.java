/*
 * Shows the premium introduction screen: a swipeable pager of feature images, a description with
 * tappable links, and buy buttons for monthly, yearly and campaign premium. onCreate wires the
 * button listeners, then shows a progress dialog while the shared BillingClientManager prepares.
 * When preparation succeeds and both store prices are known, setBillingButtonText chooses which
 * buttons and price labels are visible. That choice depends on whether the monthly price is in yen
 * and on whether checkPremiumCampaign finds a first-time or second-time campaign window. Each
 * purchase callback closes the progress dialog, shows an error or a result dialog, and sends the
 * BILLING_COMPLETE broadcast.
 */
package jp.co.evrerio.sleep;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.lib.pageindicator.PageIndicator;
import jp.co.evrerio.sleep.top.JsonLoadManager;
import jp.co.evrerio.sleep.top.daiwa.DaiwaCollabManager;
import jp.co.evrerio.sleep.util.BillingClientManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.jsonbean.PremiumCampaign;

import org.joda.time.Period;

/**
 * プレミアム機能紹介 activity
 */

public class PremiumIntroductionActivity extends BaseActivity {
    //課金manager
    private BillingClientManager mBillingManager;

    /**
     * Route value copied from BaseApplication in onCreate. Each buy button writes it back to the
     * application with its own offset added: +100 monthly, +200 yearly, +300 campaign. For
     * example, a copied value of 5 becomes 205 when the yearly button is tapped.
     */
    private int analyticsBillingRoteType = 0;

    /**
     * Page shown first in the pager, read from the "page_index" intent extra, default 0.
     */
    private int mFirstPageIndex = 0;

    //action
    public static final String BILLING_COMPLETE = "jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE";

    //表示する画像リスト
    private static final int[] IMAGE_ARRAY = {
            R.drawable.premium_recording_1,
            R.drawable.premium_noads,
            R.drawable.premium_trend,
            R.drawable.premium_debt,
            R.drawable.premium_soundbackup_2,
            R.drawable.premium_music_5,
            R.drawable.premium_alarm,
            R.drawable.premium_report_3,
            R.drawable.premium_fullaccess_6
    };

    //表示するメッセージリスト
    private static final int[] MSG_ARRAY = {
            R.string.premium_guide_msg1,
            R.string.premium_guide_msg2,
            R.string.premium_guide_msg3,
            R.string.premium_guide_msg4,
            R.string.premium_guide_msg5,
            R.string.premium_guide_msg6,
            R.string.premium_guide_msg7,
            R.string.premium_guide_msg8,
            R.string.premium_guide_msg9
    };

    //表示するタイトルリスト
    private static final int[] TITLE_ARRAY = {
            R.string.premium_guide_title1,
            R.string.premium_guide_title2,
            R.string.premium_guide_title3,
            R.string.premium_guide_title4,
            R.string.premium_guide_title5,
            R.string.premium_guide_title6,
            R.string.premium_guide_title7,
            R.string.premium_guide_title8,
            R.string.premium_guide_title9
    };

    /**
     * プレミアム機能一覧enum
     */
    public enum PremiumFunction {

        /**
         * The index values match positions in IMAGE_ARRAY, MSG_ARRAY and TITLE_ARRAY, so ALARM(6)
         * maps to premium_alarm and premium_guide_title7.
         */
        SNORE_PLAY(0),
        NO_ADS(1),
        TREND(2),
        DEBT(3),
        SAVE(4),
        SOUND(5),
        ALARM(6),
        ANALYSIS(7),
        ALL(8);

        //ヘルプimageのindex
        public int index = 0;

        /**
         * Each constant passes its own position, so index always equals ordinal() for the nine
         * constants shown.
         */
        PremiumFunction(int index) {
            this.index = index;
        }

        /**
         * Looks up by position in values(), not by the index field; the two agree here. Any
         * out-of-range value falls back to SNORE_PLAY, so valueOf(-1) and valueOf(9) both return
         * SNORE_PLAY.
         */
        public static PremiumFunction valueOf(int value) {
            PremiumFunction[] array = values();
            return (value >= 0 && value < array.length) ? array[value] : SNORE_PLAY;
        }

    }


    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored after recreation, a progress dialog left from before would stay on screen with
        // no callback to close it, so it is dismissed here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_introduction_layout);

        //画面回転対策
        if (savedInstanceState != null) {
            //dialog dismiss
            DialogUtil.BillingProgressDialogFragment.dissmisDialog(this);
        }
        // Snapshot of the application-wide route value; the buy handlers add their offsets to this
        // copy, not to the current application value.
        analyticsBillingRoteType = ((BaseApplication) getApplication()).analyticsBillingRoteType;
        mFirstPageIndex = getIntent().getIntExtra("page_index", 0);
        // description() must run after setContentView, since it rewrites the text of
        // description_text with link spans.
        description();
        viewPager();

        // The listeners below use mBillingManager, which is only assigned further down in
        // onCreate. They only run on a tap after onCreate returns, so the field is set by then.
        Button closeButton = (Button) findViewById(R.id.close_button);
        final LinearLayout premiumBuyLayout = findViewById(R.id.premium_buy_button);
        final LinearLayout premiumMonthlyBuyLayout = findViewById(R.id.premium_monthly_buy_button);
        final LinearLayout campaignBuyJpLayout = findViewById(R.id.premium_campaign_buy_jp_button);
        final LinearLayout premiumBuyJpLayout = findViewById(R.id.premium_buy_jp_button);
        final LinearLayout premiumMonthlyBuyJpLayout = findViewById(R.id.premium_monthly_buy_jp_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The JP-styled yearly and monthly buttons only forward their taps to the generic buttons,
        // so each plan keeps a single purchase path.
        premiumBuyJpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premiumBuyLayout.performClick();
            }
        });
        premiumMonthlyBuyJpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premiumMonthlyBuyLayout.performClick();
            }
        });
        // Campaign purchase goes through billingPremium_h rather than billingPremium; the response
        // handling matches the other two buttons.
        campaignBuyJpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: CommonUtil.oneClickEvent() returning false drops the tap, so fast
                // repeated taps cannot start a second purchase flow.
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }

                //自動解析フラグ設定
                ((BaseApplication) getApplication()).analyticsBillingRoteType = analyticsBillingRoteType + 300;
                //dialog表示
                DialogUtil.BillingProgressDialogFragment
                        .showDialog(PremiumIntroductionActivity.this, getString(R.string.progress_dialog_message));

                // The progress dialog shown above stays up until this callback runs; every branch
                // in run() dismisses it first.
                mBillingManager.billingPremium_h(
                        PremiumIntroductionActivity.this,
                        new BillingClientManager.IParchaseResponse() {
                            // The single-argument form delegates with a null Purchase, so both
                            // callback forms share one handler.
                            @Override
                            public void onResponse(int result) {
                                onResponse(result, null);
                            }

                            @Override
                            public void onResponse(final int result, Purchase purchase) {
                                // The result is handled through post rather than inside the
                                // billing callback. Result 1 shows the cancel message and result 2
                                // the failure message, and both stop there. Any other value opens
                                // the response dialog and sends the broadcast.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //dialog dismiss
                                        DialogUtil.BillingProgressDialogFragment
                                                .dissmisDialog(PremiumIntroductionActivity.this);
                                        //error処理
                                        if (result == 1) {
                                            // user canceled
                                            DialogUtil.showErrorSimpleFragmentDialog(PremiumIntroductionActivity.this,
                                                    "billing_error", 0, R.string.purchases_cancel);
                                            return;
                                        } else if (result == 2) {
                                            // other errors
                                            DialogUtil.showErrorSimpleFragmentDialog(PremiumIntroductionActivity.this,
                                                    "billing_error", 0, R.string.billing_faild_message);
                                            return;
                                        }
                                        //結果表示
                                        BillingClientManager.BiilingResponseDialogFragment
                                                .showDialog(PremiumIntroductionActivity.this, result);

                                        //broadcast送信
                                        Intent intent = new Intent(BILLING_COMPLETE);
                                        // Broadcast of BILLING_COMPLETE with no package set; the
                                        // receivers are registered elsewhere.
                                        sendBroadcast(intent);
                                    }
                                });
                            }

                            @Override
                            public void onResponseSound(int result, List<Purchase> purchaseList) {
                            }
                        }
                );
            }
        });
        //プレミアム年額ボタンタップイベント
        premiumBuyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }

                //自動解析フラグ設定
                ((BaseApplication) getApplication()).analyticsBillingRoteType = analyticsBillingRoteType + 200;
                //dialog表示
                DialogUtil.BillingProgressDialogFragment
                        .showDialog(PremiumIntroductionActivity.this, getString(R.string.progress_dialog_message));

                // Yearly plan purchase; the callback handling is the same as for the campaign
                // button.
                mBillingManager.billingPremium(
                        PremiumIntroductionActivity.this,
                        new BillingClientManager.IParchaseResponse() {
                            @Override
                            public void onResponse(int result) {
                                onResponse(result, null);
                            }

                            @Override
                            public void onResponse(final int result, Purchase purchase) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //dialog dismiss
                                        DialogUtil.BillingProgressDialogFragment
                                                .dissmisDialog(PremiumIntroductionActivity.this);
                                        //error処理
                                        if (result == 1) {
                                            // user canceled
                                            DialogUtil.showErrorSimpleFragmentDialog(PremiumIntroductionActivity.this,
                                                    "billing_error", 0, R.string.purchases_cancel);
                                            return;
                                        } else if (result == 2) {
                                            // other errors
                                            DialogUtil.showErrorSimpleFragmentDialog(PremiumIntroductionActivity.this,
                                                    "billing_error", 0, R.string.billing_faild_message);
                                            return;
                                        }
                                        //結果表示
                                        BillingClientManager.BiilingResponseDialogFragment
                                                .showDialog(PremiumIntroductionActivity.this, result);

                                        //broadcast送信
                                        Intent intent = new Intent(BILLING_COMPLETE);
                                        sendBroadcast(intent);
                                    }
                                });
                            }

                            @Override
                            public void onResponseSound(int result, List<Purchase> purchaseList) {
                            }
                        }
                );
            }
        });

        //プレミアム月額ボタンタップイベント
        premiumMonthlyBuyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }

                //自動解析フラグ設定
                ((BaseApplication) getApplication()).analyticsBillingRoteType = analyticsBillingRoteType + 100;
                //dialog表示
                DialogUtil.BillingProgressDialogFragment
                        .showDialog(PremiumIntroductionActivity.this, getString(R.string.progress_dialog_message));

                // Monthly plan purchase; same result handling as the other buttons.
                mBillingManager.billingMonthlyPremium(
                        PremiumIntroductionActivity.this,
                        new BillingClientManager.IParchaseResponse() {
                            @Override
                            public void onResponse(int result) {
                                onResponse(result, null);
                            }

                            @Override
                            public void onResponse(final int result, Purchase purchase) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //dialog dismiss
                                        DialogUtil.BillingProgressDialogFragment
                                                .dissmisDialog(PremiumIntroductionActivity.this);
                                        //error処理
                                        if (result == 1) {
                                            // user canceled
                                            DialogUtil.showErrorSimpleFragmentDialog(PremiumIntroductionActivity.this,
                                                    "billing_error", 0, R.string.purchases_cancel);
                                            return;
                                        } else if (result == 2) {
                                            // other errors
                                            DialogUtil.showErrorSimpleFragmentDialog(PremiumIntroductionActivity.this,
                                                    "billing_error", 0, R.string.billing_faild_message);
                                            return;
                                        }
                                        //結果表示
                                        BillingClientManager.BiilingResponseDialogFragment
                                                .showDialog(PremiumIntroductionActivity.this, result);

                                        //broadcast送信
                                        Intent intent = new Intent(BILLING_COMPLETE);
                                        // Limits delivery of this broadcast to receivers inside
                                        // this app's package.
                                        intent.setPackage(getPackageName());
                                        sendBroadcast(intent);
                                    }
                                });
                            }

                            @Override
                            public void onResponseSound(int result, List<Purchase> purchaseList) {

                            }
                        }
                );
            }
        });

        //dialog表示
        DialogUtil.BillingProgressDialogFragment
                .showDialog(this, getString(R.string.progress_dialog_message));
        // Shared manager from BaseApplication. It is assigned after the progress dialog is shown,
        // so the dialog covers the whole prepare call.
        mBillingManager = BaseApplication.getBillingClientManagerInstance();
        // The buttons get real price text only on success. Otherwise the not-supported error
        // dialog is shown and the layout keeps its default button text.
        mBillingManager.prepareBillingClient(new BillingClientManager.IPrepareBillingClinetResponse() {
            @Override
            public void onResponse(final Boolean isSuccess) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        //dialog dismiss
                        DialogUtil.BillingProgressDialogFragment.dissmisDialog(PremiumIntroductionActivity.this);
                        //課金情報取得成功の場合
                        if (isSuccess
                                && ((BaseApplication) getApplication()).premiumMonthlyPrice != null
                                && ((BaseApplication) getApplication()).premiumPrice != null
                        ) {
                            //購入ボタンのテキスト設定
                            setBillingButtonText();
                            return;
                        }

                        //課金端末対応していない
                        DialogUtil.BaseErrorDialogFragment.showDialog(PremiumIntroductionActivity.this,
                                getString(R.string.title_error),
                                getString(R.string.billing_not_supported_message)
                        );
                    }
                });
            }
        });

        // Shown last in onCreate, after the billing progress dialog has been queued.
        DaiwaCollabManager.DaiwaPortalLaunchConfirmationFragment.Companion.showDialog(this);
    }

    @Override
    protected void setBackgroundEdge() {
        // Edge-to-edge is turned on explicitly only from API 34 (UPSIDE_DOWN_CAKE) upward.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.enableEdgeToEdge(getWindow());
        }
        // The image is added to the window's decor view rather than the content layout, so it
        // fills the whole window.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();

        ImageView backgroundImg = new ImageView(this);
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundImg.setLayoutParams(imgParams);
        backgroundImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

        backgroundImg.setImageResource(R.drawable.premium_background);
        // Index 0 puts the image first among the decor view's children, so it is drawn beneath the
        // content.
        view.addView(backgroundImg,0);
    }


    /**
     * ViewPager設定
     */
    private void viewPager() {
        ViewPager pager = findViewById(R.id.introduction_pager);
        // The three arrays are passed in the same page order; the adapter indexes all of them by
        // the same position.
        PagerAdapter adapter = new IntroductionPagerAdapter(this, IMAGE_ARRAY, MSG_ARRAY, TITLE_ARRAY);
        pager.setAdapter(adapter);
        PageIndicator ind = findViewById(R.id.indicator);
        ind.setViewPager(pager);
        // The requested start page is set after the indicator is attached to the pager.
        pager.setCurrentItem(mFirstPageIndex);
    }

    /**
     * Builds a new page for each position from the three parallel arrays. The inflated view
     * doubles as the page key returned to ViewPager.
     */
    static class IntroductionPagerAdapter extends PagerAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        int[] mImageArray;
        int[] mMsgArray;
        int[] mTitleArray;

        public IntroductionPagerAdapter(Context context, int[] imageArray, int[] msgArray, int[] titleArray) {
            mContext = context;
            mImageArray = imageArray;
            mMsgArray = msgArray;
            mTitleArray = titleArray;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The page count comes from the image array alone, so the message and title arrays
            // need at least as many entries or instantiateItem throws
            // ArrayIndexOutOfBoundsException.
            return mImageArray.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so an identity/equals
            // check is enough.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent; the page is attached by container.addView below, as the
            // PagerAdapter contract requires.
            View view = mInflater.inflate(R.layout.premium_introduction_itme, null);

            ImageView img = view.findViewById(R.id.introduction_item_image);
            TextView text = view.findViewById(R.id.introduction_item_msg);
            TextView title = view.findViewById(R.id.introduction_item_title);

            img.setImageResource(mImageArray[position]);
            text.setText(mContext.getString(mMsgArray[position]));
            // The title passes through CommonUtil.appendZWidthSpaceToString before it is
            // displayed; the message text is used as is.
            title.setText(CommonUtil.appendZWidthSpaceToString(mContext.getString(mTitleArray[position])));

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pager = (ViewPager) container;
            // Removes exactly the view returned for this position by instantiateItem.
            pager.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager to treat every page as changed, so
            // notifyDataSetChanged rebuilds all pages.
            return POSITION_NONE;
        }
    }

    /**
     * 説明文のリンク設定
     */
    private void description() {
        TextView tv = (TextView) findViewById(R.id.description_text);
        // The layout text is the source string, and the link labels must appear in it literally
        // for spans to land on them.
        String str = tv.getText().toString();

        //登録するのURL
        Map<String, String> map = new HashMap<String, String>();
        //利用規約
        map.put(getString(R.string.terms_of_service), getString(R.string.terms_of_service_url));
        //プライバシーポリシー
        map.put(getString(R.string.privacy_policy), getString(R.string.privacy_policy_url));

        //スパンを設定
        tv.setText(createSpannableString(str, map));
        // LinkMovementMethod is required for the ClickableSpans to receive taps; without it the
        // links render but do nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 購入ボタンのテキスト設定
     */
    private void setBillingButtonText() {
        // Every view change below depends on the prices and periods that BaseApplication already
        // holds. The billing preparation in onCreate checks the two prices for null before this
        // runs.
        FrameLayout campaignBuyJpButtonLayout = findViewById(R.id.premium_campaign_buy_jp_button_layout);
        //サブスクリプション
        String premiumMonthlyPrice = ((BaseApplication) getApplication()).premiumMonthlyPrice;
        String premiumPrice = ((BaseApplication) getApplication()).premiumPrice;
        Period premiumPeriod = ((BaseApplication) getApplication()).freeTrialPeriod;
        //新規ユーザー向けキャンペーンpremium価格
        String premiumPrice_H = ((BaseApplication) getApplication()).premiumPrice_H;
        //新規ユーザー向けキャンペーン期間\割引期間
        Period campaignMonths = ((BaseApplication) getApplication()).discountPeriod;
        //新規ユーザー向けキャンペーン無料試用期間
        Period premiumCampaignPeriod = ((BaseApplication) getApplication()).freeTrialPeriodCampaign;

        //Layout
        LinearLayout premiumBuyLayout = findViewById(R.id.premium_buy_button);
        final LinearLayout premiumMonthlyBuyLayout = findViewById(R.id.premium_monthly_buy_button);
        //値段
        TextView premiumYearlyPriceText = findViewById(R.id.yearlyPrice);
        TextView premiumMonthlyPriceText = findViewById(R.id.monthlyPrice);
        //日本企画
        FrameLayout buyJpButtonLayout = findViewById(R.id.premium_buy_jp_button_layout);
        LinearLayout premiumMonthlyBuyJpLayout = findViewById(R.id.premium_monthly_buy_jp_button);
        TextView premiumYearlyPriceJaLabel = findViewById(R.id.yearlyPriceJaLabel);
        TextView premiumYearlyPriceMonthJaLabel = findViewById(R.id.yearlyMonthPriceJaLabel);
        TextView premiumYearlyPriceDiffJaLabel = findViewById(R.id.yearlyPriceDiffJaLabel);
        TextView premiumMonthlyPriceJaLabel = findViewById(R.id.monthlyPriceJaLabel);
        // Numeric forms of the store price strings; a null monthly value sends the code down the
        // non-yen branch below.
        Integer numPremiumMonthlyPrice = CommonUtil.currencyToNum(premiumMonthlyPrice);
        Integer numPremiumPrice = CommonUtil.currencyToNum(premiumPrice);
        TextView premiumBuyText = findViewById(R.id.premium_buy_text);
        TextView premiumCampaignBuyText = findViewById(R.id.premium_campaign_buy_text);

        // The campaign layout replaces the JP yearly button only when a campaign trial period
        // exists and checkPremiumCampaign accepts the current time window.
        if (premiumCampaignPeriod != null && checkPremiumCampaign()) {
            campaignBuyJpButtonLayout.setVisibility(View.VISIBLE);
            buyJpButtonLayout.setVisibility(View.GONE);
            TextView campaignPriceText = findViewById(R.id.campaignPrice);
            TextView yearlyCampaignMonthPriceJaLabel = findViewById(R.id.yearlyCampaignMonthPriceJaLabel);
            // Uses campaignMonths without a null check, so a discount period is required whenever
            // this branch runs.
            campaignPriceText.setText(campaignMonths.getMonths() + getString(R.string.label_months));
            // Only the full-width ￥ is checked here. A yen price is rebuilt as a formatted number
            // plus 円, and any other currency string is shown unchanged before the tax label.
            if (premiumPrice_H.contains("￥")) {
                yearlyCampaignMonthPriceJaLabel.setText(CommonUtil.formatNumber(CommonUtil.currencyToNum(premiumPrice_H).intValue()) + "円" + getString(R.string.tax_include));
            } else {
                yearlyCampaignMonthPriceJaLabel.setText(premiumPrice_H + getString(R.string.tax_include));
            }

            // With a standard trial period, the regular trial text is shown instead of the
            // campaign text. The regular text is not set in this branch, so it keeps whatever the
            // layout or an earlier call gave it.
            if (premiumPeriod != null) {
                premiumCampaignBuyText.setVisibility(View.GONE);
                premiumBuyText.setVisibility(View.VISIBLE);
            } else {
                premiumBuyText.setVisibility(View.INVISIBLE);
                premiumCampaignBuyText.setVisibility(View.VISIBLE);
                // toStandardDays is Joda's conversion, which throws for periods that contain
                // months or years. A campaign trial of P7D, for example, fills the string with
                // "7".
                premiumCampaignBuyText.setText(getString(R.string.premium_sub_campaign_description, String.valueOf(premiumCampaignPeriod.toStandardDays().getDays())));
            }
        } else {
            // キャンペーンなし
            campaignBuyJpButtonLayout.setVisibility(View.GONE);
            // No campaign: the JP yearly button is shown and the campaign text hidden; the trial
            // text is filled in only if a trial period exists.
            buyJpButtonLayout.setVisibility(View.VISIBLE);
            premiumCampaignBuyText.setVisibility(View.GONE);
            //トライアル
            if (premiumPeriod != null) {
                // Trial days come from the same Joda conversion, so a P14D trial gives "14".
                premiumBuyText.setText(getString(R.string.premium_sub_description, String.valueOf(premiumPeriod.toStandardDays().getDays())));
            } else {
                premiumBuyText.setVisibility(View.INVISIBLE);
            }
        }

        //日本円以外の場合
        if (!(premiumMonthlyPrice.contains("￥") || premiumMonthlyPrice.contains("¥"))||
                numPremiumMonthlyPrice == null) {
            //キャンペ－ン、フラグ非表示
            findViewById(R.id.campaignFlag).setVisibility(View.INVISIBLE);
            //Layoutの表示、非表示の設定
            if(campaignBuyJpButtonLayout .getVisibility() == View.GONE) {
                // The generic yearly button appears only if the campaign button was hidden above;
                // during a campaign, the campaign button takes its place.
                premiumBuyLayout.setVisibility(View.VISIBLE);
            } else {
                premiumBuyLayout.setVisibility(View.GONE);
            }
            // Non-yen prices show the store strings directly; the JP-styled buttons are hidden.
            premiumMonthlyBuyLayout.setVisibility(View.VISIBLE);
            buyJpButtonLayout.setVisibility(View.GONE);
            premiumMonthlyBuyJpLayout.setVisibility(View.GONE);

            //課金テキストの設定
            premiumMonthlyPriceText.setText(premiumMonthlyPrice + getString(R.string.tax_include));
            premiumYearlyPriceText.setText(premiumPrice + getString(R.string.tax_include));
        } else {
            //日本の場合
            premiumBuyLayout.setVisibility(View.GONE);
            // Yen prices use the JP-styled monthly button and the yearly/campaign frames chosen
            // earlier; both generic buttons are hidden.
            premiumMonthlyBuyLayout.setVisibility(View.GONE);
            premiumMonthlyBuyJpLayout.setVisibility(View.VISIBLE);
            //年額
            {
                // Each block records start before an append, so each AbsoluteSizeSpan (sizes in
                // dp) covers only the text just added: 12dp labels and a 15dp amount.
                SpannableStringBuilder text = new SpannableStringBuilder();
                int start = text.length();
                text.append("月");
                text.setSpan(new AbsoluteSizeSpan(12, true),start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.length();
                // Integer division truncates, and numPremiumPrice is unboxed here, so the yearly
                // price must also parse whenever the monthly one does. Example: 3650 yen a year
                // gives 304円 a month.
                text.append((numPremiumPrice / 12) + "円");
                text.setSpan(new AbsoluteSizeSpan(15, true),start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.length();
                text.append("(税込)");
                text.setSpan(new AbsoluteSizeSpan(12, true),start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                premiumYearlyPriceMonthJaLabel.setText(text);
                // Full yearly amount with thousands formatting from CommonUtil.formatNumber.
                premiumYearlyPriceJaLabel.setText(CommonUtil.formatNumber(numPremiumPrice.intValue()) + "円");
            }
            //差額
            {
                SpannableStringBuilder text = new SpannableStringBuilder();
                int start = text.length();
                text.append("月々");
                text.setSpan(new AbsoluteSizeSpan(12, true),start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.length();
                // Monthly saving of the yearly plan: monthly price minus the truncated yearly/12.
                // With 480 monthly and 3600 yearly, 480 − 300 gives "月々180円".
                text.append((numPremiumMonthlyPrice - (numPremiumPrice / 12)) + "円");
                text.setSpan(new AbsoluteSizeSpan(15, true),start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                premiumYearlyPriceDiffJaLabel.setText(text);
            }
            //月額
            {
                // Monthly plan label built the same way as the yearly per-month label, without any
                // division.
                SpannableStringBuilder text = new SpannableStringBuilder();
                int start = text.length();
                text.append("月");
                text.setSpan(new AbsoluteSizeSpan(12, true),start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.length();
                text.append(numPremiumMonthlyPrice + "円");
                text.setSpan(new AbsoluteSizeSpan(15, true),start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.length();
                text.append("(税込)");
                text.setSpan(new AbsoluteSizeSpan(12, true),start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                premiumMonthlyPriceJaLabel.setText(text);
            }
        }
    }

    /**
     * プレミアム期間キャンペーン表示判定
     *
     */
    protected boolean checkPremiumCampaign() {
        // Users who already have premium never see a campaign.
        if(CommonUtil.isBillingPremium(PremiumIntroductionActivity.this)) {
            return false;
        }
        // Campaign settings are a JSON string in default SharedPreferences, stored under the
        // PREMIUM_CAMPAIGN preference name; a missing or empty value means no campaign.
        String json = CommonUtil.getDefaultSharedPreferences(this).getString(JsonLoadManager.JsonFile.PREMIUM_CAMPAIGN.getPreferenceName(),null);
        if(json == null || json.isEmpty()) {
            return false;
        }
        // Any exception in parsing or in either check is logged and treated as no campaign.
        try {
            Gson gson = new Gson();
            PremiumCampaign premiumCampaign =  gson.fromJson(json, PremiumCampaign.class);
            if(premiumCampaign == null) {
                return false;
            }
            boolean ret;

            // The first-time check is tried first; || skips the second-time check whenever the
            // first one passes.
            if(checkFirstTimeCampaign(premiumCampaign)
            || checkSecondTimeCampaign(premiumCampaign)
            ) {
                ret = true;
            } else {
                ret = false;
            }

            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The first-time window is relative to account creation, not to calendar dates. It requires an
     * active offer, a known registration time, the current time strictly inside the window, and a
     * non-null premiumPrice_H.
     */
    private boolean checkFirstTimeCampaign(PremiumCampaign premiumCampaign) {
        //初回キャンペーン
        PremiumCampaign.CampaignOffer firstTimeCampaign =  premiumCampaign.getFirstTime();

        //off場合
        if(firstTimeCampaign == null || ! firstTimeCampaign.isActive()) {
            return false;
        }

        // --- 初回キャンペーンのチェック ---

        // アプリ登録時点を取得
        long registerTime = CommonUtil.getAccountCreateDate(PremiumIntroductionActivity.this);
        // A registration time of 0 is treated as unknown, and no relative window is computed.
        if(registerTime == 0) {
            return false;
        }

        // アプリ登録時、JSONに指定された日数後の日付を取得
        Calendar firstTimeCampaignStartCalendar = Calendar.getInstance();
        // Start is registration time plus getStartDay() days, and end is registration time plus
        // getEndDay() days. Registered at 10:00 with days 3 and 10, the window runs from day+3
        // 10:00 to day+10 10:00.
        firstTimeCampaignStartCalendar.setTimeInMillis(registerTime);
        firstTimeCampaignStartCalendar.add(Calendar.DAY_OF_YEAR, firstTimeCampaign.getStartDay());
        firstTimeCampaign.setStartDateDate(firstTimeCampaignStartCalendar.getTime());// 取得して設定

        // アプリ登録時、JSONに指定された日数後の日付を取得
        Calendar firstTimeCampaignEndCalendar = Calendar.getInstance();
        firstTimeCampaignEndCalendar.setTimeInMillis(registerTime);
        firstTimeCampaignEndCalendar.add(Calendar.DAY_OF_YEAR, firstTimeCampaign.getEndDay());
        // The computed start and end dates are stored back on the offer object as well as used for
        // the check below.
        firstTimeCampaign.setEndDateDate(firstTimeCampaignEndCalendar.getTime());// 取得して設定

        // 現在時刻を取得
        Date now = new Date(CommonUtil.getCurrentTimeMillisDefaultSystemTime(PremiumIntroductionActivity.this));

        //初回キャンペーン期間中であればtrueを返す

        //premium価格_HがNULLでない場合
        if(now.after(firstTimeCampaignStartCalendar.getTime())
                && now.before(firstTimeCampaignEndCalendar.getTime())
                && ((BaseApplication) getApplication()).premiumPrice_H != null) {
           return true;
        }

        // 公開前や期間外の場合はfalseを返す
        return false;

        // --- ここまで初回キャンペーンのチェック ---
    }

    /**
     * The second-time window uses absolute dates from the JSON. It also requires that the
     * first-time campaign's relative start has already passed and that premiumPrice_H is set.
     */
    private boolean checkSecondTimeCampaign(PremiumCampaign premiumCampaign) {
        //初回キャンペーン
        PremiumCampaign.CampaignOffer firstTimeCampaign =  premiumCampaign.getFirstTime();
        //第二キャンペーン
        PremiumCampaign.CampaignOffer secondTimeCampaign =  premiumCampaign.getSecondTime();
        //off場合
        if(secondTimeCampaign == null || ! secondTimeCampaign.isActive()) {
            // Only an active second-time offer is evaluated further.
            return false;
        }
        // --- 第二キャンペーンのチェック ---
        try {
            // JSONの文字列の時間フォーマットをDateに変換する
            SimpleDateFormat secondTimeCampaignFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);

            //キャンペーン Start
            Date secondTimeCampaignStartDate = secondTimeCampaignFormat.parse(secondTimeCampaign.getStartDate());
            // Dates are parsed as "yyyy/MM/dd HH:mm:ss" in the device's default time zone. A
            // string that does not parse throws, is caught below and gives false.
            secondTimeCampaign.setStartDateDate(secondTimeCampaignStartDate);

            //キャンペーン End
            Date secondTimeCampaignEndDate = secondTimeCampaignFormat.parse(secondTimeCampaign.getEndDate());
            secondTimeCampaign.setEndDateDate(secondTimeCampaignEndDate);

            // 現在時刻を取得
            Date now = new Date(CommonUtil.getCurrentTimeMillisDefaultSystemTime(PremiumIntroductionActivity.this));

            // アプリ登録時点を取得
            long registerTime = CommonUtil.getAccountCreateDate(PremiumIntroductionActivity.this);
            // No registration time means the first-time start cannot be computed, so the
            // second-time campaign is also withheld.
            if(registerTime == 0) {
                return false;
            }

            // アプリ登録時、JSONに指定された日数後の日付を取得
            Calendar firstTimeCampaignStartCalendar = Calendar.getInstance();
            firstTimeCampaignStartCalendar.setTimeInMillis(registerTime);
            // This reuses firstTimeCampaign without a null check. If getFirstTime() returns null,
            // the resulting exception is caught below and the method returns false.
            firstTimeCampaignStartCalendar.add(Calendar.DAY_OF_YEAR, firstTimeCampaign.getStartDay());

            //初回キャンペーン開始時間以後に
            //第二キャンペーンの時間が現在時間に含まれる場合
            if(now.after(firstTimeCampaignStartCalendar.getTime())
                    && secondTimeCampaignStartDate != null
                    && secondTimeCampaignEndDate != null
                    && now.after(secondTimeCampaignStartDate)
                    && now.before(secondTimeCampaignEndDate)
                    //premium価格_HがNULLでない場合
                    && ((BaseApplication) getApplication()).premiumPrice_H != null) {
                // trueを表示する
                return true;
            }
        } catch (Exception e) {
            // Every exception path falls through to the false return below.
            e.printStackTrace();
        }
        //それ以外の場合、falseを返す
        return false;
        // --- ここまで第二キャンペーンのチェック ---
    }


    /**
     * 文字列の内の指定箇所にスパンを設定する
     *
     * @param spString  対象の文字列
     * @param keyValueMap 対象の文字列内に含まれるキーとURLのマップ
     * @return SpannableString スパンがセットされた文字列
     */
    private SpannableString createSpannableString(String spString, Map<String, String> keyValueMap) {
        // Links are added to the first occurrence of each map key in the string. Each span opens
        // the key's URL with ACTION_VIEW.
        SpannableString ret = new SpannableString(spString);
        for (final Map.Entry<String, String> entry : keyValueMap.entrySet()) {
            int start = 0;
            int last = 0;
            // Each key is compiled as a regular expression, so characters in the label that are
            // regex metacharacters change what matches.
            Matcher matcher = Pattern.compile(entry.getKey()).matcher(spString);
            // When a key is not found, start and last stay 0, and the span covers an empty range
            // at the beginning.
            if (matcher.find()) {
                start = matcher.start();
                last = matcher.end();
            }
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The URL is parsed on each tap, from the map entry captured by this span.
                    Uri uri = Uri.parse(entry.getValue());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            };
            // INCLUSIVE_INCLUSIVE lets the span grow to take in text inserted at either edge of
            // its range.
            ret.setSpan(clickableSpan, start, last, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ret;
    }

    /**
     * inAppBillinng文字
     *
     * @param str 文字列
     * @return 変化後の文字列
     */
    private String inAppBillingReplace(String str) {

        // A literal replace rather than a regex replace: every "(￥￥￥)" in the input becomes "100",
        // and other text is unchanged.
        return str.replace("(￥￥￥)", "100");
    }
}
