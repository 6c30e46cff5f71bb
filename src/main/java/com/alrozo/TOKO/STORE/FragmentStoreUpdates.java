/*
 * Lists the themes for which a newer production version is offered than the one installed, built
 * from a JSON response that another class passes to setAdapter. onCreateView inflates the layout
 * and starts the shimmer loading animation. setAdapter then filters the "data_update" array,
 * reports the count to StoreActivity as a badge, and binds a Recycler_Update to a vertical list.
 * The shimmer view is assigned in onCreateView and used in setAdapter, so setAdapter has to run
 * after the view has been created.
 */
package com.alrozo.TOKO.STORE;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentStoreUpdates extends Fragment
{
    /**
     * Recreated on each setAdapter call and handed to the adapter by reference, so the adapter
     * shows exactly this list.
     */
    ArrayList<list_updates> list_updates;
    ShimmerRecyclerView shimmer_list_utama_store;
    Recycler_Update adapter_main;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater
            , @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragemnt_store_website, container, false);
        shimmer_list_utama_store = view.findViewById(R.id.shimmer_list_utama_store);
        // The shimmer keeps running until a response with status "ok" or "none" arrives; with any
        // other status it stays on behind the error toast.
        shimmer_list_utama_store.showShimmerAdapter();
        return view;
    }

    public void setAdapter(JSONObject response)
    {
        list_updates = new ArrayList<>();
        // There are three outcomes. "ok" with a data_update key builds the list; "none" only stops
        // the shimmer and leaves an empty view; anything else shows the error toast, including a
        // missing status, for which optString gives "".
        if (response.optString("status").equals("ok") && response.has("data_update"))
        {
            JSONArray jsonArray = response.optJSONArray("data_update");
            // The shimmer is hidden before the array is checked, so an "ok" response whose
            // data_update is not an array leaves no shimmer and no adapter.
            shimmer_list_utama_store.hideShimmerAdapter();

            if (jsonArray != null)
            {
                try {
                    if (jsonArray.length() > 0)
                    {
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            // getJSONObject throws if an element is not an object. The catch below
                            // then ends the method without output, and no adapter is set, even for
                            // items already collected.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Hanya tema yang versi produksinya lebih baru dari yang terpasang
                            if (jsonObject.optInt("id_produksi") > jsonObject.optInt("id_produksi_installed"))
                            {
                                // Reached only when id_produksi is strictly greater than
                                // id_produksi_installed. optInt gives 0 for a missing or
                                // non-numeric key, so 3 against a missing installed value (3 > 0)
                                // counts as an update, while 4 against 4 is skipped.
                                list_updates.add(
                                        new com.alrozo.TOKO.STORE.list_updates(
                                                jsonObject.optString("id_tema"),
                                                jsonObject.optString("url_gambar"),
                                                jsonObject.optString("nama_tema"),
                                                jsonObject.optString("tipe_fitur"),
                                                jsonObject.optString("catatan_rilis")
                                        )
                                );
                            }
                        }
                    }

                    // Only real updates set the badge. The cast assumes the host is StoreActivity;
                    // any other host throws inside the try and no adapter is attached.
                    if (list_updates.size() > 0) {
                        ((StoreActivity) getActivity()).setBadgeUpdate(list_updates.size());
                    } else {

                        // Tampilkan pesan "no data" jika tidak ada update
                        list_updates.add(new com.alrozo.TOKO.STORE.list_updates());
                    }

                    // A new adapter and layout manager are attached on every call, replacing any
                    // earlier ones.
                    adapter_main = new Recycler_Update(getActivity(), list_updates);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    shimmer_list_utama_store.setLayoutManager(layoutManager);
                    shimmer_list_utama_store.setAdapter(adapter_main);
                    shimmer_list_utama_store.setHasFixedSize(true);
                } catch (Exception e) {
                }
            }
        } else if (response.optString("status").equals("none"))
        {
            shimmer_list_utama_store.hideShimmerAdapter();
        } else
        {
            Toasty.error(getActivity(), "Error saat mengambil data").show();
        }
    }
}
