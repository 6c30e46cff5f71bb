/*
 * Shows a dialog, not cancellable by back or outside taps, that lists a product's variants and
 * lets the user add, edit, delete them and pick the main one before saving. showDialog copies the
 * given list into the ListVarian field, which the adapter displays and changes directly.
 * DialogNewVarian instances report back through the OnNewVarianAdded methods here, which write
 * into that same list. The first entry is the main variant, and making another row main swaps it
 * into position 0. On Terapkan the caller's list is overwritten, and OnVarianSaved receives the
 * working list if it is not empty.
 */
package com.alrozo.BARANG.VARIAN;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Collections;

public class DialogVarian implements OnNewVarianAdded {
    Activity activity;
    OnVarianSaved onVarianSaved;
    Button new_varian, terapkan_varian, batal_varian;
    Dialog varianDialog;
    RecyclerView rv_list_varian;
    /**
     * Working list for the open dialog; the adapter holds this same object, so changes show after
     * notifyDataSetChanged.
     */
    ArrayList<ListVarian> ListVarian;
    /**
     * The caller's list as passed, or null; it is written only on Terapkan.
     */
    ArrayList<ListVarian> listVarianAsal;
    Recycler_Varian adapter;

    /**
     * Only stores its arguments; nothing is shown until showDialog is called.
     */
    public DialogVarian(Activity activity, OnVarianSaved varianSaved) {
        this.activity = activity;
        onVarianSaved = varianSaved;
    }

    /**
     * Adds, edits, deletes and swaps work on a copy of the caller's list, which is written back
     * only when Terapkan is pressed. null starts an empty list.
     */
    public void showDialog(ArrayList<ListVarian> listVarianSaved) {
        listVarianAsal = listVarianSaved;
        if (listVarianSaved != null) {
            // Shallow copy: variant objects are shared, but edits replace entries with new
            // objects, so the caller's variants are not altered.
            ListVarian = new ArrayList<>(listVarianSaved);
        } else {
            ListVarian = new ArrayList<>();
        }
        varianDialog = new Dialog(activity);
        varianDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_add_varian, null);
        new_varian = dialogView.findViewById(R.id.new_varian);
        rv_list_varian = dialogView.findViewById(R.id.rv_list_varian);
        terapkan_varian = dialogView.findViewById(R.id.terapkan_varian);
        batal_varian = dialogView.findViewById(R.id.batal_varian);
        varianDialog.setContentView(dialogView);
        varianDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        varianDialog.setCancelable(false);
        varianDialog.show();
        // The list field is set above first because the adapter created in initializeNewButton
        // wraps it.
        initializeNewButton();
    }

    private void initializeNewButton() {
        new_varian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no variant passed the form adds, and the 0 index is not read.
                new DialogNewVarian(activity, DialogVarian.this, null, 0);
            }
        });
        adapter = new Recycler_Varian(ListVarian);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        rv_list_varian.setLayoutManager(layoutManager);
        rv_list_varian.setHasFixedSize(true);
        rv_list_varian.setAdapter(adapter);
        terapkan_varian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the caller passed null, nothing is written back, and the result reaches it
                // only through the callback.
                if (listVarianAsal != null) {
                    listVarianAsal.clear();
                    listVarianAsal.addAll(ListVarian);
                }
                // The callback runs only for a non-empty list; deleting every variant empties
                // listVarianAsal but sends no callback.
                if (!ListVarian.isEmpty()) {
                    // Passes the working list itself, not listVarianAsal, with tampil set to true.
                    onVarianSaved.listVarian(ListVarian, true);
                }
                varianDialog.dismiss();
            }
        });
        batal_varian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                varianDialog.dismiss();
            }
        });
    }

    @Override
    public void onVarianAdded(ListVarian varian) {
        // Appends at the end, so a new variant becomes main only when the list was empty.
        ListVarian.add(varian);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onVarianEdited(ListVarian varian,int pos) {
        // pos is the row index given when the edit form opened, and the entry there is replaced.
        ListVarian.set(pos,varian);
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds each variant to a card with delete, edit and make-main buttons, all acting on rvData,
     * which is the dialog's working list.
     */
    public class Recycler_Varian extends RecyclerView.Adapter<Recycler_Varian.ViewHolder> {

        private ArrayList<ListVarian> rvData;

        public Recycler_Varian(ArrayList<ListVarian> rvData) {
            this.rvData = rvData;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so a holder is reused only for the same
            // position.
            return position;
        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }

        @Override
        public Recycler_Varian.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_list_varian, parent, false);
            // Builds the DataViewHolder subtype, which finds the same views as ViewHolder.
            return new DataViewHolder(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(final Recycler_Varian.ViewHolder holder, final int position) {
            holder.judul_var.setText(rvData.get(position).getJudul());
            holder.harga_var.setText("Harga : " + GueUtils.getAngkaHarga(String.valueOf(rvData.get(position).getHarga_produk())));
            holder.stok_var.setText("Stok : " + rvData.get(position).getStok());
            holder.hapus_var.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion asks for confirmation, then removes the entry at the bound
                    // position. It then redraws all rows, which rebinds each remaining row with
                    // its new position.
                    new AlertDialog.Builder(activity)
                            .setMessage("Apa anda yakin ingin menghapus varian ini?")
                            .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    rvData.remove(position);
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("Batal", null)
                            .show();
                }
            });
            holder.edit_var.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bound variant and its index; the form returns them through
                    // onVarianEdited.
                    new DialogNewVarian(activity, DialogVarian.this, rvData.get(position), position);
                }
            });
            // Clears chips from an earlier bind before adding this variant's options, which are
            // shown read-only with the close icon disabled.
            holder.list_opsi.removeAllViews();
            for (String pilihan : rvData.get(position).getList_pilhan()) {
                Chip chipa = (Chip) activity.getLayoutInflater().inflate(R.layout.chip_layout, holder.list_opsi, false);
                chipa.setCloseIconEnabled(false);
                chipa.setText(pilihan);
                holder.list_opsi.addView(chipa);
            }
            holder.btn_utama.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row 0 is already main. For any other row, confirming swaps it with row 0;
                    // for example, making row 2 main moves the old main to row 2.
                    if (position!=0){
                    new AlertDialog.Builder(activity).setTitle("Jadikan sebagai varian utama?").setMessage("Varian ini akan ditampilkan sebagai harga utama pada produk.")
                            .setPositiveButton("OKE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Collections.swap(rvData, position, 0);
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("Batal", null).setIcon(R.drawable.ic_info_outline_48px).show();
                    }
                }
            });
            // The make-main button is hidden on the first row only.
            if (position == 0) {
                holder.btn_utama.setVisibility(View.GONE);
            } else {
                holder.btn_utama.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Holds the card's views, looked up once per created holder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView judul_var, harga_var, stok_var;
            ImageButton edit_var, hapus_var,btn_utama;
            ChipGroup list_opsi;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                judul_var = itemLayoutView.findViewById(R.id.judul_var);
                harga_var = itemLayoutView.findViewById(R.id.harga_var);
                stok_var = itemLayoutView.findViewById(R.id.stok_var);
                edit_var = itemLayoutView.findViewById(R.id.edit_var);
                hapus_var = itemLayoutView.findViewById(R.id.hapus_var);
                list_opsi = itemLayoutView.findViewById(R.id.list_opsi);
                btn_utama = itemLayoutView.findViewById(R.id.btn_utama);
            }
        }

        class DataViewHolder extends ViewHolder {
            public DataViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
