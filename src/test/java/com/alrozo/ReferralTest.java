/*
 * Drives the referral settings screen on two plans. On the free plan the save menu item shows an
 * upgrade dialog whose positive button opens pricing, and the referral row is left untouched. On a
 * paid plan the same item first validates the point commission, then asks to confirm activation,
 * writes the settings, and lets a fresh screen read them back and open the history list. Each test
 * waits for the history button to gain a click listener before acting, taking that as the point
 * where the screen has loaded.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.alrozo.TOKO.REFERRAL.ReferralActivity;
import com.alrozo.TOKO.REFERRAL.ReferralRiwayatActivity;

import java.util.Map;

import org.junit.Test;

/** The referral programme's settings, and the gate on the free plan. */
public class ReferralTest extends TokoTabTest {

    @Test
    public void onTheFreePlanSavingOffersAnUpgrade() throws Exception {
        loggedInOwner("budi@toko.id");
        ReferralActivity screen = (ReferralActivity) opened(R.id.menu_referral);
        waitUntil(() -> screen.findViewById(R.id.btn_riwayat_ref).hasOnClickListeners());
        shadowOf(screen).clickMenuItem(R.id.simpan_barang);
        assertTrue(dialog().contains("Fitur ini dapat digunakan pada paket LITE, PRO, BISNIS"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PricingActivity.class, next(screen).getClass());
        // status_aktif is still null, so the save never reached the backend once the upgrade path
        // was taken.
        assertEquals(null, backend.table("referral").get(0).get("status_aktif"));
    }

    @Test
    public void theProgrammeIsTurnedOnWithItsCommissionsAndItsHistoryOpens() throws Exception {
        // The map returned for the owner is given a paid plan before the screen opens, so saving
        // is not gated.
        loggedInOwner("budi@toko.id").put("status_premium", "pro");
        ReferralActivity screen = (ReferralActivity) opened(R.id.menu_referral);
        waitUntil(() -> screen.findViewById(R.id.btn_riwayat_ref).hasOnClickListeners());
        ((EditText) screen.findViewById(R.id.txt_upline)).setText("1500");
        ((EditText) screen.findViewById(R.id.txt_downline)).setText("500");
        ((EditText) screen.findViewById(R.id.max_referral)).setText("75");
        EditText komisiPoin = screen.findViewById(R.id.txt_komisi_poin);
        komisiPoin.setText("20");
        ((EditText) screen.findViewById(R.id.max_poin_upline)).setText("10");
        // Points beyond the daily maximum are refused before anything is sent.
        shadowOf(screen).clickMenuItem(R.id.simpan_barang);
        assertEquals("Jumlah poin melebihi jumlah maksimal poin upline dalam 1 hari", komisiPoin.getError().toString());
        // An eleven-digit value, beyond the int range, gets the invalid-number error rather than
        // the over-the-maximum one, even though it also exceeds the limit.
        komisiPoin.setText("99999999999");
        shadowOf(screen).clickMenuItem(R.id.simpan_barang);
        assertEquals("Jumlah poin tidak valid", komisiPoin.getError().toString());
        komisiPoin.setText("20");
        ((EditText) screen.findViewById(R.id.max_poin_upline)).setText("100");
        ((Switch) screen.findViewById(R.id.switch_aktif_ref)).setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.simpan_barang);
        assertTrue(dialog().contains("Aktifkan program referral pada aplikasi anda?"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Pengaturan berhasil disimpan".equals(toast()));
        Map<String, Object> saved = backend.table("referral").get(0);
        assertEquals("aktif", saved.get("status_aktif"));
        assertEquals("1500", saved.get("upline"));
        // The 75 typed into max_referral is stored as 50.
        assertEquals("50", saved.get("max_downline"));
        assertEquals("100", saved.get("max_poin_upline"));

        // A new instance reads the settings back from the backend rather than from the first
        // screen's fields.
        ReferralActivity again = start(ReferralActivity.class, new Intent());
        waitUntil(() -> ((Switch) again.findViewById(R.id.switch_aktif_ref)).isChecked());
        // Every non-digit is stripped, so any display formatting around the downline value does
        // not affect the comparison.
        assertEquals("500", ((EditText) again.findViewById(R.id.txt_downline)).getText().toString().replaceAll("\\D", ""));
        again.findViewById(R.id.btn_riwayat_ref).performClick();
        Activity riwayat = next(again);
        assertEquals(ReferralRiwayatActivity.class, riwayat.getClass());
    }
}
