/*
 * Full-screen dialog that offers yearly and monthly premium purchases, plus a close button that
 * clears the stored premium state. onCreateDialog supplies a titleless themed dialog, onCreateView
 * inflates the layout into it, onViewCreated wires the buttons and prices, and onActivityCreated
 * makes the window full-size, transparent and non-cancelable. Each buy button runs the same chain:
 * it shows a progress dialog, calls prepareBillingClient on the shared BillingClientManager and
 * then makes the purchase call. The response handler closes the progress dialog and shows either
 * an error or a completion dialog plus a broadcast.
 */
package jp.co.evrerio.sleep;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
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
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.top.BaseTopActivity;
import jp.co.evrerio.sleep.util.BillingClientManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;

public class ReleasePremiumPromotionFragment extends DialogFragment{

	/**
	 * Shared manager taken from BaseApplication in onCreate; both purchase flows and their
	 * callbacks use this one instance.
	 */
	public BillingClientManager mBillingManager;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBillingManager = BaseApplication.getBillingClientManagerInstance();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		
		return inflater.inflate(R.layout.release_premium_promotion_layout, container, false);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The layout from onCreateView becomes this dialog's content, and requesting no title must
		// happen before content is set, which is why it is done here.
		Dialog dialog = new Dialog(getActivity(), R.style.EdgeDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// On API 34 and above the root layout is padded by the system bar insets on the left, top
		// and right, and by the navigation bar inset at the bottom; older versions get no padding.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.mainRootLayout), (v, windowInsets) -> {
				Insets systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
				Insets navigationBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
				v.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, navigationBarInsets.bottom);
				return windowInsets;
			});
		}

		Button close_button = view.findViewById(R.id.skip_button);
		LinearLayout premium_buy_button = view.findViewById(R.id.premium_buy_button);
		LinearLayout monthly_premium_buy_button = view.findViewById(R.id.premium_monthly_buy_button);
		TextView yearlyPrice = view.findViewById(R.id.yearlyPrice);
		TextView monthlyPrice = view.findViewById(R.id.monthlyPrice);
		TextView descriptionText = view.findViewById(R.id.description_text);

		// Rewrites the description so the terms of service and privacy policy phrases open their
		// URLs when tapped.
		description(descriptionText);

		// Closing also revokes premium locally through billingRelease before dismissing; back
		// presses and outside taps are disabled in onActivityCreated, and this is the only dismiss
		// call in the class.
		close_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				billingRelease();
				dismiss();
			}
		});

		premium_buy_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When oneClickEvent returns false the tap is ignored entirely, so neither the
				// analytics value nor the progress dialog is set.
				if (!CommonUtil.oneClickEvent()) return;
				((BaseApplication) getActivity().getApplication()).analyticsBillingRoteType = 5;
				// This progress dialog is closed either on a prepare failure below or inside the
				// purchase response runnable.
				DialogUtil.BillingProgressDialogFragment.showDialog(ReleasePremiumPromotionFragment.this, getString(R.string.progress_dialog_message));
				mBillingManager.prepareBillingClient(new BillingClientManager.IPrepareBillingClinetResponse() {
					@Override
					public void onResponse(Boolean isProcessEnabled) {
						if (null == mBillingManager) return;
						
						if (!isProcessEnabled) 
						{
							DialogUtil.BillingProgressDialogFragment.dissmisDialog(ReleasePremiumPromotionFragment.this);

							DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "billing_error", 0, R.string.billing_faild_message);
							return;
						}

						// Yearly purchase; the monthly button below repeats this whole chain with
						// billingMonthlyPremium and analyticsBillingRoteType 6 instead of 5.
						mBillingManager.billingPremium(getActivity(), new BillingClientManager.IParchaseResponse() {
							@Override
							public void onResponse(int responseCode, Purchase purchase) {
								// The Purchase is ignored and the code-only handler is reused, so
								// both report paths behave the same.
								onResponse(responseCode);
							}

							// Handling runs through the host's post, so the host must be a
							// BaseActivity; code 1 shows the cancel message, code 2 the failure
							// message, and any other code, 0 included, counts as completion.
							@Override
							public void onResponse(final int responseCode) {
								((BaseActivity) getActivity()).post(new Runnable() {
									@Override
									public void run() {
										DialogUtil.BillingProgressDialogFragment.dissmisDialog(ReleasePremiumPromotionFragment.this);
										if (responseCode == 1) {
											DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "billing_error", 0, R.string.purchases_cancel);
										} else if (responseCode == 2) {
											DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "billing_error", 0, R.string.billing_faild_message);
										} else {
											BillingClientManager.BiilingResponseDialogFragment.showDialog(ReleasePremiumPromotionFragment.this, responseCode);
											// Completion is also announced by a broadcast with
											// this action, the same one SoundBuyDialogFragment's
											// completion dialog sends.
											Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE");
											getActivity().sendBroadcast(intent);
										}
									}
								});
							}

							@Override
							public void onResponseSound(int responseCode, List<Purchase> purchase) {

							}
						});
					}
				});
			}
		});

		monthly_premium_buy_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtil.oneClickEvent()) return;
				((BaseApplication) getActivity().getApplication()).analyticsBillingRoteType = 6;
				DialogUtil.BillingProgressDialogFragment.showDialog(ReleasePremiumPromotionFragment.this, getString(R.string.progress_dialog_message));
				mBillingManager.prepareBillingClient(new BillingClientManager.IPrepareBillingClinetResponse() {
					@Override
					public void onResponse(Boolean isProcessEnabled) {
						if (null == mBillingManager) return;

						if (!isProcessEnabled)
						{
							DialogUtil.BillingProgressDialogFragment.dissmisDialog(ReleasePremiumPromotionFragment.this);

							DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "billing_error", 0, R.string.billing_faild_message);
							return;
						}

						// Monthly counterpart of the yearly purchase; the response handling is
						// identical.
						mBillingManager.billingMonthlyPremium(getActivity(), new BillingClientManager.IParchaseResponse() {
							@Override
							public void onResponse(int responseCode, Purchase purchase) {
								onResponse(responseCode);
							}

							@Override
							public void onResponse(final int responseCode) {
								((BaseActivity) getActivity()).post(new Runnable() {
									@Override
									public void run() {
										DialogUtil.BillingProgressDialogFragment.dissmisDialog(ReleasePremiumPromotionFragment.this);
										if (responseCode == 1) {
											DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "billing_error", 0, R.string.purchases_cancel);
										} else if (responseCode == 2) {
											DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "billing_error", 0, R.string.billing_faild_message);
										} else {
											BillingClientManager.BiilingResponseDialogFragment.showDialog(ReleasePremiumPromotionFragment.this, responseCode);
											Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE");
											getActivity().sendBroadcast(intent);
										}
									}
								});
							}

							@Override
							public void onResponseSound(int responseCode, List<Purchase> purchase) {

							}
						});
					}
				});
			}
		});

		// Prices are shown only when the yearly price string is non-null and non-empty; the
		// monthly text is set in the same branch, otherwise both views keep their layout text.
		// Each price gets the tax_include string appended.
		if (((BaseApplication) getActivity().getApplication()).premiumPrice != null && !((BaseApplication) getActivity().getApplication()).premiumPrice.equals("")) {
			monthlyPrice.setText(((BaseApplication) getActivity().getApplication()).premiumMonthlyPrice + getString(R.string.tax_include));
			yearlyPrice.setText(((BaseApplication) getActivity().getApplication()).premiumPrice + getString(R.string.tax_include));
		} 
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after the dialog has its content; the window fills the screen over a transparent
		// background, and neither back presses nor outside taps dismiss it.
		Dialog dialog = getDialog();
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Returns to the non-premium state: favorites are deleted, the expiry is set to 0, the order
	 * id is cleared, the premium flag is turned off, the type is emptied and
	 * firebasePropertyByPreimum receives "0". The host must be a BaseTopActivity for the final
	 * menu refresh.
	 */
	private void billingRelease() {
		(new SleepDataDatabase(getContext())).removeAllFavorite();
		CommonUtil.setPremiumExpireDate(getContext(), 0L);
		CommonUtil.setPremiumOrderId(getContext(), null);
		CommonUtil.setBillingPremium(getContext(), false);
		CommonUtil.setPremiumType(getContext(), "");
		CommonUtil.firebasePropertyByPreimum(getContext(),"0");

		CommonUtil.setPremiumType(getContext(), "");

		// The ad-exclude flag is turned off only when isSmartPass is false; otherwise it is left
		// as is.
		if (!CommonUtil.isSmartPass(getContext())) CommonUtil.setAdExclude(getContext(), false);

		((BaseTopActivity) getActivity()).dispMenuPremiumButton();
	}

	/**
	 * Reads the text already in the view, so the layout string must contain the two phrases for
	 * links to appear.
	 */
	private void description(TextView descriptionView) {
		String description = descriptionView.getText().toString();

		Map<String, String> keywords = new HashMap<>();
		keywords.put(getString(R.string.terms_of_service), getString(R.string.terms_of_service_url));
		keywords.put(getString(R.string.privacy_policy), getString(R.string.privacy_policy_url));

		descriptionView.setText(createSpannableString(description, keywords));
		descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Each keyword is compiled as a regular expression and only its first match is linked, with
	 * the span opening the mapped URL through ACTION_VIEW. If a keyword is absent, start and end
	 * stay 0. Example: for text "Read Terms" and keyword "Terms", the match gives start 5 and end
	 * 10.
	 */
	private SpannableString createSpannableString(String text, Map<String, String> keywords) {
		SpannableString spannableString = new SpannableString(text);

		for (Map.Entry<String, String> entry : keywords.entrySet()) {
			String keyword = entry.getKey();

			int startIndex = 0;
			int endIndex = 0;
			Pattern pattern = Pattern.compile(keyword);
			Matcher matcher = pattern.matcher(text);
			if (matcher.find()) {
				startIndex = matcher.start();
				endIndex = matcher.end();
			}

			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// The loop entry is captured by the span, so each link keeps its own URL.
					Uri uri = Uri.parse(entry.getValue());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			};

			spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}

		return spannableString;
	}

	private String inAppBillingReplace(String s) {
		final String applySimolatorPriceTag = "(￥￥￥)";
		final String SimolatorPrice = "100";

		return s.replace(applySimolatorPriceTag, SimolatorPrice);
	}


}
