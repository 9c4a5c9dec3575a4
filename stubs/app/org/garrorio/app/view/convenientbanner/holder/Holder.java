// Stands in for the ConvenientBanner library's page holder, which no registry serves.
package org.garrorio.app.view.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Makes the view of one banner page and fills it with that page's data.
 */
public interface Holder<T> {
    View createView(Context context);

    void updateUI(Context context, int position, T data);
}
