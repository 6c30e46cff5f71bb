/*
 * Shows the store's theme catalogue in a two-column staggered grid, built from a JSON response
 * that another class passes to setAdapter. onCreateView starts the shimmer animation; setAdapter
 * turns each entry of "data" into a list_tema and binds a Recycler_Tema. The listener callbacks
 * onTaskCompleted and onTimeOut have empty bodies, so data arrives only through setAdapter.
 * setAdapter must follow onCreateView because it uses the shimmer field.
 */
package com.alrozo.TOKO.STORE;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentStoreWebsite extends Fragment implements AsyncTaskCompleteListener
{
    ArrayList<list_tema> list_tema_main;
    ShimmerRecyclerView shimmer_list_utama_store;
    Recycler_Tema adapter_main;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater
            , @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragemnt_store_website, container, false);
        shimmer_list_utama_store = view.findViewById(R.id.shimmer_list_utama_store);
        shimmer_list_utama_store.showShimmerAdapter();
        return view;
    }

    @Override
    public void onTaskCompleted(String response, int task)
    {
    }

    @Override
    public void onTimeOut(int task) {

    }

    /**
     * Protected, so it can be called from classes in the same package as well as subclasses.
     */
    protected void setAdapter(JSONObject response)
    {
        try
        {
            list_tema_main = new ArrayList<>();
            // "ok" with a data key builds the grid, and "none" only stops the shimmer; any other
            // status shows a toast. An "ok" response whose data is empty or not an array leaves
            // the shimmer running and sets no adapter.
            if (response.optString("status").equals("ok") && response.has("data"))
            {
                JSONArray jsonArray = response.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0)
                {
                    shimmer_list_utama_store.hideShimmerAdapter();
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        // A non-object element throws. The catch prints the stack trace, the
                        // shimmer is already hidden at that point, and no adapter is set.
                        JSONObject object = jsonArray.getJSONObject(i);
                        // optString gives "" for missing keys; Recycler_Tema treats "" and "null"
                        // in the image fields as "no image".
                        list_tema_main.add(
                                new list_tema(
                                        object.optString("id_tema"),
                                        object.optString("nama_tema"),
                                        object.optString("selogan"),
                                        object.optString("mobile"),
                                        object.optString("icon_tema"),
                                        object.optString("harga"),
                                        object.optString("tipe_fitur")
                                )
                        );
                    }

                    // Each call builds a fresh adapter over the new list, replacing the previous
                    // one.
                    adapter_main = new Recycler_Tema(getActivity(), list_tema_main);
                    shimmer_list_utama_store.setHasFixedSize(true);
                    // Two columns, scrolling vertically, so cards of different heights pack into
                    // the shorter column.
                    StaggeredGridLayoutManager staggeredGridLayoutManager
                            = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

                    shimmer_list_utama_store.setLayoutManager(staggeredGridLayoutManager);
                    shimmer_list_utama_store.setAdapter(adapter_main);
                }
            } else if (response.optString("status").equals("none"))
            {
                shimmer_list_utama_store.hideShimmerAdapter();
            } else
            {
                Toasty.error(getActivity(), "Error saat mengambil data").show();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
