/*
 * Builds and shows a non-cancelable dialog that links one store product to two OkeConnect postpaid
 * products: a price-check product and a pay product. Callers set those two through the setters and
 * then call startDialog. startDialog inflates the layout, binds the listeners, then fills and
 * shows the views from whatever has been set. The store product is picked through DataSearch and
 * kept in list_barang. Save passes the three products and the admin fee to
 * okeConnectBrowse.simpanProdukOkeConnect. list_barang and last_query stay on this object between
 * showings.
 */
package com.alrozo.TOKO.API.OKECONNECT;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alrozo.BARANG.list_barang;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.ISelectedData;
import com.alrozo.R;
import com.alrozo.SEARCH.DataSearch;
import com.alrozo.TOKO.API.SERPUL.OnRequestDetailSearch;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

public class BuildPascabayarOkeconnect {

    OkeConnectBrowse okeConnectBrowse;
    Dialog add_dialog;
    TextView txt_okeconnect_idproduk, txt_okeconnect_hargaproduk, judul_produk_okeconnect, desc_produk_okeconnect,
            judul_produk_okeconnect_payproduk, desc_produk_okeconnect_payproduk, judul_produk_bo, txt_okeconnect_hargabo,
            txt_okeconnect_idproduk_payproduk, txt_okeconnect_hargaproduk_payproduk, txt_okeconnect_payproduk, txt_okeconnect_cekharga;
    CardView card_okeconnect_boproduk, card_okeconnect_payproduk, card_okeconnect_cekharga;
    ImageView img_okeconnect_produk;
    EditTextCurrency biaya_admin_pasca_ok;
    LinearLayout linier_biaya_admin_ok;
    View inflatedView;
    /**
     * Either of these may be null. For a null product, initializeView shows a selection link
     * instead of the product card, and save refuses until both are set.
     */
    list_browser_okeconnect list_pascabayar_cekharga, list_pascabayar_payproduk;
    /**
     * last_query keeps the picker's latest search text so the picker reopens with it.
     */
    String last_query, id_barang = null;
    /**
     * The store product chosen in the picker. It stays null until a pick arrives while the dialog
     * is showing.
     */
    list_barang list_barang;

    public BuildPascabayarOkeconnect (OkeConnectBrowse okeConnectBrowse) {
        this.okeConnectBrowse = okeConnectBrowse;
    }

    /**
     * Must be called before startDialog to take effect, because initializeView reads the field
     * only when the dialog is built.
     */
    public void setList_pascabayar_cekharga(list_browser_okeconnect list_pascabayar_cekharga) {
        this.list_pascabayar_cekharga = list_pascabayar_cekharga;
    }

    /**
     * Same rule as the check product: set this before startDialog.
     */
    public void setList_pascabayar_payproduk(list_browser_okeconnect list_pascabayar_payproduk) {
        this.list_pascabayar_payproduk = list_pascabayar_payproduk;
    }

    /**
     * requestFeature is called before setContentView because Android rejects it once content has
     * been set. All views are looked up before initializeButton and initializeView, since both use
     * them.
     */
    public void startDialog() {
        add_dialog = new Dialog(okeConnectBrowse.getActivity());
        add_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        inflatedView = okeConnectBrowse.getActivity().getLayoutInflater().inflate(R.layout.dialog_okeconnect_add_pascabayar, null);
        add_dialog.setContentView(inflatedView);
        add_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        judul_produk_okeconnect = (TextView) inflatedView.findViewById(R.id.judul_produk_okeconnect);
        desc_produk_okeconnect = (TextView) inflatedView.findViewById(R.id.desc_produk_okeconnect);
        txt_okeconnect_idproduk = (TextView) inflatedView.findViewById(R.id.txt_okeconnect_idproduk);
        txt_okeconnect_hargaproduk = (TextView) inflatedView.findViewById(R.id.txt_okeconnect_hargaproduk);
        judul_produk_bo = (TextView) inflatedView.findViewById(R.id.judul_produk_bo);
        txt_okeconnect_hargabo = (TextView) inflatedView.findViewById(R.id.txt_okeconnect_hargabo);
        txt_okeconnect_cekharga = (TextView) inflatedView.findViewById(R.id.txt_okeconnect_cekharga);
        card_okeconnect_boproduk = (CardView) inflatedView.findViewById(R.id.card_okeconnect_boproduk);
        img_okeconnect_produk = (ImageView) inflatedView.findViewById(R.id.img_okeconnect_produk);
        card_okeconnect_cekharga = (CardView) inflatedView.findViewById(R.id.card_okeconnect_cekharga);
        txt_okeconnect_payproduk = (TextView) inflatedView.findViewById(R.id.txt_okeconnect_payproduk);
        card_okeconnect_payproduk = (CardView) inflatedView.findViewById(R.id.card_okeconnect_payproduk);
        desc_produk_okeconnect_payproduk = (TextView) inflatedView.findViewById(R.id.desc_produk_okeconnect_payproduk);
        judul_produk_okeconnect_payproduk = (TextView) inflatedView.findViewById(R.id.judul_produk_okeconnect_payproduk);
        txt_okeconnect_idproduk_payproduk = (TextView) inflatedView.findViewById(R.id.txt_okeconnect_idproduk_payproduk);
        txt_okeconnect_hargaproduk_payproduk = (TextView) inflatedView.findViewById(R.id.txt_okeconnect_hargaproduk_payproduk);
        biaya_admin_pasca_ok = (EditTextCurrency) inflatedView.findViewById(R.id.biaya_admin_pasca_ok);
        linier_biaya_admin_ok = (LinearLayout) inflatedView.findViewById(R.id.linier_biaya_admin_ok);

        initializeButton();
        initializeView();

        // Applied after initializeView has already called show(). From then on, the dialog closes
        // only through its own buttons and links.
        add_dialog.setCancelable(false);
    }

    private void initializeView() {
        // With no check product, the txt_okeconnect_cekharga link is shown instead so that one can
        // be chosen. The product name goes into desc and the detail into judul.
        if (list_pascabayar_cekharga != null) {
            card_okeconnect_cekharga.setVisibility(View.VISIBLE);
            desc_produk_okeconnect.setText(list_pascabayar_cekharga.getProduct_name());
            judul_produk_okeconnect.setText(list_pascabayar_cekharga.getProduct_detail());
            txt_okeconnect_idproduk.setText(list_pascabayar_cekharga.getProduct_id());
        } else {
            txt_okeconnect_cekharga.setVisibility(View.VISIBLE);
        }

        if (list_pascabayar_payproduk != null) {
            desc_produk_okeconnect_payproduk.setText(list_pascabayar_payproduk.getProduct_name());
            judul_produk_okeconnect_payproduk.setText(list_pascabayar_payproduk.getProduct_detail());
            txt_okeconnect_idproduk_payproduk.setText(list_pascabayar_payproduk.getProduct_id());
            txt_okeconnect_hargaproduk_payproduk.setText(list_pascabayar_payproduk.getProdukPriceString());
            card_okeconnect_payproduk.setVisibility(View.VISIBLE);
            // The admin fee row is shown for any price of zero or more, after intValue() drops any
            // fraction. A negative price leaves the row as the layout defines it.
            if (list_pascabayar_payproduk.getProduct_price().intValue() >= 0) {
                linier_biaya_admin_ok.setVisibility(View.VISIBLE);
            }
        } else {
            txt_okeconnect_payproduk.setVisibility(View.VISIBLE);
        }

        // Restores the store product card when a product was picked during an earlier showing of
        // this instance.
        if (list_barang != null) {
            showProductSelected();
        }

        // show() is called here, after both the listeners and the views are set up.
        add_dialog.show();
    }

    private void initializeButton() {
        Button btn_okeconnect_pilihproduk = (Button) inflatedView.findViewById(R.id.btn_okeconnect_pilihproduk);
        Button btn_simpan_okeconnectproduk = (Button) inflatedView.findViewById(R.id.btn_simpan_okeconnectproduk);
        Button btn_batal_okeconnectadd = (Button) inflatedView.findViewById(R.id.btn_batal_okeconnectadd);

        btn_okeconnect_pilihproduk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Creates a new DataSearch on each tap. The last query is fed back so the search
                // resumes where it stopped. Full product detail is requested so that
                // onDataSelected receives the price, stock and image.
                final DataSearch dataSearch = new DataSearch(okeConnectBrowse.getActivity(), "Produk digital", 1);
                if (last_query != null) {
                    dataSearch.intializeQuery(last_query);
                }
                dataSearch.setRequestFullDetailProduk(true);
                dataSearch.initialize();
                dataSearch.setLastQueryListener(new ISelectedData() {
                    @Override
                    public void onSelectedData(String data) {
                        last_query = data;
                    }
                });
                dataSearch.setOnRequestDetailSearch(new OnRequestDetailSearch() {
                    @Override
                    public void onDataSelected(String id_barang, String nama_barang, String harga_barang, String stok_barang, String gambar_barang) {

                        // A pick is kept only if the activity still exists and this dialog is
                        // still showing; otherwise it is dropped and list_barang stays unchanged.
                        if (okeConnectBrowse.getActivity() != null) {
                            if (add_dialog.isShowing()) {
                                list_barang = new list_barang(id_barang, nama_barang, harga_barang, stok_barang, gambar_barang, false, "0");
                                showProductSelected();
                            }
                        }
                    }
                });
            }
        });

        btn_simpan_okeconnectproduk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order: store product, then pay product, then check
                // product. The first one missing produces the only warning shown.
                if (list_barang == null) {
                    Toasty.warning(okeConnectBrowse.getActivity(), "Silahkan pilih produk terlebih dulu").show();
                } else {
                    if (list_pascabayar_payproduk == null) {
                        Toasty.warning(okeConnectBrowse.getActivity(), "Silahkan pilih produk bayar terlebih dulu").show();
                    } else {
                        if (list_pascabayar_cekharga == null) {
                            Toasty.warning(okeConnectBrowse.getActivity(), "Silahkan pilih produk cek terlebih dulu").show();
                        } else {
                            // The admin fee comes from getCleanIntValue on the currency field. It
                            // is sent whether or not the fee row is visible.
                            okeConnectBrowse.simpanProdukOkeConnect(list_pascabayar_payproduk.getProduct_id(), list_barang.getId_barang(),
                                    list_barang.getNama_barang(), list_pascabayar_cekharga.getProduct_id(), biaya_admin_pasca_ok.getCleanIntValue());
                            add_dialog.dismiss();
                        }
                    }
                }
            }
        });

        btn_batal_okeconnectadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tells okeConnectBrowse that no postpaid selection is in progress. list_barang is
                // kept, so a later startDialog on this instance still shows the picked product.
                id_barang = null;
                okeConnectBrowse.setSelect_pascabayar(false);
                add_dialog.dismiss();
            }
        });

        // Both selection links close the dialog and call setSelect_pascabayar(true), which hands
        // control back to okeConnectBrowse in selection mode. The dialog is not reopened here.
        txt_okeconnect_cekharga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okeConnectBrowse.setSelect_pascabayar(true);
                add_dialog.dismiss();
            }
        });

        txt_okeconnect_payproduk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okeConnectBrowse.setSelect_pascabayar(true);
                add_dialog.dismiss();
            }
        });
    }

    /**
     * Needs list_barang to be non-null, and both callers check this. The price is formatted with
     * GueUtils.getAngkaHarga, and the image loads through Picasso with a progress placeholder.
     */
    private void showProductSelected() {
        card_okeconnect_boproduk.setVisibility(View.VISIBLE);
        judul_produk_bo.setText(list_barang.getNama_barang());
        txt_okeconnect_hargabo.setText(GueUtils.getAngkaHarga(list_barang.getHarga_barang()));
        Picasso.with(okeConnectBrowse.getActivity()).load(list_barang.getGambar_barang())
                .placeholder(R.drawable.progress_image).into(img_okeconnect_produk);
    }
}
