/*
 * Loads a URL passed in the arguments into a WebView after checking it. init reads the URL and
 * creates a WebViewHelper, and setupView hands the helper the WebView, empty view and progress
 * bar. onLoadBackground stores the status code from checkUrl, and onLoadFinished passes it back to
 * the helper. Tapping the empty view repeats the check.
 */
package org.garrorio.app.control.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.page.Logger;
import org.garrorio.app.model.web.WebViewHelper;
import org.garrorio.doll.R;

public class MineSignFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout emptyLayout;
	private TextView emptyText;
	private ProgressBar progressBar;
	private WebView webView;

	private WebViewHelper loader;
	private String url;
	private int statusCode;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mine_sign;
	}

	@Override
	public void onPreLoad(int loadType) {

	}

	@Override
	public void onRefresh(int broadcastType, Bundle bundle) {

	}

	@Override
	public void init(Bundle bundle) {
		// The arguments must be non-null and carry the URL under the key "string"; a null bundle
		// throws here.
		url = bundle.getString("string");
		Logger.log("Url", "jump url:", "\t" + url);
		loader = new WebViewHelper(getActivity());
	}

	@Override
	public void setupView(LayoutInflater layoutInflater) {
		// empty
		emptyText.setText("暂时还没有数据哟~ 点击刷新");

		// web view
		loader.setupWebView(webView, emptyLayout, progressBar, null, null);
	}

	@Override
	public void initViews(View contentView) {
		// empty
		emptyLayout = (LinearLayout) contentView.findViewById(R.id.linear_empty);
		emptyText = (TextView) contentView.findViewById(R.id.text_empty);

		// progress
		progressBar = (ProgressBar) contentView.findViewById(R.id.progress_main);

		// web view
		webView = (WebView) contentView.findViewById(R.id.web_main);
	}

	@Override
	public void bindViews() {
		// empty
		emptyLayout.setOnClickListener(this);
	}

	@Override
	public void onLoadBackground(int loadType) {
		if (0 == loadType) {
			// The HTTP status of the check is kept for onLoadFinished to report.
			statusCode = loader.checkUrl(url);
		}
	}

	/**
	 * Must follow onLoadBackground of the same type, since statusCode is only set there.
	 */
	@Override
	public void onLoadFinished(int loadType) {
		if (0 == loadType) {
			loader.onStatusCode(statusCode);
		}
	}

	/**
	 * Asks the main screen to refresh as this view goes away; the WebView must not be used after
	 * destroy.
	 */
	@Override
	public void onViewDestroyed() {
		RefreshBroadcaster.refreshMain();
		webView.removeAllViews();
        webView.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retries the check and load from the empty view.
		case R.id.linear_empty:
			loadDataSilently(0);
			break;
		}
	}

}
