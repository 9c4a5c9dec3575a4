/*
 * Hosts the app's top-level screens in one frame and switches among an update check, login and
 * home fragment as refresh broadcasts arrive. BaseActivity drives the setup: init resets cached
 * user data, screen size and caches and uploads a leftover crash log, bindViews finds the toast
 * views, setupView shows the first fragment for jumpType 0, and initAnimator prepares the toast
 * animation. jumpType records which fragment is showing, and it is read again by back handling and
 * by the record toast, which plays only on the home screen while the activity is resumed.
 */
package org.garrorio.app.control.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.RecordInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.fragment.agreement.LoginFragment;
import org.garrorio.app.control.fragment.home.HomeFragment;
import org.garrorio.app.control.fragment.update.UpdateFragment;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.remote.UserApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.dialog.OnItemSelectListener;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.page.Constants;
import org.garrorio.app.model.page.Logger;
import org.garrorio.app.model.photo.PhotoPicker;
import org.garrorio.app.model.util.DeviceInfo;
import org.garrorio.app.model.util.FileUtil;
import org.garrorio.doll.R;

public class ActivityMain extends BaseActivity{

    /* Control */

    private Gson gson;
    private FragmentManager fragmentManager;
    /**
     * Shows toastLayout when it starts and hides it when it ends or is cancelled, as set up in
     * initAnimator.
     */
    private AnimatorSet toastAnimator;

    /* Resource */

    private BaseFragment fragment;

    /**
     * Last record parsed from a type 405 broadcast; it is overwritten even when the toast is not
     * shown.
     */
    private RecordInfo recordInfo;
    private String fileContent;
    /**
     * Crash log under the cache directory; the background upload thread reads it and deletes it
     * from the upload callback.
     */
    private File crashFile;
    /**
     * True between onPause and onResume, and it blocks the toast while the activity is not in
     * front.
     */
    private boolean paused;

    /**
     * Which fragment is current: 0 update, 1 login, 2 home, as mapped in switchFragment.
     */
    private int jumpType;

    /* View */

    private RelativeLayout toastLayout;

    private TextView textContent;
    private ImageView imageIcon;

    /**
     *
     * Fragment Control
     *
     */

    private void switchFragment(int jumpType) {
        // Values other than 0, 1 or 2 return before any transaction, so the current fragment stays
        // on screen.
        switch (jumpType) {
            case 0:
                fragment = new UpdateFragment();
                break;
            case 1:
                fragment = new LoginFragment();
                break;
            case 2:
                fragment = new HomeFragment();
                break;
            default:
                return;
        }
        fragmentManager = getSupportFragmentManager();
        // replace drops the previous fragment from frame_main with a fade; commitAllowingStateLoss
        // lets a switch triggered by a broadcast still commit after the activity state has been
        // saved.
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.alpha_in,R.anim.alpha_out).replace(R.id.frame_main, fragment).commitAllowingStateLoss();
    }

    private String readFile(File file) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            String line;
            // Every line, including the last one, is followed by Constants.NEW_LINE.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append(Constants.NEW_LINE);
            }
            bufferedReader.close();
        } catch (Exception e) {
            // On a read error the text gathered so far is returned, so an unreadable file yields
            // an empty or partial string instead of an exception.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     *
     * OverRide
     *
     */

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        // Type 201 picks the next screen from the cached user: login (1) when there is none, home
        // (2) otherwise. The choice is sent back out as a jump broadcast.
        if(broadcastType == 201) {
            if(AppConfig.currentUser==null) {
                RefreshBroadcaster.notifyJump(1);
            } else {
                RefreshBroadcaster.notifyJump(2);
            }
        } else if(broadcastType == 100) {
            // The jump type arrives as a string under jump_type. It is stored even when
            // switchFragment ignores the value, so back handling follows the stored number.
            jumpType = Integer.parseInt(bundle.getString("jump_type"));
            switchFragment(jumpType);
        } else if(broadcastType==405) {
            recordInfo = gson.fromJson(bundle.getString("record_info"), RecordInfo.class);
            // The toast plays only while the activity is resumed and on the home screen; text and
            // icon come from the record, with default_user as both placeholder and error image.
            if(!paused) {
                if (2 == jumpType) {
                    textContent.setText(recordInfo.getName() + "刚刚获得了" + recordInfo.getTitle());
                    VolleyManager.getInstance().displayFadeInImage(recordInfo.getImageIcon(), imageIcon, R.drawable.default_user, R.drawable.default_user);
                    toastAnimator.start();
                }
            }
        }
    }

    @Override
    public void init(Bundle bundle) {
        // Starting at 0 makes setupView show UpdateFragment first.
        jumpType = 0;
        UserDao.clearUser();
        AppConfig.currentUser = UserDao.queryUser();
        AppConfig.screenWidth = DeviceInfo.getScreenWidth(this);
        AppConfig.screenHeight = DeviceInfo.getScreenHeight(this);
        PhotoPicker.getInstance().deleteCache();
        // Clears the logger's directory, or its default directory when none is set.
        FileUtil.clearDirectory(Logger.getInstance().getLogDir()==null?Logger.getInstance().getDefaultLogDir():Logger.getInstance().getLogDir());
        Logger.log("Channel", "channel:", "\t" + DeviceInfo.getChannel());
        gson = new Gson();
        crashFile = new File(FileUtil.getCacheDirectory(this, false) + AppConfig.crashDir +
                AppConfig.crashFileName + ".txt");
        // A leftover log file is uploaded in the background and deleted once sent
        if(crashFile.exists()) {
            // Reading and uploading run off the UI thread, and fileContent is written from that
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fileContent = readFile(crashFile);
                    UserApi.uploadClientLog(fileContent, new ResponseCallback() {
                        @Override
                        public void onResponse(BaseInfo baseInfo) {
                            crashFile.delete();
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // The toast starts hidden; toastLayout is already bound because BaseActivity calls
        // bindViews before setupView.
        toastLayout.setVisibility(View.GONE);
        switchFragment(jumpType);
    }

    @Override
    public void bindViews() {
        toastLayout = (RelativeLayout) findViewById(R.id.relative_toast);
        imageIcon = (ImageView) findViewById(R.id.image_icon);
        textContent = (TextView) findViewById(R.id.text_content);
    }

    @Override
    public void initAnimator() {
        // Runs after setupView, so toastLayout exists for setTarget.
        toastAnimator = (AnimatorSet) AnimatorInflater
                .loadAnimator(this, R.anim.activity_toast);
        toastAnimator.setTarget(toastLayout);
        toastAnimator
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        // Cancel, fired from onPause, hides the toast just as a normal end does.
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
        // Called from BaseActivity.onDestroy.
        PhotoPicker.getInstance().deleteCache();
    }

    @Override
    public void onBackPressed() {
        // The update screen (0) and the login or any other screen finish at once. Home (2) asks
        // for confirmation first, and any selection reported to onSelect clears the stored user
        // before finishing.
        switch (jumpType) {
            case 0: {
                finishActivity(true);
                break;
            }
            case 2: {
                DialogUtils.showMessageDialog(this, "是否确认离开" + getResources().getString(R.string.app_name) + "?",
                        new OnItemSelectListener() {
                            @Override
                            public void onSelect(int i) {
                                UserDao.clearUser();
                                finishActivity(true);
                            }
                        });
                break;
            }
            default:{
                finishActivity(true);
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused=true;
        // Cancelling fires onAnimationCancel, which hides a toast that was mid-play.
        toastAnimator.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused=false;
    }
}
