/*
 * Both public methods pass an icon and a colour resource to show. Each call builds a new view and
 * a new toast, so several messages queue rather than replace one another.
 */
package com.galtavel.codes.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cyrotix.flixootv.R;

/**
 * Long toasts with an icon beside the text (layout toast_icon_text): a tick on green for
 * success, a warning sign on red for errors.
 */
public class ToastMsg {
    private final Context context;

    public ToastMsg(Context context) {
        this.context = context;
    }

    public void toastIconSuccess(String msg) {
        show(msg, R.drawable.ic_done, R.color.green_500);
    }

    public void toastIconError(String msg) {
        show(msg, R.drawable.ic_warning_white_24dp, R.color.red_600);
    }

    private void show(String msg, int iconRes, int colorRes) {
        // The view is inflated without a parent because a toast view has none; the layout must
        // contain the text and icon ids.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_icon_text, null);
        ((TextView) view.findViewById(R.id.text)).setText(msg);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(iconRes);
        view.setBackgroundColor(ContextCompat.getColor(context, colorRes));

        // makeText sets the duration and text, and setView then replaces the default look with the
        // inflated view.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }
}
