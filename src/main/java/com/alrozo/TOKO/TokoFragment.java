package com.alrozo.TOKO;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alrozo.R;
import com.alrozo.TOKO.SALDO.SaldoActivity;
import com.alrozo.TOKO.SLIDE.SlideActivity;

/**
 * The "Toko" tab: one entry for each store-settings screen that no other screen opens.
 */
public class TokoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_toko, container, false);
        open(view, R.id.menu_slide, SlideActivity.class);
        open(view, R.id.menu_saldo, SaldoActivity.class);
        // Members and balances
        open(view, R.id.menu_notifikasi, com.alrozo.TOKO.NOTIFIKASI.NotifikasiActivity.class);

        // Store settings, part 1

        // Store settings, part 2

        // Store design

        // Branding, icons, notification channels and the theme store

        return view;
    }

    private void open(View view, int id, final Class<?> screen) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
            }
        });
    }
}
