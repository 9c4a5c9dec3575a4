// Stands in for the ConvenientBanner library's holder factory, which no registry serves.
package org.garrorio.app.view.convenientbanner.holder;

/**
 * Called once per page the banner builds; the result must be a {@link Holder}.
 */
public interface CBViewHolderCreator {
    Object createHolder();
}
