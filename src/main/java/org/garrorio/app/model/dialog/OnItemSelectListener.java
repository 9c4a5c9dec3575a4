/*
 * Callback that receives the chosen index, or -1 from a message dialog.
 */
package org.garrorio.app.model.dialog;

public interface OnItemSelectListener {
    public void onSelect(int index);
}
