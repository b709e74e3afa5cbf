/*
 * Stand-in for org.angmarch.views.NiceSpinner, a library that no reachable registry serves. The
 * app only declares a field of this type and never sets or calls it, so it is a bare text view.
 */
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The library's spinner opens a drop-down list; this one is a plain TextView without one.
 */
public class NiceSpinner extends TextView {

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
