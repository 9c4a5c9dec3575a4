package org.garrorio.app.model.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Image encoding for uploads and view capture for sharing.
 */
public class ImageUtil {
    // 上传图片的最长边上限
    private static final int MAX_SIDE = 800;

    /**
     * Decodes the file scaled down by a power of two until the longer side is at most MAX_SIDE,
     * and returns it as JPEG in Base64 without line breaks.
     */
    public static String bitmapToBase64(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        // Halves until the long side fits. A 3000 px side goes through sample 1, 2, then 4, and
        // decodes to 750 px.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        // Recycled after compressing; the JPEG bytes are already in the stream.
        bitmap.recycle();
        // NO_WRAP leaves out the line breaks that Base64.DEFAULT inserts every 76 characters.
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Draws a laid-out view into a bitmap of its size.
     */
    public static Bitmap captureView(View view) {
        // A width or height of 0 makes createBitmap throw, so the view must be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
