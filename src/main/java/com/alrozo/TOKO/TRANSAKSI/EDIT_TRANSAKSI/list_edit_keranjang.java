/*
 * Read-only row model for one cart line, built once with all six values as strings and read by
 * Recycler_EditKeranjang when binding cards.
 */
package com.alrozo.TOKO.TRANSAKSI.EDIT_TRANSAKSI;

public class list_edit_keranjang {

    private String id_transaksi,nama_produk,jumlah_produk,total_harga,catatan,harga_modal;

    public list_edit_keranjang(String id_transaksi,String nama_produk, String jumlah_produk, String total_harga,String catatan,String harga_modal){
        this.id_transaksi = id_transaksi;
        this.nama_produk = nama_produk;
        this.jumlah_produk = jumlah_produk;
        this.total_harga = total_harga;
        this.catatan = catatan;
        this.harga_modal = harga_modal;
    }

    public String getId_transaksi() {
        return id_transaksi;
    }

    public String getNama_produk() {
        return nama_produk;
    }

    public String getJumlah_produk() {
        return jumlah_produk;
    }

    public String getTotal_harga() {
        return total_harga;
    }

    public String getCatatan() {
        return catatan;
    }

    public String getHarga_modal() {
        // A cost that is the literal text "null" or is empty is shown as "0", so the cost field
        // always starts with a number.
        if (harga_modal.equals("null")||harga_modal.equals("")){
            return "0";
        }
        return harga_modal;
    }
}
