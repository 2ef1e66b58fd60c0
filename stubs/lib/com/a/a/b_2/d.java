/*
 * Stand-in for the dialog-builder library the app was built with (no registry serves it): the
 * listener of a button that leaves the dialog open; the listener closes it.
 */
package com.a.a.b_2;

import android.view.View;

public interface d {
    void a(View v);
}
