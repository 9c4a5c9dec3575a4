/*
 * Shows the customer-service screen purely from its layout resource. Every lifecycle, loading and
 * broadcast hook from BaseFragment is left empty, so the fragment holds no state, loads nothing
 * and reacts to no event.
 */
package org.garrorio.app.control.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.doll.R;

/**
 * 
 * 客服中心页面
 */
public class MineCustomerFragment extends BaseFragment {

	/**
	 * 获取当前视图ID
	 */
	@Override
	public int getLayoutId() {
		// The whole screen comes from this layout, and nothing in it is found or wired up in code.
		return R.layout.fragment_mine_customer;
	}

	/**
	 * 接收刷新事件
	 */
	@Override
	public void onRefresh(int broadcastType, Bundle bundle) {
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void init(Bundle bundle) {
	}

	/**
	 * 初始化视图
	 */
	@Override
	public void setupView(LayoutInflater inflater) {
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initViews(View view) {
	}

	@Override
	public void bindViews() {
	}

	/**
	 * 数据加载前准备
	 */
	@Override
	public void onPreLoad(int loadType) {

	}

	/**
	 * 后台加载数据
	 */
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
