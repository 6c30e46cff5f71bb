/*
 * Shows a list of products for price analysis in a RecyclerView. It does not store the list: it
 * fetches it from the owning DialogAnalisaOkeConnect on every access, so that dialog's list and
 * its isEdit flag drive each binding. Non-null entries become cards that show the title, the
 * selling price and the provider price, tinted by how the two prices compare. Null entries become
 * a loading row, which addNullData appends at the end and removeNull takes off the end. Ticking a
 * card's checkbox writes the new state back into the item, and the checkbox is shown only while
 * the dialog is in edit mode.
 */
package com.alrozo.TOKO.API.OKECONNECT.ANALISA_OKECONNECT;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;

import java.util.ArrayList;

public class Recycle_AnalisaOkeConnect extends RecyclerView.Adapter<Recycle_AnalisaOkeConnect.ViewHolder> {
    Activity activity;
    DialogAnalisaOkeConnect dialogAnalisaOkeConnect;

    public Recycle_AnalisaOkeConnect(Activity activityy, DialogAnalisaOkeConnect dialogAnalisaOkeConnect) {
        this.activity = activityy;
        this.dialogAnalisaOkeConnect = dialogAnalisaOkeConnect;
    }


    /**
     * Every adapter method reads the list through here, so a change the dialog makes to its list
     * is picked up on the next call, though RecyclerView still needs a notify call before it
     * redraws.
     */
    private ArrayList<list_analisa_okeconnect> getListAnalisa() {
        return dialogAnalisaOkeConnect.getListAnalisa();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // The viewType comes from getItemViewType: 1 means a real item and gets a card, and any
        // other value (0, for a null entry) gets the loading row.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_analisa, parent, false);
            return new ViewHolderVisible(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (holder instanceof ViewHolderVisible) {
            final ViewHolderVisible h = (ViewHolderVisible) holder;
            // Each field is read at h.getAdapterPosition() rather than the position argument, and
            // the same applies to every lookup below.
            h.txt_analisa_namaproduk.setText(getListAnalisa().get(h.getAdapterPosition()).getJudul());
            h.txt_analisa_hargajual.setText(GueUtils.getAngkaHarga(getListAnalisa().get(h.getAdapterPosition()).getHarga_jual()));

            // A null provider price means the price has not arrived yet, so the card shows
            // "loading..." and gets back the background its layout started with, undoing any tint
            // left from an earlier binding of this recycled holder.
            if (getListAnalisa().get(h.getAdapterPosition()).getHarga_provider() == null) {
                // The background is rebuilt from the saved ConstantState with newDrawable, so each
                // bind gets its own Drawable instance; if the layout had no background, none is
                // set.
                h.cardview_analisa.setBackground(h.defaultBackground == null ? null : h.defaultBackground.newDrawable());
                h.txt_analisa_hargaprovider.setText("loading...");
            } else if (getListAnalisa().get(h.getAdapterPosition()).getHarga_provider() < 0) {

                // A negative provider price is still printed as it is. The card takes the
                // at-or-above tint when the selling price is 0, and a separate tint otherwise.
                if(getListAnalisa().get(h.getAdapterPosition()).getHarga_jual() == 0){
                    h.cardview_analisa.setBackgroundColor(Color.parseColor("#eeffe8"));
                }else{
                    h.cardview_analisa.setBackgroundColor(Color.parseColor("#d9f0ff"));
                }

                h.txt_analisa_hargaprovider.setText(GueUtils.getAngkaHarga(getListAnalisa().get(h.getAdapterPosition()).getHarga_provider()));
            } else {
                // A selling price at or above the provider price gets one tint and a lower one
                // gets another. For example, selling 5000 against provider 4800 or 5000 takes the
                // first branch, while 4500 against 4800 takes the second.
                if (getListAnalisa().get(h.getAdapterPosition()).getHarga_jual() >= getListAnalisa().get(h.getAdapterPosition()).getHarga_provider()) {


                    h.cardview_analisa.setBackgroundColor(Color.parseColor("#eeffe8"));
                    h.txt_analisa_hargaprovider.setText(GueUtils.getAngkaHarga(getListAnalisa().get(h.getAdapterPosition()).getHarga_provider()));
                } else {
                    h.cardview_analisa.setBackgroundColor(Color.parseColor("#ffeae8"));
                    h.txt_analisa_hargaprovider.setText(GueUtils.getAngkaHarga(getListAnalisa().get(h.getAdapterPosition()).getHarga_provider()));
                }

            }

            // Visibility is set on every bind, both ways, because a recycled holder keeps whatever
            // state its previous item left on it.
            if (dialogAnalisaOkeConnect.isEdit) {
                h.check_analisa_list.setVisibility(View.VISIBLE);
            } else {
                h.check_analisa_list.setVisibility(View.GONE);
            }


            // The checkbox state is restored from the item, so ticks survive scrolling even though
            // views are reused.
            h.check_analisa_list.setChecked(getListAnalisa().get(h.getAdapterPosition()).isChecked());

            // In edit mode a tap anywhere on the card toggles the checkbox. That fires the change
            // listener below, which is what updates the item.
            h.cardview_analisa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dialogAnalisaOkeConnect.isEdit) {
                        h.check_analisa_list.toggle();
                    }
                }
            });

            // The listener writes the new state into the item found at the holder's current
            // adapter position at the moment of the change, not the position it had when bound.
            h.check_analisa_list.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    getListAnalisa().get(h.getAdapterPosition()).setChecked(b);
                }
            });


        } else if (holder instanceof ProgressViewHolder) {

        }
    }

    /**
     * Appends a null placeholder, which getItemViewType turns into the loading row. For example,
     * with 10 items the null lands at index 10 and the size becomes 11.
     */
    public void addNullData() {
        getListAnalisa().add(null);
        notifyItemInserted(getListAnalisa().size() - 1);
    }

    /**
     * Removes whatever is last in the list, so the loading row must be the last entry. Because the
     * size is read after the removal, it equals the removed index: with 11 entries, index 10 is
     * removed and notifyItemRemoved(10) follows.
     */
    public void removeNull() {
        getListAnalisa().remove(getListAnalisa().size() - 1);
        notifyItemRemoved(getListAnalisa().size());
    }

    /**
     * Returns 1 for a real item and 0 for a null placeholder; onCreateViewHolder relies on exactly
     * these two values.
     */
    @Override
    public int getItemViewType(int position) {
        if (getListAnalisa().get(position) != null) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // A null list from the dialog yields zero rows instead of an exception.
        return getListAnalisa() == null ? 0 : getListAnalisa().size();
    }


    /**
     * Common base type so the adapter can hold both card and loading holders.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ViewHolderVisible extends ViewHolder {
        TextView txt_analisa_namaproduk,txt_analisa_hargajual,txt_analisa_hargaprovider;
        LinearLayout cardview_analisa;
        CheckBox check_analisa_list;
        Drawable.ConstantState defaultBackground;

        public ViewHolderVisible(View itemview) {
            super(itemview);
            txt_analisa_namaproduk = (TextView)itemview.findViewById(R.id.txt_analisa_namaproduk);
            txt_analisa_hargajual = (TextView)itemview.findViewById(R.id.txt_analisa_hargajual);
            txt_analisa_hargaprovider = (TextView)itemview.findViewById(R.id.txt_analisa_hargaprovider);
            cardview_analisa = (LinearLayout)itemview.findViewById(R.id.cardview_analisa);
            // The layout's original background is captured once, as a ConstantState, before any
            // bind recolors it with setBackgroundColor; the loading case in onBindViewHolder
            // restores it from here.
            Drawable background = cardview_analisa.getBackground();
            defaultBackground = background == null ? null : background.getConstantState();
            check_analisa_list = (CheckBox)itemview.findViewById(R.id.check_analisa_list);
        }
    }

    /**
     * Holds the item_loading row; onBindViewHolder binds nothing to it.
     */
    class ProgressViewHolder extends ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

}
