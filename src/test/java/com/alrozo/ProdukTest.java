package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.alrozo.BARANG.addBarang;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** addBarang: a new product on editBarang's form, and a copy of one ("duplikat"). */
public class ProdukTest extends AppTest {

    private static void save(addBarang screen) {
        shadowOf(screen).clickMenuItem(R.id.update_barang);
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aNewProductAndACopyOfItAreSaved() throws Exception {
        Map<String, Object> owner = loggedInOwner("budi@toko.id");
        String client = (String) owner.get("id_client"), token = (String) owner.get("token");
        post("toko/kategori/add_kategori_new.php", "id_client", client, "helps", token, "nama_kategori", "Pakaian", "id_parent", "0");
        post("toko/alamat/simpan_alamat.php", "id_client", client, "helps", token, "nama_pengirim", "Budi", "provinsi", "Bali", "kota", "Badung");

        addBarang add = start(addBarang.class, new Intent());
        waitUntil(() -> ((Spinner) add.findViewById(R.id.spinner_lokasi)).getCount() > 0);
        EditText nama = add.findViewById(R.id.nama_member_lihat);
        shadowOf(add).clickMenuItem(R.id.update_barang);
        assertEquals("Silahkan isi nama produk", nama.getError().toString());
        nama.setText("Kaos Polos");
        ((RichEditor) add.findViewById(R.id.editor)).setHtml("<b>Katun</b>");
        ((EditText) add.findViewById(R.id.harga_barang)).setText("50000");
        ((EditText) add.findViewById(R.id.berat)).setText("200");
        ((EditText) add.findViewById(R.id.jumlah_stok)).setText("10");
        save(add);
        List<Map<String, Object>> barang = backend.table("barang");
        Map<String, Object> kaos = barang.get(0);
        assertEquals("Kaos Polos", kaos.get("nama_barang"));
        assertEquals("50000", kaos.get("harga_barang"));
        assertEquals("<b>Katun</b>", kaos.get("deskripsi_panjang"));
        assertEquals(backend.table("kategori").get(0).get("id_kategori"), kaos.get("id_kategori"));

        addBarang copy = start(addBarang.class, new Intent().putExtra("duplikat", (String) kaos.get("id_barang")));
        EditText namaCopy = copy.findViewById(R.id.nama_member_lihat);
        waitUntil(() -> namaCopy.getText().toString().equals("Kaos Polos"));
        save(copy);
        assertEquals(2, barang.size());
        assertEquals("10", barang.get(1).get("stok_barang"));
        assertNotEquals(kaos.get("id_barang"), barang.get(1).get("id_barang"));
    }
}
