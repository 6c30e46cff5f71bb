/*
 * Binds each cart group of the transaction held by a DetailTransaksi screen into one card. A card
 * shows the courier, the shipping fee, the address, the buyer's name and phone, any membership
 * shipping text, and a nested product list drawn by RecycleTransaksiProduk. Every item is read
 * live from detailTransaksi.getListKeranjang() by position, so the adapter keeps no list of its
 * own. Card buttons open dialogs for tracking a receipt number, editing the cart (which triggers a
 * reset and reload on success) and printing. Receipt number edits are saved back through
 * detailTransaksi.simpanResi.
 */
package com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DialogLacak;
import com.alrozo.TOKO.TRANSAKSI.EDIT_TRANSAKSI.DialogEditKeranjang;
import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.DataPrinting;
import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.DialogPrintStruk;
import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.ObjectDataTransaksi;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class RecycleTransaksiKeranjang extends RecyclerView.Adapter<RecycleTransaksiKeranjang.ViewHolder> {
    /**
     * Used for inflating, resources, toasts and dialogs; it is also cast to DetailTransaksi when
     * the receipt dialog opens, so it must be that same screen.
     */
    Activity activity;
    /**
     * Supplies the cart list, the fragment manager for dialogs, the save and reload calls, and the
     * totals used for printing.
     */
    DetailTransaksi detailTransaksi;
    ObjectDataTransaksi objectDataTransaksi;

    public RecycleTransaksiKeranjang(DetailTransaksi detailTransaksi, Activity activity) {
        this.detailTransaksi = detailTransaksi;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself.
        return new ViewHolder((LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_transaksi_keranjang, parent, false)));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null cart entry skips binding entirely.
        if (getKeranjang(position) != null) {
            // A fresh product adapter is built on every bind, over this cart's own product list.
            RecycleTransaksiProduk recycleTransaksiProduk = new RecycleTransaksiProduk(getKeranjang(position).getProdukArrayList(), detailTransaksi);
            // For physical shipments the receipt number is shown once per cart, so per-product
            // receipt display is turned off; digital products do the opposite.
            if (!getKeranjang(position).getEkspedisi().equals("PRODUK DIGITAL")) {
                recycleTransaksiProduk.setShowResiTransaksi(false);
                holder.linier_nomor_resi.setVisibility(View.VISIBLE);
                // The cart-level number is taken from the first product only, which needs at least
                // one product; the literal text "null" counts as no number, just like an empty
                // string.
                if (!getKeranjang(position).getProdukArrayList().get(0).getNomor_resi().equals("null") && !getKeranjang(position).getProdukArrayList().get(0).getNomor_resi().equals("")) {
                    holder.edit_resi_keranjang.setText(getKeranjang(position).getProdukArrayList().get(0).getNomor_resi());
                    holder.btn_lacakresi.setVisibility(View.VISIBLE);
                    holder.btn_copy_resi.setVisibility(View.VISIBLE);
                    // Copies whatever the field shows at click time.
                    holder.btn_copy_resi.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ((ClipboardManager) detailTransaksi.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("clipboard", holder.edit_resi_keranjang.getText().toString()));
                            Toasty.success(activity, "Nomor resi telah dicopy", Toast.LENGTH_LONG, true).show();
                        }
                    });
                    holder.btn_lacakresi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read at click time rather than captured at bind
                            // time, since items may shift after binding.
                            showLacakResi(holder.getAdapterPosition());
                        }
                    });
                } else {
                    holder.btn_lacakresi.setVisibility(View.GONE);
                    holder.btn_copy_resi.setVisibility(View.GONE);
                    // Clearing is needed because holders are recycled, otherwise the last cart's
                    // number would remain.
                    holder.edit_resi_keranjang.setText("");
                }
                // Each bind restarts locked with the edit icon, so a recycled holder left mid-edit
                // does not stay editable.
                holder.edit_resi_keranjang.setEnabled(false);
                holder.btn_edit_resi.setBackgroundResource(R.drawable.btn_bg3);
                holder.btn_edit_resi.setImageDrawable(activity.getResources().getDrawable(R.drawable.edit_bulk));
                // Works as a toggle: the first click unlocks the field and shows the keyboard, the
                // second saves and locks it again.
                holder.btn_edit_resi.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
                        if (!holder.edit_resi_keranjang.isEnabled()) {
                            holder.edit_resi_keranjang.setEnabled(true);
                            holder.btn_edit_resi.setBackgroundResource(R.drawable.btn_bg3_green);
                            holder.btn_edit_resi.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_check_24px));
                            holder.edit_resi_keranjang.requestFocus();
                            inputMethodManager.showSoftInput(holder.edit_resi_keranjang, InputMethodManager.SHOW_IMPLICIT);
                            // Ends the unlock path so nothing is saved on that click.
                            return;
                        }
                        // Saves under type "keranjang" with the cart's id_origin; the text is sent
                        // as typed, even if empty.
                        detailTransaksi.simpanResi("keranjang", RecycleTransaksiKeranjang.this.getKeranjang(holder.getAdapterPosition()).getId_origin(), holder.edit_resi_keranjang.getText().toString());
                        holder.edit_resi_keranjang.setEnabled(false);
                        holder.btn_edit_resi.setBackgroundResource(R.drawable.btn_bg3);
                        holder.btn_edit_resi.setImageDrawable(activity.getResources().getDrawable(R.drawable.edit_bulk));
                        inputMethodManager.hideSoftInputFromWindow(holder.edit_resi_keranjang.getWindowToken(), 0);
                    }
                });
            } else {
                // hide nomor resi kalau produk digital
                recycleTransaksiProduk.setShowResiTransaksi(true);
                // The whole receipt row is hidden and its text cleared so a recycled holder
                // carries none over.
                holder.linier_nomor_resi.setVisibility(View.GONE);
                holder.edit_resi_keranjang.setText("");
            }
            // A new layout manager is set each bind because the nested list gets a new adapter
            // each time.
            holder.rv_list_keranjang.setLayoutManager(new LinearLayoutManager(activity));
            holder.rv_list_keranjang.setAdapter(recycleTransaksiProduk);
            holder.detail_ekspedisi.setText("Ekspedisi : " + getKeranjang(position).getEkspedisi());
            // The fee is turned into a string before GueUtils.getAngkaHarga formats it.
            holder.detail_harga_ongkir.setText("Ongkir : " + GueUtils.getAngkaHarga(String.valueOf(getKeranjang(position).getOngkos_kirim())));
            // Here the digital case is detected from the province, while the receipt branch above
            // uses the courier; both compare against "PRODUK DIGITAL".
            if (getKeranjang(position).getProvinsi().equals("PRODUK DIGITAL")){
                holder.txt_lokasi_kirim.setText("Produk Digital");
            }else {
                // For kecamatan A, kota B, province C and postal code D this yields "Kecamatan A,
                // B, Provinsi C (Kode Pos D)".
                String alamat = "Kecamatan "+getKeranjang(position).getKecamatan()+", "+
                        getKeranjang(position).getKota()+", Provinsi "+
                        getKeranjang(position).getProvinsi()+" (Kode Pos "+getKeranjang(position).getKode_pos()+")";
                holder.txt_lokasi_kirim.setText(alamat);
            }
            holder.txt_nama_pemesan.setText(getKeranjang(position).getNama_pengirim());
            holder.txt_no_hp.setText(getKeranjang(position).getNo_hp());
            // Only null hides the membership line; an empty string still makes it visible.
            if (getKeranjang(position).getStringOngkirMembership() != null) {
                holder.membership_detail_ongkir.setVisibility(View.VISIBLE);
                holder.membership_detail_ongkir.setText(getKeranjang(position).getStringOngkirMembership());
            } else {
                holder.membership_detail_ongkir.setVisibility(View.GONE);
            }
            holder.edit_keranjang.setOnClickListener(new View.OnClickListener() {
                public void onClick(View button) {
                    DialogEditKeranjang editKeranjang = new DialogEditKeranjang();
                    Bundle bundle = new Bundle();
                    // The cart number is passed under the key "id_keranjang".
                    bundle.putString("id_keranjang", RecycleTransaksiKeranjang.this.getKeranjang(holder.getAdapterPosition()).getNomor_keranjang());
                    editKeranjang.setArguments(bundle);
                    editKeranjang.setOnGeneralActionListener(new OnGeneralActionListener() {
                        public void onGeneralActionSet(boolean success) {
                            if (success) {
                                Toasty.success(detailTransaksi, "Data berhasil diubah", Toast.LENGTH_LONG).show();
                                // On success the screen state is reset before the data is fetched
                                // again; a failed edit changes nothing.
                                detailTransaksi.resetViewState();
                                detailTransaksi.getData();
                            }
                        }
                    });
                    editKeranjang.show(detailTransaksi.getSupportFragmentManager(), "edit_keranjang");
                }
            });

            holder.cetak_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    AlertDialog.Builder chooser_print = new AlertDialog.Builder(activity);
                    chooser_print.setTitle("Print Transaksi");
                    // The order of these labels matches the "which" indexes checked below: 0 for
                    // invoice and label, 1 for the receipt.
                    String chooser[] = {"Invoice & Label Pengiriman",
                            "Cetak Struk"};
                    chooser_print.setItems(chooser, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                cetakTransaksi(holder.getAdapterPosition());
                            } else if (which == 1) {
                                DialogPrintStruk dialogPrintStruk = new DialogPrintStruk();
                                dialogPrintStruk.show(((DetailTransaksi) activity).getSupportFragmentManager(), "struk");
                                // The receipt covers the whole transaction, not just this card,
                                // because getDataPrinting gathers products from every cart.
                                dialogPrintStruk.setDataPrinting(getDataPrinting());
                            }
                        }
                    });
                    chooser_print.show();
                }
            });
        }
    }

    /**
     * Builds the receipt snapshot from the screen's totals and labels. The date text is trimmed,
     * so "Tanggal X jam Y WIB" becomes "X,YWIB".
     */
    private DataPrinting getDataPrinting() {
        DataPrinting dataPrinting = new DataPrinting(detailTransaksi.nomor_pembayaran);
        dataPrinting.setTanggal_transaksi(detailTransaksi.tanggal_transaksi.replace("Tanggal ", "").replace(" jam ", ",").replace(" WIB", "WIB"));
        dataPrinting.setKode_unik(detailTransaksi.getKodeUnik());
        dataPrinting.setText_membership(detailTransaksi.getTxt_total_membership());
        dataPrinting.setTotal_bayar(detailTransaksi.getTxt_total_pembayaran());
        dataPrinting.setTotal_produk(detailTransaksi.getTxt_trans_totalbelanja());
        dataPrinting.setTotal_ongkir(detailTransaksi.getTxt_trans_ongkir());
        dataPrinting.setVoucher(detailTransaksi.getTxt_voucher_trans());

        ArrayList<ObjectDataTransaksi> objectDataTransaksis = new ArrayList<>();
        // Adds one print row for each product of each cart, in list order.
        for (list_keranjang keranjang : detailTransaksi.getListKeranjang()) {
            for (list_produk produk : keranjang.getProdukArrayList()) {
                ObjectDataTransaksi objectDataTransaksi = new ObjectDataTransaksi(produk.getNama_barang(), produk.getJumlah_barang(), produk.getTotal_harga());
                objectDataTransaksi.setResi(produk.getNomor_resi());
                objectDataTransaksi.setNote(produk.getCatatan());
                // The extra-note text is read twice: once by GueUtils for the variant, and once
                // for an optional inquiry object.
                objectDataTransaksi.setVarian(GueUtils.dataTambahan(produk.getCatatan_tambahan()));
                objectDataTransaksi.setList_inquery(getCatatanInquery(produk.getCatatan_tambahan()));
                objectDataTransaksis.add(objectDataTransaksi);
            }
        }
        dataPrinting.setObjectDataTransaksis(objectDataTransaksis);
        return dataPrinting;
    }
    /**
     * Returns the "inquery" object, or null when it is absent or when parsing throws, for example
     * on invalid JSON or a non-object value.
     */
    private JSONObject getCatatanInquery(String stringObject){
        try {
            JSONObject jsonObject = new JSONObject(stringObject);
            if (jsonObject.has("inquery")) {
                return jsonObject.getJSONObject("inquery");
            }
        } catch (Exception t) { }
        return null;
    }

    /**
     * Opens the tracking dialog for one cart, passing its number, joined product names, the first
     * product's receipt number and the courier.
     */
    public void showLacakResi(int pos) {
        Bundle bundle = new Bundle();
        bundle.putString("nomor_keranjang", this.getKeranjang(pos).getNomor_keranjang());
        StringBuilder builder = new StringBuilder();
        Iterator iterator = this.getKeranjang(pos).getProdukArrayList().iterator();

        while(iterator.hasNext()) {
            list_produk produk = (list_produk)iterator.next();
            // Each name is followed by ", ", so two products A and B give "A, B, " with a trailing
            // separator.
            builder.append(produk.getNama_barang() + ", ");
        }

        bundle.putString("list_produk", builder.toString());
        bundle.putString("resi", this.getKeranjang(pos).getProdukArrayList().get(0).getNomor_resi());
        bundle.putString("kurir", this.getKeranjang(pos).getEkspedisi());
        FragmentManager fa = detailTransaksi.getSupportFragmentManager();
        DialogLacak lacakresi = new DialogLacak();
        lacakresi.setArguments(bundle);
        lacakresi.show(fa, "LACAK");
    }

    /**
     * Shows a dialog whose two radio buttons switch the shown link between one keyed by the
     * payment number (invoice) and one keyed by the cart number (label). The copy and share
     * buttons act on whichever link is shown.
     */
    private void cetakTransaksi(int pos) {
        Dialog dialog = new Dialog(activity);
        // requestFeature must come before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_cetak, null);
        dialog.setContentView(view);
        // A transparent window background lets the layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        RadioButton radioInvoice = view.findViewById(R.id.radio_invoice);
        RadioButton radioLabel = view.findViewById(R.id.radio_label);
        TextView txt_link = view.findViewById(R.id.txt_link);
        // By their listeners, the view with id btn_open copies the link and the one with id
        // btn_copy_cetak shares it.
        ImageButton btnSalinLink = view.findViewById(R.id.btn_open);
        ImageButton btnBagikanLink = view.findViewById(R.id.btn_copy_cetak);
        radioInvoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only reacts on becoming checked, so the other radio's uncheck callback cannot
                // overwrite the link.
                if (b == true) {
                    txt_link.setText("https://links.example/b/" + detailTransaksi.nomor_pembayaran);
                }
            }
        });
        radioLabel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    // Uses the position captured when the dialog opened.
                    txt_link.setText("https://links.example/a/" + getKeranjang(pos).getNomor_keranjang());
                }
            }
        });
        btnSalinLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ClipboardManager) activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("Copied Link", txt_link.getText().toString()));
                Toasty.success(activity, "Link telah disalin", Toast.LENGTH_LONG, true).show();
            }
        });
        btnBagikanLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // These strings match Intent.ACTION_SEND, EXTRA_SUBJECT and EXTRA_TEXT; the
                // chooser lets the user pick a target app.
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.SUBJECT", "Bagikan Link Dokumen");
                shareIntent.putExtra("android.intent.extra.TEXT", txt_link.getText().toString());
                activity.startActivity(Intent.createChooser(shareIntent, "Share link dokumen"));
            }
        });
        // Checking the invoice radio after the listeners are attached fires its listener, so the
        // link field is filled before the dialog shows.
        radioInvoice.setChecked(true);
        dialog.show();
    }

    private list_keranjang getKeranjang(int pos) {
        // No bounds check; callers pass adapter positions within the live list.
        return detailTransaksi.getListKeranjang().get(pos);
    }

    /**
     * Reads the size live, so it always matches the screen's current list.
     */
    public int getItemCount() {
        return detailTransaksi.getListKeranjang().size();
    }

    /**
     * Ids equal positions, so an item's id changes when it moves.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every card uses the same single view type.
     */
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Looks up each card's views once when the card is inflated, so binds reuse them.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView rv_list_keranjang;
        TextView detail_ekspedisi;
        TextView detail_harga_ongkir;
        ImageButton edit_keranjang;
        ImageButton cetak_btn;
        EditText edit_resi_keranjang;
        ImageButton btn_edit_resi;
        ImageButton btn_copy_resi;
        TextView txt_lokasi_kirim;
        TextView txt_nama_pemesan;
        TextView txt_no_hp;
        LinearLayout linier_nomor_resi;
        TextView membership_detail_ongkir;
        ImageButton btn_lacakresi;

        public ViewHolder(View view) {
            super(view);
            this.rv_list_keranjang = view.findViewById(R.id.rv_list_keranjang);
            this.detail_ekspedisi = view.findViewById(R.id.detail_ekspedisi);
            this.detail_harga_ongkir = view.findViewById(R.id.detail_harga_ongkir);
            this.edit_keranjang = view.findViewById(R.id.edit_keranjang);
            this.cetak_btn = view.findViewById(R.id.cetak_btn);
            this.edit_resi_keranjang = view.findViewById(R.id.edit_resi_keranjang);
            this.btn_edit_resi = view.findViewById(R.id.btn_edit_resi);
            this.btn_copy_resi = view.findViewById(R.id.btn_copy_resi);
            this.txt_lokasi_kirim = view.findViewById(R.id.txt_lokasi_kirim);
            this.txt_nama_pemesan = view.findViewById(R.id.txt_nama_pemesan);
            this.txt_no_hp = view.findViewById(R.id.txt_no_hp);
            this.linier_nomor_resi = view.findViewById(R.id.linier_nomor_resi);
            this.membership_detail_ongkir = view.findViewById(R.id.membership_detail_ongkir);
            this.btn_lacakresi = view.findViewById(R.id.btn_lacakresi);
        }
    }
}
