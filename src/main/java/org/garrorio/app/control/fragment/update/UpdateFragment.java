/*
 * Splash screen that checks for a new version and keeps itself visible for at least 1200 ms. It
 * then either offers the update in a dialog or moves on to login or home. Load 0 records the start
 * time and calls checkVersion; its callback stores the reply and starts load 5, which sleeps off
 * the rest of the minimum time. Then, on the UI thread, it shows the dialog when the reply code is
 * 0. Dismissing the dialog closes the activity after the update button or when the update is
 * mandatory, and otherwise broadcasts the next screen.
 */
package org.garrorio.app.control.fragment.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.UpdateInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.remote.UserApi;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.view.material.MaterialDialog;
import org.garrorio.doll.R;

public class UpdateFragment extends BaseFragment implements DialogInterface.OnDismissListener, View.OnClickListener{

    /* Control */

    private MaterialDialog dialog;

    /**
     * startTime is set by onPreLoad(0); elapsed is the time that load 5 measures against it.
     */
    private long startTime,elapsed;

    /* Resource */

    private Gson gson;
    private UpdateInfo updateInfo;
    private BaseInfo baseInfo;

    /**
     * Set by the update button so that onDismiss closes the activity instead of moving on.
     */
    private boolean updateClicked;

    /* View */

    private View dialogView;
    private TextView versionText;
    private TextView contentText;
    private ImageView updateButton,cancelButton;

    /**
     *
     * Dialog Control
     *
     */

    private void initDialog(LayoutInflater inflater) {
        dialogView = inflater.inflate(R.layout.dialog_update, null, false);
        versionText = (TextView) dialogView.findViewById(R.id.text_version);
        contentText = (TextView) dialogView.findViewById(R.id.text_content);
        updateButton = (ImageView) dialogView.findViewById(R.id.image_update);
        cancelButton = (ImageView) dialogView.findViewById(R.id.image_cancel);
        dialog = new MaterialDialog(getActivity());
        // Cancelable lets the back key dismiss the dialog, which goes through onDismiss; touches
        // outside are ignored.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setBackgroundResource(android.R.color.transparent);
        dialog.setContentView(dialogView);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // An isMust of 1 also closes the activity, so cancel or back cannot skip a mandatory
        // update.
        if(updateClicked||1==updateInfo.getIsMust())
            exitActivity();
        else {
            if(null==AppConfig.currentUser)
                RefreshBroadcaster.notifyJump(1);
            else
                RefreshBroadcaster.notifyJump(2);
        }
    }

    /**
     *
     * OverRide
     *
     */

    @Override
    public int getLayoutId() {
        return R.layout.fragment_guide_welcome;
    }

    @Override
    public void onPreLoad(int loadType) {
        if(loadType==0)
            startTime= System.currentTimeMillis();
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        initDialog(inflater);
    }

    @Override
    public void initViews(View root) {
    }

    @Override
    public void bindViews() {
        updateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        if(loadType==0)
            UserApi.checkVersion(new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo baseInfo) {
                    UpdateFragment.this.baseInfo=baseInfo;
                    // Load 5 starts from the callback, so the minimum-time wait and the result
                    // handling happen only after the reply arrives.
                    loadDataSilently(5);
                }
            });
        else if(loadType==5) {
            // The welcome screen stays for at least 1200 ms
            elapsed = System.currentTimeMillis() - startTime;
            // For example, a reply after 300 ms sleeps 900 ms more, and a reply after 1500 ms
            // causes no sleep.
            if(elapsed<1200L)
                SystemClock.sleep(1200L-elapsed);
        }
    }

    @Override
    public void onViewDestroyed() {
    }

    @Override
    public void onLoadFinished(int loadType) {
       if(loadType==5) {
           if (baseInfo.getCode()==0) {
               // Only a code of 0 fills updateInfo, and only then is the dialog shown, so
               // onDismiss and the update button read it after it is set.
               updateInfo = gson.fromJson(baseInfo.getData(), UpdateInfo.class);
               versionText.setText(updateInfo.getVersionName());
               contentText.setText(updateInfo.getUpdateContent());
               dialog.show(false);
           }
           else {
               // Any other code skips the dialog and goes to login (1) without a cached user or
               // home (2) with one.
               if(null==AppConfig.currentUser)
                   RefreshBroadcaster.notifyJump(1);
               else
                   RefreshBroadcaster.notifyJump(2);
           }
       }
    }

    /**
     *
     * OnClick
     *
     */

    @Override
    public void onClick(View view) {
        switch(view.getId()) {

            case R.id.image_cancel:
                dialog.dismiss();
                break;

            case R.id.image_update:
                // The flag is set before dismiss so that the resulting onDismiss exits; the URL
                // opens in whichever app handles ACTION_VIEW.
                updateClicked=true;
                final Uri uri = Uri.parse(updateInfo.getJumpUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                dialog.dismiss();
                break;
        }
    }

}
