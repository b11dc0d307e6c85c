package com.veltevio.flplatform.util.frameworks;

import android.content.SharedPreferences;

public class SharedPreferencesCenter
{

    private static SharedPreferencesCenter center;
    private static SharedPreferences prefs = null;

    public SharedPreferencesCenter()
    {
    }

    /**
     * The prefs file is opened only once; calling this before ApplicationUtils.mApplication is set
     * throws NullPointerException.
     */
    public static SharedPreferencesCenter ins()
    {
        if(prefs == null)
            prefs = ApplicationUtils.mApplication.getSharedPreferences("flamingo_game", 0);
        if(center == null)
            center = new SharedPreferencesCenter();
        return center;
    }

    public boolean getLocalBool(String s, boolean flag)
    {
        // Returns the default when the key is absent; a key stored under another type throws
        // ClassCastException.
        return prefs.getBoolean(s, flag);
    }

    public int getLocalInt(String s, int i)
    {
        return prefs.getInt(s, i);
    }

    public String getLocalString(String s, String s1)
    {
        return prefs.getString(s, s1);
    }

    public void setLocalBoolean(String s, boolean flag)
    {
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(s, flag);
        // apply() saves to disk in the background, but getters see the new value at once.
        editor.apply();
    }

    public void setLocalInt(String s, int i)
    {
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(s, i);
        editor.apply();
    }

    public void setLocalString(String s, String s1)
    {
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putString(s, s1);
        editor.apply();
    }

}
