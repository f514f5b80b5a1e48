/*
 * Provides static helpers for the stored activation flag, the network state and the reply check.
 * signature_check rebuilds the expected hash with getHash from the app's signing signature and a
 * time value, and compares it with the hash received.
 */
package jp.co.evrerio.pocketmedicaapps.act;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MedicineUtility {
	
    /**
     * The flag "203" maps to MONTHLY_APP_MEMBER (1); any other value, including the "000" default
     * for an absent key, maps to MONTHLY_APP_NOT_MEMBER (2).
     */
    public static int isMonthlyMember( Context context ){
    	String act_flag = SharedPreferencesAccessor.getInstance(context).getValue( MedicineInterface.SHARED_PREFERENCES_KEY_ACTIVATION_FLAG, "000" );
    	if(act_flag.equals("203"))
    		return MedicineInterface.MONTHLY_APP_MEMBER;
    	else
    		return MedicineInterface.MONTHLY_APP_NOT_MEMBER;
      }
    
    public static boolean isConnected ( Context context ){
    	NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    	// getActiveNetworkInfo returns null when there is no active network, which is reported as
    	// not connected.
    	if ( info == null )
    		return false;
    	else 
    		return info.isConnected();
    }
    
    public static boolean signature_check( Context context, final long curr_time, final String hash ) {
    	PackageManager pm = context.getPackageManager();
    	PackageInfo pInfo = null;
    	String sig = "";
    	try {
    		pInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
    		Signature[] sigs = pInfo.signatures; 
    		// Each pass overwrites sig, so the hash input uses the last signature in the array.
    		for (int i = 0; i < sigs.length; i++) {
    			sig = sigs[i].toCharsString();
    		}
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    		return false;
    	}

    	// The hash input is the signature string followed by the decimal digits of curr_time, e.g.
    	// sig + "12345"; the comparison is exact and case-sensitive against the lowercase hex from
    	// getHash.
    	String chash = MedicineUtility.getHash(sig + curr_time);
    	if(chash.equals(hash)) 
    		return true; 
    	else 
    		return false;
     }
    
    public static String getHash(String org) {
        // Create MD5 Hash
        MessageDigest digest;
        try {
        	digest = java.security.MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
       		return null;
        }
    	
        digest.reset();
        // getBytes uses the platform default charset, so both sides must encode the input the same
        // way to get equal hashes.
        digest.update(org.getBytes());
        byte[] a = digest.digest();
        int len = a.length;
        // MD5 gives 16 bytes, so the capacity is 32, two hex characters per byte.
        StringBuffer sb = new StringBuffer(len << 1);
        for (int i = 0; i < len; i++) {
        	// Each byte is split into high and low nibbles; e.g. byte 0xA3 gives forDigit(10) 'a'
        	// then forDigit(3) '3', always lowercase and zero-padded to two characters.
        	sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
         	sb.append(Character.forDigit(a[i] & 0x0f, 16));
        }
        return sb.toString();
      }      
}
