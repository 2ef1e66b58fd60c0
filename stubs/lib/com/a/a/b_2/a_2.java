/*
 * Stand-in for the dialog-builder library the app was built with (no registry serves it): only the
 * members the app calls. c() shows a dialog with the title, message and buttons given, as a support
 * DialogFragment, and returns it. Sizes are in pixels.
 */
package com.a.a.b_2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private final Context context;
    private int cornerRadius;
    private float widthRatio = 0.8f;
    private final List<TextView> rows = new ArrayList<>();
    private final List<TextView> buttons = new ArrayList<>();
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private final Popup popup = new Popup();

    public a_2(Context context) {
        this.context = context;
    }

    /** Corner radius. */
    public a_2 a(int radius) {
        cornerRadius = radius;
        return this;
    }

    /** Width as a share of the screen's. */
    public a_2 a(float ratio) {
        widthRatio = ratio;
        return this;
    }

    /** Title, its text size and the height of its row. */
    public a_2 a(String title, int size, int height) {
        TextView view = text(title, Color.BLACK, size);
        view.setHeight(height);
        rows.add(view);
        return this;
    }

    /** Message, its colour, text size and padding (left, top, right, bottom). */
    public a_2 a(String message, int color, int size, int[] padding) {
        TextView view = text(message, color, size);
        view.setPadding(padding[0], padding[1], padding[2], padding[3]);
        rows.add(view);
        return this;
    }

    /** A button that closes the dialog, then calls the listener. */
    public a_2 a(String label, int color, int size, int height, final c listener) {
        return button(label, color, size, height, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (listener != null) listener.a(v);
            }
        });
    }

    /** A button whose listener closes the dialog itself; without one the button closes it. */
    public a_2 a(String label, int color, int size, int height, final d listener) {
        return button(label, color, size, height, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.a(v);
                else popup.dismiss();
            }
        });
    }

    public a_2 a(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public a_2 b(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    /** Shows the dialog. */
    public DialogFragment c() {
        popup.builder = this;
        popup.setCancelable(cancelable);
        popup.show(((FragmentActivity) context).getSupportFragmentManager(), "a_2");
        return popup;
    }

    private TextView text(String value, int color, int size) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private a_2 button(String label, int color, int size, int height, View.OnClickListener listener) {
        TextView view = text(label, color, size);
        view.setHeight(height);
        view.setOnClickListener(listener);
        buttons.add(view);
        return this;
    }

    public static class Popup extends DialogFragment {
        a_2 builder;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (builder == null) return dialog;

            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(builder.cornerRadius);
            layout.setBackground(background);
            for (TextView row : builder.rows) layout.addView(row);
            LinearLayout buttonRow = new LinearLayout(getActivity());
            for (TextView button : builder.buttons) {
                buttonRow.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            layout.addView(buttonRow);
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            if (builder == null) return;
            int width = (int) (getResources().getDisplayMetrics().widthPixels * builder.widthRatio);
            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
