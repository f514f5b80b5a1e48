package jp.co.evrerio.sleep;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.SoundLibraryUtil;
import jp.co.evrerio.sleep.top.TermsPrivacyDialog;
import retrofit2.Call;
import retrofit2.Response;
import stubserver.StubServer;

/**
 * The start command (README): `mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 * Runs the real Application and TopActivity under Robolectric with the server stand-in running,
 * agrees to the consent dialog the start shows, prints the texts visible on the home screen and
 * writes it as app/target/screenshots/top.png. Not matched as a test by normal runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @ClassRule
    public static final ExternalResource SERVER = server();

    @Test
    public void start() throws Exception {
        install(RuntimeEnvironment.getApplication());
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        TopActivity activity = controller.get();
        Dialog consent = waitForDialog(activity);
        if (consent != null) {
            System.out.println("dialog: " + texts(consent.getWindow().getDecorView(), new StringBuilder()));
            View agree = consent.findViewById(jp.co.evrerio.deepsleep.pokemedi.R.id.button_agree);
            if (agree != null) {
                agree.performClick();
            }
        }
        idleFor(() -> false, 2000);
        Dialog guide = ShadowDialog.getLatestDialog();
        if (guide != null && guide != consent && guide.isShowing()) {
            System.out.println("dialog: " + texts(guide.getWindow().getDecorView(), new StringBuilder()));
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("screen: " + texts(decor, new StringBuilder()));
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File png = new File(dir, "top.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** The server stand-in around a test class: {@code @ClassRule public static final ExternalResource SERVER = AppStart.server();} */
    public static ExternalResource server() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                StubServer.start();
            }

            @Override
            protected void after() {
                StubServer.stop();
            }
        };
    }

    /**
     * A fresh install: the database helpers are static, so they are dropped for each test's files, as is AndroidX's
     * static view-model factory, which would hand an earlier test's Application to new view models; and taps closer
     * than 300 ms count once (CommonUtil.oneClickEvent), so each test starts unclicked.
     */
    public static void freshInstall() {
        ReflectionHelpers.setStaticField(SleepDataDatabase.class, "mDatabaseHelper", null);
        ReflectionHelpers.setStaticField(GrowthHackDatabase.class, "mDatabaseHelper", null);
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(CommonUtil.class, "ClickTime", 0L);
    }

    /** The messages logged under tag, oldest first. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The start's first-run guides as seen (step mail, permissions, first alarm, the sound gift's introduction). */
    public static void guidesSeen(Context context) {
        CommonUtil.getDefaultSharedPreferences(context).edit().putBoolean("first_step_mail_key", true)
                .putBoolean("permission_check_showed_key", true).putBoolean("first_alarm_set_showed_key", true).commit();
        SoundLibraryUtil.Companion.setSoundGiftInitShowed(context);
    }

    /** The body of a successful answer to the request (an ApiManager call handed its callback), or null. */
    public static <T> T call(Consumer<ApiManager.ResponseCallback<T>> request) {
        final Object[] result = new Object[2];
        request.accept(new ApiManager.ResponseCallback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                result[0] = true;
                result[1] = response.body();
            }

            @Override
            public void onFailure() {
                result[0] = true;
            }
        });
        idleFor(() -> result[0] != null, 5000);
        @SuppressWarnings("unchecked") T body = (T) result[1];
        return body;
    }

    /** Starts the app and answers the consent dialog of the start with agree. */
    public static TopActivity startAndAgree() {
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        waitForDialog(activity).findViewById(jp.co.evrerio.deepsleep.pokemedi.R.id.button_agree).performClick();
        idleFor(() -> false, 1000);
        return activity;
    }

    /**
     * Prepares a fresh install: the package is signed, as an installed app is (the app keeps its user ids encrypted
     * with the signature), and no billing manager of an earlier test's Application nor its last click time is left
     * in the static fields.
     */
    public static void install(Context context) {
        PackageInfo info = Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02, 0x03})};
        ReflectionHelpers.setStaticField(BaseApplication.class, "mBillingClientManager", null);
        ReflectionHelpers.setStaticField(CommonUtil.class, "ClickTime", 0L);
    }

    /** The start's consent dialog, once the init loader, billing and the API calls are done. */
    public static Dialog waitForDialog(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        idleFor(() -> fm.findFragmentByTag(TermsPrivacyDialog.class.getName()) != null
                && ((DialogFragment) fm.findFragmentByTag(TermsPrivacyDialog.class.getName())).getDialog() != null
                && ((DialogFragment) fm.findFragmentByTag(TermsPrivacyDialog.class.getName())).getDialog().isShowing(), 20000);
        return ((DialogFragment) fm.findFragmentByTag(TermsPrivacyDialog.class.getName())).getDialog();
    }

    /**
     * Runs the main looper (its clock too) while the background threads (loader, HTTP) work, until done or
     * timeout.
     */
    public static void idleFor(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Taps the middle of v as a finger would, after scrolling it into sight: the touch goes to v's
     * window at v's place, so a view without size, or one that another covers, does not get it.
     */
    public static void tap(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        tap(v.getRootView(), v);
    }

    /**
     * A finger's tap on the middle of target, delivered as a touch down and up to receiver (the window's decor view,
     * or a laid-out screen holding target), so that it lands on whatever holds that point and takes taps.
     */
    public static void tap(View receiver, View target) {
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        receiver.getLocationInWindow(origin);
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            receiver.dispatchTouchEvent(event);
            event.recycle();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock standing) until done, failing after 10 s. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }

    /** The texts of the shown views, depth first, joined with " | ". */
    static StringBuilder texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
