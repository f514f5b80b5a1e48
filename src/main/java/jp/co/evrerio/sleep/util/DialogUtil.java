/*
 * Builds and shows the app's dialogs. Most are DialogFragments that keep their text, icon and keys
 * in argument Bundles, so the framework can rebuild them after a configuration change. Their show
 * methods add them through showOnce under a fixed tag, and the matching dissmisDialog finds them
 * again by that tag through dismissByTag. ProcessWaitDialog is the plain Dialog behind both
 * progress fragments, which return it from onCreateDialog and pass their dismiss to its undoShow.
 * The other helpers fix the orientation, read asset text or build a plain AlertDialog.
 */
package jp.co.evrerio.sleep.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.deepsleep.pokemedi.databinding.InfoDialogBinding;
import jp.co.evrerio.deepsleep.pokemedi.databinding.ProcessDialogBinding;
import jp.co.evrerio.deepsleep.pokemedi.databinding.RectangleBannerDialogBinding;
import jp.co.evrerio.deepsleep.pokemedi.databinding.WebviewDialogBinding;
import jp.co.evrerio.sleep.PremiumIntroductionActivity;
import jp.co.evrerio.sleep.util.jsonbean.AdRate;

/**
 * The app's dialogs: simple message dialogs, progress dialogs, the premium promotion and the
 * information page.
 */
public class DialogUtil {

    /** Fixes the activity to its current orientation while a progress dialog is up. */
    public static void setFixOrientation(Activity activity, boolean fix) {
        // Unfixing hands the choice back to the system. Fixing copies the current configuration,
        // so a reverse-landscape screen is locked to plain landscape and anything not landscape to
        // portrait.
        if (!fix) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** The text of an asset file, null when it cannot be read. */
    public static String getAssetText(Context context, String fileName) {
        // Each line read gets a '\n', the last included, so a file without a trailing newline
        // gains one and an empty file yields an empty string.
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A missing asset also lands here, because open throws FileNotFoundException, which is
            // an IOException.
            return null;
        }
        return text.toString();
    }

    /**
     * A 0 icon or title id leaves that part out, but messageId must be a real string resource.
     */
    public static Dialog createSimpleDialog(Activity activity, int iconId, int titleId, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (iconId != 0) {
            builder.setIcon(iconId);
        }
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        return builder.setMessage(messageId).setPositiveButton(android.R.string.ok, null).create();
    }

    public static void showSimpleFragmentDialog(FragmentActivity activity, String tag, int iconId, int titleId, int messageId) {
        // A 0 title id becomes a null title, which onCreateDialog then leaves out.
        SimpleDialogFragment.show(activity, tag, iconId, titleId == 0 ? null : activity.getString(titleId), activity.getString(messageId));
    }

    public static void showSimpleFragmentDialogV14(FragmentActivity activity, String tag, int iconId, int titleId, int messageId) {
        showSimpleFragmentDialog(activity, tag, iconId, titleId, messageId);
    }

    public static void showErrorSimpleFragmentDialog(FragmentActivity activity, String tag, int titleId, int messageId) {
        showSimpleFragmentDialog(activity, tag, android.R.drawable.ic_dialog_alert, titleId, messageId);
    }

    public static void showErrorSimpleFragmentDialog(FragmentActivity activity, String tag, String title, String message) {
        SimpleDialogFragment.show(activity, tag, android.R.drawable.ic_dialog_alert, title, message);
    }

    public static void showDownloadLibraryNotFundStorageErrorDialog(FragmentActivity activity) {
        showErrorSimpleFragmentDialog(activity, "storage_error", R.string.permission_check_storage_title, R.string.permission_check_storage_message);
    }

    public static void showBillingSupportErrorDialog(FragmentActivity activity) {
        showErrorSimpleFragmentDialog(activity, "billing_error", R.string.title_error, R.string.billing_not_supported_message);
    }

    public static void showBillingStartErrorDialog(FragmentActivity activity) {
        showErrorSimpleFragmentDialog(activity, "billing_error", R.string.title_error, R.string.billing_faild_message);
    }

    private static void showOnce(FragmentManager fm, DialogFragment fragment, String tag) {
        // Once the activity's state is saved, a transaction would be lost or throw, so the dialog
        // is simply not shown.
        if (fm.isStateSaved()) {
            return;
        }
        // Nothing here checks for a fragment already under the tag, so two calls add two dialogs
        // with the same tag.
        fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    private static void dismissByTag(FragmentManager fm, String tag) {
        // Any fragment stored under one of these tags must be a DialogFragment, or this cast
        // fails; with no fragment under the tag nothing happens.
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        if (dialog != null) {
            // Allowing state loss lets a dismiss after onSaveInstanceState go through instead of
            // throwing.
            dialog.dismissAllowingStateLoss();
        }
    }

    /** A message with an OK button. */
    public static class SimpleDialogFragment extends DialogFragment {

        static void show(FragmentActivity activity, String tag, int iconId, String title, String message) {
            // A null or finishing activity drops the dialog silently rather than adding to a
            // fragment manager that is going away.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            // Icon, title and message go into the arguments, not into fields, so a dialog
            // recreated after rotation still has them.
            Bundle args = new Bundle();
            args.putInt("icon", iconId);
            args.putString("title", title);
            args.putString("msg", message);
            fragment.setArguments(args);
            showOnce(activity.getSupportFragmentManager(), fragment, tag);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = requireArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            // A missing "icon" key reads as 0, the same "no icon" value the callers pass.
            if (args.getInt("icon") != 0) {
                builder.setIcon(args.getInt("icon"));
            }
            // Both null and an empty string mean no title, so the rebuilt dialog matches what
            // showSimpleFragmentDialog asked for.
            String title = args.getString("title");
            if (title != null && !title.isEmpty()) {
                builder.setTitle(title);
            }
            return builder.setMessage(args.getString("msg")).setPositiveButton(android.R.string.ok, null).create();
        }
    }

    public static class BaseErrorDialogFragment extends SimpleDialogFragment {

        public static void showDialog(FragmentActivity activity, int titleId, int messageId) {
            // Shown under this class's name as the tag, but the fragment added is a
            // SimpleDialogFragment with the alert icon, not an instance of this class.
            showErrorSimpleFragmentDialog(activity, BaseErrorDialogFragment.class.getName(), titleId, messageId);
        }

        public static void showDialog(FragmentActivity activity, String title, String message) {
            showErrorSimpleFragmentDialog(activity, BaseErrorDialogFragment.class.getName(), title, message);
        }
    }

    /** The wait dialog shown during network work. */
    public static class ProgressDialogFragment extends DialogFragment {

        public static DialogFragment showDialog(FragmentActivity activity, String message) {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putString("msg", message);
            fragment.setArguments(args);
            // Not cancelable, so back and outside taps leave it up; only dissmisDialog, which
            // finds it by the class-name tag, removes it.
            fragment.setCancelable(false);
            showOnce(activity.getSupportFragmentManager(), fragment, ProgressDialogFragment.class.getName());
            // The fragment is returned even when showOnce skipped it because state was saved, so a
            // caller cannot tell from this whether it is showing.
            return fragment;
        }

        public static void dissmisDialog(FragmentActivity activity) {
            if (activity != null) {
                dismissByTag(activity.getSupportFragmentManager(), ProgressDialogFragment.class.getName());
            }
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            // The framework calls this for the dialog from onCreateDialog, always a
            // ProcessWaitDialog, so the cast holds; undoShow then releases whatever the show took.
            super.onDismiss(dialog);
            ((ProcessWaitDialog) dialog).undoShow();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new ProcessWaitDialog(requireActivity(), true);
        }
    }

    /** The wait dialog shown while a purchase runs; it lives in the calling fragment or activity. */
    public static class BillingProgressDialogFragment extends DialogFragment {

        private static final String TAG = BillingProgressDialogFragment.class.getName();

        public static void showDialog(Fragment fragment, String message) {
            // With a Fragment, the dialog lives in that fragment's child manager, so dismissing
            // must go through the Fragment overload with the same fragment.
            show(fragment.getChildFragmentManager());
        }

        public static void showDialog(FragmentActivity activity, String message) {
            show(activity.getSupportFragmentManager());
        }

        private static void show(FragmentManager fm) {
            BillingProgressDialogFragment fragment = new BillingProgressDialogFragment();
            // Not cancelable, so the user cannot close the purchase wait; only dissmisDialog
            // removes it.
            fragment.setCancelable(false);
            showOnce(fm, fragment, TAG);
        }

        public static void dissmisDialog(Fragment fragment) {
            // getChildFragmentManager is asked only of an added fragment; a detached or null one
            // is skipped.
            if (fragment != null && fragment.isAdded()) {
                dismissByTag(fragment.getChildFragmentManager(), TAG);
            }
        }

        public static void dissmisDialog(FragmentActivity activity) {
            if (activity != null) {
                dismissByTag(activity.getSupportFragmentManager(), TAG);
            }
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            ((ProcessWaitDialog) dialog).undoShow();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new ProcessWaitDialog(requireActivity(), true);
        }
    }

    /**
     * A progress bar without frame. With dim the screen is kept on (dimmed) while shown;
     * without, the bar shows only after 300 ms so that quick work does not flash it.
     */
    public static class ProcessWaitDialog extends Dialog {
        final Context mContext;
        final boolean mDim;
        /**
         * Bound to the main looper, so posted work, the show delay and undoShow's check, runs on
         * the UI thread whichever thread built the dialog.
         */
        final Handler mHandler = new Handler(Looper.getMainLooper());
        final Runnable showRunnable = new ShowBarRunnable(this);
        /**
         * Created here but not acquired; the lock state is what undoShow tests to decide whether a
         * release is owed.
         */
        final PowerManager.WakeLock mDimWakeLock;
        final ProgressBar mBar;

        public ProcessWaitDialog(Context context, boolean dim) {
            super(context);
            mContext = context;
            mDim = dim;
            ProcessDialogBinding binding = ProcessDialogBinding.inflate(LayoutInflater.from(context));
            setContentView(binding.getRoot());
            mBar = binding.progressBar;
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A screen-dim lock keeps the screen on but dimmed while the wait is up.
            mDimWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "sleep:ProcessWaitDialog");
            if (getWindow() != null) {
                // A transparent window background removes the dialog frame, so only the progress
                // bar is visible.
                getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            // Show and dismiss go through these listeners; a hosting DialogFragment replaces the
            // dismiss one, which is why undoShow exists.
            setOnShowListener(new ProcessWaitShowListener(this));
            setOnDismissListener(new ProcessWaitDismissListener(this));
        }

        /**
         * For a hosting DialogFragment, which replaces the dismiss listener and calls onDismiss at
         * once, even before a show: posted, so a show listener still queued runs first, and only
         * a lock that show took is released.
         */
        public void undoShow() {
            mHandler.post(() -> {
                // Only when the lock is held, that is when the show path really ran, is the
                // dismiss listener replayed; a dismiss before any show posts a no-op.
                if (mDimWakeLock.isHeld()) {
                    new ProcessWaitDismissListener(this).onDismiss(this);
                }
            });
        }
    }

    /** A message with a "don't show again" check, stored under prefKey in the default preferences. */
    public static class InfoDialog extends DialogFragment {

        public static void showDialog(FragmentActivity activity, String title, String message, String prefKey) {
            // A true value under prefKey means the user checked the box earlier, so the dialog is
            // not shown at all.
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(prefKey, false)) {
                return;
            }
            InfoDialog dialog = new InfoDialog();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("msg", message);
            args.putString("key", prefKey);
            dialog.setArguments(args);
            showOnce(activity.getSupportFragmentManager(), dialog, InfoDialog.class.getName());
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Final so the OK lambda can read the preference key from the same arguments when the
            // button is pressed.
            final Bundle args = requireArguments();
            final InfoDialogBinding binding = InfoDialogBinding.inflate(LayoutInflater.from(requireContext()));
            binding.message.setText(args.getString("msg"));
            return new AlertDialog.Builder(requireActivity())
                    .setTitle(args.getString("title"))
                    .setView(binding.getRoot())
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit();
                        // The checkbox state is written as is, so an unchecked box writes false
                        // and the dialog comes back next time. Closing it any other way than OK
                        // writes nothing.
                        editor.putBoolean(args.getString("key"), binding.nextTimeDispCheck.isChecked());
                        editor.apply();
                    })
                    .create();
        }
    }

    /** Tells that a function is for premium members (argument "msg" may replace the text) and offers the premium page. */
    public static class LockPremiumPromotionFragment extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            // Arguments may be absent for this fragment, so both a null Bundle and a missing "msg"
            // fall back to the standard premium-limit text.
            String message = args != null && args.getString("msg") != null ? args.getString("msg") : getString(R.string.premium_limit_web_alert_message);
            return new AlertDialog.Builder(requireActivity())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            startActivity(new Intent(requireActivity(), PremiumIntroductionActivity.class)))
                    .setNegativeButton(R.string.label_cancel, null)
                    .create();
        }
    }

    /**
     * The rectangle banner dialog: an AdMob medium rectangle (AdUtil) in rectangleInner, with a
     * close button. With no fill the frame stays empty.
     */
    public static class RectangleBannerDialogFragment extends DialogFragment {

        public static void showDialog(FragmentActivity activity, AdRate.AdType adType, String admobId, String apotId, boolean cancelable) {
            RectangleBannerDialogFragment fragment = new RectangleBannerDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable("adType", adType);
            args.putString("admobId", admobId);
            args.putString("apotId", apotId);
            fragment.setArguments(args);
            // The caller decides whether back and outside taps may close the banner; the close
            // button always can.
            fragment.setCancelable(cancelable);
            showOnce(activity.getSupportFragmentManager(), fragment, RectangleBannerDialogFragment.class.getName());
        }

        public static void dissmisDialog(FragmentActivity activity) {
            // No null check on activity here, unlike the progress dissmisDialog methods.
            dismissByTag(activity.getSupportFragmentManager(), RectangleBannerDialogFragment.class.getName());
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            RectangleBannerDialogBinding binding = RectangleBannerDialogBinding.inflate(LayoutInflater.from(requireContext()));
            binding.bannerCloseButton.setOnClickListener(v -> dismissAllowingStateLoss());
            Bundle args = requireArguments();
            // The enum is compared by identity; a deserialized enum resolves to the same constant,
            // so this works after recreation. Any other ad type leaves rectangleInner empty.
            if (args.getSerializable("adType") == AdRate.AdType.ADMOB) {
                binding.rectangleInner.addView(AdUtil.getPrebdBannerView(requireActivity(), false, args.getString("admobId"), args.getString("apotId")));
            }
            // A plain Dialog, not an AlertDialog, so the layout shows with no title or button area
            // around it.
            Dialog dialog = new Dialog(requireActivity());
            dialog.setContentView(binding.getRoot());
            return dialog;
        }
    }

    /** The information page (R.string.webview_info) in a web view. */
    public static class InfomationDialogFragment extends DialogFragment {

        public static void showDialog(FragmentActivity activity) {
            // Takes no arguments, since the page address comes from a string resource when the
            // dialog is built.
            showOnce(activity.getSupportFragmentManager(), new InfomationDialogFragment(), InfomationDialogFragment.class.getName());
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            WebviewDialogBinding binding = WebviewDialogBinding.inflate(LayoutInflater.from(requireContext()));
            View root = binding.getRoot();
            // The chrome client gets this fragment and the root view, so it can act on both while
            // the page loads.
            binding.webview.setWebChromeClient(new InfomationWebChromeClient(this, root));
            binding.webview.loadUrl(getString(R.string.webview_info));
            return new AlertDialog.Builder(requireActivity())
                    .setView(root)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
