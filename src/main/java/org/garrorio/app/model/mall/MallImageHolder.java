/*
 * Supplies the pages of a full-screen image viewer, one per image URL. createView builds a
 * zoomable image with a PhotoViewAttacher whose single tap asks the owning fragment to exit.
 * updateUI fetches the bitmap and sets it once it arrives. createView must come first, since the
 * attacher and imageView it creates are used by the tap handler and the callback.
 */
package org.garrorio.app.model.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.garrorio.app.control.fragment.mall.MallImageFragment;
import org.garrorio.app.model.config.AppConfig;
import com.android.volley.VolleyError;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.view.convenientbanner.holder.Holder;
import org.garrorio.doll.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MallImageHolder implements Holder<String> {
	private View rootView;
	private ImageView imageView;
	private LayoutInflater inflater;
	private PhotoViewAttacher attacher;
	private MallImageFragment fragment;

	public MallImageHolder(MallImageFragment fragment, LayoutInflater inflater) {
		this.fragment = fragment;
		this.inflater = inflater;
	}

	@Override
	public View createView(Context context) {
		rootView = inflater.inflate(R.layout.adapter_mall_image, null);
		imageView = (ImageView) rootView.findViewById(R.id.image_icon);
		// The placeholder is set before the attacher wraps the view, so it stays visible until the
		// fetched bitmap replaces it.
		imageView.setImageResource(R.drawable.default_mall_detail);
		attacher = new PhotoViewAttacher(imageView);
		attacher.setZoomable(true);
		// The page covers relative_background and the attacher takes its touches, so a single tap
		// beside (or on) the image closes the viewer, as a tap on the background would.
		attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				fragment.exitActivity();
			}
		});
		return rootView;
	}

	@Override
	public void updateUI(Context context, int position, String data) {
		// The request is made with the screen width and height from AppConfig, and the bitmap
		// arrives through a listener rather than a direct displayImage call.
		VolleyManager.getInstance().fetchImage(data, AppConfig.screenWidth, AppConfig.screenHeight, new ImageLoader2.ImageListener() {
			// On error nothing changes, so the page keeps the default_mall_detail placeholder.
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(ImageLoader2.ImageContainer bitmapContainer, boolean isImmediate) {
				// An immediate response can arrive with no bitmap yet, so this guard skips null.
				// It also skips a recycled bitmap, which cannot be drawn.
				if (null != bitmapContainer.getBitmap() && !bitmapContainer.getBitmap().isRecycled()) {
					imageView.setImageBitmap(bitmapContainer.getBitmap());
				}
			}
		});
	}
}
