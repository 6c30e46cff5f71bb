/*
 * Holds one balance-history entry as built from a server reply, with plain getters and one derived
 * total.
 */
package com.alrozo.TOKO.SALDO;

public class list_riwayat_saldo {
    private String id_riwayat_saldo,id_user,nama_member_saldo,jumlah_topup,tanggal_topup,status_topup,nama_bank,gambar,tipe,saldo_user;
   int biaya_admin,belum_kurangi;
   String pengirim;
    /**
     * The parameter order differs from the field order: belum_kurangi comes before biaya_admin,
     * and nama_bank comes last after pengirim. Callers must pass the values in this order.
     */
    public list_riwayat_saldo(String id_riwayat_saldo,String id_user,String nama_member_saldo,String jumlah_topup,String tanggal_topup,String status_topup,String gambar,String tipe,String saldo_user,int belum_kurangi,int biaya_admin,String pengirim,String nama_bank)
    {
        this.nama_member_saldo = nama_member_saldo;
        this.jumlah_topup = jumlah_topup;
        this.tanggal_topup = tanggal_topup;
        this.status_topup = status_topup;
        this.id_riwayat_saldo=id_riwayat_saldo;
        this.id_user=id_user;
        this.gambar=gambar;
        this.tipe=tipe;
        this.saldo_user=saldo_user;
        this.belum_kurangi=belum_kurangi;
        this.biaya_admin=biaya_admin;
        this.pengirim=pengirim;
        this.nama_bank=nama_bank;
    }
    public String getNama_member_saldo()
    {
        return nama_member_saldo;
    }

    public String getJumlah_topup() {
        return jumlah_topup;
    }
    public String getTanggal_topup() {
        return tanggal_topup;
    }
    public String getStatus_topup() {
        return status_topup;
    }
    public String getPengirim() {
        return pengirim;
    }
    public String getNama_bank() {
        return nama_bank;
    }
    public int getBelum_kurangi() {
        return belum_kurangi;
    }
    public int getBiaya_admin() {
        return biaya_admin;
    }
    /**
     * Parses jumlah_topup as an int and adds biaya_admin, so "50000" with a fee of 2500 gives
     * "52500". An empty or non-numeric amount throws NumberFormatException.
     */
    public String getTotalKurang() {
        return String.valueOf(Integer.parseInt(jumlah_topup)+biaya_admin);
    }
    public String getId_riwayat_saldo() {
        return id_riwayat_saldo;
    }
    public String getId_user() {
        return id_user;
    }
    public String getTipe() {
        return tipe;
    }
    public String getGambar() {
        return gambar;
    }
    /**
     * Entries built by TolakFragment always carry "0" here.
     */
    public String getSaldo_user() {
        return saldo_user;
    }
}
