package org.garrorio.app.control.fragment.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GsonRecord;
import org.garrorio.app.bean.RecordInfo;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.remote.UserApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.pager.MainPagerAdapter;
import org.garrorio.app.model.util.DisplayUtil;
import org.garrorio.doll.R;

/**
 * Home screen: the five main tabs in a pager, and the live-win feed for the whole app.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    private Gson gson;
    private MainPagerAdapter adapter;
    private UserInfo userInfo;
    /**
     * Wins fetched but not yet announced; one is sent per tick, so each live-win toast gets its
     * full time before the next.
     */
    private List<RecordInfo> recordList;
    /**
     * True while a win fetch is on its way, so ticks never start a second one.
     */
    private boolean recordLoading;

    /**
     * Both the timer and its task are non-null together or null together.
     */
    private TimerTask recordTask;
    private Timer recordTimer;

    private ViewPager viewPager;

    private TextView roomText;
    private TextView mallText;
    private TextView rechargeText;
    private TextView socialText;
    private TextView mineText;

    private RelativeLayout roomLayout;
    private RelativeLayout mallLayout;
    private RelativeLayout rechargeLayout;
    private RelativeLayout socialLayout;
    private RelativeLayout mineLayout;

    /**
     * Shows the label of the current page red and the others gray.
     */
    private void updateTabs(int position) {
        roomText.setTextColor(DisplayUtil.getColorValue(position == 0 ? R.color.red : R.color.gray));
        mallText.setTextColor(DisplayUtil.getColorValue(position == 1 ? R.color.red : R.color.gray));
        rechargeText.setTextColor(DisplayUtil.getColorValue(position == 2 ? R.color.red : R.color.gray));
        socialText.setTextColor(DisplayUtil.getColorValue(position == 3 ? R.color.red : R.color.gray));
        mineText.setTextColor(DisplayUtil.getColorValue(position == 4 ? R.color.red : R.color.gray));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onPreLoad(int loadType) {

    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        // 101: show the tab given by "jump_type", 102: reload the user from the server
        switch (broadcastType) {
            case 101:
                // jump_type must be a decimal string; parseInt throws on anything else. The tab
                // order is the one in onClick: 0 room through 4 mine.
                viewPager.setCurrentItem(Integer.parseInt(bundle.getString("jump_type")));
                break;

            case 102:
                loadDataSilently(1);
                break;
        }
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
        recordList = new ArrayList<>();
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // All five pages are kept alive, so their refresh receivers stay registered.
        adapter = new MainPagerAdapter(getChildFragmentManager());
        // Four offscreen pages plus the current one keep all five tabs in memory.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        updateTabs(0);

        // This is a daemon timer, so it never keeps the process alive. Every 5000 ms, a little
        // longer than the 3500 ms live-win toast, one pending win is announced, or new wins are
        // fetched when none is pending. Ticks are posted to the UI thread, where the list and the
        // flag are only touched.
        recordTimer = new Timer(true);
        recordTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!recordList.isEmpty()) {
                            // Wins are announced in the order fetched, oldest first, one per tick.
                            RefreshBroadcaster.notifyRecordUpdate(recordList.remove(0));
                        } else if (!recordLoading) {
                            recordLoading = true;
                            // recordLoading is cleared only in the fetch response.
                            loadDataSilently(2);
                        }
                    }
                });
            }
        };
        // A delay of 0 makes the first tick run at once.
        recordTimer.schedule(recordTask, 0, 5000);
    }

    @Override
    public void initViews(View parentView) {
        viewPager = (ViewPager) parentView.findViewById(R.id.pager_main);

        roomText = (TextView) parentView.findViewById(R.id.text_tabRoom);
        mallText = (TextView) parentView.findViewById(R.id.text_tabMall);
        rechargeText = (TextView) parentView.findViewById(R.id.text_tabRecharge);
        socialText = (TextView) parentView.findViewById(R.id.text_tabSocial);
        mineText = (TextView) parentView.findViewById(R.id.text_tabMine);

        roomLayout = (RelativeLayout) parentView.findViewById(R.id.relative_tabRoom);
        mallLayout = (RelativeLayout) parentView.findViewById(R.id.relative_tabMall);
        rechargeLayout = (RelativeLayout) parentView.findViewById(R.id.relative_tabRecharge);
        socialLayout = (RelativeLayout) parentView.findViewById(R.id.relative_tabSocial);
        mineLayout = (RelativeLayout) parentView.findViewById(R.id.relative_tabMine);
    }

    @Override
    public void bindViews() {
        viewPager.addOnPageChangeListener(this);

        roomLayout.setOnClickListener(this);
        mallLayout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        socialLayout.setOnClickListener(this);
        mineLayout.setOnClickListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        // 1: reload the user, 2: fetch the latest wins
        if (loadType == 1) {
            AccountApi.getProfile(new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo result) {
                    if (result.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), result.getMessage());
                    } else {
                        // The current user is re-read from the DAO, then 202 lets every screen
                        // redraw it.
                        userInfo = gson.fromJson(result.getData(), UserInfo.class);
                        UserDao.saveUser(userInfo);
                        // AppConfig.currentUser holds what the DAO returns after the save, not the
                        // parsed object itself.
                        AppConfig.currentUser = UserDao.queryUser();
                        RefreshBroadcaster.notifyUserChanged();
                    }
                }
            });
        } else if (loadType == 2) {
            UserApi.getGrabIndex(new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo result) {
                    // The flag is cleared before the code is checked, so a failed fetch also lets
                    // the next tick ask again.
                    recordLoading = false;
                    // A failed fetch is dropped silently; the next tick asks again.
                    if (result.getCode() == 0) {
                        GsonRecord recordData = gson.fromJson(result.getData(), GsonRecord.class);
                        if (recordData != null && recordData.getInfoList() != null) {
                            // New wins go after any still pending. A null body or null list adds
                            // nothing.
                            recordList.addAll(recordData.getInfoList());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroyed() {
        // The null check makes a second call harmless, and it keeps the timer and task null
        // together.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
            recordTask.cancel();
            recordTask = null;
        }
    }

    @Override
    public void onLoadFinished(int loadType) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_tabRoom:
                viewPager.setCurrentItem(0);
                break;
            case R.id.relative_tabMall:
                viewPager.setCurrentItem(1);
                break;
            case R.id.relative_tabRecharge:
                viewPager.setCurrentItem(2);
                break;
            case R.id.relative_tabSocial:
                viewPager.setCurrentItem(3);
                break;
            case R.id.relative_tabMine:
                viewPager.setCurrentItem(4);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The labels follow swipes as well as taps, because tab taps also end here.
        updateTabs(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
