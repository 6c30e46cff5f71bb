/*
 * Shows each top-level category as a card with its name, its image and a list of the subcategories
 * whose parent id matches it, and opens an edit dialog when a card or a subcategory row is tapped.
 * Saving takes two steps: uploadimage posts a newly picked image as request 1, and onTaskCompleted
 * passes the returned file name to editKategori. When no image was picked, editKategori runs at
 * once. The update comes back as request 2, which deletes the picked file, closes the dialog and
 * asks KategoriActivity to reload. The fields path, edit, edit_gambar and welcomep carry state
 * between the dialog, the picker and these callbacks, so they hold one edit at a time.
 */
package com.alrozo.TOKO.KATEGORI;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.DASHBOARD.MyListView;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.IMAGEPICKER.ImagePicker;
import com.alrozo.IMAGEPICKER.OnImagePickedListener;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passed in must be a KategoriActivity, because the callbacks cast it to set its
 * update flag, reload the list and receive delete results.
 */
public class Recycler_Kategori extends RecyclerView.Adapter<Recycler_Kategori.ViewHolder> implements AsyncTaskCompleteListener {

    /**
     * rvData holds the top-level categories shown as rows, while list_subkategori holds the
     * subcategories, matched to a row when their id_parent equals the row's id_kategori.
     */
    private ArrayList<list_kategori> rvData;
    private ArrayList<list_kategori> list_subkategori;
    private Activity activity;
    ImageView edit_gambar;
    /**
     * Device path of the image picked in the open dialog; non-null means a new image must be
     * uploaded before the update, and it is reset after the update returns.
     */
    String path=null;
    /**
     * Snapshot taken when save is pressed, read later by editKategori after the upload may have
     * gone through the network; cleared when the update response arrives.
     */
    editKategoriClass edit=null;

    public Recycler_Kategori(Activity activity, ArrayList<list_kategori> rvData, ArrayList<list_kategori> list_subkategori) {
        this.rvData = rvData;
        this.activity = activity;
        this.list_subkategori = list_subkategori;
    }

    /**
     * Only swaps the list reference; nothing here tells RecyclerView to redraw.
     */
    public void setRvData(ArrayList<list_kategori> rvData) {
        this.rvData = rvData;
    }

    @Override
    public void onTaskCompleted(String response, int from) {
        // The upload result passes file_name on to the update only when status is "ok". Any other
        // status, or a response that is not JSON, sends no update and shows a failure.
        if(from==1){
            try {
                JSONObject obj =new JSONObject(response);
                if(obj.optString("status").equals("ok")){
                    editKategori(obj.optString("file_name")) ;
                } else {
                    Toasty.error(activity, "Gagal mengupload gambar kategori", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toasty.error(activity, "Gagal mengupload gambar kategori", Toast.LENGTH_SHORT).show();
            }
        }else if(from==2){// update kategori
            // After an update that used a new image, the local picked file is removed from disk
            // and the activity's update flag is cleared.
            if(path!=null){
                ((KategoriActivity)activity).update=false;
                final File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                path=null;
            }
            edit=null;
            // The dialog closes and the list reloads whatever the response says; only the success
            // toast depends on cekStatusRespon.
            welcomep.dismiss();
            ((KategoriActivity) activity).get_kategori();
            if(GueUtils.cekStatusRespon(response)) {
                Toasty.success(activity, "Kategori telah diupdate", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onTimeOut(int from) {

    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nama_kategori,sub_kategoti_txt;
        MyListView list_sub_kategori;
        ImageView gambar_kategori;
        CardView cardview_kategori;

        public ViewHolder(View itemView) {
            super(itemView);
            nama_kategori =itemView.findViewById(R.id.nama_kategori);
            gambar_kategori =itemView.findViewById(R.id.gambar_kategori);
            list_sub_kategori =itemView.findViewById(R.id.list_sub_kategori);
            cardview_kategori =itemView.findViewById(R.id.cardview_kategori);
            sub_kategoti_txt =itemView.findViewById(R.id.sub_kategoti_txt);
        }
    }
    @Override
    public Recycler_Kategori.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_kategori, parent, false);
        return new ViewHolder(itemLayoutView);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Collects the names of this row's subcategories and maps each list index to its
        // list_kategori, so a tapped row finds its object; if the 2nd and 5th entries of
        // list_subkategori match, hash becomes {0 to the 2nd, 1 to the 5th}.
        int i=0;
        ArrayList<String> sub_kategori = new ArrayList<>();
        final HashMap<Integer,list_kategori> hash = new HashMap<>();
        for(int x =0;x<list_subkategori.size();x++){
            if(rvData.get(position).getId_kategori().equals(list_subkategori.get(x).getId_parent())){
                sub_kategori.add(list_subkategori.get(x).getNama_kategori());
                hash.put(i,list_subkategori.get(x));
                i++;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, sub_kategori);
        // The adapter is set even when empty so a recycled holder stops showing the subcategories
        // of the row it displayed before.
        if(sub_kategori.isEmpty()){
            holder.sub_kategoti_txt.setVisibility(View.GONE);
            holder.list_sub_kategori.setAdapter(adapter);
        }else {
            holder.list_sub_kategori.setAdapter(adapter);
            holder.sub_kategoti_txt.setVisibility(View.VISIBLE);
            holder.list_sub_kategori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passing 999 as size keeps the delete button visible for every subcategory,
                    // since showEditKategori hides it only when size is below 2.
                    showEditKategori(hash.get(position).getNama_kategori(), hash.get(position).getGambar_kategori(), hash.get(position).getId_kategori(),999,hash.get(position).getId_parent());
                }
            });
        }

        holder.nama_kategori.setText(rvData.get(position)
                .getNama_kategori());
        // Cancelling the pending load and clearing the drawable keeps a recycled view from showing
        // another row's image; a new load starts only when the URL is neither empty nor the text
        // "null".
        Picasso.with(activity).cancelRequest(holder.gambar_kategori);
        holder.gambar_kategori.setImageDrawable(null);
        if(!rvData.get(position).getGambar_kategori().equals("")) {
            if(!rvData.get(position).getGambar_kategori().equals("null")) {
                Picasso.with(activity).load(rvData.get(position).getGambar_kategori())
                        .placeholder(R.drawable.progress_image)
                        .into(holder.gambar_kategori);
            }
        }

        holder.cardview_kategori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time through getAdapterPosition; rvData.size()
                // hides delete when one top-level category is left, and "0" marks the category as
                // top-level.
                showEditKategori(rvData.get(holder.getAdapterPosition()).getNama_kategori(), rvData.get(holder.getAdapterPosition()).getGambar_kategori(), rvData.get(holder.getAdapterPosition()).getId_kategori(),rvData.size(),"0");
            }
        });
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }
    Dialog welcomep;
    /**
     * The spinner lists "Tidak ada" at index 0 followed by candidate parents, and copyRv holds
     * those same categories shifted by one, so spinner index n maps to copyRv.get(n - 1).
     */
    private void showEditKategori(String nama, String gambar, String id,int size,String id_parent) {
        boolean langjut = true;
        welcomep = new Dialog(activity);
        welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_add_kategori, null);
        welcomep.setContentView(dialogLayout);
        welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText edit_nama_kategori = (EditText)dialogLayout.findViewById(R.id.add_kategori_txt);
        edit_nama_kategori.setText(nama);
        edit_gambar = dialogLayout.findViewById(R.id.add_gambar_kategori);
        if(!TextUtils.isEmpty(gambar))Picasso.with(activity).load(gambar).into(edit_gambar);
        Button button1 = (Button) dialogLayout.findViewById(R.id.add_kategori_btn);
        Button button2 = (Button) dialogLayout.findViewById(R.id.hapus_kategori);
        TextView info_kat = (TextView) dialogLayout.findViewById(R.id.info_kat);
        button2.setVisibility(View.VISIBLE);
        final Spinner spinner_kategori_utama = dialogLayout.findViewById(R.id.spinner_kategori_utama);
        ArrayList<String> arrayList=new ArrayList<>();
        int pilh=0;
        ArrayList<list_kategori> copyRv = new ArrayList<>();
        // A subcategory may move under any top-level category; pilh selects its current parent, so
        // a parent at rvData index 2 gives pilh 3.
        if(!id_parent.equals("0")){
            arrayList.add("Tidak ada");
            for(int b=0;b<rvData.size();b++){
                copyRv.add(rvData.get(b));
                arrayList.add(rvData.get(b).getNama_kategori());
                if(rvData.get(b).getId_kategori().equals(id_parent)){
                    pilh = b+1;
                }
            }
        }else{
            // A top-level category that is the parent of any subcategory cannot be moved: the
            // spinner is locked to a single entry and delete is refused further down.
            for(int x=0;x<list_subkategori.size();x++){
                if(id.equals(list_subkategori.get(x).getId_parent())){
                    langjut=false;
                }
            }
            if(!langjut){
                arrayList.add("Tidak bisa diubah");
                spinner_kategori_utama.setEnabled(false);
                info_kat.setVisibility(View.VISIBLE);
            }else {
                // The category itself is left out of the list so it cannot become its own parent.
                // Because id_parent is "0" here, pilh changes only if some category has id "0";
                // otherwise "Tidak ada" stays selected.
                arrayList.add("Tidak ada");
                for (int a = 0; a < rvData.size(); a++) {
                    if (!rvData.get(a).getId_kategori().equals(id)) {
                        arrayList.add(rvData.get(a).getNama_kategori());
                        copyRv.add(rvData.get(a));
                    }
                    if (rvData.get(a).getId_kategori().equals(id_parent)) {
                        pilh = a + 1;
                    }
                }
            }
        }


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, arrayList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_kategori_utama.setAdapter(dataAdapter);
        spinner_kategori_utama.setSelection(pilh);

        // Picking an image sets the activity's update flag and stores the picked file's path; the
        // crop keeps a 2:1 ratio, at 800x500 for the "bisnis" premium type and 300x200 otherwise.
        edit_gambar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((KategoriActivity)activity).update=true;
                imagePicker = new ImagePicker(activity, null, new OnImagePickedListener() {
                    @Override
                    public void onImagePicked(Uri imageUri) {
                        edit_gambar.setImageURI(imageUri);
                        path = imageUri.getPath();
                    }
                });
                if(GueUtils.tipePremium(activity).equals("bisnis")){
                    imagePicker.setWithImageCrop(2, 1 , 800,500);
                }else {
                    imagePicker.setWithImageCrop(2, 1 , 300,200);
                }
                imagePicker.choosePicture(true);
            }
        });

        final boolean finalLanjut = langjut;
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // edit is first built with parent "0", so if looking up the chosen parent throws,
                // the finally block still runs uploadimage with a non-null edit.
                edit = new editKategoriClass(id,"0",spinner_kategori_utama,edit_nama_kategori);
                try {
                    String parent_baru;
                    if(spinner_kategori_utama.getSelectedItemPosition()==0){
                        parent_baru="0";
                    }else {
                        // Subtracting one undoes the "Tidak ada" entry at index 0, matching the
                        // offset between the spinner and copyRv.
                        parent_baru=copyRv.get(spinner_kategori_utama.getSelectedItemPosition() - 1).getId_kategori();
                    }
                    edit = new editKategoriClass(id,parent_baru,spinner_kategori_utama,edit_nama_kategori);
                } catch (Exception e) {
                } finally {
                    uploadimage();
                }
            }
        });
        // Delete is hidden when size is below 2.
        if(size<2){
            button2.setVisibility(View.GONE);
        }else {
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting a category that still has subcategories is refused with a message
                    // asking to move them first.
                    if(!finalLanjut){
                        new AlertDialog.Builder(activity)
                                .setMessage("Pindahkan semua sub kategori terlebih dulu.")
                                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }else{
                        new AlertDialog.Builder(activity)
                                .setTitle("Hapus Kategori")
                                .setMessage("Apa anda yakin ingin menghapus kategori ini?")
                                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        HashMap<String, String> hashMap = new HashMap<String, String>();
                                        hashMap.put("url", activity.getString(R.string.endpoint) + "toko/kategori/hapus_kategori.php");
                                        //masukkan hashmap json untuk di post
                                        hashMap.put("id_kategori",id);
                                        // The delete request uses KategoriActivity as its
                                        // listener, so its result is handled there and never
                                        // reaches onTaskCompleted here; both dialogs close right
                                        // after the request is made.
                                        HttpRequesterNew httpRequester = new HttpRequesterNew(activity, hashMap, 2, (KategoriActivity)activity);
                                        GueUtils.showSimpleProgressDialog(activity,"","Menghapus kategori...",false);
                                        dialog.dismiss();
                                        welcomep.dismiss();
                                    }
                                }).setNegativeButton("Batal",null)
                                .setIcon(R.drawable.ic_warning_48px)
                                .show();
                    }
                }
            });
        }

        // Every way of closing the dialog clears the activity's update flag.
        welcomep.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((KategoriActivity)activity).update=false;
            }
        });
        welcomep.show();
    }

    public ImagePicker imagePicker;
    /**
     * The token joins two string resources around the client id. With a picked path the image goes
     * to OkhttpRequester as request 1 and editKategori waits for onTaskCompleted; without one the
     * update is sent at once with no file name.
     */
    private void uploadimage(){//Upload foto terlebih dahulu
        HashMap<String, String> hashMap = new HashMap<String,String>();
        hashMap.put("url",GueUtils.getImageProcesor(activity)+"add_kategori.php");
        hashMap.put("tkn",activity.getString(R.string.tk)+GueUtils.id_client(activity)+activity.getString(R.string.u));
        hashMap.put("id_client",GueUtils.id_client(activity));
        if(path!=null){
            hashMap.put("filename",path);
            OkhttpRequester okhtt = new OkhttpRequester(activity, hashMap,1,this);
            GueUtils.showSimpleProgressDialog(activity,"","Mengupload gambar kategori",false);
        }else{//kalau gambar tidak diganti
            editKategori(null);
        }
    }

    /**
     * Spinner index 0 always sends parent "0" whatever edit holds. An empty name puts an error on
     * the field and sends nothing, leaving the dialog open; nama_file is added only when an
     * uploaded image name exists.
     */
    private void editKategori(String fileName){
        HashMap<String, String> hashMap = new HashMap<String,String>();
        hashMap.put("url",activity.getString(R.string.endpoint)+"toko/kategori/update_kategori.php");
        //masukkan hashmap json untuk di post
        hashMap.put("id_kategori",edit.getId_kategori());
        if (edit.getSpinner_kategori_utama().getSelectedItemPosition() == 0) {
            hashMap.put("id_parent","0");
        }else {
            hashMap.put("id_parent",edit.getId_parent());
        }
        if (TextUtils.isEmpty(edit.getEdit_nama_kategori().getText().toString())) {
            edit.getEdit_nama_kategori().setError("Masukkan nama pengirim");
            edit.getEdit_nama_kategori().requestFocus();
        }else{
            hashMap.put("nama_kategori",edit.getEdit_nama_kategori().getText().toString());
            if(fileName!=null)hashMap.put("nama_file",fileName);//khusus buat yang mengganti gambar
            HttpRequesterNew httpRequester = new HttpRequesterNew(activity, hashMap, 2,this);
            GueUtils.showSimpleProgressDialog(activity,"","Mengupdate kategori...",false);
        }
    }
    /**
     * Holds the ids together with the live spinner and text views, so the name and spinner
     * position are read when editKategori runs, not when this object is created.
     */
    private class editKategoriClass{
        private String id_kategori,id_parent;
        private Spinner spinner_kategori_utama;
        private TextView edit_nama_kategori;

        public String getId_kategori() {
            return id_kategori;
        }

        public String getId_parent() {
            return id_parent;
        }

        public Spinner getSpinner_kategori_utama() {
            return spinner_kategori_utama;
        }

        public TextView getEdit_nama_kategori() {
            return edit_nama_kategori;
        }

        public editKategoriClass(String id_kategori, String id_parent, Spinner spinner_kategori_utama, TextView edit_nama_kategori) {
            this.id_kategori = id_kategori;
            this.id_parent = id_parent;
            this.spinner_kategori_utama = spinner_kategori_utama;
            this.edit_nama_kategori = edit_nama_kategori;
        }


    }
}
