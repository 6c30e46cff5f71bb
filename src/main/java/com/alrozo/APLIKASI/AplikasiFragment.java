package com.alrozo.APLIKASI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.DASHBOARD.ExpiredListener;
import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The "Aplikasi" tab: loads the store app's status from the backend, keeps the plan and the
 * store's settings where GueUtils reads them, shows them, and tells the main screen (its
 * ExpiredListener) about the plan, an ending plan, a low API quota and the store's APK.
 */
public class AplikasiFragment extends Fragment implements AsyncTaskCompleteListener {

    TextView txt_nama_aplikasi, txt_paket_aplikasi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aplikasi, container, false);
        txt_nama_aplikasi = view.findViewById(R.id.txt_nama_aplikasi);
        txt_paket_aplikasi = view.findViewById(R.id.txt_paket_aplikasi);
        if (!GueUtils.id_aplikasi(getActivity()).equals("none")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.help) + "aplikasi/cek_status_aplikasi.php");
            new OkhttpRequester(getActivity(), params, 1, this);
            ((MainActivity) getActivity()).checkUpdate();
        }
        return view;
    }

    @Override
    public void onTaskCompleted(String response, int reqCode) {
        if (!isAdded()) {
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("blocked")) {
                GueUtils.logout(getActivity(), object.optString("blocked"));
                return;
            }
            JSONObject aplikasi = object.optJSONObject("aplikasi");
            if (aplikasi == null) {
                return;
            }
            String paket = object.optString("status_premium", "free");
            String berakhir = object.optString("tanggal_berakhir");
            getActivity().getSharedPreferences("settings", 0).edit()
                    .putString("status_p", paket)
                    .putInt("status_verified", aplikasi.optInt("status_verifikasi", 0))
                    .putString("warna", aplikasi.optString("color_primary", GueUtils.getColorPrimary(getActivity())))
                    .putString("nama_toko", aplikasi.optString("nama_toko"))
                    .putString("website", aplikasi.optString("website"))
                    .putString("icon_url", aplikasi.optString("icon", "none"))
                    .putString("pengaturan_lanjutan", aplikasi.optString("pengaturan_lanjutan", "none"))
                    .apply();
            txt_nama_aplikasi.setText(aplikasi.optString("nama_aplikasi") + "\n" + aplikasi.optString("nama_package"));
            txt_paket_aplikasi.setText("Paket " + paket.toUpperCase() + (berakhir.isEmpty() ? "" : ", berakhir " + berakhir));

            ExpiredListener listener = (ExpiredListener) getActivity();
            listener.statusPaketSekarang(paket.toUpperCase());
            if (!berakhir.isEmpty() && hariLagi(berakhir) <= 7) {
                listener.onPaketExpired(paket, berakhir);
            }
            if (object.has("kuota_api") && object.optInt("kuota_api") < 15) {
                listener.onKuotaApi();
            }
            listener.isApkAvailable(aplikasi.has("url_apk"), aplikasi.optString("url_apk"));
        } catch (Exception e) {
            GueUtils.gagalUmum(getActivity());
        }
    }

    /** Whole days from today to a "yyyy-MM-dd" date. */
    private long hariLagi(String tanggal) throws java.text.ParseException {
        Date akhir = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(tanggal);
        return (akhir.getTime() - System.currentTimeMillis()) / (24L * 60 * 60 * 1000);
    }

    @Override
    public void onTimeOut(int reqCode) {
    }
}
