/*
 * Shows another user's profile, first from the JSON passed in the arguments and then from a
 * person-center request, and lets the viewer follow or unfollow that user. init parses the passed
 * user and initViews finds the views; setupView needs both to have run before it draws. Each
 * request goes through onLoadBackground, keyed by one of three action codes. Each successful
 * response updates userDetail and redraws through updateUserViews. A follow change adjusts the
 * viewer's stored follow count and the shown user's fan count in place rather than reloading them.
 */
package org.garrorio.app.control.fragment.social;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.RecordInfo;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.social.SocialUserAdapter;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.remote.SocialApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.dialog.OnItemSelectListener;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.util.DisplayUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

/**
 * Shows another user's profile from the "user_info" JSON passed in the arguments, then loads the
 * full details and lets the viewer follow or unfollow. Until the details arrive, userDetail is
 * null and only the passed-in basics are shown.
 */
public class UserProfileFragment2 extends BaseFragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {
    /**
     * Action codes passed to the inherited load methods. onPreLoad and onLoadBackground get them
     * back as loadType and branch on them, so the three values must stay distinct.
     */
    private final int ACTION_LOAD_INFO = 0;
    private final int ACTION_CANCEL_FOLLOW = 3;
    private final int ACTION_ADD_FOLLOW = 5;

    private TextView titleView;
    private ImageView iconView, followButton;
    private TextView nameText, vipText, leaveText, followText, winText, rankText, fansText;
    private LinearLayout vipLayout, emptyLayout;
    private RelativeLayout followLayout;

    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Lists the shown user's win records. Its items are replaced on each successful detail load.
     */
    private SocialUserAdapter winAdapter;

    private Gson gson;
    /**
     * user is parsed from the arguments and supplies the id for every request. userDetail holds
     * the last successful detail response.
     */
    private UserInfo user, userDetail;
    private List<RecordInfo> winList;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_social_user;
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {

    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads the details; other directions do nothing.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            loadDataSilently(ACTION_LOAD_INFO);
        }
    }

    @Override
    public void onPreLoad(int loadType) {
        // Only the detail load shows the pull spinner. The follow actions instead end in their
        // callbacks with DialogUtils.dismiss.
        if (loadType == ACTION_LOAD_INFO) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onLoadBackground(int loadType) {
        if (loadType == ACTION_LOAD_INFO) {
            SocialApi.getPersonCenter(user.getUserId(), new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo response) {
                    // The spinner is stopped before the code check, so it also stops when the
                    // request fails.
                    refreshLayout.setRefreshing(false);
                    // A nonzero code counts as a failure. The server message is toasted and the
                    // shown data stays as it was.
                    if (response.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), response.getMessage());
                    } else {
                        // Replaces any earlier details on each refresh. From then on the follow
                        // button works, because onClick reads userDetail.
                        userDetail = gson.fromJson(response.getData(), UserInfo.class);

                        // The list is built fresh and filled from the detail, so a null win list
                        // in the response becomes an empty list rather than null.
                        winList = new ArrayList<>();
                        if (userDetail.getWinList() != null) {
                            winList.addAll(userDetail.getWinList());
                        }
                        winAdapter.setItems(winList);
                        updateUserViews();

                        // The placeholder follows the list: a detail with no wins shows it, and
                        // one with three wins hides it.
                        if (winList == null || winList.isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else if (loadType == ACTION_CANCEL_FOLLOW) {
            SocialApi.cancelFollow(user.getUserId(), new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo response) {
                    DialogUtils.dismiss();
                    if (response.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), response.getMessage());
                    } else {

                        // The viewer's own follow count is adjusted by one here instead of being
                        // fetched again. It is then saved through UserDao and announced, so other
                        // screens can redraw.
                        AppConfig.currentUser.setUserFollow(AppConfig.currentUser.getUserFollow() - 1);
                        UserDao.updateUser(AppConfig.currentUser);
                        RefreshBroadcaster.notifyUserChanged();

                        // The same change is applied to the shown user. For example, fans 10 with
                        // isFollow 1 become 9 and 0, and updateUserViews then draws the red button
                        // with "+关注".
                        userDetail.setUserFans(userDetail.getUserFans() - 1);
                        userDetail.setIsFollow(0);
                        RefreshBroadcaster.notifyFollowChanged();
                        updateUserViews();
                    }
                }
            });
        } else if (loadType == ACTION_ADD_FOLLOW) {
            SocialApi.follow(user.getUserId(), new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo response) {
                    DialogUtils.dismiss();
                    if (response.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), response.getMessage());
                    } else {

                        // Same bookkeeping as the unfollow branch with the opposite sign: for
                        // example, a viewer follow count of 4 becomes 5.
                        AppConfig.currentUser.setUserFollow(AppConfig.currentUser.getUserFollow() + 1);
                        UserDao.updateUser(AppConfig.currentUser);
                        RefreshBroadcaster.notifyUserChanged();

                        // For example, fans 9 with isFollow 0 become 10 and 1, which
                        // updateUserViews draws as the white button with black "取消关注" text.
                        userDetail.setUserFans(userDetail.getUserFans() + 1);
                        userDetail.setIsFollow(1);
                        RefreshBroadcaster.notifyFollowChanged();
                        updateUserViews();
                    }
                }
            });
        }
    }

    @Override
    public void onLoadFinished(int loadType) {
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
        // The arguments must carry the "user_info" string. The parsed user is read by setupView
        // and by every request.
        user = gson.fromJson(bundle.getString("user_info"), UserInfo.class);
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        titleView.setText(user.getUserName());

        // userDetail is still null here, so this draws the basic info with zero counts and the
        // follow area hidden.
        updateUserViews();

        refreshLayout.setEnabled(true);
        // The placeholder shows until the first detail load reports at least one win.
        emptyLayout.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        winAdapter = new SocialUserAdapter(inflater);
        recyclerView.setAdapter(winAdapter);
    }

    @Override
    public void initViews(View view) {
        // This view is looked up in the activity rather than in this fragment's view, so the
        // host's title shows the user's name.
        titleView = (TextView) getActivity().findViewById(R.id.text_title);

        iconView = (ImageView) view.findViewById(R.id.image_icon);
        followButton = (ImageView) view.findViewById(R.id.image_follow);

        nameText = (TextView) view.findViewById(R.id.text_name);
        vipText = (TextView) view.findViewById(R.id.text_vip);
        leaveText = (TextView) view.findViewById(R.id.text_leave);
        followText = (TextView) view.findViewById(R.id.text_follow);
        winText = (TextView) view.findViewById(R.id.text_win);
        rankText = (TextView) view.findViewById(R.id.text_rank);
        fansText = (TextView) view.findViewById(R.id.text_fans);

        vipLayout = (LinearLayout) view.findViewById(R.id.linear_vip);
        followLayout = (RelativeLayout) view.findViewById(R.id.relative_follow);

        emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);

        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
    }

    @Override
    public void onViewDestroyed() {
    }

    @Override
    public void bindViews() {
        // Only the follow button gets a click listener, and onClick's switch handles just that id.
        followButton.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);
    }

    private void updateUserViews() {
        // 详情未加载前只显示传入的基本信息
        if (userDetail == null) {
            nameText.setText(user.getUserName());
            vipText.setText(String.valueOf(user.getLevelVip()));

            leaveText.setText(user.getLevelUser());
            leaveText.setVisibility(TextUtils.isEmpty(user.getLevelUser()) ? View.GONE : View.VISIBLE);

            vipLayout.setVisibility(user.getLevelVip() == 0 ? View.GONE : View.VISIBLE);

            VolleyManager.getInstance().displayImage(
                    user.getUserIcon(), iconView,
                    R.drawable.default_user,
                    R.drawable.default_user
            );

            // Hidden until details load, so onClick cannot run while userDetail is null.
            followLayout.setVisibility(View.GONE);

            winText.setText(String.valueOf(0));
            rankText.setText(String.valueOf(0));
            fansText.setText(String.valueOf(0));
        } else {
            nameText.setText(userDetail.getUserName());
            vipText.setText(String.valueOf(userDetail.getLevelVip()));

            leaveText.setText(userDetail.getLevelUser());
            leaveText.setVisibility(TextUtils.isEmpty(userDetail.getLevelUser()) ? View.GONE : View.VISIBLE);

            vipLayout.setVisibility(userDetail.getLevelVip() == 0 ? View.GONE : View.VISIBLE);

            VolleyManager.getInstance().displayImage(
                    userDetail.getUserIcon(), iconView,
                    R.drawable.default_user,
                    R.drawable.default_user
            );

            followLayout.setVisibility(View.VISIBLE);
            // isFollow is compared with 1, and any other value counts as not following. 1 draws a
            // white button with black "取消关注" text; anything else draws a red button with white
            // "+关注" text.
            followButton.setBackgroundResource(1 == userDetail.getIsFollow() ? R.drawable.button_white_small : R.drawable.button_red_small);
            followText.setTextColor(DisplayUtil.getColorValue(1 == userDetail.getIsFollow() ? R.color.black : R.color.white));
            followText.setText(1 == userDetail.getIsFollow() ? "取消关注" : "+关注");

            winText.setText(String.valueOf(userDetail.getCountWin()));
            rankText.setText(String.valueOf(userDetail.getUserRank()));
            fansText.setText(String.valueOf(userDetail.getUserFans()));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_follow:
                // Unfollowing first asks for confirmation in a dialog, and the selection position
                // from that dialog is ignored. Following starts at once.
                if (1 == userDetail.getIsFollow()) {
                    DialogUtils.showMessageDialog(
                            getActivity(),
                            "是否确认取消关注?",
                            new OnItemSelectListener() {
                                @Override
                                public void onSelect(int position) {
                                    loadDataWithTip(ACTION_CANCEL_FOLLOW, "正在取消关注");
                                }
                            }
                    );
                } else {
                    loadDataWithTip(ACTION_ADD_FOLLOW, "正在关注");
                }
                break;
        }
    }
}
