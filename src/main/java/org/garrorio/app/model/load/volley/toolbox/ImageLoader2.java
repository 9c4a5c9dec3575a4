package org.garrorio.app.model.load.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's ImageLoader plus a listener that checks the view's tag, rounds corners and fades in.
 */
public class ImageLoader2 extends ImageLoader {

    public ImageLoader2(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    /**
     * Shows defaultImage while loading and errorImage (when non-zero) on error. The bitmap is set
     * only while the view's tag still equals url, so a recycled view keeps its newer image.
     * A radius above 0 rounds the corners (in px); fadeIn or circleFadeIn fades in a bitmap
     * that did not come from the memory cache.
     */
    public static ImageListener createImageListener(final String url, final ImageView view, final float radius,
                                                    final int errorImage, final int defaultImage,
                                                    final boolean fadeIn, final boolean circleFadeIn) {
        return new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With errorImage 0, a failed load leaves whatever the view already showed.
                if (errorImage != 0 && url.equals(view.getTag())) {
                    view.setImageResource(errorImage);
                }
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // The view's tag must be set to url before the request. Otherwise no response is
                // ever shown.
                if (!url.equals(view.getTag())) {
                    return;
                }
                Bitmap bitmap = response.getBitmap();
                // Volley reports a first response with a null bitmap when the image is not cached;
                // the real bitmap follows later.
                if (bitmap == null) {
                    // 加载中显示默认图
                    if (defaultImage != 0) {
                        view.setImageResource(defaultImage);
                    }
                    return;
                }
                if (radius > 0) {
                    bitmap = roundCorners(bitmap, radius);
                }
                view.setImageBitmap(bitmap);
                // isImmediate is true for a memory-cache hit, which is shown without fading.
                // fadeIn and circleFadeIn give the same 300 ms fade.
                if ((fadeIn || circleFadeIn) && !isImmediate) {
                    AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                    animation.setDuration(300);
                    view.startAnimation(animation);
                }
            }
        };
    }

    private static Bitmap roundCorners(Bitmap source, float radius) {
        // The output is always ARGB_8888 at the source size, so the cut corners are transparent. A
        // 200x100 source gives a new 80,000-byte bitmap next to the original.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius is in pixels on both axes. Anything above half the shorter side turns that
        // side into a semicircle.
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }
}
