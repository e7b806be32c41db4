/*
 * Supplies the rows of a spinner-style list. Each row is inflated once with an extra-bold label,
 * reused through a ViewHolder tag, and shows the item's toString text. Count, item and id all read
 * the package-visible items list by position.
 */
package com.music.hero;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import equaliizer.volume.booster.R;

import java.util.ArrayList;
import java.util.List;

abstract class BaseSpinnerAdapter<T> extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * EqualizerSpinnerPopup.setItems replaces this list wholesale, so the adapter then reads the
     * caller's list itself.
     */
    List<T> items = new ArrayList<T>();
    private Context context;

    static final class ViewHolder {
        TextView label;
    }

    BaseSpinnerAdapter(Context ctx) {
        context = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Returns text rather than the item, which getView relies on when it casts to String.
        return items.get(position).toString();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_equalizer_spinner, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.tvCell);
            holder.label.setTypeface(FontLoader.getExtraBoldTypeface(context));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String text = (String) getItem(position);
        holder.label.setText(text);
        return convertView;
    }

    interface SelectionListener {
        void onItemSelected(int selectedIndex);
    }
}
