/*
 * Shows a modal search dialog that sends the typed query to the server's cari_data endpoint and
 * lists the names that come back; confirming a row passes its id and name to the listener. Create
 * with the constructor, set the listener with setListenerData, then call initialize, which finds
 * the views, wires the handlers, runs a first search with whatever the field holds, and shows the
 * dialog. onTaskCompleted rebuilds suggest and an adapter from it in the same order, so a list
 * row's position is also its index in suggest for the item click handler.
 */
package com.alrozo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alrozo.DASHBOARD.MyListView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSearch implements AsyncTaskCompleteListener{
    /**
     * Must be set before the user cancels or picks a row, or before a response fails to parse,
     * because all three paths call it directly.
     */
    OnDataSearchSet onDataSearchSet;
    Activity activity;
    Dialog welcomep;
    TextView dialog_judul_popup;
    EditText cari_popup;
    Button batal_tombol;
    ImageButton tombol_caripopup;
    ProgressBar progress_pop;
    MyListView list_data_pop;
    /**
     * Replaced with a new list on every response whose status is ok; the item click handler reads
     * it by row position.
     */
    ArrayList<SearchClass> suggest;
    String judul_search;
    /**
     * Sent as the urutan request parameter; String.valueOf turns a null Integer into the text
     * "null".
     */
    Integer urutan;

    public void setListenerData(OnDataSearchSet onDataSearchSet){
        this.onDataSearchSet = onDataSearchSet;
    }

    public DataSearch(Activity activity, String judul_search, Integer urutan){
        this.activity = activity;
        this.judul_search = judul_search;
        this.urutan = urutan;
    }

    public void initialize(){
        welcomep = new Dialog(activity);
        // Android needs window features requested before setContentView, so this call must stay
        // ahead of it.
        welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.dialog_cari_popup, null);
        welcomep.setContentView(dialogLayout);
        // Removes the default window background so only the inflated layout is drawn.
        welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog_judul_popup = (TextView) dialogLayout.findViewById(R.id.dialog_judul_popup);
        cari_popup = (EditText) dialogLayout.findViewById(R.id.cari_popup);
        batal_tombol = (Button) dialogLayout.findViewById(R.id.batal_tombol);
        tombol_caripopup = (ImageButton) dialogLayout.findViewById(R.id.tombol_caripopup);
        progress_pop = (ProgressBar) dialogLayout.findViewById(R.id.progress_pop);
        list_data_pop = (MyListView) dialogLayout.findViewById(R.id.list_data_pop);

        setText();
        setAction();

        // Starts the first search through the same handler a user tap uses, so setAction must
        // already have run.
        tombol_caripopup.performClick();

        // Back and outside touches do not close the dialog; only the cancel button, a confirmed
        // pick or a response that fails to parse does.
        welcomep.setCancelable(false);

        welcomep.show();
    }

    private void setAction(){
        batal_tombol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                welcomep.dismiss();
                onDataSearchSet.onCancelSearch();
            }
        });

        tombol_caripopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden again in each branch of onTaskCompleted that does not throw; on a parse
                // error the whole dialog is dismissed instead.
                progress_pop.setVisibility(View.VISIBLE);
                HashMap map = new HashMap();
                // The full URL is the endpoint string resource followed by this path.
                map.put("url", activity.getString(R.string.endpoint) + "toko/helper/cari_data.php");
                map.put("id_aplikasi", GueUtils.id_aplikasi(activity));
                map.put("query", cari_popup.getText().toString());
                map.put("urutan", String.valueOf(urutan));
                // Request code 1 is passed along, but onTaskCompleted ignores the code it gets
                // back.
                new HttpRequesterNew(activity, map, 1, DataSearch.this);

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard after the request is sent, whether the search came from
                // the button or the keyboard.
                imm.hideSoftInputFromWindow(cari_popup.getWindowToken(), 0);
            }
        });

        list_data_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
                    // Asks for confirmation first; Batal closes only this alert and leaves the
                    // search dialog open.
                    alertbox.setMessage("Pilih tujuan "+judul_search+" ke\n"+suggest.get(i).getNama_data()+"?")
                            .setPositiveButton("Pilih",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // The listener gets the choice before the search
                                            // dialog is dismissed.
                                            onDataSearchSet.onDataSelected(suggest.get(i).getId_data(), suggest.get(i).getNama_data());
                                            welcomep.dismiss();
                                        }
                                    })
                            .setNegativeButton("Batal", null).show();
            }
        });

        cari_popup.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the keyboard's search action starts a search; other actions return false so
                // the system handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    tombol_caripopup.performClick();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void setText(){
        cari_popup.setHint("Cari Nama "+judul_search);
        dialog_judul_popup.setText("Cari "+judul_search);
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        try {
            JSONObject reader = new JSONObject(response);
            // optString gives an empty string when status is missing, so that case also shows the
            // not-found toast.
            if(reader.optString("status").equals("ok")) {
                // getJSONArray throws when data is missing or not an array, which sends control to
                // the catch block.
                JSONArray resultsC = reader.getJSONArray("data");
                suggest = new ArrayList<SearchClass>();
                for (int i = 0; i < resultsC.length(); i++) {
                    JSONObject prod = resultsC.getJSONObject(i);
                    // Missing id or nama fields become empty strings rather than failing the row.
                    suggest.add(new SearchClass(prod.optString("id"), prod.optString("nama")));
                }

                if (suggest.size()>0){
                    List<String> list = new ArrayList<>();
                    for (SearchClass sc : suggest){
                        list.add(sc.getNama_data());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, list);
                    list_data_pop.setAdapter(adapter);
                    progress_pop.setVisibility(View.INVISIBLE);
                } else {
                    // An empty data array clears earlier results instead of leaving old rows that
                    // no longer match suggest.
                    list_data_pop.setAdapter(null);
                    progress_pop.setVisibility(View.INVISIBLE);
                }
            }else{
                Toasty.info(activity, "Data tidak ditemukan", Toast.LENGTH_SHORT).show();
                progress_pop.setVisibility(View.INVISIBLE);

            }
        } catch (JSONException e) {
            // The listener sees a cancel, the dialog closes, and the user is told to try again.
            onDataSearchSet.onCancelSearch();
            welcomep.dismiss();
            Toasty.warning(activity, "Silahkan coba kembali", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTimeOut(int code) {

    }

    /**
     * Pairs the id returned to the listener with the name shown in the list and in the
     * confirmation message.
     */
    class SearchClass{
        String id_data;
        String nama_data;

        public String getId_data() {
            return id_data;
        }

        public String getNama_data() {
            return nama_data;
        }

        public SearchClass(String id_data, String nama_data) {

            this.id_data = id_data;
            this.nama_data = nama_data;
        }

    }
}
