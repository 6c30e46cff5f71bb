/*
 * Adapter that shows each list_jasa's name and number in a card. Tapping a card opens a dialog
 * with a fixed description of the upload service. The guarantee text is added to that description
 * when it is non-empty. The dialog's positive button opens a WhatsApp chat for the entry's number
 * through an ACTION_VIEW intent. The adapter keeps the caller's list and Activity: the list drives
 * binding and the item count, and the Activity hosts the dialog and launches the intent.
 */
package com.alrozo.APLIKASI.JASA;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;

import java.util.ArrayList;

public class Recycler_Jasa extends RecyclerView.Adapter<Recycler_Jasa.ViewHolder>   {
    /**
     * Used as the dialog context and to start the chat intent; inflation uses the parent's context
     * instead.
     */
    private Activity activity;
    /**
     * Caches the two text views and the card looked up in the cardview_jasa layout, so binding
     * does no repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nomor_jasa, nama_jasa;
        CardView cardview_jasa;
        public ViewHolder(View itemView) {
            super(itemView);
            nomor_jasa = (TextView) itemView.findViewById(R.id.nomor_jasa);
            nama_jasa = (TextView) itemView.findViewById(R.id.nama_jasa);
            cardview_jasa = (CardView) itemView.findViewById(R.id.cardview_jasa);
        }

    }



    /**
     * The same list instance the activity built; its size is the item count and it is read again
     * at click time.
     */
    private ArrayList<list_jasa> rvData;
    public Recycler_Jasa(Activity activity, ArrayList<list_jasa> rvData) {

        this.rvData=rvData;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_jasa, parent, false);
        // Returns the DataViewHolder subclass, which adds nothing to ViewHolder.
        return new DataViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder,final  int position) {
        viewHolder.nama_jasa.setText(rvData.get(position).getNama_jasa());
        viewHolder.nomor_jasa.setText(rvData.get(position).getNomor_jasa());
        // A new listener is attached on every bind and captures this position, so the dialog shows
        // the data of the row that was bound there.
        viewHolder.cardview_jasa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String garansi = "Jasa upload merupakan jasa yang menawarkan upload aplikasi ke Google Play Store.\n" +
                        "Dengan menggunakan jasa upload berarti anda menggunakan akun Play Console milik penyedia jasa.";

                // The guarantee line is added only when garansi is non-empty. For example, garansi
                // "3 bulan" appends a blank line and then "Garansi jika apk dihapus playstore= 3
                // bulan".
                if (!rvData.get(position).getGaransi().equals("") && !rvData.get(position).getGaransi().equals(""))

                    garansi = garansi +"\n\nGaransi jika apk dihapus playstore= "+rvData.get(position).getGaransi();
                new AlertDialog.Builder(activity)
                        .setTitle("Jasa Upload")
                        .setMessage(garansi)

                        .setPositiveButton("Chat di WhatsApp", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                    // The stored number is appended as-is as the phone query
                                    // parameter; a number of 123 ends the URL with phone=123.
                                    String url = "https://api.whatsapp.com/send?phone="+rvData.get(position).getNomor_jasa();
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    activity.startActivity(i);
                            }
                        })
                        .setNegativeButton("Kembali", null)
                        .setIcon(R.drawable.cloud)
                        .show();

            }
        });

    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the adapter position.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


    class DataViewHolder extends ViewHolder {
        public DataViewHolder(View itemView) {
            super(itemView);
        }
    }
}
