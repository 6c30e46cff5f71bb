/*
 * Binds each product line of a transaction to a card on the transaction detail screen. It reads
 * the shared list_produk list and calls back into the hosting DetailTransaksi for system services,
 * resources, the fragment manager and saving a tracking number. onCreateViewHolder inflates a
 * card, and its ViewHolder looks up the child views once. onBindViewHolder then fills in the name,
 * image, quantity, price, notes, cashback, membership and statuses, and wires the copy, edit and
 * popup-menu actions. The showResiTransaksi flag is read only while binding, so a change reaches
 * visible rows only after they are bound again.
 */
package com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DialogDetailProduk;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class RecycleTransaksiProduk extends RecyclerView.Adapter<RecycleTransaksiProduk.ViewHolder> {
    ArrayList<list_produk> list_produk;
    DetailTransaksi detailTransaksi;
    /**
     * Controls whether the editable tracking-number row is shown; it starts false, so that row
     * stays hidden until setShowResiTransaksi(true) is called.
     */
    Boolean showResiTransaksi =false;
    /**
     * Payment status strings, matched exactly and case-sensitively by setStatusBackground; each
     * index lines up with the drawable at the same index in list_warna_bayar.
     */
    private final String[] list_bayar = {"pending", "Di Konfirmasi", "Lunas","Di Batalkan"};
    /**
     * Shipping status strings, index-aligned with list_warna_kirim, so "diterima" (index 3) gets
     * diterima_text_background just like "dikirim" (index 2).
     */
    private final String[] list_kirim = {"belum diproses", "diproses", "dikirim", "diterima", "selesai","Di Batalkan"};
    private final int[] list_warna_bayar = {R.drawable.pending_text_background, R.drawable.proses_text_background, R.drawable.diterima_text_background, R.drawable.return_text_background};
    private final int[] list_warna_kirim = {R.drawable.pending_text_background, R.drawable.proses_text_background, R.drawable.diterima_text_background, R.drawable.diterima_text_background, R.drawable.selesai_text_background, R.drawable.return_text_background};

    public RecycleTransaksiProduk(ArrayList<list_produk> list_produk, DetailTransaksi detailTransaksi) {
        this.list_produk = list_produk;
        this.detailTransaksi = detailTransaksi;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_transaksi_produk, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Names longer than 90 characters are cut to their first 87 characters plus "...", so a
        // 100-character name is shown as exactly 90 characters.
        if (list_produk.get(position).getNama_barang().length() > 90) {
            holder.txt_trans_produk.setText(list_produk.get(position).getNama_barang().substring(0, 87) + "...");
        } else {
            holder.txt_trans_produk.setText(list_produk.get(position).getNama_barang());

        }

        if (getShowResiTransaksi()) {
            holder.linier_nomor_resi.setVisibility(View.VISIBLE);
            // Both an empty string and the literal text "null" count as having no tracking number.
            if (!list_produk.get(position).getNomor_resi().equals("null") && !list_produk.get(position).getNomor_resi().equals("")) {
                holder.resi_txt.setText(list_produk.get(position).getNomor_resi());
                holder.resi_btn.setVisibility(View.VISIBLE);
                holder.copy_resi.setVisibility(View.VISIBLE);
                holder.copy_resi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies whatever the tracking-number field shows at click time, so an
                        // edited but unsaved value is copied as typed.
                        ClipboardManager clipboard = (ClipboardManager) detailTransaksi.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copied resi", holder.resi_txt.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        Toasty.success(detailTransaksi, "Nomor resi telah dicopy", Toast.LENGTH_LONG, true).show();
                    }
                });
            } else {
                holder.resi_txt.setText("");
                holder.copy_resi.setVisibility(View.GONE);
            }
            // Every bind resets the field to read-only with the edit icon, so a recycled card
            // never starts out in edit mode.
            holder.resi_txt.setEnabled(false);
            holder.resi_btn.setBackgroundResource(R.drawable.btn_bg3);
            holder.resi_btn.setImageDrawable(detailTransaksi.getResources()
                    .getDrawable(R.drawable.edit_bulk));
            // The field's enabled state doubles as the toggle: the first click opens editing and
            // the second click saves.
            holder.resi_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) detailTransaksi.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Entering edit mode: enable the field, switch to the green check icon, focus
                    // the field and ask for the soft keyboard.
                    if (!holder.resi_txt.isEnabled()) {
                        holder.resi_txt.setEnabled(true);
                        holder.resi_btn.setBackgroundResource(R.drawable.btn_bg3_green);
                        holder.resi_btn.setImageDrawable(detailTransaksi.getResources()
                                .getDrawable(R.drawable.ic_check_24px));
                        holder.resi_txt.requestFocus();
                        imm.showSoftInput(holder.resi_txt, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        // Leaving edit mode saves through detailTransaksi.simpanResi with the type
                        // "produk", the row's transaction id looked up by its current adapter
                        // position, and the typed text, then restores the read-only look and hides
                        // the keyboard.
                        detailTransaksi.simpanResi("produk", list_produk.get(holder.getAdapterPosition()).getId_transaksi(), holder.resi_txt.getText().toString());
                        holder.resi_txt.setEnabled(false);
                        holder.resi_btn.setBackgroundResource(R.drawable.btn_bg3);
                        holder.resi_btn.setImageDrawable(detailTransaksi.getResources()
                                .getDrawable(R.drawable.edit_bulk));
                        imm.hideSoftInputFromWindow(holder.resi_txt.getWindowToken(), 0);
                    }
                }
            });
        } else {
            holder.linier_nomor_resi.setVisibility(View.GONE);
        }

        // Status badges are filled only when the activity's showAllStatus() returns true; the text
        // is shown upper-cased, while the color lookup uses the raw value.
        if (detailTransaksi.showAllStatus()) {
            holder.linier_status_digital.setVisibility(View.VISIBLE);
            holder.txt_status_bayar_digital.setText(list_produk.get(position).getStatus_bayar().toUpperCase());
            holder.txt_status_kirim_digital.setText(list_produk.get(position).getStatus_pengiriman().toUpperCase());
            setStatusBackground(holder, list_produk.get(position).getStatus_bayar(), list_produk.get(position).getStatus_pengiriman());
        }

        // An empty or literal "null" image URL leaves the image blank instead of loading.
        if (!list_produk.get(position).getUrl_gambar_barang().equals("") && !list_produk.get(position).getUrl_gambar_barang().equals("null"))
            Picasso.with(detailTransaksi).load(list_produk.get(position).getUrl_gambar_barang()).into(holder.gambar_produk_transaksi);
        else {
            // Cancelling first stops a load still pending for this reused ImageView from filling
            // it after it has been cleared.
            Picasso.with(detailTransaksi).cancelRequest(holder.gambar_produk_transaksi);
            holder.gambar_produk_transaksi.setImageDrawable(null);
        }

        holder.txt_trans_qty.setText(list_produk.get(position).getJumlah_barang());
        // The total price is turned into a string and formatted by GueUtils.getAngkaHarga before
        // display.
        holder.txt_trans_harga.setText(GueUtils.getAngkaHarga(String.valueOf(list_produk.get(position).getTotal_harga())));

        // A missing note, either empty or the literal "null", is shown as "-".
        if (!list_produk.get(position).getCatatan().equals("null") && !list_produk.get(position).getCatatan().equals("")) {
            holder.txt_trans_produknote.setText(list_produk.get(position).getCatatan());
        } else {
            holder.txt_trans_produknote.setText("-");
        }
        // This button copies the row's raw note value, not the "-" placeholder.
        holder.btn_copycatatan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) detailTransaksi.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("copy catatan", list_produk.get(position).getCatatan());
                clipboard.setPrimaryClip(clip);
                Toasty.success(detailTransaksi, "Catatan telah dicopy").show();
            }
        });
        // Only notes longer than 25 characters make the note text itself tappable; a tap reuses
        // the copy button's click handler.
        if (list_produk.get(position).getCatatan().length() > 25) {
            holder.txt_trans_produknote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.btn_copycatatan.performClick();
                }
            });
        }
        // Cashback comes as a JSON object; when it is present, setCashbackInfo shows the text view
        // and writes the message.
        if (list_produk.get(position).getCashback() != null && !list_produk.get(position).getCashback().equals("")) {
            setCashbackInfo(holder.txt_trans_cashback, list_produk.get(position).getCashback());
        } else {
            holder.txt_trans_cashback.setVisibility(View.GONE);
        }
        // The extra note is stored as a JSON string and converted to readable text by
        // dataTambahan.
        if (!list_produk.get(position).getCatatan_tambahan().equals("") && !list_produk.get(position).getCatatan_tambahan().equals("null")) {
            holder.txt_trans_produknote_tambahan.setText(dataTambahan(list_produk.get(position).getCatatan_tambahan()));
            holder.txt_trans_produknote_tambahan.setVisibility(View.VISIBLE);
        } else {
            holder.txt_trans_produknote_tambahan.setVisibility(View.GONE);
        }

        // The membership row appears only when the product supplies a membership string.
        if (list_produk.get(position).getStringMembership() != null) {
            holder.linier_trans_produkship.setVisibility(View.VISIBLE);
            holder.txt_trans_produkship.setText(list_produk.get(position).getStringMembership());
        } else {
            holder.linier_trans_produkship.setVisibility(View.GONE);
        }

        // The options menu looks up the row with getAdapterPosition at click time, so it acts on
        // the card's current position.
        holder.txt_transoption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(detailTransaksi, v);
                menu.inflate(R.menu.transaksi_produk);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_riwayat_api:
                                DialogHistoryApi dialogHistoryApi = new DialogHistoryApi();
                                // Opens the API history dialog for this transaction, passing the
                                // product name and the activity's nomor_pembayaran.
                                dialogHistoryApi.setId_transaksi(list_produk.get(holder.getAdapterPosition()).getId_transaksi(), list_produk.get(holder.getAdapterPosition()).getNama_barang(), detailTransaksi.nomor_pembayaran);
                                dialogHistoryApi.show(detailTransaksi.getSupportFragmentManager(), "riwayat_api");
                                return true;
                            case R.id.menu_infoproduk:
                                showInfoProduk(list_produk.get(holder.getAdapterPosition()).getId_barang());
                                return true;
                            case R.id.menu_copycatatan:
                                // The copied text is the raw note followed, on a new line, by the
                                // formatted extra note, but only if that extra line is currently
                                // visible.
                                String catatDataTambahan = "";

                                if (holder.txt_trans_produknote_tambahan.getVisibility() == View.VISIBLE) {
                                    catatDataTambahan = "\n" + holder.txt_trans_produknote_tambahan.getText().toString();
                                }
                                ClipboardManager clipboard = (ClipboardManager) detailTransaksi.getSystemService(Context.CLIPBOARD_SERVICE);

                                String catatan = "";
                                // If the position lookup throws (for example, no adapter position
                                // gives -1), the copied note falls back to an empty string.
                                try {
                                    catatan = list_produk.get(holder.getAdapterPosition()).getCatatan();
                                } catch (Exception e) {

                                }
                                ClipData clip = ClipData.newPlainText("catatan", catatan + catatDataTambahan);
                                clipboard.setPrimaryClip(clip);
                                Toasty.success(detailTransaksi, "Catatan telah dicopy", Toast.LENGTH_LONG, true).show();
                                return true;
                            default:
                                return false;

                        }
                    }
                });
                menu.show();
            }
        });


    }

    /**
     * Shows the cashback line and picks its wording from the "status" field; the amount comes from
     * "hasil_cashback" and is formatted by GueUtils.getAngkaHarga.
     */
    private void setCashbackInfo(TextView txt_trans_cashback, JSONObject cashback) {
        txt_trans_cashback.setVisibility(View.VISIBLE);
        // Only the exact status "belum_terima" gives the pending wording; any other value,
        // including a missing one, gives the already-credited wording.
        if (cashback.optString("status").equals("belum_terima")) {
            txt_trans_cashback.setText("Pembelian produk ini mendapatkan cashback senilai "
                    + GueUtils.getAngkaHarga(cashback.optString("hasil_cashback")) +
                    "\nCashback akan ditambahkan ke saldo member setelah transaksi selesai.");
        } else {
            txt_trans_cashback.setText("Cashback senilai "
                    + GueUtils.getAngkaHarga(cashback.optString("hasil_cashback")) +
                    " telah ditambahkan ke saldo member.");

        }
    }

    /**
     * Opens the product detail dialog, passing the product id in its arguments under the key
     * "id_barang".
     */
    private void showInfoProduk(String id_barang) {
        DialogDetailProduk dialog = new DialogDetailProduk();
        Bundle bundle = new Bundle();
        bundle.putString("id_barang", id_barang);
        dialog.setArguments(bundle);
        dialog.show(detailTransaksi.getSupportFragmentManager(), "detail_produk");

    }

    // Turns the extra-note JSON (variant options, color/size, inquiry fields) into readable text
    private String dataTambahan(String catatan_tambahan) {
        // Any parsing or type error, including a string that is not JSON, is caught below and
        // yields an empty string.
        try {
            JSONObject object = new JSONObject(catatan_tambahan);
            StringBuilder parsed_data = new StringBuilder();
            // "nama_var" takes precedence over color and size; for example
            // {"nama_var":"Paket","opsi":["A","B"]} becomes "Paket. A, B." with a period after the
            // last option and commas between the others.
            if (object.has("nama_var")) {
                parsed_data.append(object.optString("nama_var") + ". ");
                if (object.has("opsi")) {
                    for (int i = 0; i < object.getJSONArray("opsi").length(); i++) {
                        if (i == object.getJSONArray("opsi").length() - 1) {
                            parsed_data.append(object.getJSONArray("opsi").optString(i) + ".");
                        } else {
                            parsed_data.append(object.getJSONArray("opsi").optString(i) + ", ");
                        }
                    }
                }
            } else if (object.has("warna") || object.has("ukuran")) {
                if (object.has("warna"))
                    parsed_data.append("Warna : " + object.optString("warna"));
                if (object.has("warna") && object.has("ukuran"))
                    parsed_data.append("\n");
                if (object.has("ukuran"))
                    parsed_data.append("Ukuran : " + object.optString("ukuran"));
            }

            // Inquiry fields come after any variant text, with a newline between the two parts.
            if (object.has("inquery")) {
                JSONObject inquery = object.getJSONObject("inquery");
                if (!TextUtils.isEmpty(parsed_data.toString()))
                    parsed_data.append("\n");
                Iterator iterator = inquery.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // Only string or integer values are listed; nested objects and arrays are
                    // skipped. The key gets an upper-cased first letter, then "Name" becomes
                    // "Nama" and underscores become spaces, so "name" shows as "Nama" and
                    // "customer_id" as "Customer id". Each entry ends with a newline.
                    if ((inquery.get(key) instanceof String) || inquery.get(key) instanceof Integer) {
                        parsed_data.append((key.substring(0, 1)
                                .toUpperCase() + key.substring(1))
                                .replace("Name", "Nama")
                                .replace("_", " "));
                        parsed_data.append(" : ");
                        parsed_data.append(inquery.get(key));
                        parsed_data.append("\n");
                    }
                }

                // A "detail" array is added after the fields, joined with ", " and with no
                // trailing separator; a non-array or empty "detail" adds nothing.
                if (inquery.has("detail"))
                    if (inquery.optJSONArray("detail") != null)
                        if (inquery.getJSONArray("detail").length() > 0) {
                            for (int i = 0; i < inquery.getJSONArray("detail").length(); i++) {
                                if (i == inquery.getJSONArray("detail").length() - 1)
                                    parsed_data.append(inquery.getJSONArray("detail").optString(i));
                                else {
                                    parsed_data.append(inquery.getJSONArray("detail").optString(i));
                                    parsed_data.append(", ");
                                }
                            }
                        }
            }
            return parsed_data.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Finds each status in its list and applies the drawable at the same index; a status that
     * matches nothing leaves the badge's current background untouched.
     */
    private void setStatusBackground(ViewHolder holder, String status_bayar, String status_kirim) {
        for (int i = 0; i < list_bayar.length; i++) {
            if (list_bayar[i].equals(status_bayar)) {
                holder.txt_status_bayar_digital.setBackgroundResource(list_warna_bayar[i]);
            }
        }
        for (int i = 0; i < list_kirim.length; i++) {
            if (list_kirim[i].equals(status_kirim)) {
                holder.txt_status_kirim_digital.setBackgroundResource(list_warna_kirim[i]);
            }
        }
    }

    public Boolean getShowResiTransaksi() {
        return showResiTransaksi;
    }

    public void setShowResiTransaksi(Boolean showResiTransaksi) {
        this.showResiTransaksi = showResiTransaksi;
    }

    @Override
    public int getItemCount() {
        return list_produk.size();
    }

    /**
     * Looks up every child view of one inflated card once, so binding does not search the layout
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_trans_produk, txt_transoption;
        LinearLayout linier_nomor_resi;
        ImageView gambar_produk_transaksi;
        TextView txt_trans_qty, txt_trans_harga;
        LinearLayout linier_trans_produkship;
        TextView txt_trans_produkship, txt_trans_produknote, txt_trans_produknote_tambahan;
        TextView txt_trans_cashback;
        EditText resi_txt;
        ImageButton copy_resi, resi_btn;
        LinearLayout linier_status_digital;
        TextView txt_status_bayar_digital, txt_status_kirim_digital;
        ImageButton btn_copycatatan;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_trans_produk = itemView.findViewById(R.id.txt_trans_produk);
            txt_transoption = itemView.findViewById(R.id.txt_transoption);
            linier_nomor_resi = itemView.findViewById(R.id.linier_nomor_resi);
            gambar_produk_transaksi = itemView.findViewById(R.id.gambar_produk_transaksi);
            txt_trans_qty = itemView.findViewById(R.id.txt_trans_qty);
            txt_trans_harga = itemView.findViewById(R.id.txt_trans_harga);
            linier_trans_produkship = itemView.findViewById(R.id.linier_trans_produkship);
            txt_trans_produkship = itemView.findViewById(R.id.txt_trans_produkship);
            txt_trans_produknote = itemView.findViewById(R.id.txt_trans_produknote);
            txt_trans_produknote_tambahan = itemView.findViewById(R.id.txt_trans_produknote_tambahan);
            txt_trans_cashback = itemView.findViewById(R.id.txt_trans_cashback);
            resi_txt = itemView.findViewById(R.id.resi_txt);
            copy_resi = itemView.findViewById(R.id.copy_resi);
            resi_btn = itemView.findViewById(R.id.resi_btn);
            linier_status_digital = itemView.findViewById(R.id.linier_status_digital);
            txt_status_bayar_digital = itemView.findViewById(R.id.txt_status_bayar_digital);
            txt_status_kirim_digital = itemView.findViewById(R.id.txt_status_kirim_digital);
            btn_copycatatan = itemView.findViewById(R.id.btn_copycatatan);

        }
    }

}
