/*
 * An adapter that shows each voucher of the list held by the VoucherFragment as a card, and gives
 * each card three actions: an edit dialog that saves visibility and status or deletes the voucher
 * through a request object, a button that copies the code to the clipboard, and a share button.
 * getVoucherList reads the fragment's list on every call, so item count and every bind follow
 * whatever that list holds. The tipe_voucher value fixed at construction picks the card image and
 * whether copy and share are offered. Sharing runs loadView, which hides controls, snapshots the
 * card, saves it as a JPEG and restores the controls, then afterCap opens a share chooser for the
 * saved image.
 */
package com.alrozo.TOKO.VOUCHER;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

public class Recycler_Voucher extends RecyclerView.Adapter<Recycler_Voucher.ViewHolder> {
    /**
     * Only 0, 1 and 2 are handled in onBindViewHolder; with any other value the image and the
     * copy/share visibility are left as the recycled holder last had them.
     */
    int tipe_voucher;

    /**
     * Supplies the voucher list and also the activity used for dialogs, string resources, the
     * clipboard, requests and saving images.
     */
    final VoucherFragment voucherFragment;

    public Recycler_Voucher(VoucherFragment voucherFragment,int tipe_voucher){
        this.voucherFragment  = voucherFragment;
        this.tipe_voucher = tipe_voucher;
    }

    /**
     * Returns the fragment's own list, not a copy, and is called again for every field, so it must
     * not be null when the RecyclerView asks for the count.
     */
    public ArrayList<list_voucher> getVoucherList(){
        return voucherFragment.getListdataArray();
    }

    /**
     * Adds no members of its own; all view lookups happen in the ViewHolder constructor it calls.
     */
    class DataViewHolder extends ViewHolder{
        public DataViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent is
        // passed only so the card's layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_voucher,parent,false);
        return new DataViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The raw type is shown uppercased, e.g. "diskon" becomes "DISKON"; the gratis_ongkir case
        // below replaces this label.
        holder.tipe_voucher.setText(getVoucherList().get(position).getTipe().toUpperCase());
        // Example: type "diskon" with amount "15" shows "15%", and "potongan" shows the amount
        // formatted through GueUtils.getAngkaHarga. Any other type string touches nothing, so the
        // amount view keeps its text and visibility from the previous bind.
        switch (getVoucherList().get(position).getTipe()){
            case "diskon":
                holder.potongan.setText(getVoucherList().get(position).getJumlah_potongan()+"%");
                holder.potongan.setVisibility(View.VISIBLE);
                break;
            case "potongan":
                holder.potongan.setText(GueUtils.getAngkaHarga(getVoucherList().get(position).getJumlah_potongan()));
                holder.potongan.setVisibility(View.VISIBLE);
                break;
            case "gratis_ongkir":
                holder.tipe_voucher.setText("GRATIS ONGKIR");
                holder.potongan.setVisibility(View.GONE);
                break;
        }
        // The comparison is on the literal text "0", so a minimum of "0" hides the line; the value
        // must not be null or equals throws.
        if(getVoucherList().get(position).getMinimal_belanja().equals("0")){
            holder.minimal_belanja.setVisibility(View.GONE);
        }else{
            holder.minimal_belanja.setVisibility(View.VISIBLE);
            holder.minimal_belanja.setText("Minimal Belanja "+GueUtils.getAngkaHarga(getVoucherList().get(position).getMinimal_belanja()));
        }

        // Same rule as the minimum: a text value of exactly "0" hides the maximum-discount line.
        if(getVoucherList().get(position).getMaksimal_potongan().equals("0")){
            holder.maksimal_potongan.setVisibility(View.GONE);
        }else{
            holder.maksimal_potongan.setVisibility(View.VISIBLE);
            holder.maksimal_potongan.setText("Maksimal Potongan "+GueUtils.getAngkaHarga(getVoucherList().get(position).getMaksimal_potongan()));
        }
        // Three badge backgrounds: one for "private", one for "poin", and a third for every other
        // value, such as "publik".
        if (getVoucherList().get(position).getVisibilitas().equals("private")){
            holder.visibilitas.setBackgroundResource(R.drawable.return_text_background);
        }else if (getVoucherList().get(position).getVisibilitas().equals("poin")){
            holder.visibilitas.setBackgroundResource(R.drawable.diterima_text_background);
        }else{
            holder.visibilitas.setBackgroundResource(R.drawable.proses_text_background);
        }
        holder.visibilitas.setText(getVoucherList().get(position).getVisibilitas().toUpperCase());
        if(getVoucherList().get(position).getData_batasan()){
            holder.batasan_voucher.setVisibility(View.VISIBLE);
        }else{
            holder.batasan_voucher.setVisibility(View.GONE);
        }
        holder.kode_voucher.setText(getVoucherList().get(position).getKode_voucher());
        // A missing end date arrives as the text "null", not a Java null. Example: end date "null"
        // and poin "50" shows "Ditukarkan dengan : 50 Poin" in black; otherwise the end date is
        // shown in grey.
        if(getVoucherList().get(position).getTanggal_berakhir().equals("null") && !getVoucherList().get(position).getPoin().equals("null")){
            holder.tanggal_berakhir.setTextColor(Color.parseColor("#000000"));
            holder.tanggal_berakhir.setText("Ditukarkan dengan : "+getVoucherList().get(position).getPoin()+" Poin");
        }else{
            holder.tanggal_berakhir.setTextColor(Color.parseColor("#808080"));
            holder.tanggal_berakhir.setText("Berlaku Sampai "+getVoucherList().get(position).getTanggal_berakhir());
        }

        holder.limit.setText("Limit "+getVoucherList().get(position).getLimit_voucher()+" voucher");
        // The else branch replaces the badge background, so the layout's original drawable, saved
        // in the holder, is set back here; without that, a recycled card that once showed TIDAK
        // AKTIF would keep that background when bound to an active voucher.
        if(getVoucherList().get(position).getStatus().equals("aktif")){
            holder.status.setBackground(holder.statusBackground);
            holder.status.setText(getVoucherList().get(position).getStatus().toUpperCase());
        }else{
            holder.status.setBackgroundResource(R.drawable.return_text_background);
            holder.status.setText("TIDAK AKTIF");
        }

        // This text is optional; a null hides the line instead of showing an empty row.
        if(getVoucherList().get(position).getTextPengaturanVoucher() != null){
            holder.pengaturan_voucher.setText(getVoucherList().get(position).getTextPengaturanVoucher());
            holder.pengaturan_voucher.setVisibility(View.VISIBLE);
        }else{
            holder.pengaturan_voucher.setVisibility(View.GONE);
        }


        // 0 and 1 keep copy and share visible and differ only in image; 2 hides both actions.
        if(tipe_voucher == 0){
            holder.copy_voucher.setVisibility(View.VISIBLE);
            holder.share_voucher.setVisibility(View.VISIBLE);
            holder.gambar_voucher.setImageResource(R.drawable.vouch);
        }else if(tipe_voucher == 1){
            holder.copy_voucher.setVisibility(View.VISIBLE);
            holder.share_voucher.setVisibility(View.VISIBLE);
            holder.gambar_voucher.setImageResource(R.drawable.vouch_private);
        }else if(tipe_voucher == 2){
            holder.copy_voucher.setVisibility(View.GONE);
            holder.share_voucher.setVisibility(View.GONE);
            holder.gambar_voucher.setImageResource(R.drawable.vouch_poin);
        }

        // The handlers read holder.getAdapterPosition() at click time rather than using the bound
        // position, so they act on the item the holder shows at that moment.
        holder.cardview_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog VoucherDialog = new Dialog(voucherFragment.getActivity());
                // requestFeature has to come before setContentView; Android refuses window
                // features once content has been set.
                VoucherDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View view = voucherFragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_voucher, null);
                VoucherDialog.setContentView(view);
                // The transparent window background lets the dialog layout's own shape show
                // without the default dialog frame.
                VoucherDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Switch private_togle = view.findViewById(R.id.private_togle);
                Switch aktif_togle = view.findViewById(R.id.aktif_togle);
                Button simpan_status_voucher = view.findViewById(R.id.simpan_status_voucher);
                Button hapus_voucher = view.findViewById(R.id.hapus_voucher);

                // A checked switch stands for "publik" and an unchecked one for "private", and the
                // save handler below uses the same mapping.
                if(getVoucherList().get(holder.getAdapterPosition()).getVisibilitas().equals("publik")){
                    private_togle.setChecked(true);
                }else if(getVoucherList().get(holder.getAdapterPosition()).getVisibilitas().equals("private")){
                    private_togle.setChecked(false);
                }else if(getVoucherList().get(holder.getAdapterPosition()).getVisibilitas().equals("poin")){
                    // Point vouchers get no visibility switch, and the save handler then sends no
                    // visibilitas key at all.
                    private_togle.setVisibility(View.GONE);
                    private_togle.setChecked(false);
                }

                if(getVoucherList().get(holder.getAdapterPosition()).getStatus().equals("aktif")){
                    aktif_togle.setChecked(true);
                }else{
                    aktif_togle.setChecked(false);
                }


                // Example: a private, active voucher with the switch turned on and the active
                // switch turned off sends id_voucher, visibilitas=publik and status=tidak_aktif to
                // edit_voucher.php.
                simpan_status_voucher.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,String> p = new HashMap<>();
                        p.put("url",voucherFragment.getActivity().getString(R.string.endpoint)+"toko/voucher/edit_voucher.php");
                        p.put("id_voucher",getVoucherList().get(holder.getAdapterPosition()).getId_voucher());
                        if(!getVoucherList().get(holder.getAdapterPosition()).getVisibilitas().equals("poin")){
                            if(private_togle.isChecked()){
                                p.put("visibilitas","publik");
                            }else{
                                p.put("visibilitas","private");
                            }
                        }
                        if(aktif_togle.isChecked()){
                            p.put("status","aktif");
                        }else{
                            p.put("status","tidak_aktif");
                        }
                        // If the activity is gone or finishing, no request is sent and the edit
                        // dialog stays open. The cast requires the host activity to be a
                        // VoucherActivity, or a ClassCastException is thrown.
                        if (voucherFragment.getActivity() != null && !voucherFragment.getActivity().isFinishing()){
                            new HttpRequesterNew(voucherFragment.getActivity(),p,2,(VoucherActivity)voucherFragment.getActivity());
                            VoucherDialog.dismiss();
                            GueUtils.showSimpleProgressDialog(voucherFragment.getActivity(), "", "Mengupdate Voucher", false);
                        }

                    }
                });
                hapus_voucher.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion asks for confirmation first; "Batal" has no listener, so it
                        // only closes the confirmation.
                        new AlertDialog.Builder(voucherFragment.getActivity())
                                .setTitle("Hapus Voucher "+getVoucherList().get(holder.getAdapterPosition()).getKode_voucher())
                                .setMessage("Apa anda yakin ingin menghapus voucher ini?")
                                // Specifying a listener allows you to take an action before dismissing the dialog.
                                // The dialog is automatically dismissed when a dialog button is clicked.
                                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        HashMap<String,String> p = new HashMap<>();
                                        // The delete request sends the voucher id under the key
                                        // "hapus" to simpan_voucher.php, with the base taken from
                                        // the help string resource, through OkhttpRequester rather
                                        // than HttpRequesterNew.
                                        p.put("url",voucherFragment.getActivity().getString(R.string.help)+"toko/voucher/simpan_voucher.php");
                                        p.put("hapus",getVoucherList().get(holder.getAdapterPosition()).getId_voucher());
                                        new OkhttpRequester(voucherFragment.getActivity(),p,2,(VoucherActivity) voucherFragment.getActivity());
                                        // The confirmation closes itself when its button is
                                        // pressed, so only the edit dialog underneath has to be
                                        // dismissed here.
                                        VoucherDialog.dismiss();
                                        GueUtils.showSimpleProgressDialog(voucherFragment.getActivity(), "", "Menghapus Voucher", false);
                                    }
                                })
                                .setNegativeButton("Batal", null)
                                .setIcon(R.drawable.ic_warning_48px)
                                .show();

                    }
                });


                VoucherDialog.show();
            }
        });

        // The views passed here are the ones loadView hides during the snapshot and shows again
        // afterwards.
        holder.share_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadView(holder.cardview_voucher,getVoucherList().get(holder.getAdapterPosition()).getKode_voucher(),holder.status,holder.visibilitas,holder.share_voucher,holder.copy_voucher,holder.limit,holder.divider6);
            }
        });

        holder.copy_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only the voucher code, looked up by the holder's current position, as
                // plain text.
                ClipboardManager clipboard = (ClipboardManager) voucherFragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", getVoucherList().get(holder.getAdapterPosition()).getKode_voucher());
                clipboard.setPrimaryClip(clip);
                Toasty.success(voucherFragment.getActivity(),"Kode Voucher telah disalin",Toasty.LENGTH_LONG,true).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counted from the fragment's list on each call, so changes to that list show only after
        // the adapter is notified.
        return getVoucherList().size();
    }
    /**
     * Looks up every card view once per holder so binds avoid repeated findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        View divider6;
        CardView cardview_voucher;
        TextView kode_voucher;
        TextView tanggal_berakhir;
        ImageView copy_voucher;
        TextView tipe_voucher;
        TextView minimal_belanja;
        TextView visibilitas;
        TextView potongan;
        TextView limit;
        TextView status;
        ImageView share_voucher;
        TextView maksimal_potongan;
        TextView pengaturan_voucher;
        ImageView gambar_voucher;
        TextView batasan_voucher;
        Drawable statusBackground;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            divider6 = itemView.findViewById(R.id.divider6);
            cardview_voucher = itemView.findViewById(R.id.cardview_voucher);
            kode_voucher = itemView.findViewById(R.id.kode_voucher);
            tanggal_berakhir = itemView.findViewById(R.id.tanggal_berakhir);
            copy_voucher = itemView.findViewById(R.id.copy_voucher);
            tipe_voucher = itemView.findViewById(R.id.tipe_voucher);
            minimal_belanja = itemView.findViewById(R.id.minimal_belanja);
            visibilitas = itemView.findViewById(R.id.visibilitas);
            potongan = itemView.findViewById(R.id.potongan);
            limit =itemView.findViewById(R.id.limit);
            status = itemView.findViewById(R.id.status);
            share_voucher = itemView.findViewById(R.id.share_voucher);
            maksimal_potongan = itemView.findViewById(R.id.maksimal_potongan);
            pengaturan_voucher = itemView.findViewById(R.id.pengaturan_voucher);
            gambar_voucher = itemView.findViewById(R.id.gambar_voucher);
            batasan_voucher = itemView.findViewById(R.id.batasan_voucher);
            // Read here, before any bind changes it, so onBindViewHolder can restore the layout's
            // original status badge.
            statusBackground = status.getBackground();
        }
    }

    /**
     * Produces a share image of the card. Controls and badges are hidden and the corner radius is
     * set to zero so the bitmap shows only the voucher content. The bitmap is written to shared
     * pictures storage, handed to afterCap, and the card is then restored.
     */
    public void loadView(CardView gambar_r,String kode_voucher,TextView status,TextView visibilitas,ImageView share_voucher,ImageView copy_voucher,TextView limit,View divider6) {
        try {
            // Kept so the original rounding can be put back after the snapshot.
            float radius = gambar_r.getRadius();
            gambar_r.setRadius(0);
            status.setVisibility(View.GONE);
            visibilitas.setVisibility(View.GONE);
            share_voucher.setVisibility(View.GONE);
            copy_voucher.setVisibility(View.GONE);
            divider6.setVisibility(View.GONE);
            limit.setVisibility(View.GONE);

            // The bitmap comes from the view's current drawing, so the card must already be laid
            // out on screen, as it is when its share button is tapped.
            gambar_r.setDrawingCacheEnabled(true);
            gambar_r.buildDrawingCache();
            Bitmap bm = gambar_r.getDrawingCache();
            // The suffix from 0 to 499 keeps repeat shares of one code apart, e.g.
            // "Voucher_HEMAT10_137.jpg", though two shares can still draw the same number.
            Random rand = new Random();
            OutputStream fOutputStream = null;
            try {
                // From Android Q the image goes through MediaStore into Pictures under a folder
                // named after the app; older versions write a file into the public Pictures
                // directory themselves.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        ContentResolver resolver = voucherFragment.getActivity().getContentResolver();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Voucher_" + kode_voucher + "_" + String.valueOf(rand.nextInt(500)) + ".jpg");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + voucherFragment.getActivity().getString(R.string.app_name));
                        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        // If insert returns null, requireNonNull throws, the catch below shows the
                        // error as a toast, and nothing is shared.
                        fOutputStream = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                        // JPEG at quality 100, the highest setting Bitmap.compress accepts.
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
                        Objects.requireNonNull(fOutputStream);
                        fOutputStream.close();
                        Toasty.success(voucherFragment.getActivity(), "Gambar voucher disimpan ke gallery", Toasty.LENGTH_SHORT, true).show();
                        // The MediaStore content Uri can be handed to the share target as it is.
                        afterCap(imageUri);
                    } catch (Exception e) {
                        Toasty.error(voucherFragment.getActivity(), e.toString(), Toasty.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        // Creates the Pictures directory only if it is missing; mkdir makes no
                        // parent directories.
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        File outputFile = new File(file, "Voucher_" + kode_voucher + "_" + String.valueOf(rand.nextInt(500)) + ".jpg");
                        fOutputStream = new FileOutputStream(outputFile);
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
                        fOutputStream.flush();
                        fOutputStream.close();
                        Uri uri = Uri.fromFile(outputFile);
                        // The scan broadcast makes the gallery list the new file, which it would
                        // otherwise not pick up right away on these versions.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        voucherFragment.getActivity().sendBroadcast(intent);
                        Toasty.success(voucherFragment.getActivity(), "Gambar voucher disimpan ke gallery", Toasty.LENGTH_SHORT, true).show();
                        // Another app may not be handed a file Uri from Android N on, so the share
                        // goes through the app's FileProvider.
                        afterCap(FileProvider.getUriForFile(voucherFragment.getActivity(), voucherFragment.getActivity().getPackageName() + ".fileprovider", outputFile));
                    } catch (Exception e) {
                        Toasty.error(voucherFragment.getActivity(), e.getMessage(), Toasty.LENGTH_LONG).show();
                    }
                }
                // Both inner branches catch their own errors, so the card is restored whether or
                // not saving succeeded.
                gambar_r.setRadius(radius);
                status.setVisibility(View.VISIBLE);
                visibilitas.setVisibility(View.VISIBLE);
                share_voucher.setVisibility(View.VISIBLE);
                copy_voucher.setVisibility(View.VISIBLE);
                divider6.setVisibility(View.VISIBLE);
                limit.setVisibility(View.VISIBLE);
            }catch (final Exception e) {Toasty.error(voucherFragment.getActivity(),e.getMessage(),Toasty.LENGTH_LONG).show();} }catch (Throwable e){}
        }
        /**
         * FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content Uri, which it could
         * not open otherwise; the chooser makes the user pick a target each time.
         */
        private void afterCap(Uri uri) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            voucherFragment.getActivity().startActivity(Intent.createChooser(shareIntent, "Share Voucher"));
        }
    }
