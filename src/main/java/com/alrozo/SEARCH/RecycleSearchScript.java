/*
 * A grid adapter for DialogSearchScript. Each card shows one script's icon and theme name, and a
 * tap hands that script back to the dialog's setSelected. The adapter reads the list it was given
 * directly rather than a copy, so any change to that list needs a notify call.
 */
package com.alrozo.SEARCH;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecycleSearchScript extends RecyclerView.Adapter<RecycleSearchScript.ViewHolder> {
    ArrayList<ScriptClass> rvData;
    DialogSearchScript dialogSearchScript;
    public RecycleSearchScript(DialogSearchScript dialogSearchScript ,ArrayList<ScriptClass> rvData) {
        this.rvData = rvData;
        this.dialogSearchScript = dialogSearchScript;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_grid_script,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position){
        //mengisi resource view
        String icon = rvData.get(position).getIcon_gambar();
        // An empty icon path is passed to Picasso as null. Picasso rejects an empty path but
        // treats null as no image and shows the placeholder.
        Picasso.with(dialogSearchScript.getActivity()).load("".equals(icon) ? null : icon).placeholder(R.drawable.progress_image).into(holder.list_gambar_script);
        holder.list_judul_script.setText(rvData.get(position).getNama_tema());

        holder.card_select_script.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the card is tapped, so the right script is chosen even
                // if rows have moved since binding.
                dialogSearchScript.setSelected(rvData.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView list_judul_script;
        ImageView list_gambar_script;
        CardView card_select_script;
        public ViewHolder(View itemView) {super(itemView);
            list_judul_script = itemView.findViewById(R.id.list_judul_script);
            list_gambar_script = itemView.findViewById(R.id.list_gambar_script);
            card_select_script = itemView.findViewById(R.id.card_select_script);
        }
    }
}
