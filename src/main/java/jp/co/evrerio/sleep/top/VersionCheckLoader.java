/*
 * Runs CommonUtil.VersionCheck.getVersionCode() on the loader's background thread. It keeps the
 * last result to hand back when the loader is started again, and cancels the check on reset.
 */
package jp.co.evrerio.sleep.top;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import jp.co.evrerio.sleep.util.CommonUtil;

/**
 * 最新バージョンの確認
 */
public class VersionCheckLoader extends AsyncTaskLoader<CommonUtil.StatsType> {

    private final CommonUtil.VersionCheck mVersionCheck;
    private CommonUtil.StatsType mResult;

    public VersionCheckLoader(Context context) {
        // The application context is used so the loader and the check do not hold on to an
        // activity.
        super(context.getApplicationContext());
        mVersionCheck = new CommonUtil.VersionCheck(context.getApplicationContext());
    }

    @Override
    protected void onStartLoading() {
        // A kept result is delivered straight away instead of rerunning the check.
        if (mResult != null) {
            deliverResult(mResult);
        }
    }

    @Override
    public void deliverResult(CommonUtil.StatsType data) {
        // The result is stored even while stopped, so a later onStartLoading can deliver it.
        mResult = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        mVersionCheck.cancel();
    }

    @Override
    public CommonUtil.StatsType loadInBackground() {
        return mVersionCheck.getVersionCode();
    }
}
