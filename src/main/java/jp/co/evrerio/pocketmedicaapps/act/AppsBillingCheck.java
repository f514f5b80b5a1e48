package jp.co.evrerio.pocketmedicaapps.act;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;

import org.joda.time.DateTime;

public class AppsBillingCheck {

	private static final String TAG = AppsBillingCheck.class.getName();
	
    private Context mContext;
    private Handler mHandler;
    
    private OnAppsBillingCheckResultListener resultListener;
    
    /** Timer*/
	private Timer mTimer = null;
    
    /** Flag of Bind service*/
    private boolean mBillingBindService;
    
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
    	SharedPreferencesAccessor.getInstance(context).remove(MedicineInterface.SHARED_PREFERENCES_KEY_ACTIVATION_FLAG);
    	SharedPreferencesAccessor.getInstance(context).remove(MedicineInterface.SHARED_PREFERENCES_KEY_EXPIRATION_DATE);
    }
    
    public boolean isChecking(){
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
	public interface OnAppsBillingCheckResultListener{
		public void result( boolean isInvalid, boolean isConnected );
	}
}
