/*
 * Keeps bitmaps by string key in one static map shared across the process; getImage returns null
 * for an absent key, and clearCache starts a new empty map.
 */
package tk2013.pokesupport;

import android.graphics.Bitmap;

import java.util.HashMap;

class ImageCache {
    private static HashMap<String,Bitmap> cache = new HashMap<>();
    public static Bitmap getImage(String key){
        if(cache.containsKey(key)) return cache.get(key);
        return null;
    }

    public static void setImage(String key,Bitmap img){
        cache.put(key,img);
    }
    public static void clearCache(){
        cache=null;
        cache = new HashMap<>();
    }
}
