// Stands in for the AndroidPicker library's province entity, which no registry serves.
package org.garrorio.app.view.pick.entity;

import java.util.List;

public class Province {
    private String areaId;
    private String areaName;
    private List<City> cities;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
