/*
 * A full-screen dialog for creating, editing or deleting an HTML widget, with a find-in-text tool
 * over the HTML editor. Each server call goes through HttpRequesterNew with a request code (2
 * save, 3 delete, 4 load), and the reply comes back in onTaskCompleted, which branches on that
 * code. Arguments that carry an "id_tampilan" switch the dialog to edit mode, which loads the
 * stored widget and shows the delete button. The host's view-pager page picks the endpoint or
 * "from" value, and results go to the host through InterfaceTampilan.onSelectedData. The search
 * watcher rebuilds a list of match ranges, and the next and previous buttons step through it.
 */
package com.alrozo.TOKO.TAMPILAN;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogHTML extends DialogFragment implements AsyncTaskCompleteListener {
    /**
     * Becomes true only when the arguments carry an id; save then sends that id along.
     */
    Boolean edit=false;
    EditText nama_widget;
    private InterfaceTampilan mCallback;
    ImageView simpan_html, hapus_html;
    EditText editor_html2;
    ProgressBar progres_html2;
    View view;
    /**
     * Stays null unless edit mode was entered; the save, delete and code-3 paths read the id from
     * it.
     */
    Bundle argumen;
    /**
     * Current page index of the host's view pager; 1 selects the "jelajah" endpoints and values,
     * any other page selects "home".
     */
    private int TIPE_TAMPILAN = 0;
    EditText txt_cari_html;
    TextView txt_counter_search;
    /**
     * Index into list_search of the selected match; -1 after every query change, so the first
     * "next" lands on index 0.
     */
    int pos = 0;
    /**
     * Each entry is {start, end} of a case-insensitive match, end exclusive, ready for
     * EditText.setSelection.
     */
    ArrayList<int[]> list_search = new ArrayList<>();
    ImageButton btn_next_search;
    ImageButton btn_before_search;
    RadioButton radio_html_fixed;
    RadioButton radio_html_wrap;
    RadioButton radio_html_match;
    Button info_wrap_html;
    Button info_match_html;
    Button info_fixed_html;
    LinearLayout linier_tinggi_fixed;
    EditText nilai_tinggi_html;
    public DialogHTML() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.z_html, container, false);
        nama_widget = (EditText) view.findViewById(R.id.nama_widget);
        txt_counter_search = (TextView)view.findViewById(R.id.txt_counter_search);
        btn_before_search = (ImageButton)view.findViewById(R.id.btn_before_search);
        btn_next_search = (ImageButton)view.findViewById(R.id.btn_next_search);
        progres_html2 = (ProgressBar)view.findViewById(R.id.progres_html2);
        hapus_html = (ImageView)view.findViewById(R.id.hapus_html);
        simpan_html = (ImageView)view.findViewById(R.id.simpan_html);
        editor_html2 = (EditText)view.findViewById(R.id.editor_html2);
        txt_cari_html = (EditText)view.findViewById(R.id.txt_cari_html);
        info_wrap_html = (Button)view.findViewById(R.id.info_wrap_html);
        info_match_html = (Button)view.findViewById(R.id.info_match_html);
        info_fixed_html = (Button)view.findViewById(R.id.info_fixed_html);
        radio_html_match = (RadioButton)view.findViewById(R.id.radio_html_match);
        radio_html_fixed = (RadioButton)view.findViewById(R.id.radio_html_fixed);
        radio_html_wrap = (RadioButton)view.findViewById(R.id.radio_html_wrap);
        linier_tinggi_fixed = (LinearLayout)view.findViewById(R.id.linier_tinggi_fixed);
        nilai_tinggi_html = (EditText)view.findViewById(R.id.nilai_tinggi_html);

        ImageButton close = view.findViewById(R.id.button_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Read once when the view is built; the cast throws ClassCastException if the host is not
        // a TampilanActivity.
        TIPE_TAMPILAN = ((TampilanActivity)getActivity()).viewPager.getCurrentItem();
        simpan_html.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure, which gets the error text and
                // focus: name, then HTML, then fixed height.
                if(TextUtils.isEmpty(nama_widget.getText().toString())){
                    nama_widget.setError("Silahkan isi nama widget");
                    nama_widget.requestFocus();
                }else if(TextUtils.isEmpty(editor_html2.getText().toString())) {
                    editor_html2.setError("Silahkan isi kode html terlebih dahulu");
                    editor_html2.requestFocus();
                }else if(radio_html_fixed.isChecked() && TextUtils.isEmpty(nilai_tinggi_html.getText().toString())){
                    nilai_tinggi_html.setError("Silahkan isi tinggi halaman html anda.");
                    nilai_tinggi_html.requestFocus();
                }else if (radio_html_fixed.isChecked() && TextUtils.isDigitsOnly(nilai_tinggi_html.getText().toString()) && new BigInteger(nilai_tinggi_html.getText().toString()).compareTo(BigInteger.valueOf(99)) < 0) {
                    nilai_tinggi_html.setError("Nilai terlalu rendah.");
                    nilai_tinggi_html.requestFocus();
                }else{
                    HashMap<String, String> param = new HashMap<>();
                    if (TIPE_TAMPILAN == 1) {
                        param.put("url", getString(R.string.endpoint) + "toko/tampilan/html/simpan_html_jelajah.php");
                    } else {
                        param.put("url", getString(R.string.endpoint) + "toko/tampilan/html/simpan_html.php");
                    }
                    // "nilai" is sent only in fixed mode; when neither fixed nor match is checked,
                    // "wrap" is sent.
                    if(radio_html_fixed.isChecked()){
                        param.put("tinggi_html", "fixed");
                        param.put("nilai", nilai_tinggi_html.getText().toString());
                    }else if(radio_html_match.isChecked()){
                        param.put("tinggi_html", "match");
                    }else{
                        param.put("tinggi_html", "wrap");
                    }
                    // The edit flag alone is not enough; an empty stored id keeps "id_tampilan"
                    // out of the request.
                    if (edit && !TextUtils.isEmpty(argumen.getString("id_tampilan"))) {
                        param.put("id_tampilan",argumen.getString("id_tampilan"));
                    }
                    param.put("nama_tampilan", nama_widget.getText().toString());
                    param.put("html", editor_html2.getText().toString());
                    // Code 2 routes the reply to the save branch of onTaskCompleted.
                    new HttpRequesterNew(getActivity(), param, 2, DialogHTML.this);
                    GueUtils.showSimpleProgressDialog(getActivity());
                }
            }
        });
        // Edit mode needs a non-null id; otherwise the dialog stays a blank create form with the
        // delete button and spinner as the layout set them.
        if (getArguments() != null && getArguments().getString("id_tampilan")!=null) {
            argumen = getArguments();
            edit = true;
            progres_html2.setVisibility(View.VISIBLE);
            hapus_html.setVisibility(View.VISIBLE);
            hapus_html.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Apa anda yakin ingin menghapus widget ini?")

                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                // Runs only after the user confirms; code 3 sends the reply to the
                                // delete branch.
                                public void onClick(DialogInterface dialog, int which) {
                                    HashMap<String, String> param = new HashMap<>();
                                    param.put("url", getString(R.string.endpoint) + "toko/tampilan/html/delete_html.php");
                                    param.put("id_tampilan", argumen.getString("id_tampilan"));
                                    if (TIPE_TAMPILAN == 1) {
                                        param.put("from", "jelajah");
                                    } else {
                                        param.put("from", "home");
                                    }
                                    new HttpRequesterNew(getActivity(), param, 3, DialogHTML.this);
                                    GueUtils.showSimpleProgressDialog(getActivity());
                                }
                            })
                            // A null listener allows the button to dismiss the dialog and take no further action.
                            .setNegativeButton("Batal", null)
                            .show();

                }
            });
            // Loads the stored widget with code 4; progres_html2, shown above, stays visible until
            // that reply is handled.
            HashMap<String, String> param = new HashMap<>();
            param.put("url", getString(R.string.endpoint)+"toko/tampilan/html/get_html.php");
            if(TIPE_TAMPILAN == 1){
                param.put("from", "jelajah");
            }else{
                param.put("from", "home");
            }
            param.put("id_tampilan", argumen.getString("id_tampilan"));
            new HttpRequesterNew(getActivity(), param,4, this);
        }
        info_match_html.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GueUtils.showInfo(getActivity(), getString(R.string.infomatchhtml), "MATCH_PARENT");
            }
        });
        info_fixed_html.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GueUtils.showInfo(getContext(), getString(R.string.infofixedhtml), "FIXED HEIGHT");
            }
        });
        info_wrap_html.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GueUtils.showInfo(getContext(), getString(R.string.infowraphtml), "WRAP_CONTENT");
            }
        });
        // Shows the height input row only while fixed is checked; performClick in the load handler
        // also fires this.
        radio_html_fixed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    linier_tinggi_fixed.setVisibility(View.VISIBLE);
                }else{
                    linier_tinggi_fixed.setVisibility(View.GONE);
                }
            }
        });
        return  view;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement InterfaceTampilan, mCallback stays null and the save
            // and delete replies are then ignored entirely.
            mCallback = (InterfaceTampilan) activity;
        } catch (ClassCastException e) {

        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTaskCompleted(String response, int kode) {
        // Save reply: the host gets "ok" before the status is checked, so it is notified whether
        // the save worked or not, and the dialog closes in both cases.
        if(kode == 2){
            if(mCallback != null && getActivity() != null){
                mCallback.onSelectedData("ok", null);
                if (GueUtils.cekStatusRespon(response)) {
                    Toasty.success(getActivity(), "HTML berhasil disimpan", Toast.LENGTH_LONG).show();
                    // dismissAllowingStateLoss lets the dialog close even if the reply arrives
                    // after the fragment's state was saved.
                    dismissAllowingStateLoss();
                } else {
                    Toasty.warning(getActivity(), "Gagal menyimpan HTML, silahkan coba kembali", Toast.LENGTH_LONG).show();
                    dismissAllowingStateLoss();
                }
            }
        }else if(kode == 3){
            // Delete reply; nothing happens without a callback or attached activity.
            if(mCallback != null && getActivity() != null){
                // The host gets "hapus" with the id only when the delete succeeded.
                if (GueUtils.cekStatusRespon(response)) {
                    mCallback.onSelectedData("hapus", argumen.getString("id_tampilan"));
                    Toasty.success(getActivity(), "Widget HTML berhasil dihapus", Toast.LENGTH_LONG).show();
                    dismissAllowingStateLoss();
                } else {
                    dismissAllowingStateLoss();
                    Toasty.warning(getActivity(), "Gagal menghapus HTML, silahkan coba kembali", Toast.LENGTH_LONG).show();
                }
            }
        }else if(kode == 4){
            // Load reply: the top-level "status" must be "ok"; any other value shows an error and
            // closes the dialog.
            JSONObject root = null;
            try {
                root = new JSONObject(response);
                if (root.optString("status").equals("ok")) {
                    JSONObject data = root.getJSONObject("data");
                    editor_html2.setText(data.optString("data_html"));
                    nama_widget.setText(data.optString("nama_tampilan"));
                    // data_setting is itself a JSON string; it is skipped when absent, empty or
                    // the literal text "null".
                    if(data.has("data_setting") && !data.optString("data_setting").equals("null") && !data.optString("data_setting").equals("")){
                        JSONObject newSetting = new JSONObject(data.optString("data_setting"));
                        if(newSetting.has("tinggi_html")){
                            // performClick checks the radio and runs its listener; "wrap" or any
                            // other value leaves the radios as the layout set them, and "fixed"
                            // without "nilai" is ignored.
                            if(newSetting.optString("tinggi_html").equals("match")){
                                radio_html_match.performClick();
                            }else  if(newSetting.optString("tinggi_html").equals("fixed") && newSetting.has("nilai")){
                                radio_html_fixed.performClick();
                                nilai_tinggi_html.setText(newSetting.optString("nilai"));
                            }
                        }
                    }
                }else{
                    Toasty.error(getActivity(), "Data tidak ditemukan, coba restart aplikasi alroZo", Toast.LENGTH_LONG).show();
                    dismissAllowingStateLoss();
                }
                // This runs after both the ok and not-found paths. A JSONException hides the
                // spinner and closes the dialog instead.
                progres_html2.setVisibility(View.GONE);


            } catch (JSONException e) {
                // Bad JSON, or a missing "data" object, lands here.
                e.printStackTrace();
                progres_html2.setVisibility(View.GONE);
                Toasty.error(getActivity(), "Data tidak ditemukan, coba restart aplikasi alroZo", Toast.LENGTH_LONG).show();
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * A timeout triggers nothing here, so any spinner left showing stays as it is.
     */
    @Override
    public void onTimeOut(int kode) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen theme set before the dialog is created; onStart then also forces the window
        // to match parent in both directions.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            // Search listeners are attached here, after onCreateView has bound the views they use.
            initializeSearch();
        }
    }

    /**
     * Builds list_search only and applies no highlighting. Both the text and the keyword are
     * lowercased, so matching ignores case. Callers reach it only with a non-empty keyword.
     */
    public void setHighLightedText() {

        String tmp = editor_html2.getText().toString().toLowerCase();

        String keyword = txt_cari_html.getText().toString().toLowerCase();

        // This first lookup only gates loop entry; when it gives -1 the list stays empty.
        int ofe = tmp.indexOf(keyword, 0);
        list_search.clear();
        // Each search restarts one character after the last hit, so overlaps count. For example
        // "aaa" with "aa" gives {0,2} and {1,3}, and "abab" with "ab" gives {0,2} and {2,4}.
        for (int ofs = 0; ofs < tmp.length() && ofe != -1; ofs = ofe + 1) {
            ofe = tmp.indexOf(keyword, ofs);

            if (ofe == -1)
                break;
            else {
                int[] a = {ofe, ofe + keyword.length()};
                list_search.add(a);
            }
        }

    }
    private void initializeSearch(){
        btn_next_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The match end is checked against the current editor length because the list was
                // built from earlier text, and later edits could otherwise push setSelection out
                // of range.
                if(pos + 1 < list_search.size() && !list_search.isEmpty() && list_search.get(pos + 1)[1] <= editor_html2.length()){
                    editor_html2.requestFocus();
                    pos++;
                    // The counter reads as position, a backslash and then the total, for example
                    // "2\5" on the second of five matches.
                    txt_counter_search.setText((pos+1)+"\\" + String.valueOf(list_search.size()));
                    editor_html2.setSelection(list_search.get(pos)[0], list_search.get(pos)[1]);
                    // After the first step the search icon turns into an arrow; the text watcher
                    // restores the search icon on every query change.
                    btn_next_search.setImageResource(R.drawable.ic_keyboard_arrow_right_48px);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    // Hides the keyboard so the selected match stays visible in the editor.
                    imm.hideSoftInputFromWindow(editor_html2.getWindowToken(), 0);

                }
            }
        });
        btn_before_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at index 0; there is no wrap-around in either direction.
                if(pos > 0 && !list_search.isEmpty() && list_search.get(pos - 1)[1] <= editor_html2.length()){
                    editor_html2.requestFocus();
                    pos--;
                    txt_counter_search.setText((pos + 1)+"\\" + String.valueOf(list_search.size()));
                    editor_html2.setSelection(list_search.get(pos)[0], list_search.get(pos)[1]);
                }
            }
        });
        txt_cari_html.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
               // Reset before rebuilding so that navigation starts from the first match of the new
               // list.
               pos = -1;
               btn_next_search.setImageResource(R.drawable.ic_search_48px);
               if(txt_cari_html.getText().toString().length() == 0){
                   txt_counter_search.setText("");
               }else{
                   setHighLightedText();
                   // No matches show "0" in the price_4 color; otherwise the total shows in hitam.
                   if(list_search.isEmpty()){
                       txt_counter_search.setText("0");
                       txt_counter_search.setTextColor(getResources().getColor(R.color.price_4));
                   }else{
                       txt_counter_search.setTextColor(getResources().getColor(R.color.hitam));
                       txt_counter_search.setText(String.valueOf(list_search.size()));
                   }
               }
            }
        });
        txt_cari_html.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action behaves like pressing next, so the first press
                // selects the first match.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    btn_next_search.performClick();
                    return true;
                }
                return false;
            }
        });
    }

}
