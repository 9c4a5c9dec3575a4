/*
 * Shows a bag item whose shipment is pending, along with the contact details it will ship to. init
 * parses the item from the bundle, initViews finds the widgets, and setupView fills the name, id,
 * count and icon. The apply time and contact fields stay at their layout defaults until a detail
 * request succeeds. A pull from the top runs load type 0, whose response is stored in
 * refreshedDollInfo and rendered by refreshContactInfo. The only other action opens customer
 * service.
 */
package org.garrorio.app.control.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Date;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.DollInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.util.DateFormats;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

public class BagPendingFragment extends BaseFragment implements View.OnClickListener,
        SwipyRefreshLayout.OnRefreshListener {

    /* widget */
    private ImageView imageIcon;
    private ImageView imageCustomer;
    private TextView textTitle;
    private TextView textCode;
    private TextView textCount;
    private TextView textTime;
    private TextView textName;
    private TextView textPhone;
    private TextView textAddress;
    private SwipyRefreshLayout refreshLayout;

    /* regain objects */
    private Gson gson;
    /**
     * Item from the bundle; its id keys the detail request and is copied onto each refreshed copy.
     */
    private DollInfo dollInfo;
    /**
     * Last successfully fetched detail; null until the first refresh succeeds.
     */
    private DollInfo refreshedDollInfo;

    /**
     * refresh contact info views
     */
    private void refreshContactInfo() {
        // The null check lets setupView call this before any refresh without effect.
        if (refreshedDollInfo != null) {
            // getTimeApply must be a numeric epoch-millisecond string, or Long.parseLong throws.
            textTime.setText(DateFormats.dateTimeFormat.format(new Date(Long.parseLong(refreshedDollInfo
                    .getTimeApply()))));
            textName.setText(refreshedDollInfo.getContactName());
            textPhone.setText(refreshedDollInfo.getContactPhone());
            textAddress.setText(refreshedDollInfo.getContactAddress());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_bag_pend;
    }

    @Override
    public void onPreLoad(int loadType) {
        // Only load type 0 exists here; it shows the pull spinner until the response arrives.
        switch (loadType) {
            case 0:
                refreshLayout.setRefreshing(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        // do nothing
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
        // A missing key yields a null string, Gson returns null, and setupView would then fail on
        // dollInfo.
        dollInfo = gson.fromJson(bundle.getString("doll_info"), DollInfo.class);
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // Has no effect on first setup, since no refresh has run yet.
        refreshContactInfo();

        textTitle.setText(dollInfo.getName());
        textCode.setText(dollInfo.getDollId());
        // Each entry is a single item, so the count is fixed at 1.
        textCount.setText(String.valueOf(1));

        VolleyManager.getInstance().displayImage(dollInfo.getIconSmall(), imageIcon, R.drawable.default_mall_square,
                R.drawable.default_mall_square);

        refreshLayout.setEnabled(true);
    }

    @Override
    public void initViews(View view) {
        imageIcon = (ImageView) view.findViewById(R.id.image_icon);
        imageCustomer = (ImageView) view.findViewById(R.id.image_customer);
        textTitle = (TextView) view.findViewById(R.id.text_title);
        textCode = (TextView) view.findViewById(R.id.text_code);
        textCount = (TextView) view.findViewById(R.id.text_count);
        textTime = (TextView) view.findViewById(R.id.text_time);
        textName = (TextView) view.findViewById(R.id.text_name);
        textPhone = (TextView) view.findViewById(R.id.text_phone);
        textAddress = (TextView) view.findViewById(R.id.text_address);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top triggers a reload.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            loadDataSilently(0);
        }
    }

    @Override
    public void bindViews() {
        imageCustomer.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        switch (loadType) {
            case 0: // refresh
                AccountApi.getUserItemDetail(dollInfo.getDollId(), new ResponseCallback() {
                    @Override
                    public void onResponse(BaseInfo response) {
                        // Stopped for both outcomes, so an error never leaves the spinner running.
                        refreshLayout.setRefreshing(false); // stop
                        // A non-zero code is an error: its message is shown and the last refreshed
                        // copy, if any, stays in place.
                        if (response.getCode() != 0) {
                            DialogUtils.showToast(getActivity(), response.getMessage());
                        } else {
                            // The id the request used is then copied onto the parsed copy, so it
                            // carries the same id as dollInfo whatever the response holds.
                            refreshedDollInfo = gson.fromJson(response.getData(), DollInfo.class);
                            // set doll id
                            refreshedDollInfo.setDollId(dollInfo.getDollId());
                            // refresh contact info view
                            refreshContactInfo();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewDestroyed() {

    }

    @Override
    public void onLoadFinished(int loadType) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_customer:
                DetailNavigator.openCustomerService();
                break;
            default:
                break;
        }
    }
}
