/*
 * Exercises the owner's member list against backend member rows: paged loading on scroll, search,
 * the account-status filter dialog, sorting, and a bulk status change guarded by a swipe lock.
 * open logs the owner in, starts the screen and waits for the first page. names reads the names in
 * the screen's data list, skipping nulls, and status reads the state text from a laid-out row.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.TOKO.MEMBER.MemberActivity;
import com.alrozo.TOKO.MEMBER.SwipeButton.SwipeButton;
import com.alrozo.TOKO.MEMBER.list_member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member list, its search, filter, sort and bulk actions. */
public class MemberTest extends MemberBase {

    /**
     * Set by open; names and status both read this screen.
     */
    private MemberActivity list;

    private List<String> names() {
        List<String> out = new ArrayList<>();
        // Null entries are skipped, so only real members are counted and compared.
        for (list_member m : list.getListdataArray()) if (m != null) out.add(m.getNama_user());
        return out;
    }

    private MemberActivity open() throws Exception {
        loggedInOwner("budi@toko.id");
        list = start(MemberActivity.class, new Intent());
        // The first page arrives asynchronously, so the helper waits until some name shows up.
        waitUntil(() -> !names().isEmpty());
        return list;
    }

    /** The state shown on a row. */
    private String status(int position) {
        return ((TextView) row(list.findViewById(R.id.rv_member), position).findViewById(R.id.status_member)).getText().toString();
    }

    @Test
    public void theListShowsTenMembersAndLoadsMoreAtItsEnd() throws Exception {
        // Adds twelve members, ids 10 to 21, each dated a day after the one before, so a higher id
        // is newer; only member 10 is inactive.
        for (int i = 10; i < 22; i++) {
            backend.table("member").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_user", String.valueOf(i), "nama_user", "Member " + i,
                    "email_user", "m" + i + "@contoh.example", "status_akun", i == 10 ? "tidak_aktif" : "aktif", "status_referral", "1",
                    "tanggal_daftar", "2026-09-" + i + " 10:00:00")));
        }
        open();
        // Newest first: the seed's three, then the older ones.
        assertEquals(10, names().size());
        // The first page shows ten rows, newest first, and the three seed members are newer than
        // all twelve added here.
        assertEquals(List.of("Agus Pratama", "Sari Dewi", "Budi Santoso", "Member 21"), names().subList(0, 4));
        // A member without a phone number still opens WhatsApp.
        row(list.findViewById(R.id.rv_member), 3).findViewById(R.id.whatsapp).performClick();
        // The member has no phone number, so the opened URI ends with an empty phone parameter.
        assertEquals("https://api.whatsapp.com/send?phone=", shadowOf(list).getNextStartedActivity().getDataString());
        scrollDown(list.findViewById(R.id.rv_member));
        // Scrolling to the end loads the next page, and 15 is all 3 seed members plus the 12
        // added.
        waitUntil(() -> names().size() == 15);
        scrollDown(list.findViewById(R.id.rv_member));
        // A second scroll past the end must not append again, so both the names and the raw data
        // list stay at 15.
        waitUntil(() -> names().size() == 15 && list.getListdataArray().size() == 15);
        assertEquals("Member 10", names().get(14));
        // The last row, drawn in a row that showed a referral request before, shows its own state.
        assertEquals("Tidak Aktif", status(14));

        // A search's next page keeps to the search.
        ((SearchView) menu(list).findItem(R.id.cari).getActionView()).setQuery("Member", true);
        // The search starts again from its first page: the ten newest matches.
        waitUntil(() -> names().size() == 10 && names().get(0).equals("Member 21"));
        scrollDown(list.findViewById(R.id.rv_member));
        // Scrolling on adds the remaining two of the twelve matching members.
        waitUntil(() -> list.getListdataArray().size() == 12);
        assertEquals("Member 10", names().get(11));
    }

    @Test
    public void searchNeedsThreeLettersAndFilterAndSortReload() throws Exception {
        // Makes the second backend member inactive, so the status filter below has exactly one
        // match.
        backend.table("member").get(1).put("status_akun", "tidak_aktif");
        open();
        SearchView search = (SearchView) menu(list).findItem(R.id.cari).getActionView();
        // This query has only two letters besides its spaces, and it is refused by toast.
        search.setQuery("a  g", true);
        assertEquals("Minimal 3 Karakter", ShadowToast.getTextOfLatestToast());
        // Matching ignores case.
        search.setQuery("AGUS", true);
        waitUntil(() -> names().equals(List.of("Agus Pratama")));

        shadowOf(list).clickMenuItem(R.id.filter_member);
        ((Spinner) inDialog(R.id.spinner_member_filter_statusakun)).setSelection(2);
        // Spinner position 2 picks the inactive state, which leaves only the member made inactive
        // above.
        inDialog(R.id.btn_filter_member).performClick();
        waitUntil(() -> names().equals(List.of("Sari Dewi")));

        shadowOf(list).clickMenuItem(R.id.filter_member);
        // The filter dialog reopens with the last choice still selected.
        assertEquals(2, ((Spinner) inDialog(R.id.spinner_member_filter_statusakun)).getSelectedItemPosition());
        ((Spinner) inDialog(R.id.spinner_member_filter_statusakun)).setSelection(0);
        inDialog(R.id.btn_filter_member).performClick();
        // Position 0 lifts the filter, and all three members return.
        waitUntil(() -> names().size() == 3);

        shadowOf(list).clickMenuItem(R.id.sort_member);
        androidx.appcompat.app.AlertDialog sort = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the third sort option reloads the list in the order asserted next.
        shadowOf(sort.getListView()).performItemClick(2);
        waitUntil(() -> names().equals(List.of("Budi Santoso", "Sari Dewi", "Agus Pratama")));
    }

    @Test
    public void aBulkActionNeedsCheckedMembersAndTheSlidLock() throws Exception {
        open();
        // The first item turns on selection mode, and confirming with nothing checked only shows a
        // toast.
        shadowOf(list).clickMenuItem(R.id.menu_ubah_statusmember);
        shadowOf(list).clickMenuItem(R.id.menu_aksibulk_ok);
        assertEquals("Belum ada data terpilih", ShadowToast.getTextOfLatestToast());

        RecyclerView rv = list.findViewById(R.id.rv_member);
        // In selection mode, tapping a card checks it; rows 0 and 2 are checked here.
        row(rv, 0).findViewById(R.id.cardview_member).performClick();
        row(rv, 2).findViewById(R.id.cardview_member).performClick();
        shadowOf(list).clickMenuItem(R.id.menu_aksibulk_ok);
        // The bulk dialog counts the checked members.
        assertTrue(dialog().contains("Member terdampak : 2 member."));
        ((Spinner) inDialog(R.id.spinner_aksibulk)).setSelection(2);
        inDialog(R.id.btn_aksibulk_submit).performClick();
        // Submitting before the lock is slid is refused with a toast.
        assertEquals("Geser icon gembok ke kanan untuk konfirmasi tindakan", ShadowToast.getTextOfLatestToast());

        SwipeButton lock = inDialog(R.id.submit_swipe_member);
        // Child 1 of the SwipeButton is the handle that is dragged below.
        View handle = lock.getChildAt(1);
        later(100); // the dialog is laid out
        // A down, move and up sequence drags the handle across the full width of the lock, which
        // activates it.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, lock.getWidth(), 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, lock.getWidth(), 0, 0));
        assertTrue(lock.isActive());
        inDialog(R.id.btn_aksibulk_submit).performClick();
        waitUntil(() -> "Data berhasil diupdate".equals(ShadowToast.getTextOfLatestToast()));
        // Backend rows keep their seed order, so indexes 0 and 2 are the two checked members.
        List<Map<String, Object>> members = backend.table("member");
        // Rows 0 and 2 were Agus and Budi (newest first).
        assertEquals(List.of("tidak_aktif", "aktif", "tidak_aktif"),
                List.of(members.get(0).get("status_akun"), members.get(1).get("status_akun"), members.get(2).get("status_akun")));
    }
}
