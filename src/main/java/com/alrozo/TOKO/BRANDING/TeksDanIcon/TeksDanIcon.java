/*
 * Shows a full-screen dialog that loads a store's custom texts and icons from the server, lets the
 * user edit them, and saves them back as one JSON object. onCreateView pairs each text field and
 * icon view with a string key in two lists. onStart then fetches the saved values once (request
 * code 1), and onTaskCompleted writes them into those views. Tapping an icon opens an icon picker
 * or, for four positions, a plan-gated navigation editor that reports back through
 * onNavAtasEdited. The save button collects the edits under the same keys and posts them (request
 * code 2), and a successful save closes the dialog.
 */
package com.alrozo.TOKO.BRANDING.TeksDanIcon;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.PricingActivity;
import com.alrozo.R;
import com.alrozo.TOKO.BRANDING.Branding;
import com.alrozo.TOKO.ICON_BROWSER.DialogIcon;
import com.alrozo.TOKO.ICON_BROWSER.OnIconSelected;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class TeksDanIcon extends DialogFragment implements AsyncTaskCompleteListener,onNavAtasEdited {
    /**
     * Set by the first fetch in onStart, so a later onStart does not request the saved settings
     * again and overwrite what the user has typed.
     */
    Boolean loaded = false;
    ImageView simpan_teksnicon;
    /**
     * Text entries; each key (for example "txt_6") is both the JSON key sent on save and the key
     * matched when loading.
     */
    ArrayList<KostumTeksdanIcon> list_kostum_txt;
    /**
     * Icon entries in a fixed order: index 0 is "img_5", so index i holds "img_(i+5)", and index 5
     * is "img_10"; the click handlers and picker rules depend on these indices.
     */
    ArrayList<KostumTeksdanIcon> list_kostum_img;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.a_dialog_teksdanicon, container, false);

        ImageButton ib = (ImageButton) v.findViewById(R.id.button_close);
        simpan_teksnicon = (ImageView) v.findViewById(R.id.simpan_teksnicon);


        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Both lists must exist before setViewText and setViewImg fill them, and before the
        // onStart fetch replies, because onTaskCompleted iterates them.
        list_kostum_txt = new ArrayList<>();
        list_kostum_img = new ArrayList<>();
        setViewText(v);
        setViewImg(v);
        return v;
    }

    private void setViewText(View v) {
        TextView txt_brand_1 = (TextView) v.findViewById(R.id.txt_brand_1);
        TextView txt_brand_6 = (TextView) v.findViewById(R.id.txt_brand_6);
        TextView txt_brand_7 = (TextView) v.findViewById(R.id.txt_brand_7);
        TextView txt_brand_8 = (TextView) v.findViewById(R.id.txt_brand_8);
        TextView txt_brand_9 = (TextView) v.findViewById(R.id.txt_brand_9);
        TextView txt_brand_13 = (TextView) v.findViewById(R.id.txt_brand_13);
        TextView txt_brand_14 = (TextView) v.findViewById(R.id.txt_brand_14);
        TextView txt_brand_15 = (TextView) v.findViewById(R.id.txt_brand_15);



        list_kostum_txt.add(new KostumTeksdanIcon("txt_1", txt_brand_1));
        list_kostum_txt.add(new KostumTeksdanIcon("txt_6", txt_brand_6));
        list_kostum_txt.add(new KostumTeksdanIcon("txt_7", txt_brand_7));
        list_kostum_txt.add(new KostumTeksdanIcon("txt_8", txt_brand_8));
        list_kostum_txt.add(new KostumTeksdanIcon("txt_9", txt_brand_9));
        list_kostum_txt.add(new KostumTeksdanIcon("txt_13", txt_brand_13));
        list_kostum_txt.add(new KostumTeksdanIcon("txt_14", txt_brand_14));
        list_kostum_txt.add(new KostumTeksdanIcon("txt_15", txt_brand_15));
    }

    private void setViewImg(View v) {
        ImageView img_brand_5 = (ImageView) v.findViewById(R.id.img_brand_5);
        ImageView img_brand_6 = (ImageView) v.findViewById(R.id.img_brand_6);
        ImageView img_brand_7 = (ImageView) v.findViewById(R.id.img_brand_7);
        ImageView img_brand_8 = (ImageView) v.findViewById(R.id.img_brand_8);
        ImageView img_brand_9 = (ImageView) v.findViewById(R.id.img_brand_9);
        ImageView img_brand_10 = (ImageView) v.findViewById(R.id.img_brand_10);
        ImageView img_brand_11 = (ImageView) v.findViewById(R.id.img_brand_11);
        ImageView img_brand_12 = (ImageView) v.findViewById(R.id.img_brand_12);
        ImageView img_brand_13 = (ImageView) v.findViewById(R.id.img_brand_13);

        list_kostum_img.add(new KostumTeksdanIcon("img_5", img_brand_5));
        list_kostum_img.add(new KostumTeksdanIcon("img_6", img_brand_6));
        list_kostum_img.add(new KostumTeksdanIcon("img_7", img_brand_7));
        list_kostum_img.add(new KostumTeksdanIcon("img_8", img_brand_8));
        list_kostum_img.add(new KostumTeksdanIcon("img_9", img_brand_9));
        list_kostum_img.add(new KostumTeksdanIcon("img_10", img_brand_10));
        list_kostum_img.add(new KostumTeksdanIcon("img_11", img_brand_11));
        list_kostum_img.add(new KostumTeksdanIcon("img_12", img_brand_12));
        list_kostum_img.add(new KostumTeksdanIcon("img_13", img_brand_13));
        // Every icon gets the generic picker first; the next loop replaces the listener for
        // indices 5 to 8, so those entries never reach showImagePicker.
        for (int i = 0; i < list_kostum_img.size(); i++) {
            // pos is copied into a final local so the anonymous listener can capture the index of
            // its own iteration.
            final int pos = i;
            list_kostum_img.get(i).getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImagePicker(pos);
                }
            });
        }

        // Icons 5..8 are top navigation entries, available only on PRO and BISNIS plans
        for (int i = 5; i < 9; i++) {
            final int pos = i;
            list_kostum_img.get(i).getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the "pro" and "bisnis" plan values open the editor; any other value
                    // from tipePremium shows an upgrade prompt instead.
                    if (GueUtils.tipePremium(getActivity()).equals("pro") || GueUtils.tipePremium(getActivity()).equals("bisnis")) {
                        showDialogNavigasiAtas(pos);
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Fitur ini dapat digunakan pada paket PRO dan BISNIS")
                                .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The upgrade button opens PricingActivity and dismisses
                                        // only the alert, so this fragment stays open behind it.
                                        Intent i = new Intent(getActivity(), PricingActivity.class);
                                        getActivity().startActivity(i);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(true).show();
                    }

                }
            });
        }
        // Saving goes through verifyAndCreate, which reads the current contents of the views at
        // the moment of the tap.
        simpan_teksnicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyAndCreate();
            }
        });

    }


    /**
     * Copies each text view into hasil_edit, builds the save payload, and posts it with request
     * code 2 so onTaskCompleted can tell this reply from the load reply.
     */
    private void verifyAndCreate() {
        for (KostumTeksdanIcon k : list_kostum_txt) {
            // An empty field becomes null, which leaves its key out of the payload instead of
            // sending an empty string.
            if (!TextUtils.isEmpty(k.getTextView().getText().toString())) {
                k.setHasil_edit(k.getTextView().getText().toString());
            } else {
                k.setHasil_edit(null);
            }
        }
        try {
            JSONObject result = new JSONObject();
            for (KostumTeksdanIcon k : list_kostum_txt) {
                if (k.getHasil_edit() != null) {
                    result.put(k.getIdentitas(), k.getHasil_edit());
                }

            }

            for (KostumTeksdanIcon k : list_kostum_img) {
                if (k.getHasil_edit() != null && !k.getHasil_edit().equals("")) {
                    result.put(k.getIdentitas(), k.getHasil_edit());
                }else if(k.getList_navigasi_atas()!=null && k.getList_navigasi_atas().has("url") && URLUtil.isHttpsUrl(k.getList_navigasi_atas().optString("url"))){
                    result.put(k.getIdentitas(), k.getList_navigasi_atas());
                }
            }

            HashMap b = new HashMap();
            // The endpoint path is appended to the base string from R.string.help.
            b.put("url", getString(R.string.help) +  "toko/branding/simpan_teksnicon.php");
            b.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
            // The whole payload travels as one string field rather than as separate form fields.
            b.put("data_json", result.toString());
            new OkhttpRequester(getActivity(), b, 2, this);
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan Pengaturan", false);
        }catch(Exception e){

        }
    }






    /**
     * Opens the navigation editor for pos, preloaded with the entry's existing object when there
     * is one; this fragment receives its onNavAtasEdited or onNavAtasReset callback.
     */
    private void showDialogNavigasiAtas(int pos){
        DialogEditNavAtas dialog = new DialogEditNavAtas(getActivity(), pos,this);
        if(list_kostum_img.get(pos).getList_navigasi_atas()!=null) {
            dialog.setEditNav(list_kostum_img.get(pos).getList_navigasi_atas());
        }
        dialog.showDialog();
    }



    /**
     * An entry that already has an icon gets a remove-or-replace menu. An empty entry opens the
     * picker, after an info dialog for indices 0 to 3 (keys "img_5" to "img_8").
     */
    private void showImagePicker(final int pos) {
        if (list_kostum_img.get(pos).getHasil_edit() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        /*Builds a Dialog-Box Using Title & Items to Show inside the Box*/
            builder.setTitle("Edit Icon");
            String[] items = {"Hapus icon", "Ganti icon"};
            builder.setItems(items,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // whichButton follows the items array: 0 is "Hapus icon" and 1 is
                            // "Ganti icon".
                            if (whichButton == 0) {
                                // Setting hasil_edit to null drops this key from the next save,
                                // and the placeholder image restores the default look.
                                list_kostum_img.get(pos).setHasil_edit(null);
                                list_kostum_img.get(pos).getImageView().setImageResource(R.drawable.image);
                            } else if (whichButton == 1) {
                                showDialogIcon(pos);
                            }
                        }
                    });
            builder.show();

        } else {
            if (pos <= 3) {
                showInfo(pos);
            } else {
                showDialogIcon(pos);
            }
        }
    }

    private void showDialogIcon(final int pos) {
        DialogIcon dialogIcon = new DialogIcon();
        // Entries from index 4 on pass two integer arguments to DialogIcon; indices 0 to 3 open it
        // with no arguments.
        if (pos >= 4) {
            Bundle b = new Bundle();
            b.putInt("bisnis", 280);
            b.putInt("pro", 200);
            dialogIcon.setArguments(b);
        }
        dialogIcon.setIconListener(new OnIconSelected() {
            @Override
            public void OnIconSelected(String linkIcon) {
                // The chosen link is shown at once and stored in hasil_edit, which is the value
                // verifyAndCreate sends.
                Picasso.with(getActivity()).load(linkIcon).into(list_kostum_img.get(pos).getImageView());
                list_kostum_img.get(pos).setHasil_edit(linkIcon);
            }

        });
        // The cast requires the hosting activity to be Branding.
        dialogIcon.show(((Branding) getActivity()).getSupportFragmentManager(), "geticon");
    }

    /**
     * Shows an untitled info dialog with a transparent window background. Only its OK button goes
     * on to the icon picker, so closing it any other way picks nothing.
     */
    private void showInfo(final int pos) {
        final Dialog welcomep = new Dialog(getActivity());

        // requestFeature has to run before setContentView, which is why it comes before the layout
        // is inflated and set.
        welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.dialog_info_iconhome, null);
        Button oke_infobtn = (Button) view.findViewById(R.id.oke_infobtn);
        oke_infobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogIcon(pos);
                welcomep.dismiss();
            }
        });
        welcomep.setContentView(view);

        Window window = welcomep.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        welcomep.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before the dialog is created, which is why the
        // full-screen theme is applied in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and the window sizing
        // is skipped in that case.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }


        // loaded is set as soon as the request starts, so another onStart before the reply arrives
        // does not send a second load.
        if (!loaded) {
            HashMap b = new HashMap();
            b.put("url", getString(R.string.help) +  "toko/branding/get_teksnicon.php");
            b.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
            new OkhttpRequester(getActivity(), b, 1, this);
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Silahkan tunggu", false);
            loaded = true;
        }
    }

    @Override
    public void onTaskCompleted(String hasil, int kodeRequest) {
        // Load reply: the "data_json" field is itself a JSON string, so it is parsed a second time
        // before its keys are read.
        if (kodeRequest == 1) {
            try {
                JSONObject j = new JSONObject(hasil);
                if (j.has("data_json")) {
                    JSONObject data_json = new JSONObject(j.optString("data_json"));
                    Iterator<String> keys = data_json.keys();
                    // Each key is matched against both lists. Keys in neither list are ignored,
                    // and a reply without "data_json" leaves the layout defaults in place.
                    while (keys.hasNext()) {
                        String key = keys.next();

                        for (KostumTeksdanIcon k : list_kostum_txt) {
                            if (key.equals(k.getIdentitas())) {
                                k.getTextView().setText(data_json.optString(key));
                            }
                        }
                        for (KostumTeksdanIcon k : list_kostum_img) {
                            if (key.equals(k.getIdentitas())) {
                                // An object value is a navigation entry, accepted only with an
                                // HTTPS url and a "tujuan" field; otherwise the entry stays unset.
                                // A plain string is treated as an icon link and kept in
                                // hasil_edit, so saving without changes sends it back.
                                if(data_json.optJSONObject(key)!=null){
                                    JSONObject jNavAtas = data_json.getJSONObject(key);
                                    if(jNavAtas.has("url") && URLUtil.isHttpsUrl(jNavAtas.optString("url"))
                                            && jNavAtas.has("tujuan")){
                                        k.setList_navigasi_atas(jNavAtas);
                                        Picasso.with(getActivity()).load(jNavAtas.optString("url")).placeholder(R.drawable.progress_image).into(k.getImageView());
                                    }
                                }else {
                                    Picasso.with(getActivity()).load(data_json.optString(key)).placeholder(R.drawable.progress_image).into(k.getImageView());
                                    k.setHasil_edit(data_json.optString(key));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // getActivity is null once the fragment is detached, and in that case neither the
                // toast nor the dismiss happens.
                if (getActivity() != null) {
                    Toasty.warning(getActivity(), "Silahkan coba kembali").show();
                    dismiss();
                }
            }
        }


        // Save reply: success closes the dialog, while failure keeps it open with the edits intact
        // for another try.
        if (kodeRequest == 2) {
            if (GueUtils.cek_status(getActivity(), hasil)) {
                Toasty.success(getActivity(), "Pengaturan berhasil disimpan", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                Toasty.error(getActivity(), "Pengaturan gagal disimpan", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut(int kodeRequest) {
        // A timeout on either request shows a warning and closes the dialog.
        Toasty.warning(getActivity(), "Silahkan coba kembali").show();
        dismiss();
    }


    /**
     * Stores url, tujuan and id as the entry's navigation object for the next save, which sends it
     * only while hasil_edit is null or empty.
     */
    @Override
    public void onNavAtasEdited(int pos, String url, int tujuan, String id) {
        Picasso.with(getActivity()).load(url).placeholder(R.drawable.progress_image).into(list_kostum_img.get(pos).getImageView());
        try {
            JSONObject j = new JSONObject();
            j.put("url", url);
            j.put("tujuan", tujuan);
            j.put("id", id);
            list_kostum_img.get(pos).setList_navigasi_atas(j);
        } catch (Exception e) {

        }

    }

    @Override
    public void onNavAtasReset(int pos) {
        // A null object leaves the key out of the next save unless hasil_edit holds a link.
        list_kostum_img.get(pos).setList_navigasi_atas(null);
        list_kostum_img.get(pos).getImageView().setImageResource(R.drawable.image);
        Toasty.info(getActivity(), "Icon direset ke pengaturan default", Toast.LENGTH_LONG).show();
    }
}
