/*
 * Wraps one SharedPreferences file, chosen once at construction from the context held by
 * CtxHolder, with typed getters and setters. Each setter opens its own editor and applies a single
 * change. Doubles are kept as strings because SharedPreferences has no double type.
 */
package com.cynonex.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cynonex.utils.CtxHolder;

import java.util.Set;

public class BasePrefs {
    private final SharedPreferences mPreferences;
    private final String mName;

    /**
     * A null or empty name selects the app's default preferences file and leaves mName null; any
     * other name opens a private file of that name.
     */
    public BasePrefs(String name) {
        Context context = CtxHolder.getContext();
        if(TextUtils.isEmpty(name)){
            mName = null;
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }else{
            mName = name;
            mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }

    public void removeParam(String key){
        // apply() updates the in-memory values at once and writes to disk in the background. A get
        // right after a set sees the new value, but a process death before the write can lose it.
        mPreferences.edit().remove(key).apply();
    }

    public void setBool(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBool(String key, boolean def) {
        return mPreferences.getBoolean(key, def);
    }

    public void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int def) {
        return mPreferences.getInt(key, def);
    }

    public void setLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long def) {
        return mPreferences.getLong(key, def);
    }

    public void setFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public float getFloat(String key, float def) {
        return mPreferences.getFloat(key, def);
    }

    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String def){
        return mPreferences.getString(key, def);
    }

    public void setStringSet(String key, Set<String> value){
        mPreferences.edit().putStringSet(key, value).apply();
    }

    public Set<String> getStringSet(String key, Set<String> def){
        return mPreferences.getStringSet(key, def);
    }


    public void setDouble(String key, double value) {
        // Stored as text, for example 1.5 becomes "1.5", so that getDouble can parse it back.
        mPreferences.edit().putString(key, String.valueOf(value)).apply();
    }

    public double getDouble(String key, double def) {
        final String stringValue = mPreferences.getString(key, null);
        // Absent or empty text yields def. Any other text goes to Double.parseDouble, which throws
        // NumberFormatException if the text is not a number. getString itself throws
        // ClassCastException if the key holds a value that is not a string.
        if(TextUtils.isEmpty(stringValue)){
            return def;
        }else{
            return Double.parseDouble(stringValue);
        }
    }

}
