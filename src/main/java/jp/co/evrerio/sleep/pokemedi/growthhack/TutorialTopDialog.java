/*
 * Shows the main screen's tutorial overlay, then a campaign message. showDialog stores
 * "top_tutorial_key" and replaces any instance tagged with this class name; dissmisDialog removes
 * it. onCreateDialog circles up to two target views from ITutorial and sets arrow and text
 * placement by orientation. It uses view ids 1 and 2 with RelativeLayout BELOW rules to stack text
 * under an arrow under the first oval. Tapping the overlay and cancelling the dialog both lead to
 * showPresentCampaignDialog.
 */
package jp.co.evrerio.sleep.pokemedi.growthhack;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.util.DialogUtil;

public class TutorialTopDialog extends TutorialDialog {
	
	/**
	 * The flag is committed first. Any tagged instance is removed in the same transaction as the
	 * new one is added, and commitAllowingStateLoss allows the call after state save.
	 */
	public static void showDialog(FragmentActivity activity) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(activity);
		preference.edit().putBoolean("top_tutorial_key", true).commit();
		
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		TutorialTopDialog dialog = (TutorialTopDialog)fm.findFragmentByTag(TutorialTopDialog.class.getName());
		if (dialog != null) {
			ft.remove(dialog);
		}
		dialog = new TutorialTopDialog();
		ft.add(dialog, TutorialTopDialog.class.getName());
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Returns true only when a tagged instance existed; an empty transaction is committed either
	 * way.
	 */
	public static boolean dissmisDialog(FragmentActivity activity) {
		boolean flag = false;
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		TutorialTopDialog dialog = (TutorialTopDialog)fm.findFragmentByTag(TutorialTopDialog.class.getName());
		if (dialog != null) {
			flag = true;
			ft.remove(dialog);
		}
		ft.commitAllowingStateLoss();
		return flag;
	}
	
	/**
	 * Runs when the dialog is cancelled, for example by Back. The tap path calls dismiss, which
	 * does not pass through here, so that path calls showPresentCampaignDialog itself.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		showPresentCampaignDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		TutorialTopDialog.ITutorial tutorial = (TutorialTopDialog.ITutorial)getActivity();
		
		Configuration config = getResources().getConfiguration();

		RelativeLayout rootLayout = new RelativeLayout(getActivity());
		rootLayout.setBackgroundColor(Color.parseColor("#90ffffff"));
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isRemoving()) {
					dismiss();
					showPresentCampaignDialog();
				}
			}
		});
		dialog.setContentView(rootLayout);
		
		//配置する部品の取得
		View[] views = tutorial.getTargetViews();
		
		//対象部品のY軸の座標を取得
		View rootView = views[0];
		Rect r = new Rect();
		rootView.getGlobalVisibleRect(r);
		int top = r.top;
		
		if (views[1] != null) {
			//楕円配置
			TutorialOvalView ovalView = getOvalView(top, rootLayout, views[1], 1.2f, 1.7f);
			// Id 1 lets the arrow's BELOW rule stack it under this oval, instead of using a
			// computed top margin.
			ovalView.setId(1);
			
			//矢印ビュー
			final int arrowWidth = (int) (67.5 * density);
			final int arrowHeight = (int)(69.5 * density);
			
			RelativeLayout.LayoutParams ovalViewLp = (RelativeLayout.LayoutParams)ovalView.getLayoutParams();
			
			RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
			flp.addRule(RelativeLayout.BELOW, 1);
			// Puts the arrow's right edge at the oval's left edge.
			flp.leftMargin = ovalViewLp.leftMargin - arrowWidth;
			
			ImageView arrowImageView = new ImageView(getActivity());
			// Id 2 is what both text branches attach to with BELOW.
			arrowImageView.setId(2);
			arrowImageView.setImageResource(R.drawable.tutorial_arrow04);
			rootLayout.addView(arrowImageView, flp);
		
			TextView textView = getTextView();
			textView.setText(R.string.tutorial_top01);

			RelativeLayout.LayoutParams textFlp;
			// In landscape the text's width equals the space left of the arrow. In portrait it
			// wraps its content and is centred horizontally.
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				//横画面
				textFlp = new RelativeLayout.LayoutParams(ovalViewLp.leftMargin - arrowWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
				textFlp.addRule(RelativeLayout.BELOW, 2);
			} else {
				//縦画面
				textFlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				textFlp.addRule(RelativeLayout.BELOW, 2);
				textFlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			// With the fixed landscape width, the 20 dp left margin shifts the text right. In
			// portrait the two margins keep wrapped text 20 dp from each edge.
			textFlp.leftMargin = textFlp.rightMargin = (int)(20 * density);
			
			rootLayout.addView(textView, textFlp);
		}
		
		if (views[2] != null) {
			//楕円配置
			TutorialOvalView ovalView = getOvalView(top, rootLayout, views[2], 0.8f, 0.8f);
			ovalView.setId(4);
			
			RelativeLayout.LayoutParams ovalViewLp = (RelativeLayout.LayoutParams)ovalView.getLayoutParams();
			RelativeLayout.LayoutParams flp ;
			// In landscape the arrow sits left of the oval, with its top at the oval's middle. In
			// portrait a taller arrow is centred horizontally and ends exactly at the oval's top.
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				//横画面
				final int arrowWidth = (int) (67.5 * density);
				final int arrowHeight = (int)(69.5 * density);

				flp = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
				flp.leftMargin = ovalViewLp.leftMargin - arrowWidth;
				flp.topMargin = ovalViewLp.topMargin + ovalViewLp.height / 2;
			} else {
				//縦画面
				final int arrowWidth = (int) (43.5 * density);
				final int arrowHeight = (int)(84.5 * density);
				
				flp = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
				flp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				flp.topMargin = ovalViewLp.topMargin - arrowHeight;
			}
			
			ImageView arrowImageView = new ImageView(getActivity());
			arrowImageView.setId(5);
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				//横画面
				arrowImageView.setImageResource(R.drawable.tutorial_arrow04);
			} else {
				//縦画面
				arrowImageView.setImageResource(R.drawable.tutorial_arrow05);
			}
			rootLayout.addView(arrowImageView, flp);
		
			TextView textView = getTextView();
			textView.setText(R.string.tutorial_top02);
			
			RelativeLayout.LayoutParams textFlp;
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				//横画面
				textFlp = new RelativeLayout.LayoutParams((int)(300 * density), RelativeLayout.LayoutParams.WRAP_CONTENT);
				textFlp.topMargin = flp.topMargin + flp.height;
				// A 300 dp wide block under the arrow, starting 150 dp left of the arrow's left
				// edge.
				textFlp.leftMargin = flp.leftMargin - (int)(300 * density) / 2;
			} else {
				//縦画面
				TextPaint tp = new TextPaint();
				tp.setAntiAlias(true);
				tp.setStyle(Paint.Style.FILL);
				tp.setTextSize(textView.getTextSize());
				Paint.FontMetrics fm = tp.getFontMetrics();
				// Line height from the paint's font metrics, with the same size as the TextView.
				float fh = fm.descent - fm.ascent;
				
				textFlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Raises the text three line heights above the arrow's top. If fh is 40 px, that
				// is 120 px above, which leaves room for about three lines before the text reaches
				// the arrow.
				textFlp.topMargin = flp.topMargin - (int)(fh * 3);
				textFlp.leftMargin = textFlp.rightMargin = (int)(20 * density);
			}
			rootLayout.addView(textView, textFlp);
		}
		
		return dialog;
	}

	/**
	 * Stores "present_campaign_msg_key" as true with commit, then shows a SimpleDialogFragment
	 * with the campaign title and message, tagged with that class's name, through this fragment's
	 * FragmentManager.
	 */
	private void showPresentCampaignDialog() {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
		preference.edit().putBoolean("present_campaign_msg_key", true).commit();
		
		DialogUtil.SimpleDialogFragment campaignDialog = new DialogUtil.SimpleDialogFragment();
		campaignDialog.setArguments(R.string.present_campaign_title, R.string.present_campaign_msg);
		campaignDialog.show(getFragmentManager(), DialogUtil.SimpleDialogFragment.class.getName());
	}
}
