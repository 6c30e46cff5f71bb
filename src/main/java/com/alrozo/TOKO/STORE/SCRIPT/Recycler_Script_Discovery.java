/*
 * Binds a list of theme entries into one of three card kinds: a discovery card for every position
 * when the adapter is built in discovery mode, and otherwise a detailed card for each non-null
 * entry and a loading row for each null entry. getItemViewType picks the kind, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder fills it, loading images through
 * Picasso. Tapping either card kind opens a DialogDetailTema with the entry's name, id and feature
 * type, but only when the host activity is a StoreActivity. The list is kept by reference from the
 * caller, and invalidateData only announces items the caller has already appended to it.
 */
package com.alrozo.TOKO.STORE.SCRIPT;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.alrozo.TOKO.STORE.DialogDetailTema;
import com.alrozo.TOKO.STORE.StoreActivity;
import com.alrozo.TOKO.STORE.list_tema;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class Recycler_Script_Discovery extends RecyclerView.Adapter<Recycler_Script_Discovery.ViewHolder> {

    /**
     * Serves as the Picasso context and, when it is a StoreActivity, as the source of the fragment
     * manager for the detail dialog.
     */
    Activity activity;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up here; a null
     * entry marks a loading row.
     */
    ArrayList<list_tema> list_tema;
    /**
     * When true, every position gets view type 2 whatever its entry holds.
     */
    boolean isDiscovery = false;

    /**
     * Leaves isDiscovery false, so rows are either detailed cards or loading rows.
     */
    public Recycler_Script_Discovery(Activity activity, ArrayList<com.alrozo.TOKO.STORE.list_tema> list_tema) {
        this.activity = activity;
        this.list_tema = list_tema;
    }

    public Recycler_Script_Discovery(Activity activity, ArrayList<com.alrozo.TOKO.STORE.list_tema> list_tema, boolean isDiscovery) {
        this.activity = activity;
        this.list_tema = list_tema;
        this.isDiscovery = isDiscovery;
    }


    /**
     * Maps view type 1 to the detailed card and 2 to the discovery card; any other value, in
     * practice 0, gets the loading layout, whose holder binds nothing.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_store_list2, parent, false);
            return new DataViewHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_store_discovery, parent, false);
            return new DiscoveryViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // A ProgressViewHolder matches neither branch, so loading rows are left as inflated.
        if (holder instanceof DataViewHolder) {

            // The image is loaded only when the value is neither empty nor the text "null";
            // otherwise the view is cleared.
            if (!list_tema.get(position).getMobile().equals("null") && !list_tema.get(position).getMobile().equals("")) {
                Picasso.with(activity)
                        .load(list_tema.get(position).getMobile())
                        .placeholder(R.drawable.progress_image)
                        .into(((DataViewHolder) holder).img_store_mobile);
            } else {
                // Cancelling first stops a load still pending from this recycled holder's earlier
                // entry from landing after the view has been cleared.
                Picasso.with(activity).cancelRequest(((DataViewHolder) holder).img_store_mobile);
                ((DataViewHolder) holder).img_store_mobile.setImageDrawable(null);
            }

            if (!list_tema.get(position).getIcon_tema().equals("null") && !list_tema.get(position).getIcon_tema().equals("")) {
                Picasso.with(activity)
                        .load(list_tema.get(position).getIcon_tema())
                        .fit()
                        .placeholder(R.drawable.progress_image)
                        .fit()
                        .into(((DataViewHolder) holder).img_store_icon);
            } else {
                Picasso.with(activity).cancelRequest(((DataViewHolder) holder).img_store_icon);
                ((DataViewHolder) holder).img_store_icon.setImageDrawable(null);
            }

            // The script badge shows only when the feature type equals "script" exactly; any other
            // value hides it, so a recycled holder never keeps the badge from its earlier entry.
            if (list_tema.get(position).getTipe_fitur().equals("script")) {
                ((DataViewHolder) holder).img_store_script.setVisibility(View.VISIBLE);
            } else {
                ((DataViewHolder) holder).img_store_script.setVisibility(View.GONE);
            }

            ((DataViewHolder) holder).txt_store_judul.setText(list_tema.get(position).getNama_tema());
            ((DataViewHolder) holder).txt_store_slogan.setText(list_tema.get(position).getSelogan());

            ((DataViewHolder) holder).cardview_store_tema.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showDetailTema casts the activity to StoreActivity, so taps in any other
                    // host are ignored.
                    if (activity instanceof StoreActivity) {
                        // The position is read at click time rather than captured at bind, because
                        // items inserted or removed after binding shift it.
                        showDetailTema(holder.getAdapterPosition());
                    }
                }
            });
        } else if (holder instanceof DiscoveryViewHolder) {
            // Discovery cards show only the icon and the name; fit() scales the image to the
            // view's bounds.
            RequestCreator creator = Picasso.with(activity)
                    .load(list_tema.get(position).getIcon_tema())
                    .placeholder(R.drawable.progress_image)
                    .fit();
            creator.into(((DiscoveryViewHolder) holder).img_store_discovery);
            ((DiscoveryViewHolder) holder).txt_store_discovery.setText(list_tema.get(position).getNama_tema());
            ((DiscoveryViewHolder) holder).card_select_dis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity instanceof StoreActivity) {
                        showDetailTema(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Builds the dialog arguments from the entry at pos under the keys "judul", "id_tema" and
     * "tipe_fitur". fromDeveloperPage is set to true only while a fragment tagged "developer"
     * exists and is visible; otherwise the key is left out. The dialog is shown under the tag
     * "detail_store". Callers check that activity is a StoreActivity before calling.
     */
    private void showDetailTema(int pos) {
        Bundle b = new Bundle();
        b.putString("judul", list_tema.get(pos).getNama_tema());
        b.putString("id_tema", list_tema.get(pos).getId_tema());
        b.putString("tipe_fitur", list_tema.get(pos).getTipe_fitur());

        Fragment fragment = ((StoreActivity) activity).getSupportFragmentManager().findFragmentByTag("developer");
        if (fragment != null && fragment.isVisible()) {
            b.putBoolean("fromDeveloperPage", true);
        }

        DialogDetailTema ccard = new DialogDetailTema();
        ccard.setArguments(b);
        ccard.show(((StoreActivity) activity).getSupportFragmentManager(), "detail_store");
    }


    // 2 = discovery card, 1 = normal item, 0 = loading placeholder (null entry)
    @Override
    public int getItemViewType(int position) {
        // In discovery mode the entry is never inspected, so no loading row is produced.
        if (isDiscovery) {
            return 2;
        } else return list_tema.get(position) != null ? 1 : 0;
    }

    /**
     * A common base type lets the adapter return three holder kinds; onBindViewHolder tells them
     * apart with instanceof.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    private class DiscoveryViewHolder extends ViewHolder {
        TextView txt_store_discovery;
        ImageView img_store_discovery;
        CardView card_select_dis;

        public DiscoveryViewHolder(View v) {
            super(v);
            img_store_discovery = v.findViewById(R.id.img_store_discovery);
            txt_store_discovery = v.findViewById(R.id.txt_store_discovery);
            card_select_dis = v.findViewById(R.id.card_select_dis);
        }
    }

    private class DataViewHolder extends ViewHolder {
        TextView txt_store_judul, txt_store_slogan;
        ImageView img_store_script, img_store_mobile, img_store_icon;
        CardView cardview_store_tema;

        public DataViewHolder(View v) {
            super(v);
            img_store_mobile = v.findViewById(R.id.img_store_mobile);
            img_store_icon = v.findViewById(R.id.img_store_icon);
            txt_store_judul = v.findViewById(R.id.txt_store_judul);
            txt_store_slogan = v.findViewById(R.id.txt_store_slogan);
            cardview_store_tema = v.findViewById(R.id.cardview_store_tema);
            img_store_script = v.findViewById(R.id.img_store_script);
        }
    }

    /**
     * Holds no views, since a loading row has nothing to bind.
     */
    class ProgressViewHolder extends ViewHolder {
        public ProgressViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Only notifies and never changes list_tema itself. With 10 entries and size 4, the notified
     * range starts at position 6 and covers 4 positions.
     */
    public void invalidateData(int size) {
        notifyItemRangeInserted(list_tema.size() - size, size);
    }

    /**
     * Null placeholder entries are counted too, so the loading row takes up a position.
     */
    @Override
    public int getItemCount() {
        return list_tema.size();
    }
}
