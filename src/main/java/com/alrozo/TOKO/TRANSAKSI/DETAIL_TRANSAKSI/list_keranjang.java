/*
 * Models one shipping group ("keranjang") of a transaction: the sender and address fields, the
 * courier, the shipping cost, a payload string and the list of products the caller fills in. The
 * membership shipping adjustment is worked out from the membership JSON array of the first
 * product. getKeranjangMembership finds this group's entry in that array, and the string and
 * integer getters turn it into a signed label or amount, using zero or null when there is none.
 */
package com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI;

import com.alrozo.GueUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class list_keranjang {
    private String id_origin, nomor_keranjang, nama_pengirim, provinsi, kota, kecamatan, kode_pos, no_hp, ekspedisi;
    private Integer ongkos_kirim;
    /**
     * Starts empty in the constructor; callers add products through the list returned by
     * getProdukArrayList, which is this same list and not a copy.
     */
    private ArrayList<list_produk> produkArrayList;
    private final String delivery_data;

    public list_keranjang(String id_origin, String nomor_keranjang, String nama_pengirim, String provinsi, String kota, String kecamatan, String kode_pos, String no_hp, Integer ongkos_kirim, String ekspedisi, String delivery_data) {
        this.id_origin = id_origin;
        this.nomor_keranjang = nomor_keranjang;
        this.nama_pengirim = nama_pengirim;
        this.provinsi = provinsi;
        this.kota = kota;
        this.kecamatan = kecamatan;
        this.kode_pos = kode_pos;
        this.no_hp = no_hp;
        this.ongkos_kirim = ongkos_kirim;
        this.ekspedisi = ekspedisi;
        this.delivery_data = delivery_data;
        produkArrayList = new ArrayList<>();
    }

    public ArrayList<list_produk> getProdukArrayList() {
        return produkArrayList;
    }

    public String getDelivery_data(){
        return delivery_data;
    }

    /**
     * Adds up getIntProdukMembership over every product, so an empty group gives 0.
     */
    public Integer getTotalProdukMembership() {
        int total_produk_membership = 0;
        for (list_produk produk : getProdukArrayList()) {
            total_produk_membership += produk.getIntProdukMembership();
        }
        return total_produk_membership;
    }

    /**
     * Uses the first entry whose tipe_helper is "ongkir" and whose nomor_keranjang equals this
     * group's number, and returns only its name, amount and calculation type. If nothing matches,
     * the array is null, or the product list is empty (get(0) throws and the catch swallows it),
     * the result is null.
     */
    private JSONObject getKeranjangMembership() {
        try {
            JSONObject data_membership = new JSONObject();
            JSONArray membershipArray = getProdukArrayList().get(0).getJson_membership();
            if (membershipArray != null) {
                if (membershipArray.length() > 0)
                    for (int i = 0; i < membershipArray.length(); i++) {
                        JSONObject jsonObject = membershipArray.getJSONObject(i);
                        if (jsonObject.optString("tipe_helper").equals("ongkir")) {
                            if (jsonObject.optString("nomor_keranjang").equals(nomor_keranjang)) {
                                data_membership.put("nama", jsonObject.optString("nama_membership"));
                                data_membership.put("jumlah", jsonObject.optInt("jumlah"));
                                data_membership.put("tipe_hitung", jsonObject.optString("tipe_hitung"));
                                return data_membership;
                            }
                        }
                    }
            }

        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * "tambah" gives a positive amount and any other calculation type gives a minus sign; for
     * example name "Gold" with amount 5000 and a non-"tambah" type becomes "Gold : -" followed by
     * the formatted 5000. Without a matching entry the result is null.
     */
    protected String getStringOngkirMembership() {
        JSONObject keranjangMembership = getKeranjangMembership();
        if (keranjangMembership != null)
            if (keranjangMembership.has("jumlah")) {
                if (keranjangMembership.optString("tipe_hitung").equals("tambah")) {
                    return keranjangMembership.optString("nama") + " : " + GueUtils.getAngkaHarga(keranjangMembership.optString("jumlah"));
                } else {
                    return keranjangMembership.optString("nama") + " : -" + GueUtils.getAngkaHarga(keranjangMembership.optString("jumlah"));
                }
            } else {
                return null;
            }
        return null;
    }

    /**
     * Integer form of the same adjustment: +jumlah for "tambah", otherwise -jumlah, so 5000 with
     * any other type returns -5000; with no matching entry it returns 0.
     */
    public Integer getIntOngkirMembership() {
        JSONObject keranjangMembership = getKeranjangMembership();
        if (keranjangMembership != null)
            if (keranjangMembership.has("jumlah")) {
                if (keranjangMembership.optString("tipe_hitung").equals("tambah"))
                    return keranjangMembership.optInt("jumlah");
                else
                    return -keranjangMembership.optInt("jumlah");
            } else return 0;
        return 0;
    }

    public String getId_origin() {
        return id_origin;
    }

    public String getNomor_keranjang() {
        return nomor_keranjang;
    }

    public String getNama_pengirim() {
        return nama_pengirim;
    }

    public String getProvinsi() {
        return provinsi;
    }

    public String getKota() {
        return kota;
    }

    public String getKecamatan() {
        return kecamatan;
    }

    public String getKode_pos() {
        return kode_pos;
    }

    public String getNo_hp() {
        return no_hp;
    }

    /**
     * A null shipping cost is reported as 0, so callers can add it without a null check.
     */
    public Integer getOngkos_kirim() {
        return ongkos_kirim != null ? ongkos_kirim : 0;
    }

    public String getEkspedisi() {
        return ekspedisi;
    }

    public void setId_origin(String id_origin) {
        this.id_origin = id_origin;
    }

    public void setNomor_keranjang(String nomor_keranjang) {
        this.nomor_keranjang = nomor_keranjang;
    }

    public void setNama_pengirim(String nama_pengirim) {
        this.nama_pengirim = nama_pengirim;
    }

    public void setProvinsi(String provinsi) {
        this.provinsi = provinsi;
    }

    public void setKota(String kota) {
        this.kota = kota;
    }

    public void setKecamatan(String kecamatan) {
        this.kecamatan = kecamatan;
    }

    public void setKode_pos(String kode_pos) {
        this.kode_pos = kode_pos;
    }

    public void setNo_hp(String no_hp) {
        this.no_hp = no_hp;
    }

    public void setOngkos_kirim(Integer ongkos_kirim) {
        this.ongkos_kirim = ongkos_kirim;
    }

    public void setEkspedisi(String ekspedisi) {
        this.ekspedisi = ekspedisi;
    }


}
