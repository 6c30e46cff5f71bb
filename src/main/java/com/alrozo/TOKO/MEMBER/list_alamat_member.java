/*
 * Holds one member address: an id, city, house address, contact and the int default_ekspedisi,
 * with a getter and setter for each. Recycler_Alamat_Member reads the city, house address and
 * contact of each entry to fill its cards.
 */
package com.alrozo.TOKO.MEMBER;

public  class list_alamat_member {
    private int id_alamat;
    private String alamat_kota ;
    private String alamat_rumah ;
    private String alamat_kontak ;
    private int default_ekspedisi;

    /**
     * Stores all five values as given, with no checks, so the strings may be null or empty.
     */
    public list_alamat_member(int id_alamat, String alamat_kota, String alamat_rumah, String alamat_kontak, int default_ekspedisi) {
        this.id_alamat = id_alamat;
        this.alamat_kota = alamat_kota;
        this.alamat_rumah = alamat_rumah;
        this.alamat_kontak = alamat_kontak;
        this.default_ekspedisi = default_ekspedisi;
    }

    public int getId_alamat() {
        return id_alamat;
    }

    public void setId_alamat(int id_alamat) {
        this.id_alamat = id_alamat;
    }

    public String getAlamat_kota() {
        return alamat_kota;
    }

    public void setAlamat_kota(String alamat_kota) {
        this.alamat_kota = alamat_kota;
    }

    public String getAlamat_rumah() {
        return alamat_rumah;
    }

    public void setAlamat_rumah(String alamat_rumah) {
        this.alamat_rumah = alamat_rumah;
    }

    public String getAlamat_kontak() {
        return alamat_kontak;
    }

    public void setAlamat_kontak(String alamat_kontak) {
        this.alamat_kontak = alamat_kontak;
    }

    public int getDefault_ekspedisi() {
        return default_ekspedisi;
    }

    public void setDefault_ekspedisi(int default_ekspedisi) {
        this.default_ekspedisi = default_ekspedisi;
    }
}
