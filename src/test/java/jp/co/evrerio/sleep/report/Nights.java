package jp.co.evrerio.sleep.report;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.CommonUtil;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Nights the report tests store first: a fresh database and tracked nights ending at a given time. */
public final class Nights {
    public static final long HOUR = 60 * 60 * 1000L;

    private Nights() {
    }

    /** The database helper is static: each test's application gets an empty database. */
    public static SleepDataDatabase freshDatabase() throws Exception {
        AppStart.freshInstall();
        return new SleepDataDatabase(RuntimeEnvironment.getApplication());
    }

    /** A tracked night of 7 hours ending at 7:00 on day of the month monthsBack months ago. */
    public static TrackingData night(int monthsBack, int day, String... memos) {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, -monthsBack);
        end.set(Calendar.DAY_OF_MONTH, day);
        end.set(Calendar.HOUR_OF_DAY, 7);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        TrackingData data = new TrackingData();
        data.setStartDate(end.getTimeInMillis() - 7 * HOUR);
        data.setEndDate(end.getTimeInMillis());
        data.setTrackingStartDate(end.getTimeInMillis() - 7 * HOUR);
        data.setTrackingEndDate(end.getTimeInMillis());
        data.setAccelerometerValuesList(movements(7));
        data.sleep_memo = new ArrayList<>(Arrays.asList(memos));
        return data;
    }

    /** Waits for the app's background loads and runs what they post to the main thread. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Clicks after the app's 300 ms double-click guard (CommonUtil.oneClickEvent) has passed. */
    public static void click(View view) throws InterruptedException {
        Thread.sleep(310);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lays the screen's root out at the display's size, as the window does with a screen's content. */
    public static void layOut(View screen) {
        android.util.DisplayMetrics size = screen.getResources().getDisplayMetrics();
        screen.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, size.widthPixels, size.heightPixels);
    }

    /**
     * Taps target where it lies on the laid-out screen, after the app's 300 ms double-click guard, and lets the
     * pressed state pass (a list clicks its row only then).
     */
    public static void tap(View screen, View target) throws InterruptedException {
        Thread.sleep(310);
        AppStart.tap(screen, target);
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Movement values, one each 10 seconds: awake for the first 10 minutes, then still. */
    public static ArrayList<Short> movements(long hours) {
        ArrayList<Short> values = new ArrayList<>();
        for (int i = 0; i < hours * 360; i++) {
            values.add((short) (i < 60 ? 900 : 3));
        }
        return values;
    }

    /** Stores the night and returns it with its id. */
    public static TrackingData store(SleepDataDatabase db, TrackingData data) {
        data.setId(db.insertTrackingData(data));
        return data;
    }

    /**
     * Premium bought on the store: the billing stand-in reports a yearly purchase signed with the store's key, which
     * the server stand-in (running) checks, and the app started once turns premium.
     */
    public static void buyPremium() throws Exception {
        KeyPair store = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        System.setProperty("stubserver.billing.key", Base64.getEncoder().encodeToString(store.getPublic().getEncoded()));
        String receipt = "{\"orderId\":\"GPA.0009\",\"productId\":\"" + CommonConsts.PREMINUM_PURCHASE_ITEM_ID
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"token-9\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(store.getPrivate());
        signer.update(receipt.getBytes(StandardCharsets.UTF_8));
        BillingClient.addPurchase(BillingClient.ProductType.SUBS,
                new Purchase(receipt, Base64.getEncoder().encodeToString(signer.sign())));
        AppStart.install(RuntimeEnvironment.getApplication());
        AppStart.startAndAgree();
        AppStart.idleFor(() -> CommonUtil.isBillingPremium(RuntimeEnvironment.getApplication()), 10000);
    }

    /** The upload to Google Drive as a user starts it: the export button, then yes; returns the sign-in it asks for. */
    public static Intent askToExport(FragmentActivity activity, Class<? extends DialogFragment> confirmation) throws Exception {
        click(activity.findViewById(R.id.report_record_detail_snore_controller_export));
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(confirmation.getName());
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * Answers Google's sign-in with an account (the Drive stand-in keeping its files in a fresh folder) and waits
     * for the app's success message; returns the one file then on the drive.
     */
    public static File signInAndExport(FragmentActivity activity, Intent signIn) throws Exception {
        File drive = Files.createTempDirectory("drive").toFile();
        System.setProperty("drive.dir", drive.getPath());
        Shadows.shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.fromAccount(new Account("sleeper@example.com", "com.google"))));
        AppStart.idleFor(() -> activity.getSupportFragmentManager().findFragmentByTag("") != null, 5000);
        Assert.assertEquals(activity.getString(R.string.shared_complite),
                activity.getSupportFragmentManager().findFragmentByTag("").requireArguments().getString("msg"));
        File[] saved = drive.listFiles();
        Assert.assertEquals(1, saved.length);
        return saved[0].listFiles()[0];
    }
}
