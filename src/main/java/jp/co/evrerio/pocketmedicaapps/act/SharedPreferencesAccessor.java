/*
 * Process-wide wrapper around one private SharedPreferences file named by
 * MedicineInterface.MEDICINE_PREFERENCES, reading and writing long and String values by key.
 */
package jp.co.evrerio.pocketmedicaapps.act;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The licence state that the PocketMedica home app reports, kept in MEDICINE_PREFERENCES.
 */
public class SharedPreferencesAccessor {

	private static SharedPreferencesAccessor sInstance;

	private final SharedPreferences mPreferences;

	private SharedPreferencesAccessor(Context context){
		// The application context keeps the singleton from holding on to an Activity; only the
		// first caller's context is ever used.
		mPreferences = context.getApplicationContext().getSharedPreferences(MedicineInterface.MEDICINE_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * synchronized so that two threads racing on the first call still get a single instance.
	 */
	public static synchronized SharedPreferencesAccessor getInstance(Context context){
		if( sInstance == null )
			sInstance = new SharedPreferencesAccessor(context);
		return sInstance;
	}

	/**
	 * Reading a key that was stored as the other type throws ClassCastException rather than
	 * returning defValue.
	 */
	public long getValue(String key, long defValue){
		return mPreferences.getLong(key, defValue);
	}

	public String getValue(String key, String defValue){
		return mPreferences.getString(key, defValue);
	}

	public void setValue(String key, long value){
		// apply() updates memory at once and writes to disk in the background, so a following
		// getValue already sees the new value.
		mPreferences.edit().putLong(key, value).apply();
	}

	public void setValue(String key, String value){
		mPreferences.edit().putString(key, value).apply();
	}

	public void remove(String key){
		mPreferences.edit().remove(key).apply();
	}
}
