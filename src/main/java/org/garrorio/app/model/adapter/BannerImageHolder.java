/*
 * Supplies the pages of an image banner from BannerInfo items: each page inflates a layout holding
 * one image, and every later data binding loads that item's image URL into the same view through
 * the shared VolleyManager.
 */
package org.garrorio.app.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.garrorio.app.bean.BannerInfo;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.view.convenientbanner.holder.Holder;
import org.garrorio.doll.R;

public class BannerImageHolder implements Holder<BannerInfo> {
	private View rootView;
	private ImageView iconView;
	private LayoutInflater inflater;

	public BannerImageHolder(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public View createView(Context context) {
		// The layout is inflated with no parent, so its root layout params are not applied.
		// createView must run before updateUI, which writes into the iconView stored here.
		rootView = inflater.inflate(R.layout.adapter_doll_top_item, null);
		iconView = (ImageView) rootView.findViewById(R.id.image_icon);
		return rootView;
	}

	@Override
	public void updateUI(Context context, int position, BannerInfo data) {
		// default_banner is passed for both the loading and the error image, so a slow or failed
		// load still shows a banner.
		VolleyManager.getInstance().displayImage(data.getImageUrl(), iconView, R.drawable.default_banner, R.drawable.default_banner);
	}
}
