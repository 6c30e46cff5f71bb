/*
 * Immutable holder for a product's id, name, image URL and integer count, whose getters shorten
 * long names and return the count as text for display.
 */
package com.alrozo.TOKO.STATISTIK;

class StatistikProdukLaris {
    private String id_barang,nama_barang,url_barang;
    private int jumlah_barang;
    public String getId_barang() { return id_barang; }

    public String getNama_barang() {
        // Names longer than 24 characters are cut to their first 24 plus "...", so a 30-character
        // name comes back as 27 characters.
        if(nama_barang.length()>24) return nama_barang.substring(0,24)+"...";
        else return nama_barang;
    }

    public String getUrl_barang() { return url_barang; }

    public String getJumlah_barang() { return String.valueOf(jumlah_barang); }

    public StatistikProdukLaris(String id_barang, String nama_barang, String url_barang, int jumlah_barang) {
        this.id_barang = id_barang;
        this.nama_barang = nama_barang;
        this.url_barang = url_barang;
        this.jumlah_barang = jumlah_barang;
    }
}
