/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by URL. Both the budget and each
 * entry are measured in kilobytes, so LruCache evicts the least recently used images once their
 * total exceeds the budget.
 */
package si.branevia.infohub.Helpers;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for Volley's ImageLoader, sized to an eighth of the VM's memory (in kilobytes).
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public static int getDefaultLruCacheSize() {
        // For example, a maxMemory of 256 MB is 262144 KB, and one eighth of that gives a budget
        // of 32768 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return maxMemory / 8;
    }

    public LruBitmapCache() {
        super(getDefaultLruCacheSize());
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // The integer division rounds down, so a bitmap under 1 KB counts as 0 toward the budget.
        return value.getRowBytes() * value.getHeight() / 1024;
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
