/*
 * Lists a member's device access records inside DialogLogAkses and lets the user block or unblock
 * a device. A record whose brand and serial are both usable shows brand, serial and access date.
 * Its button opens an AlertDialog hosted by the dialog's activity. Choosing Unblock or Block sends
 * "unblock" or "block", with the record's id_lacak_member, to DialogLogAkses.setDeviceStatus.
 * Records without a usable brand or serial are shown as blank rows with no action.
 */
package com.alrozo.TOKO.MEMBER;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;

import java.util.ArrayList;

public class Recycler_LogAkses extends RecyclerView.Adapter<Recycler_LogAkses.ViewHolder> {
    /**
     * Held by reference: the row count, the bound texts and the id sent on Block or Unblock all
     * read this list.
     */
    ArrayList<list_logakses> list_logakses;
    DialogLogAkses dialogLogAkses;
    public Recycler_LogAkses(ArrayList<list_logakses> list_logakses, DialogLogAkses dialogLogAkses) {
            this.list_logakses=list_logakses;
            this.dialogLogAkses=dialogLogAkses;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_logakses, parent, false);
        return new Recycler_LogAkses.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder instanceof  ViewHolder) {
            // A row is bound only when both merek_hp and serial_id are neither empty nor the
            // literal text "null". Otherwise the text and click listener left from a previous
            // bind are cleared.
            if (!list_logakses.get(position).getMerek_hp().equals("") && !list_logakses.get(position).getMerek_hp().equals("null") &&
                    !list_logakses.get(position).getSerial_id().equals("") && !list_logakses.get(position).getSerial_id().equals("null")) {
                holder.log_merekphp.setText(list_logakses.get(position).getMerek_hp());
                holder.log_serial.setText(list_logakses.get(position).getSerial_id());
                holder.log_tanggalakses.setText(list_logakses.get(position).getTanggal());
                // The listener captures the position this row was bound at, so Block and Unblock
                // act on the record that was at that index when the row was bound.
                holder.log_btnblock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(dialogLogAkses.getActivity())
                                .setTitle("Block/Unblock device")
                                .setMessage("Pilih aksi yang ingin anda lakukan pada device ini")
                                .setPositiveButton("Batal", new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Unblock", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // AlertDialog buttons close the alert by default after
                                        // their listener runs, so neither device action dismisses
                                        // it explicitly.
                                        dialogLogAkses.setDeviceStatus("unblock",list_logakses.get(position).getId_lacak_member());

                                    }
                                })
                                .setNeutralButton("Block", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialogLogAkses.setDeviceStatus("block",list_logakses.get(position).getId_lacak_member());
                                    }
                                }).show();

                    }
                });

            } else {
                holder.log_merekphp.setText("");
                holder.log_serial.setText("");
                holder.log_tanggalakses.setText("");
                holder.log_btnblock.setOnClickListener(null);
            }

        }

    }

    @Override
    public int getItemCount() {
        return list_logakses.size();
    }

    /**
     * Holds the row's three text views and the block button, each looked up once when the row is
     * created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView log_merekphp;
        TextView log_tanggalakses;
        TextView log_serial;
        Button log_btnblock;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            log_merekphp=(TextView)itemView.findViewById(R.id.log_merekphp);
            log_tanggalakses=(TextView)itemView.findViewById(R.id.log_tanggalakses);
            log_serial=(TextView)itemView.findViewById(R.id.log_serial);
            log_btnblock=(Button)itemView.findViewById(R.id.log_btnblock);
        }
    }
}
