/*
 * Holds one balance-history row as five strings, filled from the JSON fields by
 * DialogRiwayatMember and read back through the getters.
 */
package com.alrozo.TOKO.MEMBER;

public class ListRiwayatSaldo {
    String informasi_catatan;
    String jumlah_dana;
    String tipe_transaksi;
    String tanggal;
    String catatan_saldo;

    /**
     * The arguments are positional and all strings, so callers must keep the order; the
     * empty-history row uses "nodata" in the first field.
     */
    public ListRiwayatSaldo(String informasi_catatan, String jumlah_dana, String tipe_transaksi, String tanggal, String catatan_saldo) {
        this.informasi_catatan = informasi_catatan;
        this.jumlah_dana = jumlah_dana;
        this.tipe_transaksi = tipe_transaksi;
        this.tanggal = tanggal;
        this.catatan_saldo = catatan_saldo;
    }

    public String getInformasi_catatan() {
        return informasi_catatan;
    }

    public String getJumlah_dana() {
        return jumlah_dana;
    }

    public String getTipe_transaksi() {
        return tipe_transaksi;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getCatatan_saldo() {
        return catatan_saldo;
    }
}
