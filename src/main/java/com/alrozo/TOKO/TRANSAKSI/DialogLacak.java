/*
 * Shows a full-screen tracking timeline for one shipment. onCreateView fills the header from the
 * fragment arguments, turns the free-text courier name into a short courier code, and sends
 * request 1 with the receipt number and that code. onTaskCompleted routes each reply by request
 * code. A reply of "400" from the primary source sends request 2 to a second source, and either
 * parser then maps each tracking entry to an OrderStatus and a TimeLineModel for the RecyclerView.
 * The progress bar stays visible until one of the parsers hides it.
 */
package com.alrozo.TOKO.TRANSAKSI;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.RESI.ActivityAdapter;
import com.alrozo.TOKO.TRANSAKSI.RESI.OrderStatus;
import com.alrozo.TOKO.TRANSAKSI.RESI.StickyHeaderDecoration;
import com.alrozo.TOKO.TRANSAKSI.RESI.TimeLineModel;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The asynchronous replies come back through AsyncTaskCompleteListener, so the requests started
 * here report to this instance.
 */
public class DialogLacak extends DialogFragment implements AsyncTaskCompleteListener {

    public static final String TAG = "LACAK";
    Bundle argumen;
    TextView resi_keranjang, resi_nomor, resi_list_produk, ekspedisi_lacak;
    /**
     * ekspedisi is the courier name as passed in and shown to the user; ekspedisi_kirim is the
     * normalized code sent to the server. resi is reused by the fallback request.
     */
    String resi, ekspedisi_kirim, ekspedisi;
    ProgressBar progress_resi;
    RecyclerView recycler_lacak;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View vi = inflater.inflate(R.layout.dialog_lacak_resi, container, false);
        ImageButton button_close = vi.findViewById(R.id.button_close);
        resi_keranjang = vi.findViewById(R.id.resi_keranjang);
        resi_nomor = vi.findViewById(R.id.resi_nomor);
        recycler_lacak = vi.findViewById(R.id.recycler_lacak);
        resi_list_produk = vi.findViewById(R.id.resi_list_produk);
        ekspedisi_lacak = vi.findViewById(R.id.ekspedisi_lacak);
        progress_resi = vi.findViewById(R.id.progress_resi);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The arguments carry "kurir", "nomor_keranjang", "list_produk" and "resi"; the courier
        // mapping below reads ekspedisi, so "kurir" must be present.
        argumen = getArguments();
        if (argumen != null) {
            ekspedisi = argumen.getString("kurir");
            resi_keranjang.setText("@"+argumen.getString("nomor_keranjang"));
            String list_produk = argumen.getString("list_produk");
            // Drops the last two characters and ends with a period, e.g. "Kaos, Topi, " becomes
            // "Kaos, Topi.", so the list must be at least two characters long.
            resi_list_produk.setText(list_produk.substring(0, list_produk.length()-2)+".");
            resi = argumen.getString("resi");
            resi_nomor.setText(resi);
            ekspedisi_lacak.setText(ekspedisi.toUpperCase());

        }
        // Matching is case-insensitive substring search and the first match wins, so the order
        // matters: "J&T Express" gives "jnt", and any name that matches none of the checks gives
        // "none".
        if (ekspedisi.toLowerCase().contains("jne")) {
            ekspedisi_kirim = "jne";
        }
        else if (ekspedisi.toLowerCase().contains("jnt") ||
                ekspedisi.toLowerCase().contains("j&t")) {
            ekspedisi_kirim = "jnt";
        }

        else if (ekspedisi.toLowerCase().contains("sicepat")) {
            ekspedisi_kirim = "sicepat";
        }
        else if (ekspedisi.toLowerCase().contains("tiki")) {
            ekspedisi_kirim = "tiki";
        }
        else if (ekspedisi.toLowerCase().contains("pos")) {
            ekspedisi_kirim = "pos";
        }
        else if (ekspedisi.toLowerCase().contains("wahana")) {
            ekspedisi_kirim = "wahana";
        }
        else if (ekspedisi.toLowerCase().contains("jet")) {
            ekspedisi_kirim = "jet";
        }
        else if (ekspedisi.toLowerCase().contains("first")) {
            ekspedisi_kirim = "first";
        }
        else if (ekspedisi.toLowerCase().contains("ninja")) {
            ekspedisi_kirim = "ninja";
        }
        else if (ekspedisi.toLowerCase().contains("lion")) {
            ekspedisi_kirim = "lion";
        }
        else if (ekspedisi.toLowerCase().contains("sap")) {
            ekspedisi_kirim = "sap";
        }
        else if (ekspedisi.toLowerCase().contains("anteraja")) {
            ekspedisi_kirim = "anteraja";
        }
        else if (ekspedisi.toLowerCase().contains("idx")) {
            ekspedisi_kirim = "ide";
        }
        else {
            ekspedisi_kirim = "none";
        }
        // The "url" entry tells OkhttpRequester where to post; the other entries are the request
        // parameters.
        HashMap<String, String> lacak = new HashMap<>();
        lacak.put("url", getString(R.string.help)+"toko/transaksi/get_resi.php");
        lacak.put("resi", resi);
        lacak.put("ekspedisi", ekspedisi_kirim);
        // The call returns at once; the reply reaches onTaskCompleted with request code 1.
        new OkhttpRequester(getActivity(), lacak, 1, this);
        return vi;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {

        // Replies that arrive after the dialog is dismissed or hidden are dropped, so the parsers
        // never touch views that are no longer shown.
        if (isVisible()) {
            if (request_code == 1) {
                checkFromRajaOngkir(response);
            }
            else if (request_code == 2) {
                checkFromAlt(response);
            }
        }


    }

    /**
     * Parses the fallback reply, shaped as
     * {"result":true,"data":{"tracking":[{"desc":..,"date":..}]}}. A false result or any exception
     * shows a warning instead of a timeline.
     */
    private void checkFromAlt(String response) {
        ArrayList<TimeLineModel> mDataList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.optBoolean("result")) {
                JSONArray manifest = jsonObject.getJSONObject("data").getJSONArray("tracking");
                for (int i = 0; i < manifest.length(); i++) {
                    JSONObject obj = manifest.getJSONObject(i);
                    String deskripsi = removeThirdParty(obj.optString("desc"));
                    TimeLineModel model;

                    OrderStatus status;
                    // The first matching keyword decides the status, e.g. "Shipment manifested, in
                    // transit" is ACTIVE2 because "manifested" is checked first.
                    if (deskripsi.toLowerCase().contains("manifested")) {
                        status = OrderStatus.ACTIVE2;
                    }
                    else if (deskripsi.toLowerCase().contains("transit")) {
                        status = OrderStatus.ACTIVE1;
                    }
                    else if (deskripsi.toLowerCase().contains("processed")) {
                        status = OrderStatus.ACTIVE2;
                    }
                    else if (deskripsi.toLowerCase().contains("warehouse")) {
                        status = OrderStatus.ACTIVE1;
                    }
                    else if (deskripsi.toLowerCase().contains("delivery")) {
                        status = OrderStatus.ACTIVE4;
                    }
                    else if (deskripsi.toLowerCase().contains("delivered")) {
                        status = OrderStatus.ACTIVE5;
                    }
                    else if (deskripsi.toLowerCase().contains("received on destination")) {
                        status = OrderStatus.ACTIVE5;
                    }
                    else if (deskripsi.toLowerCase().contains("received")) {
                        status = OrderStatus.ACTIVE2;
                    }
                    else {
                        status = OrderStatus.ACTIVE3;
                    }
                    // This source gives no city, so the second field is empty; the raw date is
                    // shown as is and tanggaldikit is called with 1.
                    model = new TimeLineModel(deskripsi, "", obj.optString("date"), status, GueUtils.tanggaldikit(obj.optString("date"), 1));
                    mDataList.add(model);
                }

                final LinearLayoutManager llm = new LinearLayoutManager(getActivity());

                // Turning off change animations stops items from flickering if the adapter later
                // reports changes.
                RecyclerView.ItemAnimator animator = recycler_lacak.getItemAnimator();
                if (animator instanceof DefaultItemAnimator) {
                    ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
                }
                recycler_lacak.setLayoutManager(llm);

                ActivityAdapter mAdapter = new ActivityAdapter(getActivity(), mDataList);
                StickyHeaderDecoration decoration = new StickyHeaderDecoration(mAdapter);
                recycler_lacak.setAdapter(mAdapter);
                recycler_lacak.addItemDecoration(decoration);



            }
            else {
                Toasty.warning(getActivity(), "Saat ini data pada resi belum tersedia", Toasty.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            Toasty.warning(getActivity(), "Saat ini data pada resi belum tersedia", Toasty.LENGTH_LONG).show();
        }

        // Runs after both the success path and the warning path, so the spinner always stops here.
        progress_resi.setVisibility(View.GONE);


    }

    /**
     * Builds the timeline from the primary source. If parsing fails, a warning is shown and the
     * progress bar is hidden.
     */
    private void checkFromRajaOngkir(String response) {
        ArrayList<TimeLineModel> mDataList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Expects {"rajaongkir":{"status":{"code":..},"result":{"manifest":[..]}}}; a missing
            // key throws JSONException.
            JSONObject poje = jsonObject.getJSONObject("rajaongkir");
            String res = poje.getJSONObject("status").optString("code");
            // Only code "400" triggers the fallback; any other code is parsed as a manifest. The
            // progress bar stays visible while request 2 runs.
            if (res.equals("400")) {
                // Primary lookup failed; query the alternative tracking source
                HashMap<String, String> lacak = new HashMap<>();
                lacak.put("url", "https://api.tracking.example/admin/toko/transaksi/get_resi_v2.php");
                lacak.put("resi", resi);
                lacak.put("ekspedisi", ekspedisi_kirim);
                // Request code 2 makes onTaskCompleted send the reply to checkFromAlt.
                new OkhttpRequester(getActivity(), lacak, 2, this);
            }
            else {
                progress_resi.setVisibility(View.GONE);
                JSONArray manifest = poje.getJSONObject("result").getJSONArray("manifest");
                for (int i = 0; i < manifest.length(); i++) {
                    JSONObject obj = manifest.getJSONObject(i);
                    String deskripsi = removeThirdParty(obj.optString("manifest_description"));

                    OrderStatus status;
                    // Same keyword order as checkFromAlt, but with no plain "received" branch, so
                    // "Received at hub" is ACTIVE3 here and ACTIVE2 in the fallback.
                    if (deskripsi.toLowerCase().contains("manifested")) {
                        status = OrderStatus.ACTIVE2;
                    }
                    else if (deskripsi.toLowerCase().contains("transit")) {
                        status = OrderStatus.ACTIVE1;
                    }
                    else if (deskripsi.toLowerCase().contains("processed")) {
                        status = OrderStatus.ACTIVE2;
                    }
                    else if (deskripsi.toLowerCase().contains("warehouse")) {
                        status = OrderStatus.ACTIVE1;
                    }
                    else if (deskripsi.toLowerCase().contains("delivery")) {
                        status = OrderStatus.ACTIVE4;
                    }
                    else if (deskripsi.toLowerCase().contains("delivered")) {
                        status = OrderStatus.ACTIVE5;
                    }
                    else if (deskripsi.toLowerCase().contains("received on destination")) {
                        status = OrderStatus.ACTIVE5;
                    }
                    else {
                        status = OrderStatus.ACTIVE3;
                    }
                    // A marketplace name in the city is first replaced with "-", then
                    // removeThirdParty strips other labels. An empty city_name is shown as "-".
                    String city = obj.optString("city_name").replace("Shopee", "-").replace("shopee", "-");
                    if (obj.optString("city_name").equals(""))
                        city = "-";
                    // Date and time are joined with a space for display, e.g. "2021-03-04" and
                    // "10:15" become "2021-03-04 10:15"; tanggaldikit is called with 0 on the date
                    // alone.
                    TimeLineModel model = new TimeLineModel(deskripsi, "Kota : "+ removeThirdParty(city), obj.optString("manifest_date") + " " + obj.optString("manifest_time"), status, GueUtils.tanggaldikit(obj.optString("manifest_date"), 0));
                    mDataList.add(model);
                }

                final LinearLayoutManager llm = new LinearLayoutManager(getActivity());

                RecyclerView.ItemAnimator animator = recycler_lacak.getItemAnimator();
                if (animator instanceof DefaultItemAnimator) {
                    ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
                }
                recycler_lacak.setLayoutManager(llm);

                ActivityAdapter mAdapter = new ActivityAdapter(getActivity(), mDataList);
                StickyHeaderDecoration decoration = new StickyHeaderDecoration(mAdapter);
                recycler_lacak.setAdapter(mAdapter);
                recycler_lacak.addItemDecoration(decoration);



            }

        }
        catch (JSONException erjo) {
            Toasty.warning(getActivity(), "Saat ini data pada resi belum tersedia", Toasty.LENGTH_LONG).show();
            progress_resi.setVisibility(View.GONE);
        }
    }
    /**
     * Strips a fixed set of marketplace and agent labels from tracking text. Matching is
     * case-sensitive, so only the spellings listed are removed. Longer bracketed phrases come
     * before the bare names, so "dari [X]" is removed whole instead of leaving "dari []". The
     * spaces around a removed label are kept.
     */
    private String removeThirdParty(String text) {
        return text
                .replace("dari [Shopee]", "")
                .replace("[Shopee]", "")
                .replace("Shopee", "")
                .replace("shopee", "")
                .replace("SHOPEE", "")
                .replace("dari [Tokopedia]", "")
                .replace("[Tokopedia]", "")
                .replace("Tokopedia", "")
                .replace("tokopedia", "")
                .replace("TOKOPEDIA", "")
                .replace("Bukalapak", "")
                .replace("bukalapak", "")
                .replace("Lazada", "")
                .replace("lazada", "")
                .replace("blibli", "")
                .replace("Blibli", "")
                .replace("[TOKOSOCIAL (HAISTAR)]", "")
                .replace("HAISTAR", "")
                .replace("RATES", "")
                .replace("Rates", "")
                .replace("[Haistar Surabaya]", "")
                .replace("Haistar Surabaya", "")
                .replace("[TOKOSOCIAL (HAISTAR)]", "")
                .replace("HAISTAR", "")
                .replace("TOKOSOCIAL", "")
                .replace("Popaket", "")
                .replace("Kirimin Aja", "")
                .replace("BosCOD", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created, which is why it is set in onCreate and not in
        // onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog getDialog = getDialog();
        if (getDialog != null) {
            // The window exists only after super.onStart, so the full-screen size and slide
            // animation are set here.
            getDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public void onTimeOut(int requestCode) {

    }
}
