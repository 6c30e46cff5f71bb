/*
 * Exercises the shipping-origin screens against the fake backend: adding an origin with a delivery
 * point picked on a map, validation of the add form, the free plan's limit, editing and deleting
 * origins, and adding one from the product editor. Rows are seeded straight into backend tables
 * through origin(), then screens are started and polled with waitUntil until the asynchronous
 * loads finish. The map screen runs on Peta, a dynamic proxy put in place of the Play services map
 * engine. Peta answers only the calls this flow needs and keeps the camera position between calls.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.BARANG.editBarang;
import com.alrozo.TOKO.ALAMAT.AlamatActivity;
import com.alrozo.TOKO.ALAMAT.DeliveryMapActivity;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Shipping origins and delivery options (AlamatActivity, DialogAddAlm, Recycler_Alamat, DeliveryMapActivity). */
public class AlamatTest extends TokoSettingTest {

    /**
     * Play services' map engine is not on this machine: this one draws nothing and keeps only the
     * camera, which the activity moves and reads; each move ends in onCameraIdle, as on a device.
     */
    static class Peta implements InvocationHandler {
        /**
         * Set by moveCamera and returned by getCameraPosition; null until the first move.
         */
        CameraPosition kamera;
        /**
         * The listener object handed to setOnCameraIdleListener. moveCamera's posted task calls
         * onCameraIdle on it, so it must be set before the first move is processed.
         */
        Object idle;

        /** Makes the served maps library create its maps with this engine. */
        static void pasang() throws Exception {
            Class<?> creator = Class.forName("com.google.android.gms.maps.internal.zze");
            Field field = Class.forName("com.google.android.gms.maps.internal.zzbz").getDeclaredField("zzcl");
            field.setAccessible(true);
            field.set(null, proxy(creator, new Peta()));
        }

        /**
         * A JDK dynamic proxy for a single interface, defined in that interface's class loader, so
         * one handler can stand for the creator, the map delegates and any interface a call
         * returns.
         */
        static Object proxy(Class<?> type, InvocationHandler handler) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
        }

        @Override
        public Object invoke(Object self, Method method, Object[] args) throws Throwable {
            // Dispatch is by method name alone; parameter types are not checked, so any proxied
            // interface method with one of these names gets the answer below.
            switch (method.getName()) {
                case "onCreateView":
                    // A blank View, built from the context of the unwrapped LayoutInflater, stands
                    // in as the map view.
                    return ObjectWrapper.wrap(new View(((LayoutInflater) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0])).getContext()));
                case "getMapAsync":
                    // The ready callback is found by reflection: it is the one method taking a
                    // single parameter whose type is named IGoogleMapDelegate. It is called at
                    // once with a proxy of that type, so the activity receives its map during
                    // getMapAsync itself.
                    for (Method ready : args[0].getClass().getMethods()) {
                        if (ready.getParameterCount() == 1 && ready.getParameterTypes()[0].getSimpleName().equals("IGoogleMapDelegate")) {
                            ready.setAccessible(true);
                            ready.invoke(args[0], proxy(ready.getParameterTypes()[0], this));
                        }
                    }
                    return null;
                case "newLatLngZoom":
                    // The camera update is a CameraPosition wrapped as an object, with bearing and
                    // tilt 0; moveCamera unwraps the same object, so the target and zoom pass
                    // through unchanged.
                    return ObjectWrapper.wrap(new CameraPosition((LatLng) args[0], (Float) args[1], 0, 0));
                case "moveCamera":
                    kamera = (CameraPosition) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0]);
                    // The move ends after this call, and then whoever listens hears that the camera is idle.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            Method onIdle = idle.getClass().getMethod("onCameraIdle");
                            onIdle.setAccessible(true);
                            onIdle.invoke(idle);
                        } catch (ReflectiveOperationException e) {
                            // Reflection failures are rethrown unchecked because the posted
                            // Runnable cannot throw checked exceptions.
                            throw new IllegalStateException(e);
                        }
                    });
                    return null;
                case "getCameraPosition":
                    return kamera;
                case "setOnCameraIdleListener":
                    idle = args[0];
                    return null;
                default:
                    Class<?> type = method.getReturnType();
                    // Every other call: a method returning an interface gets another proxy on this
                    // handler, so chained calls such as settings objects keep working. boolean
                    // returns false, int returns 0, and every other return type gets null.
                    return type.isInterface() ? proxy(type, this) : type == boolean.class ? false : type == int.class ? 0 : null;
            }
        }
    }

    /** A shipping origin of the first store, as the add form saves it. */
    private Map<String, Object> origin(String nama, String ekspedisi) {
        // Map.of accepts at most ten pairs, so id_origin is put afterwards. Copying into a HashMap
        // makes the row mutable for the later put calls and for the app's edits.
        Map<String, Object> o = new HashMap<>(Map.of("id_aplikasi", "1", "nama_pengirim", nama, "no_hp", "081200000001", "provinsi", "Bali",
                "kota", "Badung", "kecamatan", "Kuta", "kode_pos", "80351", "set_ekspedisi", ekspedisi, "data_tambahan", "{}"));
        // The id is the table size plus one before adding, so origins seeded in one test get ids
        // 1, 2 and 3 in insertion order.
        o.put("id_origin", String.valueOf(backend.table("alamat").size() + 1));
        backend.table("alamat").add(o);
        return o;
    }

    private static void waitForRegions(View form) {
        // The form fills its region spinners after it opens; waiting for the kecamatan adapter
        // means regions are loaded before fields are filled or the form is saved.
        waitUntil(() -> ((Spinner) form.findViewById(R.id.spinner_kecamatan)).getAdapter() != null);
    }

    @Test
    public void aDeliveryOriginTakesItsPointFromTheMap() throws Exception {
        // The device's last fix, where the map opens.
        GueUtils.setLatitude(context, -8.6745);
        GueUtils.setLongitude(context, 115.2113);
        Peta.pasang();
        owner("free");
        AlamatActivity alamat = fromTokoTab(R.id.menu_alamat);
        waitUntil(() -> alamat.findViewById(R.id.alamat_nodata).getVisibility() == View.VISIBLE);
        alamat.findViewById(R.id.fab_alamat).performClick();
        View form = form(alamat, "add_alamat");
        waitForRegions(form);
        fill(form, R.id.setup_nama_pengirim, "Budi");
        fill(form, R.id.setup_no_hp, "081234567890");
        check(form, R.id.radio_delivery);
        form.findViewById(R.id.button_pilih_delivery).performClick();

        // The picker the form started for a result is not launched automatically here, so its
        // intent is taken and used to build DeliveryMapActivity by hand.
        ShadowActivity.IntentForResult pick = shadowOf(alamat).getNextStartedActivityForResult();
        DeliveryMapActivity map = Robolectric.buildActivity(DeliveryMapActivity.class, pick.intent).setup().get();
        // The address is asked for once the camera has been still for 3.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // The address label fills only after the delayed lookup, so it is polled until it has
        // text.
        TextView lokasi = map.findViewById(R.id.lokasi_nama);
        waitUntil(() -> lokasi.length() > 0);
        assertEquals("Jl. Teuku Umar, Dauh Puri Kauh, Denpasar Barat, Kota Denpasar, Bali", lokasi.getText().toString());
        map.findViewById(R.id.set_lokasi_btn).performClick();
        // The map's result code and intent are handed back to AlamatActivity by hand, paired with
        // the original request.
        shadowOf(alamat).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals(lokasi.getText().toString(), ((TextView) form.findViewById(R.id.nama_delivery)).getText().toString());

        fill(form, R.id.jarak_delivery_minimal, "3");
        fill(form, R.id.harga_delivery_minimal, "10000");
        fill(form, R.id.harga_km, "2000");
        fill(form, R.id.maks_km, "20");
        // The description text is rebuilt from the typed distance and price fields, and its start
        // echoes the 3 km minimum.
        assertTrue(((TextView) form.findViewById(R.id.txt_deskripsi_delivery)).getText().toString().startsWith("Jika jarak pengiriman dibawah 3 Km"));
        form.findViewById(R.id.simpan_setup_alamat).performClick();
        waitUntil(() -> texts(alamat.findViewById(R.id.rv_alamat)).contains("DELIVERY"));

        Map<String, Object> saved = backend.table("alamat").get(0);
        JSONObject delivery = new JSONObject((String) saved.get("delivery_setting"));
        // lat and lng are stored as strings equal to the device fix, since the map's camera was
        // only moved to that point.
        assertEquals("-8.6745", delivery.getString("lat"));
        assertEquals("115.2113", delivery.getString("lng"));
        assertEquals(lokasi.getText().toString(), delivery.getString("lokasi_client"));
        assertEquals("2000", delivery.getString("harga_km"));
        // Choosing the delivery radio makes DELIVERY the only service stored for this origin.
        assertEquals("[\"DELIVERY\"]", saved.get("set_ekspedisi"));
    }

    @Test
    public void theOriginFormChecksItsFields() throws Exception {
        loggedInOwner("budi@toko.id");
        // Started directly with an empty intent, instead of from the store tab.
        AlamatActivity alamat = start(AlamatActivity.class, new Intent());
        waitUntil(() -> alamat.findViewById(R.id.alamat_nodata).getVisibility() == View.VISIBLE);
        alamat.findViewById(R.id.fab_alamat).performClick();
        View form = form(alamat, "add_alamat");
        waitForRegions(form);
        form.findViewById(R.id.simpan_setup_alamat).performClick();
        // The first save with nothing filled shows both field errors and the courier toast
        // together.
        assertEquals("Masukkkan nama pengirim", error(form, R.id.setup_nama_pengirim));
        assertEquals("Masukkkan nomor hp pengirim", error(form, R.id.setup_no_hp));
        assertEquals("Silahkan pilih ekspedisi yang didukung lokasi ini", toast());
        fill(form, R.id.setup_nama_pengirim, "Budi");
        fill(form, R.id.setup_no_hp, "081234567890");
        check(form, R.id.setup_jne);
        check(form, R.id.check_biayatambahan);
        fill(form, R.id.txt_biayatambahan, "150");
        form.findViewById(R.id.simpan_setup_alamat).performClick();
        // With the fee as a percentage, 150 is refused because it exceeds 100.
        assertEquals("Jumlah persen tidak boleh lebih dari 100%", error(form, R.id.txt_biayatambahan));
        fill(form, R.id.txt_biayatambahan, "5");
        form.findViewById(R.id.simpan_setup_alamat).performClick();
        assertEquals("Silahkan masukkan nama biaya ini", error(form, R.id.txt_judul_biaya));
        // No row reaches the backend while any of these errors remains.
        assertTrue(backend.table("alamat").isEmpty());

        fill(form, R.id.txt_judul_biaya, "Asuransi");
        form.findViewById(R.id.simpan_setup_alamat).performClick();
        waitUntil(() -> texts(alamat.findViewById(R.id.rv_alamat)).contains("Budi"));
        Map<String, Object> saved = backend.table("alamat").get(0);
        assertEquals("[\"JNE\"]", saved.get("set_ekspedisi"));
        JSONObject biaya = new JSONObject((String) saved.get("data_tambahan")).getJSONObject("setting_biaya");
        assertEquals("persen", biaya.getString("tipe"));
        // The fee type is stored as the string "persen", but the amount is stored as the number 5.
        assertEquals(5, biaya.getInt("jumlah_biaya"));
    }

    @Test
    public void theFreePlanHoldsThreeOrigins() throws Exception {
        loggedInOwner("budi@toko.id");
        // Three origins are seeded, which fills the free plan's quota for this store.
        for (String nama : new String[]{"Gudang A", "Gudang B", "Gudang C"}) {
            origin(nama, "[\"JNE\"]");
        }
        AlamatActivity alamat = start(AlamatActivity.class, new Intent());
        waitUntil(() -> texts(alamat.findViewById(R.id.rv_alamat)).contains("Gudang C"));
        alamat.findViewById(R.id.fab_alamat).performClick();
        // The floating button shows the quota alert instead of the form; the last assertion checks
        // that no add_alamat fragment was added.
        assertEquals("Kuota input lokasi pengiriman anda telah terpenuhi, silahkan upgrade paket Anda.", alert().trim());
        press(android.R.id.button1);
        assertTrue(next(alamat) instanceof PricingActivity);
        assertNull(alamat.getSupportFragmentManager().findFragmentByTag("add_alamat"));
    }

    @Test
    public void anOriginIsEditedAndOnlyOneNoProductShipsFromIsDeleted() throws Exception {
        loggedInOwner("budi@toko.id");
        Map<String, Object> gudang = origin("Gudang A", "[\"JNE\",\"COD JNT\",\"KOSTUM\"]");
        // These extra fields are read by the edit dialog: using_sicepat "true" shows as the
        // checked cod_sicepat radio, and the custom courier's name fills its field.
        gudang.put("using_sicepat", "true");
        gudang.put("data_kostum_ekspedisi", "{\"nama_kostum_ekspedisi\":\"Kurir Toko\",\"harga_kostum_ongkir\":\"8000\"}");
        Map<String, Object> toko = origin("Toko B", "[\"POS\"]");
        // The product points at Toko B's id_origin, which is what later blocks Toko B from being
        // deleted.
        backend.table("barang").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_barang", "1", "nama_barang", "Kaos Polos", "id_origin", toko.get("id_origin"))));
        AlamatActivity alamat = start(AlamatActivity.class, new Intent());
        RecyclerView list = alamat.findViewById(R.id.rv_alamat);
        // Waiting for the last seeded row means both rows are bound before the list children are
        // clicked.
        waitUntil(() -> texts(list).contains("Toko B"));

        list.getChildAt(0).performClick();
        View edit = ShadowDialog.getLatestDialog().findViewById(R.id.update_alamat).getRootView();
        // The edit dialog fills itself after opening; its progress view turns GONE once the fields
        // hold the stored values.
        waitUntil(() -> edit.findViewById(R.id.progress_edit_alamat).getVisibility() == View.GONE);
        assertTrue(((RadioButton) edit.findViewById(R.id.cod_sicepat)).isChecked());
        assertEquals("Kurir Toko", ((EditText) edit.findViewById(R.id.kostum_ekspedisi_edit)).getText().toString());
        fill(edit, R.id.edit_nama_alamat, "Gudang Utama");
        check(edit, R.id.setup_tiki);
        edit.findViewById(R.id.update_alamat).performClick();
        waitUntil(() -> texts(list).contains("Gudang Utama"));
        // TIKI is placed after JNE, not at the end, so the saved list keeps the form's courier
        // order while COD JNT and KOSTUM are kept.
        assertEquals("[\"JNE\",\"TIKI\",\"COD JNT\",\"KOSTUM\"]", gudang.get("set_ekspedisi"));
        assertEquals("true", gudang.get("using_sicepat"));

        // Child 1 is Toko B, which the seeded product uses, so its deletion is refused with an
        // alert and both rows remain.
        list.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hapus_alamat).performClick();
        press(android.R.id.button1);
        waitUntil(() -> alert().startsWith("Lokasi ini sedang digunakan oleh produk anda"));
        assertEquals(2, backend.table("alamat").size());
        // The refusal dialog is dismissed so that getLatestDialog next returns the dialog the
        // following row click opens.
        ShadowDialog.getLatestDialog().dismiss();

        // Child 0 is the renamed Gudang Utama, which no product uses, so its deletion goes
        // through.
        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hapus_alamat).performClick();
        press(android.R.id.button1);
        waitUntil(() -> backend.table("alamat").size() == 1);
        waitUntil(() -> !texts(list).contains("Gudang Utama"));
    }

    /** A location added inline from the product form is offered in its location list. */
    @Test
    public void aLocationIsAddedFromTheProductForm() throws Exception {
        loggedInOwner("budi@toko.id");
        backend.table("barang").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_barang", "1", "nama_barang", "Kaos Polos", "harga_barang", "50000")));
        // editBarang opens the seeded product through its id_barang extra.
        editBarang produk = start(editBarang.class, new Intent().putExtra("id_barang", "1"));
        Spinner lokasi = produk.findViewById(R.id.spinner_lokasi);
        // The add-location button gets its listener only after the product form has loaded.
        waitUntil(() -> produk.findViewById(R.id.add_lokasi).hasOnClickListeners());
        produk.findViewById(R.id.add_lokasi).performClick();
        View form = form(produk, "add_alamat");
        waitForRegions(form);
        fill(form, R.id.setup_nama_pengirim, "Gudang Kuta");
        fill(form, R.id.setup_no_hp, "081234567890");
        check(form, R.id.setup_jne);
        form.findViewById(R.id.simpan_setup_alamat).performClick();
        // A count of 1 shows the new location was fed into the product's spinner without reopening
        // the editor.
        waitUntil(() -> lokasi.getCount() == 1);
        assertEquals("Lokasi berhasil disimpan", toast());
        // The entry begins with the sender name and a comma; the rest of the address text is not
        // checked.
        assertTrue(lokasi.getItemAtPosition(0).toString().startsWith("Gudang Kuta, "));
        assertEquals(1, backend.table("alamat").size());
    }
}
