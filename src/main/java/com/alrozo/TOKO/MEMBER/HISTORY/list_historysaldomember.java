/*
 * Holds one balance-history entry for Recycler_HistorySaldoMember. The constructor sets every
 * field once, and the class exposes them only through getters. For the adapter, an
 * informasi_catatan of "nodata" marks the empty-state row, and a catatan_saldo of "null" means
 * there is no note.
 */
package com.alrozo.TOKO.MEMBER.HISTORY;

public class list_historysaldomember {
    String informasi_catatan,tanggal_compact,catatan_saldo;
    /**
     * Amounts are whole ints. The adapter treats saldo_terakhir as the balance after this change,
     * and a value of 0 as unknown.
     */
    int jumlah_dana,saldo_terakhir;
    String tipe_jumlah,tipe_mutasi,tanggal;

    /**
     * The parameter order differs from the field order: jumlah_dana comes second and
     * saldo_terakhir fifth. Callers must follow the parameter list, since the many String and int
     * parameters would silently accept a swapped argument.
     */
    public list_historysaldomember(String informasi_catatan, int jumlah_dana, String tanggal_compact, String catatan_saldo, int saldo_terakhir, String tipe_jumlah, String tipe_mutasi, String tanggal) {
        this.informasi_catatan = informasi_catatan;
        this.jumlah_dana = jumlah_dana;
        this.tanggal_compact = tanggal_compact;
        this.catatan_saldo = catatan_saldo;
        this.saldo_terakhir = saldo_terakhir;
        this.tipe_jumlah = tipe_jumlah;
        this.tipe_mutasi = tipe_mutasi;
        this.tanggal = tanggal;
    }

    public String getTanggal_compact() {
        return tanggal_compact;
    }

    public String getInformasi_catatan() {
        return informasi_catatan;
    }

    public int getJumlah_dana() {
        return jumlah_dana;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getCatatan_saldo() {
        return catatan_saldo;
    }

    public int getSaldo_terakhir() {
        return saldo_terakhir;
    }

    public String getTipe_jumlah() {
        return tipe_jumlah;
    }

    public String getTipe_mutasi() {
        return tipe_mutasi;
    }
}
