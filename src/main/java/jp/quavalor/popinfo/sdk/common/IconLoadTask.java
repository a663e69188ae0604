/*
 * Fetches an icon on a new background thread and decodes the saved file into a bitmap. It then
 * posts back to the view's thread to set either that bitmap or the no-icon drawable.
 */
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Downloads a message icon off the main thread and shows it; a failed download shows the no-icon
 * image.
 */
final class IconLoadTask {
    private final Context context;
    private final String url;
    private final ImageView imageView;

    IconLoadTask(Context context, String url, ImageView imageView) {
        this.context = context;
        this.url = url;
        this.imageView = imageView;
    }

    void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download is kept in app-private storage under the name toSafeFileName gives
                // the URL, so decoding reads that same name back; decodeFile also yields null for
                // a file it cannot decode, which falls through to the no-icon image.
                final Bitmap bitmap = PopinfoUtils.downloadIcon(context, url)
                        ? BitmapFactory.decodeFile(context.getFileStreamPath(PopinfoUtils.toSafeFileName(url)).getPath())
                        : null;
                // Views may only be changed on their UI thread, hence the post rather than setting
                // the image from this worker.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageResource(PopinfoUtils.getResourceId(context, "popinfo_no_icon", "drawable"));
                        }
                    }
                });
            }
        }).start();
    }
}
