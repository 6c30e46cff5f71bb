/*
 * Models one product line of a transaction, storing identifiers, quantity, status fields, notes
 * and the image URL mostly as raw strings, and the total price as an Integer. Prices are
 * normalised on read, so getTotal_harga and getHarga_modal turn missing values into 0. Membership
 * adjustments come from json_membership, a JSON array set afterwards. getProdukMembership picks
 * the entry belonging to this line's id_transaksi, and getIntProdukMembership and
 * getStringMembership turn it into a signed amount or a display label. setJson_membership must be
 * called, and id_transaksi set, before those two return anything but 0 or null.
 */
package com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI;

import com.alrozo.GueUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class list_produk {

    private String catatan_tambahan,id_transaksi,id_barang,id_origin,
            nomor_keranjang,jumlah_barang,status_bayar,status_pengiriman,
            catatan,nomor_resi,nama_barang,url_gambar_barang,harga_modal;

    /**
     * Array of membership entries; only entries whose tipe_helper is "produk" and whose
     * id_transaksi matches this line are used.
     */
    private JSONArray json_membership;
    private Integer total_harga;

    private JSONObject cashback;

    /**
     * Price-only constructor: every identifier, status and text field stays null, so the
     * id_transaksi-based membership lookup never matches and the membership amount is 0.
     */
    public list_produk(String jumlah_barang, Integer total_harga,String harga_modal) {
        this.jumlah_barang = jumlah_barang;
        this.total_harga = total_harga;
        this.harga_modal = harga_modal;
        this.catatan_tambahan = null;
    }

    public JSONArray getJson_membership() {
        return json_membership;
    }

    public void setJson_membership(JSONArray json_membership) {
        this.json_membership = json_membership;
    }

    public JSONObject getCashback() {
        return cashback;
    }

    public void setCashback(JSONObject cashback) {
        this.cashback = cashback;
    }

    /**
     * Full constructor for display rows; json_membership and cashback stay null until their
     * setters are called.
     */
    public list_produk(String id_transaksi, String id_barang, String id_origin, String nomor_keranjang, String jumlah_barang, Integer total_harga, String status_bayar, String status_pengiriman, String catatan, String nomor_resi, String catatan_tambahan, String nama_barang, String url_gambar_barang) {
        this.id_transaksi = id_transaksi;
        this.id_barang = id_barang;
        this.id_origin = id_origin;
        this.nomor_keranjang = nomor_keranjang;
        this.jumlah_barang = jumlah_barang;
        this.total_harga = total_harga;
        this.status_bayar = status_bayar;
        this.status_pengiriman = status_pengiriman;
        this.catatan = catatan;
        this.nomor_resi = nomor_resi;
        this.catatan_tambahan = catatan_tambahan;
        this.nama_barang = nama_barang;
        this.url_gambar_barang = url_gambar_barang;
    }

    /**
     * Cost price as a number: the literal text "null" or an empty string gives 0, and anything
     * else goes through Integer.parseInt, so "15000" gives 15000 and non-numeric text throws
     * NumberFormatException.
     */
    public Integer getHarga_modal(){
        if(harga_modal.equals("null") || harga_modal.equals("")){
            return 0;
        }else {
            return Integer.parseInt(harga_modal);
        }
    }

    /**
     * Walks json_membership in order and returns a new object with nama, jumlah and tipe_hitung
     * copied from the first entry that has tipe_helper "produk" and carries this line's
     * id_transaksi. A null or empty array, no match, or any exception while reading gives null.
     * Missing keys read as "" for strings and 0 for jumlah.
     */
    private JSONObject getProdukMembership(){
        try {
            JSONObject jsonObject = new JSONObject();
            if (getJson_membership() != null && getJson_membership().length() > 0){
                for (int i = 0; i < getJson_membership().length(); i++) {
                    JSONObject json_data = getJson_membership().getJSONObject(i);
                    if (json_data.optString("tipe_helper").equals("produk")){
                        if(json_data.optString("id_transaksi").equals(id_transaksi)) {
                            jsonObject.put("nama", json_data.optString("nama_membership"));
                            jsonObject.put("jumlah", json_data.optInt("jumlah"));
                            jsonObject.put("tipe_hitung",json_data.optString("tipe_hitung"));
                            // Returning here means later matching entries are ignored.
                            return jsonObject;
                        }
                    }
                }
            }
        }catch (Exception e){
        }
        return null;
    }

    /**
     * Builds a label such as "X : 5000" for tipe_hitung "tambah" or "X : -5000" for any other
     * value, with the amount passed through GueUtils.getAngkaHarga; returns null when there is no
     * matching entry.
     */
    protected String getStringMembership(){
        JSONObject jsonObject = getProdukMembership();
        if(jsonObject != null && jsonObject.has("jumlah")) {
            if(jsonObject.optString("tipe_hitung").equals("tambah")) {
                return jsonObject.optString("nama") + " : " + GueUtils.getAngkaHarga(jsonObject.optString("jumlah"));
            }else {
                return jsonObject.optString("nama") + " : -" + GueUtils.getAngkaHarga(jsonObject.optString("jumlah"));
            }
        }else {
            return null;
        }
    }

    /**
     * Signed adjustment: an entry with jumlah 5000 gives 5000 when tipe_hitung is "tambah" and
     * -5000 otherwise, including when tipe_hitung is missing; no matching entry gives 0, so
     * callers can add the result directly.
     */
    public Integer getIntProdukMembership(){
        JSONObject jsonObject = getProdukMembership();
        if(jsonObject != null && jsonObject.has("jumlah")) {
            if(jsonObject.optString("tipe_hitung").equals("tambah")) {
                return jsonObject.optInt("jumlah");
            }else {
                return -jsonObject.optInt("jumlah");
            }
        }else {
            return 0;
        }
    }

    public String getId_transaksi() {
        return id_transaksi;
    }

    public String getId_barang() {
        return id_barang;
    }

    public String getId_origin() {
        return id_origin;
    }

    public String getNomor_keranjang() {
        return nomor_keranjang;
    }

    public String getJumlah_barang() {
        return jumlah_barang;
    }

    /**
     * A null total is reported as 0, so sums over lines need no null checks.
     */
    public Integer getTotal_harga() {
        if(total_harga != null){
            return total_harga;
        }else {
            return 0;
        }
    }

    public String getStatus_bayar() {
        return status_bayar;
    }

    public String getStatus_pengiriman() {
        return status_pengiriman;
    }

    public String getCatatan() {
        return catatan;
    }

    public String getNomor_resi() {
        return nomor_resi;
    }

    public String getCatatan_tambahan() {
        return catatan_tambahan;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public void setId_transaksi(String id_transaksi) {
        this.id_transaksi = id_transaksi;
    }

    public void setId_barang(String id_barang) {
        this.id_barang = id_barang;
    }

    public void setId_origin(String id_origin) {
        this.id_origin = id_origin;
    }

    public void setNomor_keranjang(String nomor_keranjang) {
        this.nomor_keranjang = nomor_keranjang;
    }

    public void setJumlah_barang(String jumlah_barang) {
        this.jumlah_barang = jumlah_barang;
    }

    public void setTotal_harga(Integer total_harga) {
        this.total_harga = total_harga;
    }

    public void setStatus_bayar(String status_bayar) {
        this.status_bayar = status_bayar;
    }

    public void setStatus_pengiriman(String status_pengiriman) {
        this.status_pengiriman = status_pengiriman;
    }

    public void setCatatan(String catatan) {
        this.catatan = catatan;
    }

    public void setNomor_resi(String nomor_resi) {
        this.nomor_resi = nomor_resi;
    }

    public void setCatatan_tambahan(String catatan_tambahan) {
        this.catatan_tambahan = catatan_tambahan;
    }

    public void setNama_barang(String nama_barang) {
        this.nama_barang = nama_barang;
    }

    public void setUrl_gambar_barang(String url_gambar_barang) {
        this.url_gambar_barang = url_gambar_barang;
    }

}
