/*
 * Wraps one SharedPreferences key with a fixed value type so callers read and write it as T
 * without choosing the matching get or put call. The static factories pair T with a ValueType tag,
 * and setValue and getValue switch on that tag to cast T to the boxed type the SharedPreferences
 * methods take. The private constructor keeps the tag and T consistent, since a mismatch would
 * only show up as a ClassCastException at run time.
 */
package app.recordtv.library.helpers;

import android.content.SharedPreferences;

import java.util.Set;

public class PreferencesValue<T> {
	
    private static final String TAG = PreferencesValue.class.getName(); 

    private enum ValueType {
        Boolean,
        Float,
        Int,
        Long,
        String,
        StringSet
    }
    
    public static PreferencesValue<Integer> intValue(SharedPreferences prefs, String key) {
    	return new PreferencesValue<Integer>(prefs, key, ValueType.Int);
    }
    
    public static PreferencesValue<Boolean> boolValue(SharedPreferences prefs, String key) {
    	return new PreferencesValue<Boolean>(prefs, key, ValueType.Boolean);
    }
    
    public static PreferencesValue<Float> floatValue(SharedPreferences prefs, String key) {
    	return new PreferencesValue<Float>(prefs, key, ValueType.Float);
    }
    
    public static PreferencesValue<Long> longValue(SharedPreferences prefs, String key) {
    	return new PreferencesValue<Long>(prefs, key, ValueType.Long);
    }
    
    public static PreferencesValue<String> stringValue(SharedPreferences prefs, String key) {
    	return new PreferencesValue<String>(prefs, key, ValueType.String);
    }
    
    public static PreferencesValue<Set<String>> stringSetValue(SharedPreferences prefs, String key) {
    	return new PreferencesValue<Set<String>>(prefs, key, ValueType.StringSet);
    }
    
    private SharedPreferences mPreferences;
    private String mKey;
    private ValueType mValueType;
    
    private PreferencesValue(SharedPreferences prefs, String key, ValueType valueType) {
        mPreferences = prefs;
        mKey         = key; 
        mValueType   = valueType;
    }
    
	@SuppressWarnings("unchecked")
	public void setValue(T value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        
        if (value == null) {
        	editor.remove(mKey);
        } else {
            switch (mValueType) {
                case Boolean:
                    editor.putBoolean(mKey, (Boolean) value);
                    break;
                case Float:
                    editor.putFloat(mKey, (Float) value);
                    break;
                case Int:
                    editor.putInt(mKey, (Integer) value);
                    break;
                case Long:
                    editor.putLong(mKey, (Long) value);
                    break;
                case String:
                    editor.putString(mKey, (String) value);
                    break;
                case StringSet:
                    editor.putStringSet(mKey, (Set<String>) value);
                    break;
            }
        }
        
        editor.apply();
	}
	
    @SuppressWarnings("unchecked")
	public T getValue(T defaultValue) {
        T temp = defaultValue;
        
        switch (mValueType) {
	        case Boolean:
	            temp = (T)Boolean.valueOf(mPreferences.getBoolean(mKey, (Boolean) defaultValue));
	            break;
	        case Float:
	            temp = (T)Float.valueOf(mPreferences.getFloat(mKey, (Float) defaultValue));
	            break;
	        case Int:
	            temp = (T)Integer.valueOf(mPreferences.getInt(mKey, (Integer) defaultValue));
	            break;
	        case Long:
	            temp = (T)Long.valueOf(mPreferences.getLong(mKey, (Long) defaultValue));
	            break;
	        case String:
	            temp = (T)mPreferences.getString(mKey, (String) defaultValue);
	            break;
	        case StringSet:
	            temp = (T)mPreferences.getStringSet(mKey, (Set<String>) defaultValue);
	            break;
        }
        
        return temp;
	}

    /**
     * Passes a null default, so it returns null for a missing String or StringSet key; for the
     * other types call getValue(defaultValue) instead, because of the unboxing above.
     */
    public T getValue() {
    	return getValue(null);
    }
}
