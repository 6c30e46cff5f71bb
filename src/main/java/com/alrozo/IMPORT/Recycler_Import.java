/*
 * Shows each list_import entry as an editable product card, with name, weight, price, stock, a row
 * of images and two spinners for category and shipping origin. Every edit is written straight back
 * into the same list_import objects, through TextWatchers on the fields and selection listeners on
 * the spinners, so retrieveData returns the edited list. The two LinkedHashMaps link spinner
 * positions to id strings. Binding looks up the position whose value matches the row's stored id
 * and selects it, and a selection stores the id for the chosen position. Each watcher is kept on
 * its holder so the next bind can detach it before refilling the fields.
 */
package com.alrozo.IMPORT;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Recycler_Import extends RecyclerView.Adapter<Recycler_Import.ViewHolder> {
    /**
     * Held by reference; the watchers and listeners change its elements in place, and retrieveData
     * hands back this same list.
     */
    private ArrayList<list_import> rvData;
    private Activity activity;
    /**
     * The same two adapters are set on the spinners of every card.
     */
    ArrayAdapter<String> adapterKategori, adapterLokasi;
    /**
     * Keys are spinner positions and values are id strings; for example, if id_Kategori maps 2 to
     * "15" and a row's id_kategori is "15", binding selects position 2, and choosing position 2
     * stores "15".
     */
    LinkedHashMap<Integer, String> id_origin, id_Kategori;

    public Recycler_Import(Activity activity, ArrayList<list_import> rvData,
                           ArrayAdapter<String> adapterKategori, ArrayAdapter<String> adapterLokasi,
                           LinkedHashMap<Integer, String> id_Kategori, LinkedHashMap<Integer, String> id_origin){

        this.rvData = rvData;
        this.activity = activity;
        this.adapterKategori = adapterKategori;
        this.adapterLokasi = adapterLokasi;
        this.id_origin = id_origin;
        this.id_Kategori = id_Kategori;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // create a new view
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_import, parent, false);

        return new DataViewHolder(v);
    }

    /**
     * Adds nothing to ViewHolder; it exists only as the concrete type that onCreateViewHolder
     * returns.
     */
    class DataViewHolder extends ViewHolder {

        public DataViewHolder(View itemView) {
            super(itemView);

        }

    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Watchers must be detached before setText, otherwise on a recycled holder the previous
        // row's watchers would fire and copy this row's text, error messages and focus requests
        // into the previous row's data.
        holder.nama_import.removeTextChangedListener(holder.namaWatcher);
        holder.harga_import.removeTextChangedListener(holder.hargaWatcher);
        holder.berat_import.removeTextChangedListener(holder.beratWatcher);
        holder.jumlah_import.removeTextChangedListener(holder.jumlahWatcher);
        // Numbered from one, so position 0 is titled "PRODUK 1".
        holder.judul_nomor_import.setText("PRODUK "+String.valueOf(position+1));
        holder.nama_import.setText(rvData.get(position).getNama_barang());

        holder.berat_import.setText(rvData.get(position).getBerat());
        holder.harga_import.setText(rvData.get(position).getHarga_barang());
        holder.jumlah_import.setText(rvData.get(position).getJumlah_stok());

        // Converts dp to pixels; at density 2.0 each image is a 180 by 180 pixel square with 16
        // pixels of padding on each side.
        final int IMAGE_WIDTH = (int) (90 * activity.getResources().getDisplayMetrics().density);
        final int IMAGE_PADDING = (int) (8 * activity.getResources().getDisplayMetrics().density);

        ImageView iv;
        List<String> fname = rvData.get(position).getGambar();
        // A recycled holder still has the previous row's images, so they are cleared before
        // rebuilding.
        holder.linier_gambar.removeAllViews();
        // One ImageView is added for every entry, so an empty string still takes up a blank slot;
        // it just never loads anything.
        for (int i = 0; i<fname.size();i++){
            iv = new ImageView(activity);
            iv.setLayoutParams(new LinearLayout.LayoutParams(IMAGE_WIDTH, IMAGE_WIDTH));
            iv.setPadding(IMAGE_PADDING, IMAGE_PADDING, IMAGE_PADDING, IMAGE_PADDING);

            holder.linier_gambar.addView(iv);

            if (!fname.get(i).equals("")){
                // The progress_image placeholder shows until the load finishes, and fit() scales
                // the image to the 90 dp box set by the layout params.
                Picasso.with(activity).load(fname.get(i)).placeholder(R.drawable.progress_image).fit().into(iv);
            }
        }


        holder.spinner_kategori_import.setAdapter(adapterKategori);
        holder.spinner_pengiriman_import.setAdapter(adapterLokasi);
        // setAdapter goes back to the first entry, so a row drawn again selects the ids stored for
        // it, and the listeners below store those same ids.
        for (Map.Entry<Integer, String> kategori : id_Kategori.entrySet()) {
            // A LinkedHashMap iterates in insertion order and the loop does not stop at a match,
            // so if several keys share the id the last one wins; with no match the spinner stays
            // where setAdapter left it.
            if (kategori.getValue().equals(rvData.get(position).getId_kategori())) {
                holder.spinner_kategori_import.setSelection(kategori.getKey());
            }
        }
        for (Map.Entry<Integer, String> origin : id_origin.entrySet()) {
            if (origin.getValue().equals(rvData.get(position).getId_origin())) {
                holder.spinner_pengiriman_import.setSelection(origin.getKey());
            }
        }

        // The new watcher is stored on the holder in the same expression, so the next bind of this
        // holder can remove it. The position it writes to is the one captured at this bind.
        holder.nama_import.addTextChangedListener(holder.namaWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty name shows an error and takes focus, but the empty string is still
                // stored.
                if (s.toString().isEmpty()){
                    holder.nama_import.setError("Masukkan nama barang");
                    holder.nama_import.requestFocus();
                }
                rvData.get(position).setNama_barang(s.toString());
            }
        });

        holder.harga_import.addTextChangedListener(holder.hargaWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both checks only flag the field; the value is stored below whether or not it
                // passed.
                if (s.toString().isEmpty()){
                    holder.harga_import.setError("Masukkan harga barang");
                    holder.harga_import.requestFocus();
                }else{
                    if (s.toString().equals("0")){
                        holder.harga_import.setError("Harga barang tidak boleh 0");
                        holder.harga_import.requestFocus();
                    }
                }
                // Stores the result of getCleanIntValueString rather than the field's text, which
                // this holder sets up with the "Rp" currency and the "." separator.
                rvData.get(position).setHarga_barang(holder.harga_import.getCleanIntValueString());
            }
        });

        holder.berat_import.addTextChangedListener(holder.beratWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()){
                    holder.berat_import.setError("Masukkan berat barang");
                    holder.berat_import.requestFocus();
                }

                // Weight is stored as the raw typed string with no numeric parsing.
                rvData.get(position).setBerat(s.toString());
            }
        });

        holder.jumlah_import.addTextChangedListener(holder.jumlahWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()){
                    holder.jumlah_import.setError("Masukkan jumlah barang");
                    holder.jumlah_import.requestFocus();
                }
                // Stock count is also stored as the raw typed string.
                rvData.get(position).setJumlah_stok(s.toString());
            }
        });

        holder.spinner_kategori_import.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // The position i is used as a map key; get returns null for a position with no
                // key, and that null is stored.
                rvData.get(position).setId_kategori(id_Kategori.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        holder.spinner_pengiriman_import.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Same lookup as the category spinner, using the origin map.
                rvData.get(position).setId_origin(id_origin.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Shows the free-tier label when GueUtils.tipePremium returns "free".
        if (GueUtils.tipePremium(activity).equals("free")){
            holder.import_status_free.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    /**
     * Returns the live list, including every edit made through the cards so far.
     */
    public ArrayList<list_import> retrieveData() {
        return rvData;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        CardView cardview_import;
        TextView judul_nomor_import, import_status_free;
        EditText nama_import, berat_import, jumlah_import;
        LinearLayout linier_gambar;
        EditTextCurrency harga_import;
        Spinner spinner_kategori_import, spinner_pengiriman_import;
        TextWatcher namaWatcher, hargaWatcher, beratWatcher, jumlahWatcher;

        public ViewHolder(View itemView) {
            super(itemView);

            judul_nomor_import = (TextView) itemView.findViewById(R.id.judul_nomor_import);
            harga_import = (EditTextCurrency) itemView.findViewById(R.id.harga_import);

            // Formatting is set once, when the holder is created, so binds do not repeat it.
            harga_import.setCurrency("Rp");
            harga_import.setDecimals(false);
            harga_import.setSeparator(".");
            harga_import.setSpacing(false);

            linier_gambar = (LinearLayout) itemView.findViewById(R.id.linier_gambar_import);
            nama_import = (EditText) itemView.findViewById(R.id.nama_import);
            cardview_import = (CardView) itemView.findViewById(R.id.cardview_import);
            berat_import = (EditText) itemView.findViewById(R.id.berat_import);
            jumlah_import = (EditText) itemView.findViewById(R.id.jumlah_import);
            spinner_kategori_import = (Spinner) itemView.findViewById(R.id.spinner_kategori_import);
            spinner_pengiriman_import = (Spinner) itemView.findViewById(R.id.spinner_pengiriman_import);

            import_status_free = (TextView) itemView.findViewById(R.id.import_status_free);

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
