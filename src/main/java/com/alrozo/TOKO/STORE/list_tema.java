/*
 * Immutable record for one store theme entry, holding its id, name, slogan, icon URL, mobile
 * value, price and feature type as strings.
 */
package com.alrozo.TOKO.STORE;

public class list_tema {

    private String id_tema, nama_tema, selogan, icon_tema, mobile, harga, tipe_fitur;


    /**
     * The parameter order puts mobile before icon_tema, unlike the field order, so callers must
     * pass arguments in this order.
     */
    public list_tema(String id_tema, String nama_tema, String selogan, String mobile, String icon_tema, String harga, String tipe_fitur) {
        this.id_tema = id_tema;
        this.nama_tema = nama_tema;
        this.selogan = selogan;
        this.icon_tema = icon_tema;
        this.mobile = mobile;
        this.harga = harga;
        this.tipe_fitur = tipe_fitur;
    }


    public String getTipe_fitur() {
        return tipe_fitur;
    }

    public String getIcon_tema() {
        return icon_tema;
    }

    public String getId_tema() {
        return id_tema;
    }

    public String getNama_tema() {
        return nama_tema;
    }

    public String getSelogan() {
        return selogan;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHarga() {
        return harga;
    }



}
