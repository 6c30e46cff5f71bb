/*
 * Lists the store's display widgets in a RecyclerView, one card per list_tampilan entry, and opens
 * a settings dialog for the tapped widget. onCreateViewHolder inflates the card layout.
 * onBindViewHolder fills the card from the item at that position and attaches a click listener.
 * The listener picks a dialog by the item's tipe_tampilan string, passes the item's fields in a
 * Bundle, and shows the dialog through the fragmentManager field of the hosting activity. That
 * activity must therefore be a TampilanActivity that has already run onCreate.
 */
package com.alrozo.TOKO.TAMPILAN;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;

import java.util.ArrayList;
import java.util.Arrays;

public class Recycler_Tampilan extends RecyclerView.Adapter<Recycler_Tampilan.ViewHolder> {
    // mendeklarasikan variable
    private Activity activity;
    /**
     * Backing list stored as given, not copied; bind, click and getItemCount all index it
     * directly, so a change to it needs the usual RecyclerView notify calls before the cards
     * follow.
     */
    private ArrayList<list_tampilan> rvData;
    // konstruktor
    public Recycler_Tampilan(Activity activity, ArrayList<list_tampilan> rvData) {
        // The activity is kept only so click handlers can cast it to TampilanActivity and reach
        // its fragmentManager.
        this.rvData     = rvData;
        this.activity   = activity;
    }

    /**
     * Caches the card and its four TextViews once per inflated view, so rebinding a recycled card
     * does not repeat the findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        // variable pada view holder
        CardView    card_tampilan;
        TextView    txt_tipe_tampilan, txt_info_1, txt_info_2, txt_urutan;
        public ViewHolder(View v){
            super(v);
            // inisialisasi variable
            card_tampilan       = (CardView)    v.findViewById(R.id.card_tampilan);
            txt_tipe_tampilan   = (TextView)    v.findViewById(R.id.txt_tipe_tampilan);
            txt_info_1          = (TextView)    v.findViewById(R.id.txt_info_1);
            txt_info_2          = (TextView)    v.findViewById(R.id.txt_info_2);
            txt_urutan          = (TextView)    v.findViewById(R.id.txt_urutan);
        }
    }

    @Override
    public Recycler_Tampilan.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; parent is still
        // passed so the card's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_list_tampilan , parent, false);
        // DataViewHolder adds nothing to ViewHolder, so it satisfies the declared return type and
        // binds the same way.
        return new DataViewHolder(view);
    }

    /**
     * Every field is set on each bind because holders are reused, and txt_info_2 is cleared first
     * so a recycled card does not keep an orientation line from an earlier item. The order number
     * is shown one-based: an urutan of 0 displays as "1".
     */
    @Override
    public void onBindViewHolder(Recycler_Tampilan.ViewHolder holder, final int position) {
        // label
        String label_tipe = null;

        // nomor urutan tampilan
        holder.txt_urutan.setText(String.valueOf(rvData.get(position).getUrutan()+1));

        // kondisi
        holder.txt_info_2.setText("");
        // Only unggulan, kostum_menu, kategori and digital add an orientation line; a type
        // matching no case leaves label_tipe null and txt_info_2 empty.
        switch (rvData.get(position).getTipe_tampilan()){
            case "unggulan":
                holder.txt_info_2.setText("Orientasi : " + rvData.get(position).getOrientasi());
                label_tipe = "Produk Unggulan";
                break;
            case "flashsale":
                label_tipe = "Flashsale";
                break;
            case "slide":
                label_tipe = "Slide";
                break;
            case "kostum_menu":
                holder.txt_info_2.setText("Orientasi : " + rvData.get(position).getOrientasi());
                label_tipe = "Kostum Halaman";
                break;
            case "html":
                label_tipe = "Kode HTML";
                break;
            case "store":
                label_tipe = "Script From Store";
                break;
            case "kategori_produk":
                label_tipe = "Kategori + Produk";
                break;
            case "kategori":
                holder.txt_info_2.setText("Orientasi : " + rvData.get(position).getOrientasi());
                label_tipe = "List Kategori";
                break;
            case "digital":
                holder.txt_info_2.setText("Orientasi : " + rvData.get(position).getOrientasi());
                label_tipe = "Produk Digital";
                break;
        }
        // Applied after the switch so every case only has to choose the label text.
        holder.txt_tipe_tampilan.setText(label_tipe);
        // Ustawienie danych
        holder.txt_info_1.setText(rvData.get(position).getInfo_1());
        // onclick
        holder.card_tampilan.setOnClickListener(new View.OnClickListener(){
            // position is captured when the card is bound, so the click reads whatever item sits
            // at that index of rvData at click time.
            @Override
            public void onClick(View v) {
                // berdasarkan jenis tampilan, ketika card di klik
                switch (rvData.get(position).getTipe_tampilan()){
                    // The types differ in how list_data is passed: kategori_produk, slide,
                    // kostum_menu and unggulan send data_tampilan split into a string list,
                    // flashsale and digital send it as one raw string, and store and html send
                    // only id_tampilan.
                    case "kategori_produk":
                        // Any exception while building the bundle or showing the dialog is caught,
                        // including a ClassCastException when activity is not a TampilanActivity;
                        // the click then has no visible effect.
                        try{
                            DialogKategoriProduk dialogKategoriProduk     = new DialogKategoriProduk();
                            Bundle bundle                                   = new Bundle();
                            // The split drops whitespace around each comma, so "12 , 7,9" becomes
                            // ["12","7","9"]; an empty data_tampilan gives a one-element list
                            // holding an empty string.
                            bundle.putStringArrayList("list_data", new ArrayList<>(Arrays
                                    .asList(rvData.get(position).getData_tampilan().split("\\s*,\\s*"))));
                            bundle.putString("nama_widget", rvData.get(position).getInfo_1());
                            bundle.putString("id_tampilan", rvData.get(position).getId_tampilan());
                            bundle.putString("data_setting", rvData.get(position).getData_setting());
                            bundle.putString("orientasi", rvData.get(position).getOrientasi());
                            dialogKategoriProduk.setArguments(bundle);
                            // The tag given to show names the dialog inside the activity's
                            // FragmentManager; several types share the tag "kategori".
                            dialogKategoriProduk.show( ((TampilanActivity) activity).fragmentManager , "kategori");
                        }catch (Exception e){

                        }
                        break;
                    case "flashsale":
                        try{
                            DialogFlashsale dialogFlashsale = new DialogFlashsale();
                            Bundle bundle = new Bundle();
                            // Stored with putString, so DialogFlashsale must read list_data as a
                            // String; getStringArrayList on this key would not return the value.
                            bundle.putString("list_data", rvData.get(position).getData_tampilan());
                            bundle.putString("nama_widget", rvData.get(position).getInfo_1());
                            bundle.putString("id_tampilan", rvData.get(position).getId_tampilan());
                            bundle.putString("data_setting", rvData.get(position).getData_setting());
                            bundle.putString("orientasi", rvData.get(position).getOrientasi());
                            dialogFlashsale.setArguments(bundle);
                            dialogFlashsale.show( ((TampilanActivity) activity).fragmentManager , "kategori");
                        }catch (Exception e){

                        }
                        break;
                    case "slide":
                        try{
                            DialogSlide dialogSlide     = new DialogSlide();
                            Bundle bundle               = new Bundle();
                            bundle.putStringArrayList("list_data", new ArrayList<>(Arrays
                                    .asList(rvData.get(position).getData_tampilan().split("\\s*,\\s*"))));
                            bundle.putString("nama_widget", rvData.get(position).getInfo_1());
                            bundle.putString("id_tampilan", rvData.get(position).getId_tampilan());
                            bundle.putString("data_setting", rvData.get(position).getData_setting());
                            // Slide is the only list-based type that sends no orientasi key.
                            dialogSlide.setArguments(bundle);
                            dialogSlide.show( ((TampilanActivity) activity).fragmentManager ,  "slide");
                        }catch (Exception e){

                        }
                        break;
                    case "kategori":
                        try{
                            DialogListKategori dialogListKategori     = new DialogListKategori();
                            Bundle bundle                               = new Bundle();
                            // List Kategori gets no list_data at all, only name, orientation, id
                            // and settings.
                            bundle.putString("nama_widget", rvData.get(position).getInfo_1());
                            bundle.putString("orientasi", rvData.get(position).getOrientasi());
                            bundle.putString("id_tampilan", rvData.get(position).getId_tampilan());
                            bundle.putString("data_setting", rvData.get(position).getData_setting());
                            dialogListKategori.setArguments(bundle);
                            dialogListKategori.show( ((TampilanActivity) activity).fragmentManager ,
                                    "kategori");
                        }catch (Exception e){

                        }
                        break;
                    case "store":
                        try{
                            DialogStoreScript dialogStoreScript  = new DialogStoreScript();
                            Bundle bundle                           = new Bundle();
                            // Script and HTML dialogs receive only the widget id.
                            bundle.putString("id_tampilan", rvData.get(position).getId_tampilan());
                            dialogStoreScript.setArguments(bundle);
                            dialogStoreScript.show( ((TampilanActivity) activity).fragmentManager ,
                                    "script_tampilan");
                        }catch (Exception e){

                        }
                        break;
                    case "html":
                        try{
                            DialogHTML dialogHTML   = new DialogHTML();
                            Bundle bundle              = new Bundle();
                            // Same single-key bundle as the store case, shown under its own tag.
                            bundle.putString("id_tampilan", rvData.get(position).getId_tampilan());
                            dialogHTML.setArguments(bundle);
                            dialogHTML.show( ((TampilanActivity) activity).fragmentManager ,   "html");
                        }catch (Exception e){

                        }
                        break;
                    case "kostum_menu":
                        try{
                            DialogKostum dialogKostum   = new DialogKostum();
                            Bundle bundle               = new Bundle();
                            bundle.putStringArrayList("list_data", new ArrayList<>(Arrays
                                    .asList(rvData.get(position).getData_tampilan().split("\\s*,\\s*"))));
                            bundle.putString("nama_widget", rvData.get(position).getInfo_1());
                            bundle.putString("orientasi", rvData.get(position).getOrientasi());
                            bundle.putString("id_tampilan", rvData.get(position).getId_tampilan());
                            bundle.putString("data_setting", rvData.get(position).getData_setting());
                            dialogKostum.setArguments(bundle);
                            dialogKostum.show( ((TampilanActivity) activity).fragmentManager ,     "kostum");
                        }catch (Exception e){

                        }
                        break;
                    case "unggulan":
                        try{
                            DialogProdukUnggulan dialogProdukUnggulan    = new DialogProdukUnggulan();
                            Bundle bundle                                   = new Bundle();
                            bundle.putStringArrayList("list_data", new ArrayList<>(Arrays
                                    .asList(rvData.get(position).getData_tampilan().split("\\s*,\\s*"))));
                            bundle.putString("nama_widget", rvData.get(position).getInfo_1());
                            bundle.putString("orientasi", rvData.get(position).getOrientasi());
                            // Unggulan alone also receives urutan, as the raw zero-based value: an
                            // item shown as "1" on its card passes "0" here.
                            bundle.putString("urutan", String.valueOf(rvData.get(position).getUrutan()));
                            bundle.putString("id_tampilan", rvData.get(position).getId_tampilan());
                            bundle.putString("data_setting", rvData.get(position).getData_setting());
                            dialogProdukUnggulan.setArguments(bundle);
                            dialogProdukUnggulan.show( ((TampilanActivity) activity).fragmentManager ,
                                    "unggulan");
                        }catch (Exception e){

                        }
                        break;
                    case "digital":
                        try{
                            DialogProdukDigital dialogProdukDigital    = new DialogProdukDigital();
                            Bundle bundle                                  = new Bundle();
                            // Like flashsale, passed as one unsplit string under list_data.
                            bundle.putString("list_data", rvData.get(position).getData_tampilan());
                            bundle.putString("nama_widget", rvData.get(position).getInfo_1());
                            bundle.putString("id_tampilan", rvData.get(position).getId_tampilan());
                            bundle.putString("data_setting", rvData.get(position).getData_setting());
                            bundle.putString("orientasi", rvData.get(position).getOrientasi());
                            dialogProdukDigital.setArguments(bundle);
                            dialogProdukDigital.show( ((TampilanActivity) activity).fragmentManager ,
                                    "digital");
                        }catch (Exception e){

                        }
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows rvData's current size, so items added to the list count as soon as the
        // adapter is notified.
        return rvData.size();
    }

    /**
     * Adds no fields or behaviour; it is the concrete holder that onCreateViewHolder creates.
     */
    class DataViewHolder extends Recycler_Tampilan.ViewHolder{
        public DataViewHolder(View itemView){
            super(itemView);
        }
    }

}
