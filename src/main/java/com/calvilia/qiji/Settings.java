/*
 * Static wrapper over the private shared preference file. setSettings must be called with a
 * Context before any read or write, because every other method uses the stored SharedPreferences.
 */
package com.calvilia.qiji;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
	
	public static final String APP_DATA = "qiji_preference";
	
	private static final String BLOCK_PAYMENT = "block_payment";
	
	private static SharedPreferences settings;
	private static SharedPreferences.Editor editor;
	
	public static void setSettings(Context context) {
		Settings.settings = context.getSharedPreferences(APP_DATA, Context.MODE_PRIVATE);
	}
	
	/**
	 * Chooses the typed put from the value's runtime class; anything that is not Boolean, Float,
	 * Integer or Long is cast to String, so values of other types fail the cast. commit writes
	 * synchronously.
	 */
	public static void putValue(String key, Object value) {
        editor = settings.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    public static boolean getBlockPayment() {
    	// Payment counts as blocked until false has been stored.
    	return settings.getBoolean(BLOCK_PAYMENT, true);
    }
    
    public static void setBlockPayment(boolean block) {
    	putValue(BLOCK_PAYMENT, block);
    }
    
}
