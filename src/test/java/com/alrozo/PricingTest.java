/*
 * Covers the plans screen reached from the dashboard toolbar, ordering the LITE plan with a
 * virtual account, and the order history. openPlans and orderLite chain into each other: the order
 * flow starts on the plans screen and ends once the virtual account dialog in HelperActivity shows
 * the price. va reads that dialog's text and returns null until it exists, so the tests can poll
 * on it. The tests then compare what the screens show with the rows in the backend "langganan"
 * table and the owner's premium status.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.DASHBOARD.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The plans screen, ordering a plan by virtual account, and the payment history. */
public class PricingTest extends AppTest {

    /** The toolbar price button of the dashboard, with the plans loaded. */
    private PricingActivity openPlans() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.priceing).performClick();
        PricingActivity pricing = (PricingActivity) next(main);
        // The pager adapter is set only once the plans have arrived, so callers never see an empty
        // pager.
        waitUntil(() -> ((ViewPager) pricing.findViewById(R.id.viewPager)).getAdapter() != null);
        return pricing;
    }

    /** Orders one month of LITE, pays by MANDIRI, and returns HelperActivity with DialogVA filled. */
    private HelperActivity orderLite(PricingActivity pricing) throws Exception {
        // The order button orders whichever plan page is current; on a freshly opened pager that
        // is the first page, LITE.
        pricing.findViewById(R.id.btnOrder).performClick();
        assertTrue(dialog().contains("Paket LITE"));
        ShadowDialog.getLatestDialog().findViewById(R.id.pesan).performClick();
        // The confirm button of the plan dialog starts HelperActivity, which shows the plan name,
        // its length and the price.
        HelperActivity helper = (HelperActivity) next(pricing);
        assertTrue(texts(helper.findViewById(android.R.id.content)).contains("Paket LITE (1 bulan)\nRp 60.000"));
        ((RadioGroup) helper.findViewById(R.id.pilih_bank)).check(R.id.bank_mandiri);
        helper.findViewById(R.id.btn_bayar).performClick();
        // Polls until the virtual account dialog exists and shows the amount, because its details
        // arrive after the pay click.
        waitUntil(() -> va(helper) != null && va(helper).contains("Rp 60.000"));
        return helper;
    }

    /**
     * Returns null both when no fragment is tagged "dialog_va" and when its view is not created
     * yet, so waitUntil can poll it safely.
     */
    private static String va(HelperActivity helper) {
        DialogFragment va = (DialogFragment) helper.getSupportFragmentManager().findFragmentByTag("dialog_va");
        return va == null || va.getView() == null ? null : texts(va.getView());
    }

    @Test
    public void thePlansScreenShowsTheServersPlansForAFreeAccount() throws Exception {
        Map<String, Object> owner = loggedInOwner("budi@toko.id");
        PricingActivity pricing = openPlans();
        ViewPager pager = pricing.findViewById(R.id.viewPager);
        // Four pages: the plans plus the API quota page checked last.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(texts(pager).contains("LITE\nRp 60.000\nper bulan\nMax 200 Produk"));
        pager.setCurrentItem(1, false);
        // A plan on promo shows its normal price, the promo price, the promo end and the promo
        // note on one card.
        waitUntil(() -> texts(pager).contains("PRO\nRp 120.000\nper bulan\nRp 99.000\nPromo berakhir pada tanggal\n2030-12-31\nPromo paket PRO"));
        assertEquals("Pesan PRO Sekarang!", ((android.widget.Button) pricing.findViewById(R.id.btnOrder)).getText().toString());
        pager.setCurrentItem(3, false);
        waitUntil(() -> texts(pager).contains("KUOTA API\nRp 100\nper transaksi"));
        // A new account is on the free plan, so no upgrade hint is shown.
        assertEquals("free", owner.get("status_premium"));
        // Both the owner row and the app's stored plan type read "free", which is the case where
        // the upgrade hint stays hidden.
        assertEquals("free", GueUtils.tipePremium(pricing));
        assertEquals(View.GONE, pricing.findViewById(R.id.textInfoUpgrade).getVisibility());
    }

    @Test
    public void orderingAPlanGivesAnUnpaidVirtualAccountListedInTheHistory() throws Exception {
        Map<String, Object> owner = loggedInOwner("budi@toko.id");
        PricingActivity pricing = openPlans();
        HelperActivity helper = orderLite(pricing);
        // The order row belongs to the owner's app and stays "pending" while the owner remains on
        // the free plan, so ordering alone changes no plan.
        Map<String, Object> order = backend.table("langganan").get(0);
        assertEquals(owner.get("id_aplikasi"), order.get("id_aplikasi"));
        assertEquals("pending", order.get("status"));
        assertEquals("free", owner.get("status_premium"));
        // The account number shown comes from the saved order row, and it also appears inside the
        // payment steps.
        assertTrue(va(helper).contains("MANDIRI Virtual Account\n" + order.get("account_number") + "\nRp 60.000\nATM\nMBanking\n"));
        assertTrue(va(helper).contains("5. Masukkan nomor Virtual Account " + order.get("account_number")));

        pricing.findViewById(R.id.historybtn).performClick();
        Activity history = next(pricing);
        RecyclerView list = history.findViewById(R.id.recycler_history);
        // The history list is filled asynchronously; exactly one row is expected because only one
        // order was made.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertTrue(texts(list).contains("PENDING\nLITE (1 bulan)"));
        assertTrue(texts(list).contains("Rp 60.000"));
    }

    @Test
    public void aPendingOrderReopensUntilItIsCancelled() throws Exception {
        loggedInOwner("budi@toko.id");
        orderLite(openPlans());
        // Back on the plans screen, the saved order opens its virtual account again.
        PricingActivity again = openPlans();
        // With an order still saved, opening the plans screen starts HelperActivity on its own,
        // without an order click.
        HelperActivity helper = (HelperActivity) next(again);
        waitUntil(() -> va(helper) != null && va(helper).contains("MANDIRI Virtual Account"));
        helper.findViewById(R.id.batal_order).performClick();
        // Cancelling finishes the helper screen at once.
        assertTrue(helper.isFinishing());
        // After cancelling, a fresh plans screen starts nothing, and the "pricing" preferences no
        // longer hold the plan name.
        assertNull(shadowOf(openPlans()).getNextStartedActivity());
        assertFalse(context.getSharedPreferences("pricing", 0).contains("nama_paket"));
        // Cancelling only clears the order on the device; the backend row stays "pending".
        assertEquals("pending", backend.table("langganan").get(0).get("status"));
    }
}
