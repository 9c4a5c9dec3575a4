/*
 * Lets the user choose a picture through a content chooser, shrinks it while decoding, optionally
 * crops it to a centered square, and writes it as JPEG to one fixed file in the internal cache.
 * pickImage stores the crop choice and starts the chooser. The hosting activity must then pass its
 * result to onActivityResult, which does all the work on the calling thread and ends by
 * broadcasting an ImageInfo with the file's URI, or null. Every pick overwrites the same file, and
 * deleteCache empties its folder.
 */
package org.garrorio.app.model.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.util.FileUtil;

/**
 * 选择本地图片, 结果写入缓存临时文件后通过广播203送出
 */
public class PhotoPicker {
    /**
     * Tells this picker's result apart from any other result the activity receives.
     */
    private static final int REQUEST_PICK = 1001;
    // 解码时图片长边的上限
    private static final int MAX_SIZE = 1024;

    private static PhotoPicker instance;
    /**
     * Set by pickImage and read by the next matching result, so a second pickImage call before the
     * result arrives changes how that result is cropped.
     */
    private boolean crop;

    public static PhotoPicker getInstance() {
        if (instance == null) {
            synchronized (PhotoPicker.class) {
                if (instance == null) {
                    instance = new PhotoPicker();
                }
            }
        }
        return instance;
    }

    /**
     * Started from the activity, so the result reaches BaseActivity.onActivityResult.
     */
    public void pickImage(Activity activity, boolean crop) {
        this.crop = crop;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * Receives every result of every activity; only a successful pick of our own request is
     * handled. A picture that cannot be read is sent as null, which the receivers report as a
     * failure.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes, a cancelled chooser or missing data return without any broadcast.
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ImageInfo imageInfo = null;
        try {
            Uri uri = data.getData();
            // 先读尺寸, 按长边取采样率
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Keeps doubling while the long side divided by the next factor is still at least
            // MAX_SIZE. A 4000-pixel long side stops at 2, because 4000 / 4 = 1000, and decodes to
            // 2000 pixels. A 1500-pixel side stays at 1.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();

            // 裁剪为居中的正方形
            if (crop) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                // A 1200 by 800 image gives a side of 800, cut from x 200 and y 0.
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            }

            File dir = new File(FileUtil.getCacheDirectory(activity, false) + AppConfig.tempDir);
            dir.mkdirs();
            File file = new File(dir, AppConfig.tempFileName);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();

            imageInfo = new ImageInfo();
            imageInfo.setUri(Uri.fromFile(file).toString());
        } catch (Exception e) {
            imageInfo = null;
        }
        RefreshBroadcaster.notifyImageUpdate(imageInfo);
    }

    public void deleteCache() {
        FileUtil.clearDirectory(FileUtil.getCacheDirectory(AppConfig.getContext(), false) + AppConfig.tempDir);
    }
}
