/*
 * Base DialogFragment for the tutorial overlays. It caches the display density in onCreate and
 * returns a bare Dialog in the TutorialDialog style. It also offers two helpers that subclasses
 * call while building their RelativeLayout: a styled hint TextView, and an oval that getOvalView
 * centres over a target view. The host activity supplies the target views through ITutorial.
 */
package jp.co.evrerio.sleep.pokemedi.growthhack;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.evrerio.deepsleep.pokemedi.R;

public class TutorialDialog extends DialogFragment {
	/**
	 * Pixels per dp, set in onCreate. Subclasses multiply dp constants by it inside
	 * onCreateDialog, which the fragment lifecycle runs after onCreate.
	 */
	protected float density;
	
	public interface ITutorial {
		/**
		 * チュートリアル配置する部品のViewを配列で返す<br>
		 * 0:座標の基準となるルートView
		 * 1以降:対象部品(nullの場合は表示しない)
		 */
		public View[] getTargetViews();
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		density = res.getDisplayMetrics().density;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), R.style.TutorialDialog);
	}

	public TextView getTextView()
	{
		TextView textView = new TextView(getActivity());
		textView.setTextColor(Color.parseColor("#225e8d"));
		// A white shadow with 2 dp radius and zero offset draws a halo that keeps the dark text
		// readable over the wash.
		textView.setShadowLayer(2.0f * density, 0.0f * density, 0.0f * density, Color.WHITE);
		return textView;
	}
	
	/**
	 * Scales the target's size, then shifts the oval left and up by half the added size so both
	 * share a centre. Global y is turned into overlay y by subtracting topMargine. Example: a
	 * 100x40 target at (50,300), scales 1.2/1.5, topMargine 75 gives a 120x60 oval at left 40, top
	 * 300-75-10 = 215. Callers read this geometry back through getLayoutParams.
	 */
	public TutorialOvalView getOvalView(int topMargine, ViewGroup parent, View targetView, float scaleWidth, float scaleHeight)
	{
		TutorialOvalView ovalView = new TutorialOvalView(getActivity());

		//対象部品の座標を取得
		Rect rect = new Rect();
		targetView.getGlobalVisibleRect(rect);

		int width = (int)(targetView.getWidth() * scaleWidth);
		int height = (int)(targetView.getHeight() * scaleHeight);
		RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(width, height);
		flp.setMargins(rect.left - (width - targetView.getWidth()) / 2, rect.top - topMargine - (height - targetView.getHeight()) / 2, 0, 0);
		parent.addView(ovalView, flp);
		
		return ovalView;
	}

}
