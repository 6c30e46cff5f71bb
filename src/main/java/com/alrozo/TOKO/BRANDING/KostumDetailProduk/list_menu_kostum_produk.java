/*
 * Holds one custom menu entry: its title, icon path, destination index (tujuan) and target id.
 * getData writes these under the same keys that the fragment's load handler reads back. When
 * Android's JSONObject is given a null value it drops that key, so a missing path_url or id is
 * simply left out of the output.
 */
package com.alrozo.TOKO.BRANDING.KostumDetailProduk;

import org.json.JSONObject;

public class list_menu_kostum_produk {
    String judul_menu, path_url, id;
    Integer tujuan;

    public list_menu_kostum_produk(String judul_menu, String path_url, Integer tujuan, String id) {
        this.judul_menu = judul_menu;
        this.path_url = path_url;
        this.tujuan = tujuan;
        this.id = id;
    }

    public String getJudul_menu() {
        return judul_menu;
    }

    public void setJudul_menu(String judul_menu) {
        this.judul_menu = judul_menu;
    }

    public String getPath_url() {
        return path_url;
    }

    public void setPath_url(String path_url) {
        this.path_url = path_url;
    }

    /**
     * Despite the name, this getter and the setter below read and write the id field.
     */
    public String getTipe_tujuan() {
        return id;
    }

    public void setTipe_tujuan(String tipe_tujuan) {
        this.id = tipe_tujuan;
    }

    public Integer getTujuan() {
        return tujuan;
    }

    public void setTujuan(Integer tujuan) {
        this.tujuan = tujuan;
    }

    /**
     * Returns null on any exception.
     */
    public JSONObject getData(){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("judul_menu", judul_menu);
            jsonObject.put("path_url", path_url);
            jsonObject.put("tujuan", tujuan);
            jsonObject.put("id", id);
            return jsonObject;
        }catch (Exception e){
            return null;
        }
    }
}
