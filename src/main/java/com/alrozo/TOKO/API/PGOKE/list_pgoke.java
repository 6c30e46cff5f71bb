/*
 * Holds one payment history row as received values and derives two amounts from them. The adapter
 * reads its getters to fill and act on each card and compares status, payment date and data_mutasi
 * against the literal text "null".
 */
package com.alrozo.TOKO.API.PGOKE;

public class list_pgoke {
    private String token_topup;
    private String id_user;
    private String status;
    private String tanggal_buat;
    private String tanggal_paid;
    private String tipe_transaksi;
    private Integer kode_unik;
    private Integer biaya_admin;
    private Integer total_transaksi;
    private String data_mutasi;
    private String source;

    public list_pgoke(String token_topup, String id_user, String status, String tanggal_buat, String tanggal_paid,
                      String tipe_transaksi, Integer kode_unik, Integer biaya_admin, Integer total_transaksi,
                      String data_mutasi, String source) {
        this.token_topup = token_topup;
        this.id_user = id_user;
        this.status = status;
        this.tanggal_buat = tanggal_buat;
        this.tanggal_paid = tanggal_paid;
        this.tipe_transaksi = tipe_transaksi;
        this.kode_unik = kode_unik;
        this.biaya_admin = biaya_admin;
        this.total_transaksi = total_transaksi;
        this.data_mutasi = data_mutasi;
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public String getData_mutasi() {
        return data_mutasi;
    }

    public String getToken_topup() {
        return token_topup;
    }

    public String getId_user() {
        return id_user;
    }

    public String getStatus() {
        return status;
    }

    public String getTanggal_buat() {
        return tanggal_buat;
    }

    public String getTanggal_paid() {
        return tanggal_paid;
    }

    public String getTipe_transaksi() {
        return tipe_transaksi;
    }

    public Integer getKode_unik() {
        return kode_unik;
    }

    public Integer getBiaya_admin() {
        return biaya_admin;
    }

    public Integer getTotal_transaksi() {
        return total_transaksi;
    }

    public String getTotalBayar() {
        // The amount to pay is total plus unique code plus admin fee, so 50000 + 123 + 2500 gives
        // "52623". All three must be non-null, because unboxing a null Integer throws
        // NullPointerException.
        return String.valueOf(total_transaksi+kode_unik+biaya_admin);
    }

    public String getSaldoMasuk() {
        // The credited balance leaves out the admin fee, so 50000 + 123 gives "50123"; the same
        // non-null rule holds for both fields.
        return String.valueOf(total_transaksi+kode_unik);
    }
}
