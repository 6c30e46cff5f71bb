/*
 * Holds one transaction for a report: payment number, voucher discount, creation date, payment and
 * shipping status, and a growing list of product lines. Both totals are recomputed on each call
 * from the current product list, so products must be added through setList_produk before
 * getTotal_bayar or getTotal_modal is read. The date is stored raw and only reformatted when read.
 */
package com.alrozo.TOKO.LAPORAN;

import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.list_produk;

import java.util.ArrayList;

public class list_laporan_transaksi {
    /**
     * Both shipping amounts start at 0, so one that is never set adds nothing to the payment
     * total.
     */
    int total_ongkir = 0;
    int total_ship = 0;
    String nomor_pembayaran;
    int potongan;
    String tanggal_buat;
    String status_bayar;
    String status_pengiriman;
    ArrayList<list_produk> list_produk;

    public list_laporan_transaksi(String no_transfer, int potongan_voucher, String tgl_buat, String status_bayar, String status_kirim) {
        this.nomor_pembayaran = no_transfer;
        this.potongan = potongan_voucher;
        this.tanggal_buat = tgl_buat;
        this.status_bayar = status_bayar;
        this.status_pengiriman = status_kirim;
        list_produk = new ArrayList<>();
    }

    public ArrayList<list_produk> getList_produk() {
        return list_produk;
    }

    /**
     * Appends rather than replaces; adding the same product twice counts it twice in both totals.
     */
    public void setList_produk(list_produk produk) {
        list_produk.add(produk);
    }

    public void setTotal_ship(int ship) {
        total_ship = ship;
    }

    public String getNomor_pembayaran() {
        return nomor_pembayaran;
    }


    /**
     * Sums each product's total price, adds both shipping amounts and subtracts the discount;
     * products of 50000 and 30000 with shipping 10000 and discount 5000 give 85000.
     */
    public int getTotal_bayar() {
        int total_temp = 0;
        for (list_produk p1 : getList_produk()) {
            total_temp += p1.getTotal_harga();
        }
        return total_temp + total_ongkir + total_ship - potongan;
    }

    public int getTotal_modal() {
        int total_temp = 0;
        for (list_produk p1 : getList_produk()) {
            total_temp += p1.getHarga_modal();
        }
        return total_temp;
    }

    public void setTanggal_buat(String tanggal_buat) {
        this.tanggal_buat = tanggal_buat;
    }

    public void setStatus_pengiriman(String status_pengiriman) {
        this.status_pengiriman = status_pengiriman;
    }

    public int getPotongan() {
        return potongan;
    }

    public String getTanggal_buat() {
        return getTglIndo(tanggal_buat);
    }

    public void setTotal_ongkir(int total_ongkir) {
        this.total_ongkir = total_ongkir;
    }

    /**
     * Expects at least ten characters laid out year-month-day. Day is read from positions 8-9,
     * month from 5-6 and year from 0-3, and the result is day, month name and year. A shorter
     * string makes substring throw.
     */
    public String getTglIndo(String tgl_asal) {
        String dd = tgl_asal.substring(8, 10);
        String mm = tgl_asal.substring(5, 7);
        String yyyy = tgl_asal.substring(0, 4);
        String bulan = getBulan(mm);
        return dd + " " + bulan + " " + yyyy;

    }

    private String getBulan(String bln) {
        switch (bln) {
            case "01":
                return "Januari";
            case "02":
                return "Februari";
            case "03":
                return "Maret";
            case "04":
                return "April";
            case "05":
                return "Mei";
            case "06":
                return "Juni";
            case "07":
                return "Juli";
            case "08":
                return "Agustus";
            case "09":
                return "September";
            case "10":
                return "Oktober";
            case "11":
                return "November";
            case "12":
                return "Desember";
        }
        // Month text outside 01 to 12, such as "1" or "13", falls through to this placeholder.
        return " - ";
    }

    public String getStatus_bayar() {
        return status_bayar;
    }

    public String getStatus_pengiriman() {
        return status_pengiriman;
    }
}
