/*
 * Binds the OkeConnect browse list to a RecyclerView as a three-level drill-down, whose level is
 * read from okeconnectBrowse.getStep() on every bind and every tap. Level 1 rows show categories,
 * level 2 rows show product names with their category, and level 3 rows show products with detail,
 * price and a "category > product" path. A tap at level 1 or 2 asks okeconnectBrowse to load the
 * next level for the tapped row. A tap at level 3 adds the product through one of two add methods,
 * chosen by its price and the select_pascabayar flag. All levels share one layout, so each bind
 * sets the visibility of every optional view.
 */
package com.alrozo.TOKO.API.OKECONNECT;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;

import es.dmoral.toasty.Toasty;

public class Recycle_OkeConnect_Browse extends RecyclerView.Adapter<Recycle_OkeConnect_Browse.ViewHolder> {

    Activity activity;
    OkeConnectBrowse okeconnectBrowse;

    public Recycle_OkeConnect_Browse(Activity activity, OkeConnectBrowse okeconnectBrowse) {
        this.activity = activity;
        this.okeconnectBrowse = okeconnectBrowse;
    }


    /**
     * One holder type serves all three levels; onBindViewHolder decides which of these views are
     * shown.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView judul_produk_okeconnect;
        TextView status_produk_okeconnect;
        TextView harga_produk_okeconnect;
        CardView card_browse_okeconnect;
        TextView before_produk_okeconnect;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            card_browse_okeconnect = itemView.findViewById(R.id.card_browse_okeconnect);
            judul_produk_okeconnect = itemView.findViewById(R.id.judul_produk_okeconnect);
            status_produk_okeconnect = itemView.findViewById(R.id.status_produk_okeconnect);
            harga_produk_okeconnect = itemView.findViewById(R.id.harga_produk_okeconnect);
            before_produk_okeconnect = itemView.findViewById(R.id.before_produk_okeconnect);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The same layout is inflated for every row, whatever the level.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardview_browse_okeconnect, viewGroup, false);

        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Both the level and the row are read when the tap happens, so a tap is handled by the
        // level in force at that moment.
        holder.card_browse_okeconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okeconnectBrowse.getStep() == 1) {
                    okeconnectBrowse.getNextStep(okeconnectBrowse.getListData().get(holder.getAdapterPosition()).getCategory_nameRaw());
                } else if (okeconnectBrowse.getStep() == 2) {
                    okeconnectBrowse.getNextStepSecond(okeconnectBrowse.getListData().get(holder.getAdapterPosition()).getCategory_nameRaw(), okeconnectBrowse.getListData().get(holder.getAdapterPosition()).getProduct_name());
                } else if (okeconnectBrowse.getStep() == 3) {
                    // A product price above zero goes through the select_pascabayar check, while a
                    // price of zero or less is always added as pascabayar.
                    if (okeconnectBrowse.getListData().get(holder.getAdapterPosition()).getProduct_price() > 0) {

                        if (okeconnectBrowse.select_pascabayar) {
                            // With select_pascabayar set, only a price under 2000 is accepted:
                            // e.g. 1500 is added as pascabayar, while 5000 shows the error toast.
                            if (okeconnectBrowse.getListData().get(holder.getAdapterPosition()).getProduct_price() < 2000) {
                                okeconnectBrowse.addProdukOkeConnectPascabayar(okeconnectBrowse.getListData().get(holder.getAdapterPosition()));
                            } else {
                                Toasty.error(activity, "Silahkan pilih produk pascabayar terlebih dulu", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            okeconnectBrowse.addProdukOkeConnect(okeconnectBrowse.getListData().get(holder.getAdapterPosition()));
                        }

                    } else {
                        okeconnectBrowse.addProdukOkeConnectPascabayar(okeconnectBrowse.getListData().get(holder.getAdapterPosition()));
                    }

                }
            }
        });

        // Level 3 shows the detail text as the title and makes the price and path views visible.
        if (okeconnectBrowse.getStep() == 3) {

            holder.judul_produk_okeconnect.setText(okeconnectBrowse.getListData().get(position).getProduct_detail());

            holder.harga_produk_okeconnect.setVisibility(View.VISIBLE);
            holder.harga_produk_okeconnect.setText("Harga : " + okeconnectBrowse.getListData().get(position).getProdukPriceString());

            holder.before_produk_okeconnect.setVisibility(View.VISIBLE);
            // The path reads "category > product name"; both getters turn a null into an empty
            // string.
            holder.before_produk_okeconnect.setText(okeconnectBrowse.getListData().get(position).getCategory_nameRaw() +
                    " > " + okeconnectBrowse.getListData().get(position).getProduct_name());

            // Only the exact status "ACTIVE" gets the green colour; any other value gets price_4.
            if (okeconnectBrowse.getListData().get(position).getStatus().equals("ACTIVE")) {
                holder.status_produk_okeconnect.setTextColor(activity.getResources().getColor(R.color.green_trans));
            } else {
                holder.status_produk_okeconnect.setTextColor(activity.getResources().getColor(R.color.price_4));
            }
            holder.status_produk_okeconnect.setVisibility(View.GONE);
        } else if (okeconnectBrowse.getStep() == 2) {
            // Level 2 titles the row with the product name and shows its category above it.
            holder.judul_produk_okeconnect.setText(okeconnectBrowse.getListData().get(position).getProduct_name());

            holder.before_produk_okeconnect.setVisibility(View.VISIBLE);
            holder.before_produk_okeconnect.setText(okeconnectBrowse.getListData().get(position).getCategory_nameRaw());

            holder.harga_produk_okeconnect.setVisibility(View.GONE);
            holder.status_produk_okeconnect.setVisibility(View.GONE);
        } else {
            // Any level other than 2 or 3, including 1, shows only the category name.
            holder.before_produk_okeconnect.setVisibility(View.GONE);

            holder.judul_produk_okeconnect.setText(okeconnectBrowse.getListData().get(position).getCategory_nameRaw());
            holder.harga_produk_okeconnect.setVisibility(View.GONE);
            holder.status_produk_okeconnect.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from okeconnectBrowse.getCountData().
        return okeconnectBrowse.getCountData();
    }
}
