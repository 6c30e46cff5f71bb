/*
 * Shows the store's bank and e-wallet accounts as cards, and edits or deletes one through a dialog
 * opened by tapping its card. The dialog has two modes, chosen from the stored record. If the
 * record holds an https QRIS image address, the dialog edits that image. Otherwise it edits the
 * account number. Saving a newly picked local image takes two steps: saveGambarQris uploads the
 * file and RekeningActivity receives the reply as code 3, then terimaDataQris stores the returned
 * name and clicks save again to send the update as code 4. The fields RekeningDialog, imagePicker,
 * simpan_status_Rekening and path_qris belong to the one dialog built last, and its dismiss
 * listener clears three of them.
 */
package com.alrozo.TOKO.REKENING;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.IMAGEPICKER.ImagePicker;
import com.alrozo.IMAGEPICKER.OnImagePickedListener;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Recycler_Rekening extends RecyclerView.Adapter<Recycler_Rekening.ViewHolder> {
    /**
     * This is the same list object the activity built, held without copying, so adapter positions
     * index straight into it.
     */
    private ArrayList<list_rekening> rvData;
    private Activity activity;
    /**
     * The edit dialog built last. onQrisSelected, dissmissDialog and terimaDataQris act only while
     * it is showing.
     */
    Dialog RekeningDialog;
    /**
     * Set only when the user taps the QRIS image, and reset to null on dismiss, so onQrisSelected
     * then returns false.
     */
    ImagePicker imagePicker;
    /**
     * The save button of the current dialog. terimaDataQris clicks it in code to resume a save
     * after an upload.
     */
    Button simpan_status_Rekening;
    /**
     * A null value means no QRIS image. An https address means the stored image. A path beginning
     * with "/" means a picked local file that has not been uploaded yet.
     */
    String path_qris = null;



    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardview_rekening;
        TextView nama_bank, nama_pemilik, nomor_rekening;
        ImageView gambar_rek;

        public ViewHolder(View itemView) {
            super(itemView);

            cardview_rekening = (CardView) itemView.findViewById(R.id.cardview_rekening);

            nama_bank = (TextView) itemView.findViewById(R.id.nama_bank_otomatis);
            nama_pemilik = (TextView) itemView.findViewById(R.id.nama_pemilik);
            nomor_rekening = (TextView) itemView.findViewById(R.id.nomor_rekening);
            gambar_rek = (ImageView) itemView.findViewById(R.id.gambar_user);

        }
    }

    public Recycler_Rekening(Activity activity, ArrayList<list_rekening> rvData) {
        this.rvData = rvData;
        this.activity = activity;
    }

    @Override
    public Recycler_Rekening.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_rekening, parent, false);

        return new Recycler_Rekening.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final Recycler_Rekening.ViewHolder holder, final int position) {



        // A row whose id is the text "null" is bound as INVISIBLE, so it still takes up its space
        // in the list but shows nothing and cannot be tapped.
        if (rvData.get(position).getId_rekening().equals("null")) {
            holder.cardview_rekening.setVisibility(View.INVISIBLE);
        } else {
            holder.cardview_rekening.setVisibility(View.VISIBLE);
            holder.nama_bank.setText(rvData.get(position).getNama_bank());
            holder.nama_pemilik.setText(rvData.get(position).getAtas_nama());
            holder.nomor_rekening.setText(rvData.get(position).getNomor_rekeing());
            // The number line is collapsed when it is empty or the text "null", for example on an
            // account that only has a QRIS image.
            if (rvData.get(position).getNomor_rekeing().equals("") || rvData.get(position).getNomor_rekeing().equals("null")) {
                holder.nomor_rekening.setVisibility(View.GONE);
            } else {
                holder.nomor_rekening.setVisibility(View.VISIBLE);
            }

            // With no usable logo, the bundled rek drawable is shown instead of loading through
            // Picasso.
            if (rvData.get(position).getLogo().equals("null") || rvData.get(position).getLogo().equals("")) {
                holder.gambar_rek.setImageDrawable(activity.getResources().getDrawable(R.drawable.rek));
            } else {
                Picasso.with(activity).load(rvData.get(position).getLogo()).into(holder.gambar_rek);
            }

            holder.cardview_rekening.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the card is clicked rather than when it was bound,
                    // so it matches the row's current place in rvData.
                    editRekeningDialog(holder.getAdapterPosition());
                }
            });
        }

    }

    private void editRekeningDialog(final int position) {
        // A fresh Dialog is built on every tap, replacing the one held before.
        RekeningDialog = new Dialog(activity);
        // A window feature must be requested before setContentView, so this step has to come
        // first.
        RekeningDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_edit_rekening, null);
        RekeningDialog.setContentView(view);
        RekeningDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing the shared fields means a late picker result or upload reply finds no picker
        // and no button, and does nothing.
        RekeningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                imagePicker = null;
                path_qris = null;
                simpan_status_Rekening = null;

            }
        });
        simpan_status_Rekening = (Button) view.findViewById(R.id.update_rek);
        Button hapus_rek = (Button) view.findViewById(R.id.hapus_rek);
        final EditText nama_rek = (EditText) view.findViewById(R.id.edit_nama_rek);
        final EditText no_rek = (EditText) view.findViewById(R.id.edit_no_rek);
        final LinearLayout linier_gambar_rekening = (LinearLayout) view.findViewById(R.id.linier_gambar_rekening);
        final LinearLayout linier_nomor_rekening = (LinearLayout) view.findViewById(R.id.linier_nomor_rekening);
        TextView nama_bank = (TextView) view.findViewById(R.id.nama_bank_otomatis);

        nama_rek.setText(rvData.get(position).getAtas_nama());

        // QRIS mode needs a stored gambar_qris that is not "null", not empty, and an https
        // address. Any other value opens the number field instead.
        if (!rvData.get(position).getGambar_qris().equals("null") && !rvData.get(position).getGambar_qris().equals("") && URLUtil.isHttpsUrl(rvData.get(position).getGambar_qris())) {
            // Starting from the stored address means a save without picking a new image keeps the
            // current image.
            path_qris = rvData.get(position).getGambar_qris();
            final ImageView gambar_rekening = (ImageView) view.findViewById(R.id.gambar_rekening);
            linier_gambar_rekening.setVisibility(View.VISIBLE);
            linier_nomor_rekening.setVisibility(View.GONE);
            Picasso.with(activity)
                    .load(rvData.get(position).getGambar_qris())
                    .placeholder(R.drawable.progress_image)
                    .into(gambar_rekening);
            gambar_rekening.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new picker is made on each tap. Its callback shows the picked Uri and
                    // replaces path_qris with the Uri's local path, which the save step then
                    // treats as needing upload.
                    imagePicker = new ImagePicker(activity, null, new OnImagePickedListener() {
                        @Override
                        public void onImagePicked(Uri imageUri) {
                            gambar_rekening.setImageURI(imageUri);
                            path_qris = imageUri.getPath();
                        }
                    });
                    // The crop size passed depends on the premium tier: 800 by 800 when
                    // tipePremium returns "bisnis", and 400 by 400 for any other tier.
                    if (GueUtils.tipePremium(activity).equals("bisnis")) {
                        imagePicker.setCropFree(800, 800);
                    } else {
                        imagePicker.setCropFree(400, 400);
                    }
                    // The chosen picture comes back through RekeningActivity.onActivityResult,
                    // which hands it to onQrisSelected.
                    imagePicker.choosePicture(true);
                }
            });
        } else {
            no_rek.setText(rvData.get(position).getNomor_rekeing());
            linier_gambar_rekening.setVisibility(View.GONE);
            linier_nomor_rekening.setVisibility(View.VISIBLE);
            int statVa = GueUtils.getStatusVerified(activity);
            // A verified status of 3 or 4 leaves the field as free text. Any other status forces
            // numeric input and clears a current value with non-digits, so "0812-345" is emptied
            // while "0812345" stays.
            if (statVa == 3 || statVa == 4) {
            } else {
                boolean hanya_angka = TextUtils.isDigitsOnly(no_rek.getText().toString());
                if (!hanya_angka) {
                    no_rek.setText("");
                }
                no_rek.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }

        nama_bank.setText("Nama Bank/E-Wallet : " + rvData.get(position).getNama_bank());

        if (simpan_status_Rekening != null) {
            simpan_status_Rekening.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This flag collects every reason not to send the update on this click: an
                    // empty name, an upload just started, or an empty number.
                    boolean batal = false;
                    boolean nama_kosong = TextUtils.isEmpty(nama_rek.getText().toString());
                    if (nama_kosong) {
                        batal = true;
                        nama_rek.setError("Masukkan nama pemilik rekening");
                        nama_rek.requestFocus();
                    }


                    // The mode is checked again from the stored record. A path that is not https
                    // and starts with "/" is uploaded first and the update waits for
                    // terimaDataQris. A path that is still the stored https address goes on to the
                    // update.
                    if (path_qris != null && !rvData.get(position).getGambar_qris().equals("null") && !rvData.get(position).getGambar_qris().equals("") && URLUtil.isHttpsUrl(rvData.get(position).getGambar_qris())) {
                        if (!URLUtil.isHttpsUrl(path_qris) && path_qris.startsWith("/")) {
                            // gambar lokal diupload dulu, update dikirim setelah upload selesai
                            saveGambarQris();
                            batal = true;
                        }
                    } else {
                        // In number mode the number is required.
                        boolean nomor_kosong = TextUtils.isEmpty(no_rek.getText().toString());
                        if (nomor_kosong) {
                            batal = true;
                            no_rek.setError("Masukkan nomor pembayaran");
                            no_rek.requestFocus();
                        }
                    }

                    if (!batal) {
                        HashMap<String, String> url_maps = new HashMap<String, String>();
                        url_maps.put("url", activity.getString(R.string.endpoint) + "toko/rekening/update_rekening.php");
                        url_maps.put("id_rekening", rvData.get(position).getId_rekening());
                        url_maps.put("atas_nama", nama_rek.getText().toString());
                        // The number is sent only when the stored gambar_qris is "null" or empty.
                        // Otherwise gambar_qris is sent, and only when path_qris is an https
                        // address.
                        if (rvData.get(position).getGambar_qris().equals("null") || rvData.get(position).getGambar_qris().equals("")) {
                            url_maps.put("nomor_rekening", no_rek.getText().toString());
                        } else {
                            if (path_qris != null && URLUtil.isHttpsUrl(path_qris)) {
                                url_maps.put("gambar_qris", path_qris);
                            }
                        }
                        // Request code 4 comes back to RekeningActivity.onTaskCompleted, so the
                        // adapter's activity must be a RekeningActivity.
                        new HttpRequesterNew(activity, url_maps, 4, ((RekeningActivity) activity));
                        GueUtils.showSimpleProgressDialog(activity);
                    }
                }
            });

        }


        // With only one account in the list the delete button is hidden, so the last account
        // cannot be removed here.
        if (rvData.size() == 1) {
            hapus_rek.setVisibility(View.GONE);
        } else {
            hapus_rek.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                            .setTitle("Hapus Rekening")
                            .setMessage("Apa anda yakin ingin menghapus rekening ini?")
                            .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HashMap<String, String> url_maps = new HashMap<String, String>();
                                    // The account id goes in the "hapus" field. The code 2 reply
                                    // makes the activity reload the list.
                                    url_maps.put("url", activity.getString(R.string.help) + "toko/rekening/simpan_rekening.php");
                                    url_maps.put("hapus", rvData.get(position).getId_rekening());
                                    new OkhttpRequester(activity, url_maps, 2, (RekeningActivity) activity);
                                    // The edit dialog closes right away. The progress dialog
                                    // covers the wait for the reply.
                                    RekeningDialog.dismiss();
                                    GueUtils.showSimpleProgressDialog(activity, "", "Menghapus Rekening", false);
                                }
                            })
                            .setNegativeButton("Batal", null)
                            .setIcon(R.drawable.ic_warning_48px);
                    dialog.show();
                }
            });
        }

        RekeningDialog.show();
    }

    /**
     * Returns true only when an edit dialog is showing and a picker was created for it, and passes
     * both codes on in the order they arrive here. A false result lets the activity hand the
     * result to its add dialog.
     */
    protected boolean onQrisSelected(int resultCode,int requestCode,  Intent data) {
        if (RekeningDialog != null && RekeningDialog.isShowing() && imagePicker != null) {
            imagePicker.handleActivityResult(resultCode, requestCode, data);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called by the activity after a successful code 4 update.
     */
    protected void dissmissDialog() {
        if (RekeningDialog != null && RekeningDialog.isShowing()) {
            RekeningDialog.dismiss();
        }
    }

    /**
     * Receives the uploaded file name and clicks save again, so the name check and the update run
     * a second time with the new path. If the name is an https address it is sent as gambar_qris.
     * If it is neither https nor starts with "/", the update goes out without an image field.
     */
    protected void terimaDataQris(String filename) {
        if (RekeningDialog != null && RekeningDialog.isShowing()) {
            if (simpan_status_Rekening != null) {
                this.path_qris = filename;
                simpan_status_Rekening.performClick();
            }
        }
    }

    /**
     * Does nothing when path_qris is null or empty. The tkn value joins two string resources
     * around the client id, and the reply comes back as code 3.
     */
    private void saveGambarQris() {
        if (path_qris != null && !path_qris.equals("")) {
            HashMap<String, String> maps = new HashMap<>();
            maps.put("url", GueUtils.getImageProcesor(activity) + "add_rekening_qris.php");
            maps.put("id_aplikasi", GueUtils.id_aplikasi(activity));
            maps.put("id_client", GueUtils.id_client(activity));
            maps.put("filename", path_qris);
            maps.put("tkn", activity.getString(R.string.tk) + GueUtils.id_client(activity) + activity.getString(R.string.u));
            new OkhttpRequester(activity, maps, 3, ((RekeningActivity) activity));
            GueUtils.showSimpleProgressDialog(activity, "Silahkan Tunggu", "Mengupload gambar...", false);
        }

    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }
}
