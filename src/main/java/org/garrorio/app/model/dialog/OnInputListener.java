/*
 * Callback that receives the text a user confirms in an edit dialog.
 */
package org.garrorio.app.model.dialog;

public interface OnInputListener {
    public void onInput(String text);
}
