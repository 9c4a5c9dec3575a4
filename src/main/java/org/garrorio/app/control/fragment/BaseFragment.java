/*
 * Base fragment that fixes the order of lifecycle hooks and runs data loads on a worker thread.
 * onCreate builds a receiver for the refresh action that forwards to onRefresh. It is registered
 * on the host activity in onCreateView and unregistered in onDestroyView, so it listens only while
 * the view exists. After onCreateView has inflated the layout and called initViews,
 * onActivityCreated calls init with the arguments, then setupView and bindViews, and then starts
 * load type 0. Each load calls onPreLoad on the caller's thread, onLoadBackground on a new thread
 * and onLoadFinished on the UI thread.
 */
package org.garrorio.app.control.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.garrorio.app.model.dialog.DialogUtils;

public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutId();

    public abstract void onPreLoad(int loadType);

    public abstract void onRefresh(int broadcastType, Bundle bundle);

    /**
     * Shows a loading dialog with loadingText before the load starts; nothing in this class
     * dismisses it.
     */
    public void loadDataWithTip(int loadType, String loadingText) {
        loadData(loadType, true, loadingText);
    }

    public abstract void init(Bundle bundle);

    public abstract void setupView(LayoutInflater inflater);

    public abstract void initViews(View root);

    public abstract void bindViews();

    public abstract void onLoadBackground(int loadType);

    public abstract void onViewDestroyed();

    public abstract void onLoadFinished(int loadType);

    public void exitActivity() {
        // The host counts as alive if it is not destroyed on API 17 and up, where isDestroyed
        // exists, or not finishing on older versions.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? (getActivity()!= null && !getActivity().isDestroyed()) : (getActivity()!= null && !getActivity().isFinishing())) {
            // Window animations are cleared before finish, so the exit has no animation.
            getActivity().getWindow().setWindowAnimations(0);
            getActivity().finish();
        }
    }

    public void loadDataSilently(int loadType) {
        loadData(loadType, false, null);
    }

    // Runs onLoadBackground on a worker thread, then onLoadFinished on the UI thread while the activity is alive
    private synchronized void loadData(final int loadType, boolean hasTip, String loadingText) {
        // The lock is held only while the dialog, onPreLoad and the thread start run, so the
        // background work of separate loads can still overlap.
        if (hasTip)
            DialogUtils.showLoading(getActivity(), loadingText);
        onPreLoad(loadType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                onLoadBackground(loadType);
                Activity activity = getActivity();
                // onLoadFinished is dropped when the fragment is detached or the activity has
                // gone, so results that arrive after leaving the screen never reach the views.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? (activity!= null && !activity.isDestroyed()) : (activity!= null && !activity.isFinishing())) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLoadFinished(loadType);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments returns null when the fragment was created without arguments.
        init(getArguments());
        setupView(LayoutInflater.from(getActivity()));
        bindViews();
        // Every subclass gets load type 0 here, without a loading dialog.
        loadDataSilently(0);
    }

    private IntentFilter refreshFilter;
    private BroadcastReceiver refreshReceiver;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("org.garrorio.app.refresh".equals(action)) {
                    int refreshType = intent.getIntExtra("refresh_type", 0);
                    Bundle refreshBundle = intent.getBundleExtra("refresh_bundle");
                    onRefresh(refreshType, refreshBundle);
                }
            }
        };
        refreshFilter = new IntentFilter();
        refreshFilter.addAction("org.garrorio.app.refresh");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (refreshReceiver != null) {
            // Registering here pairs with the unregister in onDestroyView, so a view that is
            // recreated registers again.
            getActivity().registerReceiver(refreshReceiver, refreshFilter);
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        try {
            if (refreshReceiver != null) {
                getActivity().unregisterReceiver(refreshReceiver);
            }
        } catch (IllegalArgumentException e) {
        }
        onViewDestroyed();
        super.onDestroyView();
    }

}
