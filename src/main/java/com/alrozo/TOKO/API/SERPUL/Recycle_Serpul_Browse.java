/*
 * Binds the rows of a three-level product browser. Every list read, count and step check goes back
 * to the SerpulBrowse fragment passed in, so the adapter keeps no list of its own and shows
 * whichever list that fragment's current step selects. A tap below step 3 asks the fragment to
 * load the next level for the tapped row's product id. A tap at step 3 opens the fragment's
 * add-product dialog for that row. Price and description are shown only at step 3, and the status
 * text is coloured by whether it equals "ACTIVE".
 */
package com.alrozo.TOKO.API.SERPUL;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;

public class Recycle_Serpul_Browse extends RecyclerView.Adapter<Recycle_Serpul_Browse.ViewHolder> {
    Activity activity;

    /**
     * Source of rows, item count and current step; after the fragment swaps lists or changes step,
     * the screen changes only once it calls notifyDataSetChanged on this adapter, which its
     * refreshData does.
     */
    SerpulBrowse serpulBrowse;

    public Recycle_Serpul_Browse(Activity activity, SerpulBrowse serpulBrowse) {
        this.activity = activity;
        this.serpulBrowse = serpulBrowse;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_browse_serpul, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.judul_produk_serpul.setText(serpulBrowse.getListData().get(position).getJudulProduk());
        holder.status_produk_serpul.setText(serpulBrowse.getListData().get(position).getStatus());
        // The listener reads holder.getAdapterPosition() at click time instead of the bound
        // position, because rows can move after binding; NO_POSITION means the row has no current
        // place in the data, so the click is dropped.
        holder.card_browse_serpul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Steps 1 and 2 drill down a level; step 3 is the leaf where a product can be
                // added; any other step value makes the tap do nothing.
                if (serpulBrowse.getStep() < 3) {
                    serpulBrowse.getNextStep(serpulBrowse.getListData().get(holder.getAdapterPosition()).getProduct_id());
                } else if (serpulBrowse.getStep() == 3) {
                    serpulBrowse.addProdukSerpul(serpulBrowse.getListData().get(holder.getAdapterPosition()));
                }
            }
        });

        // Row views are recycled, so both branches set visibility explicitly; without the else
        // branch, a row first bound at step 3 would keep its price and description when reused at
        // step 1.
        if (serpulBrowse.getStep() == 3) {
            holder.harga_produk_serpul.setVisibility(View.VISIBLE);
            holder.harga_produk_serpul.setText("Harga : " + serpulBrowse.getListData().get(position).getProdukPriceString());
            if (!TextUtils.isEmpty(serpulBrowse.getListData().get(position).getProduct_detail())) {
                holder.desc_produk_serpul.setVisibility(View.VISIBLE);
                holder.desc_produk_serpul.setText(serpulBrowse.getListData().get(position).getProduct_detail());
            } else {
                holder.desc_produk_serpul.setVisibility(View.GONE);
            }
        } else {
            holder.harga_produk_serpul.setVisibility(View.GONE);
            holder.desc_produk_serpul.setVisibility(View.GONE);
        }

        // The match is exact and case-sensitive, so any other text, such as "active", gets the
        // second colour.
        if (serpulBrowse.getListData().get(position).getStatus().equals("ACTIVE")) {
            holder.status_produk_serpul.setTextColor(activity.getResources().getColor(R.color.green_trans));
        } else {
            holder.status_produk_serpul.setTextColor(activity.getResources().getColor(R.color.price_4));
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the current step's list, so it changes as soon as the fragment
        // changes step.
        return serpulBrowse.getCountData();
    }

    /**
     * Looks up the row's card and four text views once per inflated row so binding does not search
     * the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView card_browse_serpul;
        TextView judul_produk_serpul;
        TextView status_produk_serpul;
        TextView desc_produk_serpul;
        TextView harga_produk_serpul;

        public ViewHolder(View itemView) {
            super(itemView);
            card_browse_serpul = (CardView) itemView.findViewById(R.id.card_browse_serpul);
            judul_produk_serpul = (TextView) itemView.findViewById(R.id.judul_produk_serpul);
            status_produk_serpul = (TextView) itemView.findViewById(R.id.status_produk_serpul);

            desc_produk_serpul = (TextView) itemView.findViewById(R.id.desc_produk_serpul);
            harga_produk_serpul = (TextView) itemView.findViewById(R.id.harga_produk_serpul);

        }
    }
}
