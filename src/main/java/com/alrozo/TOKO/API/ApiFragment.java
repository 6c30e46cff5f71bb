/*
 * Shows a store's API key, an open-API token and an IP whitelist, and lets the user regenerate the
 * key and save the whitelist. Once the view exists, getData sends a request with service code 1,
 * and the asynchronous reply comes back through onTaskCompleted, which branches on that code. Code
 * 1 fills the views and attaches the generate and save listeners. Code 2 handles a
 * key-regeneration reply and code 3 a whitelist-save reply. Because the generate and save buttons
 * get their listeners only from a parsed code-1 reply, they stay inert until that first request
 * succeeds. Secret and status values are handed to the hosting activity, which the code casts to
 * ApiActivity.
 */
package com.alrozo.TOKO.API;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives every network reply through the AsyncTaskCompleteListener callbacks, so one callback
 * serves all three request kinds, told apart only by their service code.
 */
public class ApiFragment extends Fragment implements AsyncTaskCompleteListener {
    /**
     * View references are bound once in onCreateView and then read from the listeners and network
     * callbacks that run later.
     */
    TextView token_api, open_token_api;
    ProgressBar api_progress;
    LinearLayout token_linier, linier_faq_openapi;
    Button btn_generatetoken, btn_simpanip, btn_dokumentasi_open, btn_dokumentasi;
    EditText txt_ipwhitelist;
    ImageButton copy_btn_api_open, copy_btn_api, btn_dokumentasi_openinfo;
    NestedScrollView nested_api;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one
     * must stay and take no arguments.
     */
    public ApiFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching, as onCreateView requires, and every field
        // below is looked up in it before any callback can use it.
        View view = inflater.inflate(R.layout.fragment_api, container, false);
        token_api = (TextView) view.findViewById(R.id.token_api);
        token_linier = (LinearLayout) view.findViewById(R.id.token_linier);
        api_progress = (ProgressBar) view.findViewById(R.id.api_progress);
        btn_generatetoken = (Button) view.findViewById(R.id.btn_generatetoken);
        open_token_api = (TextView) view.findViewById(R.id.open_token_api);
        btn_simpanip = (Button) view.findViewById(R.id.btn_simpanip);
        txt_ipwhitelist = (EditText) view.findViewById(R.id.txt_ipwhitelist);
        copy_btn_api_open = (ImageButton) view.findViewById(R.id.copy_btn_api_open);
        copy_btn_api = (ImageButton) view.findViewById(R.id.copy_btn_api);
        linier_faq_openapi = (LinearLayout) view.findViewById(R.id.linier_faq_openapi);
        btn_dokumentasi = (Button) view.findViewById(R.id.btn_dokumentasi);
        nested_api = (NestedScrollView) view.findViewById(R.id.nested_api);
        btn_dokumentasi_openinfo = (ImageButton) view.findViewById(R.id.btn_dokumentasi_openinfo);
        btn_dokumentasi_open = (Button) view.findViewById(R.id.btn_dokumentasi_open);
        // Opens the closed-API section of the online documentation in whatever app handles
        // ACTION_VIEW for the link.
        btn_dokumentasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://vendor.example/api-dokumentasi/?php#closed-api");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        // Opens the open-API section of the same documentation page.
        btn_dokumentasi_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://vendor.example/api-dokumentasi/?javascript#open-api");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * The isAdded check matters because getString and getActivity need an attached fragment, and
     * the reply is routed under service code 1.
     */
    protected void getData() {
        if (isAdded()) {
            HashMap<String, String> data = new HashMap<>();
            data.put("url", getString(R.string.endpoint) + "toko/api/get_api.php");
            new HttpRequesterNew(getActivity(), data, 1, this);
        }
    }

    /**
     * The request starts only after onCreateView has bound every field, so the reply never finds
     * unset view references.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getData();
    }

    /**
     * Replies are dropped unless the fragment is visible, so a reply that lands after the user
     * leaves or hides the screen touches no views.
     */
    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        if (isVisible()) {
            try {
                if ((serviceCode == 1)) {
                    final JSONObject obj = new JSONObject(response);
                    // A status of "ok" means a key exists, so the token block is shown and the
                    // button label switches to regenerating.
                    if (obj.optString("status").equals("ok")) {
                        token_linier.setVisibility(View.VISIBLE);
                        token_api.setText(obj.optString("token"));
                        btn_generatetoken.setText("Generate ulang API key");
                        if (!obj.optString("ip").equals("null") && !obj.optString("ip").equals("")) {
                            try {
                                StringBuilder builder = new StringBuilder();
                                // If the ip text is not a valid array, the exception is swallowed
                                // and the whitelist field keeps whatever it held.
                                JSONArray arrayip = new JSONArray(obj.optString("ip"));
                                for (int i = 0; i < arrayip.length(); i++) {
                                    builder.append(arrayip.get(i));
                                    builder.append("\n");
                                }
                                txt_ipwhitelist.setText(builder);
                            } catch (Exception ignored) {
                            }
                        }

                        // The callback secret is forwarded to the activity unless it reads as the
                        // text "null", and only while the fragment still has an activity.
                        ApiActivity activity2 = (ApiActivity) getActivity();
                        if (!obj.optString("secret_callback").equals("null") && activity2 != null) {
                            activity2.setSecretKey(obj.optString("secret_callback"));
                        }
                        // The copy listener reads token_api when it is clicked, so after a code-2
                        // regeneration it copies the new key, not the one loaded here.
                        copy_btn_api.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("Copied Key", token_api.getText().toString());
                                clipboard.setPrimaryClip(clip);
                                Toasty.success(getActivity(), "API key telah di copy", Toast.LENGTH_LONG, true).show();
                            }
                        });
                        // The open-API token and its copy and info listeners exist only when the
                        // reply carries token_openapi. Otherwise a hint is shown and those buttons
                        // get no listener from this code.
                        if (obj.has("token_openapi")) {
                            open_token_api.setText(obj.optString("token_openapi"));
                            copy_btn_api_open.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("Copied Key", open_token_api.getText().toString());
                                    clipboard.setPrimaryClip(clip);
                                    Toasty.success(getActivity(), "Token telah di copy", Toast.LENGTH_LONG, true).show();
                                }
                            });
                            btn_dokumentasi_openinfo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Each tap flips the FAQ section between GONE and VISIBLE.
                                    linier_faq_openapi.setVisibility(linier_faq_openapi.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                                    // The 500 ms delay lets the new layout settle before the
                                    // scroll. The inner post then scrolls smoothly 1200 px below
                                    // the current position, for example from 300 to 1500, bringing
                                    // the opened section into view.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            {
                                                try {
                                                    nested_api.post(new Runnable() {
                                                        public void run() {
                                                            nested_api.smoothScrollTo(0, nested_api.getScrollY() + 1200);
                                                        }
                                                    });
                                                } catch (Exception e) {

                                                }

                                            }
                                        }
                                    }, 500);
                                }
                            });
                        } else {
                            open_token_api.setText("Generate API key terlebih dulu diatas, lalu restart aplikasi MarketKu");
                        }
                    } else {
                        // Any status other than "ok" hides the whole token block.
                        token_linier.setVisibility(View.GONE);
                    }
                    // This status is forwarded whether or not the main status was "ok", but only
                    // when the key is present in the reply.
                    ApiActivity activity2 = (ApiActivity) getActivity();
                    if (obj.has("status_digiflazz") && activity2 != null) {
                        activity2.setStatusDigiflazz(obj.optString("status_digiflazz", "tidak_aktif"));
                    }
                    // This runs only if the response parsed. A malformed reply leaves the buttons
                    // below without listeners.
                    api_progress.setVisibility(View.GONE);
                    // The confirmation dialog sends nothing until the positive button is pressed.
                    // That sends the app id under service code 2, shows a progress dialog and
                    // closes the confirmation.
                    btn_generatetoken.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                                    .setTitle("Konfirmasi generate API key")
                                    .setMessage("Jangan sebarkan API key anda ke publik.\nJika API key anda diketahui publik, silahkan generate ulang API key.")
                                    .setPositiveButton("Generate API key", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            HashMap<String, String> data = new HashMap<>();
                                            data.put("url", getString(R.string.help) + "toko/api/generate_key.php");
                                            data.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                                            new OkhttpRequester(getActivity(), data, 2, ApiFragment.this);
                                            GueUtils.showSimpleProgressDialog(getActivity(), "", "Mendapatkan API key", false);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("Batal", null).setIcon(R.drawable.ic_warning_48px).show();
                        }
                    });
                    btn_simpanip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (!TextUtils.isEmpty(txt_ipwhitelist.getText().toString())) {
                                    String[] vals = txt_ipwhitelist.getText().toString().split("\n");
                                    JSONArray ARRAYS = new JSONArray();
                                    for (String va : vals) {
                                        ARRAYS.put((va));
                                    }
                                    // The request goes out only when the first element is not
                                    // null. When it goes out, the whole list travels as the JSON
                                    // array text under daftar_ip with service code 3.
                                    if (!ARRAYS.isNull(0)) {
                                        HashMap<String, String> data = new HashMap<>();
                                        data.put("url", getString(R.string.help) + "toko/api/simpan_ipwhitelist.php");
                                        data.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                                        data.put("daftar_ip", ARRAYS.toString());
                                        new OkhttpRequester(getActivity(), data, 3, ApiFragment.this);
                                        GueUtils.showSimpleProgressDialog(getActivity());
                                    }
                                } else {
                                    // An empty field sends the literal "none" as the list rather
                                    // than an empty array.
                                    HashMap<String, String> data = new HashMap<>();
                                    data.put("url", getString(R.string.help) + "toko/api/simpan_ipwhitelist.php");
                                    data.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                                    data.put("daftar_ip", "none");
                                    new OkhttpRequester(getActivity(), data, 3, ApiFragment.this);
                                    GueUtils.showSimpleProgressDialog(getActivity());
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    });
                } else if ((serviceCode == 2)) {
                    // Code 2 repeats the visible part of the code-1 success path with the new key
                    // and passes the new callback secret to the activity.
                    JSONObject obj = new JSONObject(response);
                    if (obj.optString("status").equals("ok")) {
                        token_linier.setVisibility(View.VISIBLE);
                        token_api.setText(obj.optString("token"));
                        btn_generatetoken.setText("Generate ulang API key");
                        Toasty.success(getActivity(), "API key berhasil dibuat", Toast.LENGTH_LONG).show();
                        ApiActivity activity2 = (ApiActivity) getActivity();
                        activity2.setSecretKey(obj.optString("secret_callback"));
                    } else {
                        Toasty.error(getActivity(), "Silahkan coba kembali").show();
                    }
                } else if ((serviceCode == 3)) {
                    // A whitelist save has three outcomes: "ok" confirms the save, "nodata" warns
                    // that the addresses need checking, and anything else asks the user to retry.
                    JSONObject obj = new JSONObject(response);
                    if (obj.optString("status").equals("ok")) {
                        Toasty.success(getActivity(), "Whitelist IP berhasil simpan.", Toast.LENGTH_LONG).show();
                    } else if (obj.optString("status").equals("nodata")) {
                        Toasty.warning(getActivity(), "Pastikan ada memasukkan IP Address yang benar.", Toast.LENGTH_LONG).show();
                    } else {
                        Toasty.error(getActivity(), "Silahkan coba kembali").show();
                    }
                }
            } catch (Exception ignored) {
                api_progress.setVisibility(View.GONE);
                if (getActivity() != null) {
                    Toasty.error(getActivity(), "Silahkan coba kembali").show();
                }
            }
        }

    }

    /**
     * Timeouts get no handling here, so the views keep whatever state they had when the request
     * was sent.
     */
    @Override
    public void onTimeOut(int serviceCode) {

    }
}
