/*
 * Every activity built on this class picks its display language from the stored language setting
 * and keeps a pause-aware handler that follows its lifecycle. attachBaseContext and getMyContext
 * read the setting and pass the language to wrap. wrap builds a context with that locale only when
 * it differs from the current one. On API 34 and later, onCreate adds a background image behind
 * the content, and the first onStart turns on edge-to-edge drawing, so the image shows under the
 * system bars. The handler is created in onCreate and is paused, resumed and destroyed in step
 * with the activity.
 */
package jp.co.evrerio.sleep.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.BuildConfig;
import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.PauseHandler;

public class BaseActivity extends AppCompatActivity {

    /**
     * Null until onCreate runs, so post and the lifecycle callbacks below depend on onCreate
     * having created it first.
     */
    protected PauseHandler mPauseHandler;

    /**
     * Makes a context for the given language, or the given context unchanged when the language is
     * empty or already active; for example, a system locale of "ja" with language "en" yields a
     * new configuration context in English.
     */
    public static ContextWrapper wrap(Context context, String language) {

        Configuration config = context.getResources().getConfiguration();

        Locale sysLocale = null;
        sysLocale = getSystemLocale(config);

        // Both the JVM default locale and the configuration are changed, so later Locale-based
        // formatting also follows the chosen language.
        if(!language.equals("") && !sysLocale.getLanguage().equals(language)) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            setSystemLocale(config, locale);
            context = context.createConfigurationContext(config);
        }
        return new ContextWrapper(context);
    }

    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config){
        return config.locale;
    }

    /**
     * Reads only the first entry of the configuration's locale list as the active locale.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config){
        return config.getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    public static void setSystemLocaleLegacy(Configuration config, Locale locale){
        config.locale = locale;
    }

    /**
     * Replaces the whole locale list with the single chosen locale, both in the configuration and
     * as the process default.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static void setSystemLocale(Configuration config, Locale locale){
        config.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);

    }

    /**
     * The wrapped context must be passed to super before the activity loads any resources, or they
     * would resolve in the system language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if(BuildConfig.FLAVOR.equals("GooglePlay")) {
            SharedPreferences pref = CommonUtil.getSharedPreferences(newBase, "alarm_common_preference");
            String langKey = pref.getString(newBase.getString(R.string.setting_common_language_key), "1");
            // Stored value "0" selects Japanese and any other value, including the default "1",
            // selects US English.
            Locale l = langKey.equals("0") ? Locale.JAPAN : Locale.US;
            super.attachBaseContext(wrap(newBase, l.getLanguage()));
        } else {
            super.attachBaseContext(newBase);
        }
    }
    /**
     * Uses the same setting as attachBaseContext, but with no flavor check, so this gives the
     * chosen language in every flavor.
     */
    public Context getMyContext() {
        SharedPreferences pref = CommonUtil.getSharedPreferences(this, "alarm_common_preference");
        String langKey = pref.getString(getString(R.string.setting_common_language_key), "1");
        Locale l = langKey.equals("0") ? Locale.JAPAN : Locale.US;
        return wrap(this, l.getLanguage());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPauseHandler = new PauseHandler();
        setBackgroundEdge();
    }
    /**
     * Index 0 puts the image first among the decor view's children, so it is drawn beneath the
     * window content.
     */
    protected void setBackgroundEdge() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            ImageView ivBasicImage = new ImageView(this);
            ivBasicImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ivBasicImage.setScaleType(ImageView.ScaleType.FIT_XY);
            ivBasicImage.setImageResource(R.drawable.background3);
            decorView.addView(ivBasicImage, 0);
        }
    }
    /**
     * Set after the first onStart, so the inset listener and nav-bar setting are applied once for
     * each activity instance even though onStart repeats.
     */
    protected boolean isEdgeSet = false;

    protected void setEdge() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.enableEdgeToEdge(getWindow());
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
                //for api 34 edge to edge
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets insetsNav = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                // Padding the content view by the bar insets keeps controls clear of the bars
                // while the background image still shows behind them.
                v.setPadding(insets.left, insets.top, insets.right, insetsNav.bottom);
                return windowInsets;
            });
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        if(isEdgeSet) return;
        setEdge();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and later this turns off the system scrim behind the navigation bar, so
            // the background image is not dimmed there.
            getWindow().setNavigationBarContrastEnforced(false);
        }
        isEdgeSet = true;
    }

    @Override
	protected void onResume() {
		super.onResume();
        if(BuildConfig.FLAVOR.equals("AppPass")) {
            drm();
        }

		mPauseHandler.resume();
	}

    @Override
    protected void onPause() {
        super.onPause();
        mPauseHandler.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPauseHandler.destory();
    }
    
    /**
     * Routes the runnable through mPauseHandler, whose pause and resume calls follow this
     * activity's onPause and onResume.
     */
    public final void post(Runnable runable) {
    	mPauseHandler.pausePost(runable);
    }


    private void drm() {
	}
}
