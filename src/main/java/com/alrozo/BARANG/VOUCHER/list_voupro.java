/*
 * One voucher code entry holding its id, code, status and payment number. Only the code can change
 * after construction, through setKode_voucher, which the dialog uses for local edits; entries
 * added locally carry a null payment number.
 */
package com.alrozo.BARANG.VOUCHER;

public class list_voupro {
    private String id_voucher_otomatis, kode_voucher, status, nomor_pembayaran;

    //constructor
    public list_voupro(String id_voucher_otomatis, String kode_voucher, String status, String nomor_pembayaran){
        this.id_voucher_otomatis = id_voucher_otomatis;
        this.kode_voucher = kode_voucher;
        this.status = status;
        this.nomor_pembayaran = nomor_pembayaran;
    }

    //getter
    public String getId_voucher_otomatis() {
        return id_voucher_otomatis;
    }

    public String getKode_voucher() {
        return kode_voucher;
    }

    public String getStatus() {
        return status;
    }

    public String getNomor_pembayaran() {
        return nomor_pembayaran;
    }

    //setter
    public void setKode_voucher(String kode_voucher) {
        this.kode_voucher = kode_voucher;
    }
}
