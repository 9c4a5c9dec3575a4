package org.garrorio.app.control.fragment.doll;

import org.garrorio.app.control.fragment.mine.MineSignFragment;

/**
 * Shows the page a banner links to, at the URL passed in the bundle, as the sign page shows its own.
 */
public class BannerFragment extends MineSignFragment {
}
