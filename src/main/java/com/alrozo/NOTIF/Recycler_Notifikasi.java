/*
 * Shows notifications in a RecyclerView, where a null list entry is drawn as a loading row. While
 * the hosting NotifActivity is in delete-selection mode (pilih_hapus), tapping a card toggles its
 * checkbox, and the checkbox listener adds or removes the notification id in the activity's
 * id_notif list and sets the item's hapus flag. Outside that mode, a read item opens its target
 * screen at once. An unread item first posts a request with its position as the request code, and
 * onTaskCompleted then opens that position. addNullData and removeNull add and remove a trailing
 * loading placeholder around page loads.
 */
package com.alrozo.NOTIF;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.MEMBER.DetailMember;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;

import java.util.ArrayList;
import java.util.HashMap;

public class Recycler_Notifikasi extends RecyclerView.Adapter<Recycler_Notifikasi.ViewHolder> implements AsyncTaskCompleteListener {

    private ArrayList<list_notif> rvData;
    private Activity activity;
    private NotifActivity notifikasiActivity;
    private Context context;
    /**
     * When this is 1, every data row gets the opened-mail icon; it applies to the whole adapter,
     * not to single items.
     */
    int status;
    int cek = 0;

    public Recycler_Notifikasi(Activity activity, ArrayList<list_notif> arrayList, int status) {
        this.rvData = arrayList;
        this.activity = activity;
        this.status = status;
        // The activity passed in must be a NotifActivity, or this cast throws ClassCastException.
        notifikasiActivity = (NotifActivity) activity;
    }

    class DataViewHolder extends ViewHolder {
        public DataViewHolder(View v) {
            super(v);
        }
    }

    class ProgressViewHolder extends ViewHolder {
        ProgressViewHolder(View v) {
            super(v);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView judul;
        TextView isi;
        ImageView img_status;
        CardView cardview_notif;
        CheckBox check_notif_hapus;

        public ViewHolder(View v) {
            super(v);
            judul = (TextView) v.findViewById(R.id.judul_notif);
            isi = (TextView) v.findViewById(R.id.isi_notif);
            img_status = (ImageView) v.findViewById(R.id.img_status);
            cardview_notif = (CardView) v.findViewById(R.id.cardview_notif);
            check_notif_hapus = (CheckBox) v.findViewById(R.id.check_notif_hapus);
        }
    }

    // The request code carries the clicked item position
    @Override
    public void onTaskCompleted(String response, int code) {
        GueUtils.removeSimpleProgressDialog();
        // The response body is ignored; the server call only has to finish before the target
        // screen opens.
        openActivity(code);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // View type 0 comes from getItemViewType for a non-null item; any other type gets the
        // loading layout.
        if (i == 0) {
            final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_notif, viewGroup, false);
            return new DataViewHolder(v);
        } else {
            final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            return new ProgressViewHolder(v);
        }
    }

    @Override
    public void onTimeOut(int code) {
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (holder instanceof DataViewHolder) {

            if (status == 1) {
                holder.img_status.setImageResource(R.drawable.mail_open);
            }
            if (notifikasiActivity.pilih_hapus) {
                holder.check_notif_hapus.setVisibility(View.VISIBLE);
            } else {
                holder.check_notif_hapus.setVisibility(View.GONE);
            }

            // The listener for this position is attached before the checked state is restored
            // below, so the restore passes through this item's listener and not through one left
            // by the item the recycled holder showed before.
            holder.check_notif_hapus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        notifikasiActivity.id_notif.add(rvData.get(position).getId_notif());
                        rvData.get(position).setHapus(true);
                    } else {
                        notifikasiActivity.id_notif.remove(rvData.get(position).getId_notif());
                        rvData.get(position).setHapus(false);
                    }
                }
            });

            // The checkbox is restored from the item's hapus flag because holders are reused and
            // would otherwise keep another item's check.
            if (rvData.get(position).getHapus()) {
                holder.check_notif_hapus.setChecked(true);
            } else {
                holder.check_notif_hapus.setChecked(false);
            }

            holder.judul.setText(rvData.get(position).getJudul_notif());
            holder.isi.setText(rvData.get(position).getIsi_notif());
            holder.cardview_notif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (notifikasiActivity.pilih_hapus) {
                        // Toggling the checkbox here goes through the listener above, so a tap on
                        // the card selects or unselects the same way as a tap on the box.
                        if (holder.check_notif_hapus.isChecked()) {
                            holder.check_notif_hapus.setChecked(false);
                        } else {
                            holder.check_notif_hapus.setChecked(true);
                        }
                    } else {

                        if (!rvData.get(position).getBaca()) {
                            HashMap<String, String> postData = new HashMap<>();
                            // The position goes in as the request code, so when the reply arrives,
                            // onTaskCompleted can dismiss this progress dialog and open the same
                            // item.
                            postData.put("url", activity.getString(R.string.help) + "notif/get_notif.php");
                            postData.put("id_notifikasi_client", rvData.get(position).getId_notif());
                            new OkhttpRequester(activity, postData, position, Recycler_Notifikasi.this);
                            GueUtils.showSimpleProgressDialog(activity, "", "Membuka Notifikasi", false);
                        } else {
                            openActivity(position);
                        }

                    }

                }
            });
        }


    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are the placeholders added by addNullData.
        return rvData.get(position) != null ? 0 : 1;
    }

    private void openActivity(int position) {
        String tipe_tujuan =  rvData.get(position).getTipe_tujuan();
        // The tujuan value is passed as a payment number for "transaksi" and as a user id for
        // "member"; any other type opens nothing.
        if (tipe_tujuan.equals("transaksi")) {
            Intent detail = new Intent(activity, DetailTransaksi.class);
            detail.putExtra("nomor_pembayaran", rvData.get(position).getTujuan());
            activity.startActivity(detail);
        } else if (tipe_tujuan.equals("member")) {
            Intent detail = new Intent(activity, DetailMember.class);
            detail.putExtra("id_user", rvData.get(position).getTujuan());
            activity.startActivity(detail);
        }
    }


    @Override
    public int getItemCount() {
        return rvData.size();
    }

    public void addNullData() {
        // With 10 items, the placeholder goes to index 10 and notifyItemInserted(10) is sent.
        rvData.add(null);
        notifyItemInserted(rvData.size() - 1);
    }

    public void removeNull() {
        rvData.remove(rvData.size() - 1);
        // After the last element is removed, the size equals the index it held, so 10 items plus a
        // placeholder gives notifyItemRemoved(10).
        notifyItemRemoved(rvData.size());
    }


    public void addData(ArrayList<list_notif> arrayList) {
        // New items go after whatever is last, so a placeholder still in the list would end up
        // between the pages.
        rvData.addAll(arrayList);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

}
