/*
 * Collects a new delivery address from a form and sends it to the account API. Load type 0 reads
 * the province list from local storage in the background, and onLoadFinished builds the area
 * picker from that list. Until the list is loaded, tapping the zone row only shows a toast. The
 * picker reports back through onAreaPicked, which stores the chosen province, city and county and
 * fills the zone label. On confirm, onClick checks the fields and builds an AddressInfo, and after
 * the user accepts a dialog it starts load type 5. That load's callback either shows the server
 * message or announces the change and closes the screen.
 */
package org.garrorio.app.control.fragment.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.dialog.OnItemSelectListener;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.util.PhoneValidator;
import org.garrorio.app.view.pick.entity.City;
import org.garrorio.app.view.pick.entity.County;
import org.garrorio.app.view.pick.entity.Province;
import org.garrorio.app.view.pick.listener.OnAreaPickListener;
import org.garrorio.app.view.pick.picker.AreaPicker;
import org.garrorio.doll.R;

public class AddressAddFragment extends BaseFragment implements View.OnClickListener,
        OnAreaPickListener {

    private ImageView confirmButton;

    private EditText nameInput;
    private EditText phoneInput;
    private EditText addressInput;
    private TextView zoneText;

    private RelativeLayout zoneLayout;
    /**
     * Created only in onLoadFinished for load type 0, so it stays null until the province list has
     * loaded. onClick checks provinces, not this field, before using it.
     */
    private AreaPicker areaPicker;

    private Gson gson;
    /**
     * Filled by UserDao.queryProvinces during load type 0. A null value means the list has not
     * arrived yet, and onClick uses that as its readiness check.
     */
    private ArrayList<Province> provinces;
    /**
     * The last area chosen in the picker. All three are set together in onAreaPicked. onClick
     * reads their area ids when building the address, and their names to preselect the picker when
     * it is reopened.
     */
    private Province selectedProvince;
    private City selectedCity;
    private County selectedCounty;
    /**
     * Built in onClick after every check passes, and sent by the load type 5 request, so it must
     * be set before that load starts.
     */
    private AddressInfo addressInfo;

    /**
     * Copies of the form text, taken again on each confirm click.
     */
    private String name;
    private String phone;
    private String zone;
    private String detailAddress;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_address_add;
    }

    @Override
    public void onPreLoad(int loadType) {
        // Only the area-list load shows this loading dialog, and onLoadFinished dismisses it.
        if (loadType == 0) {
            DialogUtils.showLoading(getActivity(), "正在获取地区列表");
        }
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

    }

    @Override
    public void initViews(View mainView) {
        confirmButton = (ImageView) mainView.findViewById(R.id.image_confirm);
        nameInput = (EditText) mainView.findViewById(R.id.edit_name);
        phoneInput = (EditText) mainView.findViewById(R.id.edit_phone);
        addressInput = (EditText) mainView.findViewById(R.id.edit_address);
        zoneText = (TextView) mainView.findViewById(R.id.text_zone);
        zoneLayout = (RelativeLayout) mainView.findViewById(R.id.relative_zone);
    }

    @Override
    public void onAreaPicked(Province province, City city, County county) {
        selectedProvince = province;
        selectedCity = city;
        selectedCounty = county;
        // The zone label is the three area names joined with no separator. onClick later treats a
        // non-empty label as the sign that an area was picked.
        zoneText.setText(province.getAreaName() + city.getAreaName() + county.getAreaName());
    }

    @Override
    public void bindViews() {
        // Both rows share this fragment as their listener, and onClick tells them apart by view
        // id.
        zoneLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        if (loadType == 0) {
            // Reads the provinces from the local user database. The picker is built from this list
            // only in onLoadFinished.
            provinces = UserDao.queryProvinces();
        } else if (loadType == 5) {
            // submit the new address
            AccountApi.addAddress(addressInfo, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo info) {
                    // Dismisses the dialog shown for the submit. A non-zero code counts as failure
                    // and keeps the form open with the server message. Zero announces that the
                    // addresses changed and closes this activity.
                    DialogUtils.dismiss();
                    if (info.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), info.getMessage());
                    } else {
                        RefreshBroadcaster.notifyAddressChanged();
                        exitActivity();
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
        if (loadType == 0) {
            DialogUtils.dismiss();
            // The picker is built from the loaded list and keeps this fragment as its listener, so
            // each pick arrives in onAreaPicked.
            areaPicker = new AreaPicker(getActivity(), provinces);
            areaPicker.setHideProvince(false);
            areaPicker.setHideCounty(false);
            areaPicker.setCanLoop(false);
            areaPicker.setWheelModeEnable(true);
            // Column shares: the province gets a quarter of the width, and the city and county get
            // three eighths each, summing to 1.
            areaPicker.setColumnWeight(0.25f, 0.375f, 0.375f);
            areaPicker.setOnAreaPickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_confirm:
                // Closes the soft keyboard before any toast or dialog appears.
                AppConfig.hideSoftInput(nameInput);
                name = nameInput.getText().toString();
                phone = phoneInput.getText().toString();
                zone = zoneText.getText().toString();
                detailAddress = addressInput.getText().toString();
                // The checks run in form order and stop at the first failure, so each click shows
                // at most one toast. The order is name, phone present, phone format, zone, then
                // detail address.
                if (TextUtils.isEmpty(name)) {
                    DialogUtils.showToast(getActivity(), "请输入收件人!");
                } else if (TextUtils.isEmpty(phone)) {
                    DialogUtils.showToast(getActivity(), "请输入手机号码!");
                } else if (!PhoneValidator.isPhoneNumber(phone)) {
                    DialogUtils.showToast(getActivity(), "请输入正确的手机号码!");
                } else if (TextUtils.isEmpty(zone)) {
                    DialogUtils.showToast(getActivity(), "请选择所在区域!");
                } else if (TextUtils.isEmpty(detailAddress)) {
                    DialogUtils.showToast(getActivity(), "请输入详细地址!");
                } else {
                    // New addresses are always sent as non-default (0). Making an address the
                    // default is a separate action, confirmSetDefault in the list screen.
                    addressInfo = new AddressInfo();
                    addressInfo.setName(name);
                    addressInfo.setPhone(phone);
                    addressInfo.setCodeProvince(selectedProvince.getAreaId());
                    addressInfo.setCodeCity(selectedCity.getAreaId());
                    addressInfo.setCodeCounty(selectedCounty.getAreaId());
                    addressInfo.setZone(zone);
                    addressInfo.setAddress(detailAddress);
                    addressInfo.setIsDefault(0);
                    // Nothing is sent until the user confirms. Confirming starts load type 5,
                    // which onLoadBackground handles by calling addAddress.
                    DialogUtils.showMessageDialog(getActivity(), "是否确认添加该地址?", new OnItemSelectListener() {
                        @Override
                        public void onSelect(int index) {
                            loadDataWithTip(5, "正在添加");
                        }
                    });
                }
                break;
            case R.id.relative_zone:
                AppConfig.hideSoftInput(nameInput);
                // A null list means load type 0 has not finished, so the picker does not exist
                // yet.
                if (provinces == null) {
                    DialogUtils.showToast(getActivity(), "正在获取地区列表, 请稍候!");
                } else {
                    // When an area was already picked, the picker reopens on it, matched by area
                    // names rather than ids.
                    if (selectedProvince != null) {
                        areaPicker.setSelectedItem(selectedProvince.getAreaName(),
                                selectedCity.getAreaName(), selectedCounty.getAreaName());
                    }
                    areaPicker.show();
                }
                break;
        }
    }
}
