/*
 * Shows one product's full details in a full-screen dialog fragment, loaded from the server using
 * the product id passed in its arguments. onCreateView binds the views and stores the arguments.
 * onStart then sizes the window and calls getData, which sends the id through OkhttpRequester with
 * request code 1. The JSON reply arrives in onTaskCompleted, which fills in the title, price,
 * stock, couriers, images, settings, variants and wholesale tiers. The loaded flag stops repeated
 * onStart calls from fetching again, while a successful return from the edit screen with request
 * code 400 clears the flag and fetches once more.
 */
package com.alrozo.TOKO.TRANSAKSI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.BARANG.editBarang;
import com.alrozo.GueUtils;
import com.alrozo.ImageViewerActivity;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.html.HtmlEscape;

/**
 * Implements AsyncTaskCompleteListener so OkhttpRequester can hand back either the response or a
 * timeout for the request code it was given.
 */
public class DialogDetailProduk extends DialogFragment implements AsyncTaskCompleteListener {

    /**
     * d_editproduk opens the product editor, but its click handler is attached only after a reply
     * has been processed, because it needs the id from that reply.
     */
    ImageButton button_close_edit, d_editproduk;

    /**
     * Text targets filled from the main product object; d_txtjudulproduk holds a shortened title
     * and d_txt_judul the full one.
     */
    TextView
            d_txtjudulproduk,
            d_txt_judul,
            d_harga_produk,
            d_stok,
            d_kondisi,
            d_berat,
            d_minbeli,
            d_preorder,
            d_lokasikirim,
            d_deskripsi_singkat,
            d_tanggal;
    /**
     * card_varian wraps d_vairan and is shown only when the reply lists real variants and their
     * text builds without error.
     */
    CardView card_varian;
    /**
     * Renders the long description as HTML rather than as plain text.
     */
    WebView d_deskripsi_panjang;
    /**
     * Container that receives one generated ImageView per non-empty product image url.
     */
    LinearLayout
            d_gambarproduk;

    TextView d_cashback,
            d_vairan,
            d_grosir,
            d_kategori;

/**
 * Arguments saved in onCreateView; getData reads id_barang from here.
 */
Bundle argumen;
/**
 * Set to true right after a request is launched, not when it finishes, so it marks that a fetch
 * was started; getData skips the request while it is true.
 */
Boolean loaded = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_detailproduk, container, false);

        button_close_edit = (ImageButton) view.findViewById(R.id.button_close_edit);
        d_editproduk = (ImageButton) view.findViewById(R.id.d_editproduk);
        button_close_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        d_txtjudulproduk = view.findViewById(R.id.d_txtjudulproduk);
        d_txt_judul = view.findViewById(R.id.d_txt_judul);
        d_harga_produk = view.findViewById(R.id.d_harga_produk);
        d_stok = view.findViewById(R.id.d_stok);
        d_kondisi = view.findViewById(R.id.d_kondisi);
        d_berat = view.findViewById(R.id.d_berat);
        d_minbeli = view.findViewById(R.id.d_minbeli);
        d_lokasikirim = view.findViewById(R.id.d_lokasikirim);
        d_deskripsi_singkat = view.findViewById(R.id.d_deskripsi_singkat);
        d_tanggal = view.findViewById(R.id.d_tanggal);
        d_deskripsi_panjang = view.findViewById(R.id.d_deskripsi_panjang);
        d_gambarproduk = view.findViewById(R.id.d_gambarproduk);

        d_cashback = view.findViewById(R.id.d_cashback);
        d_preorder= view.findViewById(R.id.d_preorder);
        card_varian= view.findViewById(R.id.card_varian);
        d_vairan= view.findViewById(R.id.d_vairan);
        d_grosir= view.findViewById(R.id.d_grosir);
        d_kategori= view.findViewById(R.id.d_kategori);

        // With no arguments the dialog closes at once and argumen stays null; getData reads the id
        // from argumen, so it expects this to be set.
        if (getArguments()==null)
        {
            dismiss();
        }else{
            argumen=getArguments();
        }

        return view;
    }
    /**
     * Starts the detail request only when an id is present and no fetch has been marked. The
     * progress dialog is shown first, and the reply comes back in onTaskCompleted with code 1.
     */
    private void getData(){
        if (argumen.getString("id_barang") != null)
        {


            if (!loaded) {
                GueUtils.showSimpleProgressDialog(getActivity(), "", "Mendapatkan data produk", false);
                HashMap<String, String> param = new HashMap<>();
                // The endpoint is the base address held in the help string resource plus the
                // detail script path.
                param.put("url", getActivity().getString(R.string.help) + "toko/transaksi/detail_produk.php");
                param.put("id_barang",argumen.getString("id_barang"));
                // Code 1 tags this request so onTaskCompleted can tell its reply apart from
                // others.
                new OkhttpRequester(getActivity(), param, 1, this);
            }
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onTimeOut(int code) {
        // Closes only while the dialog is showing, so a timeout that arrives after it is hidden
        // does nothing.
        if (isVisible())
        {
            dismiss();
        }
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        // The reply is read for the arrays data, ekspedisi, gambar and varian. If one is missing,
        // getJSONArray throws and the outer catch ends processing, leaving the views partly
        // filled.
        if (code == 1) {
            try {
                JSONObject objectJSON = new JSONObject(response);
                JSONArray data_item_barang = objectJSON.getJSONArray("data");
                // A first data entry with status none means the product was not found, which shows
                // an error and closes the dialog. Because of the isVisible check, a reply that
                // arrives while the dialog is not visible also takes that branch.
                if (!data_item_barang.getJSONObject(0).optString("status").equals("none") && isVisible())
                {
                        JSONObject data_utama = data_item_barang.getJSONObject(0);
                        // A dihapus value of 1 marks a deleted product: the user is warned and the
                        // dialog is dismissed instead of the main fields being filled.
                        if (data_utama.optString("dihapus").equals("1"))
                        {
                            Toasty.warning(getActivity(),"Produk ini telah dihapus",Toast.LENGTH_LONG).show();
                            dismiss();
                        }else{
                            d_txt_judul.setText(data_utama.optString("nama_barang"));
                            d_harga_produk.setText(GueUtils.getAngkaHarga(data_utama.optString("harga_barang")));
                            d_kondisi.setText(data_utama.optString("kondisi_barang"));
                            d_deskripsi_panjang.loadDataWithBaseURL(null, HtmlEscape.unescapeHtml(data_utama.optString("deskripsi_panjang")), "text/html", "utf-8", null);
                            // optString yields the text null for a JSON null, so both that text
                            // and an empty string hide the short description.
                            if (data_utama.optString("deskripsi_singkat").equals("null")||data_utama.optString("deskripsi_singkat").equals("")) {
                                d_deskripsi_singkat.setVisibility(View.GONE);
                            }else{
                                d_deskripsi_singkat.setText(data_utama.optString("deskripsi_singkat"));
                            }
                            d_berat.setText(data_utama.optString("berat")+"gr");
                            d_stok.setText(data_utama.optString("stok_barang")+" produk");
                            d_tanggal.setText(data_utama.optString("tanggal"));
                            // Long titles are cut for the header. A 75-character name shows its
                            // first 59 characters plus three dots, while a name of exactly 60
                            // characters is shown whole.
                            if (data_utama.optString("nama_barang").length() > 60) {
                                d_txtjudulproduk.setText(data_utama.optString("nama_barang").substring(0, 59) + "...");
                            }else{
                                d_txtjudulproduk.setText(data_utama.optString("nama_barang"));
                            }
                            d_kategori.setText(data_utama.optString("nama_kategori"));
                        }

                        JSONArray jsonArray = objectJSON.getJSONArray("ekspedisi");
                        StringBuilder ekspedisi=new StringBuilder();
                        // Joins courier names with a comma and a space, leaving out the separator
                        // after the last one, so three entries read A, B, C.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo_inside = jsonArray.getJSONObject(i);
                            if (i+1 == jsonArray.length())
                            {
                                ekspedisi.append(jo_inside.optString("nama_ekspedisi"));
                            }else{
                                ekspedisi.append(jo_inside.optString("nama_ekspedisi")+", ");
                            }
                        }
                        d_lokasikirim.setText(ekspedisi);

                        JSONArray jsonArray_gambar = objectJSON.getJSONArray("gambar");
                        // Cleared first so that a reload after editing does not stack new images
                        // on top of the old ones.
                        d_gambarproduk.removeAllViews();
                        for (int i = 0; i < jsonArray_gambar.length(); i++) {
                            final JSONObject jo_inside = jsonArray_gambar.getJSONObject(i);
                            // Entries with an empty url are skipped and get no view.
                            if (!jo_inside.optString("url_gambar_barang").equals("")) {
                                ImageView img_produk = new ImageView(getActivity());
                                d_gambarproduk.addView(img_produk);
                                // Picasso shows a progress drawable while loading and a fallback
                                // image on error, and scales each picture to 250 by 250.
                                Picasso.with(getActivity()).load(jo_inside.optString("url_gambar_barang")).placeholder(R.drawable.progress_image).resize(250, 250).error(R.drawable.image).into(img_produk);
                                img_produk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the full-size viewer, passing the same url under
                                        // the key url.
                                        Intent openimageviewer = new Intent(getActivity(), ImageViewerActivity.class);
                                        openimageviewer.putExtra("url", jo_inside.optString("url_gambar_barang"));
                                        getActivity().startActivity(openimageviewer);
                                    }
                                });

                            }
                        }
                        // The listener is attached here because it needs the product id from the
                        // reply.
                        d_editproduk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editbarang = new Intent(getActivity(), editBarang.class);
                                editbarang.putExtra("id_barang",data_utama.optString("id_barang"));
                                // Started through the host activity with request code 400, the
                                // same value that onActivityResult checks for.
                                getActivity().startActivityForResult(editbarang,400);
                            }
                        });
                        // setting_barang is a JSON object stored as a string. When it is empty or
                        // null, the cashback, preorder and minimum purchase views are left
                        // untouched.
                        if (!data_utama.optString("setting_barang").equals("")&&!data_utama.optString("setting_barang").equals("null")) {
                            try {
                                // A malformed settings string throws here and is swallowed by the
                                // inner catch, so processing continues with the variants and
                                // wholesale tiers.
                                JSONObject setingbarang = new JSONObject(data_utama.optString("setting_barang"));
                                if (setingbarang.has("cashback")) {
                                    StringBuilder stringBuilder = new StringBuilder();
                                    JSONObject cashback = setingbarang.getJSONObject("cashback");
                                    if (cashback.has("caption")) {
                                        stringBuilder.append(cashback.optString("caption") + "\n");
                                    }
                                    // For percent cashback, a jumlah_cashback of 5 reads Cashback
                                    // 5% followed by the maximum amount and the minimum purchase.
                                    // Any other type treats jumlah_cashback as a money amount.
                                    if (cashback.optString("tipe_cashback").equals("persen")) {
                                        stringBuilder.append("Cashback " + cashback.optString("jumlah_cashback") + "% \n");
                                        stringBuilder.append("Maksimal cashback " + GueUtils.getAngkaHarga(cashback.optString("maksimal_cashback")) + ", dengan minimum pembelian " + GueUtils.getAngkaHarga(cashback.optString("minimum_pembelian")));
                                    } else {
                                        stringBuilder.append("Cashback " + GueUtils.getAngkaHarga(cashback.optString("jumlah_cashback")) + "\n");
                                        stringBuilder.append("Minimum pembelian " + GueUtils.getAngkaHarga(cashback.optString("minimum_pembelian")));
                                    }

                                    d_cashback.setText(stringBuilder);
                                } else {
                                    d_cashback.setText("-");
                                }
                                // Each missing setting shows a dash. Present ones get a unit, such
                                // as 3 Hari for preorder or 2 item for min_beli.
                                if (setingbarang.has("preorder"))
                                {
                                    d_preorder.setText(setingbarang.optString("preorder")+" Hari");
                                }else{
                                    d_preorder.setText("-");
                                }
                                if (setingbarang.has("min_beli"))
                                {
                                    d_minbeli.setText(setingbarang.optString("min_beli")+" item");
                                }else{
                                    d_minbeli.setText("-");
                                }
                            }catch (JSONException e)
                            {

                            }

                        }

                        JSONArray varian = objectJSON.getJSONArray("varian");
                        // The server signals that there are no variants with a first entry whose
                        // status is none.
                        if (!varian.getJSONObject(0).optString("status").equals("none"))
                        {
                            try{
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < varian.length(); i++) {
                                    JSONObject jo_inside = varian.getJSONObject(i);
                                    stringBuilder.append("Nama Varian : "+jo_inside.optString("judul_varian")+"\n");
                                    stringBuilder.append("Harga Varian : "+GueUtils.getAngkaHarga(jo_inside.optString("harga_varian"))+"\n");
                                    stringBuilder.append("Stok Varian : "+jo_inside.optString("stok_varian")+"\n");
                                    // opsi_varian is itself a JSON array string. Each option is
                                    // followed by a comma and a space, and an empty array adds no
                                    // options line.
                                    JSONArray opsi_z = new JSONArray(jo_inside.optString("opsi_varian"));
                                    String opsi_varian="";
                                    for (int j = 0; j < opsi_z.length(); j++) {
                                        opsi_varian+=opsi_z.optString(j)+", ";
                                    }
                                    if (!opsi_varian.equals(""))
                                    stringBuilder.append("Opsi Varian : "+opsi_varian);
                                    // A blank line separates variants, except after the last one.
                                    if (i+1!=varian.length())
                                    stringBuilder.append("\n\n");

                                }
                                d_vairan.setText(stringBuilder);
                                card_varian.setVisibility(View.VISIBLE);
                            }catch (Exception e){
                                // Any failure while building the variant text hides the card
                                // instead of showing partial text.
                                card_varian.setVisibility(View.GONE);
                            }

                        }else{
                            card_varian.setVisibility(View.GONE);
                        }

                        // harga_grosir is a JSON array string of tiers, each with jumlah as its
                        // starting quantity and harga as its price; an empty or null value shows a
                        // dash.
                        if (!data_utama.optString("harga_grosir").equals("null")&&!data_utama.optString("harga_grosir").equals(""))
                        {
                            JSONArray grosir = new JSONArray(data_utama.optString("harga_grosir"));
                            if (grosir.length() >0) {
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < grosir.length(); i++) {
                                    JSONObject jo_loop = grosir.getJSONObject(i);
                                    // Worked example: tiers starting at 10 and 50 give 10 - 49
                                    // produk = price for the first, then 50 > produk = price for
                                    // the last, open-ended tier.
                                    if (grosir.length() > i+1)
                                    {
                                        // a tier ends one below the next tier's minimum quantity
                                        int xx=grosir.getJSONObject(i+1).optInt("jumlah");
                                        xx=xx-1;
                                        stringBuilder.append(jo_loop.optInt("jumlah"))
                                                .append(" - ")
                                                .append(String.valueOf(xx))
                                                .append(" produk = ")
                                                .append(GueUtils.getAngkaHarga(jo_loop.optString("harga")))
                                                .append("\n");
                                    }else{
                                        stringBuilder.append(jo_loop.optInt("jumlah"))
                                                .append(" > produk = ")
                                                .append(GueUtils.getAngkaHarga(jo_loop.optString("harga")));
                                    }

                                }
                                d_grosir.setText(stringBuilder);
                            }else{
                                d_grosir.setText("-");
                            }
                        }else{
                            d_grosir.setText("-");
                        }
                }else{
                    Toasty.error(getActivity(),"Data tidak ditemukan",Toast.LENGTH_LONG).show();
                    dismiss();
                }


            } catch (Exception e) {
                // Any JSON or view error is only printed; the dialog stays open with whatever was
                // already filled.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // After a successful edit the flag is cleared so that getData fetches again, then set back
        // to true so the next onStart does not start another fetch.
        if (requestCode == 400 && resultCode == Activity.RESULT_OK) {
            loaded=false;
            getData();
            loaded=true;
            Toasty.success(getActivity(), "Produk berhasil disimpan", Toast.LENGTH_LONG, true).show();
        } else {
           // Every other request code or result reaches this branch and shows the save-failed
           // message.
           Toasty.error(getActivity(),"Produk gagal disimpan",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is created, using the app's full-screen
        // dialog theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }



    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts: the window is stretched to full screen with a slide
        // animation, and the first start triggers the fetch.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            // getData uses the host activity for the progress dialog, the string resource and the
            // request, hence the isAdded check.
            if (isAdded())
            {
                getData();
                loaded=true;
            }
        }
    }
}
