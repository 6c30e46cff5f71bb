/*
 * Shows a full-screen dialog that lists receipt templates from the server and prints the current
 * transaction with the chosen one. The receipt goes out either as tagged ESC/POS text to a
 * Bluetooth printer or as a JPEG that opens in a viewer. onStart calls refreshData_1; its reply
 * (type 1) loads the built-in templates and the auto-detect config, and then refreshData_2 (type
 * 2) appends the store's own templates and tags each transaction with a detected type. On a print
 * click a template index is resolved into position_print, step1CheckImage downloads every image
 * and QR element in template order, and the task's completion runs the text or image builder,
 * which reads those bitmaps in the same order. The settings dialog saves the auto-detect choices
 * (type 3) and reloads the list.
 */
package com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.ImageViewerActivity;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.OnGeneralActionListener;
import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.BLUETOOTH.async.AsyncBluetoothEscPosPrint;
import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.BLUETOOTH.async.AsyncEscPosPrint;
import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.BLUETOOTH.async.AsyncEscPosPrinter;
import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.CREATE_TEMPLATE.AutoDetectPrint;
import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.CREATE_TEMPLATE.DialogCreateTemplate;
import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.CREATE_TEMPLATE.TemplateStruk;
import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.CREATE_TEMPLATE.TemplateTipe;
import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.drawreceiptlib.ReceiptBuilder;
import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.textparser.PrinterTextParserImg;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the callback for the template editor dialog (onGeneralActionSet) and for every
 * HttpRequesterNew request it starts (onTaskCompleted, told apart by request type 1, 2 or 3).
 */
public class DialogPrintStruk extends DialogFragment implements OnGeneralActionListener, AsyncTaskCompleteListener {

    ImageButton btn_add_struk, btn_edit_struk;
    /**
     * Wraps list_setting itself, so changes to that list appear in the ListView after
     * notifyDataSetChanged.
     */
    ArrayAdapter<StrukTemplateFinal> adapter;
    ListView list_template_struk;
    ProgressBar progres_print_struk;
    TextView progress_txt_struk;
    /**
     * Row 0 is the "Auto detect" entry added by refreshData_1, followed by templates in server
     * order. Rows 1 to 5 get the view icon on click and later rows get the edit icon.
     */
    ArrayList<StrukTemplateFinal> list_setting;
    /**
     * Holds one entry per GAMBAR or QR_CODE element of the printed template, in template order,
     * with null for a failed download. Both builders read it with a counter that rises on each
     * such element, so the order must match.
     */
    ArrayList<Bitmap> list_of_bitmaps;
    /**
     * Maps the keys pln, pulsa, voucher, other and pascabayar to a stored index below 5 or to a
     * template id. It is replaced whenever a response carries a "config" object.
     */
    JSONObject data_config_auto_detect = null;
    /**
     * Set after the first load in onStart, so returning to the dialog does not refetch the
     * templates.
     */
    boolean isloaded = false;
    /**
     * Row last clicked in the list; 0 means Auto detect, and that is also the value after each
     * reload.
     */
    int position_selected = 0;
    /**
     * Index into list_setting of the template being printed; Auto detect resolves it per print.
     */
    int position_print = 0;
    /**
     * The most recent image download. Both print buttons ignore clicks until it reaches FINISHED.
     */
    private DownloadFilesTask downloadTask;
    Button print_struk_bluetooth, print_struk_image;
    DataPrinting dataPrinting;
    private final int BLUETOOTH = 0;
    private final int BITMAP = 1;
    /**
     * Set by the print buttons before startPrint. It picks the QR image size in step1CheckImage
     * and the builder that runs in onPostExecute.
     */
    private int tipe_print;

    /**
     * Must be set before the store templates arrive: the type 2 reply closes the dialog when this
     * is null, and every builder reads its fields.
     */
    public void setDataPrinting(DataPrinting dataPrinting) {
        this.dataPrinting = dataPrinting;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only finds the views and attaches the adapter here; template data loads later from
        // onStart.
        View view = inflater.inflate(R.layout.dialog_cetak_struk, container, false);
        ImageButton button_close = view.findViewById(R.id.button_close);
        list_template_struk  = view.findViewById(R.id.list_template_struk);
        progres_print_struk  = view.findViewById(R.id.progres_print_struk);
        btn_add_struk  = view.findViewById(R.id.btn_add_struk);
        btn_edit_struk  = view.findViewById(R.id.btn_edit_struk);
        print_struk_bluetooth = view.findViewById(R.id.print_struk_bluetooth);
        print_struk_image = view.findViewById(R.id.print_struk_image);
        progress_txt_struk  = view.findViewById(R.id.progress_txt_struk);
        list_setting = new ArrayList<>();
        list_template_struk.setChoiceMode(ListView.CHOICE_MODE_SINGLE );
        // The single-choice row layout shows the radio mark that setItemChecked(0, true) sets
        // after loading.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, list_setting);
        list_template_struk.setAdapter(adapter);

        btn_add_struk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Passing this dialog as listener means a saved template calls
                    // onGeneralActionSet, which reloads the list.
                    DialogCreateTemplate dialogFragment = new DialogCreateTemplate();
                    dialogFragment.show(getActivity().getSupportFragmentManager(), "create_template");
                    dialogFragment.setGeneralActionListener(DialogPrintStruk.this);
                }
            }
        });

        print_struk_bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPrintBluetooth();
            }
        });

        print_struk_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image printing needs no Bluetooth permission, so only a running download blocks
                // it.
                if (isDownloading()) return;
                tipe_print = BITMAP;
                startPrint();
            }
        });

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        return view;
    }

    private boolean isDownloading() {
        // Counts as downloading while the task is PENDING or RUNNING; null means no print has
        // started yet.
        return downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    public void startPrintBluetooth(){
        // When a permission is missing, the request is made and this click prints nothing; the
        // user has to press again once it is granted.
        if (!isDownloading() && checkPermissionBluetooth()){
            tipe_print = BLUETOOTH;
            startPrint();
        }
    }

    private boolean checkPermissionBluetooth(){
        boolean isPermission = false;
        // Only API levels above R require the runtime BLUETOOTH_CONNECT and BLUETOOTH_SCAN grants;
        // on older levels the check passes at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            String [] mPermission = new String[] {
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
            };
            if (!GueUtils.hasPermissions(getActivity(), mPermission)) {
                // The cast needs the host activity to be DetailTransaksi; any other host throws
                // ClassCastException here.
                ActivityCompat.requestPermissions((DetailTransaksi) getActivity(), mPermission, 1);
            }else {
                isPermission = true;
            }
        }else {
            isPermission = true;
        }
        return isPermission;
    }

    private void startPrint() {
        // With no rows loaded yet, a print click does nothing.
        if (list_setting.size() > 0){
            // Row 0 resolves the template from the transaction type; any other row is printed as
            // it stands.
            if (position_selected == 0) {
                autoDetectType();
            } else {
                position_print = position_selected;
                step1CheckImage();
            }
        }
    }

    /**
     * With one transaction, position_print comes from the template configured for its type.
     * With several, all become STANDART and position 1, the first built-in template, is used. A
     * null dataPrinting or transaction list only shows a toast asking to reopen the page.
     */
    private void autoDetectType() {
        if (dataPrinting != null && dataPrinting.getObjectDataTransaksis() != null) {
            if (dataPrinting.getObjectDataTransaksis().size() == 1) {
                // Starts at 0, which stays when the config has no entry for the type.
                int positionStruk = 0;
                // A switch on a null enum throws NullPointerException, so a missing type is first
                // set to STANDART.
                if (dataPrinting.getObjectDataTransaksis().get(0).getAutoDetectPrint() == null) {
                    dataPrinting.getObjectDataTransaksis().get(0).setAutoDetectPrint(AutoDetectPrint.STANDART);
                }
                // Each type reads its config key. For example, a config of {"pln":"2"} gives
                // positionStruk 2, and since 2 is below 5, position_print becomes 3.
                switch (dataPrinting.getObjectDataTransaksis().get(0).getAutoDetectPrint()) {
                    case PULSA:
                        positionStruk = posisiSelectedAutoDetect(list_setting,"pulsa");
                        break;
                    case PLN:
                        positionStruk = posisiSelectedAutoDetect(list_setting,"pln");
                        break;
                    case VOUCHER:
                        positionStruk = posisiSelectedAutoDetect(list_setting,"voucher");
                        break;
                    case STANDART:
                        positionStruk = posisiSelectedAutoDetect(list_setting,"other");
                        break;
                    case PASCABAYAR:
                        positionStruk = posisiSelectedAutoDetect(list_setting,"pascabayar");
                        break;
                }
                // built-in template indexes are stored without the leading "Auto detect" entry
                position_print     = positionStruk <5?positionStruk + 1:positionStruk;
            } else {
                // Several items always print with the "other" rule's fixed row 1, and tagging them
                // STANDART makes both builders show each item's SN line.
                for (int i = 0; i <dataPrinting.getObjectDataTransaksis().size();i++){
                    dataPrinting.getObjectDataTransaksis().get(i).setAutoDetectPrint(AutoDetectPrint.STANDART);
                }
                position_print = 1;
            }
            // Runs only when there is transaction data; otherwise only the toast below shows.
            step1CheckImage();
        } else if (getActivity() != null) {
            Toasty.error(getActivity(), "Silahkan tutup dan buka ulang halaman transaksi ini", Toast.LENGTH_LONG).show();
        }
    }

    private void step1CheckImage() {
        // Each print gets a fresh list, so bitmaps from an earlier print never shift the index
        // count.
        list_of_bitmaps = new ArrayList<>();
        list_of_bitmaps.clear();
        // Only GAMBAR and QR_CODE elements add URLs here; every other element type is skipped.
        ArrayList<String> list_images_url = new ArrayList<>();
        for (TemplateStruk templateStruk : list_setting.get(position_print).getTemplateStruks()) {
            if (getActivity() != null && templateStruk.getTipe_struk() == TemplateTipe.GAMBAR) {
                // A GAMBAR element whose text is "icon" uses the store icon URL from GueUtils;
                // otherwise its judul field holds the image URL.
                list_images_url.add(templateStruk.getText().equals("icon") ? GueUtils.getIconUrl(getActivity()) : templateStruk.getJudul());
            } else if (getActivity() != null && templateStruk.getTipe_struk() == TemplateTipe.QR_CODE) {
                // The QR content is the same value getOpsiText gives for the element, URL-encoded.
                // The Bluetooth path asks for a 150 pixel image and the image path for 210.
                if (tipe_print == BLUETOOTH) {
                    list_images_url.add("https://api.qrserver.com/v1/create-qr-code/?size=150x150&data=" + Uri.encode(getOpsiText(templateStruk.getText(), templateStruk.getPilihan_opsi())));
                }else
                    list_images_url.add("https://api.qrserver.com/v1/create-qr-code/?size=210x210&data=" + Uri.encode(getOpsiText(templateStruk.getText(), templateStruk.getPilihan_opsi())));

            }
        }
        // A new task is made for every print, because an AsyncTask can run only once.
        downloadTask = new DownloadFilesTask();
        downloadTask.execute(list_images_url);
    }

    /**
     * Downloads the URLs in order off the main thread; its progress and completion callbacks
     * update the dialog's progress views on the main thread.
     */
    private class DownloadFilesTask extends AsyncTask<ArrayList<String>, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_txt_struk.setVisibility(View.VISIBLE);
            progres_print_struk.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(ArrayList<String>... arrayLists) {
            // Numbers the progress message from 1; it is always j + 1.
            int counter = 0;
            for (int j = 0; j < arrayLists[0].size(); j++) {
                counter++;
                Bitmap bitmap = null;
                String url = arrayLists[0].get(j);
                URL url_input = null;
                InputStream is = null;
                HttpURLConnection connection = null;
                try {
                    publishProgress("Mendownload gambar " + counter + "...");
                    url_input = new URL(url);
                    connection = (HttpURLConnection) url_input.openConnection();
                    is = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode, which gives the same
                    // null entry as a failed download.
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (Throwable ignored) {
                    // A failed download leaves a null entry in its place.
                    bitmap = null;
                } finally {
                    try {
                        if (connection != null) connection.disconnect();
                        if (is != null) is.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Added even when null, so entry j always lines up with the j-th image element of
                // the template.
                list_of_bitmaps.add(bitmap);
            }
            // Always true, so onPostExecute always goes on to build the receipt, with null entries
            // for any missing images.
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progress_txt_struk.setText(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                try {
                    if (tipe_print == BLUETOOTH) {
                        progress_txt_struk.setText("Mengirim data ke printer bluetooth...");
                        TimeUnit.MICROSECONDS.sleep(500);
                    }else {
                        progress_txt_struk.setVisibility(View.GONE);
                    }
                    // The order matches step1CheckImage: the download finishes first, then the
                    // receipt is built from list_of_bitmaps.
                    if (tipe_print == BLUETOOTH) {
                        step2BuildText();
                    }else
                        step2BuildImage();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    // Any failure while building shows the exception message in the progress text.
                    progress_txt_struk.setText(e.getMessage());
                }
            }
        }
    }

    /**
     * kirimStrukBluetooth hands the receipt to the print task and returns. The "done" text shows
     * once it is queued, because the print callbacks report nothing back.
     */
    private void step2BuildText() {
        try {
            kirimStrukBluetooth();
            progres_print_struk.setVisibility(View.GONE);
            progress_txt_struk.setText("Print struk selesai.");
        }catch (Exception err){
            progres_print_struk.setVisibility(View.GONE);
            progress_txt_struk.setText(err.getMessage());
        }
    }

    /**
     * Builds one left-aligned "title: value" line; ("Tarif", "R1") gives "[L]Tarif: R1\n".
     */
    private String getPascabayarText(String judul, String text){
        StringBuilder pascabayar = new StringBuilder();
        pascabayar.append("[L]").append(judul).append(": ").append(text).append("\n");
        return pascabayar.toString();
    }

    /**
     * Builds a left-aligned "title: " prefix and wraps the value in the element's style. The
     * closing style ends the line, so each element takes its own printed row.
     */
    private String getJudulTeksBuilder(TemplateStruk templateStruk){
        StringBuilder judulTeks = new StringBuilder();
        judulTeks.append("[L]").append(templateStruk.getJudul()).append(": ");
        judulTeks.append(getStyle(templateStruk, false));
        judulTeks.append(getOpsiText(templateStruk.getText(), templateStruk.getPilihan_opsi()));
        judulTeks.append(getStyle(templateStruk, true));
        return judulTeks.toString();
    }

    /**
     * Resolves a value option: 0 is a link ending in the payment number, 1 is "#" plus that
     * number, 2 the notes, 3 the receipt numbers (resi), 4 the transaction date and 5 the
     * element's own text. Any other option gives null, and the builders use null to send options 6
     * and 7 to their own branches. Unboxing a null opsi throws NullPointerException.
     */
    private String getOpsiText(String text, Integer opsi) {
        String build;
        switch (opsi) {
            default:
                build = null;
                break;
            case 0:
                build = "https://short.store-app.example/b/" + dataPrinting.getNomor_pembayaran();
                break;
            case 1:
                build = "#" + dataPrinting.getNomor_pembayaran();
                break;
            case 2:
                // With two items whose notes are "A" and "B", the result is "(1)A. (2)B. "; a
                // single item returns its note unchanged.
                if (dataPrinting.getObjectDataTransaksis().size() > 1) {
                    StringBuilder note = new StringBuilder();
                    int count = 1;
                    for (ObjectDataTransaksi transaksi : dataPrinting.getObjectDataTransaksis()) {
                        note.append("(").append(count).append(")").append(transaksi.getNote()).append(". ");
                        count++;
                    }
                    build = note.toString();
                    break;
                }else
                    build = dataPrinting.getObjectDataTransaksis().get(0).getNote();
                break;
            case 3:
                // Numbered the same way as the notes, for example "(1)X1. (2)X2. " for two items.
                if (dataPrinting.getObjectDataTransaksis().size() > 1) {
                    StringBuilder resi = new StringBuilder();
                    int count = 1;
                    for (ObjectDataTransaksi transaksi : dataPrinting.getObjectDataTransaksis()) {
                        resi.append("(").append(count).append(")").append(transaksi.getResi()).append(". ");
                        count++;
                    }
                    build = resi.toString();
                    break;
                }else
                    build = dataPrinting.getObjectDataTransaksis().get(0).getResi();
                break;
            case 4:
                build = dataPrinting.getTanggal_transaksi();
                break;
            case 5:
                build = text;
                break;
        }
        return build;
    }

    /**
     * Builds the item block of the Bluetooth receipt: a dashed rule, then for each item a
     * quantity-and-bold-name line, optional note, variant and SN lines, and a right-aligned price.
     * The totals follow after that.
     */
    private String getTransaksiStringBuilder() {
        StringBuilder td = new StringBuilder();

        td.append("[C]-------------------------------\n");

        for (int i = 0; i < dataPrinting.getObjectDataTransaksis().size(); i++) {
            ObjectDataTransaksi transaksi = dataPrinting.getObjectDataTransaksis().get(i);
            td.append("[L]").append(transaksi.getJumlah_produk());
            td.append("x");
            td.append(" <b>").append(transaksi.getNama_produk()).append("</b>");

            // The note is shown only when it is not "-", there is one item, and the template's
            // tidakPunyaCatatan() returns true.
            if (!transaksi.getNote().equals("-") && dataPrinting.getObjectDataTransaksis().size() == 1 && list_setting.get(position_print).tidakPunyaCatatan()) {
                td.append("\n");
                td.append("[L]  + Note : ").append(transaksi.getNote());
            }

            if (!transaksi.getVarian().equals("") && !transaksi.getVarian().equals("-")) {
                td.append("\n");
                td.append("[L]  + Varian : ").append(transaksi.getVarian());
            }

            // The SN line is shown for every item of a multi-item order, or for a STANDART item,
            // whenever the resi is neither empty nor "-".
            if ((dataPrinting.getObjectDataTransaksis().size() > 1 || transaksi.getAutoDetectPrint() == AutoDetectPrint.STANDART) && !transaksi.getResi().equals("") && !transaksi.getResi().equals("-")) {
                td.append("\n");
                td.append("[L]  + SN : ").append(transaksi.getResi());
            }

            td.append("\n");
            td.append("[R]").append(GueUtils.getAngkaHarga(String.valueOf(transaksi.getHarga_produk())));
            // Items are separated by a blank line, and the last item ends with a single newline.
            if (dataPrinting.getObjectDataTransaksis().size() == 1 || i == dataPrinting.getObjectDataTransaksis().size() - 1) {
                td.append("\n");
            } else
                td.append("\n\n");
        }

        td.append("[C]-------------------------------\n");

        // The totals compare the formatted currency strings: ongkir is hidden when "Rp0", kode
        // unik when empty or "Rp0", and the voucher when empty or "-Rp0".
        td.append("[R]Sub total : [R]").append(dataPrinting.getTotal_produk());
        if (!dataPrinting.getTotal_ongkir().equals("Rp0")) {
            td.append("\n");
            td.append("[R]Ongkir : [R]").append(dataPrinting.getTotal_ongkir());
        }

        if (!dataPrinting.getText_membership().equals("")) {
            td.append("\n");
            td.append("[L]Membership : \n").append(dataPrinting.getText_membership());

        }

        if (!dataPrinting.getKode_unik().equals("") && !dataPrinting.getKode_unik().equals("Rp0")) {
            td.append("\n");
            td.append("[R]Kode Unik : [R]").append(dataPrinting.getKode_unik());

        }

        if (!dataPrinting.getVoucher().equals("") && !dataPrinting.getVoucher().equals("-Rp0")) {
            td.append("\n");
            td.append("[R]Voucher : [R]").append(dataPrinting.getVoucher());

        }

        td.append("\n[C]-------------------------------\n");

        td.append("[R]Total : [R]<b>").append(dataPrinting.getTotal_bayar()).append("</b>");

        td.append("\n[C]-------------------------------\n");

        return td.toString();
    }

    /**
     * Turns an alignment word into a tag made from its first letter, for example "center" gives
     * "[C]" and "right" gives "[R]". An empty string throws StringIndexOutOfBoundsException.
     */
    private String getAlignment(String alignments) {
        return "[" + alignments.toUpperCase().charAt(0) + "]";
    }

    /**
     * The opening form emits the font size tag, then bold and underline when set. The closing form
     * emits the tags in reverse order followed by one newline, so closing also ends the line.
     */
    private String getStyle(TemplateStruk templateStruk, boolean isclose) {
        StringBuilder style = new StringBuilder();
        // With bold and underline set, the opening form is "<font size='big'><b><u>" and the
        // closing form is "</u></b></font>\n", because each closing tag is inserted at index 0.
        style.append(isclose ? "</font>\n" : "<font size='" + templateStruk.getFont_size() + "'>");
        if (templateStruk.getBold()) {
            style.insert(isclose ? 0 : style.length(), isclose ? "</b>" : "<b>");
        }
        if (templateStruk.getUnderline()) {
            style.insert(isclose ? 0 : style.length(), isclose ? "</u>" : "<u>");
        }
        return style.toString();
    }

    private Paint.Align getAligmentImage(String alignments) {
        // The match is exact and case-sensitive; any value other than "left" or "right" draws
        // centred.
        if (alignments.equals("left")) {
            return Paint.Align.LEFT;
        }else if (alignments.equals("right")){
            return Paint.Align.RIGHT;
        }
        return Paint.Align.CENTER;
    }

    /**
     * Draws the same template on a 1080-pixel-wide receipt image, saves it as a JPEG in the
     * external cache and opens it in ImageViewerActivity.
     */
    private void step2BuildImage() {
        ReceiptBuilder imageBuilder = new ReceiptBuilder(1080);
        imageBuilder.setMargin(60, 50);
        try {
            imageBuilder.setColor(Color.BLACK);
            int posisiImageStruk = 0;
            for (TemplateStruk templateStruk : list_setting.get(position_print).getTemplateStruks()) {

                // Resets the text size for every element, so a "big" element or a smaller note
                // never carries over to the next one.
                imageBuilder.setTextSize(50f);

                if (templateStruk.getTipe_struk() == TemplateTipe.GAMBAR || templateStruk.getTipe_struk() == TemplateTipe.QR_CODE) {
                    try {
                        imageBuilder.setAlign(Paint.Align.CENTER);
                        // Reads the bitmap for this image element by its running index. A failure
                        // shows a toast, and the counter still advances so later images stay
                        // aligned.
                        imageBuilder.addImage(list_of_bitmaps.get(posisiImageStruk));
                        imageBuilder.setAlign(Paint.Align.LEFT);
                        imageBuilder.addBlankSpace(10);
                        imageBuilder.addParagraph();
                    } catch (Exception e) {
                        Toasty.error(getActivity(), "Salah satu gambar gagal dibuka").show();
                    }
                    posisiImageStruk++;
                } else if (templateStruk.getTipe_struk() == TemplateTipe.TEKS_BEBAS) {

                    imageBuilder.setAlign(getAligmentImage(templateStruk.getAlignments()));
                    // Only font size "big" changes the size here (to 80); every other value draws
                    // at 50.
                    if (templateStruk.getFont_size().equals("big")) {
                        imageBuilder.setTextSize(80f);
                    }
                    imageBuilder.addText(templateStruk.getText());
                    imageBuilder.setAlign(Paint.Align.LEFT);
                    imageBuilder.addParagraph();
                } else if (templateStruk.getTipe_struk() == TemplateTipe.BARIS_BARU) {
                    imageBuilder.addParagraph();
                }else if (templateStruk.getTipe_struk() == TemplateTipe.TRANSAKSI) {
                    imageBuilder.addBlankSpace(5);
                    imageBuilder.addLine();
                    imageBuilder.addParagraph();

                    for (ObjectDataTransaksi transaksi : dataPrinting.getObjectDataTransaksis()) {
                        // Names longer than 35 characters are cut to 35 and "..." is added; a
                        // 40-character name becomes 38 characters.
                        String nama_produk = transaksi.getNama_produk().length()>35?transaksi.getNama_produk().substring(0,35) + "..." : transaksi.getNama_produk();
                        imageBuilder.setAlign(Paint.Align.LEFT);
                        imageBuilder.addText(transaksi.getJumlah_produk() + " x " + nama_produk, true);

                        if (!transaksi.getNote().equals("-") && dataPrinting.getObjectDataTransaksis().size() == 1 && list_setting.get(position_print).tidakPunyaCatatan()) {
                            // Notes of 32 characters or more are drawn at size 35 so they fit,
                            // then the size goes back to 50.
                            if (transaksi.getNote().length() < 32) {
                                imageBuilder.addText("  + Note : " + transaksi.getNote(), true);
                            } else {
                                imageBuilder.setTextSize(35f);
                                imageBuilder.addText("  + Note : " + transaksi.getNote(), true);
                                imageBuilder.setTextSize(50f);
                            }
                        }

                        if (!transaksi.getVarian().equals("") && !transaksi.getVarian().equals("-")) {
                            if (transaksi.getVarian().length() < 32) {
                                imageBuilder.addText("  + Varian : " + transaksi.getVarian(), true);
                            } else {
                                try {
                                    // A long variant with several newline-separated lines gets a
                                    // header line and then one indented line per part at size 38.
                                    // A long variant on a single line is drawn whole at the normal
                                    // size.
                                    String[] varian_array = transaksi.getVarian().split("\n");
                                    if (varian_array.length > 1) {
                                        imageBuilder.addText("  + Varian : ", true);
                                        imageBuilder.setTextSize(38f);
                                        for (String aVarian_array : varian_array) {
                                            imageBuilder.addText("       " + aVarian_array, true);
                                        }
                                    } else {
                                        imageBuilder.addText("  + Varian : " + transaksi.getVarian(), true);
                                    }
                                } catch (PatternSyntaxException ignored) {
                                }
                                imageBuilder.setTextSize(50f);
                            }
                        }

                        if ((dataPrinting.getObjectDataTransaksis().size() > 1 || transaksi.getAutoDetectPrint() == AutoDetectPrint.STANDART) && !transaksi.getResi().equals("") && !transaksi.getResi().equals("-")) {
                            imageBuilder.addText("  + SN : " + transaksi.getResi(), true);
                        }

                        // Leaves space before the right-aligned price and a larger gap after it,
                        // to separate the items.
                        imageBuilder.addBlankSpace(40);
                        imageBuilder.setAlign(Paint.Align.RIGHT);
                        imageBuilder.addText(GueUtils.getAngkaHarga(String.valueOf(transaksi.getHarga_produk())), true);
                        imageBuilder.setAlign(Paint.Align.LEFT);
                        imageBuilder.addBlankSpace(80);
                    }
                    imageBuilder.addLine();
                    imageBuilder.addParagraph();
                    imageBuilder.addBlankSpace(10);

                    // The totals use the same hide rules as the text receipt. Each one is a label
                    // followed by its right-aligned value.
                    imageBuilder.setAlign(Paint.Align.CENTER);
                    imageBuilder.addText("    Sub total : ", false);
                    imageBuilder.setAlign(Paint.Align.RIGHT);
                    imageBuilder.addText(dataPrinting.getTotal_produk());
                    imageBuilder.setAlign(Paint.Align.LEFT);
                    if (!dataPrinting.getTotal_ongkir().equals("Rp0")) {
                        imageBuilder.addParagraph();
                        imageBuilder.setAlign(Paint.Align.CENTER);
                        imageBuilder.addText("    Total Ongkir : ", false);
                        imageBuilder.setAlign(Paint.Align.RIGHT);
                        imageBuilder.addText(dataPrinting.getTotal_ongkir());
                        imageBuilder.setAlign(Paint.Align.LEFT);
                    }
                    if (!dataPrinting.getKode_unik().equals("") && !dataPrinting.getKode_unik().equals("Rp0")) {
                        imageBuilder.addParagraph();
                        imageBuilder.setAlign(Paint.Align.CENTER);
                        imageBuilder.addText("    Kode Unik : ", false);
                        imageBuilder.setAlign(Paint.Align.RIGHT);
                        imageBuilder.addText(dataPrinting.getKode_unik());
                        imageBuilder.setAlign(Paint.Align.LEFT);
                    }
                    if (!dataPrinting.getText_membership().equals("")) {
                        imageBuilder.addParagraph();
                        imageBuilder.setAlign(Paint.Align.LEFT);
                        imageBuilder.addText("Membership : ", false);
                        imageBuilder.setAlign(Paint.Align.RIGHT);

                        try {
                            // Each newline-separated membership line is drawn right-aligned as its
                            // own paragraph.
                            String[] atribut_full_stacks = dataPrinting.getText_membership().split("\n");
                            for (String attribut_full_stack : atribut_full_stacks) {
                                imageBuilder.addText(attribut_full_stack);
                                imageBuilder.setAlign(Paint.Align.RIGHT);
                                imageBuilder.addParagraph();
                            }
                        } catch (PatternSyntaxException ignored) {
                        }
                    }

                    if (!dataPrinting.getVoucher().equals("") && !dataPrinting.getVoucher().equals("-Rp0")) {
                        imageBuilder.addParagraph();
                        imageBuilder.setAlign(Paint.Align.CENTER);
                        imageBuilder.addText("    Voucher : ", false);
                        imageBuilder.setAlign(Paint.Align.RIGHT);
                        imageBuilder.addText(dataPrinting.getVoucher());
                        imageBuilder.setAlign(Paint.Align.LEFT);

                    }



                    imageBuilder.addParagraph();
                    imageBuilder.addBlankSpace(5);
                    imageBuilder.addLine();

                    imageBuilder.addParagraph();
                    imageBuilder.setAlign(Paint.Align.CENTER);
                    imageBuilder.addText("Total : ", false);
                    imageBuilder.setAlign(Paint.Align.RIGHT);
                    imageBuilder.addText(dataPrinting.getTotal_bayar());
                    imageBuilder.addParagraph();
                    imageBuilder.addBlankSpace(5);
                    imageBuilder.addLine();
                    imageBuilder.setAlign(Paint.Align.LEFT);
                    imageBuilder.addParagraph();
                }else if (templateStruk.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && getOpsiText(templateStruk.getText(), templateStruk.getPilihan_opsi()) != null) {
                    imageBuilder.setAlign(Paint.Align.LEFT);
                    String opsiText = getOpsiText(templateStruk.getText(), templateStruk.getPilihan_opsi());
                    // Label and value share one line unless the option is 3 (resi) and the value
                    // is longer than 23 characters and is not a network URL.
                    if (templateStruk.getPilihan_opsi() != 3 || opsiText.length() <= 23 || URLUtil.isNetworkUrl(opsiText)) {
                        imageBuilder.addText(templateStruk.getJudul(), false);
                        imageBuilder.setAlign(Paint.Align.RIGHT);
                        imageBuilder.addText(opsiText);
                    } else if (opsiText.length() > 32) {
                        // A resi longer than 32 characters is split at its first "/" or "=" when
                        // the first part is 11 to 28 characters long; for example, 12 characters
                        // before "/" in a 40-character resi gives lines of 12 and 27. Otherwise it
                        // is cut into 28-character pieces.
                        String[] texts = getTeksSplit(opsiText);
                        if (texts != null && texts.length == 2 && texts[0].length() < 29 && texts[0].length() > 10) {
                            imageBuilder.addText(templateStruk.getJudul(), false);
                            imageBuilder.setAlign(Paint.Align.RIGHT);
                            imageBuilder.addText(texts[0], true);
                            imageBuilder.addText(texts[1]);
                        } else {
                            imageBuilder.addText(templateStruk.getJudul(), false);
                            String[] lebih_32_bagi = splitAfterNChars(opsiText, 28);
                            imageBuilder.setAlign(Paint.Align.RIGHT);
                            for (String sisa_teps : lebih_32_bagi) {
                                imageBuilder.addText(sisa_teps, true);
                            }
                        }
                    } else {
                        // A resi of 24 to 32 characters puts the label on its own line, with the
                        // whole value below it.
                        imageBuilder.addText(templateStruk.getJudul(), true);
                        imageBuilder.addText(opsiText);
                    }
                    imageBuilder.setAlign(Paint.Align.LEFT);
                    imageBuilder.addParagraph();
                } else if (templateStruk.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && templateStruk.getPilihan_opsi() == 7) {
                    // Option 7 draws the store name centred on its own line.
                    imageBuilder.addParagraph();
                    imageBuilder.setAlign(Paint.Align.CENTER);
                    imageBuilder.addText(GueUtils.getNamaToko(getActivity()), true);
                    imageBuilder.setAlign(Paint.Align.LEFT);
                } else if (templateStruk.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && templateStruk.getPilihan_opsi() == 6 && dataPrinting.getObjectDataTransaksis().size() == 1 && dataPrinting.getObjectDataTransaksis().get(0).getList_inquery() != null) {
                    JSONObject inquery = dataPrinting.getObjectDataTransaksis().get(0).getList_inquery();
                    Iterator<String> iKey = inquery.keys();
                    int count = 0;
                    while (iKey.hasNext()) {
                        String key = iKey.next();
                        // A single counter limits the rows: string and integer fields stop once 5
                        // rows exist, while array fields can go on until 7.
                        if ((inquery.get(key) instanceof String || inquery.get(key) instanceof Integer) && count<5) {
                            imageBuilder.setAlign(Paint.Align.LEFT);
                            // Capitalises the key, turns "Name" into "Nama" and underscores into
                            // spaces, so "name" becomes "Nama" and "tarif_daya" becomes "Tarif
                            // daya".
                            imageBuilder.addText((key.substring(0, 1).toUpperCase() + key.substring(1)).replace("Name", "Nama").replace("_"," "), false);
                            imageBuilder.setAlign(Paint.Align.RIGHT);
                            imageBuilder.addText(inquery.optString(key));
                            count++;
                            imageBuilder.addParagraph();
                        } else if (inquery.get(key) instanceof JSONArray && count<7) {
                            imageBuilder.setAlign(Paint.Align.LEFT);
                            imageBuilder.addText(key.substring(0, 1).toUpperCase() + key.substring(1), false);
                            imageBuilder.setAlign(Paint.Align.RIGHT);
                            // Removes brackets and quotes from the array's JSON text, so ["a","b"]
                            // prints as a,b.
                            imageBuilder.addText(inquery.optString(key).replace("[", "").replace("]", "").replace("\"", ""), true);
                            count++;
                            imageBuilder.addParagraph();
                        }
                    }
                }else if (templateStruk.getTipe_struk() == TemplateTipe.GARIS_DATAR) {
                    imageBuilder.addBlankSpace(5);
                    imageBuilder.addLine();
                    imageBuilder.addBlankSpace(5);
                }
            }
            // An exception while drawing stops the loop, and then no receipt is saved or opened.
            progres_print_struk.setVisibility(View.GONE);
        } catch (Exception e) {
            // Any drawing error ends with a toast and returns before a file is written.
            e.printStackTrace();
            progres_print_struk.setVisibility(View.GONE);
            Toasty.error(getActivity(), "Gagal membuat gambar struk", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            File cacheDir1 = getActivity().getExternalCacheDir();
            // Creates the cache directory when it is missing, so the FileOutputStream below can
            // open its file.
            if (!cacheDir1.exists()) {
                cacheDir1.mkdir();
            }
            // A random name per print keeps earlier receipt images from being overwritten.
            File outputFile = new File(cacheDir1, GueUtils.randomNumber() + ".jpg");
            FileOutputStream ostream = new FileOutputStream(outputFile);
            // build() renders everything queued above into a single bitmap, compressed at JPEG
            // quality 100.
            imageBuilder.build().compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            ostream.flush();
            ostream.close();
            // The downloaded bitmaps are released only after a successful save; the next print
            // builds a new list anyway.
            list_of_bitmaps.clear();
            Intent i = new Intent(getActivity(), ImageViewerActivity.class);
            // The viewer gets the file path, an "INV#" title with the payment number, and the
            // isstruk flag.
            i.putExtra("url", outputFile.getPath());
            i.putExtra("title", "INV#" + dataPrinting.getNomor_pembayaran());
            i.putExtra("isstruk", true);
            getActivity().startActivity(i);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits once, at the first "/" or, when there is no "/", at the first "=". "AB/CD/EF" gives
     * ["AB", "CD/EF"], and text with neither character gives null.
     */
    private String[] getTeksSplit(String opsiText) {
        String[] texts = null;
        if (opsiText.contains("/")) {
            texts = opsiText.split("/", 2);
        } else if (opsiText.contains("=")) {
            texts = opsiText.split("=", 2);
        }
        return texts;
    }

    private TemplateTipe getTemplateTipebyString(String tipe) {
        // optString gives "" for a missing "tipe", so a missing or unknown type falls back to
        // TEKS_BEBAS instead of failing.
        switch (tipe) {
            case "TEKS_BEBAS":
                return TemplateTipe.TEKS_BEBAS;
            case "JUDUL_DAN_TEKS":
                return TemplateTipe.JUDUL_DAN_TEKS;
            case "GARIS_DATAR":
                return TemplateTipe.GARIS_DATAR;
            case "TRANSAKSI":
                return TemplateTipe.TRANSAKSI;
            case "QR_CODE":
                return TemplateTipe.QR_CODE;
            case "BARIS_BARU":
                return TemplateTipe.BARIS_BARU;
            case "GAMBAR":
                return TemplateTipe.GAMBAR;
        }
        return TemplateTipe.TEKS_BEBAS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set in onCreate, before the dialog is created, for the full-screen theme to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the dialog window to the full screen each time it starts.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            // Loading starts here instead of in onCreateView, once the dialog window exists.
            if (!isloaded) {
                refreshData_1();
                isloaded = true;
            }
        }
    }

    @Override
    public void onGeneralActionSet(boolean isSet) {
        // A template saved or deleted in the editor reloads the whole list, so the new template
        // appears with correct indexes.
        if (isSet) {
            list_setting.clear();
            list_setting.add(new StrukTemplateFinal("Auto detect"));
            refreshData_1();
        }
    }

    private void refreshData_1() {
        // Rebuilds the list from scratch with only "Auto detect" at row 0, so later indexes depend
        // only on server order.
        list_setting.clear();
        list_setting.add(new StrukTemplateFinal("Auto detect"));
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getString(R.string.template_struk));
        // Nothing else is called on the requester; its reply arrives in onTaskCompleted as type 1.
        HttpRequesterNew task = new HttpRequesterNew(getActivity(), postData, 1, this);
        progres_print_struk.setVisibility(View.VISIBLE);
    }

    private void refreshData_2() {
        HashMap<String, String> postData = new HashMap<>();
        // Loads the store's own templates; its reply arrives as type 2 and is appended after the
        // built-in rows.
        postData.put("url", getString(R.string.endpoint) + "toko/transaksi/get_template_struk.php");
        HttpRequesterNew task = new HttpRequesterNew(getActivity(), postData, 2, this);
    }

    @Override
    public void onTimeOut(int requestType) {

    }

    @Override
    public void onTaskCompleted(String response, int requestType) {
        if (requestType == 1) {
            // A type 1 reply counts as a success only when the list then holds more than 3 rows,
            // and only then are the store templates requested.
            boolean isSukses = olahData(response);
            if (isSukses) {
                refreshData_2();
            } else {
                Toasty.error(getActivity(), "Gagal mendapatkan data template, silahkan coba restart aplikasi", Toast.LENGTH_LONG).show();
            }
        } else if (requestType == 2) {
            progres_print_struk.setVisibility(View.GONE);
            // Row clicks and the edit button are wired only after the type 2 reply, so until then
            // clicking a row selects nothing.
            list_template_struk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    position_selected = position;
                    if (position == 0){
                        btn_edit_struk.setImageResource(R.drawable.setting);
                    }else if (position > 0 && position <6){
                        btn_edit_struk.setImageResource(R.drawable.ic_baseline_remove_red_eye_24);
                    }else {
                        btn_edit_struk.setImageResource(R.drawable.ic_baseline_edit_24);
                    }
                }
            });

            btn_edit_struk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row 0 opens the auto-detect settings, and any other row opens the template
                    // editor filled with that template's elements, name and id.
                    if (position_selected != 0) {
                        DialogCreateTemplate dialogFragment = new DialogCreateTemplate();
                        dialogFragment.show(getActivity().getSupportFragmentManager(), "create_template");
                        dialogFragment.setGeneralActionListener(DialogPrintStruk.this);
                        dialogFragment.setSavedData(
                                list_setting.get(position_selected).getTemplateStruks(),
                                list_setting.get(position_selected).getNama_template(),
                                list_setting.get(position_selected).getIdTemplate()
                        );
                    }else {
                        showSettingPrinter();
                    }
                }
            });

            // Clears the selection, because the rebuilt list may hold different templates at the
            // old index.
            position_selected = 0;
            boolean isSukses = olahData(response);
            if (isSukses) {
                list_template_struk.requestFocusFromTouch();
                list_template_struk.setItemChecked(0, true);
                if (dataPrinting == null) {
                    Toasty.error(getActivity(), "Gagal mengolah data, silahkan coba kembali", Toast.LENGTH_LONG).show();
                    dismiss();
                }else {
                    // Tags each transaction by keywords in its upper-cased product name;
                    // autoDetectType later maps the tag to a template.
                    for (int i = 0 ; i< dataPrinting.getObjectDataTransaksis().size(); i++){
                        dataPrinting.getObjectDataTransaksis().get(i).setAutoDetectPrint(getTipeAutoDetect(dataPrinting.getObjectDataTransaksis().get(i).getNama_produk().toUpperCase()));
                    }
                }
            } else {
                list_template_struk.requestFocusFromTouch();
                list_template_struk.setItemChecked(0, true);
            }
        }else if (requestType == 3){
            // A successful save of the auto-detect settings reloads both template requests, so the
            // new config takes effect.
            boolean sukses = GueUtils.cekStatusRespon(response);
            if(sukses){
                refreshData_1();
            }
        }
    }

    /**
     * Parses a template reply and appends its rows to list_setting. It returns true only for
     * status "ok" with a "data" array and more than 3 rows in total; any parse error returns
     * false.
     */
    private boolean olahData(String response) {
        boolean is_sukses;
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has("config") && jsonObject.optJSONObject("config") != null){
                // The config's data_template field is itself JSON text, so it is parsed a second
                // time.
                data_config_auto_detect = new JSONObject(jsonObject.optJSONObject("config").optString("data_template"));
            }

            if (jsonObject.optString("status").equals("ok") && jsonObject.has("data")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data_obj_tipe = jsonArray.getJSONObject(i);
                    // Rows without id_template get a null id. A malformed data_template makes
                    // parseObject return null for that row's elements.
                    list_setting.add(new StrukTemplateFinal(data_obj_tipe.optString("nama_template"), parseObject(data_obj_tipe.optString("data_template")), data_obj_tipe.optString("id_template", null)));
                }
                adapter.notifyDataSetChanged();
                // The count covers every row, including "Auto detect" and rows added by an earlier
                // reply.
                is_sukses = list_setting.size() > 3;
            } else
                is_sukses = false;
        } catch (Exception e) {
            is_sukses = false;
        }
        return is_sukses;
    }

    /**
     * Turns the data_template JSON text into template elements in array order. Keys that are
     * absent keep the TemplateStruk defaults, a style that is not an object is ignored, and any
     * error returns null.
     */
    private ArrayList<TemplateStruk> parseObject(String data_template) {
        try {
            ArrayList<TemplateStruk> list_template = new ArrayList<>();
            JSONArray json_data_stuct = new JSONArray(data_template);
            for (int i = 0; i < json_data_stuct.length(); i++) {
                JSONObject obj_data_stuct = json_data_stuct.getJSONObject(i);
                TemplateStruk mTemplate = new TemplateStruk(getTemplateTipebyString(obj_data_stuct.optString("tipe")));
                if (obj_data_stuct.has("text")) {
                    mTemplate.setText(obj_data_stuct.optString("text"));
                }
                if (obj_data_stuct.has("judul")) {
                    mTemplate.setJudul(obj_data_stuct.optString("judul"));
                }

                if (obj_data_stuct.has("opsi")) {
                    mTemplate.setPilihan_opsi(obj_data_stuct.optInt("opsi"));
                }


                if (obj_data_stuct.has("style") && obj_data_stuct.get("style") instanceof JSONObject) {
                    JSONObject obj_style = obj_data_stuct.getJSONObject("style");
                    mTemplate.setBold(obj_style.optBoolean("bold", false));
                    mTemplate.setUnderline(obj_style.optBoolean("underline", false));
                    if (obj_style.has("alignment")) {
                        mTemplate.setAlignments(obj_style.optString("alignment"));
                    }
                    if (obj_style.has("font_size")) {
                        mTemplate.setFont_size(obj_style.optString("font_size"));
                    }
                }
                list_template.add(mTemplate);
            }
            return list_template;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks keywords in a fixed order, so the first group that matches wins. "TAGIHAN LISTRIK"
     * gives PASCABAYAR and "VOUCHER PAKET DATA" gives PULSA, because the pulsa group is checked
     * before the voucher group. The checks are substring matches.
     */
    private AutoDetectPrint getTipeAutoDetect(String namaProduk) {
        if (namaProduk.contains("PLN") || namaProduk.contains("LISTRIK")) {
            if (namaProduk.contains("PASCABAYAR") || namaProduk.contains("TAGIHAN")){
                return AutoDetectPrint.PASCABAYAR;
            }else {
                return AutoDetectPrint.PLN;
            }
        }else if (namaProduk.contains("PULSA") || namaProduk.contains("TELKOMSEL") || namaProduk.contains("XL") || namaProduk.contains("THREE") || namaProduk.contains("INDOSAT") || namaProduk.contains("PAKET DATA") || namaProduk.contains("TSEL") || namaProduk.contains("TRI") || namaProduk.contains("AXIS") || namaProduk.contains("INTERNET")) {
            return AutoDetectPrint.PULSA;
        } else if (namaProduk.contains("VOUCHER") || namaProduk.contains("GAME") || namaProduk.contains("FREE FIRE") || namaProduk.contains("MOBILE LEGEND") || namaProduk.contains("STEAM") || namaProduk.contains("MONEY") || namaProduk.contains("TOPUP") || namaProduk.contains("HIGGS") || namaProduk.contains("ARENA") || namaProduk.contains("UNIPIN") || namaProduk.contains("PUBG")) {
            return AutoDetectPrint.VOUCHER;
        } else if (namaProduk.contains("PASCABAYAR") || namaProduk.contains("POSTPAID") || namaProduk.contains("INDIHOME") || namaProduk.contains("MYREPUBLIC") || namaProduk.contains("BPJS") || namaProduk.contains("INDOVISION") || namaProduk.contains("FIRSTMEDIA") ||namaProduk.contains("PDAM") ||  namaProduk.contains("TELKOMVISION")) {
            return AutoDetectPrint.PASCABAYAR;
        }
        return AutoDetectPrint.STANDART;
    }

    /**
     * Builds the receipt as tagged text in template order and sends it to the Bluetooth printer.
     * An exception while building is rethrown unchecked, and nothing is sent.
     */
    public void kirimStrukBluetooth() {
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(null, 203, 48f, 32);
        StringBuilder str = new StringBuilder();
        try {
            int posisiImageStruk = 0;
            // Builds the tagged text in template order and uses the same bitmap counter as the
            // image builder.
            for (TemplateStruk templateStruk : list_setting.get(position_print).getTemplateStruks()) {

                if (templateStruk.getTipe_struk() == TemplateTipe.GAMBAR || templateStruk.getTipe_struk() == TemplateTipe.QR_CODE) {
                    try {
                        // Each image is sent as a centred <img> block of hex data made from the
                        // bitmap; a failure shows a toast and skips only that image.
                        str.append("[C]<img>").append(PrinterTextParserImg.bitmapToHexadecimalString(printer, list_of_bitmaps.get(posisiImageStruk))).append("</img>").append("\n");
                    } catch (Exception e) {
                        Toasty.error(getActivity(), "Salah satu gambar gagal dibuka").show();
                    }
                    posisiImageStruk++;
                } else if (templateStruk.getTipe_struk() == TemplateTipe.TEKS_BEBAS) {
                    str.append(getAlignment(templateStruk.getAlignments()));
                    str.append(getStyle(templateStruk, false));
                    str.append(templateStruk.getText());
                    str.append(getStyle(templateStruk, true));
                } else if (templateStruk.getTipe_struk() == TemplateTipe.BARIS_BARU) {
                    // BARIS_BARU prints an empty left-aligned line between two newlines.
                    str.append("\n[L]\n");
                }else if (templateStruk.getTipe_struk() == TemplateTipe.TRANSAKSI) {
                    str.append(getTransaksiStringBuilder());
                }else if (templateStruk.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && getOpsiText(templateStruk.getText(), templateStruk.getPilihan_opsi()) != null) {
                    str.append(getJudulTeksBuilder(templateStruk));
                } else if (templateStruk.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && templateStruk.getPilihan_opsi() == 7) {
                    str.append("\n[C]").append(GueUtils.getNamaToko(getActivity())).append("\n");
                } else if (templateStruk.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && templateStruk.getPilihan_opsi() == 6 && dataPrinting.getObjectDataTransaksis().size() == 1 && dataPrinting.getObjectDataTransaksis().get(0).getList_inquery() != null) {
                    JSONObject inquery = dataPrinting.getObjectDataTransaksis().get(0).getList_inquery();
                    Iterator<String> iKey = inquery.keys();
                    int count = 0;
                    while (iKey.hasNext()) {
                        String key = iKey.next();
                        // Uses the same 5-row and 7-row limits as the image builder, but here
                        // array keys print without any capitalising.
                        if ((inquery.get(key) instanceof String || inquery.get(key) instanceof Integer) && count<5) {
                            str.append(getPascabayarText((key.substring(0, 1).toUpperCase() + key.substring(1)).replace("Name", "Nama").replace("_", " "), inquery.optString(key)));
                            count++;
                        } else if (inquery.get(key) instanceof JSONArray && count<7) {
                            str.append(getPascabayarText(key ,inquery.optString(key).replace("[", "").replace("]", "").replace("\"", "")));
                            count++;
                        }
                    }
                } else if (templateStruk.getTipe_struk() == TemplateTipe.GARIS_DATAR) {
                    str.append("\n[C]-------------------------------\n");
                }
            }
        } catch (Exception e) {
            // Wraps any build error, so step2BuildText can show the message; in that case nothing
            // goes to the printer.
            throw new RuntimeException("Gagal menyusun struk", e);
        }
        // Both print callbacks are empty, so printer errors and success are not reported to this
        // dialog.
        new AsyncBluetoothEscPosPrint(getContext(), new AsyncEscPosPrint.OnPrintFinished() {
            @Override
            public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {}
            @Override
            public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {}
        }).execute(printer.addTextToPrint(str.toString()));
    }

    /**
     * Shows the auto-detect settings: five spinners, one per transaction type, each choosing a
     * template for that type.
     */
    private void showSettingPrinter() {

        Dialog dialogs = new Dialog(getActivity());
        dialogs.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater =getLayoutInflater();
        View view2 = inflater.inflate(R.layout.dialog_setting_print,null);
        dialogs.setContentView(view2);
        dialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Leaves out the "Auto detect" row, so spinner index i matches list_setting row i + 1.
        final ArrayList<StrukTemplateFinal> list_spinner = new ArrayList<>();
        for (StrukTemplateFinal stf :list_setting){
            if (!stf.getNama_template().equals("Auto detect")) {
                list_spinner.add(stf);
            }
        }

        // One adapter is shared by all five spinners, so they all list the same templates.
        ArrayAdapter<StrukTemplateFinal> adapter_spinner = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list_spinner);
        adapter_spinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner spinner_print_set_pln  = view2.findViewById(R.id.spinner_print_set_pln);
        spinner_print_set_pln.setAdapter(adapter_spinner);
        final Spinner spinner_print_set_pulsa  = view2.findViewById(R.id.spinner_print_set_pulsa);
        spinner_print_set_pulsa.setAdapter(adapter_spinner);
        final Spinner spinner_print_set_voucher  = view2.findViewById(R.id.spinner_print_set_voucher);
        spinner_print_set_voucher.setAdapter(adapter_spinner);
        final Spinner spinner_print_set_other  = view2.findViewById(R.id.spinner_print_set_other);
        spinner_print_set_other.setAdapter(adapter_spinner);
        final Spinner spinner_print_set_pascabayar  = view2.findViewById(R.id.spinner_print_set_pascabayar);
        spinner_print_set_pascabayar.setAdapter(adapter_spinner);

        // Each spinner starts at the position saved in data_config_auto_detect, or at 0 when there
        // is none.
        spinner_print_set_pln.setSelection(posisiSelectedAutoDetect(list_spinner,"pln"), true);
        spinner_print_set_pulsa.setSelection(posisiSelectedAutoDetect(list_spinner,"pulsa"), true);
        spinner_print_set_voucher.setSelection(posisiSelectedAutoDetect(list_spinner,"voucher"), true);
        spinner_print_set_pascabayar.setSelection(posisiSelectedAutoDetect(list_spinner,"pascabayar"), true);
        spinner_print_set_other.setSelection(posisiSelectedAutoDetect(list_spinner,"other"), true);
        Button btn_simpan_print_setting  = view2.findViewById(R.id.btn_simpan_print_setting);
        btn_simpan_print_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject dataSave = new JSONObject();

                    // Positions below 5 are saved as the index text and later ones as the
                    // template's id; PLN at position 2 saves "2", and at position 6 it saves that
                    // template's id.
                    if (spinner_print_set_pln.getSelectedItemPosition() < 5){
                        dataSave.put("pln",String.valueOf(spinner_print_set_pln.getSelectedItemPosition()));
                    }else
                        dataSave.put("pln",list_spinner.get(spinner_print_set_pln.getSelectedItemPosition()).getIdTemplate());

                    if (spinner_print_set_pulsa.getSelectedItemPosition() < 5){
                        dataSave.put("pulsa",String.valueOf(spinner_print_set_pulsa.getSelectedItemPosition()));
                    }else
                        dataSave.put("pulsa",list_spinner.get(spinner_print_set_pulsa.getSelectedItemPosition()).getIdTemplate());

                    if (spinner_print_set_voucher.getSelectedItemPosition() < 5){
                        dataSave.put("voucher",String.valueOf(spinner_print_set_voucher.getSelectedItemPosition()));
                    }else
                        dataSave.put("voucher",list_spinner.get(spinner_print_set_voucher.getSelectedItemPosition()).getIdTemplate());

                    if (spinner_print_set_other.getSelectedItemPosition() < 5){
                        dataSave.put("other",String.valueOf(spinner_print_set_other.getSelectedItemPosition()));
                    }else
                        dataSave.put("other",list_spinner.get(spinner_print_set_other.getSelectedItemPosition()).getIdTemplate());

                    if (spinner_print_set_pascabayar.getSelectedItemPosition() < 5){
                        dataSave.put("pascabayar",String.valueOf(spinner_print_set_pascabayar.getSelectedItemPosition()));
                    }else
                        dataSave.put("pascabayar",list_spinner.get(spinner_print_set_pascabayar.getSelectedItemPosition()).getIdTemplate());


                    GueUtils.showSimpleProgressDialog(getActivity());
                    // The settings dialog closes before the save request; its type 3 reply reloads
                    // the list when the server reports success.
                    dialogs.dismiss();
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("url", getString(R.string.endpoint) + "toko/transaksi/simpan_auto_detect_print.php");
                    postData.put("data_detect", dataSave.toString());
                    HttpRequesterNew task = new HttpRequesterNew(getActivity(), postData, 3, DialogPrintStruk.this);


                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        dialogs.show();
    }

    /**
     * Turns a stored config value into a list position. A value that parses as an int below 5, or
     * does not parse at all (optInt then gives 0), is returned as it is. Otherwise it is matched
     * against the template ids: with {"voucher":"12"} and id "12" at index 7, the result is 7. A
     * missing config or no match gives 0.
     */
    private int posisiSelectedAutoDetect(ArrayList<StrukTemplateFinal> list_spinner, String tipe) {
        if (data_config_auto_detect != null){
            if (data_config_auto_detect.optInt(tipe,0)<5){
                return data_config_auto_detect.optInt(tipe,0);
            }else {
                for (int i = 0 ; i<list_spinner.size();i++){
                    if (data_config_auto_detect.optString(tipe,"0").equals(list_spinner.get(i).getIdTemplate())){
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Cuts text into pieces of size characters, with the last piece shorter. A null text or a size
     * of 0 or less gives one empty string.
     */
    public static String[] splitAfterNChars(String text, int size) {
        if (text == null || size <= 0) {
            return new String[] {""};
        }
        // The piece count is rounded up: 60 characters with size 28 gives 2 + 1 = 3 pieces of 28,
        // 28 and 4, and an empty text gives an empty array.
        String[] parts = new String[text.length() / size + (text.length() % size > 0 ? 1 : 0)];
        int textLength = text.length();
        int i = 0;
        int startIndex = 0;
        while (startIndex < textLength) {
            parts[i] = text.substring(startIndex, Math.min(textLength, startIndex + size));
            startIndex += size;
            i++;
        }
        return parts;
    }
}
