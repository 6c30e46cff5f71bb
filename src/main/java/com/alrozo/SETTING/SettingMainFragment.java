/*
 * Shows the top settings page. Tapping the transaction card sends the fixed target "transaksi" to
 * the OnChangeSetting callback, which the host sets through setOnChangeSetting right after
 * constructing the fragment.
 */
package com.alrozo.SETTING;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.alrozo.R;

public class SettingMainFragment extends Fragment {

    CardView cardview_setting_transaksi;
    OnChangeSetting onChangeSetting;

    /**
     * Stored as a plain field rather than in arguments; the click handler calls it directly, so it
     * must be set before the card is tapped.
     */
    public void setOnChangeSetting(OnChangeSetting onChangeSetting)
    {
        this.onChangeSetting = onChangeSetting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_setting_main, container, false);

        cardview_setting_transaksi = (CardView) view.findViewById(R.id.cardview_setting_transaksi);
        cardview_setting_transaksi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onChangeSetting.onChangePage("transaksi");
            }
        });
        return view;
    }
}
