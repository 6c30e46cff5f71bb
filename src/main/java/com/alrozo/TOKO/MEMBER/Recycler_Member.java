/*
 * Shows MemberActivity's member list, with loading rows mixed in. The adapter stores no list of
 * its own: getData reads MemberActivity.getListdataArray on every call, so the count, view types
 * and binding all follow the activity's list. A null entry becomes a loading row; any other entry
 * becomes a member card. While the activity has a bulk action selected, each card shows a checkbox
 * that writes back to the member's is_checked flag. The card's buttons open the dialer, a WhatsApp
 * link, a mail chooser, RuangChat or DetailMember.
 */
package com.alrozo.TOKO.MEMBER;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.CHAT.RuangChat;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class Recycler_Member extends RecyclerView.Adapter<Recycler_Member.ViewHolder> {
    MemberActivity memberActivity;
    /**
     * getItemViewType picks 0 for a member entry and 1 for a null entry; onCreateViewHolder
     * inflates cardview_member or item_loading to match.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Holder for a loading row; onBindViewHolder binds only DataViewHolder, so this row keeps its
     * layout as inflated.
     */
    class ProgressViewHolder extends ViewHolder{
        public ProgressViewHolder(View itemView) {
            super(itemView);

        }
    }

    class DataViewHolder extends ViewHolder{
        public DataViewHolder(View itemView) {
            super(itemView);
        }
    }

    public Recycler_Member(MemberActivity memberActivity) {
        this.memberActivity = memberActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_member, parent, false);
            return new DataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder instanceof DataViewHolder) {
            //untuk menu action bulk
            if(memberActivity.getAksiSelected()!=null) {
                // The checked state comes from the member's is_checked flag rather than from the
                // reused view, so ticks follow the member while scrolling.
                holder.check_aksibulk_member.setChecked(getData().get(holder.getAdapterPosition()).is_checked());
                holder.check_aksibulk_member.setVisibility(View.VISIBLE);
                holder.cardview_member.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the card toggles the checkbox, which fires the change listener
                        // below, so a card tap and a checkbox tap update the same flag.
                        holder.check_aksibulk_member.toggle();
                    }
                });
                holder.check_aksibulk_member.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The position is read when the change happens, so the flag goes to the
                        // member the row shows at that moment.
                        getData().get(holder.getAdapterPosition()).set_checked(isChecked);
                    }
                });
            }else{
                holder.check_aksibulk_member.setVisibility(View.GONE);
                // Without a bulk action the card tap is removed, so a card bound during bulk mode
                // stops toggling after it is rebound.
                holder.cardview_member.setOnClickListener(null);
            }

            // A photo value other than "" or the literal "null" is loaded by Picasso, resized to
            // 250 by 250, with bg_circle shown until it arrives.
            if (!getData().get(position).getFoto_profil().equals("null") && !getData().get(position).getFoto_profil().equals("")) {
                holder.inisial.setVisibility(View.GONE);
                Picasso.with(memberActivity)
                        .load(getData().get(position).getFoto_profil())
                        .centerInside()
                        .resize(250, 250)
                        .noFade()
                        .placeholder(R.drawable.bg_circle)
                        .into(holder.foto_profil);
            } else {
                // Cancelling first keeps a pending load meant for this recycled view from
                // replacing the placeholder after it is set.
                Picasso.with(memberActivity).cancelRequest(holder.foto_profil);
                holder.foto_profil.setImageResource(R.drawable.bg_circle);
                holder.inisial.setVisibility(View.VISIBLE);
                // With an empty name the initial's text is cleared.
                // Example: "budi" gives "B".
                if (getData().get(position).getNama_user().length() > 0) {
                    char inisial_karakter = getData().get(position).getNama_user().toUpperCase().charAt(0);
                    holder.inisial.setText(String.valueOf(inisial_karakter));
                } else {
                    holder.inisial.setText("");
                }
            }

            holder.nama_user.setText(getData().get(position).getNama_user());
            holder.email.setText(getData().get(position).getEmail_user());
            holder.hp.setText(getData().get(position).getNomor_telepon());
            // A birth date of exactly two spaces counts as not filled in and shows a prompt
            // instead.
            if (getData().get(position).getTanggal_lahir().equals("  ")) {
                holder.tanggal_lahir.setText("Tgl lahir belum di isi");
            } else {
                holder.tanggal_lahir.setText(getData().get(position).getTanggal_lahir());
            }
            holder.gender.setText(getData().get(position).getJenis_kelamin());
            holder.phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in, without placing the
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + getData().get(position).getNomor_telepon()));
                    memberActivity.startActivity(intent);
                }
            });

            holder.whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = getData().get(position).getNomor_telepon();
                    // A leading 0 is replaced by country code 62. Example: "08123" becomes
                    // "628123"; "628123" is used unchanged.
                    String nomor_valid = phone.startsWith("0") ? "62" + phone.substring(1) : phone;
                    Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + nomor_valid);
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(uri);
                    memberActivity.startActivity(sendIntent);
                }
            });

            holder.mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent_mail = new Intent(Intent.ACTION_SENDTO);
                        // The address is URI-encoded into a mailto link. If no app can handle the
                        // chooser, the ActivityNotFoundException is caught and the tap does
                        // nothing.
                        intent_mail.setData(Uri.parse("mailto:" + Uri.encode(getData().get(position).getEmail_user())));
                        memberActivity.startActivity(Intent.createChooser(intent_mail, "Send mail..."));
                    } catch (android.content.ActivityNotFoundException ex) {

                    }
                }
            });

            holder.chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat room opens with id_barang "admin" and the title "Chat Admin" for
                    // this member's id_user.
                    Intent intent = new Intent(memberActivity, RuangChat.class);
                    intent.putExtra("id_barang", "admin");
                    intent.putExtra("id_user", getData().get(position).getId_user());
                    intent.putExtra("nama_barang", "Chat Admin");
                    memberActivity.startActivity(intent);
                }
            });

            holder.list_alamat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(memberActivity, DetailMember.class);
                    intent.putExtra("id_user", getData().get(position).getId_user());
                    // The result comes back to MemberActivity under request code 923.
                    memberActivity.startActivityForResult(intent,923);
                }
            });

            // Each shown status sets its own text and background, so a recycled row keeps none of
            // the member it showed before.
            if (getData().get(position).getStatus_member().equals("tidak_aktif")) {
                holder.status_member.setVisibility(View.VISIBLE);
                holder.status_member.setBackground(null);
                holder.status_member.setText("Tidak Aktif");
            } else if (getData().get(position).getStatus_member().equals("moderasi")) {
                holder.status_member.setVisibility(View.VISIBLE);
                holder.status_member.setBackground(null);
                holder.status_member.setText("Moderasi!");
            }else {
                // A referral request is shown only when the status is neither tidak_aktif nor
                // moderasi. Example: any other status with status_referral "1" shows "Minta
                // Referral" on the pending background.
                if (getData().get(position).getStatus_referral().equals("1")){
                    holder.status_member.setVisibility(View.VISIBLE);
                    holder.status_member.setBackgroundResource(R.drawable.pending_text_background);
                    holder.status_member.setText("Minta Referral");
                }else{
                    holder.status_member.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading row, so the list must not hold nulls where member cards are
        // expected.
        return getData().get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    /**
     * Returns the activity's list itself, so changes made there are visible here once the adapter
     * is notified.
     */
    private ArrayList<list_member> getData(){
        return memberActivity.getListdataArray();
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView foto_profil;
        CheckBox check_aksibulk_member;
        TextView nama_user;
        TextView hp;
        TextView email;
        TextView tanggal_lahir;
        TextView status_member;
        TextView gender;
        TextView inisial;
        ImageButton phone;
        ImageButton chat;
        ImageButton whatsapp;
        ImageButton mail;
        Button list_alamat;
        CardView cardview_member;

        public ViewHolder(View itemView) {
            super(itemView);
            foto_profil = (CircleImageView) itemView.findViewById(R.id.foto_profil);
            nama_user = (TextView) itemView.findViewById(R.id.nama_user);
            hp = (TextView) itemView.findViewById(R.id.hp);
            email = (TextView) itemView.findViewById(R.id.email);
            tanggal_lahir = (TextView) itemView.findViewById(R.id.tanggal_lahir);
            status_member = (TextView) itemView.findViewById(R.id.status_member);
            gender = (TextView) itemView.findViewById(R.id.gender);
            inisial = (TextView) itemView.findViewById(R.id.inisial);
            phone = (ImageButton) itemView.findViewById(R.id.phone);
            chat = (ImageButton) itemView.findViewById(R.id.chat);
            whatsapp = (ImageButton) itemView.findViewById(R.id.whatsapp);
            mail = (ImageButton) itemView.findViewById(R.id.mail);
            list_alamat = (Button) itemView.findViewById(R.id.list_alamat);
            check_aksibulk_member=itemView.findViewById(R.id.check_aksibulk_member);
            cardview_member=itemView.findViewById(R.id.cardview_member);
        }
    }

}
