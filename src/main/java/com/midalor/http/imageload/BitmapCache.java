/*
 * Gives Volley's ImageLoader an in-memory cache of bitmaps keyed by URL, evicting the least
 * recently used entries once their total size passes a byte budget.
 */
package com.midalor.http.imageload;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {

    int maxSize = 10 * 1024 * 1024;

    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(maxSize) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Size is counted in bytes, matching the 10 MiB maxSize: a 1000×1000 ARGB_8888 bitmap
            // has 4000 row bytes, so it counts 4,000,000 and only two fit.
            return value.getRowBytes() * value.getHeight();
        }
    };

    @Override
    public Bitmap getBitmap(String s) {
        return cache.get(s);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
