// Stands in for the AndroidPicker library's area picker dialog, which no registry serves.
package org.garrorio.app.view.pick.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.view.pick.entity.City;
import org.garrorio.app.view.pick.entity.County;
import org.garrorio.app.view.pick.entity.Province;
import org.garrorio.app.view.pick.listener.OnAreaPickListener;

/**
 * Dialog with three wheels: province, city, county. The cities follow the province and the
 * counties follow the city; every province needs at least one city and every city one county.
 */
public class AreaPicker {
    private ArrayList<Province> provinces;
    private OnAreaPickListener onAreaPickListener;
    private boolean canLoop = true;

    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker countyPicker;
    private AlertDialog dialog;

    public AreaPicker(Activity activity, ArrayList<Province> provinces) {
        this.provinces = provinces;

        LinearLayout pickerLayout = new LinearLayout(activity);
        // Unlike the library, which draws its own wheel views, this stub puts three platform
        // NumberPicker widgets side by side in an AlertDialog, so the look and scrolling are those
        // of NumberPicker.
        provincePicker = new NumberPicker(activity);
        cityPicker = new NumberPicker(activity);
        countyPicker = new NumberPicker(activity);
        pickerLayout.addView(provincePicker);
        pickerLayout.addView(cityPicker);
        pickerLayout.addView(countyPicker);
        setColumnWeight(1f, 1f, 1f);
        setWheelModeEnable(true);

        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities(0);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCounties(0);
            }
        });

        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.get(i).getAreaName();
        }
        fill(provincePicker, names, 0);
        fillCities(0);

        dialog = new AlertDialog.Builder(activity)
                .setView(pickerLayout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Province province = provinces.get(provincePicker.getValue());
                        City city = province.getCities().get(cityPicker.getValue());
                        County county = city.getCounties().get(countyPicker.getValue());
                        onAreaPickListener.onAreaPicked(province, city, county);
                    }
                })
                .create();
    }

    private void fill(NumberPicker picker, String[] names, int index) {
        // The old names go first, or a shorter list than the shown one is refused.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(index);
        picker.setWrapSelectorWheel(canLoop);
    }

    private void fillCities(int index) {
        List<City> cities = provinces.get(provincePicker.getValue()).getCities();
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).getAreaName();
        }
        fill(cityPicker, names, index);
        fillCounties(0);
    }

    private void fillCounties(int index) {
        List<County> counties = provinces.get(provincePicker.getValue()).getCities()
                .get(cityPicker.getValue()).getCounties();
        String[] names = new String[counties.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = counties.get(i).getAreaName();
        }
        fill(countyPicker, names, index);
    }

    public void setHideProvince(boolean hideProvince) {
        provincePicker.setVisibility(hideProvince ? View.GONE : View.VISIBLE);
    }

    public void setHideCounty(boolean hideCounty) {
        countyPicker.setVisibility(hideCounty ? View.GONE : View.VISIBLE);
    }

    /**
     * Whether each wheel runs on from its last item to its first.
     */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        provincePicker.setWrapSelectorWheel(canLoop);
        cityPicker.setWrapSelectorWheel(canLoop);
        countyPicker.setWrapSelectorWheel(canLoop);
    }

    public void setCycleDisable(boolean cycleDisable) {
        setCanLoop(!cycleDisable);
    }

    /**
     * In wheel mode the names can only be scrolled, not typed in.
     */
    public void setWheelModeEnable(boolean wheelModeEnable) {
        int focusability = wheelModeEnable ? ViewGroup.FOCUS_BLOCK_DESCENDANTS : ViewGroup.FOCUS_AFTER_DESCENDANTS;
        provincePicker.setDescendantFocusability(focusability);
        cityPicker.setDescendantFocusability(focusability);
        countyPicker.setDescendantFocusability(focusability);
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    /**
     * Share of the width for the province, city and county wheels.
     */
    public void setColumnWeight(float provinceWeight, float cityWeight, float countyWeight) {
        provincePicker.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, provinceWeight));
        cityPicker.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, cityWeight));
        countyPicker.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, countyWeight));
    }

    public void setOnAreaPickListener(OnAreaPickListener onAreaPickListener) {
        this.onAreaPickListener = onAreaPickListener;
    }

    /**
     * Turns the wheels to the areas with these names; a name not found selects the first item.
     */
    public void setSelectedItem(String provinceName, String cityName, String countyName) {
        int provinceIndex = 0;
        for (int i = 0; i < provinces.size(); i++) {
            if (provinces.get(i).getAreaName().equals(provinceName)) {
                provinceIndex = i;
            }
        }
        provincePicker.setValue(provinceIndex);

        List<City> cities = provinces.get(provinceIndex).getCities();
        int cityIndex = 0;
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getAreaName().equals(cityName)) {
                cityIndex = i;
            }
        }
        fillCities(cityIndex);

        List<County> counties = cities.get(cityIndex).getCounties();
        int countyIndex = 0;
        for (int i = 0; i < counties.size(); i++) {
            if (counties.get(i).getAreaName().equals(countyName)) {
                countyIndex = i;
            }
        }
        fillCounties(countyIndex);
    }

    public void show() {
        dialog.show();
    }
}
