/*
 * Receives the colors chosen when the user confirms the dialog.
 */
package com.elsaza.dialog;

public interface OnFinished {
    void finished(BubbleColors colors);
}
