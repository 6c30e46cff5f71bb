/*
 * Shows one voucher tab: a ShimmerRecyclerView that displays a placeholder until its list arrives,
 * plus a no-data view that appears when the list is empty. A list can arrive before or after the
 * view exists. setListdataArray stores it and returns early when there is no view, and
 * onCreateView hands the stored list back to it once the view is built. The Recycler_Voucher
 * adapter is given the fragment itself, and getListdataArray exposes the current list.
 */
package com.alrozo.TOKO.VOUCHER;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;

public class VoucherFragment extends Fragment {

    ShimmerRecyclerView rv_voucher;
    private Recycler_Voucher adapter;
    private ArrayList<list_voucher> listdataArray;
    LinearLayoutManager layoutManager;
    LinearLayout no_data;
    /**
     * Set from the constructor argument; the shown code does not read it after that.
     */
    String tipe;
    int posisi;

    public VoucherFragment(String type) {
        this.tipe = type;
    }

    /**
     * A list that comes before the tab's view exists is shown once onCreateView has run. The first
     * call with a view builds the adapter from this fragment and pos, then swaps out the shimmer.
     * Later calls only notify, and pos is ignored.
     */
    public void setListdataArray(ArrayList<list_voucher> listdatatest, int pos) {
        this.listdataArray = listdatatest;
        this.posisi = pos;
        if (rv_voucher == null) {
            return;
        }
        if (adapter == null) {
            layoutManager = new LinearLayoutManager(getContext());
            adapter = new Recycler_Voucher(this, pos);
            rv_voucher.setLayoutManager(layoutManager);
            addData();
        } else {

            adapter.notifyDataSetChanged();
        }

        // An empty list shows the no-data view, and a non-empty one hides it.
        if (!listdatatest.isEmpty()) {
            no_data.setVisibility(View.GONE);
        } else {
            no_data.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_voucher, container, false);
        rv_voucher = view.findViewById(R.id.rv_voucher);
        no_data = view.findViewById(R.id.voucher_nodata);


        // The shimmer is shown on every view creation and stays until addData sets the real
        // adapter.
        rv_voucher.showShimmerAdapter();
        // Passes on a list that arrived before this view existed.
        if (listdataArray != null) {
            setListdataArray(listdataArray, posisi);
        }
        return view;
    }

    /**
     * Requires adapter to be set first, because it swaps the shimmer placeholder for that adapter.
     */
    public void addData() {
        rv_voucher.setAdapter(adapter);
        rv_voucher.hideShimmerAdapter();

    }

    public ArrayList<list_voucher> getListdataArray() {
        return listdataArray;
    }

}
