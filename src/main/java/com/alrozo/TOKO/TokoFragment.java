package com.alrozo.TOKO;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alrozo.R;
import com.alrozo.TOKO.BRANDING.Branding;
import com.alrozo.TOKO.NOTIFIKASI_APP.NotifikasiAppActivity;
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
        open(view, R.id.menu_alamat, com.alrozo.TOKO.ALAMAT.AlamatActivity.class);
        open(view, R.id.menu_rekening, com.alrozo.TOKO.REKENING.RekeningActivity.class);
        open(view, R.id.menu_kontak, com.alrozo.TOKO.KONTAK.KontakActivity.class);
        open(view, R.id.menu_voucher, com.alrozo.TOKO.VOUCHER.VoucherActivity.class);
        open(view, R.id.menu_membership, com.alrozo.TOKO.MEMBERSHIP.MembershipActivity.class);
        open(view, R.id.menu_admin, com.alrozo.TOKO.ADMIN.AdminActivity.class);

        // Store settings, part 2
        open(view, R.id.menu_peraturan, com.alrozo.TOKO.PERATURAN.PeraturanActivity.class);
        view.findViewById(R.id.menu_kostum).setOnClickListener(v -> {
            // The dialog closes after a save once its host listens; there is no page list to reload here.
            com.alrozo.TOKO.KOSTUM.DialogAddKostum kostum = new com.alrozo.TOKO.KOSTUM.DialogAddKostum();
            kostum.setListener(hasil -> { });
            kostum.show(getActivity().getSupportFragmentManager(), "kostum");
        });
        view.findViewById(R.id.menu_popup).setOnClickListener(v ->
                new com.alrozo.TOKO.POPUP.DialogAddPop().show(getActivity().getSupportFragmentManager(), "pop"));
        open(view, R.id.menu_ulasan, com.alrozo.TOKO.ULASAN.UlasanActivity.class);
        view.findViewById(R.id.menu_review_setting).setOnClickListener(v ->
                new com.alrozo.TOKO.ULASAN.DialogReviewSetting().show(getActivity().getSupportFragmentManager(), "review_setting"));
        open(view, R.id.menu_poin, com.alrozo.TOKO.POIN.PoinActivity.class);
        open(view, R.id.menu_referral, com.alrozo.TOKO.REFERRAL.ReferralActivity.class);
        open(view, R.id.menu_statistik, com.alrozo.TOKO.STATISTIK.StatistikActivity.class);

        // Store design
        open(view, R.id.menu_tampilan, com.alrozo.TOKO.TAMPILAN.TampilanActivity.class);

        // Branding, icons, notification channels and the theme store
        open(view, R.id.menu_branding, Branding.class);
        open(view, R.id.menu_notifikasi_app, NotifikasiAppActivity.class);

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
