/*
 * Feeds the main ViewPager its five top-level pages. getItem builds a fresh fragment for each
 * position through createFragment, and getItemPosition reports every page as changed, so
 * notifyDataSetChanged makes the pager rebuild its pages.
 */
package org.garrorio.app.model.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.fragment.doll.SignRoomFragment;
import org.garrorio.app.control.fragment.mall.MallFragment;
import org.garrorio.app.control.fragment.mine.MineFragment;
import org.garrorio.app.control.fragment.recharge.RechargeFragment;
import org.garrorio.app.control.fragment.social.UserProfileFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
	public MainPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	public BaseFragment createFragment(int position) {
		// Positions 1 to 4 map to mall, recharge, user profile and mine. Position 0, and any other
		// value, falls through to SignRoomFragment.
		switch (position) {
		case 1:
			return new MallFragment();
		case 2:
			return new RechargeFragment();
		case 3:
			return new UserProfileFragment();
		case 4:
			return new MineFragment();
		default:
			return new SignRoomFragment();
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every existing page as removed, so notifyDataSetChanged makes the
		// pager tear down and re-add each page instead of keeping the old ones.
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		return createFragment(position);
	}

	@Override
	public int getCount() {
		// This must match the cases in createFragment; positions 0 to 4 are the only ones
		// requested.
		return 5;
	}
}
