/*
 * Holds one summary row of a transaction list: product name, payment number, total, image URL, and
 * payment and shipping status, all as Strings. The total is stored as given, so any formatting
 * belongs to the caller or the source data. The date is not a constructor argument, so it stays
 * null until setTanggal is called.
 */
package com.alrozo.TOKO.TRANSAKSI;

public class list_transaksi {
    private String nama_barang, nomor_pembayaran, total, url_gambar_barang, status_bayar, status_pengiriman, tanggal;


    /**
     * Six values in a fixed order; tanggal is left out and must be set separately.
     */
    public list_transaksi(String nama_barang, String nomor_pembayaran, String total,
                          String url_gambar_barang, String status_bayar, String status_pengiriman) {
        this.nama_barang = nama_barang;
        this.nomor_pembayaran = nomor_pembayaran;
        this.total = total;
        this.url_gambar_barang = url_gambar_barang;
        this.status_bayar = status_bayar;
        this.status_pengiriman = status_pengiriman;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public void setNama_barang(String nama_barang) {
        this.nama_barang = nama_barang;
    }

    public String getNomor_pembayaran() {
        return nomor_pembayaran;
    }

    public void setNomor_pembayaran(String nomor_pembayaran) {
        this.nomor_pembayaran = nomor_pembayaran;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public void setUrl_gambar_barang(String url_gambar_barang) {
        this.url_gambar_barang = url_gambar_barang;
    }

    public String getStatus_bayar() {
        return status_bayar;
    }

    public void setStatus_bayar(String status_bayar) {
        this.status_bayar = status_bayar;
    }

    public String getStatus_pengiriman() {
        return status_pengiriman;
    }

    public void setStatus_pengiriman(String status_pengiriman) {
        this.status_pengiriman = status_pengiriman;
    }

    /**
     * Only way to give the row a date; getTanggal returns null before this is called.
     */
    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public String getTanggal() {
        return tanggal;
    }
}
