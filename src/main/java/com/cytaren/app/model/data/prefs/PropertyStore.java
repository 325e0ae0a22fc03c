/*
 * Stores string key-value pairs in a private SharedPreferences file through one lazily created,
 * app-wide instance. The API classes use request URLs as keys to keep raw responses.
 */
package com.cytaren.app.model.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.cytaren.app.control.CytarenApplication;

public class PropertyStore
{
	private static final String PREF_NAME = "property";

	private SharedPreferences preferences;

	private static PropertyStore _instance = null;
	/**
	 * On the first call, creates the instance under the class lock; later calls return the same
	 * object. The application context must already be available.
	 */
	public static PropertyStore getInstance() {
		if (_instance == null) {
	    synchronized (PropertyStore.class) {
        if (_instance == null) {
        	_instance = new PropertyStore();
        }
      }
    }
    return _instance;
	}
	
	private PropertyStore(){
		preferences = CytarenApplication.getAppContext().getSharedPreferences(PREF_NAME,
      Context.MODE_PRIVATE);
	}
	
  public final void clear()
  {
    // commit writes synchronously and its boolean result is ignored; this removes every stored
    // response.
    preferences.edit().clear().commit();
  }

	public final String getString(String key)
	{
		// Returns null when the key has never been stored.
		return preferences.getString(key, null);
	}

	public final void putString(String key, String value)
	{
		// Writes synchronously; storing an existing key replaces its value.
		preferences.edit().putString(key, value).commit();
	}
}
