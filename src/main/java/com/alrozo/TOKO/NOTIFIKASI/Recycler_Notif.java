/*
 * Adapter for both notification lists: each list_notif is drawn as a card and each null entry as a
 * loading row, which the paging fragments add and remove through addNullData and removeNull.
 * Tapping a card asks detail.php for the delivery figures of that notification by its
 * id_onesignal. The answer comes back to this adapter's onTaskCompleted, which closes the progress
 * dialog and shows the figures in an alert. The copy button opens DialogAddNotif with the row's
 * title, type, target and text as arguments.
 */
package com.alrozo.TOKO.NOTIFIKASI;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Recycler_Notif  extends RecyclerView.Adapter<Recycler_Notif.ViewHolder> implements AsyncTaskCompleteListener{

    private Activity activity;
    /**
     * Holds the caller's list itself, so the fragments' placeholders and appended pages change
     * this same list.
     */
    private ArrayList<list_notif> rvData;



    public Recycler_Notif(Activity activity, ArrayList<list_notif> rvData) {
        this.rvData = rvData;
        this.activity = activity;
    }

    @Override
    public void onTimeOut(int code) {

    }

    /**
     * Handles the detail.php response. Any response containing the text "errors" shows a not-found
     * toast. Otherwise it needs platform_delivery_stats.android, contents and headings; if any is
     * missing, an error toast is shown instead of the dialog.
     */
    @Override
    public void onTaskCompleted(String response, int code) {
        try{
            // Closed before parsing, so the progress dialog shown on click goes away whichever
            // branch follows.
            GueUtils.removeSimpleProgressDialog();
            // Parsing runs before the errors check, so a body that is not JSON reaches the error
            // toast even when it contains that word.
            JSONObject jsonObject = new JSONObject(response);
            if (response.contains("errors")){
                Toasty.info(activity,"Data notifikasi tidak ditemukan",Toast.LENGTH_LONG).show();
            }else {

                JSONObject stats = jsonObject.getJSONObject("platform_delivery_stats");

                JSONObject android = stats.getJSONObject("android");
                JSONObject contents = jsonObject.getJSONObject("contents");
                JSONObject headings = jsonObject.getJSONObject("headings");

                new AlertDialog.Builder(activity)
                        .setTitle("Info Notifikasi")
                        .setMessage("Judul = " + headings.optString("en")+
                                "\nPesan = " + contents.optString("en")+
                                        "\n\nSukses dikirim = " + android.optString("successful") + " perangkat" +
                                        "\nNotifikasi dibuka = " + jsonObject.optString("converted")+
                                        "\n\nBelum dikirim = " + jsonObject.optString("remaining") + " perangkat" +
                                        "\nTidak bisa dikirim = " + android.optString("failed") + " perangkat" +
                                        "\nNotifikasi Error = " + android.optString("errored")+
                                        "\n\nnote: Jumlah notifikasi yang diterima member tidak dapat diketahui, karena server Google yang mengirimkan notif ke setiap perangkat"
                        )
                        .setPositiveButton("OK",null)
                        .setIcon(R.drawable.ic_info_outline_48px)
                        .show();

            }

        }catch (JSONException e){
            Toasty.error(activity,"Gagal membaca data notifikasi",Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the paging placeholder and gets type 1; any list_notif gets type 0.
        return rvData.get(position) != null ? 0 : 1;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both holder types share the ViewHolder base, which looks up the card views by id in
        // whichever layout is inflated.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_notifikasi, parent, false);
            return new DataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(view);
        }

    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Only data rows are bound; the loading row has nothing to fill.
        if (holder instanceof DataViewHolder) {

            holder.judul_notif.setText(rvData.get(position).getJudul_notif());
            holder.tipe_notif.setText(rvData.get(position).getTipe_tujuan().toUpperCase());
            holder.tanggal_notif.setText(rvData.get(position).getTanggal());
            // info_notif shows the nama_user slot, which holds the sender label the fragment
            // built, such as the fixed all-members text.
            holder.info_notif.setText(rvData.get(position).getNama_user());


            holder.cardview_notif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                HashMap<String,String> map = new HashMap<>();
                map.put("url",activity.getString(R.string.help).concat("toko/notifikasi/detail.php"));
                // detail.php is queried by the row's id_onesignal; request code 1 is passed, but
                // onTaskCompleted here does not read the code.
                map.put("id_onesignal", rvData.get(position).getId_onesignal());
                new OkhttpRequester(activity, map, 1,Recycler_Notif.this);
                    // Shown after the request is started and closed in onTaskCompleted.
                    GueUtils.showSimpleProgressDialog(activity,"Silahkan tunggu","Mengambil data notifikasi",true);
                }
            });

            holder.duplikat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle argumen = new Bundle();
                    argumen.putString("id_notif", rvData.get(position).getId_notif());
                    argumen.putString("judul_notif", rvData.get(position).getJudul_notif());
                    argumen.putString("tipe", rvData.get(position).getTipe_tujuan());
                    argumen.putString("tujuan", rvData.get(position).getTujuan());
                    argumen.putString("isi_notif", rvData.get(position).getIsi_notif());
                    argumen.putBoolean("panggil", true);

                    // The cast expects the adapter's activity to be NotifikasiActivity.
                    FragmentManager manager = ((NotifikasiActivity) activity).getSupportFragmentManager();
                    DialogAddNotif dialogAddNotif = new DialogAddNotif();
                    dialogAddNotif.setArguments(argumen);

                    dialogAddNotif.show(manager,"notif");
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        return rvData.size();
    }


    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes when rows before it are added or removed.
        return position;
    }

    class DataViewHolder extends ViewHolder {

        public DataViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageButton duplikat;
        TextView judul_notif;
        TextView tanggal_notif;
        TextView tipe_notif;
        TextView info_notif;

        CardView cardview_notif;



        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            duplikat = itemView.findViewById(R.id.duplikat);
            judul_notif = itemView.findViewById(R.id.judul_notif);
            tipe_notif = itemView.findViewById(R.id.tipe_notif);
            tanggal_notif = itemView.findViewById(R.id.tanggal_notif);
            cardview_notif = itemView.findViewById(R.id.cardview_notif);
            info_notif = itemView.findViewById(R.id.info_notif);
        }
    }

    class ProgressViewHolder extends ViewHolder {
        ProgressViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public void addNullData() {
        this.rvData.add(null);
        // size - 1 is the index of the null just appended.
        notifyItemInserted(this.rvData.size() - 1);
    }

    public void removeNull() {
        // Removes the last entry whatever it holds, so it must only be called while the
        // placeholder is last; on an empty list it throws. For example, 11 entries with the
        // placeholder at index 10 leave 10, and notifyItemRemoved(10) names the removed index.
        rvData.remove(rvData.size() - 1);
        notifyItemRemoved(rvData.size());
    }

    public void addData(ArrayList<list_notif> listData) {
        this.rvData.addAll(listData);
        // Redraws the whole list rather than only the appended range.
        notifyDataSetChanged();
    }


}
