/*
 * Checks the membership-level screen, opened from the store tab under the plan that owner sets. On
 * the free plan, the add button leads to pricing. On lite, levels are added through the addmember
 * form, which validates the name and the percent, takes an icon from the icon browser fragment,
 * rejects a duplicate name regardless of case and stops at two levels. One level is then renamed
 * and the other deleted, and the results are read from the list's texts and the backend's
 * membership table.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.TOKO.MEMBERSHIP.MembershipActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Membership levels (MembershipActivity, DialogAddMembership) and their plan limits. */
public class MembershipTest extends TokoSettingTest {

    /**
     * Reads only the list's texts, so text elsewhere on the screen cannot match.
     */
    private static String shown(MembershipActivity membership) {
        return texts(membership.findViewById(R.id.rv_membership));
    }

    @Test
    public void theFreePlanHasNoLevels() throws Exception {
        owner("free");
        MembershipActivity membership = fromTokoTab(R.id.menu_membership);
        // The empty-list view becomes visible once loading ends.
        waitUntil(() -> membership.findViewById(R.id.membership_nodata).getVisibility() == View.VISIBLE);
        membership.findViewById(R.id.fab_membership).performClick();
        // On the free plan, the add button shows an alert instead of the form.
        assertEquals("Fitur ini dapat digunakan pada paket LITE, PRO, BISNIS", alert());
        press(android.R.id.button1);
        // The alert's positive button opens the pricing screen.
        assertTrue(next(membership) instanceof PricingActivity);
    }

    @Test
    public void levelsAreAddedUpToThePlansLimitChangedAndDeleted() throws Exception {
        owner("lite");
        MembershipActivity membership = fromTokoTab(R.id.menu_membership);
        waitUntil(() -> membership.findViewById(R.id.membership_nodata).getVisibility() == View.VISIBLE);
        membership.findViewById(R.id.fab_membership).performClick();
        View form = form(membership, "addmember");
        form.findViewById(R.id.simpan_membership).performClick();
        // Saving with an empty name puts an error on the name field.
        assertEquals("Masukkan nama level membership", error(form, R.id.nama_ship));
        fill(form, R.id.nama_ship, "Gold");
        check(form, R.id.check_produk_ship1);
        check(form, R.id.radio_produk_tipepersen);
        // A percent-type product discount, so 120 is above the allowed 100.
        fill(form, R.id.txt_produk_ship1, "120");
        form.findViewById(R.id.simpan_membership).performClick();
        assertEquals("Jumlah persen tidak boleh lebih dari 100%", error(form, R.id.txt_produk_ship1));
        fill(form, R.id.txt_produk_ship1, "10");
        check(form, R.id.check_reseller);
        // The level's icon comes from the icon browser.
        form.findViewById(R.id.icon_ship).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The icon browser opens as a fragment tagged geticon, and its list fills after a load.
        RecyclerView icons = membership.getSupportFragmentManager().findFragmentByTag("geticon").getView().findViewById(R.id.rv_icon_browser);
        waitUntil(() -> icons.getChildCount() > 0);
        icons.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.simpan_membership).performClick();
        // A saved level lists its benefits: the 10% product discount and reseller.
        waitUntil(() -> shown(membership).contains("Gold\nPengurangan harga produk : 10%\nReseller"));
        // The URL of the first icon in the browser is saved as the level's icon.
        assertEquals(backend.table("icon").get(0).get("url"), backend.table("membership").get(0).get("icon_ship"));
        // data_ship stores the benefits as a JSON string.
        JSONObject gold = new JSONObject((String) backend.table("membership").get(0).get("data_ship"));
        assertEquals("persen", gold.getJSONObject("produk").getString("tipe1"));
        assertTrue(gold.getBoolean("reseller"));

        membership.findViewById(R.id.fab_membership).performClick();
        View silver = form(membership, "addmember");
        fill(silver, R.id.nama_ship, "gold");
        silver.findViewById(R.id.simpan_membership).performClick();
        // The name check ignores case, so gold clashes with the saved Gold.
        assertEquals("Level dengan nama ini sudah ada", error(silver, R.id.nama_ship));
        fill(silver, R.id.nama_ship, "Silver");
        silver.findViewById(R.id.simpan_membership).performClick();
        // A level saved without benefits shows the no-benefit line.
        waitUntil(() -> shown(membership).contains("Silver\nBelum ada keuntungan"));
        membership.findViewById(R.id.fab_membership).performClick();
        // Lite allows two levels, so a third add is refused.
        assertEquals("Maksimal Level Membership untuk paket Lite adalah 2 Level.", alert());
        press(android.R.id.button2);

        RecyclerView list = membership.findViewById(R.id.rv_membership);
        // Tapping a row reopens the same form with that level loaded for editing.
        list.getChildAt(0).performClick();
        View edit = form(membership, "addmember");
        fill(edit, R.id.nama_ship, "Gold Plus");
        edit.findViewById(R.id.simpan_membership).performClick();
        waitUntil(() -> shown(membership).contains("Gold Plus\nPengurangan harga produk : 10%"));
        list.getChildAt(1).performClick();
        form(membership, "addmember").findViewById(R.id.hapus_membership).performClick();
        // Delete asks for confirmation first, and the positive button carries it out.
        press(android.R.id.button1);
        waitUntil(() -> !shown(membership).contains("Silver"));
        // Only the renamed level remains.
        assertEquals(1, backend.table("membership").size());
    }
}
