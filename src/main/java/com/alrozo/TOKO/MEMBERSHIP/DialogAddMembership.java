/*
 * Builds the form in onCreateView. It wires the two amount boxes, then fills everything from the
 * level passed to setEditShip if the list contains it, and only then attaches the limit pickers.
 * Saving checks the name against the other levels and checks each ticked amount. It then turns the
 * ticked boxes into one JSON object, sent along with the name and icon; deleting asks for
 * confirmation first. Both requests report to onTaskCompleted. setOnMembershipAdded and
 * setListdataArray are expected before the dialog is shown.
 */
package com.alrozo.TOKO.MEMBERSHIP;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.alrozo.SEARCH.DataSearch;
import com.alrozo.TOKO.ICON_BROWSER.DialogIcon;
import com.alrozo.TOKO.ICON_BROWSER.OnIconSelected;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen form for one membership level: its name and what its members get (a product and a
 * shipping discount, shipping only from one origin or buying only from one category, reseller),
 * and its icon, picked in DialogIcon under the tag "geticon" to which MembershipActivity passes
 * the image picker's results.
 * The benefits are saved as data_ship in the shape MembershipActivity's cards read. Saving (request
 * 1) and deleting an edited level (request 2) both end in OnMembershipAdded, so the host reloads
 * its list.
 */
public class DialogAddMembership extends DialogFragment implements AsyncTaskCompleteListener {
    /**
     * Called on every successful save or delete with no null check, so it must be set before a
     * request completes.
     */
    private OnMembershipAdded onMembershipAdded;
    private ArrayList<MembershipActivity.List_Membership> listdataArray;
    /** The level being edited, or null for a new one. */
    private String id_ship;
    private EditText nama_ship;
    private ImageView icon_ship;
    /** The icon's URL or uploaded file name, "" for none. */
    private String url_icon = "";
    private CheckBox check_produk, check_ongkir, check_batasi_kirim, check_batasi_kategori, check_reseller;
    private RadioGroup grup_produk, grup_ongkir;
    private EditTextCurrency nilai_produk, nilai_ongkir;
    /** The origin and the category picked for the two limits. */
    private JSONArray batasi_kirim = new JSONArray(), batasi_kategori = new JSONArray();

    public void setOnMembershipAdded(OnMembershipAdded onMembershipAdded) {
        this.onMembershipAdded = onMembershipAdded;
    }

    /** The levels already listed: the one being edited is read from them, and names must differ. */
    public void setListdataArray(ArrayList<MembershipActivity.List_Membership> listdataArray) {
        this.listdataArray = listdataArray;
    }

    /** Turns the form into the edit form of that level; called before the dialog's view is made. */
    public void setEditShip(String id_ship) {
        this.id_ship = id_ship;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A normal style with the full-screen theme; the window size itself is set in onStart.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window exists only once the dialog is created, so the size and the slide
            // animation are applied here.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_add_membership, container, false);
        nama_ship = view.findViewById(R.id.nama_ship);
        check_produk = view.findViewById(R.id.check_produk_ship1);
        grup_produk = view.findViewById(R.id.grup_produk_tipe1);
        nilai_produk = view.findViewById(R.id.txt_produk_ship1);
        check_ongkir = view.findViewById(R.id.check_ongkir_ship);
        grup_ongkir = view.findViewById(R.id.grup_ongkir_tipe);
        nilai_ongkir = view.findViewById(R.id.txt_ongkir_ship);
        check_batasi_kirim = view.findViewById(R.id.check_batasi_kirim);
        check_batasi_kategori = view.findViewById(R.id.check_batasi_kategori);
        check_reseller = view.findViewById(R.id.check_reseller);
        Button hapus_membership = view.findViewById(R.id.hapus_membership);
        icon_ship = view.findViewById(R.id.icon_ship);
        icon_ship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogIcon dialogIcon = new DialogIcon();
                dialogIcon.setIconListener(new OnIconSelected() {
                    @Override
                    public void OnIconSelected(String icon) {
                        // The picked icon string is kept as it is and sent as icon_ship on save;
                        // it is also loaded as an image URL.
                        url_icon = icon;
                        Picasso.with(getActivity()).load(icon).placeholder(R.drawable.progress_image).into(icon_ship);
                    }
                });
                dialogIcon.show(getActivity().getSupportFragmentManager(), "geticon");
            }
        });

        ((ImageButton) view.findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Wires each benefit's tick to its box and its type group to the amount hint. This runs
        // before the form is filled, so a saved benefit that gets ticked shows its box.
        bindNilai(check_produk, view.findViewById(R.id.linier_produk_ship1), grup_produk, nilai_produk, "harga produk");
        bindNilai(check_ongkir, view.findViewById(R.id.linier_ongkir_ship), grup_ongkir, nilai_ongkir, "ongkos kirim");

        MembershipActivity.List_Membership edit = null;
        if (id_ship != null && listdataArray != null) {
            // Looks the level up by id among the listed levels; without a match the form stays a
            // new-level form.
            for (MembershipActivity.List_Membership level : listdataArray) {
                if (level.getId_ship().equals(id_ship)) {
                    edit = level;
                }
            }
        }
        if (edit != null) {
            ((TextView) view.findViewById(R.id.judul_membership)).setText("Edit Level Membership");
            nama_ship.setText(edit.getNama_ship());
            // An empty string or the text "null" both mean no icon, which leaves url_icon at "".
            if (!edit.getIcon_ship().equals("") && !edit.getIcon_ship().equals("null")) {
                url_icon = edit.getIcon_ship();
                Picasso.with(getActivity()).load(url_icon).placeholder(R.drawable.progress_image).into(icon_ship);
            }
            // Fills the benefit boxes from the saved data_ship JSON.
            isiManfaat(edit.getData_ship());
            // The default level is the one new members get, so it stays.
            if (edit.getDefault_ship() != 1) {
                hapus_membership.setVisibility(View.VISIBLE);
            }
        } else {
            // An id not found in the list is dropped, so saving sends no id_ship, the same as for
            // a new level.
            id_ship = null;
        }
        // Set after the saved limits are filled in, so only a new tick opens the picker.
        pilihBatasan(check_batasi_kirim, "Lokasi Pengiriman", 4, batasi_kirim);
        pilihBatasan(check_batasi_kategori, "Kategori", 2, batasi_kategori);

        ((ImageView) view.findViewById(R.id.simpan_membership)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpan();
            }
        });
        hapus_membership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Hapus level membership " + nama_ship.getText().toString() + "?")
                        .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, String> data = new HashMap<>();
                                // Request 2. id_ship is set here because the button is made
                                // visible only for an edited level.
                                data.put("url", getString(R.string.endpoint) + "toko/membership/hapus_membership.php");
                                data.put("id_ship", id_ship);
                                new HttpRequesterNew(getActivity(), data, 2, DialogAddMembership.this);
                                GueUtils.showSimpleProgressDialog(getActivity(), "", "Menghapus level membership", false);
                            }
                        })
                        .setNegativeButton("Batal", null)
                        .show();
            }
        });
        return view;
    }

    /** A benefit's box shows its amount, a fixed rupiah amount or a percentage. */
    private void bindNilai(CheckBox check, final View linier, RadioGroup grup, final EditTextCurrency nilai, final String dari) {
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                linier.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        grup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // One listener serves both groups, so either group's fixed-rupiah button id
                // selects the currency format.
                if (checkedId == R.id.radio_produk_tipefix || checkedId == R.id.radio_ongkir_tipefix) {
                    nilai.setIsCurrency("Jumlah pengurangan (Rp) " + dari);
                } else {
                    nilai.setNotCurrency("Jumlah % dari " + dari);
                }
            }
        });
        // Checking the first button fires the listener at once, so the amount box has its hint and
        // format before the user picks a type.
        grup.check(grup.getChildAt(0).getId());
    }

    /** Ticking a limit picks what the members are limited to; cancelling the picker unticks it. */
    private void pilihBatasan(final CheckBox check, final String nama, final int urutan, final JSONArray pilihan) {
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking leaves the last picked id in the array; simpan ignores it while the
                // box is unticked.
                if (!isChecked) {
                    return;
                }
                DataSearch dataSearch = new DataSearch(getActivity(), nama, urutan);
                dataSearch.initialize();
                dataSearch.setListenerData(new OnDataSearchSet() {
                    @Override
                    public void onDataSelected(String id, String teks) {
                        // The array is emptied and then given the one picked id, so picking again
                        // replaces the old pick instead of adding to it, and a pick leaves exactly
                        // one id.
                        while (pilihan.length() > 0) {
                            pilihan.remove(0);
                        }
                        pilihan.put(id);
                        // The box's text shows the picked name after the limit's title.
                        check.setText(nama + " : " + teks);
                    }

                    @Override
                    public void onCancelSearch() {
                        // Cancelling unticks the box, which fires this listener with false, so it
                        // returns without reopening the picker.
                        check.setChecked(false);
                    }
                });
            }
        });
    }

    private void isiManfaat(String data_ship) {
        try {
            // A missing produk or ongkir object leaves that box unticked, since isiNilai does
            // nothing for null.
            JSONObject manfaat = new JSONObject(data_ship);
            isiNilai(manfaat.optJSONObject("produk"), check_produk, grup_produk, R.id.radio_produk_tipepersen, nilai_produk);
            isiNilai(manfaat.optJSONObject("ongkir"), check_ongkir, grup_ongkir, R.id.radio_ongkir_tipepersen, nilai_ongkir);
            if (manfaat.has("batasi_kirim")) {
                // The saved array replaces the empty one, so it is sent back unchanged unless the
                // user picks again.
                batasi_kirim = manfaat.getJSONArray("batasi_kirim");
                check_batasi_kirim.setChecked(true);
            }
            if (manfaat.has("batasi_kategori")) {
                batasi_kategori = manfaat.getJSONArray("batasi_kategori");
                check_batasi_kategori.setChecked(true);
            }
            // reseller counts only when it is present and true.
            check_reseller.setChecked(manfaat.optBoolean("reseller", false));
        } catch (Exception e) {
        }
    }

    private void isiNilai(JSONObject benefit, CheckBox check, RadioGroup grup, int persen, EditTextCurrency nilai) {
        if (benefit != null) {
            check.setChecked(true);
            // Any tipe1 other than "fix" selects the percent button; for "fix" the group keeps the
            // button that bindNilai checked.
            if (!benefit.optString("tipe1").equals("fix")) {
                grup.check(persen);
            }
            nilai.setText(benefit.optString("nilai"));
        }
    }

    private boolean cekNilai(CheckBox check, RadioGroup grup, int persen, EditTextCurrency nilai) {
        if (!check.isChecked()) {
            // An unticked benefit is not checked and never blocks saving.
            return true;
        }
        // Example: empty or 0 fails with the amount message; 150 fails as a percent but passes as
        // a rupiah amount; 25 passes either way.
        if (TextUtils.isEmpty(nilai.getText().toString()) || nilai.getCleanIntValue() < 1) {
            nilai.setError("Silahkan masukkan jumlah");
        } else if (grup.getCheckedRadioButtonId() == persen && nilai.getCleanIntValue() > 100) {
            nilai.setError("Jumlah persen tidak boleh lebih dari 100%");
        } else {
            return true;
        }
        // Focus moves to the box in error so the user sees the message.
        nilai.requestFocus();
        return false;
    }

    private void simpan() {
        String nama = nama_ship.getText().toString().trim();
        boolean ada = false;
        if (listdataArray != null) {
            for (MembershipActivity.List_Membership level : listdataArray) {
                // Only the typed name is trimmed, and names are compared without case, skipping
                // the edited level. Renaming Gold to gold passes, while a new level, whose id_ship
                // is null, clashes with any listed Gold.
                if (level.getNama_ship().equalsIgnoreCase(nama) && !level.getId_ship().equals(id_ship)) {
                    ada = true;
                }
            }
        }
        if (TextUtils.isEmpty(nama)) {
            nama_ship.setError("Masukkan nama level membership");
            nama_ship.requestFocus();
        } else if (ada) {
            nama_ship.setError("Level dengan nama ini sudah ada");
            nama_ship.requestFocus();
        } else if (cekNilai(check_produk, grup_produk, R.id.radio_produk_tipepersen, nilai_produk)
                && cekNilai(check_ongkir, grup_ongkir, R.id.radio_ongkir_tipepersen, nilai_ongkir)) {
            try {
                JSONObject manfaat = new JSONObject();
                if (check_produk.isChecked()) {
                    // Each ticked amount becomes an object such as {"tipe1":"persen","nilai":10};
                    // unticked ones are left out.
                    manfaat.put("produk", nilai(grup_produk, R.id.radio_produk_tipefix, nilai_produk));
                }
                if (check_ongkir.isChecked()) {
                    manfaat.put("ongkir", nilai(grup_ongkir, R.id.radio_ongkir_tipefix, nilai_ongkir));
                }
                // A limit is saved only if it is ticked and holds an id.
                if (check_batasi_kirim.isChecked() && batasi_kirim.length() > 0) {
                    manfaat.put("batasi_kirim", batasi_kirim);
                }
                if (check_batasi_kategori.isChecked() && batasi_kategori.length() > 0) {
                    manfaat.put("batasi_kategori", batasi_kategori);
                }
                if (check_reseller.isChecked()) {
                    manfaat.put("reseller", true);
                }
                HashMap<String, String> data = new HashMap<>();
                data.put("url", getString(R.string.endpoint) + "toko/membership/simpan_membership.php");
                // id_ship is sent only for an edited level; a new level goes without it.
                if (id_ship != null) {
                    data.put("id_ship", id_ship);
                }
                data.put("nama_ship", nama);
                // The benefits travel as one JSON string in data_ship.
                data.put("data_ship", manfaat.toString());
                data.put("icon_ship", url_icon);
                new HttpRequesterNew(getActivity(), data, 1, this);
                GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan level membership", false);
            } catch (Exception e) {
                GueUtils.gagalUmum(getActivity());
            }
        }
    }

    private static JSONObject nilai(RadioGroup grup, int fix, EditTextCurrency nilai) throws Exception {
        JSONObject benefit = new JSONObject();
        // Any button other than the fixed one counts as persen; e.g. a fixed 15000 gives
        // {"tipe1":"fix","nilai":15000}.
        benefit.put("tipe1", grup.getCheckedRadioButtonId() == fix ? "fix" : "persen");
        benefit.put("nilai", nilai.getCleanIntValue());
        return benefit;
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        // The request code is not checked; a failure of either request shows the general error and
        // keeps the dialog open.
        if (GueUtils.cek_status(getActivity(), response)) {
            onMembershipAdded.onMembershipAdded();
            // dismissAllowingStateLoss lets the dialog close even if the reply arrives after the
            // host has saved its state.
            dismissAllowingStateLoss();
        } else {
            GueUtils.gagalUmum(getActivity());
        }
    }

    @Override
    public void onTimeOut(int code) {
    }
}
