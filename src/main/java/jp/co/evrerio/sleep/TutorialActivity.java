/*
 * Runs the first-launch tutorial: six image-and-message pages in a ViewPager with previous, next
 * and skip buttons, and then either closes or shows a premium promotion fragment. Page selection
 * sets button visibility and labels, and logs one analytics event per page the first time it is
 * shown. The "introduction_disp2" preference is shared state. Once set, the skip button reads
 * close and no analytics are logged. addFragment sets it whenever it finishes the activity.
 * Otherwise addFragment asks the billing client about an existing premium purchase before adding
 * PremiumFirstTimeFreeFragment.
 */
package jp.co.evrerio.sleep;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.lib.pageindicator.PageIndicator;
import jp.co.evrerio.sleep.util.BillingClientManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;

/**
 * 初起動時のチュートリアルを表示するActivity
 */
public class TutorialActivity extends BaseActivity {

    /**
     * Page images, indexed by pager position. Because the array is static, the Japanese
     * replacement of index 1 made in onCreate stays in place for later instances in the same
     * process.
     */
    private static final int[] IMAGE_ARRAY = {
            R.drawable.t1,
            R.drawable.t2_e,
            R.drawable.t3,
            R.drawable.t4,
            R.drawable.t5,
            R.drawable.t6
    };

    /**
     * Message for each page. It must be at least as long as IMAGE_ARRAY, because the adapter takes
     * its page count from the images and reads this array at the same position.
     */
    private static final int[] MSG_ARRAY = {
            R.string.tutorial_guide_msg1,
            R.string.tutorial_guide_msg2,
            R.string.tutorial_guide_msg3,
            R.string.tutorial_guide_msg4,
            R.string.tutorial_guide_msg5,
            R.string.tutorial_guide_msg6
    };

    /**
     * One flag per page, set once that page's QuickGuide event is logged, so each page logs at
     * most once per activity instance. It is indexed by pager position, so its length must cover
     * every page.
     */
    private boolean[] checkAnalyticsArray = {
            false,
            false,
            false,
            false,
            false,
            false
    };

    /**
     * Fetched from BaseApplication on the first call to addFragment and reused on later calls.
     */
    public BillingClientManager mBillingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorial_layout);

        // Only the language code is compared, so any Japanese locale, whatever its country, gets
        // the Japanese second image.
        if (Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage())) {
            IMAGE_ARRAY[1] = R.drawable.t2_j;
        }

        viewPager();

        // On restore the fragment manager has recreated any promotion fragment that was showing.
        // It is removed here, so the user sees the tutorial pages again.
        if(savedInstanceState != null) {
            // 復元時は表示中のプレミアム案内を取り除く
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(PremiumFirstTimeFreeFragment.class.getName());
            if (fragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
        }

    }

    private void viewPager() {

        final ViewPager pager = ((ViewPager) findViewById(R.id.introduction_pager));
        final IntroductionPagerAdapter adapter = new IntroductionPagerAdapter(this, IMAGE_ARRAY, MSG_ARRAY);

        final Button prevButton = findViewById(R.id.prev_button);
        final Button nextButton = findViewById(R.id.next_button);
        final Button skipButton = findViewById(R.id.skip_button);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first page the previous button does nothing.
                if (pager.getCurrentItem() != 0) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page, Next follows the same path as Skip. It calls addFragment
                // behind the same CommonUtil.oneClickEvent() check. With six pages that means
                // position 5.
                if (pager.getCurrentItem() != adapter.getCount() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                } else if (pager.getCurrentItem() == adapter.getCount() - 1) {
                    if (CommonUtil.oneClickEvent()) {
                        addFragment();
                    }
                }
            }
        });

        // If the tutorial was completed before, the skip button starts out labelled as close.
        if (CommonUtil.getDefaultSharedPreferences(this).getBoolean("introduction_disp2", false)) {
            skipButton.setText(R.string.label_close);
        }

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommonUtil.oneClickEvent()) return;
                addFragment();
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int c = adapter.getCount();

                // Position 0 hides the previous button. The last page relabels skip as
                // tutorial_guide_next and leaves previous as it is. Middle pages restore the skip
                // label and show previous again. With six pages, c is 6 and position 5 takes the
                // second branch.
                if (position == 0) {
                    prevButton.setVisibility(View.GONE);
                } else if (position == (c - 1)) {
                    skipButton.setText(R.string.tutorial_guide_next);
                } else {
                    skipButton.setText(R.string.first_premium_promotion_skip);
                    prevButton.setVisibility(View.VISIBLE);
                }

                // The event name is "QuickGuide" plus the position, so the fourth page logs
                // QuickGuide3. It is sent only before the tutorial has been completed, and only
                // once per page.
                if(!CommonUtil.getDefaultSharedPreferences(TutorialActivity.this).getBoolean("introduction_disp2", false) && !checkAnalyticsArray[position]){
                    FirebaseAnalytics.getInstance(TutorialActivity.this).logEvent("QuickGuide" + position, null);
                    checkAnalyticsArray[position] = true;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The listener is registered before the adapter is set, and the indicator is bound after
        // the adapter, so it sees the full page count.
        pager.setAdapter(adapter);
        PageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        // The first page's event is logged here directly and marked in the same flag array, so
        // selecting page 0 again later does not log it twice.
        if(!CommonUtil.getDefaultSharedPreferences(this).getBoolean("introduction_disp2", false) && !checkAnalyticsArray[0]){
            FirebaseAnalytics.getInstance(this).logEvent("QuickGuide0", null);
            checkAnalyticsArray[0] = true;
        }

    }

    /**
     * 初回かつ未購入ならプレミアム案内を表示し、それ以外はチュートリアルを閉じる
     */
    private void addFragment() {

        // The activity just closes if the tutorial was completed earlier, if CommonUtil's serial
        // key equals "", or if billing already reports premium. Each of these closing paths
        // records completion first.
        if (CommonUtil.getDefaultSharedPreferences(TutorialActivity.this).getBoolean("introduction_disp2", false) || CommonUtil.getSerialKey(this).equals("") || CommonUtil.isBillingPremium(this)) {
            CommonUtil.getDefaultSharedPreferences(TutorialActivity.this).edit().putBoolean("introduction_disp2", true).apply();
            finish();
        } else {

            NumberPicker numberPicker = new NumberPicker(this);
            // The progress dialog is shown before the asynchronous billing work, and each result
            // branch below dismisses it.
            DialogUtil.BillingProgressDialogFragment.showDialog(TutorialActivity.this, getString(R.string.progress_dialog_message));

            if (mBillingManager == null) {
                mBillingManager = BaseApplication.getBillingClientManagerInstance();
            }

            // Both callbacks hand their work to post. The fragment and dialog changes run from
            // there, not directly inside the billing client's callbacks.
            mBillingManager.prepareBillingClient(isReady -> post(() -> {
                // The promotion is shown only if the client is ready and BaseApplication has
                // loaded both the monthly and the one-off premium price. Otherwise the tutorial
                // closes as completed.
                if (isReady
                        && ((BaseApplication) getApplication()).premiumMonthlyPrice != null
                        && ((BaseApplication) getApplication()).premiumPrice != null) {
                    mBillingManager.isPremiumPurchase(purchase -> post(() -> {
                        DialogUtil.BillingProgressDialogFragment.dissmisDialog(TutorialActivity.this);
                        // A non-null purchase means premium is already owned, so the promotion is
                        // skipped and the tutorial is marked completed.
                        if (purchase != null) {
                            // すでに購入している
                            CommonUtil.getDefaultSharedPreferences(TutorialActivity.this).edit().putBoolean("introduction_disp2", true).apply();
                            finish();
                        } else {

                            // The tag lookup stops a second promotion fragment being stacked when
                            // addFragment runs again while one is showing.
                            if (getSupportFragmentManager().findFragmentByTag(PremiumFirstTimeFreeFragment.class.getName()) == null) {
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.add(R.id.container, new PremiumFirstTimeFreeFragment(), PremiumFirstTimeFreeFragment.class.getName());
                                // The back-stack entry is what lets onBackPressed pop the
                                // promotion fragment. Without it, back would do nothing there.
                                transaction.addToBackStack(null);
                                transaction.setCustomAnimations(R.anim.nav_zoom_enter_anim, R.anim.nav_zoom_exit_anim, R.anim.nav_zoom_pop_enter_anim, R.anim.nav_zoom_pop_exit_anim);
                                transaction.commit();
                            }
                        }
                    }));
                } else {
                    // 正常に状態が取得できなければ購入処理は行わない
                    post(() -> DialogUtil.BillingProgressDialogFragment.dissmisDialog(TutorialActivity.this));
                    CommonUtil.getDefaultSharedPreferences(TutorialActivity.this).edit().putBoolean("introduction_disp2", true).apply();
                    finish();
                }
            }));
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the back stack is empty, so it cannot leave the tutorial pages. It
        // only pops the promotion fragment.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if(count > 0)
            super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Looks the pager up again after super.onDestroy(). It skips teardown if the view or its
        // adapter is absent.
        ViewPager pager = ((ViewPager) findViewById(R.id.introduction_pager));
        if (pager != null) {
            IntroductionPagerAdapter adapter = (IntroductionPagerAdapter) pager.getAdapter();
            if(adapter != null){
                adapter.destroyAllItem(pager);
            }
        }

    }

    /**
     * Builds each page by inflating one item layout and filling it from the image and message
     * arrays at the same position.
     */
    static class IntroductionPagerAdapter extends PagerAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        int[] mImageArray;
        int[] mMsgArray;

        public IntroductionPagerAdapter(Context context, int[] imgArray, int[] msgArray) {
            super();
            this.mContext = context;
            this.mImageArray = imgArray;
            this.mMsgArray = msgArray;
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mImageArray.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is the inflated view that instantiateItem returns.
            return view.equals(o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated with no parent and then added to the container by hand.
            // destroyItem removes exactly that view.
            View view = mInflater.inflate(R.layout.tutorial_introduction_itme, null);
            ImageView imageView = view.findViewById(R.id.introduction_item_image);
            TextView textView = view.findViewById(R.id.introduction_item_msg);

            imageView.setImageResource(mImageArray[position]);
            textView.setText(mContext.getString(mMsgArray[position]));

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Builds each page again and immediately removes it from the pager, one position at a
         * time. Any exception is swallowed for that position, so the loop still reaches the
         * remaining pages.
         */
        public void destroyAllItem(ViewPager viewPager) {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                try {
                    Object item = instantiateItem(viewPager, i);
                    if(item != null){
                        destroyItem(viewPager, i, item);
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed and rebuild it whenever
            // the data set changes.
            return POSITION_NONE;
        }
    }
}
