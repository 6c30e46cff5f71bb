/*
 * Plain holder for the values that DialogEditTransaksi reads from its arguments: payment and
 * delivery spinner positions, COD flag, discount, postal code and address id.
 */
package com.alrozo.TOKO.TRANSAKSI.EDIT_TRANSAKSI;

public class InfoEditTransaksi {
    private int posisi_kirim,posisi_bayar;
    /**
     * A boxed Boolean, so getCod returns null until setCod is called.
     */
    private Boolean isCod;
    private int potongan = 0;
    private String kode_pos,id_alamat;

    public int getPosisi_kirim() {
        return posisi_kirim;
    }

    /**
     * Payment position comes first and delivery second, the reverse of the field declaration
     * order.
     */
    public void setPosisi(int posisi_bayar, int posisi_kirim) {
        this.posisi_kirim = posisi_kirim;
        this.posisi_bayar = posisi_bayar;
    }

    public int getPosisi_bayar() {
        return posisi_bayar;
    }

    public int getPotongan() {
        return potongan;
    }

    public void setPotongan(int potongan) {
        this.potongan = potongan;
    }

    public String getKode_pos() {
        return kode_pos;
    }

    public void setKode_pos(String kode_pos) {
        this.kode_pos = kode_pos;
    }

    public String getId_alamat() {
        return id_alamat;
    }

    public void setId_alamat(String id_alamat) {
        this.id_alamat = id_alamat;
    }

    public Boolean getCod() {
        return isCod;
    }

    public void setCod(Boolean cod) {
        isCod = cod;
    }
}
