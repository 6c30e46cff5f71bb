/*
 * Shows the list of website display widgets, one card each, and opens the editor dialog that
 * matches a widget's type when its card is tapped. A row shows the 1-based order, a label mapped
 * from the type code, and the info_1 text. On a tap, the handler packs the widget's
 * comma-separated data into a "list_data" string list, with info_1 as "nama_widget" and the widget
 * id, plus extras for some types. The dialog is shown through the host's fragmentManager, so the
 * host must be a TampilanActivity.
 */
package com.alrozo.TOKO.TAMPILAN.WEBSITE;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.alrozo.TOKO.TAMPILAN.TampilanActivity;
import com.alrozo.TOKO.TAMPILAN.list_tampilan;

import java.util.ArrayList;
import java.util.Arrays;

public class Recycler_TampilanWebsite extends RecyclerView.Adapter<Recycler_TampilanWebsite.ViewHolder> {

    /**
     * The caller's own list; the constructor keeps the reference and the adapter only reads it.
     */
    private ArrayList<list_tampilan> rvData;
    /**
     * Used as the TampilanActivity whose fragmentManager shows the dialogs.
     */
    private Activity activity;

    public Recycler_TampilanWebsite(Activity activity, ArrayList<list_tampilan> rvData) {
        this.rvData = rvData;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_list_tampilan, parent, false);

        return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Stored order counts from 0, so urutan 0 is shown as "1".
        holder.txt_urutan.setText(String.valueOf(rvData.get(position).getUrutan() + 1));

        // The second info line is hidden in every row.
        holder.txt_info_2.setVisibility(View.GONE);

        // A type code outside the four cases leaves the label empty, and tapping that card opens
        // nothing because the click switch has no matching case either.
        String tipe_tampilan = "";
        switch (rvData.get(position).getTipe_tampilan()) {
            case "slide":
                tipe_tampilan = "Slide";
                break;
            case "kategori_produk":
                tipe_tampilan = "Kategori";
                break;
            case "unggulan":
                tipe_tampilan = "Produk Unggulan";
                break;
            case "kostum_menu":
                tipe_tampilan = "Kostum Halaman";
                break;
        }
        holder.txt_tipe_tampilan.setText(tipe_tampilan);
        // The same info_1 is passed to the dialogs as "nama_widget"; for DialogSlideWebsite its
        // presence switches on edit mode.
        holder.txt_info_1.setText(rvData.get(position).getInfo_1());

        holder.card_tampilan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read again at tap time, using the position captured when the row was
                // bound.
                switch (rvData.get(position).getTipe_tampilan()) {
                    case "slide"://membuka page slide
                        try {
                            DialogSlideWebsite dialog = new DialogSlideWebsite();
                            Bundle bundle = new Bundle();
                            // The pattern also eats spaces around commas: "3, 7,9" becomes
                            // ["3","7","9"]. The comma-only form DialogSlideWebsite saves splits
                            // back the same way, and those ids start ticked there.
                            bundle.putStringArrayList("list_data", new ArrayList<String>(Arrays.asList(rvData.get(position).getData_tampilan().split("\\s*,\\s*"))));
                            bundle.putString("nama_widget", rvData.get(position).getInfo_1());
                            bundle.putString("id_tampilan", rvData.get(position).getId_tampilan());
                            bundle.putString("data_setting", rvData.get(position).getData_setting());
                            dialog.setArguments(bundle);
                            // The cast requires the host to be TampilanActivity. Any exception
                            // while building or showing the dialog is caught and logged, so the tap
                            // then opens nothing.
                            dialog.show(((TampilanActivity) activity).fragmentManager, "slide");
                        } catch (Exception e) {
                            Log.e("Recycler_TampilanWebsite", "Gagal membuka dialog slide", e);
                        }

                        break;
                    case "kategori_produk": //membuka page kategori
                        try {
                            DialogKategoriWebsite dialog = new DialogKategoriWebsite();
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("list_data", new ArrayList<>(Arrays.asList(rvData.get(position).getData_tampilan().split("\\s*,\\s*"))));
                            bundle.putString("nama_widget", rvData.get(position).getInfo_1());
                            bundle.putString("id_tampilan", rvData.get(position).getId_tampilan());
                            dialog.setArguments(bundle);
                            dialog.show(((TampilanActivity) activity).fragmentManager, "kategori");
                        } catch (Exception e) {
                            Log.e("Recycler_TampilanWebsite", "Gagal membuka dialog kategori", e);
                        }
                        break;
                    case "unggulan"://membuka page produk unggulan
                        try {
                            DialogProdukUnggulanWebsite dialog = new DialogProdukUnggulanWebsite();
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("list_data", new ArrayList<>(Arrays.asList(rvData.get(position).getData_tampilan().split("\\s*,\\s*"))));
                            bundle.putString("nama_widget", rvData.get(position).getInfo_1());
                            // Only the featured-product dialog receives the stored order, as text,
                            // e.g. "0".
                            bundle.putString("urutan", String.valueOf(rvData.get(position).getUrutan()));
                            bundle.putString("id_tampilan", rvData.get(position).getId_tampilan());
                            dialog.setArguments(bundle);
                            dialog.show(((TampilanActivity) activity).fragmentManager, "unggulan");
                        } catch (Exception e) {
                            Log.e("Recycler_TampilanWebsite", "Gagal membuka dialog unggulan", e);
                        }
                        break;
                    case "kostum_menu":
                        try {
                            DialogKostumWebsite dialog = new DialogKostumWebsite();
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("list_data", new ArrayList<>(Arrays.asList(rvData.get(position).getData_tampilan().split("\\s*,\\s*"))));
                            bundle.putString("nama_widget", rvData.get(position).getInfo_1());
                            bundle.putString("id_tampilan", rvData.get(position).getId_tampilan());
                            dialog.setArguments(bundle);
                            dialog.show(((TampilanActivity) activity).fragmentManager, "kostum");
                        } catch (Exception e) {
                            Log.e("Recycler_TampilanWebsite", "Gagal membuka dialog kostum", e);
                        }
                        break;
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    /**
     * The holder type that onCreateViewHolder creates for every row.
     */
    class DataViewHolder extends Recycler_TampilanWebsite.ViewHolder {
        public DataViewHolder(View itemView) {
            super(itemView);

        }

    }

    // membuat var sesuai dengan data yang terdapat di cardview
    // agar dapat terpanggil dan dapat memanfaatkan data di alam cardview
    public class ViewHolder extends RecyclerView.ViewHolder {

        CardView card_tampilan;
        TextView txt_urutan;
        TextView txt_tipe_tampilan;
        TextView txt_info_1;
        TextView txt_info_2;


        /**
         * Looks up the card's views once per holder, so binding only sets their contents.
         */
        public ViewHolder(final View itemView) {
            super(itemView);
            card_tampilan = (CardView) itemView.findViewById(R.id.card_tampilan);
            txt_tipe_tampilan = (TextView) itemView.findViewById(R.id.txt_tipe_tampilan);
            txt_info_1 = (TextView) itemView.findViewById(R.id.txt_info_1);
            txt_info_2 = (TextView) itemView.findViewById(R.id.txt_info_2);
            txt_urutan = (TextView) itemView.findViewById(R.id.txt_urutan);
        }
    }


}
