/*
 * Full-screen dialog that fetches store categories from the server and shows them in a list. When
 * its view is created it clears listStoreKategori and sends request 1. The reply comes back
 * through onTaskCompleted, which fills the list and only then attaches a Recycler_KategoriStore.
 * That adapter reads rows back through getListStoreKategori and reports taps through
 * onKategoriSelected to whatever listener setOnKategoriSelected stored.
 */
package com.alrozo.TOKO.STORE.SCRIPT;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogKategoriStore extends DialogFragment implements AsyncTaskCompleteListener {

    private ArrayList<list_store_kategori> listStoreKategori;
    private RecyclerView rv_kategori_store;
    Recycler_KategoriStore adapter_main;
    OnKategoriSelected onKategoriSelected;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.a_dialog_kategori_store, container,
                false);
        ImageButton button_close = (ImageButton) rootView.findViewById(R.id.button_close);

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rv_kategori_store = (RecyclerView) rootView.findViewById(R.id.rv_kategori_store);

        // The list is rebuilt with each new view, and the reply appends to it. A recreated view
        // therefore starts empty instead of repeating old rows.
        listStoreKategori = new ArrayList<>();

        // Request code 1 is the value onTaskCompleted checks to recognise this reply.
        getDataKategori();

        return rootView;
    }

    public void getDataKategori() {
        HashMap<String, String> mapsks = new HashMap<>();
        mapsks.put("url", getString(R.string.endpoint) + "toko/store/get_kategori.php");
        new HttpRequesterNew(getActivity(), mapsks, 1, this);
    }

    public ArrayList<list_store_kategori> getListStoreKategori() {
        return listStoreKategori;
    }

    /**
     * With no listener set, the tap is dropped, but the adapter still dismisses the dialog.
     */
    public void onKategoriSelected(String judul) {
        if (onKategoriSelected != null) {
            onKategoriSelected.onKategoriSelected(judul);
        }
    }

    public void setOnKategoriSelected(OnKategoriSelected onKategoriSelected) {
        this.onKategoriSelected = onKategoriSelected;
    }

    @Override
    public void onTaskCompleted(String str, int Request_Code) {
        if (Request_Code == 1) {
            try {
                JSONObject objt = new JSONObject(str);
                if (objt.optString("status").equals("ok")) {
                    JSONArray array = objt.optJSONArray("data");
                    // The adapter is attached only for an "ok" status with a non-empty "data"
                    // array. On any other status, an empty array, a parse error or a timeout, the
                    // list stays without an adapter and shows nothing.
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // optString turns a missing "judul" or "icon" key into an empty string
                            // rather than throwing.
                            listStoreKategori.add(new list_store_kategori(obj.optString("judul"), obj.optString("icon")));
                        }

                        adapter_main = new Recycler_KategoriStore(this);
                        rv_kategori_store.setHasFixedSize(true);
                        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
                        rv_kategori_store.setLayoutManager(manager);
                        rv_kategori_store.setAdapter(adapter_main);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is built, for the full-screen theme to
        // apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window only exists once the dialog is created, so sizing happens in onStart. Both
        // dimensions are MATCH_PARENT so it fills the screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public void onTimeOut(int Request_Code) {

    }


    /**
     * Non-static inner row type holding a category title and its icon URL.
     */
    public class list_store_kategori {
        String judul, url;

        public list_store_kategori(String judul, String url) {
            this.judul = judul;
            this.url = url;
        }

        public String getJudul() {
            return judul;
        }

        public String getUrl() {
            return url;
        }
    }

}
