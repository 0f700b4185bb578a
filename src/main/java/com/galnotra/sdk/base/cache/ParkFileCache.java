/*
 * Stores string values as files, one per key, named by the key inside the directory given to the
 * constructor. saveObjectForKey replaces the file with the string's bytes, getObjectForKey reads
 * the whole file back as text, and removeObjectForKey deletes it. clear does nothing.
 */
package com.galnotra.sdk.base.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class ParkFileCache implements ParkICache {
    private Context mContext;
    private String mFilePath;
    public ParkFileCache(Context context,String filePath){
        this.mContext = context;
        this.mFilePath = filePath;
    }

    @Override
    public boolean contains(String key) {
        // The key is used directly as the file name under mFilePath.
        File f = new File(this.mFilePath,key);
        return  f.exists();
    }

    @Override
    public <T> T getObjectForKey(String key, T defaultValue) {
        File filesDir = new File(mFilePath);
        File file = new File(filesDir, key);
        StringBuffer strBuffer = new StringBuffer();
        try {
            if(file.exists()){
                BufferedReader reader = new BufferedReader(new FileReader(file));
                int len;
                // Reads in chunks of 8094 chars until read reports the end of the file.
                char[] tmp = new char[8094];
                while ((len = reader.read(tmp)) > 0){
                    strBuffer.append(tmp, 0, len);
                }
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing file, an empty file or a read error all yield defaultValue. Otherwise the text
        // is cast unchecked to T, so callers should ask for a String.
        if(!TextUtils.isEmpty(strBuffer.toString())){
            return  (T)strBuffer.toString();
        }
        return defaultValue;
    }

    @Override
    public boolean removeObjectForKey(String key) {
        File f = new File(mFilePath,key);
        if(f.exists()){
            // False both when the file is absent and when deletion fails.
            return f.delete();
        }
        return false;
    }

    @Override
    public <T> boolean saveObjectForKey(String key, T obj) {
        File f = new File(mFilePath,key);
        // 如果文件已经存在，那么就删除原先的文件
        try{
            if(!f.exists()){
                f.createNewFile();
            }else{
                f.delete();
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            // obj must be a String, because the cast throws for other types and only IOException
            // is caught. The bytes use the platform default charset, which FileReader also uses on
            // reading.
            fos.write(((String) obj).getBytes());
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void clear() {
    }
}
