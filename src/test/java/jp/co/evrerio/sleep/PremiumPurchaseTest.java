/*
 * Robolectric tests of premium pricing, sound purchases, the purchased-items list and the release
 * of an expired premium, all run against StubServer. The server and one RSA store key pair are set
 * up once for the class, and purchase() signs every receipt with that key so the server accepts
 * it. Each test installs the app through AppStart. A test either seeds BillingClient before
 * starting the app or changes local premium state and restarts it. It then polls until the app's
 * preferences and serverAccount() show the expected result, and the recorded purchases are cleared
 * after each test.
 */
package jp.co.evrerio.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.joda.time.Period;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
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
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.top.InfomationDialogFragment;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.jsonbean.BaseHttpResponse;
import stubserver.StubServer;

/** Campaign price, sounds, purchased items and the release of premium, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseTest {

    /**
     * Created once in startServer and shared by every test; its private key signs receipts in
     * purchase(), and its public key is handed to the server.
     */
    private static KeyPair store;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
        // The store signs receipts; the server stand-in checks them with its public key.
        store = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The server reads the public key from this system property to verify receipt signatures.
        System.setProperty("stubserver.billing.key", Base64.getEncoder().encodeToString(store.getPublic().getEncoded()));
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void install() {
        app = RuntimeEnvironment.getApplication();
        AppStart.install(app);
    }

    @After
    public void clearStore() {
        BillingClient.clearPurchases();
    }

    @Test
    public void theCampaignPriceIsOfferedInItsWindowAndEndsUnpaid() {
        AppStart.startAndAgree();
        // premium_campaign.json opens the first-time campaign 7 to 14 days after the account was made
        CommonUtil.setAccountCreateDate(app, System.currentTimeMillis() - 8 * 86400000L);
        // The stand-in store names no offer prices; these are what the store's campaign offer gives.
        BaseApplication application = (BaseApplication) app;
        // These fields are set before the activity is built, so its setup already sees the
        // campaign price and periods.
        application.premiumPrice_H = "1,800";
        application.freeTrialPeriodCampaign = Period.days(7);
        application.discountPeriod = Period.months(12);
        PremiumIntroductionActivity activity = Robolectric.buildActivity(PremiumIntroductionActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The campaign button layout shows only when the campaign is open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premium_campaign_buy_jp_button_layout).getVisibility());

        // The condition never holds, so this idles the full 400 ms before the tap.
        AppStart.idleFor(() -> false, 400);
        AppStart.tap(activity.findViewById(R.id.premium_campaign_buy_jp_button));
        AppStart.idleFor(() -> fm.findFragmentByTag("billing_error") != null, 10000);

        assertNotNull(fm.findFragmentByTag("billing_error"));
        assertFalse(CommonUtil.isBillingPremium(activity));
    }

    @Test
    public void aCampaignPurchaseMakesTheAppPremiumAtTheCampaignTypeAndTellsTheServer() throws Exception {
        // Only the campaign subscription is seeded, so premium can come only from the campaign
        // product.
        BillingClient.addPurchase(BillingClient.ProductType.SUBS, purchase(CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID, "GPA.0005"));

        AppStart.startAndAgree();
        AppStart.idleFor(() -> CommonUtil.isBillingPremium(app), 10000);

        assertTrue(CommonUtil.isBillingPremium(app));
        // The campaign product gives premium type "5", and the server records the same item type.
        assertEquals("5", CommonUtil.getPremiumType(app));
        // Queries the server account again on each pass until it reports billing_status 1, for up
        // to 5 seconds.
        AppStart.idleFor(() -> serverAccount().billing_status == 1, 5000);
        assertEquals("5", serverAccount().getFirstBillingInfo().item_type);
    }

    @Test
    public void aBoughtSoundIsOwnedAndListedWithPremiumInThePurchasedItems() throws Exception {
        // The sound is an in-app product, while premium is a subscription; both are reported at
        // startup.
        BillingClient.addPurchase(BillingClient.ProductType.INAPP, purchase("s101.mp4", "GPA.0101"));
        BillingClient.addPurchase(BillingClient.ProductType.SUBS, purchase(CommonConsts.PREMINUM_PURCHASE_ITEM_ID, "GPA.0002"));

        TopActivity activity = AppStart.startAndAgree();
        // Waits until the owned sounds have been saved as a string set in the default preferences.
        AppStart.idleFor(() -> CommonUtil.getDefaultSharedPreferences(app).getStringSet("purchase_sound_key", null) != null, 5000);
        assertTrue(CommonUtil.getDefaultSharedPreferences(app).getStringSet("purchase_sound_key", null).contains("s101.mp4"));

        ListView menu = activity.findViewById(R.id.menuListView);
        // Clicks each menu entry whose title is the information item, which opens the information
        // dialog.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (activity.getString(R.string.menu_title_infomation).equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        AppStart.idleFor(() -> fm.findFragmentByTag(InfomationDialogFragment.class.getName()) != null, 3000);
        // Gives the dialog another 500 ms so its text is filled in before it is read.
        AppStart.idleFor(() -> false, 500);
        TextView items = ((DialogFragment) fm.findFragmentByTag(InfomationDialogFragment.class.getName()))
                .getDialog().findViewById(R.id.billingStatsText);

        // Expected text for one yearly premium and one sound, for example premium name, then
        // yearly, then "+", then the sound-item string formatted with the count 1.
        assertEquals(activity.getString(R.string.premium_name) + activity.getString(R.string.premium_yearly) + "+"
                + activity.getString(R.string.billing_sound_item, 1), items.getText().toString());
    }

    @Test
    public void premiumWhoseSubscriptionEndedIsReleasedOnTheServerAtStart() throws Exception {
        AppStart.startAndAgree();
        Purchase ended = purchase(CommonConsts.PREMINUM_PURCHASE_ITEM_ID, "GPA.0003");
        // Registers the order on the server with an expiry one day ahead (now plus 86,400,000 ms),
        // so the server reports it as active.
        AppStart.call((ApiManager.ResponseCallback<Map<String, BaseHttpResponse>> cb) ->
                ApiManager.getInstance().setBilling(app, ended, System.currentTimeMillis() + 86400000L, cb));
        assertEquals(1, (int) serverAccount().billing_status);
        // The local state claims premium on order GPA.0003, but its expiry date lies one second in
        // the past.
        CommonUtil.setBillingPremium(app, true);
        CommonUtil.setPremiumType(app, "2");
        CommonUtil.setPremiumExpireDate(app, System.currentTimeMillis() - 1000);
        CommonUtil.setPremiumOrderId(app, "GPA.0003");
        AppStart.install(app);

        // Starting the top screen runs the startup check that should find the premium expired.
        Robolectric.buildActivity(TopActivity.class).setup();
        // A cleared order id marks the local release; the server status is checked afterwards.
        AppStart.idleFor(() -> CommonUtil.getPremiumOrderId(app) == null, 10000);

        assertNull(CommonUtil.getPremiumOrderId(app));
        assertEquals(0, (int) serverAccount().billing_status);
    }

    /** A purchase of the product as the store reports it: receipt JSON signed with the store's key. */
    private static Purchase purchase(String product, String order) throws Exception {
        // The purchase token is built from the order id, so each order carries its own token.
        String receipt = "{\"orderId\":\"" + order + "\",\"productId\":\"" + product + "\",\"purchaseTime\":"
                + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"token-" + order + "\"}";
        // The signature covers the exact UTF-8 bytes of the receipt; the server checks it against
        // the public key published in startServer.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(store.getPrivate());
        signer.update(receipt.getBytes(StandardCharsets.UTF_8));
        return new Purchase(receipt, Base64.getEncoder().encodeToString(signer.sign()));
    }

    private Account serverAccount() {
        // Fetches the account through the getAccount callback by way of AppStart.call and takes
        // the entry under "json_param".
        return AppStart.<Map<String, Account>>call(cb -> ApiManager.getInstance().getAccount(app, cb)).get("json_param");
    }
}
