/*
 * Builds the store tab by giving each menu item in fragment_toko a click action. Most items go
 * through open(), which starts an activity. Three items (kostum, popup and review setting) show
 * dialogs on the host activity's fragment manager instead. The fragment keeps no state, and all
 * listeners are set up once in onCreateView.
 */
package com.alrozo.TOKO;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alrozo.R;
import com.alrozo.TOKO.ADMIN.AdminActivity;
import com.alrozo.TOKO.ALAMAT.AlamatActivity;
import com.alrozo.TOKO.BRANDING.Branding;
import com.alrozo.TOKO.KONTAK.KontakActivity;
import com.alrozo.TOKO.KOSTUM.DialogAddKostum;
import com.alrozo.TOKO.MEMBERSHIP.MembershipActivity;
import com.alrozo.TOKO.NOTIFIKASI.NotifikasiActivity;
import com.alrozo.TOKO.NOTIFIKASI_APP.NotifikasiAppActivity;
import com.alrozo.TOKO.PERATURAN.PeraturanActivity;
import com.alrozo.TOKO.POIN.PoinActivity;
import com.alrozo.TOKO.POPUP.DialogAddPop;
import com.alrozo.TOKO.REFERRAL.ReferralActivity;
import com.alrozo.TOKO.REKENING.RekeningActivity;
import com.alrozo.TOKO.SALDO.SaldoActivity;
import com.alrozo.TOKO.SLIDE.SlideActivity;
import com.alrozo.TOKO.STATISTIK.StatistikActivity;
import com.alrozo.TOKO.TAMPILAN.TampilanActivity;
import com.alrozo.TOKO.ULASAN.DialogReviewSetting;
import com.alrozo.TOKO.ULASAN.UlasanActivity;
import com.alrozo.TOKO.VOUCHER.VoucherActivity;

/**
 * The "Toko" tab: one entry for each store-settings screen that no other screen opens.
 */
public class TokoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_toko, container, false);
        // Every id used here must exist in fragment_toko, or findViewById returns null and setting
        // the listener throws.
        open(view, R.id.menu_slide, SlideActivity.class);
        open(view, R.id.menu_saldo, SaldoActivity.class);
        // Members and balances
        open(view, R.id.menu_notifikasi, NotifikasiActivity.class);

        // Store settings: addresses, accounts, contacts, vouchers, levels and staff
        open(view, R.id.menu_alamat, AlamatActivity.class);
        // Each open() call registers its own listener, so the order of these calls does not
        // matter.
        open(view, R.id.menu_rekening, RekeningActivity.class);
        open(view, R.id.menu_kontak, KontakActivity.class);
        open(view, R.id.menu_voucher, VoucherActivity.class);
        open(view, R.id.menu_membership, MembershipActivity.class);
        open(view, R.id.menu_admin, AdminActivity.class);

        // Store settings: rules, pages, popups, reviews, points, referrals and statistics
        open(view, R.id.menu_peraturan, PeraturanActivity.class);
        // This item opens a dialog instead of an activity, so it cannot use open().
        view.findViewById(R.id.menu_kostum).setOnClickListener(v -> {
            // The dialog closes after a save once its host listens; there is no page list to reload here.
            DialogAddKostum kostum = new DialogAddKostum();
            // The listener is set before show(), so it is already in place when the dialog reports
            // a save.
            kostum.setListener(hasil -> { });
            // The activity's fragment manager hosts the dialog, not this fragment's child manager.
            // The tag lets the dialog be found again in that manager.
            kostum.show(getActivity().getSupportFragmentManager(), "kostum");
        });
        // Each tap builds a new dialog instance, so no dialog state carries over from an earlier
        // opening.
        view.findViewById(R.id.menu_popup).setOnClickListener(v ->
                new DialogAddPop().show(getActivity().getSupportFragmentManager(), "pop"));
        open(view, R.id.menu_ulasan, UlasanActivity.class);
        // This is shown the same way as the popup dialog, on the activity's fragment manager with
        // its own tag.
        view.findViewById(R.id.menu_review_setting).setOnClickListener(v ->
                new DialogReviewSetting().show(getActivity().getSupportFragmentManager(), "review_setting"));
        open(view, R.id.menu_poin, PoinActivity.class);
        open(view, R.id.menu_referral, ReferralActivity.class);
        // Like the other open() calls, this starts the screen as a new activity on top of the
        // host.
        open(view, R.id.menu_statistik, StatistikActivity.class);

        // Store design
        open(view, R.id.menu_tampilan, TampilanActivity.class);

        // Branding, icons, notification channels and the theme store
        open(view, R.id.menu_branding, Branding.class);
        // The last entry of the branding group, wired the same way as the other settings screens.
        open(view, R.id.menu_notifikasi_app, NotifikasiAppActivity.class);

        return view;
    }

    /**
     * The screen class is captured by the listener. Each tap builds a new Intent from the host
     * activity, so the target is chosen when open() is called, not when the item is tapped.
     */
    private void open(View view, int id, final Class<?> screen) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
            }
        });
    }
}
