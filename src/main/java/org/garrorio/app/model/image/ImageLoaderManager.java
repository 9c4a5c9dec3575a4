package org.garrorio.app.model.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.garrorio.app.control.MyApplication;

/**
 * Universal-Image-Loader, configured once from the app context; one displayImage overload keeps
 * a null options argument unambiguous.
 */
public class ImageLoaderManager {
    private static ImageLoaderManager instance;
    private ImageLoader imageLoader;

    private ImageLoaderManager() {
        imageLoader = ImageLoader.getInstance();
        // init runs only in the constructor, which getInstance calls at most once per instance.
        imageLoader.init(ImageLoaderConfiguration.createDefault(MyApplication.getAppContext()));
    }

    public static ImageLoaderManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from building
        // two loaders.
        if (instance == null) {
            synchronized (ImageLoaderManager.class) {
                if (instance == null) {
                    instance = new ImageLoaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null options fall back to the loader's defaults.
     */
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        imageLoader.displayImage(uri, imageView, options);
    }
}
