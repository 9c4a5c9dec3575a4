/*
 * Hosts one of many screens as a fragment, chosen by an integer jump type that arrives with a
 * string bundle in the launching intent, and shows a short animated toast when a type 405 record
 * event arrives. init reads the type and bundle from the intent or from saved state, bindViews
 * looks up the views, initAnimator wires clicks and the toast animator, and setupView resets the
 * chrome and calls showFragment. bindViews must come before setupView and initAnimator, and init
 * before setupView, because those methods read fields the earlier ones fill. onSaveInstanceState
 * writes the type and bundle back so a recreated screen shows the same fragment.
 */
package org.garrorio.app.control.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;

import org.garrorio.app.bean.RecordInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.fragment.agreement.LoginAgreementFragment;
import org.garrorio.app.control.fragment.agreement.LoginPhoneBindFragment;
import org.garrorio.app.control.fragment.agreement.LoginPhoneRegisterFragment;
import org.garrorio.app.control.fragment.agreement.PhoneLoginFragment;
import org.garrorio.app.control.fragment.doll.BannerFragment;
import org.garrorio.app.control.fragment.doll.RoomFragment;
import org.garrorio.app.control.fragment.mall.MallDetailFragment;
import org.garrorio.app.control.fragment.mall.MallImageFragment;
import org.garrorio.app.control.fragment.mine.AddressAddFragment;
import org.garrorio.app.control.fragment.mine.AddressListFragment;
import org.garrorio.app.control.fragment.mine.AddressModifyFragment;
import org.garrorio.app.control.fragment.mine.BagExchangeFragment;
import org.garrorio.app.control.fragment.mine.BagFragment;
import org.garrorio.app.control.fragment.mine.BagPendingFragment;
import org.garrorio.app.control.fragment.mine.BagReceiveFragment;
import org.garrorio.app.control.fragment.mine.BagSendFragment;
import org.garrorio.app.control.fragment.mine.DispatchApplyFragment;
import org.garrorio.app.control.fragment.mine.DispatchExchangeFragment;
import org.garrorio.app.control.fragment.mine.MineAboutFragment;
import org.garrorio.app.control.fragment.mine.MineCustomerFragment;
import org.garrorio.app.control.fragment.mine.MineExchangeFragment;
import org.garrorio.app.control.fragment.mine.MineInviteFragment;
import org.garrorio.app.control.fragment.mine.MineInviteInputFragment;
import org.garrorio.app.control.fragment.mine.MineRecordFragment;
import org.garrorio.app.control.fragment.mine.MineScoreFragment;
import org.garrorio.app.control.fragment.mine.MineSetupFragment;
import org.garrorio.app.control.fragment.mine.MineSignFragment;
import org.garrorio.app.control.fragment.mine.ModifyProfileFragment;
import org.garrorio.app.control.fragment.mine.MoneyFragment;
import org.garrorio.app.control.fragment.mine.NotifyFragment;
import org.garrorio.app.control.fragment.social.FansListFragment;
import org.garrorio.app.control.fragment.social.FollowListFragment;
import org.garrorio.app.control.fragment.social.RankListFragment;
import org.garrorio.app.control.fragment.social.UserProfileFragment2;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.util.DisplayUtil;
import org.garrorio.doll.R;

public class ActivityDetail extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLayout;
    private RelativeLayout backLayout;
    private TextView titleView;
    private RelativeLayout readLayout;
    private FrameLayout mainFrame;

    private FragmentManager fragmentManager;
    private BaseFragment currentFragment;

    /**
     * Selects the fragment in showFragment; -1 from the intent or 0 from saved state, when the key
     * is absent, falls to the default branch and shows nothing.
     */
    private int jumpType;
    /**
     * Passed unchanged as the fragment's arguments; it can be null when the intent carries no
     * bundle.
     */
    private Bundle jumpBundle;
    private Gson gson;

    // 实时开奖
    private RecordInfo recordInfo;
    private RelativeLayout toastLayout;
    private ImageView iconView;
    private TextView contentView;
    private AnimatorSet toastAnimator;
    /**
     * Set in onPause and cleared in onResume; while it is true, record events update recordInfo
     * but show no toast.
     */
    private boolean paused;

    /**
     * Maps the jump type to a title and a new fragment instance, then replaces whatever is in
     * frame_main. An unknown type returns before the transaction, leaving the title and frame as
     * they were. Example: 50005 sets the title 收货地址 and shows AddressListFragment with jumpBundle
     * as its arguments.
     */
    private void showFragment(int jumpType, Bundle jumpBundle) {
        switch (jumpType) {
            // 10xxx
            case 10001:
                titleView.setText("用户协议与隐私条款");
                currentFragment = new LoginAgreementFragment();
                break;
            case 10002:
                titleView.setText("手机登录");
                currentFragment = new PhoneLoginFragment();
                break;
            case 10003:
                titleView.setText("手机注册");
                currentFragment = new LoginPhoneRegisterFragment();
                break;
            case 10004:
                titleView.setText("手机绑定");
                currentFragment = new LoginPhoneBindFragment();
                break;
            // 20xxx
            case 20001:
                titleView.setText("");
                currentFragment = new RoomFragment();
                break;
            case 20002:
                titleView.setText(getString(R.string.app_name));
                currentFragment = new BannerFragment();
                break;
            // 30xxx
            case 30001:
                titleView.setText("");
                currentFragment = new MallDetailFragment();
                break;
            case 30002:
                // Drops the 44dp top padding set in setupView and paints the background, so this
                // fragment starts at the very top of the frame instead of below the 44dp gap.
                mainFrame.setPadding(0, 0, 0, 0);
                mainFrame.setBackgroundColor(DisplayUtil.getColorValue(R.color.background));
                titleView.setText("");
                currentFragment = new MallImageFragment();
                break;
            // 40xxx
            case 40001:
                titleView.setText("排行榜");
                currentFragment = new RankListFragment();
                break;
            case 40002:
                titleView.setText("我的粉丝");
                currentFragment = new FansListFragment();
                break;
            case 40003:
                titleView.setText("我的关注");
                currentFragment = new FollowListFragment();
                break;
            case 40004:
                titleView.setText("");
                currentFragment = new UserProfileFragment2();
                break;
            // 50xxx
            case 50001:
                titleView.setText("我的霸币");
                currentFragment = new MoneyFragment();
                break;
            case 50002:
                titleView.setText("我的积分");
                currentFragment = new MineScoreFragment();
                break;
            case 50003:
                titleView.setText("我的通知");
                currentFragment = new NotifyFragment();
                break;
            case 50004:
                titleView.setText("我的记录");
                currentFragment = new MineRecordFragment();
                break;
            case 50005:
                titleView.setText("收货地址");
                currentFragment = new AddressListFragment();
                break;
            case 50006:
                titleView.setText("收货地址");
                currentFragment = new AddressAddFragment();
                break;
            case 50007:
                titleView.setText("收货地址");
                currentFragment = new AddressModifyFragment();
                break;
            case 50008:
                titleView.setText("我的背包");
                currentFragment = new BagFragment();
                break;
            case 50009:
                titleView.setText("我的背包");
                currentFragment = new BagExchangeFragment();
                break;
            case 50010:
                titleView.setText("我的背包");
                currentFragment = new DispatchExchangeFragment();
                break;
            case 50011:
                titleView.setText("申请配送");
                currentFragment = new DispatchApplyFragment();
                break;
            case 50012:
                titleView.setText("我的背包");
                currentFragment = new BagPendingFragment();
                break;
            case 50013:
                titleView.setText("我的背包");
                currentFragment = new BagSendFragment();
                break;
            case 50014:
                titleView.setText("我的背包");
                currentFragment = new BagReceiveFragment();
                break;
            case 50015:
                titleView.setText("我的邀请码");
                currentFragment = new MineInviteFragment();
                break;
            case 50016:
                titleView.setText("输入邀请码");
                currentFragment = new MineInviteInputFragment();
                break;
            case 50017:
                titleView.setText("输入兑换码");
                currentFragment = new MineExchangeFragment();
                break;
            case 50018:
                // Same full-frame treatment as 30002. DetailNavigator.openWebPage also launches
                // this type, passing a URL under "string".
                mainFrame.setPadding(0, 0, 0, 0);
                mainFrame.setBackgroundColor(DisplayUtil.getColorValue(R.color.background));
                titleView.setText("");
                currentFragment = new MineSignFragment();
                break;
            case 50019:
                titleView.setText("客服中心");
                currentFragment = new MineCustomerFragment();
                break;
            case 50020:
                titleView.setText("设置");
                currentFragment = new MineSetupFragment();
                break;
            case 50021:
                titleView.setText("关于我们");
                currentFragment = new MineAboutFragment();
                break;
            case 50022:
                titleView.setText("个人信息");
                currentFragment = new ModifyProfileFragment();
                break;
            default:
                return;
        }
        // 设置参数
        currentFragment.setArguments(jumpBundle);

        // 显示
        fragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss lets the swap run even after the state has been saved, where
        // commit would throw IllegalStateException; such a transaction can be lost if the activity
        // is later restored.
        fragmentManager.beginTransaction().replace(R.id.frame_main, currentFragment).commitAllowingStateLoss();
    }

    /**
     * Reacts to refresh events by type. 201 closes the screen only when AppConfig.currentUser is
     * null. 101 closes it without reading the bundle. 405 shows a record toast. All other types
     * are ignored.
     */
    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        switch (broadcastType) {
            case 201:
                // 账号改变
                if (null == AppConfig.currentUser) {
                    finishActivity(false);
                }
                break;
            case 101:
                finishActivity(false);
                break;
            case 405:
                // 实时开奖
                recordInfo = gson.fromJson(bundle.getString("record_info"), RecordInfo.class);
                if (!paused) {
                    contentView.setText(recordInfo.getName() + "刚刚获得了" + recordInfo.getTitle());
                    // The default_user drawable is passed for both image placeholder arguments.
                    VolleyManager.getInstance().displayFadeInImage(recordInfo.getImageIcon(), iconView, R.drawable.default_user, R.drawable.default_user);
                    // Starting the set fires the listener, which shows the toast at the start and
                    // hides it again when the animation ends or is cancelled.
                    toastAnimator.start();
                }
                break;
        }
    }

    /**
     * Saved state takes precedence over the intent, so a recreated screen keeps the type and
     * bundle it saved. A missing key gives -1 from the intent or 0 from saved state; showFragment
     * shows nothing for either.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            jumpType = getIntent().getIntExtra("jump_type", -1);
            jumpBundle = getIntent().getBundleExtra("jump_bundle");
        } else {
            jumpType = savedInstanceState.getInt("jump_type");
            jumpBundle = savedInstanceState.getBundle("jump_bundle");
        }

        gson = new Gson();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail;
    }

    /**
     * Resets the chrome to its default state: toast hidden, 44dp top padding on the frame, back
     * area shown, read area hidden. showFragment runs last so that types 30002 and 50018 can
     * override the padding and background set here.
     */
    @Override
    public void setupView(LayoutInflater inflater) {
        toastLayout.setVisibility(View.GONE);
        mainFrame.setPadding(0, DisplayUtil.dpToPx(44.0F), 0, 0);
        backLayout.setVisibility(View.VISIBLE);
        readLayout.setVisibility(View.GONE);

        // 显示
        showFragment(jumpType, jumpBundle);
    }

    @Override
    public void bindViews() {
        mainFrame = (FrameLayout) findViewById(R.id.frame_main);
        titleLayout = (RelativeLayout) findViewById(R.id.relative_title);
        backLayout = (RelativeLayout) findViewById(R.id.relative_back);
        readLayout = (RelativeLayout) findViewById(R.id.relative_read);
        titleView = (TextView) findViewById(R.id.text_title);

        toastLayout = (RelativeLayout) findViewById(R.id.relative_toast);
        iconView = (ImageView) findViewById(R.id.image_icon);
        contentView = (TextView) findViewById(R.id.text_content);
    }

    @Override
    public void initAnimator() {
        // Tapping the frame only hides the soft keyboard; tapping the back area also closes the
        // screen.
        mainFrame.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        // 提示弹出
        toastAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.anim.activity_toast);
        toastAnimator.setTarget(toastLayout);
        toastAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                toastLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                toastLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                toastLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void release() {
        // Cancelling fires the listener, which hides the toast.
        toastAnimator.cancel();
    }

    @Override
    public void onClick(View v) {
        // 点击事件
        switch (v.getId()) {
            case R.id.frame_main:
                AppConfig.hideSoftInput(backLayout);
                break;
            case R.id.relative_back:
                AppConfig.hideSoftInput(backLayout);
                finishActivity(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // Only the image screen, 30002, leaves with no transition animation.
        if (30002 == jumpType) {
            overridePendingTransition(0, 0);
        }

        super.onPause();
        // From here on, record events are stored but not shown, and any running toast is cancelled
        // and hidden.
        paused = true;
        toastAnimator.cancel();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones init reads back from savedInstanceState.
        outState.putInt("jump_type", jumpType);
        outState.putBundle("jump_bundle", jumpBundle);

        super.onSaveInstanceState(outState);
    }
}
