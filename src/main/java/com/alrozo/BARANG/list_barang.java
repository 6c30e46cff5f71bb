package com.alrozo.BARANG;

/**
 * One product row of the product list: stock is kept as text, checked marks it for bulk edit, and
 * dihapus is the backend's state code ("0" shown, "2"/"3" hidden states).
 */
public class list_barang {

    private String id_barang, nama_barang, harga_barang, jumlah, gambar_barang, dihapus;
    private boolean checked;

    public list_barang(String id_barang, String nama_barang, String harga_barang, String jumlah,
                       String gambar_barang, boolean checked, String dihapus) {
        this.id_barang = id_barang;
        this.nama_barang = nama_barang;
        this.harga_barang = harga_barang;
        this.jumlah = jumlah;
        this.gambar_barang = gambar_barang;
        this.checked = checked;
        this.dihapus = dihapus;
    }

    public String getId_barang() {
        return id_barang;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public String getHarga_barang() {
        return harga_barang;
    }

    public String getJumlah() {
        return jumlah;
    }

    public String getGambar_barang() {
        return gambar_barang;
    }

    public String getDihapus() {
        return dihapus;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
