/*
 * Shows a list of list_instagram items as cards in a RecyclerView, and shows a loading row for
 * each null entry. Each item is drawn in one of two modes, picked by its selected flag. In pick
 * mode there is an image, a title and a checkbox, and toggling the checkbox adds or removes a JSON
 * object in arr, which getSelected returns. In edit mode there are fields for name, price, weight
 * and quantity, plus category and origin spinners, and every edit is written straight back into
 * the item. The constructor parses a JSON string into the spinner adapters and the index-to-id
 * maps that the spinner listeners use.
 */
package com.alrozo.INSTAGRAM;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recycler_Instagram extends RecyclerView.Adapter<Recycler_Instagram.ViewHolder> {
    /**
     * Keys are the loop index from initializeData, so spinner row n maps to the id of the nth
     * element of the matching JSON array.
     */
    LinkedHashMap<Integer, String> id_origin, id_Kategori;
    ArrayList<String> nama_kategori, nama_lokasi;
    ArrayAdapter<String> adapterKategori, adapterLokasi;
    /**
     * Raw JSON with "kategori" and "lokasi" arrays; when it is null, the maps, lists and adapters
     * all stay null.
     */
    String response_data;
    /**
     * One object per checked card, holding judul, url_gambar and deskripsi, shared by all rows and
     * returned as is by getSelected.
     */
    JSONArray arr = new JSONArray();

    /**
     * getItemViewType returns VIEW_TYPE_LOADING for a null entry in rvData and VIEW_TYPE_ITEM
     * otherwise.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private ArrayList<list_instagram> rvData;
    private Activity activity;

    /**
     * rvData holds the caller's list itself, so later calls to addData, addNullData and removeNull
     * change that same list.
     */
    public Recycler_Instagram(Activity activityInterface, ArrayList<list_instagram> data, String kategori) {
        rvData = data;
        activity = activityInterface;
        response_data = kategori;
        if (response_data != null) {
            initializeData(response_data);
        }
    }

    /**
     * Each section is built only when its first element's status is not "none". An empty array
     * makes getJSONObject(0) throw, and the catch below then ends parsing, so a failure in
     * "kategori" also leaves "lokasi" unparsed and its adapter null.
     */
    private void initializeData(String response_data) {
        try {
            id_Kategori = new LinkedHashMap<Integer, String>();
            id_origin = new LinkedHashMap<Integer, String>();
            nama_kategori = new ArrayList<>();
            nama_lokasi = new ArrayList<>();
            JSONObject jsonObj = new JSONObject(response_data);
            jsonObj.toString().replace("\\", "");
            JSONArray dataArray = jsonObj.getJSONArray("kategori");
            // Example: kategori [{"nama_kategori":"A","id_kategori":"7"}] gives nama_kategori
            // ["A"] and id_Kategori {0:"7"}.
            if (!dataArray.getJSONObject(0).optString("status").equals("none")) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObj = dataArray.getJSONObject(i);
                    nama_kategori.add(dataObj.optString("nama_kategori"));
                    id_Kategori.put(i, dataObj.optString("id_kategori"));
                }
                adapterKategori = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, nama_kategori);
                adapterKategori.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            }
            dataArray = jsonObj.getJSONArray("lokasi");
            if (!dataArray.getJSONObject(0).optString("status").equals("none")) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObj = dataArray.getJSONObject(i);
                    // The label joins three fields with ", ", e.g. "Toko, Bandung, Jawa Barat",
                    // while the map keeps only id_origin for that index.
                    nama_lokasi.add(dataObj.optString("nama_pengirim") + ", " + dataObj.optString("kota") + ", " + dataObj.optString("provinsi"));
                    id_origin.put(i, dataObj.optString("id_origin"));
                }
                adapterLokasi = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, nama_lokasi);
                adapterLokasi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;
        // viewType comes from getItemViewType, so null entries get the loading layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_insta, parent, false);
            vh = new DataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Loading rows have nothing to bind.
        if (holder instanceof DataViewHolder) {
            ViewHolder holder1 = holder;
            Picasso.with(activity).load(rvData.get(position).getGambar())
                    .placeholder(R.drawable.progress_image)
                    .into(holder1.gambar_instagram);
            holder1.judul_instagram.setText(rvData.get(position).getJudul());
            // selected and checkBoxSelected are Boolean objects unboxed here, so both must be
            // non-null for data rows.
            if (!rvData.get(position).getSelected()) {
                // The old listener is dropped before setChecked, so restoring a recycled row's
                // state does not fire the previous row's listener and change arr.
                holder1.check_pilih.setOnCheckedChangeListener(null);
                if (rvData.get(position).getCheckBoxSelected()) {
                    holder1.check_pilih.setChecked(true);
                } else {
                    holder1.check_pilih.setChecked(false);
                }
                // The listener captures this bind's position. Checking appends an object to arr,
                // and unchecking removes every arr entry whose url_gambar equals this item's image
                // URL.
                holder1.check_pilih.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            rvData.get(position).setCheckBoxSelected(true);
                            try {
                                JSONObject data = new JSONObject();
                                data.put("judul", rvData.get(position).getJudul());
                                data.put("url_gambar", rvData.get(position).getGambar());
                                data.put("deskripsi", rvData.get(position).getDeskripsi());
                                arr.put(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            rvData.get(position).setCheckBoxSelected(false);
                            try {
                                // Walking backwards keeps the indices still to be visited valid
                                // after a remove, so duplicates with the same URL are all removed.
                                for (int i = arr.length() - 1; i >= 0; i--) {
                                    if (arr.getJSONObject(i).optString("url_gambar").equals(rvData.get(position).getGambar())) {
                                        arr.remove(i);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // performClick toggles the checkbox, so a tap on the card goes through the same
                // listener as a tap on the box.
                holder1.cardview_instagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder1.check_pilih.performClick();
                    }
                });
            } else {
                // Edit mode hides the title and checkbox, shows the price block and clears the
                // card's tap handler left by an earlier pick-mode bind.
                holder1.judul_instagram.setVisibility(View.GONE);
                holder1.cardview_instagram.setOnClickListener(null);
                holder1.linier_harga.setVisibility(View.VISIBLE);
                holder1.check_pilih.setVisibility(View.GONE);
                holder1.spinner_kategori_insta.setAdapter(adapterKategori);
                holder1.spinner_pengiriman_insta.setAdapter(adapterLokasi);
                // Watchers from the previous bind are removed before the setText calls below.
                // Otherwise filling the fields would write this item's values into the previously
                // bound position and run its checks.
                holder1.nama_insta.removeTextChangedListener(holder1.namaWatcher);
                holder1.harga_insta.removeTextChangedListener(holder1.hargaWatcher);
                holder1.berat_insta.removeTextChangedListener(holder1.beratWatcher);
                holder1.jumlah_insta.removeTextChangedListener(holder1.jumlahWatcher);
                holder1.harga_insta.setCurrency("Rp");
                holder1.harga_insta.setDecimals(false);
                holder1.harga_insta.setSeparator(".");
                holder1.harga_insta.setSpacing(false);
                holder1.harga_insta.setText(rvData.get(position).getHarga());
                holder1.nama_insta.setText(rvData.get(position).getJudul());
                holder1.jumlah_insta.setText(rvData.get(position).getJumlah());
                holder1.berat_insta.setText(rvData.get(position).getBerat());

                // Each watcher is saved in the holder so the next bind can remove it. On empty
                // text it sets an error and requests focus, but still writes the empty value to
                // the item.
                holder1.nama_insta.addTextChangedListener(holder1.namaWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(s.toString().isEmpty()) {
                            holder1.nama_insta.setError("Masukkan nama barang");
                            holder1.nama_insta.requestFocus();
                        }
                        rvData.get(position).setJudul(s.toString());
                    }
                });

                holder1.harga_insta.addTextChangedListener(holder1.hargaWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The empty and "0" checks test the shown text, while the item receives
                        // getCleanIntValueString instead of s.
                        if(s.toString().isEmpty()) {
                            holder1.harga_insta.setError("Masukkan harga barang");
                            holder1.harga_insta.requestFocus();
                        } else if(s.toString().equals("0")) {
                            holder1.harga_insta.setError("Harga barang tidak boleh 0");
                            holder1.harga_insta.requestFocus();
                        }
                        rvData.get(position).setHarga(holder1.harga_insta.getCleanIntValueString());
                    }
                });

                holder1.berat_insta.addTextChangedListener(holder1.beratWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(s.toString().isEmpty()) {
                            holder1.berat_insta.setError("Masukkan berat barang");
                            holder1.berat_insta.requestFocus();
                        }
                        rvData.get(position).setBerat(s.toString());
                    }
                });

                holder1.jumlah_insta.addTextChangedListener(holder1.jumlahWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(s.toString().isEmpty()) {
                            holder1.jumlah_insta.setError("Masukkan jumlah barang");
                            holder1.jumlah_insta.requestFocus();
                        }
                        rvData.get(position).setJumlah(s.toString());
                    }
                });

                // The spinner index is turned into an id through the map, e.g. picking row 2
                // stores id_Kategori.get(2) in the item.
                holder1.spinner_kategori_insta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position2, long id) {
                        rvData.get(position).setId_kategori(id_Kategori.get(position2));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                holder1.spinner_pengiriman_insta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position2, long id) {
                        rvData.get(position).setId_origin(id_origin.get(position2));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // These run after the listeners are attached, so the saved positions are applied
                // and the listeners can write the matching ids into the item.
                holder1.spinner_pengiriman_insta.setSelection(rvData.get(position).getPosisi_origin());
                holder1.spinner_kategori_insta.setSelection(rvData.get(position).getPosisi_ketegori());
            }
        }
    }

    /**
     * Returns the shared arr itself, which still changes with later checkbox toggles.
     */
    public JSONArray getSelected() {
        return arr;
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rvData.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    public ArrayList<list_instagram> retrieveData() {
        return rvData;
    }

    /**
     * Appends a null entry so a loading row appears at the end. removeNull is meant to take it
     * away again.
     */
    public void addNullData() {
        rvData.add(null);
        notifyItemInserted(rvData.size() - 1);
    }

    /**
     * Removes whatever is last; after removal, size equals the old last index. Example: size 11
     * removes index 10, leaves size 10, then notifies position 10. An empty list throws here.
     */
    public void removeNull() {
        rvData.remove(rvData.size() - 1);
        notifyItemRemoved(rvData.size());
    }

    /**
     * Appends a page of items and refreshes every row.
     */
    public void addData(ArrayList<list_instagram> data) {
        rvData.addAll(data);
        this.notifyDataSetChanged();
    }

    /**
     * The id is the position, so an item's id changes whenever entries before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * The two subclasses let onBindViewHolder tell rows apart with instanceof. Both run the same
     * lookups, and on the loading layout, ids it lacks come back null from findViewById.
     */
    class ProgressViewHolder extends ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    class DataViewHolder extends ViewHolder {
        public DataViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView gambar_instagram;
        TextView judul_instagram;
        CheckBox check_pilih;
        LinearLayout linier_harga;
        EditTextCurrency harga_insta;
        EditText nama_insta;
        CardView cardview_instagram;
        EditText berat_insta, jumlah_insta;
        Spinner spinner_kategori_insta, spinner_pengiriman_insta;
        /**
         * These hold the watchers attached at the last bind, so onBindViewHolder can remove them
         * before rebinding.
         */
        TextWatcher namaWatcher, hargaWatcher, beratWatcher, jumlahWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            gambar_instagram = itemView.findViewById(R.id.gambar_instagram);
            judul_instagram = itemView.findViewById(R.id.judul_instagram);
            check_pilih = itemView.findViewById(R.id.check_pilih);
            linier_harga = itemView.findViewById(R.id.linier_harga);
            harga_insta = itemView.findViewById(R.id.harga_insta);
            nama_insta = itemView.findViewById(R.id.nama_insta);
            cardview_instagram = itemView.findViewById(R.id.cardview_instagram);
            berat_insta = itemView.findViewById(R.id.berat_insta);
            jumlah_insta = itemView.findViewById(R.id.jumlah_insta);
            spinner_kategori_insta = itemView.findViewById(R.id.spinner_kategori_insta);
            spinner_pengiriman_insta = itemView.findViewById(R.id.spinner_pengiriman_insta);
        }
    }
}
