/*
 * Reads and writes game settings in the private "flamingo_game" SharedPreferences file through a
 * lazily created singleton. ins() must be called first, since it opens the file, and
 * ApplicationUtils.mApplication must already be set by then.
 */
package com.veltevio.flplatform.util.frameworks;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesCenter
{

    private static SharedPreferencesCenter center;
    private static SharedPreferences prefs = null;

    public static SharedPreferencesCenter ins()
    {
        if(prefs == null)
            prefs = ApplicationUtils.mApplication.getSharedPreferences("flamingo_game", Context.MODE_PRIVATE);
        if(center == null)
            center = new SharedPreferencesCenter();
        return center;
    }

    public boolean getLocalBool(String key, boolean defaultValue)
    {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getLocalInt(String key, int defaultValue)
    {
        return prefs.getInt(key, defaultValue);
    }

    public String getLocalString(String key, String defaultValue)
    {
        return prefs.getString(key, defaultValue);
    }

    public void setLocalBoolean(String key, boolean value)
    {
        // Each setter writes one key with its own editor; apply() makes the value visible to later
        // reads at once and saves to disk in the background.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void setLocalInt(String key, int value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void setLocalString(String key, String value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
