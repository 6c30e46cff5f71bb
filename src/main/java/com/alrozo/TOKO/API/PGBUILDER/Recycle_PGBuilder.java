/*
 * Adapter that draws each entry of the list shared with DialogSettingPGBuilder as a card. Each
 * card shows the destination URL, a logo picked from that URL and a shortcode, and lets the user
 * copy the shortcode or delete the entry. Because the list is read by reference, the cards follow
 * whatever the fragment's replies put into it once notifyDataSetChanged runs. Deletes use request
 * code 2 with the fragment as listener, so a successful delete makes the fragment reload the list.
 */
package com.alrozo.TOKO.API.PGBUILDER;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

public class Recycle_PGBuilder extends RecyclerView.Adapter<Recycle_PGBuilder.ViewHolder> {
    Activity activity;
    ArrayList<list_pgbuilder> list_pgbuilder;
    DialogSettingPGBuilder dialogSettingPGBuilder;


    /**
     * The fragment's list must already exist here, since the reference is taken only once in this
     * constructor.
     */
    public Recycle_PGBuilder(Activity activity, DialogSettingPGBuilder dialogSettingPGBuilder) {
        this.activity = activity;
        this.dialogSettingPGBuilder = dialogSettingPGBuilder;
        this.list_pgbuilder = this.dialogSettingPGBuilder.getList_pgbuilder();
    }


    @Override
    public Recycle_PGBuilder.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View cardview = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_list_pgbuild, viewGroup, false);


        return new Recycle_PGBuilder.ViewHolder(cardview);
    }

    @Override
    public void onBindViewHolder(Recycle_PGBuilder.ViewHolder holders, int i) {
        // The click handlers below read the holder position again at click time, so they act on
        // the entry the card shows at that moment.
        int position = holders.getBindingAdapterPosition();


        holders.txt_list_tujuan_pgbuild.setText(list_pgbuilder.get(position).getUrl_tujuan());
        // Builds the shortcode from the entry id; for example, id "7" becomes {{url_id_7}}, the
        // same text the copy button puts on the clipboard.
        holders.shortcode_list_pgbuild.setText("{{url_id_" + list_pgbuilder.get(position).getId_builder() + "}}");
        // Picasso is given a local drawable resource id chosen by getImageBuilder, not a network
        // address.
        Picasso.with(activity)
                .load(getImageBuilder(list_pgbuilder.get(position).getUrl_tujuan()))
                .into(holders.img_list_pgbuild);

        holders.cardview_list_pgbuild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setTitle("Hapus List Payment")
                        .setMessage("Apa anda yakin ingin data ini?")
                        .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, String> map_hapus = new HashMap<>();

                                String url_hapus = activity.getString(R.string.endpoint) + "toko/api/wrapper_pgbuilder/hapus_pgbuild.php";

                                map_hapus.put("url", url_hapus);
                                // The entry is looked up when the user confirms, not when the card
                                // was bound, so the id matches the card's current position.
                                map_hapus.put("id_builder", list_pgbuilder.get(holders.getBindingAdapterPosition()).getId_builder());

                                // The reply goes to the fragment's onTaskCompleted under code 2,
                                // which reloads the list after a successful delete.
                                new HttpRequesterNew(activity, map_hapus, 2, dialogSettingPGBuilder);
                                GueUtils.showSimpleProgressDialog(activity, "", "Menghapus Data...", false);
                            }
                        }).setNegativeButton("Batal", null)
                        .setIcon(R.drawable.ic_warning_48px)
                        .show();
            }
        });

        holders.copy_btn_shortcode_pgbuild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("shortcode", "{{url_id_" + list_pgbuilder.get(holders.getBindingAdapterPosition()).getId_builder() + "}}");
                clipboard.setPrimaryClip(clip);

                Toasty.success(activity, "Shortcode sudah dicopy").show();
            }
        });
    }


    /**
     * Checks substrings of the destination URL in a fixed order, returns the logo of the first
     * match, and falls back to a generic gateway image. A URL containing two keys gets the logo of
     * the earlier check. contains is case-sensitive, so an upper-case spelling falls through to
     * the fallback.
     */
    private int getImageBuilder(String url_tujuan) {
        if (url_tujuan.contains("ipaymu")) {
            return R.drawable.imupa;
        } else if (url_tujuan.contains("tripay")) {
            return R.drawable.tripay;
        } else if (url_tujuan.contains("okeconnect")) {
            return R.drawable.orderkuota;
        } else if (url_tujuan.contains("xendit")) {
            return R.drawable.xendit;
        } else if (url_tujuan.contains("cekmutasi")) {
            return R.drawable.cekmutasi;
        } else if (url_tujuan.contains("midtrans")) {
            return R.drawable.midtrans;
        } else {
            return R.drawable.gateway;
        }
    }


    @Override
    public int getItemCount() {
        return list_pgbuilder.size();
    }


    /**
     * Finds each card view once per holder, so binding only sets text, images and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardview_list_pgbuild;

        ImageView img_list_pgbuild, copy_btn_shortcode_pgbuild;
        TextView shortcode_list_pgbuild, txt_list_tujuan_pgbuild;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            cardview_list_pgbuild = (CardView) itemView.findViewById(R.id.cardview_list_pgbuild);

            img_list_pgbuild = (ImageView) itemView.findViewById(R.id.img_list_pgbuild);

            shortcode_list_pgbuild = (TextView) itemView.findViewById(R.id.shortcode_list_pgbuild);
            copy_btn_shortcode_pgbuild = (ImageView) itemView.findViewById(R.id.copy_btn_shortcode_pgbuild);
            txt_list_tujuan_pgbuild = (TextView) itemView.findViewById(R.id.txt_list_tujuan_pgbuild);
        }

    }

}
