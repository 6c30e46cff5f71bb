/*
 * Holds one row of a mixed review list. `tipe_view_ulasan` selects the row kind, and each
 * constructor fills one of three payloads: a separator title, a single review (`Ulasan`), or a
 * rating summary (`TotalUlasan`). The payloads not chosen stay null, so a reader must check the
 * view type before calling the matching getter. `TotalUlasan` derives the average rating and
 * per-star percentages from the five star counts.
 */
package com.alrozo.TOKO.ULASAN;

public class List_SemuaUlasan {

    int tipe_view_ulasan;
    String txt_judul_pemisah;

    public String getTxt_judul_pemisah(){
        return txt_judul_pemisah;
    }

    public List_SemuaUlasan(int tipe_view_ulasan, String txt_judul_pemisah){
        this.tipe_view_ulasan = tipe_view_ulasan;
        this.txt_judul_pemisah = txt_judul_pemisah;
    }

    /**
     * Set only by the star-count constructor and null otherwise. The field shares its name with
     * the inner class.
     */
    public TotalUlasan TotalUlasan;
    /**
     * Set only by the single-review constructor and null otherwise.
     */
    public Ulasan ulasan;


    public List_SemuaUlasan.TotalUlasan getTotalUlasan(){
        return this.TotalUlasan;
    }
    public int getTipe_view_ulasan() {
        return tipe_view_ulasan;
    }

    public List_SemuaUlasan.Ulasan getUlasan(){
        return this.ulasan;
    }

    public class TotalUlasan {
        int rating5, rating4, rating3, rating2, rating1;

        public TotalUlasan(int rating5, int rating4, int rating3, int rating2, int rating1) {
            this.rating5 = rating5;
            this.rating4 = rating4;
            this.rating3 = rating3;
            this.rating2 = rating2;
            this.rating1 = rating1;
        }

        /**
         * Gives the weighted mean of the stars. With 3 five-star and 1 four-star reviews, (15+4)/4
         * = 4.75. The cast to `float` happens before the division, so zero reviews yield 0/0 = NaN
         * rather than an exception.
         */
        public Float getTotalRating() {
            return ((float) (rating1 * 1 + rating2 * 2 + rating3 * 3 + rating4 * 4 + rating5 * 5) / totalUlasan());

        }

        /**
         * NaN (no reviews) becomes "0.0". Otherwise the value is rounded to one decimal, so 4.75
         * gives "4.8". `String.format` uses the device's default locale, so the decimal separator
         * can be a comma.
         */
        public String getTotalRatingString() {
            if (getTotalRating().isNaN()) {
                return "0.0";
            } else {
                return String.format("%.1f", getTotalRating());
            }
        }

        public int totalUlasan() {
            return rating1 + rating2 + rating3 + rating4 + rating5;
        }

        public String getTotalUlasan() {
            return String.valueOf(totalUlasan());
        }

        public String getRating5() {
            return String.valueOf(rating5);
        }

        public String getRating4() {
            return String.valueOf(rating4);
        }

        public String getRating3() {
            return String.valueOf(rating3);
        }

        public String getRating2() {
            return String.valueOf(rating2);
        }

        public String getRating1() {
            return String.valueOf(rating1);
        }

        /**
         * Gives the percentage of all reviews that have five stars, rounded half up by adding 0.5
         * before truncating. 3 of 4 gives 75, and 2 of 3 gives 66.67+0.5, truncated to 67. A
         * positive count implies a positive total, so the guard also prevents division by zero.
         * The five percentages need not add up to 100: with 1, 1 and 1 of 3, each is 33, totalling
         * 99.
         */
        public int getProgress5() {
            int total = totalUlasan();
            int o;
            if (rating5 > 0) {
                o = (int) (rating5 * 100.0 / total + 0.5);
            } else {
                o = 0;
            }

            return o;
        }

        /**
         * Same rounding as `getProgress5`, applied to the four-star count.
         */
        public int getProgress4() {
            int total = totalUlasan();
            int o;
            if (rating4 > 0) {
                o = (int) (rating4 * 100.0 / total + 0.5);
            } else {
                o = 0;
            }

            return o;
        }

        public int getProgress3() {
            int total = totalUlasan();
            int o;
            if (rating3 > 0) {
                o = (int) (rating3 * 100.0 / total + 0.5);
            } else {
                o = 0;
            }

            return o;
        }

        public int getProgress2() {
            int total = totalUlasan();
            int o;
            if (rating2 > 0) {
                o = (int) (rating2 * 100.0 / total + 0.5);
            } else {
                o = 0;
            }

            return o;
        }

        /**
         * Same rounding as `getProgress5`, applied to the one-star count.
         */
        public int getProgress1() {
            int total = totalUlasan();
            int o;
            if (rating1 > 0) {
                o = (int) (rating1 * 100.0 / total + 0.5);
            } else {
                o = 0;
            }

            return o;
        }
    }

    /**
     * Holds one review. Stars are stored as an `int`, unlike the string rating in `ListTestimoni`.
     */
    public class Ulasan{
        String id_ulasan, isi_ulasan, tanggal_ulasan, url_gambar_ulasan, nama_user, url_gambar_barang, nama_barang, balasan_admin;
        int rating;
        String anonim;

        public Ulasan(String id_ulasan,
                      String isi_ulasan,
                      String tanggal_ulasan,
                      String url_gambar_ulasan,
                      String nama_user,
                      String url_gambar_barang,
                      String nama_barang, int rating, String balasan_admin){
            this.id_ulasan = id_ulasan;
            this.isi_ulasan = isi_ulasan;
            this.tanggal_ulasan = tanggal_ulasan;
            this.url_gambar_ulasan = url_gambar_ulasan;
            this.nama_user = nama_user;
            this.url_gambar_barang = url_gambar_barang;
            this.nama_barang = nama_barang;
            this.rating = rating;
            this.balasan_admin = balasan_admin;
        }

        public String getNama_barang() {
            return nama_barang;
        }

        public String getBalasan_admin() {
            return balasan_admin;
        }

        public String getId_ulasan() {
            return id_ulasan;
        }

        public String getIsi_ulasan() {
            return isi_ulasan;
        }

        public String getTanggal_ulasan() {
            return tanggal_ulasan;
        }

        public String getUrl_gambar_ulasan() {
            return url_gambar_ulasan;
        }

        public String getNama_user() {
            return nama_user;
        }

        public String getUrl_gambar_barang() {
            return url_gambar_barang;
        }

        public int getRating() {
            return rating;
        }
    }

    /**
     * Builds a single-review row. The separator title and the rating summary stay null.
     */
    public List_SemuaUlasan(int tipe_view_ulasan,
                            String id_ulasan,
                            String isi_ulasan,
                            String tanggal_ulasan,
                            String url_gambar_ulasan,
                            String nama_user,
                            String url_gambar_barang,
                            String nama_barang, int rating, String balasan_admin) {
        this.tipe_view_ulasan = tipe_view_ulasan;
        ulasan = new Ulasan(id_ulasan, isi_ulasan, tanggal_ulasan, url_gambar_ulasan, nama_user, url_gambar_barang, nama_barang, rating, balasan_admin);

    }

    /**
     * Builds a rating-summary row from the five star counts, given in order from five stars down
     * to one.
     */
    public List_SemuaUlasan(int tipe_view_ulasan,
                            int rating5,
                            int rating4,
                            int rating3,
                            int rating2,
                            int rating1) {
        this.tipe_view_ulasan = tipe_view_ulasan;
        TotalUlasan = new TotalUlasan(rating5, rating4, rating3, rating2, rating1);
    }
}
