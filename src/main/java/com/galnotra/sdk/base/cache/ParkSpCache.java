/*
 * Wraps a named private SharedPreferences file as a ParkICache. Every method opens the preferences
 * lazily on first use and reuses them afterwards. Writes go through apply or commit according to
 * isApply. In apply mode, remove and save return false even though the write is queued, so their
 * result reports success only in commit mode.
 */
package com.galnotra.sdk.base.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class ParkSpCache implements ParkICache {
    private Context mContext;
    /**
     * False by default, meaning synchronous commit, whose result is returned to callers.
     */
    private boolean isApply = false;
    private SharedPreferences sp;
    private String mSpName;

    public ParkSpCache(Context context, String spName){
        this.mContext = context;
        this.mSpName = spName;
    }

    /**
     * Affects only the writes that follow the call.
     */
    public void setApply(boolean apply) {
        isApply = apply;
    }

    @Override
    public void clear(){
        if(sp == null){
            sp = mContext.getSharedPreferences(mSpName,Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sp.edit().clear();

        if(isApply){
            editor.apply();
        }else{
            editor.commit();
        }
    }

    @Override
    public boolean contains(String key){
        if(sp == null){
            sp = mContext.getSharedPreferences(mSpName,Context.MODE_PRIVATE);
        }
        return sp.contains(key);
    }

    @Override
    public boolean removeObjectForKey(String key){
        if(sp == null){
            sp = mContext.getSharedPreferences(mSpName,Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor =  sp.edit().remove(key);
        if(isApply){
            editor.apply();
        }else{
            return  editor.commit();
        }
        // Reached only in apply mode, where no result is known.
        return false;
    }

    @Override
    public <T> boolean saveObjectForKey(String key, T obj){

        if(sp == null){
            sp = mContext.getSharedPreferences(mSpName,Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = null;

        // Only Boolean, String, Integer, Long and Float are stored. For null or any other type,
        // such as Double, editor stays null, nothing is written and false is returned.
        if(obj instanceof Boolean){
            editor = sp.edit().putBoolean(key,(Boolean) obj);
        }
        if(obj instanceof String){
            editor = sp.edit().putString(key,(String)obj);
        }

        if(obj instanceof Integer){
            editor = sp.edit().putInt(key,(Integer)obj);
        }

        if(obj instanceof Long){
            editor = sp.edit().putLong(key,(Long)obj);
        }

        if(obj instanceof Float){
            editor = sp.edit().putFloat(key,(Float) obj);
        }

        if(editor!=null){
            if(isApply){
                editor.apply();
            }else{
                return  editor.commit();
            }
            return false;
        }else{
            return false;
        }


    }

    @Override
    public <T> T getObjectForKey(String key, T defaultValue){
        if(sp == null){
            sp = mContext.getSharedPreferences(mSpName,Context.MODE_PRIVATE);
        }
        // The runtime type of the default picks the typed getter, so a default of 0 calls getInt.
        // If the key holds another type, the SharedPreferences getter throws ClassCastException. A
        // null default, or one of an unsupported type, is returned without reading.
        T result = defaultValue;
        if(defaultValue instanceof Boolean){
            result = (T)(Object) sp.getBoolean(key,(Boolean) defaultValue);
        }
        if(defaultValue instanceof String){
            result = (T)sp.getString(key,(String) defaultValue);
        }
        if (defaultValue instanceof Float){
            result = (T)(Object)sp.getFloat(key,(Float)defaultValue);
        }
        if(defaultValue instanceof Long){
            result = (T)(Object)sp.getLong(key,(Long) defaultValue);
        }
        if (defaultValue instanceof Integer){
            result = (T)(Object)sp.getInt(key,(Integer) defaultValue);
        }
        return result;
    }
}
