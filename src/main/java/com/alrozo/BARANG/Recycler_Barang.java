/*
 * Adapter that shows products in a grid or list layout, with infinite scrolling, bulk selection,
 * editing, duplication and deletion. A null entry in rvData marks the loading row: getItemViewType
 * maps it to the loading layout, and addNullData and removeNull add and drop it around a page
 * fetch before addData appends the next page. Long-pressing a card stores its product id in
 * id_barang. Because the long-click handler returns false, Android then opens the context menu,
 * whose Duplicate and Delete actions read that stored id. Delete posts the id to the server and
 * reports success through CallbackHapus.
 */
package com.alrozo.BARANG;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

public class Recycler_Barang extends RecyclerView.Adapter<Recycler_Barang.ViewHolder> implements View.OnCreateContextMenuListener {

    /**
     * Shared with the caller: addData and the placeholder methods change this list in place, and
     * setRvData swaps it without notifying the adapter, so the caller must refresh the view
     * afterwards.
     */
    private ArrayList<list_barang> rvData;

    private Activity activity;
    /**
     * When true, bound cards show a checkbox and a tap toggles selection instead of opening the
     * editor; the flag is read only during binding, so a change shows only on rows bound after it.
     */
    public Boolean edit_bulk = false;

    GridLayoutManager grid;

    /**
     * 0 selects the grid card layout; any other value selects the list card layout.
     */
    int list_type;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private CallbackHapus mCallback;

    public interface CallbackHapus {
        void onDeleted();
    }

    /**
     * Every row view registers the adapter as its context-menu creator, so a long press on any row
     * can open the Duplicate/Delete menu.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView barang_jumlah;
        TextView barang_harga;
        TextView barang_nama;
        ImageView gambar_barang;
        CardView cardview_list_barang;
        CheckBox pilih_barang;

        public ViewHolder(@NonNull View v) {
            super(v);
            v.setOnCreateContextMenuListener(Recycler_Barang.this);
            cardview_list_barang = (CardView) v.findViewById(R.id.cardview_list_barang);
            barang_jumlah = (TextView) v.findViewById(R.id.nama_bank_otomatis);
            barang_harga = (TextView) v.findViewById(R.id.barang_harga);
            barang_nama = (TextView) v.findViewById(R.id.nama_member_lihat);
            gambar_barang = (ImageView) v.findViewById(R.id.gambar_user);
            pilih_barang = (CheckBox) v.findViewById(R.id.pilih_barang);
        }
    }

    public Recycler_Barang(Activity a, ArrayList<list_barang> rv, int list_type, GridLayoutManager gridlayout, CallbackHapus callback) {
        this.rvData = rv;
        activity = a;
        grid = gridlayout;
        this.list_type = list_type;
        mCallback = callback;

    }

    public void setRvData(ArrayList<list_barang> aa) {
        this.rvData = aa;
    }

    @NonNull
    @Override
    public Recycler_Barang.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view;
            if (list_type == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_grid_barang, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_barang, parent, false);
            }
            return new DataViewHolder(view);
        } else {
            // The span lookup is installed when a loading holder is created; it makes the loading
            // row fill every column of the grid, while each product card takes one span.
            if (grid != null) {
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return (getItemViewType(position) == VIEW_TYPE_LOADING) ? grid.getSpanCount() : 1;
                    }
                });
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    /**
     * Id of the last long-pressed product, written by the long-click handler just before the
     * context menu opens; both menu actions act on this value.
     */
    String id_barang;

    public void setId_barang(String id_barang) {
        this.id_barang = id_barang;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Pilih Aksi");
        // Duplicate opens addBarang with the stored id under "duplikat"; the result returns to the
        // activity under request code 400, the same code the edit screen uses.
        menu.add(0, 1, 0, "Duplikat Produk").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(activity, addBarang.class);
                i.putExtra("duplikat", id_barang);
                activity.startActivityForResult(i, 400);
                return false;
            }
        });
        menu.add(0, 1, 1, "Hapus Produk").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Deletion runs only after confirmation in a dialog; Batal closes the dialog and
                // changes nothing.
                new AlertDialog.Builder(activity)
                        .setTitle("Hapus Produk")
                        .setMessage("Apa anda yakin ingin menghapus produk ini?")
                        .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                hapusBarang();
                            }
                        })
                        .setNegativeButton("Batal", null).setIcon(R.drawable.ic_warning_48px).show();

                return false;
            }
        });
    }

    private void hapusBarang() {
        // A request is sent only when the id is non-null and consists only of digits; otherwise
        // the method does nothing.
        if (id_barang != null && TextUtils.isDigitsOnly(id_barang)) {
            HashMap<String, String> params = new HashMap<>();

            params.put("url", activity.getString(R.string.endpoint) + "barang/hapus_produk.php");
            params.put("id_barang", id_barang);

            // When the response passes GueUtils.cekStatusRespon, the owner is told through
            // onDeleted so it can reload; otherwise an error toast is shown. A timeout triggers no
            // action here.
            new HttpRequesterNew(activity, params, 1, new AsyncTaskCompleteListener() {
                @Override
                public void onTaskCompleted(String result, int tipe_req) {
                    if (GueUtils.cekStatusRespon(result)) {
                        mCallback.onDeleted();
                    } else {
                        Toasty.error(activity, "Produk gagal dihapus", Toast.LENGTH_SHORT, true).show();
                    }
                }

                @Override
                public void onTimeOut(int tipe_req) {

                }
            });
            GueUtils.showSimpleProgressDialog(activity, "", "Menghapus data produk", false);
        }
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull Recycler_Barang.ViewHolder holder, int position) {
        if (holder instanceof Recycler_Barang.DataViewHolder) {
            if (edit_bulk) {
                // The listener is attached before setChecked so that a recycled holder's old
                // listener cannot write this row's state into a different product; here it only
                // stores back the value the model already holds.
                holder.pilih_barang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // getAdapterPosition is read at click time because the position passed
                            // to onBindViewHolder can be stale after rows are inserted or removed.
                            rvData.get(holder.getAdapterPosition()).setChecked(true);
                        } else {
                            rvData.get(holder.getAdapterPosition()).setChecked(false);
                        }
                    }
                });
                holder.pilih_barang.setVisibility(View.VISIBLE);
                if (rvData.get(position).getChecked()) {
                    holder.pilih_barang.setChecked(true);
                } else {
                    holder.pilih_barang.setChecked(false);
                }
                // In bulk mode a tap on the card toggles the checkbox, which in turn updates the
                // product through the listener above.
                holder.cardview_list_barang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.pilih_barang.isChecked()) {
                            holder.pilih_barang.setChecked(false);
                        } else {
                            holder.pilih_barang.setChecked(true);
                        }
                    }
                });
            } else {
                holder.pilih_barang.setVisibility(View.GONE);
                holder.cardview_list_barang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Outside bulk mode a tap opens editBarang for this product, with request
                        // code 400.
                        Intent i = new Intent(activity, editBarang.class);
                        i.putExtra("id_barang", rvData.get(holder.getAdapterPosition()).getId_barang());
                        activity.startActivityForResult(i, 400);
                    }
                });
            }


            holder.barang_nama.setText(rvData.get(position).getNama_barang());
            holder.barang_jumlah.setText("Stok " + rvData.get(position).getJumlah());
            holder.barang_harga.setText(GueUtils.getAngkaHarga(rvData.get(position).getHarga_barang()));
            // Both the literal text "null" and an empty string count as no image. In that case any
            // pending Picasso load for this recycled view is cancelled and the image is cleared,
            // so the previous product's picture does not remain.
            if (!rvData.get(position).getGambar_barang().equals("null") && !rvData.get(position).getGambar_barang().equals("")) {
                Picasso.with(activity).load(rvData.get(position).getGambar_barang()).placeholder(R.drawable.progress_image).fit().into(holder.gambar_barang);
            } else {
                Picasso.with(activity).cancelRequest(holder.gambar_barang);
                holder.gambar_barang.setImageDrawable(null);
            }

            // Returning false lets the long press go on to open the context menu after the id is
            // recorded.
            holder.cardview_list_barang.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setId_barang(rvData.get(holder.getAdapterPosition()).getId_barang());
                    return false;
                }
            });

            // A stock of "0" decides the card colour first; only when stock is not "0" do dihapus
            // values "2" and "3" pick their own colours, and any other value gets the default
            // colour.
            if (rvData.get(position).getJumlah().equals("0")) {
                holder.cardview_list_barang.setCardBackgroundColor(Color.parseColor("#FCE4EC"));
            } else {
                if (rvData.get(position).getDihapus().equals("2")) {
                    holder.cardview_list_barang.setCardBackgroundColor(Color.parseColor("#fcfbe4"));
                } else if (rvData.get(position).getDihapus().equals("3")) {
                    holder.cardview_list_barang.setCardBackgroundColor(Color.parseColor("#f2aeae"));
                } else {
                    holder.cardview_list_barang.setCardBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading placeholder; every other entry is a product card.
        return (rvData.get(position) != null) ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    /**
     * Appends the loading placeholder at the end and notifies only that insertion; call it before
     * requesting the next page.
     */
    public void addNullData() {
        rvData.add(null);
        notifyItemInserted(rvData.size() - 1);
    }

    /**
     * Expects the last entry to be the placeholder from addNullData. After removal the size equals
     * the removed index: 11 entries with the placeholder at 10 leave a size of 10, so
     * notifyItemRemoved(size) names the correct row.
     */
    public void removeNull() {
        rvData.remove(rvData.size() - 1);
        notifyItemRemoved(rvData.size());
    }

    /**
     * Appends a page in place and redraws every row; call removeNull first so the placeholder does
     * not end up in the middle of the list.
     */
    public void addData(ArrayList<list_barang> arrayList) {
        rvData.addAll(arrayList);
        notifyDataSetChanged();
    }

    /**
     * The two holder subclasses only mark the kind of row; onBindViewHolder fills a row only when
     * its holder is a DataViewHolder.
     */
    class DataViewHolder extends Recycler_Barang.ViewHolder {
        public DataViewHolder(@NonNull View v) {
            super(v);
        }
    }

    class ProgressViewHolder extends Recycler_Barang.ViewHolder {
        public ProgressViewHolder(@NonNull View v) {
            super(v);
        }
    }

}
