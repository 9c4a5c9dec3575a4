/*
 * Settings screen with a music switch and a link to the about screen. The switch state lives in
 * PersonalStore under the key "music": setupView and each tap pick the icon by whether that entry
 * reads back null. A tap on the about row opens the about screen through DetailNavigator.
 */
package org.garrorio.app.control.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.model.prefs.PersonalStore;
import org.garrorio.doll.R;

public class MineSetupFragment extends BaseFragment implements
		View.OnClickListener {

	private ImageView musicIcon;
	private RelativeLayout musicContainer, aboutContainer;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mine_setup;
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
	 * A null entry shows the pressed icon and any other value shows the normal one.
	 */
	@Override
	public void setupView(LayoutInflater layoutInflater) {
		// music
		musicIcon
				.setImageResource(null == PersonalStore.getInstance().get(
						"music") ? R.drawable.check_pressed_music
						: R.drawable.check_normal_music);
	}

	@Override
	public void initViews(View contentView) {
		// music
		musicIcon = (ImageView) contentView.findViewById(R.id.image_music);
		musicContainer = (RelativeLayout) contentView
				.findViewById(R.id.relative_music);

		// about
		aboutContainer = (RelativeLayout) contentView
				.findViewById(R.id.relative_about);
	}

	@Override
	public void bindViews() {
		musicContainer.setOnClickListener(this);
		aboutContainer.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_music: // music
			// Flips the entry between a non-null value and null, then reads it back so the icon
			// shows what the store actually holds.
			PersonalStore
					.getInstance()
					.put("music",
							null == PersonalStore.getInstance().get(
									"music") ? ""
									: null);
			musicIcon
					.setImageResource(null == PersonalStore.getInstance().get(
							"music") ? R.drawable.check_pressed_music
							: R.drawable.check_normal_music);
			break;
		case R.id.relative_about: // about
			DetailNavigator.openAbout();
			break;
		}
	}

}
