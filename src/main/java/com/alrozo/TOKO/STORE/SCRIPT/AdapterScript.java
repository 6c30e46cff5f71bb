/*
 * Holds one titled group of theme entries for the script store, plus a flag for whether the group
 * is a discovery group. New entries are staged in a separate list by addNewData and only join the
 * main list when transform is called.
 */
package com.alrozo.TOKO.STORE.SCRIPT;

import com.alrozo.TOKO.STORE.list_tema;

import java.util.ArrayList;

public class AdapterScript {

    private String judul_discovery;

    private ArrayList<list_tema> list_tema, new_list_tema;
    private boolean isDiscovery;

    public AdapterScript(String judul_discovery, ArrayList<list_tema> list_tema, boolean isDiscovery) {
        this.judul_discovery = judul_discovery;
        this.list_tema = list_tema;
        this.isDiscovery = isDiscovery;
    }


    public void addNewData(ArrayList<list_tema> arrayListTema) {
        this.new_list_tema = arrayListTema;
    }

    public ArrayList<list_tema> getNew_list_tema() {
        return new_list_tema;
    }

    public boolean isDiscovery() {


        return isDiscovery;
    }

    public String getJudul_discovery() {
        return judul_discovery;
    }

    public ArrayList<list_tema> getList_tema() {
        return list_tema;
    }

    /**
     * Requires addNewData before each call, because the staged list is cleared afterwards and
     * ArrayList.addAll throws NullPointerException on null.
     */
    public void transform() {
        list_tema.addAll(new_list_tema);
        new_list_tema=null;
    }


}
