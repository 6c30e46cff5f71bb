/*
 * Shows the two transaction flags that SettingActivity passes as arguments as switches. onCreate
 * copies kode_unik and unik_trans from the arguments, and onCreateView applies them to the
 * switches. While unik_trans is on, the kode_unik switch is disabled, tying the two options
 * together. Toggling changes only the screen; nothing is written back to the host.
 */
package com.alrozo.SETTING;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.alrozo.R;

public class SettingTransaksiFragment extends Fragment {

    LinearLayout setting_transaksi_linier_kode_unik;
    Switch setting_transaksi_unik_trans, setting_transaksi_kode_unik;
    /**
     * Boxed values, filled in onCreate from arguments; getBoolean returns false for a missing key.
     */
    Boolean kode_unik, unik_trans;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            kode_unik = getArguments().getBoolean("kode_unik");
            unik_trans = getArguments().getBoolean("unik_trans");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_setting_transaksi, container, false);

        setting_transaksi_linier_kode_unik = (LinearLayout)view.findViewById(R.id.setting_transaksi_linier_kode_unik);
        setting_transaksi_unik_trans = (Switch)view.findViewById(R.id.setting_transaksi_unik_trans);
        setting_transaksi_kode_unik = (Switch) view.findViewById(R.id.setting_transaksi_kode_unik);

        // Attached before the initial setChecked calls so that the starting state also updates the
        // enabled state of kode_unik.
        setting_transaksi_unik_trans.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    setting_transaksi_kode_unik.setEnabled(false);
                }
                else
                {
                    setting_transaksi_kode_unik.setEnabled(true);
                }
            }
        });

        // setChecked fires the listener only on a change. For example, unik_trans true flips the
        // switch from unchecked and disables kode_unik, while false leaves it untouched.
        setting_transaksi_unik_trans.setChecked(unik_trans);
        setting_transaksi_kode_unik.setChecked(kode_unik);

        return view;
    }
}
