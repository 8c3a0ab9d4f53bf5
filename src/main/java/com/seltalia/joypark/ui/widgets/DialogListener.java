/*
 * Turns a plain view click into onClick(dialog, view), passing whichever dialog was set last.
 * Subclasses override the two-argument form, which does nothing by default.
 */
package com.seltalia.joypark.ui.widgets;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener of the app's dialogs: a click on a dialog's view reaches {@link #onClick(Dialog, View)}
 * together with the dialog that {@link DialogUtils} or the dialog itself handed over. Written in Java so
 * that Kotlin listeners may declare the view nullable or not.
 */
public abstract class DialogListener implements View.OnClickListener {
    /**
     * Null until setDialog is called; until then, onClick passes null.
     */
    private Dialog dialog;

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        onClick(dialog, v);
    }

    public void onClick(Dialog dialog, View v) {
    }
}
