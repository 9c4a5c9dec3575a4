/*
 * Shows one item's images in a pager that opens at a chosen position, and closes the activity when
 * the background is tapped. init reads the item and the start index from the bundle. setupView
 * then fills the banner with the item's image array and moves to that index.
 */
package org.garrorio.app.control.fragment.mall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import java.util.Arrays;

import org.garrorio.app.bean.DollInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.model.mall.MallImageHolder;
import org.garrorio.app.view.convenientbanner.ConvenientBanner;
import org.garrorio.app.view.convenientbanner.holder.CBViewHolderCreator;
import org.garrorio.doll.R;

/**
 * Shows the images of a mall item, starting at the given position.
 */
public class MallImageFragment extends BaseFragment implements View.OnClickListener {

    private int startIndex;
    private Gson gson;
    private DollInfo doll;
    private MallImageHolder imageHolder;
    private RelativeLayout background;
    private ConvenientBanner banner;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mall_image;
    }

    @Override
    public void onPreLoad(int loadType) {
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
        // The item arrives as JSON under "doll_info", and only its image array is used here.
        doll = gson.fromJson(bundle.getString("doll_info"), DollInfo.class);
        // The start index arrives as decimal text under "string". Non-numeric text makes parseInt
        // throw NumberFormatException.
        startIndex = Integer.parseInt(bundle.getString("string"));
        // Passing 0 clears the window's animation style resource.
        getActivity().getWindow().setWindowAnimations(0);
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // One holder instance serves every page.
        imageHolder = new MallImageHolder(this, inflater);
        banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        banner.setPageIndicator(new int[]{R.drawable.shape_item_index_gray,
                                  R.drawable.shape_item_index_red});
        banner.setManualPageable(true);
        banner.setCanLoop(true);
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return imageHolder;
            }
        }, Arrays.asList(doll.getImageList()));
        // Looping is on while the pages are set and is turned off afterwards. The start index is
        // applied last.
        banner.setCanLoop(false);
        banner.setcurrentitem(startIndex);
    }

    @Override
    public void initViews(View parentView) {
        background = (RelativeLayout) parentView.findViewById(R.id.relative_background);
        banner = (ConvenientBanner) parentView.findViewById(R.id.banner_main);
    }

    @Override
    public void bindViews() {
        background.setOnClickListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
    }

    @Override
    public void onViewDestroyed() {
    }

    @Override
    public void onLoadFinished(int loadType) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_background:
                // A tap on the background ends the hosting activity.
                exitActivity();
                break;
        }
    }

}
