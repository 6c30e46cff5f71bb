/*
 * Shows a full-screen dialog fragment that loads an app's SEO and analytics tags from the server,
 * lists them, lets the user add, edit or delete them, and posts the whole list back. onStart
 * fetches the list as request 1, and onTaskCompleted then builds the Recycle_Seo adapter on the
 * same JSONArray held in data_seo and wires the save and add buttons. The add dialogs and the row
 * delete action call onCodeAdded, which edits data_seo in place, refreshes the list and marks it
 * edited. Closing or pressing back with edits asks whether to save, and saving sends data_seo as
 * request 2 and closes on success.
 */
package com.alrozo.TOKO.BRANDING.Seo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.BRANDING.Branding;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both callbacks it hands out: AsyncTaskCompleteListener for the two server requests, told
 * apart by request code, and OnMetaDataAdded for the add and edit dialogs.
 */
public class SeodanAnalytics extends DialogFragment implements AsyncTaskCompleteListener, OnMetaDataAdded {

    ImageView simpan_seo;
    ShimmerRecyclerView rv_seo;
    FloatingActionButton fab_seo;
    /**
     * Each entry holds either "type" and "code" for a template tag or "name" and "content" for a
     * free-form meta tag. The adapter keeps a reference to this same array, so after the adapter
     * is built it must be edited in place; assigning a new array would leave the list showing the
     * old one.
     */
    JSONArray data_seo;
    Recycle_Seo adapter;
    LinearLayout seo_nodata;
    /**
     * Set by each onCodeAdded and cleared when the save reply arrives; while true, closing asks
     * whether to save first.
     */
    Boolean isEdited=false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view =inflater.inflate(R.layout.a_dialog_seo, container, false);
        ImageButton button_close=view.findViewById(R.id.button_close);
        simpan_seo=view.findViewById(R.id.simpan_seo);
        rv_seo=view.findViewById(R.id.rv_seo);
        fab_seo=view.findViewById(R.id.fab_seo);
        // Starts empty, so a load reply without data still leaves an array for the adapter and for
        // saving.
        data_seo=new JSONArray();
        seo_nodata=view.findViewById(R.id.seo_nodata);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With edits the user picks between saving, which clicks the save button so a
                // successful reply closes this dialog, and closing without saving.
                if (isEdited==true)
                {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Apakah anda yakin ingin menyimpan perubahan yang anda lakukan?")
                            .setPositiveButton("Simpan Perubahan", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closes only the prompt; this dialog stays open until the
                                    // save reply arrives.
                                    simpan_seo.performClick();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Batalkan dan Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismiss();
                                }
                            }).show();
                }
                else
                    dismiss();
            }
        });
        return view;
    }



    /**
     * Shows a progress dialog, then posts the whole list serialized as one JSON string together
     * with the app id. The reply returns to onTaskCompleted as request 2.
     */
    private void SaveData()
    {
        try {
            if (data_seo!=null)
            {
                GueUtils.showSimpleProgressDialog(getActivity());
                HashMap<String,String> map=new HashMap<>();
                // The endpoint path is appended to the string resource help.
                map.put("url",getString(R.string.help)+"toko/branding/simpan_seo.php");
                map.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
                map.put("data_json",data_seo.toString());
                new OkhttpRequester(getActivity(), map, 2, SeodanAnalytics.this);
            }
            else
                fab_seo.performClick();
        }catch (Exception e)
        {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, for the full-screen theme to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }
    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the window over the whole screen, since a dialog window otherwise wraps
            // its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            // Back is taken here and goes to onCancel's prompt while this dialog stays open. A
            // cancel would close it first, and the prompt's save would then find it gone.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Returning true for both key down and key up consumes back entirely, and the
                    // prompt opens once, on release.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        onCancel(dialogInterface);
                    }
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        // The list is loaded until its first reply has arrived. Returning to the dialog later keeps
        // the unsaved edits.
        if (adapter == null) {
            rv_seo.showShimmerAdapter();
            HashMap<String,String> map=new HashMap<>();
            map.put("url",getString(R.string.help)+"toko/branding/get_seo.php");
            map.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
            new OkhttpRequester(getActivity(),map,1,this);
        }
    }

    @Override
    public void onTaskCompleted(String result, int request) {
        // Load reply. optString returns JSON text whether data_json holds an array or a string
        // containing one, so both parse. Example: {"data_json":[{"type":1,"code":"X"}]} gives one
        // row reading "Facebook Pixel" and "Diset ke : X".
        if (request==1)
        {
            try {
                JSONObject object=new JSONObject(result);
                if (object.has("data_json"))
                {
                    JSONArray jsonArray=new JSONArray(object.optString("data_json"));
                    if (jsonArray.length()>0)
                    {
                        // Replaced before the adapter is built, so from here on the adapter and
                        // data_seo share this array.
                        data_seo=jsonArray;
                        seo_nodata.setVisibility(View.GONE);
                    }else
                        seo_nodata.setVisibility(View.VISIBLE);
                }else
                    seo_nodata.setVisibility(View.VISIBLE);
                // Built on each load reply, and onStart only asks for one while adapter is null.
                adapter=new Recycle_Seo(getActivity(),data_seo);

                rv_seo.setLayoutManager(new LinearLayoutManager(getActivity()));
                rv_seo.setHasFixedSize(true);
                rv_seo.setNestedScrollingEnabled(false);
                rv_seo.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                rv_seo.hideShimmerAdapter();
                // Both buttons get listeners only here, once a reply has parsed. A reply that is
                // not valid JSON throws into the catch below, leaving the shimmer showing and
                // neither button wired.
                simpan_seo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SaveData();
                    }
                });

                fab_seo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SeodanAnalytics.this.getActivity());
                        builder.setTitle("Tambah Tag");
                        // The item index becomes the tag type. Indexes 0 to 3 match nama_tipe_tag
                        // in Recycle_Seo, and 4 opens the free-form meta tag dialog.
                        String[] list=new String[]{"Google Search Console","Facebook Pixel","Google Analytic","Facebook Domain Verification","Buat Meta tag"};
                        builder.setItems(list, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int tipe) {
                                // False when a tag of this type is already in the list, so each
                                // type can be added once. Example: with [{"type":1,...}] picking
                                // Facebook Pixel (1) shows the already-added message, while
                                // picking Google Search Console (0) opens the template dialog for
                                // type 0.
                                Boolean aBoolean=getStatusTag(tipe);
                                if (aBoolean==true)
                                {
                                    if (tipe==4)
                                    {
                                        AddSeoDialog dialog1 = new AddSeoDialog(getActivity(),SeodanAnalytics.this);
                                        dialog1.showDialog();
                                    }else
                                    {
                                        AddTemplateTagDialog dialog1 = new AddTemplateTagDialog(getActivity(), tipe,SeodanAnalytics.this);
                                        dialog1.showDialog();
                                    }
                                }
                                else
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage("Tipe tag ini telah anda tambahkan, silahkan hapus dulu untuk menambah data baru")
                                            .setPositiveButton("OK", null)
                                            .show();
                            }
                        });
                        builder.show();
                    }
                });


            } catch (Exception e) {
            }
        }

        if (request==2)
        {
            //result response simpan data seo
            isEdited=false;
            if (GueUtils.cek_status(getActivity(),result))
            {
                Toasty.success(getActivity(),"Pengaturan berhasil disimpan",Toast.LENGTH_LONG).show();
                dismiss();
            }else
                Toasty.error(getActivity(),"Pengaturan gagal disimpan",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns false on the first entry whose "type" equals tipes. Entries without "type" never
     * match, and a null or empty list, or an exception while reading, gives true.
     */
    private boolean getStatusTag(int tipes)
    {
        try {
            if (data_seo!=null)
            {
                if (data_seo.length()>0)
                {
                    for (int i=0;i<data_seo.length();i++)
                    {
                        if (data_seo.getJSONObject(i).has("type") && data_seo.getJSONObject(i).optInt("type")==tipes)
                            return false;
                    }
                }
            }

        }catch (Exception e)
        {

        }
        return true;
    }

    @Override
    public void onTimeOut(int request) {
        // A timeout on either request closes the dialog, so any unsaved edits are dropped.
        Toasty.warning(getActivity(),"Silahkan coba kembali").show();
        dismiss();
    }

    /**
     * A null position appends object. A position with isRemove deletes that index and shifts later
     * entries down. A position without isRemove replaces the entry there. Example: on [A,B],
     * (C,1,false) gives [A,C], (null,0,true) gives [B], and (C,null,false) gives [A,B,C].
     */
    @Override
    public void onCodeAdded(JSONObject object,Integer position,Boolean isRemove) {
        try {

            if (position!=null)
            {
                if (isRemove)
                    data_seo.remove(position);
                else
                    data_seo.put(position.intValue(),object);
            }else
                data_seo.put(object);



            if (data_seo.length()>0)
                seo_nodata.setVisibility(View.GONE);
            else
                seo_nodata.setVisibility(View.VISIBLE);
            // Rebinds every row, so the index each row captured matches the array again after a
            // removal has shifted entries.
            adapter.notifyDataSetChanged();
            isEdited=true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press, sent here by the key listener set in onStart, gets the same save prompt as
        // the close button.
        if (isEdited==true)
        {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Apakah anda yakin ingin menyimpan perubahan yang anda lakukan?")
                    .setPositiveButton("Simpan Perubahan", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            simpan_seo.performClick();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Batalkan dan Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    }).show();
        }
        else
            dismiss();
    }

    /**
     * Inner adapter that draws each data_seo entry as a card. It only reads the array and leaves
     * every change to onCodeAdded.
     */
    class Recycle_Seo extends RecyclerView.Adapter<Recycle_Seo.ViewHolder>{

        JSONArray jsonArray;

        Activity activity;

        public Recycle_Seo(Activity activity, JSONArray jsonArray) {
            this.jsonArray=jsonArray;

            this.activity=activity;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_list_seo, parent, false);
            return new ViewHolder(view);
        }

        private final String[] nama_tipe_tag=new String[]{"Google Search Console","Facebook Pixel","Google Analytic","Facebook Domain Verification"};
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            try {

                // Types 0 to 3 index into nama_tipe_tag and render as template tags. A missing
                // type, or any value of 4 or more, falls through to the free-form meta tag layout
                // below.
                if (jsonArray.getJSONObject(position).has("type") && jsonArray.getJSONObject(position).optInt("type",4)<nama_tipe_tag.length)
                {
                    // Reached for types 0 to 3 only. Example: type 2 shows "Google Analytic" and
                    // "Diset ke : " followed by its code.
                    holder.list_seo_name.setText(nama_tipe_tag[jsonArray.getJSONObject(position).optInt("type")]);
                    holder.list_seo_content.setText("Diset ke : "+jsonArray.getJSONObject(position).optString("code"));
                    holder.card_seo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("Pilih Aksi");
                                String[] list=new String[]{"Hapus tag"};
                                builder.setItems(list, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Finds this dialog through the Branding activity's
                                        // fragment manager under the tag "seo", so the delete
                                        // applies only when the fragment was shown with that tag
                                        // in a Branding activity. position is the index from the
                                        // last bind, which each notifyDataSetChanged keeps
                                        // current.
                                        Fragment dialog1 =((Branding)activity).getSupportFragmentManager().findFragmentByTag("seo");
                                        if (dialog1 instanceof SeodanAnalytics)
                                            ((SeodanAnalytics) dialog1).onCodeAdded(null,position,true);
                                    }
                                });
                                builder.show();
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else
                {

                    // Also reached when "type" is not a number, since optInt then returns the
                    // default 4.
                    holder.list_seo_name.setText("Name : "+jsonArray.getJSONObject(position).optString("name"));
                    holder.list_seo_content.setText("Content : "+jsonArray.getJSONObject(position).optString("content"));
                    holder.card_seo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Opens the free-form dialog with this row's index and entry,
                                // unlike the add path under the add button, which passes no
                                // position.
                                AddSeoDialog dialog = new AddSeoDialog(getActivity(),SeodanAnalytics.this,position,jsonArray.getJSONObject(position));
                                dialog.showDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared array, so appends and removals show up once notifyDataSetChanged
            // runs.
            return jsonArray.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView list_seo_name,list_seo_content;
            CardView card_seo;
            public ViewHolder(@NonNull View view) {
                super(view);
                list_seo_name=view.findViewById(R.id.list_seo_name);
                list_seo_content=view.findViewById(R.id.list_seo_content);
                card_seo=view.findViewById(R.id.card_seo);
            }
        }
    }

}
