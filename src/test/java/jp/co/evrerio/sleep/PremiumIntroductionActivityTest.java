/*
 * Robolectric tests of buying premium from the introduction screen. The SERVER rule starts one
 * server for the whole class, each test installs the app through AppStart, and the purchases
 * recorded on BillingClient are cleared after each test. The first test taps the yearly and the
 * monthly buy buttons and expects a "billing_error" dialog for each, with the app still free. The
 * second seeds a signed subscription before the app starts, then waits for the app to turn premium
 * and for the server account to hold the order.
 */
package jp.co.evrerio.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.account.Account;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import retrofit2.Call;
import retrofit2.Response;

/** Buying premium ends unpaid on the billing stand-in; a purchase the store reports makes the app premium. */
@RunWith(RobolectricTestRunner.class)
public class PremiumIntroductionActivityTest {

    /**
     * A class rule wraps all tests in the class once, so both tests talk to the same server
     * instance.
     */
    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    @Before
    public void install() {
        AppStart.install(RuntimeEnvironment.getApplication());
    }

    @After
    public void clearStore() {
        // Purchases stay recorded on BillingClient between tests, so without this the purchase
        // seeded in one test would make the next test start premium.
        BillingClient.clearPurchases();
    }

    @Test
    public void buyingYearlyOrMonthlyIsCancelledOnTheStoreAndLeavesTheAppFree() {
        AppStart.startAndAgree();
        PremiumIntroductionActivity activity = Robolectric.buildActivity(PremiumIntroductionActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();

        for (int button : new int[]{R.id.premium_buy_button, R.id.premium_monthly_buy_button}) {
            // The condition never holds, so this always idles the full 400 ms before the tap.
            AppStart.idleFor(() -> false, 400);
            AppStart.tap(activity.findViewById(button));
            // Polls for up to 10 seconds until the purchase attempt has ended in the error dialog.
            AppStart.idleFor(() -> fm.findFragmentByTag("billing_error") != null, 10000);
            assertNotNull(fm.findFragmentByTag("billing_error"));
            // commitNow removes the dialog at once; otherwise the wait for the second button would
            // find the first button's dialog and pass at once.
            fm.beginTransaction().remove(fm.findFragmentByTag("billing_error")).commitNow();
        }
        assertFalse(CommonUtil.isBillingPremium(activity));
    }

    @Test
    public void aPurchaseTheStoreReportsMakesTheAppPremiumAndIsRegisteredOnTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The store signs the receipt; the server stand-in checks it with the store's public key.
        KeyPair store = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Publishes the store's public key under this system property, which the server reads to
        // check the receipt signature.
        System.setProperty("stubserver.billing.key", Base64.getEncoder().encodeToString(store.getPublic().getEncoded()));
        // Receipt JSON as the store reports it, with purchaseState 0 and the regular premium
        // product.
        String receipt = "{\"orderId\":\"GPA.0001\",\"productId\":\"" + CommonConsts.PREMINUM_PURCHASE_ITEM_ID
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";
        // The signature covers the exact UTF-8 bytes of the receipt, so the receipt string must
        // not change after signing.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(store.getPrivate());
        signer.update(receipt.getBytes(StandardCharsets.UTF_8));
        // Seeded before the app starts, so the purchase is already reported to the app at startup.
        BillingClient.addPurchase(BillingClient.ProductType.SUBS,
                new Purchase(receipt, Base64.getEncoder().encodeToString(signer.sign())));

        AppStart.startAndAgree();
        AppStart.idleFor(() -> CommonUtil.isBillingPremium(app), 10000);

        assertTrue(CommonUtil.isBillingPremium(app));
        // The regular premium product gives premium type "2".
        assertEquals("2", CommonUtil.getPremiumType(app));
        final Account[] account = new Account[1];
        // account[0] carries the callback's result out of the lambda. A new request is sent only
        // while no account has come back yet or the server still reports billing_status 0, and
        // polling stops once it reports 1.
        AppStart.idleFor(() -> {
            if (account[0] == null || account[0].billing_status == 0) {
                ApiManager.getInstance().getAccount(app, new ApiManager.ResponseCallback<Map<String, Account>>() {
                    @Override
                    public void onResponse(Call<Map<String, Account>> call, Response<Map<String, Account>> response) {
                        // The server wraps the account under the "json_param" key.
                        account[0] = response.body().get("json_param");
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
            return account[0] != null && account[0].billing_status == 1;
        }, 5000);
        assertEquals(1, (int) account[0].billing_status);
        assertEquals("GPA.0001", account[0].getFirstBillingInfo().order_id);
    }
}
