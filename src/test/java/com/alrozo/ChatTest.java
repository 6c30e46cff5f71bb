/*
 * Robolectric tests drive the chat screens against the `backend` tables: the list of members with
 * chats, one member's discussions, the chat room and the auto-reply dialog. Each test seeds or
 * edits backend rows, logs the owner in, starts a screen with `start` and waits on its
 * asynchronous loads with `waitUntil`. It follows navigation either with `next` or with the intent
 * from `getNextStartedActivity`. `pesan` builds chat rows, `room` opens a room and returns once it
 * has rows, and `onMessage` runs a context-menu action on one message. Assertions check the shown
 * views as well as the backend tables after each action.
 */
package com.alrozo;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.CHAT.DaftarChatMember;
import com.alrozo.CHAT.ListChatMember;
import com.alrozo.CHAT.RuangChat;
import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.TOKO.MEMBER.DetailMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The members with chats, one member's discussions, the chat room and auto-replies. */
public class ChatTest extends MemberBase {

    /**
     * Builds one chat row for room product 1 ("Kaos Polos"), always marked read;
     * `no_identifikasi_pesan` is "n" plus the id, so ids "c10" and "p3" give "nc10" and "np3".
     */
    private static Map<String, Object> pesan(String id, String idUser, String dari, String teks, String waktu) {
        // `Map.of` takes at most ten pairs and all ten are used here, so an eleventh key would
        // need `Map.ofEntries`; the `HashMap` copy keeps the row mutable, unlike the map from
        // `Map.of`.
        return new HashMap<>(Map.of("id_aplikasi", "1", "id_chat", id, "id_user", idUser, "id_barang", "1", "nama_barang", "Kaos Polos",
                "dari", dari, "pesan_teks", teks, "status_baca", "dibaca", "waktu", waktu, "no_identifikasi_pesan", "n" + id));
    }

    /**
     * Counts adapter items rather than messages; in the room these include date rows, which is why
     * 38 messages give 41 rows later.
     */
    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    private RuangChat room(String idUser) {
        // The three extras are what the room reads to pick the product and the member whose
        // messages it loads.
        RuangChat room = start(RuangChat.class, new Intent().putExtra("id_barang", "1").putExtra("id_user", idUser).putExtra("nama_barang", "Kaos Polos"));
        // Messages arrive asynchronously, so callers may index rows right after this returns.
        waitUntil(() -> rows(room.findViewById(R.id.rv_ruang_chat)) > 0);
        return room;
    }

    /** Long-presses a message and picks an action of its context menu. */
    private static void onMessage(View message, int action) {
        // The long press on the message card raises the framework `AlertDialog` whose list items
        // are the actions; index 1 is the one the tests use for deleting.
        message.findViewById(R.id.cardview_chat).performLongClick();
        shadowOf(((android.app.AlertDialog) topDialog()).getListView()).performItemClick(action);
    }

    @Test
    public void theMembersWithChatsArePagedAndOpenTheirDiscussions() throws Exception {
        // Twelve members, ids 10 to 21, each with one message whose `dari` equals the member's own
        // id, so each message counts as sent by the member.
        for (int i = 10; i < 22; i++) backend.table("chat").add(pesan("c" + i, String.valueOf(i), String.valueOf(i), "Halo", "2026-10-01 10:00:00"));
        loggedInOwner("budi@toko.id");
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.chat).performClick();
        Activity chats = next(main);
        assertTrue(chats instanceof ListChatMember);
        RecyclerView list = chats.findViewById(R.id.rv_listchatmember);
        // A seed member's name appearing marks the first page as loaded before rows are counted.
        waitUntil(() -> shown(chats).contains("Sari Dewi"));
        assertEquals(10, rows(list));
        scrollDown(list);
        // The first page holds ten rows, and scrolling to the end loads more until fifteen are
        // shown.
        waitUntil(() -> rows(list) == 15);

        // The first row belongs to the seed member "Budi Santoso", whose name travels as the
        // `nama_user` extra.
        row(list, 0).findViewById(R.id.cardview_list_member).performClick();
        Activity discussions = next(chats);
        assertEquals("Budi Santoso", discussions.getIntent().getStringExtra("nama_user"));
    }

    @Test
    public void aMembersDiscussionsOpenTheirRoomsAndAPush() throws Exception {
        loggedInOwner("budi@toko.id");
        // `DaftarChatMember` takes the member from these extras rather than loading it by name.
        DaftarChatMember discussions = start(DaftarChatMember.class, new Intent().putExtra("id_user", "1").putExtra("nama_user", "Budi Santoso"));
        waitUntil(() -> shown(discussions).contains("Kaos Polos"));
        row(discussions.findViewById(R.id.rv_daftar_chat), 0).findViewById(R.id.cardview_daftar_barang).performClick();
        Intent room = shadowOf(discussions).getNextStartedActivity();
        // Each discussion row opens the room for its product and the same member.
        assertEquals(List.of("1", "1"), List.of(room.getStringExtra("id_barang"), room.getStringExtra("id_user")));
        discussions.findViewById(R.id.btn_chatmember).performClick();
        // The member chat button opens a room whose `id_barang` is the literal "admin" instead of
        // a product id.
        assertEquals("admin", shadowOf(discussions).getNextStartedActivity().getStringExtra("id_barang"));
        shadowOf(discussions).clickMenuItem(R.id.kirim_notif_icon);
        Activity member = next(discussions);
        assertTrue(member instanceof DetailMember);
        // The push dialog is raised on `DetailMember`, titled with the member name passed along.
        waitUntil(() -> shownDialog().contains("Notif ke Budi Santoso"));
    }

    @Test
    public void aMemberWithoutNameOpensAndWhatsAppKeepsAnInternationalNumber() throws Exception {
        // An empty name must not stop the screen from loading, and a number already starting with
        // 62 must reach the link unchanged.
        backend.table("member").get(0).putAll(Map.of("nama_user", "", "nomor_telepon", "6281200000011"));
        loggedInOwner("budi@toko.id");
        DaftarChatMember discussions = start(DaftarChatMember.class, new Intent().putExtra("id_user", "1").putExtra("nama_user", ""));
        waitUntil(() -> shown(discussions).contains("Kaos Polos"));
        discussions.findViewById(R.id.whatsapp).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=6281200000011", shadowOf(discussions).getNextStartedActivity().getDataString());
    }

    @Test
    public void olderMessagesPageInAndImagesOpen() throws Exception {
        // Thirty-five messages from 10:00 to 10:34 on 1 October; `%02d` keeps the minute two
        // digits wide so the times sort as text.
        for (int i = 0; i < 35; i++) backend.table("chat").add(pesan("p" + i, "1", "1", "Pesan " + i, String.format("2026-10-01 10:%02d:00", i)));
        backend.table("chat").add(pesan("g", "1", "1", "https://storage1.shopapp.example/chat/foto.jpg", "2026-11-05 09:00:00"));
        loggedInOwner("budi@toko.id");
        RuangChat room = room("1");
        RecyclerView list = room.findViewById(R.id.rv_ruang_chat);
        // The newest thirty: 27 of 1 October, then two of 4 November and the picture.
        assertTrue(texts(row(list, 1)).contains("Pesan 8"));
        row(list, 0).findViewById(R.id.btn_load_more_chat).performClick();
        // All 38 messages of the room now, under three date rows.
        waitUntil(() -> rows(list) == 41);
        // After loading, the first message row is the oldest, "Pesan 0".
        assertTrue(texts(row(list, 1)).contains("Pesan 0"));
        // The load-more button hides once no older messages remain.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_load_more_chat).getVisibility());

        // The last row is the picture message, the newest of all; tapping a message whose text is
        // an image URL opens the viewer with that URL.
        row(list, rows(list) - 1).findViewById(R.id.cardview_chat).performClick();
        Intent viewer = shadowOf(room).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://storage1.shopapp.example/chat/foto.jpg", viewer.getStringExtra("url"));
    }

    @Test
    public void aMessageIsSentAndOnlyOwnMessagesAreDeleted() throws Exception {
        loggedInOwner("budi@toko.id");
        RuangChat room = room("1");
        RecyclerView list = room.findViewById(R.id.rv_ruang_chat);
        // Row 1 is a message from the member, so deleting it is refused with a toast and no
        // confirmation.
        onMessage(row(list, 1), 1);
        assertEquals("Pesan ini tidak bisa dihapus", ShadowToast.getTextOfLatestToast());

        ((EditText) room.findViewById(R.id.txt_pesan)).setText("Stok L tinggal dua.");
        room.findViewById(R.id.btn_kirim_pesan).performClick();
        List<Map<String, Object>> chat = backend.table("chat");
        // The send is done only once the table has grown by one and the new text is the last row.
        waitUntil(() -> chat.size() == 5 && texts(row(list, rows(list) - 1)).contains("Stok L tinggal dua."));
        // The owner's own message is stored with `dari` "c1", not the member id; only such rows
        // are offered for deletion.
        assertEquals("c1", chat.get(4).get("dari"));
        onMessage(row(list, rows(list) - 1), 1);
        // Deleting one's own message first asks for confirmation.
        press(BUTTON_POSITIVE);
        waitUntil(() -> "Pesan telah dihapus".equals(ShadowToast.getTextOfLatestToast()));
        // The row is removed from the backend as well as from the list.
        assertEquals(4, chat.size());
        assertFalse(shown(room).contains("Stok L tinggal dua."));
    }

    @Test
    public void autoRepliesNeedTheirTextAndAreKept() throws Exception {
        loggedInOwner("budi@toko.id");
        ListChatMember chats = start(ListChatMember.class, new Intent());
        shadowOf(chats).clickMenuItem(R.id.auto_reply_menu);
        // The dialog fills itself from the stored settings before wiring the save button, so
        // clicks made earlier would be lost.
        waitUntil(() -> topDialog() != null && inDialog(R.id.simpan_autoreply).hasOnClickListeners());
        ((Switch) inDialog(R.id.switch_reply_welcome)).setChecked(true);
        EditText welcome = inDialog(R.id.txt_reply_welcome);
        // An enabled reply with empty text is refused: the field gets an error and nothing is
        // saved.
        inDialog(R.id.simpan_autoreply).performClick();
        assertEquals("Silahkan isi pesan yang anda inginkan", welcome.getError().toString());
        welcome.setText("Selamat datang di Toko Budi!");
        inDialog(R.id.simpan_autoreply).performClick();
        waitUntil(() -> "Pengaturan auto reply berhasil disimpan".equals(ShadowToast.getTextOfLatestToast()));
        // Only enabled replies are stored, as a JSON object keyed by reply type.
        assertEquals("{\"welcome\":\"Selamat datang di Toko Budi!\"}", backend.table("autoreply").get(0).get("data_json"));

        shadowOf(chats).clickMenuItem(R.id.auto_reply_menu);
        waitUntil(() -> shownDialog().contains("Selamat datang di Toko Budi!"));
        // Reopening restores each switch from the stored JSON: welcome is present so it is on,
        // away is absent so it stays off.
        assertTrue(((Switch) inDialog(R.id.switch_reply_welcome)).isChecked());
        assertFalse(((Switch) inDialog(R.id.switch_reply_away)).isChecked());
    }
}
