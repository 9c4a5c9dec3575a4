/*
 * Base activity that ties together a common window setup, a refresh broadcast receiver and a fixed
 * order of subclass hooks. onCreate registers the activity with the application, configures the
 * window and registers the receiver. It then calls init, then setContentView with bindViews, then
 * setupView and initAnimator in that order, so each hook can rely on the ones before it.
 * Broadcasts with the refresh action go to onRefresh; onDestroy undoes the registrations and calls
 * release.
 */
package org.garrorio.app.control.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import org.garrorio.app.control.MyApplication;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.photo.PhotoPicker;

public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    public abstract void onRefresh(int broadcastType, Bundle bundle);

    public abstract void init(Bundle bundle);

    public abstract void setupView(LayoutInflater inflater);

    /**
     * Passing false clears the window animations first, so the activity closes without its exit
     * animation.
     */
    public void finishActivity(boolean finishAnimation) {
        if (!finishAnimation) {
            this.getWindow().setWindowAnimations(0);
        }
        finish();
    }

    public abstract void bindViews();

    public abstract void initAnimator();

    public abstract void release();

    private IntentFilter refreshFilter;
    private BroadcastReceiver refreshReceiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to PhotoPicker before the normal dispatch, so picker requests started from
        // any subclass are handled here.
        PhotoPicker.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApplication) this.getApplication()).addActivity(this);
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("org.garrorio.app.refresh".equals(action)) {
                    // A missing refresh_type becomes 0, and the bundle is null if the sender
                    // attached none.
                    int refreshType = intent.getIntExtra("refresh_type", 0);
                    Bundle refreshBundle = intent.getBundleExtra("refresh_bundle");
                    onRefresh(refreshType, refreshBundle);
                }
            }
        };
        refreshFilter = new IntentFilter();
        refreshFilter.addAction("org.garrorio.app.refresh");
        if (refreshReceiver != null) {
            registerReceiver(refreshReceiver, refreshFilter);
        }
        // init runs before the layout is inflated, so it cannot rely on views.
        init(savedInstanceState);
        int layoutId = getLayoutId();
        // A layout id of 0 skips both setContentView and bindViews, while setupView and
        // initAnimator still run.
        if (layoutId != 0) {
            this.setContentView(layoutId);
            bindViews();
        }
        setupView(LayoutInflater.from(this));
        initAnimator();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismiss();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is ignored so the teardown continues.
        try {
            if (refreshReceiver != null) {
                unregisterReceiver(refreshReceiver);
            }
        } catch (IllegalArgumentException e) {
        }
        release();
        ((MyApplication) this.getApplication()).removeActivity(this);
        super.onDestroy();
    }
}
