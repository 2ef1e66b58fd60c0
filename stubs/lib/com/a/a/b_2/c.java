/*
 * Stand-in for the dialog-builder library the app was built with (no registry serves it): the
 * listener of a button that closes the dialog before it is called.
 */
package com.a.a.b_2;

import android.view.View;

public interface c {
    void a(View v);
}
