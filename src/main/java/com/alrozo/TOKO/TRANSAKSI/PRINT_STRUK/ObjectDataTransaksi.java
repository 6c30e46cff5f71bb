/*
 * Holds one product line of a receipt. The name, the quantity as text and the price are fixed by
 * the constructor. The note, resi, varian, inquiry JSON and print detector start out null and are
 * filled in later through setters, so any reader of them must expect null.
 */
package com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK;

import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.CREATE_TEMPLATE.AutoDetectPrint;

import org.json.JSONObject;

/**
 * One product line of a receipt. list_inquery holds the bill inquiry data of a PPOB product, or
 * null; autoDetectPrint is set from the product name once the templates have loaded.
 */
public class ObjectDataTransaksi {

    /**
     * jumlah_produk is kept as text, not as a number, so any arithmetic on it needs parsing first.
     */
    private String nama_produk, jumlah_produk, note, resi, varian;
    /**
     * A boxed Integer that the constructor may receive as null; unboxing it into an int would then
     * throw a NullPointerException.
     */
    private Integer harga_produk;
    private JSONObject list_inquery;
    private AutoDetectPrint autoDetectPrint;

    public ObjectDataTransaksi(String nama_produk, String jumlah_produk, Integer harga_produk) {
        this.nama_produk = nama_produk;
        this.jumlah_produk = jumlah_produk;
        this.harga_produk = harga_produk;
    }

    public String getNama_produk() {
        return nama_produk;
    }

    public String getJumlah_produk() {
        return jumlah_produk;
    }

    public Integer getHarga_produk() {
        return harga_produk;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getResi() {
        return resi;
    }

    public void setResi(String resi) {
        this.resi = resi;
    }

    public String getVarian() {
        return varian;
    }

    public void setVarian(String varian) {
        this.varian = varian;
    }

    public JSONObject getList_inquery() {
        return list_inquery;
    }

    public void setList_inquery(JSONObject list_inquery) {
        this.list_inquery = list_inquery;
    }

    public AutoDetectPrint getAutoDetectPrint() {
        return autoDetectPrint;
    }

    /**
     * Until this setter runs, getAutoDetectPrint returns null.
     */
    public void setAutoDetectPrint(AutoDetectPrint autoDetectPrint) {
        this.autoDetectPrint = autoDetectPrint;
    }
}
