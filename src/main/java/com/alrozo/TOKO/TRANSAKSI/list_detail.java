/*
 * Holds one item of a transaction's detail: product, quantity, unit price, shipping cost, courier,
 * recipient address, receipt number, shipping status and cashback. Everything except cashback
 * comes in through the single constructor. Cashback and its received flag are set only together
 * through setCashback, so both stay null until that call. id_transkasi, id_origin and
 * catatan_tambahan have getters but no setters, so the constructor's values are final in practice.
 */
package com.alrozo.TOKO.TRANSAKSI;

public class list_detail {
    private String id_transkasi;
    /**
     * Boxed Boolean, so it stays null rather than false until setCashback runs.
     */
    private Boolean status_cashback;
    private String ekspedisi, nama_barang, jumlah_barang,
            url_gambar_barang, nomor_keranjang, nomor_pembayaran, id_barang, catatan, resi, status_pengiriman;

    public String getId_transkasi() {
        return id_transkasi;
    }

    public Boolean getStatus_cashback() {
        return status_cashback;
    }

    public String getId_origin() {
        return id_origin;
    }

    public String getStatus_pengiriman() {
        return status_pengiriman;
    }

    public void setStatus_pengiriman(String status_pengiriman) {
        this.status_pengiriman = status_pengiriman;
    }

    /**
     * Price and shipping cost are ints, while quantity (jumlah_barang) is kept as a String.
     */
    private int harga_barang, ongkos_kirim;

    private String cashback;

    public String getCashback() {
        return cashback;
    }

    /**
     * Only the exact text "belum_terima" maps to false. Any other value, including different
     * casing or an empty string, maps to true; for example, "sudah_terima" gives true. A null
     * status throws NullPointerException at equals, after cashback has already been assigned.
     */
    public void setCashback(String cashback, String status_cashback) {
        this.cashback = cashback;
        if (status_cashback.equals("belum_terima")) {
            this.status_cashback = false;
        } else {
            this.status_cashback = true;
        }
    }

    private String nama_pengirim, provinsi, kota, kode_pos, no_hp;
    private String id_origin;

    public String getResi() {
        return resi;
    }

    public void setResi(String resi) {
        this.resi = resi;
    }

    public String getNama_pengirim() {
        return nama_pengirim;
    }

    public void setNama_pengirim(String nama_pengirim) {
        this.nama_pengirim = nama_pengirim;
    }

    public String getProvinsi() {
        return provinsi;
    }

    public void setProvinsi(String provinsi) {
        this.provinsi = provinsi;
    }

    public String getKota() {
        return kota;
    }

    public void setKota(String kota) {
        this.kota = kota;
    }

    public String getKode_pos() {
        return kode_pos;
    }

    public void setKode_pos(String kode_pos) {
        this.kode_pos = kode_pos;
    }

    public String getNo_hp() {
        return no_hp;
    }

    public void setNo_hp(String no_hp) {
        this.no_hp = no_hp;
    }

    public String getCatatan() {
        return catatan;
    }

    public void setCatatan(String catatan) {
        this.catatan = catatan;
    }

    public String getId_barang() {
        return id_barang;
    }

    public void setId_barang(String id_barang) {
        this.id_barang = id_barang;
    }

    public String getCatatan_tambahan() {
        return catatan_tambahan;
    }

    private String catatan_tambahan;

    /**
     * Takes twenty values in a fixed order; callers must match the positions exactly, since most
     * are Strings and a swap compiles silently. Cashback is not among them.
     */
    public list_detail(String id_transkasi, String nomor_keranjang, String nomor_pembayaran, int ongkos_kirim,
                       String ekspedisi, String nama_barang, String jumlah_barang, int harga_barang,
                       String url_gambar_barang, String id_barang, String catatan,
                       String nama_pengirim, String provinsi, String kota, String kode_pos, String no_hp, String resi,
                       String status_pengiriman, String id_origin, String catatan_tambahan) {
        this.id_transkasi = id_transkasi;
        this.nomor_keranjang = nomor_keranjang;
        this.nomor_pembayaran = nomor_pembayaran;
        this.ongkos_kirim = ongkos_kirim;
        this.ekspedisi = ekspedisi;
        this.nama_barang = nama_barang;
        this.jumlah_barang = jumlah_barang;
        this.harga_barang = harga_barang;
        this.url_gambar_barang = url_gambar_barang;
        this.id_barang = id_barang;
        this.catatan = catatan;
        this.nama_pengirim = nama_pengirim;
        this.provinsi = provinsi;
        this.kota = kota;
        this.kode_pos = kode_pos;
        this.no_hp = no_hp;
        this.resi = resi;
        this.status_pengiriman = status_pengiriman;
        this.id_origin = id_origin;
        this.catatan_tambahan = catatan_tambahan;
    }

    public String getNomor_keranjang() {
        return nomor_keranjang;
    }

    public void setNomor_keranjang(String nomor_keranjang) {
        this.nomor_keranjang = nomor_keranjang;
    }

    public String getNomor_pembayaran() {
        return nomor_pembayaran;
    }

    public void setNomor_pembayaran(String nomor_pembayaran) {
        this.nomor_pembayaran = nomor_pembayaran;
    }

    public int getOngkos_kirim() {
        return ongkos_kirim;
    }

    public void setOngkos_kirim(int ongkos_kirim) {
        this.ongkos_kirim = ongkos_kirim;
    }

    public String getEkspedisi() {
        return ekspedisi;
    }

    public void setEkspedisi(String ekspedisi) {
        this.ekspedisi = ekspedisi;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public void setNama_barang(String nama_barang) {
        this.nama_barang = nama_barang;
    }

    public String getJumlah_barang() {
        return jumlah_barang;
    }

    public void setJumlah_barang(String jumlah_barang) {
        this.jumlah_barang = jumlah_barang;
    }

    public int getHarga_barang() {
        return harga_barang;
    }

    public void setHarga_barang(int harga_barang) {
        this.harga_barang = harga_barang;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public void setUrl_gambar_barang(String url_gambar_barang) {
        this.url_gambar_barang = url_gambar_barang;
    }
}
