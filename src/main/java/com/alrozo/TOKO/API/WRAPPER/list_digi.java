/*
 * Holds one provider product entry for Recycle_Digi. The identifying fields and the price text are
 * set once in the constructor, while the type, list status, provider price, status code and
 * provider product name can change later through setters. A new entry starts with the prepaid
 * type, the VISIBEL status, a status code of "none" and an empty product name.
 */
package com.alrozo.TOKO.API.WRAPPER;

import android.text.TextUtils;

public class list_digi {
    private String id_barang,id_kategori,nama_barang,gambar_barang,harga_barang,kode_produk;
    private Integer harga_provider;
    /**
     * "none" matches neither "ok" nor "stok" in Recycle_Digi, so an entry shows "Belum Aktif"
     * until a code is set.
     */
    private String status_kode = "none";
    private TipeProdukDigi tipeProduk;
    private StatusProdukDigi statusProdukDigi;
    private String product_name = "";

    public String getId_barang() {
        return id_barang;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public String getGambar_barang() {
        return gambar_barang;
    }

    public String getHarga_barang() {
        return harga_barang;
    }
    /**
     * Converts the price text only when it is non-empty and all digits: "12500" gives 12500, while
     * "", "12.500" and "-5" give 0.
     */
    public Integer getHarga_BarangInteger() {
        if (!TextUtils.isEmpty(harga_barang) && TextUtils.isDigitsOnly(harga_barang)) {
            return Integer.parseInt(harga_barang);
        }else {
            return 0;
        }
    }

    public String getKode_produk() {
        return kode_produk;
    }
    public Integer getHarga_provider() {
        return harga_provider;
    }
    public void setHarga_provider(Integer harga_provide) {
        this.harga_provider = harga_provide;
    }
    public StatusProdukDigi getStatusProdukDigi() {
        return statusProdukDigi;
    }
    public void setStatusProdukDigi(StatusProdukDigi statusProdukDigi) {
        this.statusProdukDigi = statusProdukDigi;
    }
    public TipeProdukDigi getTipeProduk() {
        return tipeProduk;
    }
    public void setTipeProduk(TipeProdukDigi tipeProduk) {
        this.tipeProduk = tipeProduk;
    }
    public list_digi(String id_barang, String id_kategori, String nama_barang, String gambar_barang, String harga_barang, String kode_produk, Integer harga_provider) {
        this.id_barang = id_barang;
        this.id_kategori = id_kategori;
        this.nama_barang = nama_barang;
        this.gambar_barang = gambar_barang;
        this.harga_barang = harga_barang;
        this.kode_produk = kode_produk;
        // Every new entry starts as prepaid and VISIBEL, so Recycle_Digi shows it as a white card
        // until its type or status is changed.
        this.tipeProduk = TipeProdukDigi.PRABAYAR;
        this.statusProdukDigi = StatusProdukDigi.VISIBEL;
        this.harga_provider = harga_provider;
    }

    public String getStatus_kode() {
        return status_kode;
    }

    public void setStatus_kode(String status_kode) {
        this.status_kode = status_kode;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getId_kategori() {
        return id_kategori;
    }
}
