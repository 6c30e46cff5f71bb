/*
 * Holds one Jelajah widget as parsed from the server reply: id, type, the name stored in info_1,
 * an orientation label, order, and the raw data and settings strings. Every field has a getter and
 * all but data_setting have a setter, so data_setting is fixed once the object is built.
 */
package com.alrozo.TOKO.TAMPILAN;

public class list_tampilan {
    private String id_tampilan, tipe_tampilan, info_1, orientasi;
    /**
     * Filled from optInt, so a missing order arrives as 0. Saving sends list positions, not this
     * value.
     */
    private Integer urutan;
    private String data_tampilan, data_setting;

    public list_tampilan(String id_tampilan, String tipe_tampilan, String info_1, String orientasi, Integer urutan, String data_tampilan, String data_setting) {
        this.id_tampilan = id_tampilan;
        this.tipe_tampilan = tipe_tampilan;
        this.info_1 = info_1;
        this.orientasi = orientasi;
        this.urutan = urutan;
        this.data_tampilan = data_tampilan;
        this.data_setting = data_setting;
    }

    public String getId_tampilan() {
        return id_tampilan;
    }

    public void setId_tampilan(String id_tampilan) {
        this.id_tampilan = id_tampilan;
    }

    public String getTipe_tampilan() {
        return tipe_tampilan;
    }

    public void setTipe_tampilan(String tipe_tampilan) {
        this.tipe_tampilan = tipe_tampilan;
    }

    public String getInfo_1() {
        return info_1;
    }

    public void setInfo_1(String info_1) {
        this.info_1 = info_1;
    }

    public String getOrientasi() {
        return orientasi;
    }

    public void setOrientasi(String orientasi) {
        this.orientasi = orientasi;
    }

    public Integer getUrutan() {
        return urutan;
    }

    public void setUrutan(Integer urutan) {
        this.urutan = urutan;
    }

    public String getData_tampilan() {
        return data_tampilan;
    }

    public void setData_tampilan(String data_tampilan) {
        this.data_tampilan = data_tampilan;
    }

    public String getData_setting() {
        return data_setting;
    }
}
