/*
 * Builds the information menu dialog for a TopActivity, where each row opens a web page, the
 * tutorial, a bug-report dialog, a local support page or the store's subscription page. The
 * dialog's views are created in onCreateDialog. The unread-chat badge is set from default shared
 * preferences there and again in onResume. The purchase summary is filled asynchronously by
 * setBillingInfo, which asks the activity for its purchases and writes the result into the dialog.
 * A language flag, computed only for the GooglePlay flavor, chooses between Japanese and "en/"
 * pages and hides the official-site row for non-Japanese users.
 */
package jp.co.evrerio.sleep.top;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.BuildConfig;
import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.TutorialActivity;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.util.WebViewActivity;

/**
 * 情報ダイアログ
 */
public class InfomationDialogFragment extends DialogFragment {

	/**
	 * Any instance already registered under the class-name tag is removed in the same transaction
	 * as the new one is added, so repeated calls leave one dialog. commitAllowingStateLoss lets
	 * this run even after the activity has saved its state, in which case the add can be lost on
	 * restore.
	 */
	public static void showDialog(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		InfomationDialogFragment prev = (InfomationDialogFragment) fm.findFragmentByTag(InfomationDialogFragment.class.getName());
		if (prev != null) {
			ft.remove(prev);
		}
		InfomationDialogFragment newFragment = new InfomationDialogFragment();
		ft.add(newFragment, InfomationDialogFragment.class.getName());
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the unread count each time the fragment resumes, so the badge reflects any
		// value stored while another screen was in front; a missing key counts as 0 and hides it.
		Dialog dialog = getDialog();
		if (dialog != null) {
			ImageView imageBadge = dialog.findViewById(R.id.badge);
			if (imageBadge != null ) {
				SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(this.getActivity());
				int iUnreadAdminChatCount = pref.getInt("unread_chat_count_key", 0);
				imageBadge.setVisibility(iUnreadAdminChatCount > 0 ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The hosting activity must be a TopActivity, or this cast throws ClassCastException; the
		// click listeners below capture this reference.
		TopActivity activity = (TopActivity) getActivity();

		Locale locale = getResources().getConfiguration().getLocales().get(0);
		// Defaults to Japanese, so every flavor other than GooglePlay always uses Japanese pages.
		// Under GooglePlay an English first locale such as en-US gives false, which adds "en/" to
		// the manual and FAQ paths and hides the official-site row.
		boolean isJa = true;

		if ("GooglePlay".equals(BuildConfig.FLAVOR)) {
			isJa = Locale.JAPAN.getLanguage().equals(locale.getLanguage());
		}

		final Dialog dialog = new Dialog(getActivity(), R.style.EdgeDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.infomation_dialog);

		// On API 34 and later the root is padded by the system-bar insets, except that the bottom
		// uses only the navigation-bar inset. The insets are returned unconsumed, so child views
		// still receive them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			View rootView = dialog.findViewById(R.id.mainRootLayout);
			ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
				Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
				Insets navBarInset = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
				v.setPadding(insets.left, insets.top, insets.right, navBarInset.bottom);

				return windowInsets;
			});
		}

		Toolbar toolbar = dialog.findViewById(R.id.tool_bar);

		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.selector_black_back_button, null));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});

		toolbar.setTitle(R.string.menu_title_infomation);

		/*
		 * 熟睡
		 */
		final boolean _isJa = isJa;
		// Every row checks isDetached first, because getString and the fragment's startActivity
		// need an attached host. _isJa is a final copy of isJa because isJa is reassigned and
		// cannot be captured by the anonymous classes.
		dialog.findViewById(R.id.menu_layout01).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(isDetached())
					return;

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.jukusui_url)));
				activity.startActivity(intent);
			}
		});
		/*
		 * 使い方
		 */
		dialog.findViewById(R.id.menu_layout02).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(isDetached())
					return;

				// The language flag only switches the path prefix, for example an empty prefix for
				// Japanese and "en/" otherwise.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + "app-site.example" + "/" + (_isJa ? "" : "en/") + "manual_menu_android"));
				activity.startActivity(intent);
			}
		});
		/*
		 * はじめに
		 */
		dialog.findViewById(R.id.menu_layout03).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(isDetached())
					return;

				Intent intent = new Intent(getActivity(), TutorialActivity.class);
				startActivity(intent);
			}
		});
		/*
		 * 不具合の報告(ダイアログ)
		 */
		dialog.findViewById(R.id.menu_layout04).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// This row also requires the resumed state, so a click delivered after onPause
				// does not open the nested DialogUtil dialog on a paused host.
				if(isDetached() || ! isResumed())
					return;

				DialogUtil.InfomationDialogFragment.showDialog(activity);
			}
		});
		/*
		 * メッセージ
		 */
		View messLayout = dialog.findViewById(R.id.menu_layout05);
		ImageView imageBadge = dialog.findViewById(R.id.badge);
		SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(this.getActivity());
		int iUnreadAdminChatCount = pref.getInt("unread_chat_count_key", 0);
		// Same rule as in onResume: the badge shows only for a stored count above 0.
		imageBadge.setVisibility(iUnreadAdminChatCount > 0 ? View.VISIBLE : View.GONE);

		messLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(isDetached())
					return;

				Intent intent = new Intent(activity, WebViewActivity.class);
				// The page is a bundled asset shown in WebViewActivity, and its folder comes from
				// a string resource, so each locale's resources can name their own folder.
				intent.putExtra("url", "file:///android_asset/" + getString(R.string.help_html_assets_path) + "/support.html");
				startActivity(intent);
			}
		});
		/*
		 * 公式サイト
		 */
		View pocketLayout = dialog.findViewById(R.id.menu_layout07);
		// Only the visibility depends on the language; the listener is still attached but cannot
		// be reached while the row is gone.
		if (!isJa) {
			pocketLayout.setVisibility(View.GONE);
		}
		pocketLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(isDetached())
					return;

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + "brand-site.example" + "/"));
				activity.startActivity(intent);
			}
		});
		/*
		 * 購入アイテムの表示
		 */
		dialog.findViewById(R.id.menu_layout08).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(isDetached() || ! isResumed())
					return;

				// Re-queries the purchases on demand and also shows the summary as a toast.
				// Passing getDialog() targets the dialog currently shown.
				setBillingInfo(getDialog(), true);
			}
		});
		/*
		 * FAQ
		 */
		dialog.findViewById(R.id.menu_layout09).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(isDetached())
					return;

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + "app-site.example" + "/" + (_isJa ? "" : "en/") + "faq_android"));
				activity.startActivity(intent);
			}
		});
		/*
		 * プレミアム購入内容
		 */
		setBillingInfo(dialog, false);

		View premiumLayout = dialog.findViewById(R.id.PremiumPurchaseLayout);
		// Premium status is checked once at creation; the section stays hidden until the dialog is
		// built again.
		if(!CommonUtil.isBillingPremium(this.getContext()) ) {
			premiumLayout.setVisibility(View.GONE);
		}

		dialog.findViewById(R.id.premium_menu_layout00).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(isDetached() )
					return;

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.premium_subscriptions_url)));
				activity.startActivity(intent);
			}
		});

		dialog.findViewById(R.id.premium_menu_layout01).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(isDetached() )
					return;

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_of_service_url)));
				activity.startActivity(intent);
			}
		});

		dialog.findViewById(R.id.premium_menu_layout01_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(isDetached() )
					return;

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)));
				activity.startActivity(intent);
			}
		});

		dialog.findViewById(R.id.premium_menu_layout02).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(isDetached() )
					return;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/cancel_android"));
				activity.startActivity(intent);
			}
		});

		dialog.findViewById(R.id.premium_menu_layout03).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(isDetached() )
					return;

				// A product ID is chosen only when a non-empty order ID is stored. Type "2" maps
				// to PREMINUM_PURCHASE_ITEM_ID, "5" to the campaign ID and "1" to the monthly ID;
				// any other type leaves SKU null.
				String SKU = null;
				String orderId = CommonUtil.getPremiumOrderId(activity);
				if (orderId != null && !orderId.isEmpty()) {
					String type = CommonUtil.getPremiumType(activity);
					if(type.equals("2")){
						SKU = CommonConsts.PREMINUM_PURCHASE_ITEM_ID;
					}else if(type.equals("5")){
						SKU = CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID;
					}else if(type.equals("1")){
						SKU = CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID;
					}
				}

				String url;
				// With a product ID the store page is opened for that subscription and this
				// package; otherwise the general subscriptions list opens.
				if (SKU != null) {
					url = "https://play.google.com/store/account/subscriptions?sku=" + SKU + "&package=" + activity.getPackageName();
				} else {
					url = "https://play.google.com/store/account/subscriptions";
				}

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(intent);
			}
		});

		return dialog;
	}

	/**
	 * Fills billingStatsText from the purchases that TopActivity.getInventory returns. The view
	 * update is posted through the activity before it touches the dialog. When toastShow is true
	 * the same text is also shown as a toast.
	 */
	private void setBillingInfo(final Dialog dialog, boolean toastShow) {

		TopActivity activity = (TopActivity) getActivity();

		activity.getInventory(new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(@NonNull final BillingResult billingResult, @NonNull final List<Purchase> list) {

				activity.post(new Runnable() {

					@Override
					public void run() {
						TextView billingStatsText = dialog.findViewById(R.id.billingStatsText);

						String billingStats = "";
						int soundCount = 0;
						for (Purchase purchase: list) {
							// Only the first product ID of each purchase is examined. IDs ending
							// in ".mp4" or ".mp3" are counted rather than named. The two pack IDs
							// and the premium IDs each append their title, with "+" joining titles
							// after the first.
							String sku = purchase.getProducts().get(0);
							if (sku.endsWith(".mp4") || sku.endsWith(".mp3")) {
								soundCount++;
							}
							if (sku.equals("jp.co.evrerio.deepsleep.pokemedi.alarm_all")) {
								if (billingStats.length() != 0) {
									billingStats += "+";
								}
								billingStats += getString(R.string.alarm_pack_title);
							} else if (sku.equals("jp.co.evrerio.deepsleep.pokemedi.lull_sound_all")) {
								if (billingStats.length() != 0) {
									billingStats += "+";
								}
								billingStats += getString(R.string.lull_pack_title);
							} else if (sku.equals(CommonConsts.PREMINUM_PURCHASE_ITEM_ID) || sku.equals(CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID) ){
								if (billingStats.length() != 0) {
									billingStats += "+";
								}
								billingStats += getString(R.string.premium_name) + getString(R.string.premium_yearly);
							}else if(sku.equals(CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID)){
								if (billingStats.length() != 0) {
									billingStats += "+";
								}
								billingStats += getString(R.string.premium_name) + getString(R.string.premium_monthly);
							}
						}
						// The sound total is always appended last. For example, an alarm pack plus
						// two ".mp3" purchases gives the alarm pack title, "+", then
						// billing_sound_item formatted with 2.
						if (soundCount != 0) {
							if (billingStats.length() != 0) {
								billingStats += "+";
							}
							billingStats += getString(R.string.billing_sound_item, soundCount);
						}
						// If nothing matched, including an empty purchase list, the not_billing
						// text is shown instead of an empty string.
						if (billingStats.length() == 0) {
							billingStats = getString(R.string.not_billing);
						}
						billingStatsText.setText(billingStats);
						if (toastShow) {
							ToastUtil.showToast(getContext(), billingStats);
						}
					}
				});
			}
		});
	}
}
