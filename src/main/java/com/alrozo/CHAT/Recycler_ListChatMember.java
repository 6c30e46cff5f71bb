package com.alrozo.CHAT;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import ru.nikartm.support.ImageBadgeView;

/**
 * Adapter for the member list with paged loading. A null entry in rvData stands for the loading
 * row at the bottom.
 */
public class Recycler_ListChatMember extends RecyclerView.Adapter<Recycler_ListChatMember.ViewHolder> {
    private ArrayList<ListChatMember.list_chat_member> rvData;
    private Activity activity;
    private Context context;

    int i = 1;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nama_member;
        CircleImageView foto_profil;
        TextView total_pesan;
        TextView inisial;
        ImageBadgeView dot_dikirim;
        CardView cardview_list_member;

        public ViewHolder(View itemView) {
            super(itemView);
            nama_member= itemView.findViewById(R.id.nama_member_lihat);
            foto_profil= itemView.findViewById(R.id.foto_profil);
            total_pesan = itemView.findViewById(R.id.total_pesan);
            inisial= itemView.findViewById(R.id.inisial);
            dot_dikirim = itemView.findViewById(R.id.dot_dikirim);
            cardview_list_member = itemView.findViewById(R.id.cardview_list_member);
        }

    }

    public Recycler_ListChatMember(Activity activity, ArrayList<ListChatMember.list_chat_member> rvData) {
        this.rvData = rvData;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // VIEW_TYPE_ITEM and VIEW_TYPE_LOADING are declared below, but as instance fields they are
        // set before any view is created.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_list_chat_member, parent, false);
            return new DataViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(v);
        }
    }

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if(holder instanceof DataViewHolder) {
            holder.nama_member.setText(rvData.get(position).getNama_member());
            holder.cardview_list_member.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, DaftarChatMember.class);
                    intent.putExtra("id_user", rvData.get(position).getId_user());
                    intent.putExtra("nama_user", rvData.get(position).getNama_member());
                    activity.startActivity(intent);

                }
            });
            if(rvData.get(position).getCek_notif()!=0) {
                holder.dot_dikirim.setVisibility(View.VISIBLE);
                holder.dot_dikirim.setBadgeValue(rvData.get(position).getCek_notif());
            } else {
                // Holders are reused across rows of the same type, so the badge is hidden
                // explicitly when the count is zero.
                holder.dot_dikirim.setVisibility(View.GONE);
            }
            // The literal "null" and an empty string both mean no photo. The initial is hidden
            // whenever a URL is present.
            if(!rvData.get(position).getFoto_profil().equals("null") && !rvData.get(position).getFoto_profil().equals("")){
                holder.inisial.setVisibility(View.GONE);
                Picasso.with(activity).load(rvData.get(position).getFoto_profil())
                        .centerInside()
                        .resize(250, 250)
                        .noFade()
                        .placeholder(R.drawable.bg_circle)
                        .into(holder.foto_profil);
            } else {
                holder.inisial.setVisibility(View.VISIBLE);
                holder.foto_profil.setImageResource(R.drawable.bg_circle);
                // The first letter of the upper-cased name stands in for a missing photo; an empty
                // name shows none.
                String inisial = rvData.get(position).getNama_member().toUpperCase();
                holder.inisial.setText(inisial.isEmpty() ? "" : String.valueOf(inisial.charAt(0)));
            }
            holder.total_pesan.setText("Diskusi dibuka : " + rvData.get(position).getTotal_pesan()+" diskusi");
        }

    }

    /**
     * addData appends after whatever is last, so this placeholder has to be removed first or it
     * stays between pages.
     */
    public void addNullData() {
        rvData.add(null);
        notifyItemInserted(rvData.size() - 1);
    }

    /**
     * Precondition: the last entry is the placeholder. This removes the last entry whatever it is
     * and throws on an empty list. After removal the size equals the old last index, e.g. 11 rows
     * drop to 10, so notifyItemRemoved(10) names the row just dropped.
     */
    public void removeNull() {
        rvData.remove(rvData.size() - 1);
        notifyItemRemoved(rvData.size());
    }

    public void addData(ArrayList<ListChatMember.list_chat_member> rvData) {
        this.rvData.addAll(rvData);
        // Whole-list refresh rather than a range insert.
        notifyDataSetChanged();
    }


    class ProgressViewHolder extends ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }
    class DataViewHolder extends ViewHolder {
        public DataViewHolder(View itemView) {
            super(itemView);

        }
    }
    @Override
    public int getItemCount() {
        return rvData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to the loading layout and anything else to a member card.
        // onBindViewHolder skips loading rows.
        if(rvData.get(position)!=null) {
            return VIEW_TYPE_ITEM;
        } else return VIEW_TYPE_LOADING;
    }

    @Override

    public long getItemId(int position) {
        return position;
    }

}
