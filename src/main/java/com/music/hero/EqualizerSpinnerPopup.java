/*
 * Shows a list of strings in a popup and reports the tapped row's index to selectionListener after
 * closing itself; setItems hands the list to the StringSpinnerAdapter built in the constructor.
 */
package com.music.hero;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import equaliizer.volume.booster.R;

import java.util.List;

final class EqualizerSpinnerPopup extends PopupWindow implements AdapterView.OnItemClickListener {

    BaseSpinnerAdapter.SelectionListener selectionListener;
    private StringSpinnerAdapter adapter;
    private ListView listView;
    private Context context;

    EqualizerSpinnerPopup(Context ctx) {
        super(ctx);
        context = ctx;
        View view = LayoutInflater.from(context).inflate(R.layout.equalizer_spinner, null);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A focusable popup with a background takes input and closes on a touch outside it; the
        // ColorDrawable here is fully transparent.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));

        listView = (ListView) view.findViewById(R.id.lvSpinner);
        listView.setSelector(R.drawable.equalizer_spinner_selector);
        adapter = new StringSpinnerAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closes before notifying, so the popup is already gone when the listener runs; with no
        // listener set it just closes.
        dismiss();
        if (selectionListener != null) {
            selectionListener.onItemSelected(position);
        }
    }

    void setItems(List<String> items, int selection) {
        // A null list or a selection of -1 leaves the current items; otherwise the adapter keeps
        // the caller's list itself, not a copy.
        if (items != null && selection != -1) {
            adapter.items = items;
        }
    }
}
