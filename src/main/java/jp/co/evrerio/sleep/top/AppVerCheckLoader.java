/*
 * Fetches a small JSON document from the URL in the ver_check_url string resource on a loader
 * worker thread and reduces it to a version number, and provides a two-button dialog that opens
 * the market_url page. loadInBackground chains getJsonByGet and getVerCodeFromJSON. deliverResult
 * caches the result in mResult so that onStartLoading can hand it back after a restart without a
 * new request. onReset sets isCancel, which getJsonByGet checks before making any request.
 * VerCheckDialogFragment does not depend on the loader; callers show it through showDialog.
 */
package jp.co.evrerio.sleep.top;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.util.ApiManager;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Integer result is the served version code, or 0 when the fetch fails, the JSON cannot be
 * parsed or the package does not match.
 */
public class AppVerCheckLoader extends AsyncTaskLoader<Integer> {
    private Integer mResult;
    private Context mContext;
    /**
     * onReset sets this and nothing here clears it, so after a reset this instance returns 0 from
     * each later load without touching the network.
     */
    private boolean isCancel;

    public AppVerCheckLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onStartLoading() {
        // This only redelivers a cached value and does not call forceLoad, so the first load has
        // to be started by the caller.
        if (mResult != null) {
            deliverResult(mResult);
        }
    }

    @Override
    public void deliverResult(Integer data) {
        // The value is cached before the isStarted check, so a result that arrives while the
        // loader is stopped is still kept for the next onStartLoading.
        mResult = data;
        if(isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        synchronized (this) {
            isCancel = true;
        }
    }

    @Override
    public Integer loadInBackground() {
        // This runs on the loader's worker thread, which is why the blocking OkHttp execute call
        // below is acceptable.
        String verJSON = getJsonByGet(mContext.getString(R.string.ver_check_url));

        return getVerCodeFromJSON(verJSON);
    }


    private String getJsonByGet(String url){
        // A reset loader skips the request, and the null result leads getVerCodeFromJSON to return
        // 0.
        if(isCancel) {
            return null;
        }
        Response response = null;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // synchronousの場合は下記を利用
            response = ApiManager.getInstance().getOkHttpClient().newCall(request).execute();
            // Any status outside 200–299 yields null rather than the error body.
            if (!response.isSuccessful()) return null;
            // string() reads the whole body, and the finally block still runs after this return.
            return response.body().string();
        } catch (IOException e) {
        } finally {
            // Closing the body releases the response's resources on both the success path and the
            // early-return path.
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
        // This is reached only after an IOException, so a network failure gives null just like an
        // unsuccessful status.
        return null;
    }
    private int getVerCodeFromJSON(String jsonStr) {
        if(jsonStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                // The version is accepted only when "package" equals this app's package name. For
                // example, {"package":<this app>,"version":12} gives 12, and any other package
                // gives 0.
                if(mContext.getPackageName().equals(jsonObject.getString("package"))) {
                    return jsonObject.getInt("version");
                }
            } catch (JSONException e){
                // A missing key, a non-numeric "version" or malformed JSON ends up here and falls
                // through to 0.
                e.printStackTrace();
            }
        }

        // The value 0 covers null input, a package mismatch and parse errors alike.
        return 0;
    }
    /**
     * A prompt whose positive button opens market_url through ACTION_VIEW; both buttons dismiss
     * it.
     */
    public static class VerCheckDialogFragment extends DialogFragment {

        public static void showDialog(FragmentActivity activity) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Any earlier instance is found by the class-name tag and removed in the same
            // transaction, so repeated calls replace the dialog instead of stacking copies.
            VerCheckDialogFragment prev = (VerCheckDialogFragment)fm.findFragmentByTag(VerCheckDialogFragment.class.getName());
            if(prev != null) {
                ft.remove(prev);
            }
            VerCheckDialogFragment df = new VerCheckDialogFragment();
            ft.add(df, VerCheckDialogFragment.class.getName());
            // Plain commit throws if the activity has already saved its state, so this must be
            // called before that point.
            ft.commit();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // Removes the dialog's title area, which has to happen before the dialog's content is
            // set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Inflated with no parent and returned as the dialog's content view.
            ViewGroup view = (ViewGroup)inflater.inflate(R.layout.dialog_ver_check, null, false);

            View posiButton    = view.findViewById(R.id.btn_posi);
            View negaButton = view.findViewById(R.id.btn_nega);

            posiButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url)));
		            startActivity(intent);
		            // The dialog is dismissed after launching the page, so it is gone when the
		            // user returns.
		            dismiss();
	            }
            });
            negaButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
		            dismiss();
	            }
            });

            return view;
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }

}
