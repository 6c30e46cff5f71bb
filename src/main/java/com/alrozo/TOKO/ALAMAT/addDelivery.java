/*
 * Holds one delivery location setting as plain strings: the location name, the coordinates, and
 * the price and distance values harga_km, maks_km, harga_minimal and min_km. Values are stored
 * exactly as given, with no parsing or checks. There is no constructor, so every field stays null
 * until its setter runs.
 */
package com.alrozo.TOKO.ALAMAT;

public class addDelivery {
    private String nama_lokasi;
    private String lat;
    private String lng;
    private String harga_km;
    private String maks_km,harga_minimal,min_km;

    public String getHarga_minimal() {
        return harga_minimal;
    }

    public void setHarga_minimal(String harga_minimal) {
        this.harga_minimal = harga_minimal;
    }

    public String getMin_km() {
        return min_km;
    }

    public void setMin_km(String min_km) {
        this.min_km = min_km;
    }

    public void setNama_lokasi(String nama_lokasi) {
        this.nama_lokasi = nama_lokasi;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setHarga_km(String harga_km) {
        this.harga_km = harga_km;
    }

    public void setMaks_km(String maks_km) {
        this.maks_km = maks_km;
    }


    public String getNama_lokasi() {
        return nama_lokasi;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getHarga_km() {
        return harga_km;
    }

    public String getMaks_km() {
        return maks_km;
    }

}
