/*
 * Holds one product row for the price analysis: its ids, title, the store's selling price and the
 * provider's price, and a checked flag used in edit mode. One constructor sets the provider price
 * and leaves product_id null; the other sets product_id and leaves the provider price null until
 * setHarga_provider fills it. checkPerbandingan ranks the two prices against each other.
 */
package com.alrozo.TOKO.API.OKECONNECT.ANALISA_OKECONNECT;

public class list_analisa_okeconnect {
    String id_barang,id_kategori,judul, product_id;
    Integer harga_jual;
    Integer harga_provider;
    /**
     * Starts unticked, and only setChecked changes it; the adapter calls setChecked from its
     * checkbox listener.
     */
    boolean isChecked = false;

    public list_analisa_okeconnect(String id_barang,String id_kategori, String judul, Integer harga_jual, Integer harga_provider){
        this.id_barang = id_barang;
        this.id_kategori = id_kategori;
        this.judul = judul;
        this.harga_jual = harga_jual;
        this.harga_provider = harga_provider;
    }

    /**
     * With this constructor harga_provider stays null, which the adapter shows as "loading..."
     * until setHarga_provider is called.
     */
    public list_analisa_okeconnect(String id_barang ,String id_kategori, String judul, Integer harga_jual, String product_id){
        this.id_barang = id_barang;
        this.id_kategori = id_kategori;
        this.judul = judul;
        this.harga_jual = harga_jual;
        this.product_id = product_id;
    }

    public void setId_kategori(String id_kategori) {
        this.id_kategori = id_kategori;
    }

    public void setHarga_provider(Integer harga_provider) {
        this.harga_provider = harga_provider;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getId_kategori() {
        return id_kategori;
    }

    public String getId_barang() {
        return id_barang;
    }

    public void setHarga_jual(Integer harga_jual) {
        this.harga_jual = harga_jual;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getJudul() {
        return judul;
    }

    public Integer getHarga_jual() {
        return harga_jual;
    }

    public Integer getHarga_provider() {
        return harga_provider;
    }

    /**
     * Returns 0 if either price is missing, 1 if the selling price is higher, 2 if it is lower and
     * 3 if they are equal. For example, selling 5000 against provider 4800 gives 1, and 4800
     * against 4800 gives 3.
     */
    public int checkPerbandingan(){
        if(harga_jual == null || harga_provider == null){
            return 0;
        }else
            if(harga_jual > harga_provider){
            return 1;
        } else if(harga_jual < harga_provider){
            return 2;
        }else{
            return 3;
        }
    }
}
