/*
 * Lets the user edit one saved delivery address. init parses the address passed as JSON in the
 * bundle, and setupView fills the form from it. A type 0 load reads the province list, and
 * onLoadFinished then builds an AreaPicker whose choice lands in province, city and county.
 * Confirm checks the form, builds modifiedInfo, asks for confirmation and starts load type 5. That
 * load sends the edit, broadcasts an address change on success and closes the activity. If the
 * picker was never used, the area codes of the original address are sent unchanged.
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
import org.garrorio.app.view.pick.listener.OnAreaPickListener;
import org.garrorio.app.view.pick.picker.AreaPicker;
import org.garrorio.app.view.pick.entity.City;
import org.garrorio.app.view.pick.entity.County;
import org.garrorio.app.view.pick.entity.Province;
import org.garrorio.doll.R;

public class AddressModifyFragment extends BaseFragment
        implements View.OnClickListener, OnAreaPickListener {

    private ImageView confirmImage;

    // 收件人信息
    private EditText nameEdit, phoneEdit, addressEdit;
    private TextView zoneText;
    private RelativeLayout zoneLayout;

    private AreaPicker picker;
    private Gson gson;

    /**
     * addressInfo is the address as received; it supplies the id, the default flag and the
     * fallback area codes. modifiedInfo is built on confirm and read by load type 5, so it has to
     * be set before that load runs.
     */
    private AddressInfo addressInfo, modifiedInfo;
    private ArrayList<Province> provinces;

    private String inputName, inputPhone, inputZone, inputAddress;
    /**
     * These stay null until the user picks an area, and onAreaPicked sets all three at once.
     * onClick relies on that: whenever province is non-null it reads city and county without
     * checking them.
     */
    private Province province;
    private City city;
    private County county;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_address_modify;
    }

    @Override
    public void onPreLoad(int loadType) {
        if (loadType == 0) {
            DialogUtils.showLoading(getActivity(), "正在获取地区列表");
        }
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {

    }

    @Override
    public void init(Bundle bundle) {
        this.gson = new Gson();
        // setupView reads addressInfo at once, so the bundle must carry "address_info" as JSON
        // that Gson can turn into an AddressInfo.
        this.addressInfo = gson.fromJson(bundle.
                getString("address_info"), AddressInfo.class);
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        this.nameEdit.setText(addressInfo.getName());
        this.phoneEdit.setText(addressInfo.getPhone());
        this.zoneText.setText(addressInfo.getZone());
        this.addressEdit.setText(addressInfo.getAddress());
    }

    @Override
    public void initViews(View root) {
        this.confirmImage = (ImageView) root.findViewById(R.id.image_confirm);

        this.nameEdit = (EditText) root.findViewById(R.id.edit_name);
        this.phoneEdit = (EditText) root.findViewById(R.id.edit_phone);
        this.addressEdit = (EditText) root.findViewById(R.id.edit_address);

        this.zoneText = (TextView) root.findViewById(R.id.text_zone);
        this.zoneLayout = (RelativeLayout) root.findViewById(R.id.relative_zone);
    }

    @Override
    public void onAreaPicked(Province province, City city, County county) {
        this.province = province;
        this.city = city;
        this.county = county;
        // The three names are joined with no separator, so "A", "B" and "C" show as "ABC". This
        // displayed text is what confirm later sends as the zone.
        this.zoneText.setText(province.getAreaName() + city.getAreaName() + county.getAreaName());
    }

    @Override
    public void bindViews() {
        this.zoneLayout.setOnClickListener(this);
        this.confirmImage.setOnClickListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        switch (loadType) {
            case 0:
                // provinces stays null until this query has run. A tap on the zone row checks for
                // null and shows a please-wait toast rather than opening the picker.
                provinces = UserDao.queryProvinces();
                break;

            case 5:
                // Sends the modifiedInfo built by the last confirm. A non-zero code shows the
                // server message and keeps the form open for another try. Code 0 notifies
                // listeners that addresses changed and then leaves the screen.
                AccountApi.editAddress(modifiedInfo, new ResponseCallback() {
                    @Override
                    public void onResponse(BaseInfo info) {
                        DialogUtils.dismiss();
                        if (info.getCode() != 0) {
                            DialogUtils.showToast(getActivity(), info.getMessage());

                        } else {
                            RefreshBroadcaster.notifyAddressChanged();
                            exitActivity();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onViewDestroyed() {

    }

    @Override
    public void onLoadFinished(int loadType) {
        if (loadType == 0) {
            DialogUtils.dismiss();
            // The picker is only built here, from the loaded provinces. The weights 0.25, 0.375
            // and 0.375 add up to 1, so the province column takes a quarter of the width and city
            // and county take three eighths each.
            this.picker = new AreaPicker(getActivity(), provinces);
            this.picker.setHideProvince(false);
            this.picker.setHideCounty(false);
            this.picker.setCycleDisable(false);
            this.picker.setCanceledOnTouchOutside(true);
            this.picker.setColumnWeight(0.25f, 0.375f, 0.375f);
            this.picker.setOnAreaPickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_confirm:
                AppConfig.hideSoftInput(nameEdit);
                // 检查地址相关输入
                this.inputName = nameEdit.getText().toString();
                this.inputPhone = phoneEdit.getText().toString();
                this.inputZone = zoneText.getText().toString();
                this.inputAddress = addressEdit.getText().toString();

                // The checks run in this order, and the first failure shows its toast and returns
                // before modifiedInfo is built. An empty phone therefore never reaches
                // PhoneValidator.
                if (TextUtils.isEmpty(inputName)) {
                    DialogUtils.showToast(getActivity(), "请输入收件人!");
                    return;
                }

                if (TextUtils.isEmpty(inputPhone)) {
                    DialogUtils.showToast(getActivity(), "请输入手机号码!");
                    return;
                }

                if (!PhoneValidator.isPhoneNumber(inputPhone)) {
                    DialogUtils.showToast(getActivity(), "请输入正确的手机号码!");
                    return;
                }

                // inputZone is the displayed zone text, which setupView fills from the saved
                // address. It can only be empty here if the saved zone was empty and nothing has
                // been picked.
                if (TextUtils.isEmpty(inputZone)) {
                    DialogUtils.showToast(getActivity(), "请选择所在区域!");
                    return;
                }

                if (TextUtils.isEmpty(inputAddress)) {
                    DialogUtils.showToast(getActivity(), "请输入详细地址!");
                    return;
                }

                // 初始化编辑地址实体
                this.modifiedInfo = new AddressInfo();
                modifiedInfo.setAddressId(addressInfo.getAddressId());
                modifiedInfo.setName(inputName);
                modifiedInfo.setPhone(inputPhone);
                // With no pick, the zone text and the codes both come from the original address,
                // so they still match. After a pick, both come from the picked areas.
                if (province == null) {
                    modifiedInfo.setCodeProvince(addressInfo.getCodeProvince());
                    modifiedInfo.setCodeCity(addressInfo.getCodeCity());
                    modifiedInfo.setCodeCounty(addressInfo.getCodeCounty());
                } else {
                    modifiedInfo.setCodeProvince(province.getAreaId());
                    modifiedInfo.setCodeCity(city.getAreaId());
                    modifiedInfo.setCodeCounty(county.getAreaId());
                }
                modifiedInfo.setZone(inputZone);
                modifiedInfo.setAddress(inputAddress);
                modifiedInfo.setIsDefault(addressInfo.getIsDefault());

                // 确认修改地址提示框
                DialogUtils.showMessageDialog(getActivity(), "是否确认修改该地址?", new OnItemSelectListener() {
                    @Override
                    public void onSelect(int which) {
                        // which is ignored, so every call to onSelect starts load type 5 with a
                        // progress tip.
                        loadDataWithTip(5, "正在修改");
                    }
                });
                break;

            case R.id.relative_zone:
                AppConfig.hideSoftInput(nameEdit);
                // 选择所在区域
                if (provinces == null) {
                    DialogUtils.showToast(getActivity(), "正在获取地区列表, 请稍候!");
                    return;
                }

                // Reopening the picker preselects the last pick. On the first open no item is set,
                // and the picker shows its own default.
                if (province != null) {
                    picker.setSelectedItem(province.getAreaName(), city.getAreaName(), county.getAreaName());
                }

                this.picker.show();
                break;
        }
    }

}
