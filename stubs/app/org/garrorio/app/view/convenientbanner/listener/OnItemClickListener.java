// Stands in for the ConvenientBanner library's page click listener, which no registry serves.
package org.garrorio.app.view.convenientbanner.listener;

public interface OnItemClickListener {
    /**
     * position is the index into the list given to the banner, not the looped page number.
     */
    void onItemClick(int position);
}
