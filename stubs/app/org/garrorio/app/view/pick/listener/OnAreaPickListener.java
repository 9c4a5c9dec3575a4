// Stands in for the AndroidPicker library's area pick listener, which no registry serves.
package org.garrorio.app.view.pick.listener;

import org.garrorio.app.view.pick.entity.City;
import org.garrorio.app.view.pick.entity.County;
import org.garrorio.app.view.pick.entity.Province;

public interface OnAreaPickListener {
    void onAreaPicked(Province province, City city, County county);
}
