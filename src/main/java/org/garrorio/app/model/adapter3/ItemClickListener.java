/*
 * Receives the adapter position of a tapped or long-pressed row.
 */
package org.garrorio.app.model.adapter3;

public interface ItemClickListener {
    void onItemClick(int position);

    void onItemLongClick(int position);
}
