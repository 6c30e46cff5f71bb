/*
 * Adapts a list of ListReferral rows to a RecyclerView by picking one of five holder classes from
 * each row's tipe_view, then filling it in onBindViewHolder according to the holder's class. The
 * host must be a ReferralRiwayatActivity: tapping a row calls its addItem and then getData with
 * the tapped user's id, and the back button calls its popItem. The adapter keeps the list it was
 * given and edits it in place, so the caller and the adapter share the same rows. addNullData and
 * removeNull add and drop a trailing loading row, and addData appends a batch of rows.
 */
package com.alrozo.TOKO.REFERRAL;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;
import com.alrozo.TOKO.MEMBER.DetailMember;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class Recycler_Referral extends RecyclerView.Adapter<Recycler_Referral.ViewHolder> {
    private ArrayList<ListReferral> rvData;
    private Activity activity;
    private ReferralRiwayatActivity referralRiwayatActivity;

    /**
     * Casts the activity at once, so passing any other Activity throws ClassCastException here
     * rather than on the first click.
     */
    public Recycler_Referral(Activity activity, ArrayList<ListReferral> rvData){
        this.rvData = rvData;
        this.activity = activity;
        this.referralRiwayatActivity = (ReferralRiwayatActivity) activity;
    }

    /**
     * Maps view types to layouts: 0 is the plain member card and 1 the detailed info card. Types 2
     * and 3 share one layout but get different holders. Any other value, such as 4 from
     * addNullData, falls through to the loading row.
     */
    @Override
    public Recycler_Referral.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_riwayat_ref, parent, false);
            return new DataListBiasa(view);
        } else if (viewType==1){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_riwayat_info_ref, parent, false);
            return new DataListInfo(view);
        }else if (viewType==2){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_riw_assist, parent, false);
            return new DataDownline(view);
        }else if (viewType==3){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_riw_assist, parent, false);
            return new NoData(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
        return new ProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Each branch tests the holder's class rather than the view type, so a row is bound by
        // whichever holder onCreateViewHolder made for its type.
        if (holder instanceof DataListBiasa) {
            DataListBiasa dataListBiasa = (DataListBiasa) holder;
            dataListBiasa.nama_member_ref.setText(rvData.get(position).getNama_user());
            // The text "null" and the empty string both mean no photo. The uppercased first letter
            // of the name is shown instead; an empty name shows none.
            if (rvData.get(position).getUrl_gambar().equals("null")||rvData.get(position).getUrl_gambar().equals("")){
                String nama =rvData.get(position).getNama_user().toUpperCase();
                dataListBiasa.foto_profil.setImageResource(R.drawable.bg_circle);
                dataListBiasa.inisial.setText(nama.isEmpty() ? "" : String.valueOf(nama.charAt(0)));
                dataListBiasa.inisial.setVisibility(View.VISIBLE);
            }else{
                Picasso.with(activity).load(rvData.get(position).getUrl_gambar()).into(dataListBiasa.foto_profil);
                // Hiding the initial matters for a recycled view that last showed a row without a
                // photo.
                dataListBiasa.inisial.setVisibility(View.GONE);
            }
            dataListBiasa.info_ref.setText("Total Downline : "+rvData.get(position).getTotal_downline()+" member.");
            // The listener captures the position at bind time; a tap records the user's id with
            // addItem, then asks the activity to load data for that id.
            dataListBiasa.cardview_referral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    referralRiwayatActivity.addItem(rvData.get(position).getId_user());
                    referralRiwayatActivity.getData(rvData.get(position).getId_user());

                }
            });
            // Status "1" gives the name the pending background; any other status resets it to
            // none, which recycled views need because they keep the background from their last
            // row.
            if (rvData.get(position).getStatus_referral().equals("1")){
                dataListBiasa.nama_member_ref.setBackgroundResource(R.drawable.pending_text_background);
            }else{
                dataListBiasa.nama_member_ref.setBackgroundResource(0);

            }
        } else if (holder instanceof DataListInfo) {
            DataListInfo dataListInfo = (DataListInfo) holder;
            dataListInfo.nama_member_ref.setText(rvData.get(position).getNama_user());
            if (rvData.get(position).getUrl_gambar().equals("null")||rvData.get(position).getUrl_gambar().equals("")){
                String nama =rvData.get(position).getNama_user().toUpperCase();
                dataListInfo.foto_profil.setImageResource(R.drawable.bg_circle);
                dataListInfo.inisial.setText(nama.isEmpty() ? "" : String.valueOf(nama.charAt(0)));
                dataListInfo.inisial.setVisibility(View.VISIBLE);
            }else{
                Picasso.with(activity).load(rvData.get(position).getUrl_gambar()).into(dataListInfo.foto_profil);
                dataListInfo.inisial.setVisibility(View.GONE);
            }
            // Status "2" reads Aktif and "1" reads Meminta Bergabung; any other string falls
            // through to Tidak Aktif with the return background.
            if (rvData.get(position).getStatus_referral().equals("2")){
                dataListInfo.txt_status_rf.setText("Aktif");
                dataListInfo.txt_status_rf.setBackgroundResource(R.drawable.dikirim_text_background);
            }else  if (rvData.get(position).getStatus_referral().equals("1")){
                dataListInfo.txt_status_rf.setText("Meminta Bergabung");
                dataListInfo.txt_status_rf.setBackgroundResource(R.drawable.pending_text_background);
            }else{
                dataListInfo.txt_status_rf.setText("Tidak Aktif");
                dataListInfo.txt_status_rf.setBackgroundResource(R.drawable.return_text_background);

            }
            dataListInfo.txt_komisidownline.setText(": "+ GueUtils.getAngkaHarga(rvData.get(position).getTotal_komisikedownline()));
            dataListInfo.txt_pendapatan.setText(": "+GueUtils.getAngkaHarga(rvData.get(position).getTotal_pendapatan()));
            dataListInfo.txt_totaldownline.setText(": "+rvData.get(position).getTotal_downline());
            // Opens DetailMember with the row's id under the extra key id_user.
            dataListInfo.btn_lihatmember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DetailMember.class);
                    intent.putExtra("id_user",rvData.get(position).getId_user());
                    activity.startActivity(intent);
                }
            });
        }else if (holder instanceof DataDownline) {
            // A null id shows the downline heading and hides the back button; any id hides the
            // heading and shows only the back button, whose tap calls popItem on the activity.
            if (rvData.get(position).getId_user()==null){
                DataDownline dataDownline = (DataDownline) holder;
                dataDownline.txt_daftardownline.setVisibility(View.VISIBLE);
                dataDownline.btn_kembali.setVisibility(View.GONE);
            }else{
                DataDownline dataDownline = (DataDownline) holder;
                dataDownline.txt_daftardownline.setVisibility(View.GONE);
                dataDownline.btn_kembali.setVisibility(View.VISIBLE);
                dataDownline.btn_kembali.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        referralRiwayatActivity.popItem();

                    }
                });
            }
        }else if (holder instanceof NoData) {
            // The view is only made visible, never hidden, because this holder is created only for
            // type 3 rows.
            NoData noData = (NoData) holder;
            noData.ref_nodata.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Unboxes the row's Integer, so a row with a null tipe_view throws here.
     */
    @Override
    public int getItemViewType(int position) {
        return rvData.get(position).getTipe_view();
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }
    /**
     * Appends a loading row of type 4 with a null id and reports it at its index; for example,
     * with 10 rows it becomes index 10 of 11.
     */
    public void addNullData(){
        rvData.add(new ListReferral(4,null));
        notifyItemInserted(rvData.size()-1);
    }
    /**
     * Assumes the last row is the loading row from addNullData. After removal, the size equals the
     * old last index: 11 rows drop to 10, and index 10 is reported removed. On an empty list,
     * remove(-1) throws IndexOutOfBoundsException.
     */
    public void removeNull(){
        rvData.remove(rvData.size()-1);
        notifyItemRemoved(rvData.size());
    }
    /**
     * Appends the whole batch and refreshes every row, not just the inserted range.
     */
    public void addData(ArrayList<ListReferral> listdata){
        rvData.addAll(listdata);
        notifyDataSetChanged();
    }
    /**
     * Uses the position itself as the id, so an id names a slot in the list, not a particular
     * user.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }



    /**
     * Common base type, so onCreateViewHolder can return any of the five holders under one adapter
     * type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    class DataListBiasa extends ViewHolder{
        TextView inisial;
        TextView nama_member_ref;
        TextView info_ref;
        CircleImageView foto_profil;
        CardView cardview_referral;
        public DataListBiasa(@NonNull View itemView) {
            super(itemView);
            cardview_referral = (CardView)itemView.findViewById(R.id.cardview_referral);
            inisial = (TextView)itemView.findViewById(R.id.inisial);
            nama_member_ref = (TextView)itemView.findViewById(R.id.nama_member_ref);
            info_ref = (TextView)itemView.findViewById(R.id.info_ref);
            foto_profil=(CircleImageView)itemView.findViewById(R.id.foto_profil) ;
        }
    }
    class DataListInfo extends ViewHolder{
        TextView inisial;
        TextView nama_member_ref;
        TextView txt_totaldownline,txt_pendapatan,txt_komisidownline,txt_status_rf;
        CircleImageView foto_profil;
        Button btn_lihatmember;
        public DataListInfo(@NonNull View itemView) {
            super(itemView);
            inisial = (TextView)itemView.findViewById(R.id.inisial);
            nama_member_ref = (TextView)itemView.findViewById(R.id.nama_member_ref);
            txt_totaldownline=(TextView) itemView.findViewById(R.id.txt_totaldownline);
            txt_pendapatan=(TextView) itemView.findViewById(R.id.txt_pendapatan);
            txt_komisidownline=(TextView) itemView.findViewById(R.id.txt_komisidownline);
            foto_profil=(CircleImageView)itemView.findViewById(R.id.foto_profil) ;
            txt_status_rf=(TextView) itemView.findViewById(R.id.txt_status_rf);
            btn_lihatmember=(Button) itemView.findViewById(R.id.btn_lihatmember);
        }
    }
    /**
     * Holder for type 2 rows; type 3 inflates the same layout but binds it as NoData.
     */
    class DataDownline extends ViewHolder{
        TextView txt_daftardownline;
        Button btn_kembali;
        public DataDownline(View view) {
            super(view);
            txt_daftardownline = (TextView)itemView.findViewById(R.id.txt_daftardownline);
            btn_kembali =(Button)itemView.findViewById(R.id.btn_kembali);
        }

    }

    class NoData extends ViewHolder{
        LinearLayout ref_nodata;
        public NoData(View view) {
            super(view);
            ref_nodata = (LinearLayout)itemView.findViewById(R.id.ref_nodata);
        }

    }

    /**
     * Loading row; it has no views to fill, so onBindViewHolder matches none of its branches for
     * it.
     */
    class ProgressViewHolder extends ViewHolder {

        public ProgressViewHolder(View view) {
            super(view);
        }
    }

}
