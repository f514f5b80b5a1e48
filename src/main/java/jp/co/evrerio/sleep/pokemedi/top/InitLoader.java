/*
 * Runs start-up work on the loader thread, starting three tasks together: a one-time preset of a
 * bundled sleep sound, setup and inventory query for in-app item billing, and an app-level billing
 * check. loadInBackground holds mThreadObjct while it starts them, then waits on it. Each task
 * reports completion through threadEnd, which notifies only after all three end flags are set. The
 * returned 0L only signals that the load finished; callers read the fetched inventory through
 * getInventory and the helper through getIabHelper. onReset disposes the helper and shuts down the
 * billing check.
 */
package jp.co.evrerio.sleep.pokemedi.top;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.pocketmedicaapps.act.AppsBillingCheck;
import jp.co.evrerio.sleep.pokemedi.billing.util.IabHelper;
import jp.co.evrerio.sleep.pokemedi.billing.util.IabResult;
import jp.co.evrerio.sleep.pokemedi.billing.util.Inventory;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.pokemedi.util.CommonUtil;

public class InitLoader extends AsyncTaskLoader<Long> {

    protected static final String TAG = "InitLoader";

    /**
     * Names the three tasks whose completion threadEnd records; the load finishes once each has
     * reported.
     */
    public enum ThreadType {
        ITEM_BILLING,
        APP_BILLING,
        INIT_SOUND;
    }

    private Context mContext;
    private IabHelper mHelper;
    private AppsBillingCheck mAppsBillingCheck;
    /**
     * Monitor that guards the three end flags and carries the wait/notify handshake between
     * loadInBackground and threadEnd.
     */
    private Object mThreadObjct = new Object();

    private Long mResult; 
    private Inventory mInventory;
    private Thread mInitSoundThread;
    private boolean mAppBillingThreadEnd;
    private boolean mItemBillingThreadEnd;
    private boolean mInitSoundThreadEnd;

    public InitLoader(Context context) {
        super(context.getApplicationContext());

        mContext = context.getApplicationContext();

        //BILLING初期化
        mHelper = new IabHelper(context, CommonConsts.base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);

        //BILLINGチェックオブジェクト初期化
        mAppsBillingCheck = new AppsBillingCheck(mContext,mHandler);
        mAppsBillingCheck.setOnBillingCheckResultListener(new AppsBillingCheck.OnAppsBillingCheckResultListener() {

            // Only completion is recorded here; the result and error values passed in are ignored.
            public void result(boolean result,boolean error) {
                threadEnd(ThreadType.APP_BILLING);

            }
        });
    }

    @Override
    protected void onStartLoading() {
        // Only re-delivers a cached result; when nothing is cached, this method starts no load by
        // itself.
        if(mResult != null) {
            deliverResult(mResult);
            return;
        }
    }

    @Override
    protected void onStopLoading() {

    }

    @Override
    public void deliverResult(Long data) {
        // Caches the value even while stopped, so onStartLoading can hand it over after a restart.
        mResult = data;

        if(isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Nulling the helper after dispose makes a late inventory callback return without storing
        // anything, through the null check in mGotInventoryListener.
        mInventory = null;
        if(mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
        mAppsBillingCheck.shutdown();
    }

    public Inventory getInventory() {
        return mInventory;
    }

    public IabHelper getIabHelper() {
        return mHelper;
    }
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            try {
                // A reset may have disposed the helper while the query was running. The finally
                // block still records ITEM_BILLING, so the waiting load is released.
                if (mHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    //ITEM課金処理取得失敗
                    return;
                }
                // Stored only on success, so getInventory stays null after a failed query; the
                // information dialog shows that case as a failed billing check.
                mInventory = inventory;
            } finally {
                threadEnd(ThreadType.ITEM_BILLING);
            }
        }
    };
    private Handler mHandler = new Handler();

    private void threadEnd(ThreadType type) {
        // A task that ends early blocks here until loadInBackground enters wait(), which releases
        // the monitor, so notify can never fire before the loader is waiting.
        synchronized (mThreadObjct) {
            if(type == ThreadType.APP_BILLING) {
                mAppBillingThreadEnd = true;
            }
            else if(type == ThreadType.ITEM_BILLING) {
                mItemBillingThreadEnd = true;
            }
            else if(type == ThreadType.INIT_SOUND){
                mInitSoundThreadEnd = true;
            }

            // Notifies only when all three flags are set. For example, with APP_BILLING and
            // INIT_SOUND done but ITEM_BILLING pending, the load keeps waiting.
            if(mItemBillingThreadEnd && mAppBillingThreadEnd && mInitSoundThreadEnd) {
                mThreadObjct.notify();
            }
        }
    }

    @Override
    public Long loadInBackground() {
        //OBJ Lock
        synchronized (mThreadObjct) { 

            mInitSoundThread = new Thread() {

                @Override
                public void run() {

                    SharedPreferences prefernces = PreferenceManager.getDefaultSharedPreferences(mContext);

                    // Once the preset flag is true, the whole block is skipped and the thread only
                    // reports completion.
                    if(!prefernces.getBoolean("sleep_sound_priset_key", false)){
                        SharedPreferences trackingSettingPreference = mContext.getSharedPreferences("alarm_common_preference", Context.MODE_PRIVATE);
                        String selectSoundPath = trackingSettingPreference.getString(mContext.getString(R.string.setting_tracking_sleep_inducing_sound_key),"");
                        List<String> playListPathList = null;
                        // Database reads and writes are serialized on the shared SleepDataDatabase
                        // lock.
                        synchronized (SleepDataDatabase.lock_obj) {
                            SleepDataDatabase db = new SleepDataDatabase(mContext);
                            playListPathList = db.getPlayList();
                            db.close();
                        }
                        //初回のみ処理
                        if(selectSoundPath.length() == 0 &&playListPathList.size() == 0) {
                            {
                                //初回起動時サウンド登録
                                boolean externalStorageState = CommonUtil.canUseExternalStorage();

                                // The preset runs only on first use, when no sound is selected and
                                // the play list is empty, and only if external storage is usable.
                                // If storage is not usable, nothing is stored and the flag stays
                                // false, so the next load tries again.
                                if(externalStorageState) {
                                    OriginalSoundData soundData = new OriginalSoundData();
                                    soundData.setSongId("1001");
                                    soundData.setSongName("Waves of Hawaii");
                                    soundData.setDescription(mContext.getString(R.string.init_sount_title));
                                    soundData.setFileName("s001.mp4");
                                    soundData.setPaid(false);
                                    soundData.setType(OriginalSoundData.SoundType.SLEEP_INC);

                                    // The sound is registered and the flag set only if the asset
                                    // copy fully succeeded; a failed copy leaves the flag false
                                    // for a retry.
                                    if(copyAssetsSound(soundData)) {
                                        synchronized (SleepDataDatabase.lock_obj) {
                                            SleepDataDatabase db = new SleepDataDatabase(mContext);
                                            db.insertDownloadSound(soundData);

                                            StringBuilder sb = new StringBuilder();

                                            // Builds the play-list entry from the mount path,
                                            // /DeepSleepAlarm/, the sound type's path and the file
                                            // name, for example the mount path plus
                                            // /DeepSleepAlarm/ plus the type path plus s001.mp4.
                                            // No separator is added between the type path and the
                                            // file name.
                                            sb.append(CommonUtil.getExternalStorageMountedPath().getPath());
                                            sb.append("/");
                                            sb.append("DeepSleepAlarm");
                                            sb.append("/");
                                            sb.append(soundData.getType().getPath());
                                            sb.append(soundData.getFileName());

                                            db.insertPlayList(sb.toString());
                                            db.close();
                                        }
                                        SharedPreferences.Editor editor = prefernces.edit();
                                        editor.putBoolean("sleep_sound_priset_key",true);
                                        editor.commit();
                                    }
                                }
                            }
                        }
                        else {
                            //サレープリセット済みに変更
                            SharedPreferences.Editor editor = prefernces.edit();
                            // A user who already chose a sound or has a play list is marked as
                            // preset, so the bundled sound is never added on a later load.
                            editor.putBoolean("sleep_sound_priset_key",true);
                            editor.commit();
                        }
                    }
                    // Reached on every branch of the preset logic, whether or not anything was
                    // stored.
                    threadEnd(ThreadType.INIT_SOUND);
                }
            };

            mInitSoundThread.start();
            try {
                // If setup fails or the helper is already disposed, item billing ends at once.
                // Otherwise mGotInventoryListener ends it when the inventory query returns.
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            threadEnd(ThreadType.ITEM_BILLING);
                            return;
                        }
                        if (mHelper == null) {
                            threadEnd(ThreadType.ITEM_BILLING);
                            return;
                        }
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                });
            }
            catch(Exception e) {
                // If setup throws, the helper is dropped and the flag is set directly; this code
                // already holds the monitor, so the wait then depends only on the other two tasks.
                mHelper = null;
                mItemBillingThreadEnd = true;
            }
            mAppsBillingCheck.startBillingCheck();

            try {
                // Releases the monitor so the queued threadEnd calls can run. The wait ends with
                // the notify after the last task finishes, or early on an interrupt.
                mThreadObjct.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }
    
    /**
     * Copies the asset under sleep/ with the sound's file name into DeepSleepAlarm plus the type
     * path on external storage. It creates both directories first and deletes any existing file.
     * Returns true only when the read-write loop finished without an exception; errors while
     * closing are printed but do not change the result.
     */
    public boolean copyAssetsSound(OriginalSoundData soundData) {
        BufferedOutputStream output = null;
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getPath());
        sb.append("/");

        sb.append("DeepSleepAlarm");

        sb.append("/");

        CommonUtil.checkDirectory(sb.toString());


        sb.append(soundData.getType().getPath());

        CommonUtil.checkDirectory(sb.toString());

        InputStream in = null;
        
        AssetManager assetManager = mContext.getAssets();

        File downloadTarget = new File(sb.toString(), soundData.getFileName());
        if(downloadTarget.exists()) {
            downloadTarget.delete();
        }

        boolean result = false;
        try {
            // Copies in 1 KB chunks. read returns -1 at the end of the asset, and len can be
            // smaller than the buffer, so only len bytes are written each pass.
            output = new BufferedOutputStream(new FileOutputStream(downloadTarget, false), 1024);
            String fileName = "sleep/" + soundData.getFileName();
            in = assetManager.open(fileName);
            
            byte[] buffer = new byte[1024];
            while(true) {
                
                int len = in.read(buffer);
                if (len == -1) break;
                
                output.write(buffer, 0, len);
            }
            result = true;
        } catch (Exception e) {
            Log.d(TAG, "Exception " + e.getMessage());
        }finally {
            try {
                if(in != null) {
                    in.close();
                }
                if(output != null) {
                    output.flush();
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
