/*
 * Binds a list of balance-history entries (top-ups and withdrawals) to RecyclerView cards and lets
 * the shop owner confirm or reject the ones still awaiting confirmation. A null list entry is a
 * loading row: getItemViewType maps it to the loading layout, and addNullData and removeNull
 * append and drop it at the end of the same list that addData extends. Tapping a card opens a
 * proof-of-transfer dialog, and the action buttons build POST maps that go to OkhttpRequester with
 * case code 2. Top-up and rejection requests reply to the host SaldoActivity. Confirming a
 * withdrawal first fetches the member's payout account (case 1) through checkDataPencairan and
 * parseInfoRekening, which open dialogPencairan, and that dialog's submit replies to this
 * adapter's onTaskCompleted. The host activity must be a SaldoActivity, because it is cast to one
 * in several places.
 */
package com.alrozo.TOKO.SALDO;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.IMAGEPICKER.ImagePicker;
import com.alrozo.IMAGEPICKER.OnImagePickedListener;
import com.alrozo.ImageViewerActivity;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.MEMBER.DetailMember;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that also acts as the network callback for the withdrawal-confirmation request sent from
 * dialogPencairan; the other requests it builds name the activity as their listener instead.
 */
public class Recycler_Riwayat_Saldo extends RecyclerView.Adapter<Recycler_Riwayat_Saldo.ViewHolder> implements AsyncTaskCompleteListener {
    /**
     * Used as the context for dialogs, toasts, intents and string lookups, and cast to
     * SaldoActivity to trigger a refresh, so it must be a SaldoActivity.
     */
    private final Activity activity;
    /**
     * Returned by getItemViewType for a real entry; VIEW_TYPE_LOADING is returned for a null
     * entry.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * The caller's list is stored as is, not copied, so the caller and this adapter share it and
     * addData or addNullData change the caller's list too.
     */
    private ArrayList<list_riwayat_saldo> rvData;
    /**
     * Recreated on every tap of the proof image in the withdrawal dialog; kept as a field so it
     * outlives that click handler.
     */
    ImagePicker imagePicker;

    public Recycler_Riwayat_Saldo(Activity activity, ArrayList<list_riwayat_saldo> rvData) {
        this.rvData = rvData;
        this.activity = activity;

    }
    /**
     * Only the withdrawal confirmation from dialogPencairan arrives here, with case code 2. Both
     * branches refresh the activity and close the dialog; only success also shows the toast.
     */
    @Override
    public void onTaskCompleted(String result, int caseCode) {
        // Case 1, the account lookup, has its own anonymous listener in checkDataPencairan, so
        // only case 2 needs handling here.
        if (caseCode == 2) {
            // Skips the refresh and dialog work when the reply arrives after the activity has
            // started finishing.
            if (!activity.isFinishing()) {
                // GueUtils.cek_status decides from the raw response whether the server accepted
                // the confirmation.
                boolean status = GueUtils.cek_status(activity, result);
                if (status) {
                    ((SaldoActivity) activity).konfirmasiTopup();
                    Toasty.success(activity, "Konfirmasi berhasil disimpan", Toast.LENGTH_LONG).show();
                    // The null and isShowing checks cover replies that arrive before a dialog was
                    // ever created or after it was closed.
                    if (dialogPencairan != null && dialogPencairan.isShowing()) {
                        dialogPencairan.dismiss();
                    }


                }else  {
                    ((SaldoActivity) activity).konfirmasiTopup();
                    if (dialogPencairan != null && dialogPencairan.isShowing()) {
                        dialogPencairan.dismiss();
                    }

                }
            }
        }
    }

    /**
     * Local path of the proof image chosen in the withdrawal dialog. It is reset to null each time
     * that dialog is built and sent as "filename" only when it is set.
     */
    String path = null;

    /**
     * A timeout is ignored, so the progress dialog and dialogPencairan stay as they were.
     */
    @Override
    public void onTimeOut(int caseCode) {

    }

    /**
     * Empty common base so the adapter can be typed on one holder class while DataViewHolder and
     * ProgressViewHolder supply the two layouts.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        public ViewHolder(View itemView) {
            super(itemView);
        }

    }


    @Override
    public Recycler_Riwayat_Saldo.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every other view type gets the loading layout.
        if (viewType == VIEW_TYPE_ITEM) {
            // attachToRoot is false because the RecyclerView attaches the row itself; the parent
            // is passed only so the layout params are resolved.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_saldo, parent, false);

            return new DataViewHolder(view);
        } else {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(view);
        }


    }


    /**
     * Each branch sets visibility and color both ways because holders are recycled, so a card that
     * was last bound to another entry must be reset. The click handlers read rvData at
     * holder.getAdapterPosition() when clicked, not the bound position, so they follow the entry
     * that is currently at that position.
     */
    @Override
    public void onBindViewHolder(final Recycler_Riwayat_Saldo.ViewHolder holder, final int position) {
        // Loading rows use ProgressViewHolder and have nothing to bind.
        if (holder instanceof DataViewHolder) {
            final DataViewHolder viewHolder = (DataViewHolder) holder;
            viewHolder.nama_member_saldo.setText(rvData.get(holder.getAdapterPosition()).getNama_member_saldo());
            // A tipe of "topup" shows a green "TopUp" label and hides the member-balance line. Any
            // other tipe is treated as a withdrawal ("Tarik Dana") in red.
            if (rvData.get(holder.getAdapterPosition()).getTipe().equals("topup")) {
                viewHolder.jumlah_topup.setText("TopUp\n" + GueUtils.getAngkaHarga(rvData.get(holder.getAdapterPosition()).getJumlah_topup()));
                viewHolder.jumlah_topup.setTextColor(activity.getResources().getColor(android.R.color.holo_green_dark));
                // INVISIBLE rather than GONE keeps the card height the same whether or not the
                // balance line shows.
                viewHolder.jumlah_saldo.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.jumlah_topup.setText("Tarik Dana\n" + GueUtils.getAngkaHarga(rvData.get(holder.getAdapterPosition()).getJumlah_topup()));
                viewHolder.jumlah_topup.setTextColor(activity.getResources().getColor(android.R.color.holo_red_dark));
                // The member's current balance is shown only for withdrawals still in the "Di
                // Konfirmasi" state, where it helps judge the payout.
                if (rvData.get(holder.getAdapterPosition()).getStatus_topup().equals("Di Konfirmasi")) {
                    viewHolder.jumlah_saldo.setVisibility(View.VISIBLE);
                    viewHolder.jumlah_saldo.setText("Saldo Member\n" + GueUtils.getAngkaHarga(rvData.get(holder.getAdapterPosition()).getSaldo_user()));
                } else {
                    viewHolder.jumlah_saldo.setVisibility(View.INVISIBLE);
                }
            }
            viewHolder.tanggal_topup.setText(rvData.get(holder.getAdapterPosition()).getTanggal_topup());
            // A "Di Tolak" status gets a different card background; every other status resets it
            // to the default so recycled cards don't keep the tint.
            if (rvData.get(holder.getAdapterPosition()).getStatus_topup().equals("Di Tolak")) {
                viewHolder.cardview_rekening.setCardBackgroundColor(Color.parseColor("#ffebee"));
            } else {
                viewHolder.cardview_rekening.setCardBackgroundColor(Color.parseColor("#ffffff"));

            }

            // A belum_kurangi of exactly 1 shows the txt_telahditarik label; that is the same flag
            // that elsewhere selects the "balance already reduced" wording. Any other value hides
            // it.
            if (rvData.get(holder.getAdapterPosition()).getBelum_kurangi() == 1) {
                viewHolder.txt_telahditarik.setVisibility(View.VISIBLE);
            } else {
                viewHolder.txt_telahditarik.setVisibility(View.INVISIBLE);
            }
            // The fee line appears only above 99: a fee of 100 shows "Dikenai biaya penarikan"
            // with the formatted amount, while 99 or 0 hides it. parseInfoRekening uses the same
            // threshold.
            if (rvData.get(holder.getAdapterPosition()).getBiaya_admin() > 99) {
                viewHolder.txt_biayaadmin.setVisibility(View.VISIBLE);
                viewHolder.txt_biayaadmin.setText("Dikenai biaya penarikan " + GueUtils.getAngkaHarga(String.valueOf(rvData.get(holder.getAdapterPosition()).getBiaya_admin())));
            } else {

                viewHolder.txt_biayaadmin.setVisibility(View.INVISIBLE);
            }

            viewHolder.cardview_rekening.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A fresh dialog is inflated on every tap, so the sender and bank rows below
                    // only ever need to be switched on, never reset.
                    final Dialog DialogFoto = new Dialog(activity);
                    // requestFeature must run before setContentView; Android rejects window
                    // features requested after content is added.
                    DialogFoto.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater factory = activity.getLayoutInflater();
                    final View DialogView = factory.inflate(R.layout.dialog_bukti_topup, null);
                    DialogFoto.setContentView(DialogView);
                    DialogFoto.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Back and outside taps don't close it; only the tutup button does.
                    DialogFoto.setCancelable(false);
                    ImageView gambarnya = (ImageView) DialogView.findViewById(R.id.gambar_bukti);
                    Button tutup = (Button) DialogView.findViewById(R.id.tutup_bukti);
                    final TextView bt_tf_txt = (TextView) DialogView.findViewById(R.id.bt_tf_txt);

                    Button btn_lihat_member_bukti = (Button) DialogView.findViewById(R.id.btn_lihat_member_bukti);
                    btn_lihat_member_bukti.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity, DetailMember.class);
                            // Reads the user id at click time, so the member opened is whichever
                            // entry now occupies this card's position.
                            i.putExtra("id_user", rvData.get(holder.getAdapterPosition()).getId_user());
                            activity.startActivity(i);
                        }
                    });

                    tutup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogFoto.dismiss();
                        }
                    });
                    // Both an empty string and the literal text "null" count as no image. The
                    // message then differs by who was expected to send the proof: the member for a
                    // top-up, the owner for a withdrawal.
                    if (rvData.get(holder.getAdapterPosition()).getGambar().equals("") ||
                            rvData.get(holder.getAdapterPosition()).getGambar().equals("null")) {

                        if (rvData.get(holder.getAdapterPosition()).getTipe().equals("topup")) {
                            bt_tf_txt.setText("Gambar konfirmasi pembayaran tidak dikirim oleh member ini.");
                        } else {
                            bt_tf_txt.setText("Anda tidak mengirim gambar konfirmasi pembayaran");
                        }

                    } else {


                        // The image is scaled down to fit inside 900 by 900 keeping its
                        // proportions, with the progress drawable shown until loading finishes.
                        Picasso.with(activity).load(rvData.get(holder.getAdapterPosition()).getGambar()).resize(900, 900).centerInside().
                                placeholder(R.drawable.progress_image).into(gambarnya);
                        gambarnya.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // A null last entry means the loading row is present, so
                                    // opening the viewer is refused with a wait message until the
                                    // next page has loaded.
                                    if (rvData.get(rvData.size() - 1) == null) {
                                        Toasty.warning(activity, "Silahkan tunggu loading selesai dimuat").show();
                                    } else {
                                        Intent intent = new Intent(activity, ImageViewerActivity.class);
                                        intent.putExtra("url", rvData.get(holder.getAdapterPosition()).getGambar());
                                        activity.startActivity(intent);
                                    }
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    Toasty.warning(activity, "Silahkan tunggu loading selesai dimuat").show();
                                }
                            }
                        });
                    }
                    // Sender name and destination bank rows are hidden by default in the layout
                    // and shown only when their values are neither empty nor "null".
                    if (!rvData.get(holder.getAdapterPosition()).getPengirim().equals("") &&
                            !rvData.get(holder.getAdapterPosition()).getPengirim().equals("null")) {
                        TextView nama_pengirim_saldo = (TextView) DialogView.findViewById(R.id.nama_pengirim_saldo);
                        nama_pengirim_saldo.setVisibility(View.VISIBLE);
                        nama_pengirim_saldo.setText("Nama Pengirim : " + rvData.get(holder.getAdapterPosition()).getPengirim());
                    }
                    if (!rvData.get(holder.getAdapterPosition()).getNama_bank().equals("") &&
                            !rvData.get(holder.getAdapterPosition()).getNama_bank().equals("null")) {
                        TextView nama_bank_saldo = (TextView) DialogView.findViewById(R.id.nama_bank_saldo);
                        nama_bank_saldo.setVisibility(View.VISIBLE);
                        nama_bank_saldo.setText("Bank Tujuan : " + rvData.get(holder.getAdapterPosition()).getNama_bank());
                    }
                    DialogFoto.show();
                }
            });

            // The action row appears only for entries in the "Di Konfirmasi" state. Its button
            // label, confirm handler and reject handler are reassigned on every bind, so a
            // recycled card never keeps another entry's handlers.
            if (rvData.get(holder.getAdapterPosition()).getStatus_topup().equals("Di Konfirmasi")) {
                viewHolder.linier_saldo.setVisibility(View.VISIBLE);
                if (rvData.get(holder.getAdapterPosition()).getTipe().equals("topup")) {
                    viewHolder.btn_terima_saldo.setText("Lunas");
                    viewHolder.btn_terima_saldo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The message reuses the rendered label text, so it reads e.g. "Jumlah
                            // TopUp\n<amount> ...".
                            new AlertDialog.Builder(activity)
                                    .setTitle("Konfirmasi Topup Lunas")
                                    .setMessage("Jumlah " + viewHolder.jumlah_topup.getText().toString()
                                            + " akan ditambahkan ke saldo member Anda.")
                                    .setPositiveButton("Konfirmasi Topup", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The confirmation dialog is closed before the request
                                            // starts, so only the progress dialog stays on screen.
                                            dialog.dismiss();
                                            HashMap<String, String> postData = new HashMap<>();
                                            // The endpoint is the R.string.help base plus a fixed
                                            // path; status "lunas" marks the top-up as paid
                                            // together with the entry id, user id and amount.
                                            postData.put("url", activity.getString(R.string.help) + "toko/saldo/new_api/konfirmasi.php");
                                            postData.put("id_aplikasi", GueUtils.id_aplikasi(activity));
                                            postData.put("id_riwayat", rvData.get(holder.getAdapterPosition()).getId_riwayat_saldo());
                                            postData.put("id_user", rvData.get(holder.getAdapterPosition()).getId_user());
                                            postData.put("jumlah", rvData.get(holder.getAdapterPosition()).getJumlah_topup());
                                            postData.put("status", "lunas");
                                            // The listener is the activity, not this adapter, so
                                            // the reply reaches SaldoActivity with case code 2 and
                                            // never runs this class's onTaskCompleted.
                                            new OkhttpRequester(activity, postData, 2, (SaldoActivity) activity);
                                            GueUtils.showSimpleProgressDialog(activity);
                                        }
                                    }).setNegativeButton("Kembali", null)
                                    .setIcon(R.drawable.tick)
                                    .show();

                        }
                    });
                } else {
                    // Withdrawal confirmation first looks up the member's payout account, so it
                    // goes through checkDataPencairan instead of posting directly.
                    viewHolder.btn_terima_saldo.setText("Konfirmasi Pencairan");
                    viewHolder.btn_terima_saldo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Warns only when the request exceeds the current balance and the
                            // balance was not yet reduced. E.g. amount 150000, balance 100000,
                            // belum_kurangi 0 shows the warning; with belum_kurangi 1 the
                            // deduction already happened and it goes straight on. Both values must
                            // be plain integer strings for parseInt.
                            if (Integer.parseInt(rvData.get(holder.getAdapterPosition()).getJumlah_topup()) >
                                    Integer.parseInt(rvData.get(holder.getAdapterPosition()).getSaldo_user()) &&
                                    rvData.get(holder.getAdapterPosition()).getBelum_kurangi() == 0) {
                                new AlertDialog.Builder(activity)
                                        .setMessage("Request pencairan dana melebihi saldo yang dimiliki member. Kemungkinan member melakukan transaksi setelah melakukan permintaan pencairan dana.\n\nLanjutkan pencairan?")
                                        .setPositiveButton("Lanjut", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Choosing "Lanjut" still proceeds with the payout
                                                // lookup even though the balance is short.
                                                checkDataPencairan(rvData.get(holder.getAdapterPosition()));
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton("Kembali", null)
                                        .show();
                            } else {
                                checkDataPencairan(rvData.get(holder.getAdapterPosition()));
                                GueUtils.showSimpleProgressDialog(activity, "", "Silahkan tunggu", false);
                            }
                        }
                    });
                }
                // Rejection goes to different endpoints: konfirmasi.php for a top-up, withdraw.php
                // for a withdrawal, each with status "tolak".
                viewHolder.btn_tolak_saldol.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rvData.get(holder.getAdapterPosition()).getTipe().equals("topup")) {
                            new AlertDialog.Builder(activity)
                                    .setTitle("Pembatalan Topup")
                                    .setMessage("Topup sejumlah " + viewHolder.jumlah_topup.getText().toString()
                                            + " akan dibatalkan/ditolak.\n"
                                            + "alroZo tidak bertanggung jawab terhadap dana member apabila telah melakukan transfer kapada Anda.")
                                    .setPositiveButton("Batalkan Topup", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            HashMap<String, String> postData = new HashMap<>();
                                            postData.put("url", activity.getString(R.string.help) + "toko/saldo/new_api/konfirmasi.php");
                                            postData.put("id_aplikasi", GueUtils.id_aplikasi(activity));
                                            postData.put("id_riwayat", rvData.get(holder.getAdapterPosition()).getId_riwayat_saldo());
                                            postData.put("id_user", rvData.get(holder.getAdapterPosition()).getId_user());
                                            postData.put("status", "tolak");
                                            new OkhttpRequester(activity, postData, 2, (SaldoActivity) activity);
                                            GueUtils.showSimpleProgressDialog(activity);
                                        }
                                    }).setNegativeButton("Kembali", null)
                                    .setIcon(R.drawable.exit)
                                    .show();
                        } else {
                            String teks_kembali_saldo = "";
                            // When belum_kurangi is 1 the balance was already reduced, so the
                            // message adds that the getTotalKurang amount goes back to the member.
                            if (rvData.get(holder.getAdapterPosition()).getBelum_kurangi() == 1) {
                                teks_kembali_saldo = "Pencairan sejumlah " + GueUtils.getAngkaHarga(rvData.get(holder.getAdapterPosition()).getJumlah_topup())
                                        + " akan dibatalkan/ditolak.\n" + "Saldo " + GueUtils.getAngkaHarga(rvData.get(holder.getAdapterPosition()).getTotalKurang()) + " akan dikembalikan ke akun member.\n" +
                                        "alroZo tidak bertanggung jawab terhadap dana member pada aplikasi olshop Anda.";
                            } else {
                                teks_kembali_saldo = "Pencairan sejumlah " + GueUtils.getAngkaHarga(rvData.get(holder.getAdapterPosition()).getJumlah_topup())
                                        + " akan dibatalkan/ditolak.\n" +
                                        "alroZo tidak bertanggung jawab terhadap dana member pada aplikasi olshop Anda.";
                            }
                            new AlertDialog.Builder(activity)
                                    .setTitle("Pembatalan Pencairan Dana")
                                    .setMessage(teks_kembali_saldo)
                                    .setPositiveButton("Batalkan Pencairan", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            HashMap<String, String> postData = new HashMap<>();
                                            postData.put("url", activity.getString(R.string.help) + "toko/saldo/new_api/withdraw.php");
                                            postData.put("id_aplikasi", GueUtils.id_aplikasi(activity));
                                            postData.put("id_riwayat", rvData.get(holder.getAdapterPosition()).getId_riwayat_saldo());
                                            postData.put("id_user", rvData.get(holder.getAdapterPosition()).getId_user());
                                            postData.put("status", "tolak");
                                            new OkhttpRequester(activity, postData, 2, (SaldoActivity) activity);
                                            GueUtils.showSimpleProgressDialog(activity);
                                        }
                                    }).setNegativeButton("Kembali", null)
                                    .setIcon(R.drawable.exit)
                                    .show();
                        }
                    }
                });
            } else {
                // GONE, unlike the INVISIBLE used above, removes the action row's space for
                // entries that need no action.
                viewHolder.linier_saldo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The null sentinel added by addNullData is what makes a row render as the loading
        // spinner.
        return rvData.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    /**
     * Appends the loading sentinel and notifies only that one new index, e.g. size 10 becomes 11
     * and index 10 is inserted.
     */
    public void addNullData() {
        rvData.add(null);
        notifyItemInserted(rvData.size() - 1);
    }

    /**
     * Assumes the last entry is the sentinel and the list is not empty. After removal the size
     * equals the old last index, so e.g. size 11 drops index 10 and notifies index 10.
     */
    public void removeNull() {
        rvData.remove(rvData.size() - 1);
        notifyItemRemoved(rvData.size());
    }

    /**
     * Appends a page to the shared list and redraws everything; the caller is expected to call
     * removeNull first so the sentinel doesn't stay between pages.
     */
    public void addData(ArrayList<list_riwayat_saldo> dataku) {
        rvData.addAll(dataku);
        notifyDataSetChanged();
    }

    /**
     * Looks up every view of cardview_saldo once per holder so binding only sets values.
     */
    private class DataViewHolder extends Recycler_Riwayat_Saldo.ViewHolder {
        TextView nama_member_saldo, jumlah_topup, tanggal_topup, jumlah_saldo, txt_telahditarik, txt_biayaadmin;
        LinearLayout linier_saldo;
        Button btn_terima_saldo;
        CardView cardview_rekening;
        Button btn_tolak_saldol;

        public DataViewHolder(View v) {
            super(v);
            nama_member_saldo = (TextView) v.findViewById(R.id.nama_member_saldo);
            jumlah_topup = (TextView) v.findViewById(R.id.jumlah_topup);
            tanggal_topup = (TextView) v.findViewById(R.id.tanggal_topup);
            jumlah_saldo = (TextView) v.findViewById(R.id.jumlah_saldo);
            txt_telahditarik = (TextView) v.findViewById(R.id.txt_telahditarik);
            txt_biayaadmin = (TextView) v.findViewById(R.id.txt_biayaadmin);
            linier_saldo = (LinearLayout) v.findViewById(R.id.linier_saldo);
            btn_terima_saldo = (Button) v.findViewById(R.id.btn_terima_saldo);
            cardview_rekening = (CardView) v.findViewById(R.id.cardview_rekening);
            // The field is named btn_tolak_saldol but is bound to the btn_tolak_saldo view, the
            // reject button.
            btn_tolak_saldol = (Button) v.findViewById(R.id.btn_tolak_saldo);

        }
    }

    /**
     * Holder for item_loading; nothing in it is bound.
     */
    class ProgressViewHolder extends Recycler_Riwayat_Saldo.ViewHolder {

        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Shared between parseInfoRekening, which creates and shows it, and onTaskCompleted, which
     * closes it after the confirmation reply. Each new lookup replaces it.
     */
    Dialog dialogPencairan;

    /**
     * Sends the user id with info "info" to lihat_saldo.php using case code 1. The reply goes to
     * an anonymous listener that builds the payout dialog for this same entry, and a timeout is
     * ignored.
     */
    private void checkDataPencairan(final list_riwayat_saldo listnya) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", activity.getString(R.string.help) + "toko/saldo/lihat_saldo.php");
        postData.put("id_user", listnya.getId_user());
        postData.put("id_aplikasi", GueUtils.id_aplikasi(activity));
        postData.put("info", "info");
        new OkhttpRequester(activity, postData, 1, new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String result, int caseCode) {
                // The entry is passed along through the closure, so the dialog shows the amount
                // and fee of the entry that was tapped, not one read again from the list.
                parseInfoRekening(result, listnya);
            }

            @Override
            public void onTimeOut(int caseCode) {

            }
        });
        GueUtils.showSimpleProgressDialog(activity, "", "Silahkan tunggu", false);
    }

    /**
     * Expects {"data":[{"akun_cair":...}]}. A missing key or an empty array throws JSONException,
     * which is swallowed, so no dialog appears. An empty or "null" akun_cair warns that the member
     * has no account number yet.
     */
    private void parseInfoRekening(String result, final list_riwayat_saldo li) {
        try {
            JSONObject datanya = new JSONObject(result);

            JSONArray data = datanya.getJSONArray("data");
            final String rekening = data.getJSONObject(0).optString("akun_cair");
            if (rekening.equals("null") || rekening.equals("")) {
                Toasty.warning(activity, "Member belum melakukan input nomor rekening", Toast.LENGTH_LONG).show();
            } else {
                dialogPencairan = new Dialog(activity);
                // Clears any proof image path left from an earlier dialog so a new confirmation
                // never sends an old file.
                path = null;
                dialogPencairan.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater factory = activity.getLayoutInflater();
                final View DialogView = factory.inflate(R.layout.dialog_konfirmasi_gambar_topup, null);
                dialogPencairan.setContentView(DialogView);
                dialogPencairan.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // akun_cair holds the bank info and the account number, split at the last comma
                TextView bayar_info = (TextView) DialogView.findViewById(R.id.bayar_info);
                // With akun_cair "A,B,12345", the info line shows "A,B" and the number line
                // "12345". The value must contain at least one comma for these substrings.
                bayar_info.setText(rekening.substring(0, rekening.lastIndexOf(',')));
                Button konfirmasi_tbtn = (Button) DialogView.findViewById(R.id.konfirmasi_tbtn);
                TextView bayar_rek = (TextView) DialogView.findViewById(R.id.bayar_rek);
                final String norek = rekening.substring(rekening.lastIndexOf(',') + 1);
                bayar_rek.setText(norek);
                TextView bayar_total = (TextView) DialogView.findViewById(R.id.bayar_total);
                ImageView btn_copyrek = (ImageView) DialogView.findViewById(R.id.btn_copyrek);
                // Shows the withdrawal amount itself; the fee, when present, is shown separately
                // below it.
                bayar_total.setText(GueUtils.getAngkaHarga(li.getJumlah_topup()));

                TextView penjelasan_biayaadmin = (TextView) DialogView.findViewById(R.id.penjelasan_biayaadmin);
                // The fee block uses the same above-99 threshold as the card. Its explanation says
                // the balance was already reduced (belum_kurangi 1) or will be reduced by
                // getTotalKurang, described as amount plus fee.
                if (li.getBiaya_admin() > 99) {
                    LinearLayout linier_biayaadmin = (LinearLayout) DialogView.findViewById(R.id.linier_biayaadmin);
                    linier_biayaadmin.setVisibility(View.VISIBLE);

                    TextView biayaadmin = (TextView) DialogView.findViewById(R.id.biayaadmin);
                    biayaadmin.setText(GueUtils.getAngkaHarga(String.valueOf(li.getBiaya_admin())));

                    penjelasan_biayaadmin.setVisibility(View.VISIBLE);
                    if (li.getBelum_kurangi() == 1) {
                        penjelasan_biayaadmin.setText("Saldo member telah dikurangi sejumlah " + GueUtils.getAngkaHarga(li.getTotalKurang()) + " saat permintaan dilakukan.");
                    } else {
                        penjelasan_biayaadmin.setText("Saldo member akan dikurangi sejumlah " + GueUtils.getAngkaHarga(li.getTotalKurang()) + " (jumlah tarik + biaya admin).");

                    }
                } else {
                    // Without a fee, the explanation appears only when the balance was already
                    // reduced; otherwise it stays hidden.
                    if (li.getBelum_kurangi() == 1) {
                        penjelasan_biayaadmin.setVisibility(View.VISIBLE);
                        penjelasan_biayaadmin.setText("Saldo member telah dikurangi sejumlah " + GueUtils.getAngkaHarga(li.getTotalKurang()) + " saat permintaan dilakukan.");
                    }
                }

                btn_copyrek.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies only the account number part, not the bank info, to the
                        // clipboard.
                        ClipData myClip = ClipData.newPlainText("nomor rekening", norek);
                        myClipboard.setPrimaryClip(myClip);
                        Toasty.success(activity, "Nomor Rekening telah dicopy", Toast.LENGTH_LONG, true).show();
                    }
                });

                final ImageView foto_draw = (ImageView) DialogView.findViewById(R.id.foto_draw);
                foto_draw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new picker is made on each tap; when an image is picked, the preview
                        // and path both update, so the next submit sends it.
                        imagePicker = new ImagePicker(activity, null, new OnImagePickedListener() {
                            @Override
                            public void onImagePicked(Uri newUri) {
                                foto_draw.setImageURI(newUri);
                                path = newUri.getPath();
                            }
                        });
                        imagePicker.setCropFree(600, 600);
                        imagePicker.choosePicture(true);
                    }
                });


                konfirmasi_tbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refuses to submit without a user id and asks the user to reopen the page
                        // instead.
                        if (li.getId_user() == null || li.getId_user().equals("")) {
                            Toasty.info(activity, "Gagal mengambil data, silahkan coba buka ulang halaman saldo ini", Toast.LENGTH_LONG).show();
                        } else {
                            // final so the "Lanjutkan" handler can send the same map later.
                            // "client" is included only on this withdrawal confirmation.
                            final HashMap<String, String> postData = new HashMap<>();
                            postData.put("url", activity.getString(R.string.help) + "toko/saldo/new_api/withdraw.php");
                            postData.put("id_aplikasi", GueUtils.id_aplikasi(activity));
                            postData.put("id_riwayat", li.getId_riwayat_saldo());
                            postData.put("id_user", li.getId_user());
                            postData.put("jumlah", li.getJumlah_topup());
                            postData.put("client", GueUtils.id_client(activity));
                            postData.put("status", "lunas");
                            try {
                                // With a chosen image its path goes as "filename". Without one,
                                // the user must either confirm sending without proof or pick an
                                // image, which reruns the picker via performClick, and submitting
                                // again is still needed afterwards.
                                if(path!=null) {
                                    postData.put("filename", path);
                                    // This adapter is the listener here, so the reply runs
                                    // onTaskCompleted, which refreshes the activity and closes
                                    // dialogPencairan.
                                    new OkhttpRequester(activity, postData, 2, Recycler_Riwayat_Saldo.this);
                                    GueUtils.showSimpleProgressDialog(activity, "", "Menyimpan Konfirmasi ", false);
                                }else{
                                    new AlertDialog.Builder(activity)
                                            .setMessage("Lanjutkan konfirmasi tanpa gambar bukti transfer?")

                                            .setPositiveButton("Lanjutkan", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    new OkhttpRequester(activity, postData, 2, Recycler_Riwayat_Saldo.this);
                                                    GueUtils.showSimpleProgressDialog(activity, "", "Menyimpan Konfirmasi ", false);
                                                }
                                            })
                                    .setNegativeButton("Pilih Bukti Transfer", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            foto_draw.performClick();
                                            dialog.dismiss();
                                        }
                                    })
                                            .show();

                                }
                            } catch (Exception er) {

                            }
                        }

                    }
                });
                // The dialog stays open until onTaskCompleted closes it or the user dismisses it.
                dialogPencairan.show();
            }
        } catch (JSONException e) {

        }
    }


}
