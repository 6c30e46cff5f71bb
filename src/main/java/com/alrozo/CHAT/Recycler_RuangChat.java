/*
 * Shows the messages of one chat room as a single list that mixes date headers with message
 * bubbles. getItemViewType tells the two apart by whether the message id is null, and
 * onCreateViewHolder inflates the matching layout. Bubbles sent from this app sit at the end with
 * a read-status tick; other bubbles sit at the start. A long press stores the row in pos_edit, and
 * onCreateContextMenu then builds that row's menu: download or copy, plus delete. The header at
 * position 0 can show a button that asks RuangChat for older messages. The constructor casts the
 * activity to RuangChat, so the adapter works only inside that activity.
 */
package com.alrozo.CHAT;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.ImageViewerActivity;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

public class Recycler_RuangChat extends RecyclerView.Adapter<Recycler_RuangChat.ViewHolder>
        implements View.OnCreateContextMenuListener {
    private ArrayList<list_chat> rvData;
    private Activity activity;
    /**
     * Index of the bubble last long-pressed. Every context-menu action reads its row from here,
     * and it stays 0 until the first long press.
     */
    int pos_edit = 0;
    /**
     * Sent as the id_user parameter of the delete request.
     */
    String id_user;
    RuangChat ruangChat;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            // One shared listener serves all bubble rows and gets no row argument, so the menu's row
            // comes from pos_edit.
            itemView.setOnCreateContextMenuListener(Recycler_RuangChat.this);
        }
    }

    public Recycler_RuangChat(Activity activity, ArrayList<list_chat> rvData, String id_user) {
        this.rvData = rvData;
        this.activity = activity;
        this.id_user = id_user;
        // Same object as activity, kept with its RuangChat type for the delete request, getNewData
        // and the endofline check.
        ruangChat = (RuangChat) activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Pilih Aksi");
        if(URLUtil.isValidUrl(rvData.get(pos_edit).getPesan_teks()) && rvData.get(pos_edit).getPesan_teks().contains(".jpg")
            && (rvData.get(pos_edit).getPesan_teks().startsWith("https://api.shopapp.example")
                || rvData.get(pos_edit).getPesan_teks().startsWith("https://storage1.shopapp.example")
                || rvData.get(pos_edit).getPesan_teks().startsWith("https://storage3.shopapp.example")
                || rvData.get(pos_edit).getPesan_teks().startsWith("https://storage4.shopapp.example")
                || rvData.get(pos_edit).getPesan_teks().startsWith("https://storage5.shopapp.example")) )
            menu.add(0, 1, 0, "Download Gambar")
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            Intent intent = new Intent(activity, ImageViewerActivity.class);
                            // The "download" extra makes ImageViewerActivity open in download
                            // mode. A plain tap on the bubble opens the viewer without it.
                            intent.putExtra("download", true);
                            intent.putExtra("url", rvData.get(pos_edit).getPesan_teks());
                            activity.startActivity(intent);

                            return false;
                        }
                    });
        else
        menu.add(0, 1, 0, "Copy teks")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copied Text", rvData.get(pos_edit).getPesan_teks());
                        clipboard.setPrimaryClip(clip);
                        Toasty.success(activity, "Teks telah disalin", Toast.LENGTH_LONG, true).show();
                        return false;
                    }
                });
        menu.add(0, 2, 0, "Hapus Pesan")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Deleting is offered only for a message that has a non-empty chat id and
                        // whose sender equals "c" plus this app's id. Any other message gets an
                        // info toast instead.
                        if((rvData.get(pos_edit).getId_chat()!=null && !rvData.get(pos_edit).getId_chat().equals("")) && rvData.get(pos_edit).getDari().equals("c" + GueUtils.id_aplikasi(activity))) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Hapus Pesan ini?");
                            builder.setMessage("Pesan ini tidak dapat dilihat lagi oleh member anda.");
                            builder.setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("url", activity.getString(R.string.endpoint) + "dashboard/chat/hapus_chat_admin.php");
                                    params.put("id_user", id_user);
                                    params.put("id_chat", rvData.get(pos_edit).getId_chat());
                                    // The progress dialog is shown before the request starts. The
                                    // request gets the endpoint URL, the user and chat ids, the
                                    // number 7 and the RuangChat instance.
                                    GueUtils.showSimpleProgressDialog(activity);
                                    new HttpRequesterNew(activity, params, 7, ruangChat);
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("Batal", null);
                            builder.setIcon(R.drawable.ic_warning_48px);
                            builder.show();
                        } else {
                            Toasty.info(activity, "Pesan ini tidak bisa dihapus", Toast.LENGTH_LONG).show();
                        }
                        return false;
                    }
                });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type of 0 builds a date header. Every other value, in practice 1, builds a
        // bubble.
        if (viewType == VIEW_TYPE_TANGGAL) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_chat_tanggal, parent, false);
            return new DataViewTanggal(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_chat, parent, false);
            return new DataViewHolder(v);
        }
    }

    /**
     * Declared after its first use, which Java allows for instance fields.
     */
    private final int VIEW_TYPE_TANGGAL = 0;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The bound holder is kept out of the recycle pool, so the gravity, colours, paint flags
        // and links set below cannot leak into another row.
        holder.setIsRecyclable(false);
        if (holder instanceof DataViewHolder) {
            // A message counts as this app's own when its sender is "c" plus the app id. Own
            // messages go to the end with a green card and a status tick.
            if (rvData.get(position).getDari().equals("c" + GueUtils.id_aplikasi(activity))) {
                ((DataViewHolder) holder).linier_chat.setGravity(Gravity.END);
                ((DataViewHolder) holder).cardview_chat.setCardBackgroundColor(Color.parseColor("#E3FCD5"));
                // "dibaca" gives a blue tick, "loading" a loading tick, and "dikirim" a grey tick.
                // Any other status keeps the layout's image while the tick is still made visible.
                if (rvData.get(position).getStatus_baca().equals("dibaca")) {
                    ((DataViewHolder) holder).status_pesan.setImageResource(R.drawable.tick_sended);
                    ((DataViewHolder) holder).status_pesan.setColorFilter(Color.parseColor("#5c95ff"));
                } else if (rvData.get(position).getStatus_baca().equals("loading")) {
                    ((DataViewHolder) holder).status_pesan.setImageResource(R.drawable.tick_load);
                    ((DataViewHolder) holder).status_pesan.setColorFilter(Color.parseColor("#3d3d3d"));
                } else if (rvData.get(position).getStatus_baca().equals("dikirim")) {
                    ((DataViewHolder) holder).status_pesan.setImageResource(R.drawable.tick_sended);
                    ((DataViewHolder) holder).status_pesan.setColorFilter(Color.parseColor("#3d3d3d"));
                }
                ((DataViewHolder) holder).status_pesan.setVisibility(View.VISIBLE);
            } else {
                ((DataViewHolder) holder).linier_chat.setGravity(Gravity.START);
                ((DataViewHolder) holder).cardview_chat.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                ((DataViewHolder) holder).status_pesan.setVisibility(View.GONE);
            }
            ((DataViewHolder) holder).cardview_chat.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false lets the long press go on to open the context menu, so
                    // pos_edit is set before onCreateContextMenu reads it.
                    pos_edit = position;
                    return false;
                }
            });
            ((DataViewHolder) holder).cardview_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A valid URL containing ".jpg" and "shopapp.example" opens the in-app viewer.
                    // Any other valid URL goes to an ACTION_VIEW intent. Non-URL text does nothing
                    // on tap.
                    if(URLUtil.isValidUrl(rvData.get(position).getPesan_teks()) && rvData.get(position).getPesan_teks().contains(".jpg") && rvData.get(position).getPesan_teks().contains("shopapp.example")) {
                        Intent intent = new Intent(activity, ImageViewerActivity.class);
                        intent.putExtra("url", rvData.get(position).getPesan_teks());
                        activity.startActivity(intent);
                    } else if (URLUtil.isValidUrl(rvData.get(position).getPesan_teks())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rvData.get(position).getPesan_teks()));
                        activity.startActivity(intent);
                    }
                }
            });

            // The image branch checks only the ".jpg" and "shopapp.example" substrings, not URL
            // validity. Picasso scales the image to 600 pixels high, with the width kept in
            // proportion by the 0.
            if (rvData.get(position).getPesan_teks().contains(".jpg") && rvData.get(position).getPesan_teks().contains("shopapp.example")) {
                ((DataViewHolder) holder).gambar_chat.setVisibility(View.VISIBLE);
                Picasso.with(activity)
                        .load(rvData.get(position).getPesan_teks())
                        .resize(0, 600)
                        .placeholder(R.drawable.progress_image)
                        .error(R.drawable.ic_image_48px)
                        .into(((DataViewHolder) holder).gambar_chat);
                ((DataViewHolder) holder).txt_chat.setVisibility(View.GONE);
            } else {
                ((DataViewHolder) holder).gambar_chat.setVisibility(View.GONE);
                ((DataViewHolder) holder).txt_chat.setVisibility(View.VISIBLE);
                ((DataViewHolder) holder).txt_chat.setText(rvData.get(position).getPesan_teks());
                if (URLUtil.isNetworkUrl(rvData.get(position).getPesan_teks())) {
                    ((DataViewHolder) holder).txt_chat.setPaintFlags(((DataViewHolder) holder).txt_chat.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    ((DataViewHolder) holder).txt_chat.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                    if (rvData.get(position).getPesan_teks().contains("https://")) {
                        Linkify.addLinks(((DataViewHolder) holder).txt_chat, Linkify.ALL);
                    }
                }
            }

            ((DataViewHolder) holder).txt_waktu.setText(GueUtils.getJam(rvData.get(position).getWaktu()));

        } else if(holder instanceof DataViewTanggal) {
            ((DataViewTanggal) holder).txt_tanggal_lengkap.setText(rvData.get(position).getWaktu());
            // The load-more button shows only on the header at position 0, when the list holds 30
            // or more rows and RuangChat has not reached endofline.
            if(position==0 && rvData.size()>29 && ruangChat!=null && !ruangChat.endofline) {
                ((DataViewTanggal) holder).btn_load_more_chat.setVisibility(View.VISIBLE);
                ((DataViewTanggal) holder).btn_load_more_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ruangChat.getNewData();
                    }
                });
            } else {
                ((DataViewTanggal) holder).btn_load_more_chat.setVisibility(View.GONE);
            }
        }

    }

    class DataViewTanggal extends ViewHolder {
        TextView txt_tanggal_lengkap;
        Button btn_load_more_chat;

        public DataViewTanggal(View itemView) {
            super(itemView);
            txt_tanggal_lengkap = itemView.findViewById(R.id.txt_tanggal_lengkap);
            btn_load_more_chat = itemView.findViewById(R.id.btn_load_more_chat);
            // Date headers have no message to act on, so they get no context menu.
            itemView.setOnCreateContextMenuListener(null);
        }
    }

    class DataViewHolder extends ViewHolder {
        CardView cardview_chat;
        LinearLayout linier_chat;
        TextView txt_waktu;
        ImageView gambar_chat;
        TextView txt_chat;
        ImageView status_pesan;

        public DataViewHolder(View itemView) {
            super(itemView);
            cardview_chat = itemView.findViewById(R.id.cardview_chat);
            // The view id is linier_chat_admin, not linier_chat.
            linier_chat = itemView.findViewById(R.id.linier_chat_admin);
            txt_waktu = itemView.findViewById(R.id.txt_waktu);
            gambar_chat = itemView.findViewById(R.id.gambar_chat);
            txt_chat = itemView.findViewById(R.id.txt_chat);
            status_pesan = itemView.findViewById(R.id.status_pesan);
        }
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Items without a message id are date headers
        if (rvData.get(position).getNo_identifikasi_pesan() == null) {
            // VIEW_TYPE_TANGGAL (0) is the date header; 1 is the bubble, matching
            // onCreateViewHolder.
            return VIEW_TYPE_TANGGAL;
        } else return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when older messages are added at the top.
        return position;
    }

}
