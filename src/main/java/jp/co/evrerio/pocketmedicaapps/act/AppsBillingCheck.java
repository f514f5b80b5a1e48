/*
 * Checks the app's licence by asking a billing service in another package, and keeps the answer in
 * shared preferences. startBillingCheck binds to that service and starts a 10-second timer. When
 * the binding connects, it registers mCallback and requests a check. The callback verifies the
 * reply's hash and then stores the activation code and expiry. A connect failure, a bad hash, a
 * successful answer and the timeout all go through complete, which calls shutdown to cancel the
 * timer, unregister and unbind, then posts the outcome to the listener on mHandler. The static
 * helpers only read or clear the stored values.
 */
package jp.co.evrerio.pocketmedicaapps.act;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.evrerio.pocketmedicaapps.bindservice.IBillingCheckCallback;
import jp.co.evrerio.pocketmedicaapps.bindservice.IBillingCheckService;

import org.joda.time.DateTime;

public class AppsBillingCheck {

	private static final String TAG = AppsBillingCheck.class.getName();
	
    /**
     * Used for preference access and binding, and also as the monitor that start, shutdown,
     * complete and isChecking synchronize on.
     */
    private Context mContext;
    /**
     * Thread on which the listener's result runs; complete posts to it from binder or timer
     * threads.
     */
    private Handler mHandler;
    
    private OnAppsBillingCheckResultListener resultListener;
    
    /** Timer*/
	private Timer mTimer = null;
    
    /** Flag of Bind service*/
    private boolean mBillingBindService;
    
	/**
	 * Reset to false by startBillingCheck and set to true by shutdown; complete returns early once
	 * it is true, so a late callback or timer after shutdown is dropped.
	 */
	private boolean mCompleteCheck;
	
    /**
     * Constructor
     * @param context
     * @param handler
     */
	public AppsBillingCheck(Context context, Handler handler){
        mContext = context;
        mHandler = handler;
    }
	
 	public void setOnBillingCheckResultListener( OnAppsBillingCheckResultListener listener ){
 		resultListener = listener; 
 	}
 	
	/**
     * isPurchased
     * @return true if a stored expiration date exists and has not passed
     */
    public boolean isPurchased(){
    	// The expiry is read as epoch milliseconds; 0 is the default for an absent key and counts
    	// as not purchased.
    	long expired = SharedPreferencesAccessor.getInstance(mContext).getValue( MedicineInterface.SHARED_PREFERENCES_KEY_EXPIRATION_DATE,0L);
    	if( expired == 0)
    		return false;
    	
    	DateTime expireDate = new DateTime(expired);
    	if ( expireDate.isBeforeNow() )
    		return false; 
    	
    	return true;
    }
    
    /**
     * isSubscriptionPurchased
     * @return true if the activation flag is "203"
     */
    public static boolean isSubscriptionPurchased(Context context){
    	// An absent flag reads as "000", so a never-checked install is not subscribed and
    	// isPurchaseCheckError reports true.
    	String expired = SharedPreferencesAccessor.getInstance(context).getValue( MedicineInterface.SHARED_PREFERENCES_KEY_ACTIVATION_FLAG, "000" );
    	if( expired.equals("203") )
    		return true;

    	return false;
    }
    /**
     * isPurchaseCheckError
     * @return true if the activation flag is "000", "103" or "104"
     */
    public static boolean isPurchaseCheckError(Context context){
    	String expired = SharedPreferencesAccessor.getInstance(context).getValue( MedicineInterface.SHARED_PREFERENCES_KEY_ACTIVATION_FLAG, "000" );
    	if( expired.equals("000") ||
    			expired.equals("103") || expired.equals("104") ) {
    		return true;
    	}

    	return false;
    }
 
    /**
     * getErrorCode
     * @return the stored activation flag
     */
    public static String getErrorCode(Context context){
    	return SharedPreferencesAccessor.getInstance(context).getValue( MedicineInterface.SHARED_PREFERENCES_KEY_ACTIVATION_FLAG, "000" );
    }
    
	/**
     * clearBillingStats
     */
    public static void clearBillingStats(Context context){
    	// With both keys removed, isPurchased returns false and getErrorCode returns the "000"
    	// default.
    	SharedPreferencesAccessor.getInstance(context).remove(MedicineInterface.SHARED_PREFERENCES_KEY_ACTIVATION_FLAG);
    	SharedPreferencesAccessor.getInstance(context).remove(MedicineInterface.SHARED_PREFERENCES_KEY_EXPIRATION_DATE);
    }
    
    public boolean isChecking(){
    	// Reads the bind flag under the same monitor that startBillingCheck and shutdown write it
    	// under, so it is true from a successful bind until shutdown.
    	synchronized ( mContext ) {
        	return mBillingBindService;
		}
    }
    
    /**
     * setActivateFlagValue
     */    
    private void setActivateFlagValue( String result ){
    	SharedPreferencesAccessor.getInstance(mContext).setValue( MedicineInterface.SHARED_PREFERENCES_KEY_ACTIVATION_FLAG, result );
    }
    
    /**
     * setExpiraFlagValue
     */    
    private void setExpiraFlagValue( long result ){
    	SharedPreferencesAccessor.getInstance(mContext).setValue( MedicineInterface.SHARED_PREFERENCES_KEY_EXPIRATION_DATE, result );
    }
    
    //Interface
    /** How long the home app has to answer. */
    private static final long CHECK_TIMEOUT = 10000L;

    private IBillingCheckService mService;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns null for a null binder, which is treated like a failed
            // connection.
            mService = IBillingCheckService.Stub.asInterface(service);
            if (mService == null) {
                complete(true, false);
                return;
            }
            try {
                // The callback is registered before checkBilling so the service has somewhere to
                // send its answer.
                mService.registerCallback(mCallback);
                mService.checkBilling(MedicineInterface.SUBSCRIPTION_TYPE);
            } catch (RemoteException e) {
                complete(true, false);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared; the pending timer still ends the check with isInvalid
            // true if no answer arrived.
            mService = null;
        }
    };

    /**
     * The home app answers with the activation code and the expiry. The answer counts only when
     * its hash matches this app's signature for the given time.
     */
    private final IBillingCheckCallback mCallback = new IBillingCheckCallback.Stub() {
        @Override
        public void result(int m_type, long u_expiration_date, long gmt_time, String s_hash, int version_code) {
            // The reply is checked against MedicineUtility.signature_check using its gmt_time; on
            // a mismatch nothing is stored and the listener gets isInvalid true with isConnected
            // true.
            if (!MedicineUtility.signature_check(mContext, gmt_time, s_hash)) {
                complete(true, true);
                return;
            }
            // Zero-pads the type to three digits, e.g. 203 becomes "203" and 5 becomes "005",
            // matching the three-character codes compared in the static checks.
            setActivateFlagValue(String.format(java.util.Locale.US, "%03d", m_type));
            setExpiraFlagValue(u_expiration_date);
            complete(false, true);
        }
    };

    /**
     * Asks the PocketMedica home app for the licence. The listener hears once: the answer, or
     * isInvalid and not connected when the app is missing or does not answer in time.
     */
    public void startBillingCheck(){
        synchronized ( mContext ) {
            mCompleteCheck = false;
            Intent intent = new Intent(MedicineInterface.BILLING_SERVICE);
            intent.setPackage(MedicineInterface.HOMEAPP_PACKAGE_NAME);
            try {
                // bindService returns false when no matching service is found, and throws
                // SecurityException when binding is not permitted; both end in complete(true,
                // false).
                mBillingBindService = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                mBillingBindService = false;
            }
        }
        if (!mBillingBindService) {
            complete(true, false);
            return;
        }
        // The timeout only starts after a successful bind; if no answer arrives within
        // CHECK_TIMEOUT, the timer thread completes the check as invalid and not connected.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                complete(true, false);
            }
        }, CHECK_TIMEOUT);
    }

    public void shutdown(){
        synchronized ( mContext ) {
            // Marking completion first means a callback or timer that fires during teardown finds
            // the flag set and does nothing.
            mCompleteCheck = true;
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mService != null) {
                try {
                    mService.unregisterCallback(mCallback);
                } catch (RemoteException e) {
                }
                mService = null;
            }
            // Unbinding only after a successful bind avoids the IllegalArgumentException that
            // unbindService throws for an unregistered connection.
            if (mBillingBindService) {
                mContext.unbindService(mConnection);
                mBillingBindService = false;
            }
        }
    }

    private void complete(final boolean isInvalid, final boolean isConnected){
        synchronized ( mContext ) {
            if (mCompleteCheck)
                return;
        }
        // shutdown sets mCompleteCheck, so a second caller reaching complete afterwards returns at
        // the check above.
        shutdown();
        if (resultListener != null) {
            // The listener call is posted rather than run directly because complete can run on a
            // binder thread or the Timer thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    resultListener.result(isInvalid, isConnected);
                }
            });
        }
    }

	public interface OnAppsBillingCheckResultListener{
		public void result( boolean isInvalid, boolean isConnected );
	}
}
