/*
 * Holds one menu entry: title, icon URL, action index tujuan and target id, and turns it into the
 * JSON object that the save request sends.
 */
package com.alrozo.TOKO.BRANDING.ListMenu;

import org.json.JSONObject;

public class list_listmenu {

    String judul_menu,path_url,id;
    Integer tujuan;


    public list_listmenu(String judul_menu, String path_url, Integer tujuan,String id) {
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
     * Returns the target id field.
     */
    public String getTipe_tujuan() {
        return id;
    }

    public void setTipe_tujuan(String id) {
        this.id = id;
    }

    public Integer getTujuan() {
        return tujuan;
    }

    public void setTujuan(Integer tipe_tujuan) {
        this.tujuan = tipe_tujuan;
    }

    /**
     * Writes the four fields under the keys ListMenuAkun reads on load; returns null if building
     * the object throws.
     */
    public JSONObject getData(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("judul_menu",judul_menu);
            jsonObject.put("path_url",path_url);
            jsonObject.put("tujuan",tujuan);
            jsonObject.put("id",id);
            return jsonObject;
        }catch (Exception e){
            return null;
        }
    }
}
