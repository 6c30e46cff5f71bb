package com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK;

import java.util.ArrayList;

/**
 * What a receipt prints for one transaction: its header and totals as shown on the detail screen,
 * and one ObjectDataTransaksi per product.
 */
public class DataPrinting {

    private String nomor_pembayaran, tanggal_transaksi, kode_unik, text_membership;
    private String total_bayar, total_produk, total_ongkir, voucher;
    private ArrayList<ObjectDataTransaksi> objectDataTransaksis;

    public DataPrinting(String nomor_pembayaran) {
        this.nomor_pembayaran = nomor_pembayaran;
    }

    public String getNomor_pembayaran() {
        return nomor_pembayaran;
    }

    public String getTanggal_transaksi() {
        return tanggal_transaksi;
    }

    public void setTanggal_transaksi(String tanggal_transaksi) {
        this.tanggal_transaksi = tanggal_transaksi;
    }

    public String getKode_unik() {
        return kode_unik;
    }

    public void setKode_unik(String kode_unik) {
        this.kode_unik = kode_unik;
    }

    public String getText_membership() {
        return text_membership;
    }

    public void setText_membership(String text_membership) {
        this.text_membership = text_membership;
    }

    public String getTotal_bayar() {
        return total_bayar;
    }

    public void setTotal_bayar(String total_bayar) {
        this.total_bayar = total_bayar;
    }

    public String getTotal_produk() {
        return total_produk;
    }

    public void setTotal_produk(String total_produk) {
        this.total_produk = total_produk;
    }

    public String getTotal_ongkir() {
        return total_ongkir;
    }

    public void setTotal_ongkir(String total_ongkir) {
        this.total_ongkir = total_ongkir;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public ArrayList<ObjectDataTransaksi> getObjectDataTransaksis() {
        return objectDataTransaksis;
    }

    public void setObjectDataTransaksis(ArrayList<ObjectDataTransaksi> objectDataTransaksis) {
        this.objectDataTransaksis = objectDataTransaksis;
    }
}
