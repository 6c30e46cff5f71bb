/*
 * Holds one point-history entry as plain strings, exactly as passed to the constructor, with no
 * parsing or validation. The note is exposed in two forms: the raw value, used for checks and as
 * the payment number when opening a transaction, and a display form that prefixes "#" for action
 * types 1 and 3.
 */
package com.alrozo.TOKO.POIN;

public class list_all_point {
    String tipe_jumlah, tipe_aksi, jumlah_poin, id_user, tanggal_poin, informasi_tambahan, total_poin_terakhir;

    public list_all_point(String id_user, String tipe_jumlah, String tipe_aksi, String jumlah_poin, String tanggal_poin, String informasi_tambahan, String total_poin_terakhir) {
        this.id_user = id_user;
        this.tipe_jumlah = tipe_jumlah;
        this.tipe_aksi = tipe_aksi;
        this.jumlah_poin = jumlah_poin;
        this.tanggal_poin = tanggal_poin;
        this.informasi_tambahan = informasi_tambahan;
        this.total_poin_terakhir = total_poin_terakhir;
    }

    public String getTotal_poin_terakhir() {
        return total_poin_terakhir;
    }

    public String getTanggal_poin() {
        return tanggal_poin;
    }

    public String getId_user() {
        return id_user;
    }

    public String getTipe_jumlah() {
        return tipe_jumlah;
    }

    public String getTipe_aksi() {
        return tipe_aksi;
    }

    public String getJumlah_poin() {
        return jumlah_poin;
    }

    /**
     * Raw note without any prefix, for comparisons and for passing on as an identifier.
     */
    public String getInforasiTambahanReal() {
        return informasi_tambahan;
    }

    /**
     * For example, tipe_aksi "3" with note "A12" returns "#A12"; any other type returns the note
     * unchanged.
     */
    public String getInformasi_tambahan() {
        if (tipe_aksi.equals("1")|| tipe_aksi.equals("3")) {
            return "#" + informasi_tambahan;
        }
        return informasi_tambahan;
    }
}
