/*
 * ArrayAdapter that draws each SettingItem into list_item_settings, reusing a recycled row when
 * the list offers one and setting all three views on every call.
 */
package com.galtavel.codes.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.model.SettingItem;

import java.util.List;

/**
 * Rows of the player's settings pop-up: icon, title and current value.
 */
public class SettingsAdapter extends ArrayAdapter<SettingItem> {

    public SettingsAdapter(Context context, List<SettingItem> items) {
        // The resource id 0 is never inflated, because getView is overridden and inflates its own
        // layout.
        super(context, 0, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row still shows the previous item's icon and texts; all three are overwritten
        // below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_item_settings, parent, false);
        SettingItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.item_icon)).setImageResource(item.getIconResId());
        ((TextView) view.findViewById(R.id.item_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.item_subtitle)).setText(item.getValue());
        return view;
    }
}
