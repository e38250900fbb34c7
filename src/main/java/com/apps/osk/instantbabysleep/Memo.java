/*
 * Wraps one SharedPreferences file and its single editor in static fields, so the constructor must
 * run before any static method, and only the first construction picks the file. Writes only stage
 * values on the shared editor; Save adds a validator flag and persists everything. The constructor
 * sets IsValid from that flag. A read or write that throws removes its key and commits, and a
 * failed read returns the caller's default.
 */
package com.apps.osk.instantbabysleep;

import android.content.Context;
import android.content.SharedPreferences;

public class Memo 
{
    private static SharedPreferences sharedPref;
    private static SharedPreferences.Editor sharedEdit;
    private static final String TAG = "MEMO";
    /**
     * Set only by the constructor and cleared by Delete; Save writes the flag but does not set
     * this field true.
     */
    public static boolean IsValid;
    private static final String VALIDATOR = "SAVED_BEFORE_ONCE";


    /**
     * Later calls with a different name still use the file opened first, because both fields are
     * kept once set.
     */
    public Memo(Context context, String memo)
    {
        if (sharedPref == null) 
            sharedPref = context.getSharedPreferences(
                    memo, Context.MODE_PRIVATE);
        if (sharedEdit == null)
            sharedEdit = sharedPref.edit();
        if (Contains(VALIDATOR))    //else = флаг не найден
            IsValid = Read(VALIDATOR, false);
        else
            IsValid = false;
    }

    public static boolean Contains(String key)
    {
        return sharedPref.contains(key);
    }

    /**
     * A commit in the catch also persists every other change already staged on the shared editor.
     */
    public static void Write(String key, String value) 
    {
        try 
        {
        sharedEdit.putString(key, value);
        } 
        catch (Exception e)
        {
            sharedEdit.remove(key).commit();   // remove k v pair  
        }
    }
    
    public static void Write(String key, int value) 
    {
        try 
        {
        sharedEdit.putInt(key, value);
        } 
        catch (Exception e)
        {
            sharedEdit.remove(key).commit();   // remove k v pair
        }
    }

    public static void WriteLong(String key, long value)
    {
        try
        {
            sharedEdit.putLong(key, value);
        }
        catch (Exception e)
        {
            sharedEdit.remove(key).commit();   // remove k v pair
        }
    }
    
    public static void Write(String key, boolean value) 
    {
        try 
        {
        sharedEdit.putBoolean(key, value);
        } 
        catch (Exception e) 
        {
            sharedEdit.remove(key).commit();   // remove k v pair
        }
    }
    
    /**
     * getInt throws if the key holds another type; for example, reading an int from a key holding
     * a string deletes that string and returns defaultValue.
     */
    public static int Read(String key, int defaultValue) 
    {
        try 
        {
        return sharedPref.getInt(key, defaultValue);
        } 
        catch (Exception e) 
        {
            sharedEdit.remove(key).commit();   // remove k v pair
            return defaultValue; // if error
        }
    }
    
    public static String Read(String key, String defaultValue) 
    {
        try 
        {
        return sharedPref.getString(key, defaultValue);
        } 
        catch (Exception e) 
        {
            sharedEdit.remove(key).commit();   // remove k v pair
            return defaultValue; // if error
        }
    }
    
    public static boolean Read(String key, boolean defaultValue) 
    {
        try 
        {
        return sharedPref.getBoolean(key, defaultValue);
        } 
        catch (Exception e) 
        {
            sharedEdit.remove(key).commit();   // remove k v pair
            return defaultValue; // if error
        }
    }

    public static long ReadLong(String key, long defaultValue)
    {
        try
        {
            return sharedPref.getLong(key, defaultValue);
        }
        catch (Exception e)
        {
            sharedEdit.remove(key).commit();   // remove k v pair
            return defaultValue; // if error
        }
    }

    /**
     * The validator is staged in the same batch as the data, so the next construction sees IsValid
     * true only after this has run.
     */
    public static void Save()
    {
        sharedEdit.putBoolean(VALIDATOR, true);
        sharedEdit.apply();
        sharedEdit.commit();
    }

    /**
     * Clearing and committing removes every key, the validator included, so a later construction
     * also reads IsValid as false.
     */
    public static void Delete()
    {
        IsValid = false;
        sharedEdit.clear();
        sharedEdit.commit();
    }

}
