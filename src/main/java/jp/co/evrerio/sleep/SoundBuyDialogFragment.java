/*
 * Popup offering the premium purchase from the sound download library, plus a way to the premium
 * introduction screen. The whole view is built in onCreateDialog. The purchase is delegated to the
 * parent fragment, which must be a SleepDownloadLibraryFragment, and the progress dialog is
 * attached to that parent too. On a completion code it shows the nested
 * SoundBiilingResponseDialogFragment as a child; dismissing that child closes this dialog and
 * sends the billing-complete broadcast.
 */
package jp.co.evrerio.sleep;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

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
import jp.co.evrerio.sleep.setting.sound.SleepDownloadLibraryFragment;
import jp.co.evrerio.sleep.util.BillingClientManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;

import org.joda.time.Period;

public class SoundBuyDialogFragment extends DialogFragment{

	/**
	 * Sound passed under the key "sound"; arguments must be set before creation, since onCreate
	 * reads them without a null check.
	 */
	private OriginalSoundData mSoundData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSoundData = (OriginalSoundData) getArguments().getSerializable("sound");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sound_buy_layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// Content, background, full-screen size and DialogAnimation are all applied to the raw
		// Dialog before it is returned, since this class has no onCreateView.
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		Button close_button = (Button) dialog.findViewById(R.id.close_button);
		Button premium_view_button = (Button) dialog.findViewById(R.id.premium_view_button);
		LinearLayout premium_buy_button = dialog.findViewById(R.id.premium_buy_button);

		TextView premiumBuyText = dialog.findViewById(R.id.premium_buy_text);
		Period freeTrialPeriod = ((BaseApplication) getActivity().getApplication()).freeTrialPeriod;
		// The buy label needs both the premium price and a free-trial period; the period is
		// converted to whole days, so a two-week trial is formatted as 14. If either value is null
		// the label is blanked.
		if(((BaseApplication) getActivity().getApplication()).premiumPrice != null && null != freeTrialPeriod) {
			premiumBuyText.setText(getString(R.string.monthly_price, String.valueOf(freeTrialPeriod.toStandardDays().getDays()), ((BaseApplication) getActivity().getApplication()).premiumPrice));
		} else {
			premiumBuyText.setText("");
		}

		close_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		description(dialog);

		premium_view_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When oneClickEvent allows the tap, this dialog closes first and the introduction
				// screen is started through the parent fragment, so a parent fragment is required.
				if (!CommonUtil.oneClickEvent()) return;

				dismiss();

				((BaseApplication) getActivity().getApplication()).analyticsBillingRoteType = 8;

				// プレミアム説明画面にActivityを変更
				getParentFragment().startActivity(new Intent(getActivity(), PremiumIntroductionActivity.class));
			}
		});

		premium_buy_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!CommonUtil.oneClickEvent()) return;
				((BaseApplication) getActivity().getApplication()).analyticsBillingRoteType = 7;

				// The progress dialog belongs to the parent fragment, matching its dismissal in
				// the response runnable below.
				DialogUtil.BillingProgressDialogFragment.showDialog(getParentFragment(), getString(R.string.progress_dialog_message));
				((SleepDownloadLibraryFragment) getParentFragment()).billingPremium(new BillingClientManager.IParchaseResponse() {
					@Override
					public void onResponse(int responseCode, Purchase purchase) {
						// The Purchase is ignored and the code-only handler is reused.
						onResponse(responseCode);
					}

					@Override
					public void onResponse(final int responseCode) {
						((BaseActivity) getActivity()).post(new Runnable() {
							@Override
							public void run() {
								// Code 1 shows the cancel message, code 2 the failure message, and
								// any other code the completion dialog; the host must be a
								// BaseActivity for post.
								DialogUtil.BillingProgressDialogFragment.dissmisDialog(getParentFragment());

								if (responseCode == 1) {
									DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "billing_error", 0, R.string.purchases_cancel);
								} else if (responseCode == 2) {
									DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "billing_error", 0, R.string.billing_faild_message);
								} else {
									SoundBiilingResponseDialogFragment billingResponse = new SoundBiilingResponseDialogFragment();
									// Shown with this dialog's child manager, so the completion
									// dialog's getParentFragment returns this dialog, which it
									// then closes on dismiss.
									billingResponse.show(getChildFragmentManager(), SoundBiilingResponseDialogFragment.class.getName());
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

		return dialog;
	}

	private void description(Dialog dialog) {
		TextView descriptionView = dialog.findViewById(R.id.description_text);
		String description = descriptionView.getText().toString();

		Map<String, String> keywords = new HashMap<>();
		keywords.put(getString(R.string.terms_of_service), getString(R.string.terms_of_service_url));
		keywords.put(getString(R.string.privacy_policy), getString(R.string.privacy_policy_url));

		descriptionView.setText(createSpannableString(description, keywords));
		descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
	}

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
					Uri uri = Uri.parse(entry.getValue());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			};

			spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}

		return spannableString;
	}

	/**
	 * OK-only message reporting a completed purchase; its dismissal also tears down the fragment
	 * that owns it.
	 */
	public static class SoundBiilingResponseDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.premium_billing_complete)
					.setPositiveButton("OK", null);
			return builder.create();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			// A DialogFragment parent is dismissed, any other parent is removed through a
			// transaction, and with no parent only the broadcast is sent.
			Fragment parent = getParentFragment();
			if (parent != null) {
				if (parent instanceof DialogFragment) {
					((DialogFragment) parent).dismiss();
				} else {
					getFragmentManager().beginTransaction().remove(parent).commit();
				}
			}
			// Same action string the premium promotion screen sends after a purchase.
			Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE");
			getActivity().sendBroadcast(intent);
		}
	}

}
