/*
 * Spinner adapter whose rows each show a StateVO title next to a checkbox, used as a multi-select
 * list. The checked state is stored in the StateVO objects, not in the views, so it survives row
 * recycling. getListHari collects the indices of the selected entries into a JSONArray.
 */
package com.alrozo.TOKO.POPUP;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alrozo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HariAdapter extends ArrayAdapter<StateVO> {

    private Context mContext;
    private ArrayList<StateVO> listState;
    private HariAdapter myAdapter;
    /**
     * Set only while getCustomView calls setChecked itself, so the listener can tell programmatic
     * changes from user taps.
     */
    private boolean isFromView = false;

    public HariAdapter(Context context, int resource, List<StateVO> objects) {
        super(context, resource, objects);
        this.mContext = context;
        // The cast means callers must pass an ArrayList; any other List type throws
        // ClassCastException. The same list object is shared with the superclass and returned by
        // getListData.
        this.listState = (ArrayList<StateVO>) objects;
        this.myAdapter = this;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled: a new view is inflated only when none is offered, and its view
        // lookups are stored in the tag for reuse.
        if (convertView == null) {
            LayoutInflater layoutInflator = LayoutInflater.from(mContext);
            convertView = layoutInflator.inflate(R.layout.spinner_itempop, null);
            holder = new ViewHolder();
            holder.mTextView = (TextView) convertView.findViewById(R.id.text_hari_pop);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_hari_pop);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTextView.setText(listState.get(position).getTitle());

        // Row 0 shows only its title. Its StateVO's selected flag is still read by getListHari, so
        // index 0 appears there if that flag is true.
        if (position == 0) {
            holder.mCheckBox.setVisibility(View.GONE);
        } else {
            holder.mCheckBox.setVisibility(View.VISIBLE);
        }

        // To check whether the checked event fires from getView() or user input
        isFromView = true;
        // A recycled checkbox still carries its previous listener, bound to an older position;
        // without the flag, this setChecked would write that state into the wrong StateVO.
        holder.mCheckBox.setChecked(listState.get(position).isSelected());
        isFromView = false;

        holder.mCheckBox.setTag(position);
        // The listener writes to the position captured for this bind, and skips the update while
        // isFromView is set.
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int getPosition = (Integer) buttonView.getTag();
                if (!isFromView) {
                    listState.get(position).setSelected(isChecked);
                }
            }
        });

        return convertView;
    }

    /**
     * Returns positions, not titles: with entries 1 and 3 selected the result is [1,3].
     */
    public JSONArray getListHari() {
        JSONArray
                listhari = new JSONArray();

        for (int i = 0; i < listState.size(); i++) {
            if (listState.get(i).isSelected() == true) {
                listhari.put(i);

            }
        }
        return listhari;
    }

    /**
     * Returns the adapter's own list, so changes made through it show up in the spinner and in
     * getListHari.
     */
    public ArrayList<StateVO> getListData() {
        return listState;
    }

    private class ViewHolder {
        private TextView mTextView;
        private CheckBox mCheckBox;
    }

}
