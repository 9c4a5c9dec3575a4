/*
 * Drives the profile tab. It fills the header from the shared current user, shows a badge with the
 * unread-notice count, and sends each menu row to its own screen. The user fields are redrawn from
 * AppConfig.currentUser on setup and on broadcast 202. Broadcast 407 reruns load type 0, which
 * asks the account API for the unread count and redraws the badge. When the tab becomes visible
 * and its views exist, it asks the main screen to refresh. The sign-in row also stores the current
 * date in the personal store before opening a web page.
 */
package org.garrorio.app.control.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Date;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.NotifyInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.prefs.PersonalStore;
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.remote.RoomApi;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.util.DateFormats;
import org.garrorio.doll.R;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout vipLayout;
    private LinearLayout moneyLayout;
    private LinearLayout scoreLayout;
    private RelativeLayout userLayout;
    private RelativeLayout notifyLayout;
    private RelativeLayout recordLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout bagLayout;
    private RelativeLayout inviteLayout;
    private RelativeLayout inviteInputLayout;
    private RelativeLayout exchangeInputLayout;
    private RelativeLayout signLayout;
    private RelativeLayout customerLayout;
    private RelativeLayout setupLayout;
    private ImageView icon;
    private TextView notifyText;
    private TextView nameText;
    private TextView vipText;
    private TextView leaveText;
    private TextView idText;
    private TextView moneyText;
    private TextView scoreText;

    private Gson gson;
    /**
     * The latest unread-count reply. It stays null until the first successful load type 0, and
     * while it is null the badge is hidden.
     */
    private NotifyInfo notifyInfo;

    /**
     * Badge rule: it is hidden when no reply has arrived or the count is zero or below. Otherwise
     * it shows the count, so 3 unread notices show "3".
     */
    private void refreshNotifyCount() {
        if (notifyInfo == null) {
            notifyText.setVisibility(View.GONE);
        } else {
            if (notifyInfo.getCountUnread() > 0) {
                notifyText.setVisibility(View.VISIBLE);
                notifyText.setText(String.valueOf(notifyInfo.getCountUnread()));
            } else {
                notifyText.setVisibility(View.GONE);
            }
        }
    }

    private void refreshUserInfo() {
        // With no current user, the header keeps whatever it showed before.
        if (AppConfig.currentUser != null) {
            nameText.setText(AppConfig.currentUser.getUserName());
            vipText.setText(String.valueOf(AppConfig.currentUser.getLevelVip()));
            leaveText.setText(AppConfig.currentUser.getLevelUser());
            idText.setText(AppConfig.currentUser.getUserId());
            moneyText.setText(String.valueOf(AppConfig.currentUser.getUserMoney()));
            scoreText.setText(String.valueOf(AppConfig.currentUser.getUserScore()));
            // The VIP block is hidden for VIP level 0 and shown for any other level.
            vipLayout.setVisibility(AppConfig.currentUser.getLevelVip() == 0? View.GONE : View.VISIBLE);
            // Loads the avatar from the user's icon value, passing the default user drawable for
            // both of the fallback image arguments.
            VolleyManager.getInstance().displayImage(AppConfig.currentUser.getUserIcon(), icon, R.drawable.default_user, R.drawable.default_user);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onPreLoad(int loadType) {

    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        // 202 only redraws from the user already held in memory. 407 fetches the unread count
        // again without showing a tip.
        if (broadcastType == 202) {
            refreshUserInfo();
        } else if (broadcastType == 407) {
            loadDataSilently(0);
        }
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // Runs once the views are bound. On a first setup notifyInfo is still null, so the badge
        // starts hidden.
        refreshUserInfo();
        refreshNotifyCount();
    }

    @Override
    public void initViews(View mainView) {
        icon = (ImageView) mainView.findViewById(R.id.image_icon);
        vipLayout = (LinearLayout) mainView.findViewById(R.id.linear_vip);
        moneyLayout = (LinearLayout) mainView.findViewById(R.id.linear_money);
        scoreLayout = (LinearLayout) mainView.findViewById(R.id.linear_score);
        userLayout = (RelativeLayout) mainView.findViewById(R.id.relative_user);
        notifyLayout = (RelativeLayout) mainView.findViewById(R.id.relative_notify);
        recordLayout = (RelativeLayout) mainView.findViewById(R.id.relative_record);
        addressLayout = (RelativeLayout) mainView.findViewById(R.id.relative_address);
        bagLayout = (RelativeLayout) mainView.findViewById(R.id.relative_bag);
        inviteLayout = (RelativeLayout) mainView.findViewById(R.id.relative_invite);
        inviteInputLayout = (RelativeLayout) mainView.findViewById(R.id.relative_inviteInput);
        exchangeInputLayout = (RelativeLayout) mainView.findViewById(R.id.relative_exchangeInput);
        signLayout = (RelativeLayout) mainView.findViewById(R.id.relative_sign);
        customerLayout = (RelativeLayout) mainView.findViewById(R.id.relative_customer);
        setupLayout = (RelativeLayout) mainView.findViewById(R.id.relative_setup);
        notifyText = (TextView) mainView.findViewById(R.id.text_notify);
        nameText = (TextView) mainView.findViewById(R.id.text_name);
        vipText = (TextView) mainView.findViewById(R.id.text_vip);
        leaveText = (TextView) mainView.findViewById(R.id.text_leave);
        idText = (TextView) mainView.findViewById(R.id.text_id);
        moneyText = (TextView) mainView.findViewById(R.id.text_money);
        scoreText = (TextView) mainView.findViewById(R.id.text_score);

    }

    @Override
    public void bindViews() {
        // Every menu row is clickable, and onClick routes the clicks by view id. The VIP block and
        // the avatar get no listener.
        moneyLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        notifyLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        bagLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        inviteInputLayout.setOnClickListener(this);
        exchangeInputLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        setupLayout.setOnClickListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        if (loadType == 0) {
            // Failed replies are ignored, so the badge keeps its previous state.
            AccountApi.getUnreadMessageCount(new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo info) {
                    if (info.getCode() == 0) {
                        // Parses the reply data into NotifyInfo and redraws the badge from it.
                        notifyInfo = gson.fromJson(info.getData(), NotifyInfo.class);
                        refreshNotifyCount();
                    }
                }
            });
        }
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
            case R.id.relative_sign:
                // Stores today's date, formatted by DateFormats.dateFormat, under the signTime key
                // before opening the channel page.
                PersonalStore.getInstance().put("signTime", DateFormats.dateFormat.format(new Date()));
                DetailNavigator.openWebPage(RoomApi.getChannelUrl());
                break;
            case R.id.relative_notify:
                DetailNavigator.openMyNotices();
                break;
            case R.id.relative_user:
                DetailNavigator.openPersonalInfo();
                break;
            case R.id.linear_money:
                DetailNavigator.openMyCoins();
                break;
            case R.id.linear_score:
                DetailNavigator.openMyPoints();
                break;
            case R.id.relative_record:
                DetailNavigator.openMyRecords();
                break;
            case R.id.relative_address:
                DetailNavigator.openAddressList();
                break;
            case R.id.relative_bag:
                DetailNavigator.openMyBag();
                break;
            case R.id.relative_invite:
                DetailNavigator.openMyInviteCode();
                break;
            case R.id.relative_inviteInput:
                DetailNavigator.openEnterInviteCode();
                break;
            case R.id.relative_exchangeInput:
                DetailNavigator.openEnterExchangeCode();
                break;
            case R.id.relative_customer:
                DetailNavigator.openCustomerService();
                break;
            case R.id.relative_setup:
                DetailNavigator.openSettings();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This hint can arrive before initViews, while notifyText is still null. The check makes
        // sure the main refresh is only requested once the views exist.
        if (isVisibleToUser && notifyText != null) {
            RefreshBroadcaster.refreshMain();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
