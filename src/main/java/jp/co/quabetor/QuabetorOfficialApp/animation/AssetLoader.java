/*
 * Keeps one decoded bitmap per drawable id in a static map guarded by the class lock. load stores
 * the context and decodes every id in Scene.DRAWABLES. get decodes on demand, so after release
 * recycles and clears everything, later calls decode fresh copies as long as the context is set.
 */
package jp.co.quabetor.QuabetorOfficialApp.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

/**
 * Loads the parallax pictures once and shares them between the actors; after release they are
 * loaded again when next asked for.
 */
public final class AssetLoader {

    private static Context context;
    private static final SparseArray<Bitmap> bitmaps = new SparseArray<>();

    public static synchronized void load(Context appContext) {
        context = appContext;
        for (int id : Scene.DRAWABLES) {
            get(id);
        }
    }

    public static synchronized Bitmap get(int drawableId) {
        Bitmap bitmap = bitmaps.get(drawableId);
        // Before load has stored a context, nothing is decoded, and get returns the cached bitmap
        // or null.
        if ((bitmap == null || bitmap.isRecycled()) && context != null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
            bitmaps.put(drawableId, bitmap);
        }
        return bitmap;
    }

    public static synchronized void release() {
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.valueAt(i);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }
}
