/*
 * Shows each price-analysis entry as a card with its product title, sale price and provider price,
 * tinted by whether the sale price covers the provider price. The adapter keeps no list of its
 * own: every read goes through dialogAnalisaPPOB.getListAnalisa(), so the dialog owns the data.
 * The dialog's isEdit flag decides whether checkboxes show and whether tapping a card toggles one.
 * Checkbox changes are written straight back to the matching list_analisa item, so the dialog can
 * read the selection from that same list.
 */
package com.alrozo.TOKO.API.ANALISA;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;

import java.util.ArrayList;

public class Recycle_Analisa extends RecyclerView.Adapter<Recycle_Analisa.ViewHolder> {
    Activity activity;
    DialogAnalisaPPOB dialogAnalisaPPOB;


    public Recycle_Analisa(Activity activity, DialogAnalisaPPOB dialogAnalisaPPOB) {
        this.activity = activity;
        this.dialogAnalisaPPOB = dialogAnalisaPPOB;
    }

    /**
     * Fetched afresh on every call. After the dialog replaces or changes its list, a notify call
     * on this adapter is enough to show the new data.
     */
    private ArrayList<list_analisa> getListAnalisa(){
        return dialogAnalisaPPOB.getListAnalisa();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_analisa,parent,false );
        return new ViewHolderVisible(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder instanceof ViewHolderVisible) {
            ViewHolderVisible view = (ViewHolderVisible) holder;
            view.txt_analisa_namaproduk.setText(getListAnalisa().get(holder.getAdapterPosition()).getJudul());
            view.txt_analisa_hargajual.setText(GueUtils.getAngkaHarga(getListAnalisa().get(holder.getAdapterPosition()).getHarga_jual()));
            view.txt_analisa_hargaprovider.setText(GueUtils.getAngkaHarga(getListAnalisa().get(holder.getAdapterPosition()).getHarga_provider()));

            // Both prices are unboxed here, so an entry needs non-null prices. Equal prices count
            // as covered: a 5000 sale price against a 5000 provider price gets the first tint.
            if (getListAnalisa().get(holder.getAdapterPosition()).getHarga_jual() >= getListAnalisa().get(holder.getAdapterPosition()).getHarga_provider()){
                view.cardview_analisa.setBackgroundColor(Color.parseColor("#eeffe8"));
            }else {
                view.cardview_analisa.setBackgroundColor(Color.parseColor("#ffeae8"));

            }

            if (dialogAnalisaPPOB.isEdit){
                view.check_analisa_list.setVisibility(View.VISIBLE);
            }else{
                view.check_analisa_list.setVisibility(View.GONE);
            }
            // This runs while the listener from an earlier bind of this holder may still be
            // attached. That listener finds its item through the holder's current adapter
            // position, so it writes the same value back to the item now being bound.
            view.check_analisa_list.setChecked(getListAnalisa().get(holder.getAdapterPosition()).isChecked());
            view.cardview_analisa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside edit mode the checkbox is hidden and a tap on the card changes
                    // nothing.
                    if (dialogAnalisaPPOB.isEdit) {
                        view.check_analisa_list.toggle();
                    }
                }
            });

            view.check_analisa_list.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is read at click time rather than captured at bind time, so the
                    // flag lands on the entry the holder shows now, even after items shift.
                    getListAnalisa().get(holder.getAdapterPosition()).setChecked(isChecked);
                }
            });
        }else if (holder instanceof  ViewHolder_empty){

        }
    }


    @Override
    public int getItemCount() {
        // Counts from the dialog's current list; a null list yields zero rows.
        return getListAnalisa() == null ? 0 : getListAnalisa().size();
    }


    @Override
    public int getItemViewType(int position) {
        return  1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class ViewHolderVisible extends ViewHolder{
        TextView txt_analisa_namaproduk, txt_analisa_hargajual, txt_analisa_hargaprovider;
        LinearLayout cardview_analisa;

        CheckBox check_analisa_list;
        public ViewHolderVisible(@NonNull View itemView) {
            super(itemView);
            txt_analisa_namaproduk = itemView.findViewById(R.id.txt_analisa_namaproduk);
            txt_analisa_hargajual = itemView.findViewById(R.id.txt_analisa_hargajual);
            txt_analisa_hargaprovider = itemView.findViewById(R.id.txt_analisa_hargaprovider);
            cardview_analisa = itemView.findViewById(R.id.cardview_analisa);
            check_analisa_list = itemView.findViewById(R.id.check_analisa_list);
        }
    }

    public class ViewHolder_empty extends ViewHolder{
        public ViewHolder_empty(@NonNull View itemView) {
            super(itemView);
        }
    }


}
