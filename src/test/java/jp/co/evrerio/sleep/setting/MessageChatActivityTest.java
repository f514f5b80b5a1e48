package jp.co.evrerio.sleep.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.jsonbean.ApiKey;
import jp.co.evrerio.sleep.util.jsonbean.Chat;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/** The support chat against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageChatActivityTest {

    private Application context;

    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    /** The app's key, fetched the way the top screen fetches it at start. */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppStart.freshInstall();
        // the app is signed (the serial key is stored encrypted with its signature)
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        CommonUtil.setApiKey(context, AppStart.<Map<String, ApiKey>>call(cb -> ApiManager.getInstance().getApiKey(cb)).get("json_param").api_key);
    }

    private static boolean serverHas(ListView list, int count) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getCount() == count && !((Chat) adapter.getItem(count - 1)).id.isEmpty();
    }

    private MessageChatActivity open() {
        MessageChatActivity activity = Robolectric.buildActivity(MessageChatActivity.class).setup().get();
        // a first-time user gets a serial key from the server, then the (empty) history
        AppStart.idleUntil(() -> !CommonUtil.getSerialKey(context).isEmpty());
        afterTapPause();
        return activity;
    }

    /** A text sent is stored by the server and comes back in the history. */
    @Test
    public void sentTextComesBackFromTheServer() {
        MessageChatActivity activity = open();
        ListView list = activity.findViewById(R.id.listView1);

        ((EditText) activity.findViewById(R.id.messageEditText)).setText("The alarm did not ring");
        activity.findViewById(R.id.sendButton).performClick();
        AppStart.idleUntil(() -> serverHas(list, 1));

        Chat sent = (Chat) list.getAdapter().getItem(0);
        assertEquals("The alarm did not ring", sent.content);
        assertEquals(Integer.valueOf(1), sent.content_type);
    }

    /** A link with parentheses in a sent text is shown as one clickable link. */
    @Test
    public void linkWithParenthesesIsClickable() {
        MessageChatActivity activity = open();
        ListView list = activity.findViewById(R.id.listView1);

        ((EditText) activity.findViewById(R.id.messageEditText)).setText("See https://en.wikipedia.org/wiki/Sleep_(disambiguation)");
        activity.findViewById(R.id.sendButton).performClick();
        AppStart.idleUntil(() -> serverHas(list, 1));

        TextView shown = list.getAdapter().getView(0, null, list).findViewById(R.id.sendMessage);
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ClickableSpan.class).length);
    }

    /** An image picked from the documents is sent as an image message. */
    @Test
    public void pickedImageIsSent() throws Exception {
        File png = new File(context.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MessageChatActivity activity = open();
        ListView list = activity.findViewById(R.id.listView1);

        activity.findViewById(R.id.imageSelectButton).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppStart.idleUntil(() -> serverHas(list, 1));

        assertEquals(Integer.valueOf(2), ((Chat) list.getAdapter().getItem(0)).content_type);
    }

    /** Taps closer than 300 ms apart count once (CommonUtil.oneClickEvent, on the wall clock). */
    private static void afterTapPause() {
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
