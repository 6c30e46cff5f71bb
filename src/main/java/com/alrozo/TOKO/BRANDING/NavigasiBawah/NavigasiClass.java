/*
 * Holds one bottom-navigation entry: title, icon reference, destination code, custom-page id,
 * action colors and action flag. The dialog builds one when saving and reads one back to prefill
 * an edit. getTujuanText maps codes 0 to 5 to display labels, and any other code gives an empty
 * string.
 */
package com.alrozo.TOKO.BRANDING.NavigasiBawah;

public class NavigasiClass
{
    private String judul;
    private String  url_icon;
    /**
     * Custom-page id; the dialog saves an empty string for built-in destinations.
     */
    private String nilai;
    /**
     * Spinner position from the dialog, used as the code in getTujuanText.
     */
    private int tujuan;
    /**
     * Saved as "#RRGGBB" by the dialog, or null when the field was empty or the action option was
     * off.
     */
    private String warna_aktif;
    private String warna_nonaktif;
    private boolean isAction;

    /**
     * Parameter order differs from field order: tujuan comes before nilai.
     */
    public NavigasiClass(String judul, String url_icon,int tujuan, String nilai, String warna_aktif, String warna_nonaktif, boolean isAction)
    {
        this.judul = judul;
        this.url_icon = url_icon;
        this.nilai = nilai;
        this.tujuan=tujuan;
        this.warna_aktif = warna_aktif;
        this.warna_nonaktif = warna_nonaktif;
        this.isAction = isAction;
    }
    public void setAction(boolean action)
    {
        isAction = action;
    }

    public String getJudul()
    {
        return judul;
    }
    public void setJudul(String judul)
    {
        this.judul = judul;
    }
    public String getUrl_icon()
    {
        return url_icon;
    }
    public void setUrl_icon(String url_icon)
    {
        this.url_icon = url_icon;
    }
    public String getNilai()
    {
        return nilai;
    }
    public void setNilai(String nilai)
    {
        this.nilai = nilai;
    }
    public int getTujuan()
    {
        return tujuan;
    }
    public String getWarna_aktif()
    {
        return warna_aktif;
    }
    public String getWarna_nonaktif()
    {
        return warna_nonaktif;
    }
    public boolean isAction()
    {
        return isAction;
    }
    public String getTujuanText()
    {
        switch (tujuan)
        {
            case 0:
                return "Tidak ada tujuan";
            case 1:
                return "Home";
            case 2:
                return "Jelajah";
            case 3:
                return "Transaksi";
            case 4:
                return "Akun";
            case 5:
                return "Kostum Halaman";
        }
        return "";
    }
    public void setTujuan(int tujuan) {
        this.tujuan = tujuan;
    }
}
