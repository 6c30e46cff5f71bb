/*
 * Shows the store's developer list as a two-column grid inside a shimmer placeholder list.
 * onCreateView starts the shimmer. setAdapter receives an already parsed reply from its caller,
 * turns each entry of "data_developer" into a list_developer, and swaps the shimmer for the real
 * adapter. Both listener callbacks are empty, and this class sends no requests of its own.
 */
package com.alrozo.TOKO.STORE;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentStoreDeveloper extends Fragment implements AsyncTaskCompleteListener {
    ShimmerRecyclerView shimmer_list_utama_store;

    ArrayList<list_developer> list_developers;
    Recycler_Developer adapter_main;

    @Override
    public void onTimeOut(int request_code) {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragemnt_store_website, container, false);

        shimmer_list_utama_store = (ShimmerRecyclerView) v.findViewById(R.id.shimmer_list_utama_store);
        shimmer_list_utama_store.showShimmerAdapter();

        return v;
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {

    }

    /**
     * On "ok" with a non-empty array, the shimmer is replaced by data in server order. On "ok"
     * with no entries, the shimmer keeps running. "none" just stops it, and any other status shows
     * an error toast.
     */
    protected void setAdapter(JSONObject object){
        try{
            list_developers = new ArrayList<>();

            if(object.optString("status").equals("ok") && object.has("data_developer")){
                JSONArray array = object.optJSONArray("data_developer");
                if(array != null && array.length() > 0){
                    shimmer_list_utama_store.hideShimmerAdapter();

                    for (int i = 0; i < array.length(); i++){
                        // getJSONObject throws if an entry is not an object, which aborts the
                        // whole list through the catch below and leaves the shimmer shown.
                        JSONObject data = array.getJSONObject(i);

                        list_developers.add(new list_developer(
                                data.optString("id_akun_dev"),
                                data.optString("nama_developer"),
                                data.optString("url_icon"),
                                data.optString("url_banner")
                        ));
                    }

                    adapter_main = new Recycler_Developer(getActivity(),list_developers);

                    // set layoutManager
                    GridLayoutManager gm = new GridLayoutManager(getActivity(),2);
                    shimmer_list_utama_store.setLayoutManager(gm);
                    shimmer_list_utama_store.setAdapter(adapter_main);
                    shimmer_list_utama_store.setHasFixedSize(true);
                }
            }else if(object.optString("status").equals("none")){
                shimmer_list_utama_store.hideShimmerAdapter();
            }else{
                Toasty.error(getActivity(),"Error saat mengambil data").show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
