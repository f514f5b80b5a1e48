/*
 * Gets one current location from the fused location provider of a GoogleApiClient and reports it
 * through ILocationListenerCallback, or reports null on timeout or connection failure. search
 * reuses the last known fix when it is under two minutes old. Otherwise it requests updates,
 * connecting first if needed so that onConnected makes the request, and starts a one-second timer
 * that gives up after 60 seconds. The first fused update cancels the timer and removes the
 * request. onDestroy also disconnects the client. LocationLoader runs this on an AsyncTaskLoader
 * thread, which waits on a monitor until the callback notifies it.
 */
package jp.co.evrerio.sleep.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.loader.content.AsyncTaskLoader;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 現在地取得
 */
public class LocationManager implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // リクエストコード: GooglePlayServices利用可能一貫性確認用
    public static final int REQUEST_GOOGLE_PLAY_SERVICES_AVAILABLE = 3;

    public static final int REQUEST_LOCATION_AVAILABLE = 12;

    private Context mContext;
    /**
     * 現在地取得完了　コールバック
     * <br>
     * タイムアウト又は、エラーが発生した場合はnullを渡す
     */
    public interface ILocationListenerCallback {
        void callback(Location location);
    }

    // 最後に取得した現在地を有効とする時間(ミリ秒)
    public static final int GPS_NG_TIME = 1000 * 60 * 2;
    // 経過時間
    protected long time;
    // 経過時間を調べるTimer
    protected Timer timerTimeout = null;
    // 現在地取得
    protected android.location.LocationManager lManager = null;

    private GoogleApiClient locationClient;

    public static final int LOCATION_INTERVAL_MILLIS = 1000 * 10;
    public static final float LOCATION_SMALLEST_DISPLACEMENT = 100f;
    /**
     * The one request object used by both search and onConnected, so both paths ask for updates
     * with the same settings.
     */
    private final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(LOCATION_INTERVAL_MILLIS) // 10 seconds
            .setSmallestDisplacement(LOCATION_SMALLEST_DISPLACEMENT) // 100 meters
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

    // FusedLocationApiからの現在地取得
    private com.google.android.gms.location.LocationListener locationListenerv2 = new com.google.android.gms.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Cancels the timeout timer and removes the update request before reporting. After a
            // fix is delivered, the timer is no longer scheduled to report null.
            stopLocationUpdateV2();
            if(mCallback != null){
                mCallback.callback(location);
            }
        }
    };

    private ILocationListenerCallback mCallback;
    private Toast toast;

    /**
     * constructor
     * @param context コンテキスト
     * @param callback 現在地取得完了時のコールバック
     */
    public LocationManager(Context context, ILocationListenerCallback  callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * 現在地の取得を行う。 最後に取得した現在地が2分以内のものであれば それを返す
     */
    public void search() {
        setUpLocationClientIfNeeded();

        Location location = null;

        boolean needsUpdate = true;

        //既に情報が取得されているならそれを返す
        if(locationClient.isConnected()){
            // If neither fine nor coarse location permission is granted, search returns here
            // without making a request and without calling back.
            if ( ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED   ) {
                return;
            } else {
                location = LocationServices.FusedLocationApi.getLastLocation(locationClient);
                if(location != null){
                    Long requesttime = new Date().getTime();
                    Long locationtime = location.getTime();
        			/* 取得した現在地の日付が、ロケーション取得した日付より２分以内だった場合にはロケーション更新をしない */
                    if(requesttime - locationtime < GPS_NG_TIME){
                        needsUpdate = false;
                    }
                }
            }
        }

        if(needsUpdate){
            // A newly built client is not connected, so the first search takes the connect branch.
            // onConnected then makes the same update request.
            if (locationClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, REQUEST, locationListenerv2);
            } else {
                locationClient.connect();
            }
            // タイムアウトするまでの時間を管理するタイマー
            timerTimeout = new Timer();
            // time counts elapsed milliseconds, one 1000 ms step per run of the fixed-rate task,
            // which first runs at once. It reaches 60,000 on the 61st run, about 60 seconds after
            // start, and the timeout then reports null.
            time = 0;

            // 60秒放置
            timerTimeout.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    if(time >= 1000 * 60){
                        stopLocationUpdateV2();
                        if(mCallback != null){
                            mCallback.callback(null);
                        }

                        Log.v("hospital", "don't get location");

                    }

                    time = time+1000;

                }}, 0, 1000 );

        }else{
            // A recent enough last location is reported synchronously, on the caller's thread, and
            // no timer is started.
            if(mCallback != null){
                mCallback.callback(location);
            }
        }

    }

    /**
     * 位置情報の取得を停止する
     */
    private void stopLocationUpdateAndTimer(){

        // Cancels the timeout timer and removes this object from lManager for the platform
        // LocationListener path. Exceptions are caught so cleanup does not throw them on.
        if (timerTimeout != null) {
            try {
                timerTimeout.cancel();
                timerTimeout.purge();
                timerTimeout = null;
            }
            catch (Exception e) {
            }
        }
        if (lManager != null) {
            try {
                lManager.removeUpdates(this);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Fused-provider counterpart of the method above. It is also called from the timer thread on
     * timeout and from onConnectionFailed. removeLocationUpdates is tried only while the client is
     * connected or connecting.
     */
    private void stopLocationUpdateV2(){
        if (timerTimeout != null) {
            try {
                timerTimeout.cancel();
                timerTimeout.purge();
                timerTimeout = null;
            }
            catch (Exception e) {
            }
        }
        if (locationClient != null &&
                (locationClient.isConnected() || locationClient.isConnecting())) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, locationListenerv2);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * 現在地の取得を終了する
     */
    public void onDestroy(){
        // Unlike the stop methods, this also disconnects and drops the client, so a later search
        // builds a new one through setUpLocationClientIfNeeded.
        if (timerTimeout != null) {
            try {
                timerTimeout.cancel();
                timerTimeout.purge();
                timerTimeout = null;
            }
            catch (Exception e) {
            }
        }

        if (lManager != null) {
            try {
                lManager.removeUpdates(this);
            }
            catch (Exception e) {
            }
        }

        if (locationClient != null){
            if (locationClient.isConnected() ||
                    locationClient.isConnecting()) {
                try {
                    LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, locationListenerv2);
                }
                catch (Exception e) {
                }
                locationClient.disconnect();
            }
            locationClient = null;
        }
    }

    /**
     * 現在地が更新されたときに呼ばれる
     */
    @Override
    public void onLocationChanged(Location location) {
        // Platform listener path: a null location stops updates but does not call back.
        stopLocationUpdateAndTimer();
        if(location != null && mCallback != null){
            mCallback.callback(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if(mCallback != null){
            mCallback.callback(null);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * TaskやActivityのライフサイクルに影響されないロケーション取得用のLoader
     */
    public static class LocationLoader extends AsyncTaskLoader<Location> {
        private Location mResult;
        private LocationManager locationManager;
        /**
         * Written by the callback and read by loadInBackground after its wait returns. It stays
         * null on timeout or failure.
         */
        private Location mLocation;
        /**
         * The monitor shared by loadInBackground, the location callback and cancelLoad. The
         * background thread waits on it, and the other two notify it.
         */
        private Object mThreadObjct = new Object();
        private ILocationListenerCallback callback;
        private Context mContext;


        /**
         * コンストラクタ
         *
         * @param context
         */
        public LocationLoader(Context context) {
            // Uses the application context, so neither the loader nor the LocationManager it
            // creates keeps an activity alive.
            super(context.getApplicationContext());
            mContext = context.getApplicationContext();
        }

        @Override
        protected void onStartLoading() {
            if (mResult != null) {
                // Deliver any previously loaded data immediately.
                deliverResult(mResult);
            }
        }

        @Override
        public void deliverResult(Location data) {
            // The result is cached even when the loader is not started, so onStartLoading can
            // deliver it again on the next start.
            mResult = data;

            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        public boolean cancelLoad() {
            // Destroying the manager stops any pending request. notify wakes the waiting
            // background thread, which then returns whatever mLocation holds.
            synchronized (mThreadObjct) {
                if (locationManager != null) {
                    locationManager.onDestroy();
                }
                mThreadObjct.notify();
            }
            return super.cancelLoad();
        }

        @Override
        public Location loadInBackground() {
                // wait() releases this monitor, which lets the callback, fired from the timer or
                // the location thread, enter it and notify the waiting background thread.
                synchronized(mThreadObjct) {
                    locationManager = new LocationManager(mContext, new ILocationListenerCallback() {
                        @Override
                        public void callback(Location location) {
                            mLocation = location;
                            // ロケーションを取得した時点で、LocationManagerを破棄する為、ここでthreadにnotifyしないとロケーション取得のwaitで待ち続けて固まる
                            synchronized(mThreadObjct) {
                                mThreadObjct.notify();
                                if (locationManager != null) {
                                    locationManager.onDestroy();
                                    locationManager = null;
                                }
                            }
                        }
                    });

                    locationManager.search();

                    // コールバックされたら、上部のクロージャでnotify()されるのでwaitから抜ける
                    try {
                        mThreadObjct.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            return mLocation;
        }
    }

    /**
     * Reached after connect() from search. It checks permissions again, then makes the request
     * whose first result ends the search.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if ( ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED   ) {
            return;
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, REQUEST, locationListenerv2);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A connection failure reports null at once instead of waiting for the 60-second timeout.
        stopLocationUpdateV2();
        if(mCallback != null){
            mCallback.callback(null);
        }
    }

    /**
     * Builds the client lazily and registers this object for connection and failure callbacks. The
     * client stays until onDestroy sets it to null.
     */
    private void setUpLocationClientIfNeeded() {
        if (locationClient == null) {
            locationClient = new GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }
}
