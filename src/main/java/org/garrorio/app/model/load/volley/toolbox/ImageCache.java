/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by url, evicting least recently
 * used ones once their total bytes pass the limit.
 */
package org.garrorio.app.model.load.volley.toolbox;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片内存缓存: an LruCache using an eighth of the app's memory class, sized by bitmap bytes.
 */
public class ImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public ImageCache(Context context) {
        // Example: a 64 MB memory class gives 64 × 1024 × 1024 / 8 = 8,388,608 bytes.
        super(((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 8);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Counted in bytes, the same unit as the limit.
        return bitmap.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
