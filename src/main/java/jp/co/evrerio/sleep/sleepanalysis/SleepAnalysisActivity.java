/*
 * Hosts the sleep analysis screen by inflating its layout and, on first creation only, placing a
 * SleepAnalysisTopFragment in the container view. On Android 14 and later it also draws the window
 * edge to edge and puts a full-window background image behind the content.
 */
package jp.co.evrerio.sleep.sleepanalysis;

import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.WindowCompat;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;

public class SleepAnalysisActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_analysis);

        // When saved state exists, the fragment manager restores the fragment it already had, so
        // adding here only on a fresh start keeps a second copy from stacking on top after
        // rotation or process recreation.
        if (savedInstanceState == null) {
            SleepAnalysisTopFragment fragment = new SleepAnalysisTopFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void setBackgroundEdge() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.enableEdgeToEdge(getWindow());
            ViewGroup rootView =  (ViewGroup)getWindow().getDecorView();
            ImageView imageView = new ImageView(this);
            FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.background);
            // Index 0 places the image beneath the decor view's existing children, so it acts as a
            // backdrop instead of covering the content.
            rootView.addView(imageView,0);

        }
    }
}
