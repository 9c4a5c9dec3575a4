/*
 * Shows the app's version name on the about screen: initViews finds the version text view and
 * setupView fills it from DeviceInfo, while the other lifecycle hooks are left empty.
 */
package org.garrorio.app.control.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.model.util.DeviceInfo;
import org.garrorio.doll.R;

public class MineAboutFragment extends BaseFragment {

	private TextView versionText;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mine_setup_about;
	}

	@Override
	public void onPreLoad(int loadType) {

	}

	@Override
	public void onRefresh(int broadcastType, Bundle bundle) {

	}

	@Override
	public void init(Bundle bundle) {

	}

	/**
	 * Relies on initViews having already set versionText, since it is used here without a null
	 * check; calling setupView first would throw a NullPointerException.
	 */
	@Override
	public void setupView(LayoutInflater layoutInflater) {
		// version
		versionText.setText(DeviceInfo.getAppVersionName());
	}

	@Override
	public void initViews(View contentView) {
		// version
		versionText = (TextView) contentView.findViewById(R.id.text_version);
	}

	@Override
	public void bindViews() {

	}

	@Override
	public void onLoadBackground(int loadType) {

	}

	@Override
	public void onLoadFinished(int loadType) {

	}

	@Override
	public void onViewDestroyed() {

	}

}
