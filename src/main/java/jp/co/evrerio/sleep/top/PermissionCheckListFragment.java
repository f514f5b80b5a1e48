/*
 * Shows a full-screen, non-cancelable checklist dialog of runtime and special permissions, lets
 * the user start each grant flow, and reports which of them are held. Row order is set twice and
 * must stay in step: once in the static title, sub-title and message arrays built in onCreate, and
 * once in the string list built in onViewCreated. Both add extra rows from API 29 and API 31, so a
 * list position indexes the arrays. Tapping an ungranted row opens PermissionAllowDialogFragment,
 * whose button calls back into this fragment to launch a runtime request, a settings screen or the
 * overlay flow. Results return through the permission launcher, onActivityResult and onResume, and
 * each refreshes the rows and enables the complete button while microphone, storage and overlay
 * access are all held.
 */
package jp.co.evrerio.sleep.top;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.SleepSegmentRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.sleepapi.SleepAPIUtils;
import jp.co.evrerio.sleep.sleepapi.SleepReceiver;
import jp.co.evrerio.sleep.util.CommonUtil;

/**
 * DialogFragment that hosts the checklist. The child dialogs reach back into it through
 * getParentFragment() and a cast, so they must be added to this fragment's child fragment manager
 * and not to the activity's manager.
 */
public class PermissionCheckListFragment extends DialogFragment {

    /**
     * onActivityResult matches this code to refresh the rows after the overlay settings screen.
     * The battery-optimization and notification-policy screens use 20 and 100, and
     * onActivityResult does not handle those codes.
     */
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 10;

    /**
     * Main-thread handler for the delayed overlay watcher setup and the one-shot reload after
     * resume. onDestroy clears every callback queued on it.
     */
    private Handler mHandler;
    /**
     * Delayed reload posted by the last onResume, kept so that onPause can cancel it.
     */
    private Runnable reloadViewCallBack;
    /**
     * The manager and the listener are assigned together in the overlay flow, with the manager
     * first, so mAppOpsManager is non-null whenever mOverlayWatcher is. stopOverlayWatcher relies
     * on that.
     */
    private AppOpsManager mAppOpsManager;
    private AppOpsManager.OnOpChangedListener mOverlayWatcher;
    /**
     * Both flags are read from the "menu" and "top" arguments in onCreateView and default to false
     * when there are no arguments. They decide what the complete button does and whether
     * recommendation stars are drawn.
     */
    private boolean isFromMenu;
    private boolean isTop;
    /**
     * Static so that the static nested dialog classes can read them. They are rebuilt on every
     * onCreate and hold one entry per list row, in row order. Category header rows hold -1 in the
     * message and sub-title arrays.
     */
    private static Integer[] PERMISSION_CHECK_ITEM_TITLE_ARRAY;
    private static Integer[] PERMISSION_CHECK_ITEM_SUB_TITLE_ARRAY;
    private static Integer[] PERMISSION_CHECK_ITEM_MESSAGE_ARRAY;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            // Positions 0 and 4 are the category headers. Their -1 entries are not resolved,
            // because the adapter draws headers without a sub-title and disables them, so the
            // ListView delivers no click for those positions.
            List<Integer> messages = new ArrayList<>(Arrays.asList(
                    -1,
                    R.string.permission_check_mic_message,
                    R.string.permission_check_storage_message,
                    R.string.permission_check_overlay_message,
                    -1,
                    R.string.permission_check_doze_message
            ));

            List<Integer> titles = new ArrayList<>(Arrays.asList(
                    R.string.permission_check_category_must,
                    R.string.permission_check_mic_title,
                    R.string.permission_check_storage_title,
                    R.string.permission_check_overlay_title,
                    R.string.permission_check_category_recommend,
                    R.string.permission_check_doze_title
            ));

            List<Integer> subTitles = new ArrayList<>(Arrays.asList(
                    -1,
                    R.string.permission_check_mic_sub_title,
                    R.string.permission_check_storage_sub_title,
                    R.string.permission_check_overlay_sub_title,
                    -1,
                    R.string.permission_check_doze_sub_title
            ));

            // These entries are appended after the six fixed rows, in the same order onViewCreated
            // appends titles: sleep API at index 6 from API 29, then phone from API 31. The arrays
            // hold 8 entries on API 31 and above, 7 on API 29 and 30, and 6 below API 29.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                messages.add(R.string.permission_check_sleep_api_message);
                titles.add(R.string.permission_check_sleep_api_title);
                subTitles.add(R.string.permission_check_sleep_api_sub_title);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                messages.add(R.string.permission_check_phone_message);
                titles.add(R.string.permission_check_phone_title);
                subTitles.add(R.string.permission_check_phone_sub_title);
            }


            // Replaces the shared arrays. A PermissionAllowDialogFragment that reads them
            // afterwards sees this layout, and the layout depends only on the SDK level.
            PERMISSION_CHECK_ITEM_MESSAGE_ARRAY = messages.toArray(new Integer[0]);
            PERMISSION_CHECK_ITEM_TITLE_ARRAY = titles.toArray(new Integer[0]);
            PERMISSION_CHECK_ITEM_SUB_TITLE_ARRAY = subTitles.toArray(new Integer[0]);
        }

        mHandler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle b = getArguments();
        // Logs the "PermissionCheck" analytics event with no parameters each time the view is
        // created, so a recreated view logs it again.
        FirebaseAnalytics.getInstance(getActivity()).logEvent("PermissionCheck",null);

        // Without arguments both flags stay false, which the complete button treats as the
        // first-run path that calls showFirstAlarmSet.
        if (b != null) {
            isFromMenu = b.getBoolean("menu", false);
            isTop = b.getBoolean("top", false);
        }

        return inflater.inflate(R.layout.permission_check_list, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the edge-to-edge dialog style. onActivityCreated later stretches the window to full
        // screen and turns off dimming.
        Dialog dialog = new Dialog(getActivity(), R.style.EdgeDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle args = getArguments();
        // Reads the "menu" argument directly because DialogFragment calls onCreateDialog before
        // onCreateView, where isFromMenu is assigned. The request fires only off the menu path,
        // and only on API 33 and above, because the check reports granted below that. Example: a
        // first launch on API 33 with notifications denied asks for them here.
        if (!isNotificationPermmissionAllow(getActivity()) && !(args != null && args.getBoolean("menu", false))) {
            showNotificationPermmissionAllow();

        }

        return dialog;
    }

    /**
     * The must-have set that gates the complete button: microphone, storage and overlay. The
     * recommended rows do not affect it.
     */
    public static boolean isMustPermmissionAllow(Context context) {
        return isMicPermmissionAllow(context)
                && isStoragePermissionAllow(context)
                && isOverlayPermissionAllow(context);
    }

    /**
     * Brings the stored flags in line with live permission state and reports whether every listed
     * permission is held. Stored flags default to false, so on the first call any permission that
     * is already granted counts as a change.
     */
    public static boolean isAllPermmissionAllow(Context context) {
        SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(context);

        //一度でもパーミッション許可されていたらtrue
        boolean micPermmissionAllow = pref.getBoolean("mic_permmission_allow", false);
        boolean storagePermissionAllow = pref.getBoolean("storage_permission_allow", false);
        boolean overlayPermmissionAllow = pref.getBoolean("overlay_permission_allow", false);
        boolean mannerPermmissionAllow = pref.getBoolean("manner_permission_allow", false);
        boolean dozePermmissionAllow = pref.getBoolean("doze_permission_allow", false);
        boolean sleepApiPermmissionAllow = pref.getBoolean("sleep_api_permission_allow", false);
        boolean phonePermmissionAllow = pref.getBoolean("phone_permission_allow", false);

        //許可なくなっていたり、あたらしく許可されていたら、そのデータを同期
        if (micPermmissionAllow != isMicPermmissionAllow(context)
                || storagePermissionAllow != isStoragePermissionAllow(context)
                || overlayPermmissionAllow != isOverlayPermissionAllow(context)
                || dozePermmissionAllow != isDozePermissionAllow(context)
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && sleepApiPermmissionAllow != isSleepApiPermmissionAllow(context)
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && phonePermmissionAllow != isPhonePermissionAllow(context)
        ) {
            // One sync call is made however many flags differ. The sleep API and phone flags are
            // compared only on API 29 and 31 and above, and the manner flag is never compared.
            // Example: revoking the microphone makes the stored true differ from the live false.
            CommonUtil.startSettingSync(context);
        }

        //値を更新
        pref.edit().putBoolean("mic_permmission_allow", isMicPermmissionAllow(context)).apply();
        // Every flag is written on every SDK, manner, sleep API and phone included. Below API 29
        // the sleep flag is stored as false and below API 31 the phone flag as true, matching what
        // the check methods return there.
        pref.edit().putBoolean("storage_permission_allow", isStoragePermissionAllow(context)).apply();
        pref.edit().putBoolean("overlay_permission_allow", isOverlayPermissionAllow(context)).apply();
        pref.edit().putBoolean("manner_permission_allow", isMannerPermissionAllow(context)).apply();
        pref.edit().putBoolean("doze_permission_allow", isDozePermissionAllow(context)).apply();
        pref.edit().putBoolean("sleep_api_permission_allow", isSleepApiPermmissionAllow(context)).apply();
        pref.edit().putBoolean("phone_permission_allow", isPhonePermissionAllow(context)).apply();

        // The result re-reads live state and counts sleep API and phone as satisfied on SDKs that
        // do not list those rows. The manner flag is stored but takes no part in the result.
        return isMicPermmissionAllow(context)
                && isStoragePermissionAllow(context)
                && isOverlayPermissionAllow(context)
                && isDozePermissionAllow(context)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isSleepApiPermmissionAllow(context))
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || isPhonePermissionAllow(context));
    }

    /**
     * Live RECORD_AUDIO check with no caching. The rows and the complete button call it again on
     * every refresh.
     */
    public static boolean isMicPermmissionAllow(Context context) {
        int checkSelfPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Storage means READ_EXTERNAL_STORAGE below API 33 and READ_MEDIA_AUDIO from API 33.
     * showStoragePermmissionAllow, PermissionAllowFragment and the launcher callback split on the
     * same boundary.
     */
    public static boolean isStoragePermissionAllow(Context context) {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            int checkSelfPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }else{
            int checkSelfPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true below API 31, so devices without the phone row still pass
     * isAllPermmissionAllow.
     */
    public static boolean isPhonePermissionAllow(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        int checkSelfPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Returns false below API 29, unlike the phone check. Callers that treat it as a requirement
     * check the SDK level first.
     */
    public static boolean isSleepApiPermmissionAllow(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        int checkSelfPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Checks notification-policy (do not disturb) access. This is a special access granted in
     * system settings, not through a runtime request.
     */
    public static boolean isMannerPermissionAllow(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!nm.isNotificationPolicyAccessGranted()) {
            return false;
        }
        return true;
    }

    /**
     * The runtime notification permission exists from API 33. Earlier versions report true, which
     * keeps onCreateDialog from requesting it there.
     */
    public static boolean isNotificationPermmissionAllow(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }

        int checkSelfPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    /**
     * Launches the shared multi-permission launcher with a single permission, so each result map
     * handled by the callback at the end of the class holds one entry. The fragment must be
     * attached when this is called.
     */
    public void requestPermission(String permission) {
        List<String> list = new ArrayList<>();
        list.add(permission);

        result.launch(list.toArray(new String[0]));

    }

    /**
     * Asks only when the permission is missing. A granted mic row is disabled, so list taps do not
     * reach this for it.
     */
    public void showMicPermmissionAllow() {
        int checkSelfPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * Uses the same API 33 boundary as isStoragePermissionAllow. When the matching permission is
     * already granted, nothing is launched.
     */
    public void showStoragePermmissionAllow() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            int checkSelfPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                return;
            }
        }else{
            int checkSelfPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_AUDIO);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_MEDIA_AUDIO);
                return;
            }
        }
    }

    /**
     * Does nothing below API 31, where the phone row is absent and the permission counts as held.
     */
    public void showPhonePermmissionAllow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }

        int checkSelfPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_PHONE_STATE);
        }
    }

    /**
     * Does nothing below API 29. A grant for ACTIVITY_RECOGNITION starts sleep segment updates in
     * the launcher callback.
     */
    public void showSleepApiPermmissionAllow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        int checkSelfPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACTIVITY_RECOGNITION);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.ACTIVITY_RECOGNITION);
        }
    }

    /**
     * Opens a settings screen for overlay access, then after 200 ms starts watching the
     * system-alert-window op for this package, so that a change relaunches TopActivity.
     */
    public void showOverlayPermmissionAllow() {
        Intent intent;
        // On API 30 to 33 it opens the app details page with settings fragment-argument extras
        // naming the system_alert_window entry. Other levels use the standard manage-overlay
        // action for this package.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            intent.putExtra(":settings:fragment_args_key", "system_alert_window");

            Bundle bundle = new Bundle();
            bundle.putString(":settings:fragment_args_key", "system_alert_window");
            intent.putExtra(":settings:show_fragment_args", bundle);
        } else {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
        }

        // With OVERLAY_PERMISSION_REQUEST_CODE, onActivityResult refreshes the list when the user
        // comes back.
        startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);

        // The delayed runnable runs after startActivityForResult has returned. If the fragment is
        // detached by then, getActivity() is null and no watcher is registered.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                final Activity activity = getActivity();
                if (activity == null) return;

                // 許可状態が変わったらTopActivityを前面に戻す
                stopOverlayWatcher();
                // The previous watcher has just been removed, so repeated taps keep a single
                // listener. The manager is stored in the field so that stopOverlayWatcher can
                // unregister later.
                final AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                mAppOpsManager = appOpsManager;
                mOverlayWatcher = new AppOpsManager.OnOpChangedListener() {
                            @Override
                            public void onOpChanged(String op, String packageName) {

                                if (activity == null) return;

                                // The listener removes itself on the first op change, so
                                // TopActivity is started once per registration. SINGLE_TOP with
                                // CLEAR_TOP reuses an existing TopActivity and drops the
                                // activities above it.
                                appOpsManager.stopWatchingMode(this);
                                Intent mainAcitivity = new Intent(activity, TopActivity.class);
                                mainAcitivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(mainAcitivity);

                            }
                        };
                // The watch covers this package name only.
                appOpsManager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                        activity.getPackageName(), mOverlayWatcher);

            }
        }, 200);

    }

    /**
     * Opens the system prompt that exempts this package from battery optimization, but only when
     * it is not already exempt. Any exception, such as no activity handling the action, is
     * swallowed and the row stays as it was.
     */
    public void showDozePermmissionAllow() {
        PowerManager pm = getActivity().getSystemService(PowerManager.class);

        try {
            if (!pm.isIgnoringBatteryOptimizations(getActivity().getPackageName())) {

                Intent intent = new Intent(
                        Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));

                // Request code 20 gets no handling in onActivityResult. The row is refreshed by
                // onResume when the user returns.
                startActivityForResult(intent, 20);

            }
        } catch (Exception e) {
        }

    }

    /**
     * Opens the notification-policy access settings when access is missing. Request code 100 gets
     * no handling in onActivityResult, and a failure to start the screen is ignored.
     */
    public void showMannerPermmissionAllow() {

        NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        if (!nm.isNotificationPolicyAccessGranted()) {

            try {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

                startActivityForResult(intent, 100);
            } catch (Exception e) {
            }

        }

    }

    /**
     * onCreateDialog calls this only after isNotificationPermmissionAllow has returned false,
     * which implies API 33 or above, where POST_NOTIFICATIONS exists.
     */
    public void showNotificationPermmissionAllow() {
        int checkSelfPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * Live Settings.canDrawOverlays check, read again on every row refresh and every
     * complete-button update.
     */
    public static boolean isOverlayPermissionAllow(Context context) {
        if (!Settings.canDrawOverlays(context)) {
            // You don't have permission
            return false;
        }
        return true;
    }

    /**
     * The doze row counts as held when this package is exempt from battery optimization.
     */
    public static boolean isDozePermissionAllow(Context context) {
        PowerManager pm = context.getSystemService(PowerManager.class);

        if (!pm.isIgnoringBatteryOptimizations(context.getPackageName())) {
            return false;
        }

        return true;
    }

    /**
     * Only the overlay request code does extra work. Every other code just passes through the base
     * call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == OVERLAY_PERMISSION_REQUEST_CODE){
            // Returning from the overlay screen ends the watch, so a later op change no longer
            // relaunches TopActivity.
            stopOverlayWatcher();
            // Refreshes 500 ms later on the calling thread's looper. If the view has been
            // destroyed by then, getView() is null and nothing is touched.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    View root = getView();
                    if (root != null) {
                        ((PermissionCheckListAdapter) ((ListView) root.findViewById(R.id.checkListView)).getAdapter()).notifyDataSetChanged();
                        Button compButton = (Button) root.findViewById(R.id.completeButton);
                        compButton.setEnabled(isMustPermmissionAllow(getActivity()));
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pads the root by the system bar insets on the left, top and right and by the navigation
        // bar inset at the bottom, and returns the insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.favoriteListRoot), (v, windowInsets) -> {
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    Insets insetsNav = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                    v.setPadding(insets.left, insets.top, insets.right, insetsNav.bottom);
                    return windowInsets;
                }
        );


        // 表示設定
        ListView listView = (ListView) view.findViewById(R.id.checkListView);
        // Display strings in the same order as the static arrays built in onCreate. The adapter
        // and the row dialog look up sub-titles, titles and messages by this position, so both
        // lists must change together.
        String[] checkList = {
                getString(R.string.permission_check_category_must),
                getString(R.string.permission_check_mic_title),
                getString(R.string.permission_check_storage_title),
                getString(R.string.permission_check_overlay_title),
                getString(R.string.permission_check_category_recommend),
                getString(R.string.permission_check_doze_title)
        };

        List<String> checkListArray = new ArrayList<>(Arrays.asList(checkList));

        // Same SDK conditions and order as in onCreate, so position 6 is the sleep API row and
        // position 7 the phone row on API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            checkListArray.add(getString(R.string.permission_check_sleep_api_title));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            checkListArray.add(getString(R.string.permission_check_phone_title));
        }

        Button completeButton = (Button) view.findViewById(R.id.completeButton);

        checkList = checkListArray.toArray(new String[checkListArray.size()]);
        // The adapter identifies rows by their localized title text. The sub-title is the one
        // thing it looks up by position.
        PermissionCheckListAdapter adapter = new PermissionCheckListAdapter(getActivity(), checkList);

        listView.setAdapter(adapter);
        listView.setScrollingCacheEnabled(false);
        // The ListView delivers clicks only for enabled rows, which are the ungranted permissions.
        // The clicked position becomes the "index" argument the child dialog uses to read the
        // static arrays.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Looks for a dialog already added under this tag. showNow commits synchronously,
                // so a second tap right after the first finds that dialog and returns.
                PermissionAllowDialogFragment dialog = (PermissionAllowDialogFragment) getChildFragmentManager().findFragmentByTag(PermissionAllowDialogFragment.class.getName());
                if (dialog != null) {
                    //念のためにチェック 多量くりっくなど
                    return;
                }

                dialog = new PermissionAllowDialogFragment();
                Bundle arg = new Bundle();
                arg.putInt("index", position);
                dialog.setArguments(arg);
                dialog.showNow(getChildFragmentManager(), PermissionAllowDialogFragment.class.getName());
            }
        });


        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!CommonUtil.oneClickEvent()) return;

                dismiss();

                // The host activity must be a BaseTopActivity for this cast.
                BaseTopActivity ac = (BaseTopActivity) getActivity();

                // There are three outcomes. On first run (not from the menu) the flow goes on to
                // the first alarm setup. From the menu but off the top screen, the parent fragment
                // manager gets the "PermissionPositiveButtonKey" result with a null bundle. From
                // the menu on the top screen nothing extra happens, and setMenuList runs in all
                // three cases.
                if (!isFromMenu) {
                    ac.showFirstAlarmSet();
                } else if (!isTop) {
                    getParentFragmentManager().setFragmentResult("PermissionPositiveButtonKey", null);
                }

                ac.setMenuList();
            }
        });

        // Sets the initial state. reloadView, the launcher callback and the overlay result keep it
        // current afterwards.
        completeButton.setEnabled(isMustPermmissionAllow(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes at once when the user returns from a settings screen or a permission prompt,
        // and once more a second later. The runnable does not repost itself, so each resume gives
        // exactly one delayed reload.
        reloadView();

        reloadViewCallBack = new Runnable() {
            @Override
            public void run() {
                reloadView();
            }
        };
        mHandler.postDelayed(reloadViewCallBack, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the delayed reload if it has not run yet, so it does not fire while the fragment
        // is paused.
        if (reloadViewCallBack != null) {
            mHandler.removeCallbacks(reloadViewCallBack);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending runnable on the shared handler, including an overlay watcher setup
        // that has not run yet, and then unregisters any active watcher.
        mHandler.removeCallbacksAndMessages(null);
        stopOverlayWatcher();
    }

    /**
     * Clears the field after unregistering, so a second call does nothing.
     */
    private void stopOverlayWatcher() {
        if (mOverlayWatcher != null) {
            mAppOpsManager.stopWatchingMode(mOverlayWatcher);
            mOverlayWatcher = null;
        }
    }


    /**
     * Rebinds every row, which reruns the live permission checks in getView and isEnabled, and
     * recomputes the complete button. Does nothing when the view is gone.
     */
    public void reloadView() {
        View root = getView();
        if (root != null) {
            ((PermissionCheckListAdapter) ((ListView) root.findViewById(R.id.checkListView)).getAdapter()).notifyDataSetChanged();
            Button button = (Button) root.findViewById(R.id.completeButton);
            button.setEnabled(isMustPermmissionAllow(getActivity()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Makes the window fill the screen with a transparent, undimmed background, and turns off
        // cancelling by the back key and by outside touches.
        Dialog dialog = getDialog();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.0f);//背景をグレーアウトしない
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Row adapter over the title strings. Each bind reads visual state and clickability from live
     * permission checks, so notifyDataSetChanged is enough to show a new grant.
     */
    public class PermissionCheckListAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;

        public PermissionCheckListAdapter(Context context, String[] objects) {
            // Resource id 0 is never used, because getView inflates its own row layout.
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled rows keep their previous visibility settings, so every view's state is
            // reset below before the branch for this row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.permission_check_item, null);
            }


            final String item = getItem(position);

            TextView title = (TextView) convertView.findViewById(R.id.permissionCheckTitle);
            TextView subTitle = convertView.findViewById(R.id.permissionChecksubTitle);
            TextView category = convertView.findViewById(R.id.permissionCheckCategory);
            View drawable = convertView.findViewById(R.id.checkMark);
            View starImage = convertView.findViewById(R.id.starImage2);
            View divider = convertView.findViewById(R.id.footer_divider);
            View divider2 = convertView.findViewById(R.id.footer_divider2);


            title.setVisibility(View.VISIBLE);
            drawable.setVisibility(View.GONE);
            category.setVisibility(View.GONE);

            // Header rows are recognized by matching their text against the two category strings.
            // A permission title equal to either string would be drawn as a header.
            if (item.equals(getString(R.string.permission_check_category_must)) || item.equals(getString(R.string.permission_check_category_recommend))) {
                title.setVisibility(View.GONE);
                category.setVisibility(View.VISIBLE);

                category.setText(item);
                subTitle.setVisibility(View.GONE);

            } else {
                subTitle.setVisibility(View.VISIBLE);
                title.setText(item);
                // The sub-title is read by position from the static array, which relies on the row
                // order matching onCreate. Example: position 7 on API 31 gives the phone
                // sub-title.
                subTitle.setText(getString(PERMISSION_CHECK_ITEM_SUB_TITLE_ARRAY[position]));
                // The check mark appears on granted rows, which isEnabled reports as disabled.
                drawable.setVisibility(isEnabled(position) ? View.GONE : View.VISIBLE);
            }

            starImage.setVisibility(View.GONE);

            // Stars mark recommended rows. One is drawn only when the list was opened from the
            // menu, all must-have permissions are held, and this row is still ungranted.
            if (item.equals(getString(R.string.permission_check_doze_title))
                    || item.equals(getString(R.string.permission_check_manner_title))
                    || item.equals(getString(R.string.permission_check_sleep_api_title))
                    || item.equals(getString(R.string.permission_check_phone_title))) {

                if (isFromMenu && isMustPermmissionAllow(getContext()) && isEnabled(position)) {
                    starImage.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        /**
         * A permission row is enabled, and so clickable, only while its permission is missing.
         * Headers are always disabled, and any other text falls back to the base result.
         */
        @Override
        public boolean isEnabled(int position) {

            String item = getItem(position);

            if (item.equals(getString(R.string.permission_check_mic_title))) {
                return !isMicPermmissionAllow(getContext());
            } else if (item.equals(getString(R.string.permission_check_storage_title))) {
                return !isStoragePermissionAllow(getContext());
            } else if (item.equals(getString(R.string.permission_check_doze_title))) {
                return !isDozePermissionAllow(getContext());
            } else if (item.equals(getString(R.string.permission_check_manner_title))) {
                return !isMannerPermissionAllow(getContext());
            } else if (item.equals(getString(R.string.permission_check_overlay_title))) {
                return !isOverlayPermissionAllow(getContext());
            } else if (item.equals(getString(R.string.permission_check_sleep_api_title))) {
                return !isSleepApiPermmissionAllow(getContext());
            } else if (item.equals(getString(R.string.permission_check_phone_title))) {
                return !isPhonePermissionAllow(getContext());
            } else if (item.equals(getString(R.string.permission_check_category_must))) {
                return false;
            } else if (item.equals(getString(R.string.permission_check_category_recommend))) {
                return false;
            }

            return super.isEnabled(position);
        }
    }

    /**
     * Shown after a denied storage request. If the system would show a rationale, OK requests
     * again through the parent fragment. Otherwise the user is sent to the app details settings,
     * and the exit button finishes the host activity.
     */
    public static class PermissionAllowFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            //AlertDialogを作成
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Checks the same permission the storage row requests on this SDK:
            // READ_EXTERNAL_STORAGE below API 33 and READ_MEDIA_AUDIO from API 33.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE))
            || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_MEDIA_AUDIO))) {
                //権限の承認をお願いしたい

                builder.setMessage(R.string.permission_allow_dialog_message)
                        .setPositiveButton(R.string.permission_allow_dialog_ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // getParentFragment resolves to the checklist because the launcher
                                // callback adds this dialog to that fragment's child fragment
                                // manager.
                                PermissionCheckListFragment dialogFragment = (PermissionCheckListFragment) getParentFragment();
                                dialogFragment.requestPermission(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_AUDIO);

                            }
                        }).setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });

            } else {
                //権限の起動の説明

                builder.setMessage(R.string.permission_allow_dialog_message2)
                        .setPositiveButton(R.string.permission_allow_dialog_setting, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Opens this package's app details page in a new task, where the
                                // user can grant the permission by hand.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })

                        .setNegativeButton(R.string.permission_allow_dialog_exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Finishes the host activity instead of only closing this dialog.
                                getActivity().finish();

                            }
                        });

            }


            return builder.create();
        }
    }

    /**
     * Per-row explanation dialog opened from a list tap. Its "index" argument picks the title and
     * message from the static arrays, and the Next button maps the title back to the matching
     * request method on the parent.
     */
    public static class PermissionAllowDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The argument must be present and must point at a permission row, because header
            // positions hold -1 in the message array.
            final int index = getArguments().getInt("index");

            //AlertDialogを作成
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(PERMISSION_CHECK_ITEM_TITLE_ARRAY[index])
                    .setMessage(PERMISSION_CHECK_ITEM_MESSAGE_ARRAY[index])
                    .setPositiveButton(R.string.permission_check_next, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Dispatch compares localized title strings, so the title at this
                            // index decides which flow runs. A title that matches no branch makes
                            // Next just close the dialog.
                            String title = getString(PERMISSION_CHECK_ITEM_TITLE_ARRAY[index]);
                            if (title.equals(getString(R.string.permission_check_mic_title))) {
                                PermissionCheckListFragment dialogFragment = (PermissionCheckListFragment) getParentFragment();
                                dialogFragment.showMicPermmissionAllow();

                            } else if (title.equals(getString(R.string.permission_check_storage_title))) {
                                PermissionCheckListFragment dialogFragment = (PermissionCheckListFragment) getParentFragment();
                                dialogFragment.showStoragePermmissionAllow();

                            } else if (title.equals(getString(R.string.permission_check_doze_title))) {
                                PermissionCheckListFragment dialogFragment = (PermissionCheckListFragment) getParentFragment();
                                dialogFragment.showDozePermmissionAllow();

                            } else if (title.equals(getString(R.string.permission_check_manner_title))) {
                                PermissionCheckListFragment dialogFragment = (PermissionCheckListFragment) getParentFragment();
                                dialogFragment.showMannerPermmissionAllow();

                            } else if (title.equals(getString(R.string.permission_check_overlay_title))) {
                                PermissionCheckListFragment dialogFragment = (PermissionCheckListFragment) getParentFragment();
                                dialogFragment.showOverlayPermmissionAllow();

                            } else if (title.equals(getString(R.string.permission_check_sleep_api_title))) {
                                PermissionCheckListFragment dialogFragment = (PermissionCheckListFragment) getParentFragment();
                                dialogFragment.showSleepApiPermmissionAllow();
                            } else if (title.equals(getString(R.string.permission_check_phone_title))) {
                                PermissionCheckListFragment dialogFragment = (PermissionCheckListFragment) getParentFragment();
                                dialogFragment.showPhonePermmissionAllow();
                            }

                        }
                    }).setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });

            return builder.create();
        }
    }

    /**
     * Shown after RECORD_AUDIO is denied, with the same choice as the storage dialog: request
     * again when a rationale applies, otherwise settings or exit.
     */
    public static class RecordPermissionAllowFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            //AlertDialogを作成
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                //権限の承認をお願いしたい

                builder.setMessage(R.string.record_permission_allow_dialog_message)
                        .setPositiveButton(R.string.permission_allow_dialog_ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                PermissionCheckListFragment dialogFragment = (PermissionCheckListFragment) getParentFragment();
                                dialogFragment.requestPermission(Manifest.permission.RECORD_AUDIO);

                            }
                        }).setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });

            } else {
                //権限の起動の説明

                builder.setMessage(R.string.record_permission_allow_dialog_message2)
                        .setPositiveButton(R.string.permission_allow_dialog_setting, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })

                        .setNegativeButton(R.string.permission_allow_dialog_exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                getActivity().finish();

                            }
                        });

            }


            return builder.create();
        }
    }

    /**
     * Phone-state variant. Its settings branch has no negative button, and the launcher callback
     * makes it non-cancelable, so the settings button is its only control in that case.
     */
    public static class PhonePermissionAllowFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            //AlertDialogを作成
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                //権限の承認をお願いしたい

                builder.setMessage(R.string.phone_permission_allow_dialog_message)
                        .setPositiveButton(R.string.permission_allow_dialog_ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                PermissionCheckListFragment dialogFragment = (PermissionCheckListFragment) getParentFragment();

                                dialogFragment.requestPermission(Manifest.permission.READ_PHONE_STATE);

                            }
                        }).setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });

            } else {
                //権限の起動の説明

                builder.setMessage(R.string.phone_permission_allow_dialog_message2)
                        .setPositiveButton(R.string.permission_allow_dialog_setting, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            }
                        });

            }


            return builder.create();
        }
    }

    /**
     * Activity-recognition variant with the same structure as the phone dialog: request again when
     * a rationale applies, otherwise a settings button only.
     */
    public static class ActivityRecordPermissionAllowFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            //AlertDialogを作成
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACTIVITY_RECOGNITION)) {
                //権限の承認をお願いしたい

                builder.setMessage(R.string.activity_record_permission_allow_dialog_message)
                        .setPositiveButton(R.string.permission_allow_dialog_ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                PermissionCheckListFragment dialogFragment = (PermissionCheckListFragment) getParentFragment();

                                dialogFragment.requestPermission(Manifest.permission.ACTIVITY_RECOGNITION);

                            }
                        }).setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });

            } else {
                //権限の起動の説明

                builder.setMessage(R.string.activity_record_permission_allow_dialog_message2)
                        .setPositiveButton(R.string.permission_allow_dialog_setting, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            }
                        });

            }


            return builder.create();
        }
    }

    /**
     * Registered as a field initializer, so registration happens before the fragment is created,
     * as the Activity Result API requires. Each launch carries a single permission, so the loop
     * handles one entry.
     */
    private ActivityResultLauncher<String[]> result = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> result) {
            for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                boolean granted = entry.getValue();
                String permission = entry.getKey();
                // A grant refreshes the rows and the complete button, handles the sleep API case
                // below, and then breaks out of the loop.
                if (granted) {
                    View root = getView();
                    if (root != null) {
                        ((PermissionCheckListAdapter) ((ListView) root.findViewById(R.id.checkListView)).getAdapter()).notifyDataSetChanged();
                        ((Button) root.findViewById(R.id.completeButton)).setEnabled(isMustPermmissionAllow(PermissionCheckListFragment.this.getActivity()));
                    }

                    Activity ac = getActivity();

                    // If the fragment is detached, the preference and sleep API work is skipped.
                    if (ac == null) {
                        break;
                    }

                    // The auto sleep record setting lives in the "alarm_common_preference" store,
                    // not in the default preferences used by isAllPermmissionAllow.
                    SharedPreferences pref = CommonUtil.getSharedPreferences(ac, "alarm_common_preference");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (permission.equals(Manifest.permission.ACTIVITY_RECOGNITION)) {
                            //SleepAPIの設定あるか確認
                            boolean allow_sleep_recored = pref.getBoolean(getString(R.string.setting_common_allow_auto_sleep_record_key), true);
                            // The setting defaults to true, so recording stays on unless false has
                            // been stored. When the key is missing this is the first grant: the
                            // initial sleep time range is set and true is stored, so later grants
                            // skip that setup.
                            if (allow_sleep_recored) {

                                if (!pref.contains(getString(R.string.setting_common_allow_auto_sleep_record_key))) {
                                    SleepAPIUtils.Companion.setFirstSleepTimeRange(ac);
                                    pref.edit().putBoolean(getString(R.string.setting_common_allow_auto_sleep_record_key), true).apply();
                                }

                                // Subscribes to sleep segment updates, delivered through
                                // SleepReceiver's PendingIntent with the default request. This
                                // runs on every activity-recognition grant while the setting is
                                // on.
                                ActivityRecognition.getClient(ac).requestSleepSegmentUpdates(SleepReceiver.Companion.createSleepReceiverPendingIntent(ac), SleepSegmentRequest.getDefaultSleepSegmentRequest());

                            }

                        }
                    }
                    break;
                } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                    // A denied RECORD_AUDIO posts its explanation dialog through the activity and
                    // adds it with commitAllowingStateLoss, which does not throw if the state has
                    // already been saved. Example: the map {RECORD_AUDIO=false} shows
                    // RecordPermissionAllowFragment.
                    final BaseActivity ac = (BaseActivity) getActivity();
                    ac.post(new Runnable() {
                        @Override
                        public void run() {
                            PermissionCheckListFragment.RecordPermissionAllowFragment d = new PermissionCheckListFragment.RecordPermissionAllowFragment();
                            // Non-cancelable, so the back key and outside touches cannot dismiss
                            // it; its buttons can.
                            d.setCancelable(false);
                            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                            trans.add(d, PermissionCheckListFragment.RecordPermissionAllowFragment.class.getName());
                            trans.commitAllowingStateLoss();
                        }
                    });
                    // Moves on to the next entry. With one entry per launch, the loop then ends.
                    continue;
                } else if (permission.equals(Manifest.permission.ACTIVITY_RECOGNITION)) {
                    // A denied ACTIVITY_RECOGNITION is handled the same way and shows
                    // ActivityRecordPermissionAllowFragment.
                    final BaseActivity ac = (BaseActivity) getActivity();
                    ac.post(new Runnable() {
                        @Override
                        public void run() {
                            PermissionCheckListFragment.ActivityRecordPermissionAllowFragment d = new PermissionCheckListFragment.ActivityRecordPermissionAllowFragment();
                            d.setCancelable(false);
                            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                            trans.add(d, PermissionCheckListFragment.ActivityRecordPermissionAllowFragment.class.getName());
                            trans.commitAllowingStateLoss();
                        }
                    });
                    continue;
                } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    // A denied READ_PHONE_STATE is handled the same way and shows
                    // PhonePermissionAllowFragment.
                    final BaseActivity ac = (BaseActivity) getActivity();
                    ac.post(new Runnable() {
                        @Override
                        public void run() {
                            PermissionCheckListFragment.PhonePermissionAllowFragment d = new PermissionCheckListFragment.PhonePermissionAllowFragment();
                            d.setCancelable(false);
                            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                            trans.add(d, PermissionCheckListFragment.PhonePermissionAllowFragment.class.getName());
                            trans.commitAllowingStateLoss();
                        }
                    });
                    continue;
                } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.READ_MEDIA_AUDIO)) {
                    // Matches both storage permissions, so the dialog appears for whichever one
                    // this SDK requested. A denied POST_NOTIFICATIONS matches no branch and shows
                    // nothing.
                    final BaseActivity ac = (BaseActivity) getActivity();
                    ac.post(new Runnable() {
                        @Override
                        public void run() {
                            PermissionCheckListFragment.PermissionAllowFragment d = new PermissionCheckListFragment.PermissionAllowFragment();
                            d.setCancelable(false);
                            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                            trans.add(d, PermissionCheckListFragment.PermissionAllowFragment.class.getName());
                            trans.commitAllowingStateLoss();
                        }
                    });
                    continue;
                }
            }
        }
    });
}
