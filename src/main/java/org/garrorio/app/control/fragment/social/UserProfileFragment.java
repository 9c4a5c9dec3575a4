/*
 * Fills a profile header from the cached AppConfig.currentUser and sends taps on its follow, fans
 * and rank areas to DetailNavigator. setupView and onRefresh both go through bindUserInfo, so the
 * views show what the cached user holds at that moment. Nothing is fetched here, and the load
 * hooks are empty.
 */
package org.garrorio.app.control.fragment.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.doll.R;

/**
 * Description:个人资料页
 */
public class UserProfileFragment extends BaseFragment implements View.OnClickListener{
    /**用户头像*/
    private ImageView iconImage;
    /**用户昵称*/
    private TextView nameText;
    /**VIP等级*/
    private TextView vipText;
    /**用户等级*/
    private TextView levelText;
    /**用户ID*/
    private TextView idText;
    /**我的关注数*/
    private TextView followText;
    /**我的粉丝数*/
    private TextView fansText;
    /**我的排名*/
    private TextView rankText;
    /**VIP信息*/
    private LinearLayout vipLayout;
    /**我的粉丝*/
    private LinearLayout fansLayout;
    /**我的关注*/
    private LinearLayout followLayout;
    /**我的关注*/
    private RelativeLayout followRelative;
    /**我的排名*/
    private RelativeLayout rankRelative;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_social;
    }

    @Override
    public void init(Bundle bundle) {

    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // Depends on initViews having assigned the views, and fills them straight from the cached
        // user.
        bindUserInfo();
    }

    @Override
    public void initViews(View view) {
        iconImage = (ImageView) view.findViewById(R.id.image_icon);
        nameText = (TextView) view.findViewById(R.id.text_name);
        vipText = (TextView) view.findViewById(R.id.text_vip);
        levelText = (TextView) view.findViewById(R.id.text_leave);
        idText = (TextView) view.findViewById(R.id.text_id);
        followText = (TextView) view.findViewById(R.id.text_follow);
        fansText = (TextView) view.findViewById(R.id.text_fans);
        rankText = (TextView) view.findViewById(R.id.text_rank);
        vipLayout = (LinearLayout) view.findViewById(R.id.linear_vip);
        fansLayout = (LinearLayout) view.findViewById(R.id.linear_fans);
        followLayout = (LinearLayout) view.findViewById(R.id.linear_follow);
        followRelative = (RelativeLayout) view.findViewById(R.id.relative_follow);
        rankRelative = (RelativeLayout) view.findViewById(R.id.relative_rank);
    }

    @Override
    public void bindViews() {
        // Only these four views take taps; the VIP block, the counts and the id are display only.
        fansLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        followRelative.setOnClickListener(this);
        rankRelative.setOnClickListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {

    }

    @Override
    public void onLoadFinished(int loadType) {

    }

    @Override
    public void onPreLoad(int loadType) {

    }

    @Override
    public void onViewDestroyed() {

    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        // Broadcast 202 re-reads the cached user into the views; any other type is ignored.
        switch (broadcastType) {
            case 202:
                bindUserInfo();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The follow row and the follow block both open the same follows screen.
            case R.id.linear_follow:
                DetailNavigator.openMyFollows();
                break;
            case R.id.relative_follow:
                DetailNavigator.openMyFollows();
                break;
            case R.id.linear_fans:
                DetailNavigator.openMyFans();
                break;
            case R.id.relative_rank:
                DetailNavigator.openRanking();
                break;
        }
    }

    /**绑定用户信息*/
    private void bindUserInfo() {
        // With no cached user the method returns without touching any view, so they keep whatever
        // the layout or a previous bind put there.
        if(AppConfig.currentUser != null) {
            nameText.setText(AppConfig.currentUser.getUserName());
            // Numbers pass through String.valueOf so setText gets text rather than the int
            // overload, which Android reads as a resource id.
            vipText.setText(String.valueOf(AppConfig.currentUser.getLevelVip()));
            levelText.setText(AppConfig.currentUser.getLevelUser());
            idText.setText(AppConfig.currentUser.getUserId());
            followText.setText(String.valueOf(AppConfig.currentUser.getUserFollow()));
            fansText.setText(String.valueOf(AppConfig.currentUser.getUserFans()));
            rankText.setText(String.valueOf(AppConfig.currentUser.getUserRank()));
            // A VIP level of 0 hides the VIP block; any other value shows it.
            vipLayout.setVisibility(AppConfig.currentUser.getLevelVip() == 0 ? View.GONE : View.VISIBLE);
            // The same default_user drawable is given for both fallback arguments.
            VolleyManager.getInstance().displayImage(AppConfig.currentUser.getUserIcon(),
                    iconImage, R.drawable.default_user, R.drawable.default_user);
        }
    }
}
