package com.alrozo;

import static com.alrozo.TransaksiTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/** Receipts drawn as an image and printed as ESC/POS, and the receipt templates. */
public class StrukTest extends AppTest {

    private DetailTransaksi detail;
    private View struk;

    /** The receipt dialog of an order (its cart's print button, "Cetak Struk") with its templates loaded. */
    private void openStruk(String nomor) throws Exception {
        loggedInOwner("budi@toko.id");
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("nama_toko", "Toko Budi").commit();
        detail = start(DetailTransaksi.class, new Intent().putExtra("nomor_pembayaran", nomor));
        waitUntil(() -> ("#" + nomor).equals(String.valueOf(detail.getSupportActionBar().getTitle())));
        RecyclerView carts = detail.findViewById(R.id.rv_list_keranjang);
        carts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cetak_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        struk = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("struk")).getView();
        waitUntil(() -> templates().getCount() == 6 && struk.findViewById(R.id.progres_print_struk).getVisibility() == View.GONE);
    }

    private ListView templates() {
        return struk.findViewById(R.id.list_template_struk);
    }

    /** A paired Bluetooth device whose socket's bytes are collected as they are written. */
    private ByteArrayOutputStream pairedPrinter() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = sink.read(buffer)) > 0; ) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (Exception ended) {
                // the printer's link closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        return received;
    }

    private static String printed(ByteArrayOutputStream received) {
        synchronized (received) {
            return new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    /** Uploads a 24x8 picture, its left third black, and makes it the store's icon. */
    private void storeIcon() throws Exception {
        java.awt.image.BufferedImage icon = new java.awt.image.BufferedImage(24, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 24; x++) {
            for (int y = 0; y < 8; y++) {
                icon.setRGB(x, y, x < 8 ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(icon, "png", png);
        Map<String, Object> owner = backend.account("budi@toko.id");
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id_client", (String) owner.get("id_client")).addFormDataPart("token", (String) owner.get("token"))
                .addFormDataPart("filename", "icon.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build();
        String reply = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:18765/upload/add_icon.php").post(body).build())
                .execute().body().string();
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("icon_url", new JSONObject(reply).getString("file_name")).commit();
    }

    /** Picks an item kind in DialogCreateTemplate's "Buat Item" list and returns the item's dialog. */
    private static Dialog addWidget(View create, int kind) {
        create.findViewById(R.id.add_fab_struk).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, kind, kind);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private View shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void receiptIsDrawnAsAnImageAndShown() throws Exception {
        openStruk("INV-0001");
        struk.findViewById(R.id.print_struk_image).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent intent = shadowOf(detail).peekNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isstruk", false));
        assertEquals(1080, BitmapFactory.decodeFile(intent.getStringExtra("url")).getWidth());
        // Auto detect stays chosen after the print, so the edit button opens its settings.
        struk.findViewById(R.id.btn_edit_struk).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.spinner_print_set_pln));
        Activity viewer = next(detail);
        assertTrue(viewer instanceof ImageViewerActivity);
        // Picasso hands its result over after a short batching delay on its own thread.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return "".equals(String.valueOf(((AppCompatActivity) viewer).getSupportActionBar().getTitle()));
        });
    }

    @Test
    public void receiptIsPrintedAsEscPosToThePairedPrinter() throws Exception {
        openStruk("INV-0001");
        // The Bluetooth permissions are asked for first; a dismissed prompt prints nothing.
        struk.findViewById(R.id.print_struk_bluetooth).performClick();
        assertEquals(1, shadowOf(detail).getLastRequestedPermission().requestCode);
        detail.onRequestPermissionsResult(1, new String[0], new int[0]);
        ByteArrayOutputStream printer = pairedPrinter();
        struk.findViewById(R.id.print_struk_bluetooth).performClick();
        waitUntil(() -> printed(printer).endsWith("\u001bd\u0003"));
        String escPos = printed(printer);
        assertTrue(escPos.startsWith("\u001b@"));
        assertTrue(escPos.contains("\u001ba\u0001Toko Budi\n"));
        assertTrue(escPos.contains("No. Bayar: \u001d!\u0000#INV-0001"));
        assertTrue(escPos.contains("2x \u001bE\u0001Kaos Polos\u001bE\u0000\n"));
        assertTrue(escPos.contains("  + SN : JNE000111"));
        assertTrue(escPos.contains("Total : "));
        assertTrue(escPos.contains("\u001bE\u0001Rp 207.000\u001bE\u0000"));
    }

    @Test
    @Config(shadows = AppTest.PickedImage.class)
    public void templatesAreChosenBuiltPrintedAndDeleted() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        openStruk("INV-0002");
        storeIcon();
        struk.findViewById(R.id.btn_edit_struk).performClick();
        Dialog setting = ShadowDialog.getLatestDialog();
        ((Spinner) setting.findViewById(R.id.spinner_print_set_pln)).setSelection(2);
        setting.findViewById(R.id.btn_simpan_print_setting).performClick();
        waitUntil(() -> !backend.table("template_struk_config").isEmpty() && templates().getCount() == 6);
        assertTrue(String.valueOf(backend.table("template_struk_config").get(0).get("data_template")).contains("\"pln\":\"2\""));

        struk.findViewById(R.id.btn_add_struk).performClick();
        View create = shown("create_template");
        Dialog gambar = addWidget(create, 2);
        ((Switch) gambar.findViewById(R.id.switch_widget_struk_icon)).setChecked(true);
        gambar.findViewById(R.id.btn_widget_struk_ok).performClick();
        // A picture of the owner's: the image host's https address is kept in the item.
        Dialog foto = addWidget(create, 2);
        foto.findViewById(R.id.img_override_transaksi).performClick();
        TokoSettingTest.pickImage(detail);
        foto.findViewById(R.id.btn_widget_struk_ok).performClick();
        waitUntil(() -> !foto.isShowing());
        addWidget(create, 4).findViewById(R.id.btn_widget_struk_ok).performClick();
        create.findViewById(R.id.btn_simpan_struk).performClick();
        AlertDialog nama = (AlertDialog) ShadowDialog.getLatestDialog();
        TransaksiTest.first(nama.getWindow().getDecorView(), EditText.class).setText("Struk Ikon");
        press(nama, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> templates().getCount() == 7);
        JSONArray items = new JSONArray((String) backend.table("template_struk").get(0).get("data_template"));
        assertEquals("icon", items.getJSONObject(0).getString("text"));
        assertTrue(items.getJSONObject(1).getString("judul").startsWith("https://127.0.0.1:18766/upload/files/"));
        assertEquals("TRANSAKSI", items.getJSONObject(2).getString("tipe"));

        ByteArrayOutputStream printer = pairedPrinter();
        templates().performItemClick(null, 6, 6);
        struk.findViewById(R.id.print_struk_bluetooth).performClick();
        waitUntil(() -> printed(printer).endsWith("\u001bd\u0003"));
        // the icon as a raster image: 3 bytes a row, 8 rows, each row's first 8 dots black
        StringBuilder raster = new StringBuilder("\u001dv0\u0000\u0003\u0000\u0008\u0000");
        for (int row = 0; row < 8; row++) {
            raster.append("\u00ff\u0000\u0000");
        }
        assertTrue(printed(printer).contains(raster));
        assertTrue(printed(printer).contains("1x \u001bE\u0001Kaos Polos"));
        // A picture that can't be fetched is left out, and the rest of the receipt still comes.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("icon_url", "http://127.0.0.1:18765/upload/files/hilang.png").commit();
        struk.findViewById(R.id.print_struk_image).performClick();
        waitUntil(() -> {
            Intent started = shadowOf(detail).getNextStartedActivity();
            return started != null && started.getBooleanExtra("isstruk", false);
        });
        assertEquals("Salah satu gambar gagal dibuka", toast());

        struk.findViewById(R.id.btn_edit_struk).performClick();
        View edit = shown("create_template");
        edit.findViewById(R.id.btn_hapus_struk).performClick();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> templates().getCount() == 6);
        assertTrue(backend.table("template_struk").isEmpty());
    }

    @Test
    public void receiptItemsCheckTheirFields() throws Exception {
        openStruk("INV-0002");
        struk.findViewById(R.id.btn_add_struk).performClick();
        View create = shown("create_template");
        Dialog teks = addWidget(create, 0);
        teks.findViewById(R.id.btn_widget_struk_ok).performClick();
        assertEquals("Masukkan teks anda disini", ((EditText) teks.findViewById(R.id.edit_widget_struk_teks)).getError().toString());
        teks.findViewById(R.id.btn_widget_struk_batal).performClick();
        Dialog judul = addWidget(create, 1);
        judul.findViewById(R.id.btn_widget_struk_ok).performClick();
        assertEquals("Masukkan teks anda disini", ((EditText) judul.findViewById(R.id.edit_widget_struk_teks_judul)).getError().toString());
        judul.findViewById(R.id.btn_widget_struk_batal).performClick();
        Dialog qr = addWidget(create, 3);
        ((Spinner) qr.findViewById(R.id.spinner_widget_struk)).setSelection(5);
        qr.findViewById(R.id.btn_widget_struk_ok).performClick();
        assertEquals("Masukkan teks anda disini", ((EditText) qr.findViewById(R.id.edit_widget_struk_teks)).getError().toString());
        assertEquals(0, ((RecyclerView) create.findViewById(R.id.rv_struk_template)).getAdapter().getItemCount());
    }
}
