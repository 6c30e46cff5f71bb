/*
 * Shows a full-screen DialogFragment for editing a product-detail HTML page and an ordered list of
 * custom menu entries, then saving both to the server. onStart sends load request 1 once, and
 * onTaskCompleted fills the editor and the list and only then wires the save icon. Saving checks
 * the premium tier, caps the HTML length, serialises the list and posts it as request 2. This
 * fragment owns the ArrayList: the adapter reads and reorders it through
 * getList_menu_kostum_produk, and DialogAddMenuKostumProduk appends to it through OnNewListAdded.
 */
package com.alrozo.TOKO.BRANDING.KostumDetailProduk;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogKostumDetailProduk extends DialogFragment implements AsyncTaskCompleteListener, OnNewListMenuAdded {
    Button btn_add_menu_produk, btn_tutorial_kostumproduk,btn_expand_kostummenu;
    EditText editor_html_detailproduk;
    RecyclerView rv_list_menu_kostumproduk;
    Recycle_ListMenuKostum adapter;
    ArrayList<list_menu_kostum_produk> list_menu_kostum_produk;
    CardView card_warning_javascript;
    ExpandableLayout layout_kostum_menu;
    ImageView simpan_kostum_produk;
    /**
     * Guards against sending the load request again each time onStart runs, for example after
     * returning from the browser.
     */
    Boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        View view = layoutInflater.inflate(R.layout.a_dialog_detail_produk, viewGroup, false);

        simpan_kostum_produk = view.findViewById(R.id.simpan_kostum_produk);
        editor_html_detailproduk = view.findViewById(R.id.editor_html_detailproduk);
        card_warning_javascript = view.findViewById(R.id.card_warning_javascript);
        btn_tutorial_kostumproduk = view.findViewById(R.id.btn_tutorial_kostumproduk);
        layout_kostum_menu = view.findViewById(R.id.layout_kostum_menu);
        btn_expand_kostummenu = view.findViewById(R.id.btn_expand_kostummenu);
        rv_list_menu_kostumproduk = view.findViewById(R.id.rv_list_menu_kostumproduk);
        btn_add_menu_produk = view.findViewById(R.id.btn_add_menu_produk);


        //TOMBOL UNTUK BUKA MENU KOSTUM
        btn_expand_kostummenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the expandable section that holds the menu list and the add button.
                layout_kostum_menu.toggle();
            }
        });

        //LINK TUTORIAL
        btn_tutorial_kostumproduk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://docs.example/override_detail_produk");
                // Opens the tutorial page in whatever app handles ACTION_VIEW for that URI.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        //MENAMBAH MENU
        btn_add_menu_produk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This fragment is passed as the callback, so a confirmed entry comes back through
                // OnNewListAdded.
                DialogAddMenuKostumProduk dialogMenuKostumProduk = new DialogAddMenuKostumProduk(getActivity(), DialogKostumDetailProduk.this);
                dialogMenuKostumProduk.showDialog();
            }
        });

        ImageButton imgClose = view.findViewById(R.id.button_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The list and the adapter are created here, but the adapter is attached to the
        // RecyclerView only when the load response arrives.
        list_menu_kostum_produk = new ArrayList<list_menu_kostum_produk>();
        adapter = new Recycle_ListMenuKostum(this);

        return view;
    }

    /**
     * Returns the live list, not a copy; the adapter removes and swaps its entries directly, and
     * that order is what buatJSONKerangka saves.
     */
    public ArrayList<list_menu_kostum_produk> getList_menu_kostum_produk() {
        return list_menu_kostum_produk;
    }

    @Override
    public void onTaskCompleted(String response, int request) {
        if (request == 1){
            try{
                if (adapter != null){
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    rv_list_menu_kostumproduk.setLayoutManager(mLayoutManager);
                    rv_list_menu_kostumproduk.setHasFixedSize(true);
                    rv_list_menu_kostumproduk.setAdapter(adapter);
                }
                loaded = true;

                // A parse error here falls to the outer catch, which shows a load failure.
                JSONObject resp = new JSONObject(response);
                // Skips filling the views once the fragment is detached, since getActivity then
                // returns null.
                if (getActivity() != null && adapter != null){
                    if (resp.optString("status").equals("ok")){
                        //HALAMAN KUTUMISASI
                        if (resp.has("data_html")){
                            editor_html_detailproduk.setText(resp.optString("data_html"));
                        }

                        //MEMASUKKAN LIST YANG TELAH ADA ========================
                        JSONObject jsonObject = null;
                        // data_tambahan holds a JSON string that is parsed a second time. For
                        // example, {"data_menu":[{"judul_menu":"Promo","tujuan":1,"id":"12"}]}
                        // yields one entry titled Promo with tujuan 1, id "12" and a null
                        // path_url.
                        if (resp.has("data_tambahan")){
                            try
                            {
                                jsonObject = new JSONObject(resp.optString("data_tambahan"));
                                if (jsonObject.has("data_menu")){
                                    JSONArray  arrayMenu = jsonObject.optJSONArray("data_menu");
                                    if (arrayMenu != null) {
                                        for (int i = 0; i < arrayMenu.length(); i++){
                                            JSONObject itemMenu = arrayMenu.optJSONObject(i);
                                            // The null fallback keeps a missing path_url null so
                                            // the adapter hides the icon, whereas a missing id
                                            // becomes an empty string.
                                            list_menu_kostum_produk.add(new list_menu_kostum_produk(itemMenu.optString("judul_menu"), itemMenu.optString("path_url", null), itemMenu.optInt("tujuan"), itemMenu.optString("id")));
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }catch (final Exception e){
                                Toasty.error(getActivity(), "Gagal membuat list menu, coba restart apliaksi alroZo", Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        }

                        //PERINTAH SAVE
                        simpan_kostum_produk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only the "bisnis" and "pro" tiers reach saveData; every other
                                // tier gets the prompt from bussinesOnly.
                                if (!GueUtils.tipePremium(getActivity()).equals("bisnis") && !GueUtils.tipePremium(getActivity()).equals("pro")){
                                    GueUtils.bussinesOnly(getActivity());
                                }else {
                                    saveData();
                                }
                            }
                        });

                    }
                }

                //if no premium
                if (getActivity() != null && !GueUtils.tipePremium(getActivity()).equals("bisnis") && !GueUtils.tipePremium(getActivity()).equals("pro")){
                    Toasty.warning(getActivity(), "Fitur ini hanya tersedia di paket PRO atau BISNIS", Toast.LENGTH_LONG).show();
                }

            }catch (Exception e){
                if (getActivity() != null){
                    Toasty.error(getActivity(), "Gagal memuat data, coba lagi", Toast.LENGTH_LONG).show();
                }
            }
        }else if (request == 2){
            if (getActivity() != null){
                // cekStatusRespon alone decides whether the save counts as successful.
                if (GueUtils.cekStatusRespon(response)){
                    Toasty.success(getActivity(), "Data berhasil disimpan", Toast.LENGTH_LONG).show();
                }else{
                    Toasty.error(getActivity(), "Data gagal disimpan", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onTimeOut(int request) {

    }

    /**
     * Runs only from the save icon after a successful load. HTML longer than 60000 characters is
     * rejected, so 60000 passes and 60001 does not, and a null skeleton means the list could not
     * be serialised.
     */
    private void saveData(){
        if (getActivity() != null){
            if (editor_html_detailproduk.getText().toString().length() > 60000){
                Toasty.error(getActivity(), "Maksimal 60.000 karakter untuk halaman login, harap persingkat kode anda", Toast.LENGTH_LONG).show();
            }else{
                if (buatJSONKerangka() == null){
                    Toasty.error(getActivity(), "Gagal membuat list menu, coba restart apliaksi alroZo", Toast.LENGTH_LONG).show();
                }else{
                    GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu", "Menyimpan data...", false);
                    HashMap<String, String> postData = new HashMap<String, String>();
                    postData.put("url", getString(R.string.endpoint)+"toko/branding/simpan_kostum_produk.php");
                    postData.put("html_detail_produk", editor_html_detailproduk.getText().toString());
                    // Sends the whole object {"data_menu":[...]}, the same shape that the load
                    // handler reads back out of data_tambahan.
                    postData.put("data_menu", buatJSONKerangka().toString());
                    new HttpRequesterNew(getActivity(), postData, 2, this);
                }
            }
        }
    }

    /**
     * Wraps each entry's getData in list order under "data_menu"; an empty list yields
     * {"data_menu":[]}. Any exception makes the method return null, which saveData reports as an
     * error.
     */
    private JSONObject buatJSONKerangka(){
        try{
            JSONObject objectJSON = new JSONObject();
            JSONArray arrayData = new JSONArray();
            for (list_menu_kostum_produk listMenuKostumProduk : list_menu_kostum_produk) {
                arrayData.put(listMenuKostumProduk.getData());
            }

            objectJSON.put("data_menu", arrayData);

            return objectJSON;
        }catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app's full-screen dialog theme before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is resized to full screen on every start, because the style alone does
            // not set its layout size.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

            if (!loaded){
                GueUtils.showSimpleProgressDialog(getActivity(), "", "Silahkan tunggu", false);
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("url", getString(R.string.endpoint)+"toko/branding/get_kostum_detailproduk.php");
                new HttpRequesterNew(getActivity(), postData, 1, this);
                // loaded is set as soon as the request is sent, so another onStart before the
                // response arrives does not send a duplicate.
                loaded = true;
            }
        }
    }

    @Override
    public void OnNewListAdded(list_menu_kostum_produk list_menu_kostum_produk) {
        // Appends at the end of the shared list, and the notify shows the new row once the adapter
        // is attached.
        this.list_menu_kostum_produk.add(list_menu_kostum_produk);
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
