/*
 * Reads and writes announcement fields in the "Announcements" shared preferences and prefixes
 * every key with the value passed to setPrefix. Writes go through one editor, so a save runs
 * initiateSaving, then the setters, then completeSaving, which applies the batch asynchronously;
 * the setters need initiateSaving to have run first. Dates are stored as strings in the dateFormat
 * pattern.
 */
package com.mitavik.mobile.lingvo.communication.announcements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.mitavik.mobile.lingvo.application.LingvoApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AnnouncementStorage
{
    public enum Key
    {
        ANNOUNCEMENT_EXISTS
    }

    @SuppressLint("SimpleDateFormat")
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    public final SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public String prefix;

    public AnnouncementStorage()
    {
        preferences = LingvoApplication.getContext().getSharedPreferences("Announcements", Context.MODE_PRIVATE);
    }

    public boolean announcementExists()
    {
        // The prefix is added twice for the exists flag, here and again in getBoolean;
        // setAnnouncementState does the same, so both use the same key.
        return getBoolean(prefix + Key.ANNOUNCEMENT_EXISTS);
    }

    public void completeSaving()
    {
        editor.apply();
    }

    public boolean getBoolean(String key)
    {
        return preferences.getBoolean(prefix + key, false);
    }

    public Date getDate(String key)
    {
        try {
            // A missing or unparseable value gives null.
            return dateFormat.parse(preferences.getString(prefix + key, ""));
        } catch (ParseException ignore) {}
        return null;
    }

    public int getInteger(String key)
    {
        return preferences.getInt(prefix + key, 0);
    }

    public String getString(String key, String defaultValue)
    {
        return preferences.getString(prefix + key, defaultValue);
    }

    @SuppressLint("CommitPrefEdits")
    public void initiateSaving()
    {
        editor = preferences.edit();
    }

    public void setAnnouncementState(boolean exists)
    {
        setBoolean(prefix + Key.ANNOUNCEMENT_EXISTS, exists);
    }

    public void setBoolean(String key, boolean value)
    {
        editor.putBoolean(prefix + key, value);
    }

    public void setDate(String key, Date value)
    {
        editor.putString(prefix + key, value == null ? null : dateFormat.format(value));
    }

    public void setInteger(String key, int value)
    {
        editor.putInt(prefix + key, value);
    }

    public void setPrefix(String value)
    {
        prefix = value;
    }

    public void setString(String key, String value)
    {
        editor.putString(prefix + key, value);
    }
}
