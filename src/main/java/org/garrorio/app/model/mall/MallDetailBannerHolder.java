/*
 * Supplies the banner pages of a goods detail view, one per image URL string. createView inflates
 * a single-image layout, and updateUI loads the URL into it.
 */
package org.garrorio.app.model.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.view.convenientbanner.holder.Holder;
import org.garrorio.doll.R;

public class MallDetailBannerHolder implements Holder<String> {
	private ImageView iconView;
	private LayoutInflater inflater;
	private View rootView;
	
	public MallDetailBannerHolder(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public View createView(Context context) {
		// This runs once per page view; updateUI relies on the iconView found here.
		rootView = inflater.inflate(R.layout.adapter_mall_detail, null);
		iconView = (ImageView) rootView.findViewById(R.id.image_icon);
		return rootView;
	}

	@Override
	public void updateUI(Context context, int position, String data) {
		// default_mall_detail covers both the loading and the failed state.
		VolleyManager.getInstance().displayImage(data, iconView, R.drawable.default_mall_detail, R.drawable.default_mall_detail);
	}
}
