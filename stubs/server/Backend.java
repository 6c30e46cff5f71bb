/*
 * Stand-in for the store's backend, which cannot be had. Plain Java, JDK only.
 *
 * Start:  java stubs/server/Backend.java stubs/server/seed.json [port]    (port defaults to 18765)
 * Tests:  Backend b = Backend.start(18765, "stubs/server/seed.json"); ... b.stop();
 *         b.account(email) and b.table(name) give the live data (each start reloads the seed).
 *
 * It listens on 127.0.0.1, the address R.string.endpoint and R.string.help name, over http on the
 * port and, as the store's image host does, over https on the next one (18766), with the
 * self-signed certificate for 127.0.0.1/localhost in localhost.p12 beside the seed (password
 * changeit; the tests' JVM trusts it). Both answer the same; http is for everything but the
 * images' addresses. It answers the app's multipart/form-data POSTs with JSON computed from what
 * it holds:
 *  - accounts, in memory only, made by auth/register.php or a first Google login, or loaded from
 *    the seed's "akun" list (with ids of their own, which new accounts skip). Every account
 *    starts on the free plan; nothing here makes it paid, and plan orders stay unpaid.
 *  - tables of records, loaded from the seed file and changed by the app's saves: what buyers and
 *    members create (member, transaksi with keranjang and produk, chat, ulasan, notif), the stores
 *    set up (aplikasi), plan orders (langganan), uploads (upload), plus the shared lists the
 *    handlers read (kota and kecamatan for the region pickers, paket for the price list).
 *  - uploaded images (POST /upload/<name>.php), answered with their https address and served
 *    back at GET /upload/files/<file> on both ports; the icon store's pictures at GET /icon/<name>.png.
 * Store records carry id_aplikasi. Stores get ids 1, 2, ... in the order they are set up
 * (auth/setup.php), so the seed's records (id_aplikasi "1") belong to the first store set up
 * after each start.
 *
 * Sessions: auth/login.php and auth/register.php hand out the account's random token. Other
 * requests carry it ("token" from HttpRequesterNew and NonBlockingRequester, "helps" from
 * OkhttpRequester) with the matching id_client, and an id_aplikasi, when sent, must be the
 * account's. A refused request gets {"status":"helps"} when OkhttpRequester sent it (api=2), else
 * {"status":"unauthorized"}. auth/setup.php needs only id_client (a token is checked when sent),
 * since before a store exists HttpRequesterNew sends no token.
 *
 * Routing: the handler table first; else the general rule on the file name: get_* lists,
 * simpan_* saves (updates when the record's id field is sent, else inserts) and hapus_* deletes
 * records of the table named by the path's last folder (toko/rekening/get_rekening.php ->
 * "rekening"), within the caller's store. Doubled slashes are ignored.
 * The plan is reported as status_premium (free, lite, pro, bisnis), its end as tanggal_berakhir.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings({"unchecked", "rawtypes"})
public class Backend {

    interface Handler { Object handle(Req q); }

    /** Who may call: anyone, an account named by id_client (token checked when sent), a session. */
    static final int PUBLIC = 0, CLIENT = 1, SESSION = 2;
    /** Fields that carry the session or request options rather than record data. */
    static final Set<String> SESSION_FIELDS = new HashSet<>(Arrays.asList("token", "helps", "id_client", "id_aplikasi", "api", "moreTimeout"));
    /** Id field of a table's records where it is not "id_" + table (the areas' handlers add theirs). */
    static final Map<String, String> ID_FIELD = new HashMap<>(Map.of("alamat", "id_origin", "membership", "id_ship", "langganan", "id_langganan_va",
            "member", "id_user", "transaksi", "nomor_pembayaran"));
    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    /** Payment and delivery states as the app ranks them (DetailTransaksi), and their chart keys. */
    static final String[] BAYAR = {"pending", "Di Konfirmasi", "Lunas", "Di Batalkan"};
    static final String[] BAYAR_KEY = {"belum_bayar", "dikonfirmasi", "lunas", "dikembalikan"};
    static final String[] KIRIM = {"belum diproses", "diproses", "dikirim", "diterima", "selesai", "Di Batalkan"};
    static final String[] KIRIM_KEY = {"belum_diproses", "diproses", "dikirim", "diterima", "diterima", null};

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Integer> access = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private HttpsServer tls;
    private String base, httpsBase;

    private Backend() {
        on("auth/register.php", PUBLIC, this::register);
        on("auth/login.php", PUBLIC, this::login);
        on("auth/login_firebase.php", PUBLIC, this::loginFirebase);
        on("auth/lupa_password.php", PUBLIC, this::lupaPassword);
        on("auth/setup.php", CLIENT, this::setup);
        on("auth/verifikasi_login.php", SESSION, this::verifikasiLogin);
        on("aplikasi/cek_status_aplikasi.php", SESSION, this::cekStatusAplikasi);
        on("ssh/setup.php", SESSION, this::sshSetup);
        on("aplikasi/setIdVerifikasi.php", SESSION, this::idVerifikasi);
        on("toko/alamat/get_kota.php", SESSION, q -> rajaongkir("kota", "province_id", q.s("id_provinsi")));
        on("toko/alamat/get_kecamatan.php", SESSION, q -> rajaongkir("kecamatan", "city_id", q.s("city_id")));
        on("utama/get_badge.php", SESSION, this::badge);
        on("dashboard/get_count.php", SESSION, this::count);
        on("utama/get_chart.php", SESSION, q -> chart(q, true));
        on("utama/kostum_chart.php", SESSION, q -> chart(q, false));
        on("langganan/get_pricing.php", SESSION, this::pricing);
        on("langganan/simpan_langganan.php", SESSION, this::pesanLangganan);
        on("langganan/detail_va.php", SESSION, this::detailVa);
        on("toko/helper/list_uploaded.php", SESSION, this::listUploaded);
        // The main screen's routes: its toolbar's chat list, and the screens a push or a link opens.
        on("chat/get_listchatmember_v2.php", SESSION, this::listChatMember);
        on("toko/transaksi/get_detail_transaksi.php", SESSION, this::detailTransaksi);
        on("toko/member/get_detail_member.php", SESSION, this::detailMember);
        on("toko/saldo/new_riwayat_saldo.php", SESSION, this::permintaanSaldo);
        on("toko/transaksi/get_tagihan.php", SESSION, q -> transaksiTab(q, 0));
        on("toko/transaksi/get_proses.php", SESSION, q -> transaksiTab(q, 1));
        on("toko/transaksi/get_riwayat.php", SESSION, q -> transaksiTab(q, 2));
        // The product form (editBarang, addBarang, KategoriActivity): an empty id_barang saves a new product.
        on("barang/get_form_barang.php", SESSION, this::formBarang);
        on("barang/update_barang.php", SESSION, this::updateBarang);
        on("toko/kategori/add_kategori_new.php", SESSION, this::simpanKategori);
        // The search picker (SEARCH.DataSearch) that many screens share.
        on("toko/helper/cari_data.php", SESSION, this::cariData);

        // Products
        ID_FIELD.put("gambar", "id_gambar_barang");
        ID_FIELD.put("voucher_produk", "id_voucher_otomatis");
        on("barang/get_list_barang.php", SESSION, this::listBarang);
        on("barang/hide_produk.php", SESSION, this::hideBarang);
        on("barang/naikkan_produk.php", SESSION, this::naikkanBarang);
        on("barang/newapi/update_foto_new.php", SESSION, this::updateFoto);
        on("barang/hapus_foto_produk.php", SESSION, q -> delete(q, "gambar"));
        on("barang/get_voucher_produk.php", SESSION, this::listVoucherProduk);
        on("barang/simpan_voucher_produk.php", SESSION, q -> {
            if (find(mine("voucher_produk", q), "id_voucher_otomatis", q.f("id_voucher_otomatis")) == null) q.f.put("status", "stock");
            return save(q, "voucher_produk");
        });
        on("barang/delete_voucher_produk.php", SESSION, q -> delete(q, "voucher_produk"));
        on("barang/bulk_update.php", SESSION, this::bulkUpdate);
        on("barang/hapus_bulk.php", SESSION, this::hapusBulk);
        on("toko/transaksi/detail_produk.php", SESSION, this::detailProduk);
        on("toko/kategori/update_kategori.php", SESSION, this::simpanKategori);
        on("toko/helper/cari_data_advance.php", SESSION, this::cariDataAdvance);

        // Transactions
        ID_FIELD.put("template_struk", "id_template");
        // The order detail with the cashback, membership and address its screen also reads (in place of the registration above).
        on("toko/transaksi/get_detail_transaksi.php", SESSION, this::detailPesanan);
        on("toko/transaksi/cari_transaksi.php", SESSION, this::cariPesanan);
        on("toko/transaksi/filter_transaksi.php", SESSION, this::filterPesanan);
        on("toko/transaksi/get_batal.php", SESSION, q -> halamanBatal(q, false));
        on("toko/transaksi/get_caribatal.php", SESSION, q -> halamanBatal(q, true));
        on("toko/transaksi/riwayat_cashback/get_belum.php", SESSION, q -> riwayatCashback(q, "belum_terima"));
        on("toko/transaksi/riwayat_cashback/get_sudah.php", SESSION, q -> riwayatCashback(q, "diterima"));
        on("toko/transaksi/riwayat_cashback/get_detail_cashback.php", SESSION,
                q -> m("data", orNone(new ArrayList<>(cashbackPesanan(q, q.s("nomor_pembayaran"))))));
        on("toko/transaksi/ubah_status_transaksi.php", SESSION, this::ubahStatusPesanan);
        on("toko/transaksi/get_bukti.php", SESSION, this::buktiPesanan);
        on("toko/transaksi/edit_resi.php", SESSION, this::simpanResi);
        on("toko/transaksi/get_resi.php", SESSION, this::lacakResi);
        on("toko/transaksi/edit/edit_transaksi.php", SESSION, this::editPesanan);
        on("toko/transaksi/edit/get_edit.php", SESSION, this::keranjangUntukEdit);
        on("toko/transaksi/edit/edit_keranjang.php", SESSION, this::editKeranjang);
        on("toko/transaksi/set_ongkir_cod.php", SESSION, this::ongkirCod);
        on("toko/transaksi/konfirmasi_cod_membership.php", SESSION, this::marginCod);
        on("toko/transaksi/konfirmasi_cashback.php", SESSION, this::konfirmasiCashback);
        on("toko/transaksi/batalkan_transkasi.php", SESSION, this::batalkanPesanan);
        on("toko/transaksi/delete_transaksi.php", SESSION, q -> {
            Map<String, Object> t = pesanan(q);
            return t != null && table("transaksi").remove(t) ? m("status", "ok") : m("status", "gagal");
        });
        on("toko/transaksi/proses_ppob.php", SESSION, this::prosesPpob);
        on("toko/transaksi/get_history_api.php", SESSION, this::historyApi);
        on("toko/transaksi/get_history_poin.php", SESSION, this::historyPoin);
        // The receipt templates: the built-in ones from their host (R.string.template_struk), the store's own here.
        on("template_struk.html", PUBLIC, q -> m("status", "ok", "data", table("template_struk_bawaan")));
        on("toko/transaksi/get_template_struk.php", SESSION, this::templateStruk);
        on("toko/transaksi/simpan_template_struk.php", SESSION, q -> {
            try {
                if (!(Json.parse(q.s("data_template")) instanceof List)) return m("status", "gagal_parse");
            } catch (IllegalArgumentException e) {
                return m("status", "gagal_parse");
            }
            return save(q, "template_struk");
        });
        on("toko/transaksi/delete_template_struk.php", SESSION, q -> delete(q, "template_struk"));
        on("toko/transaksi/simpan_auto_detect_print.php", SESSION, q -> {
            List<Map<String, Object>> config = mine("template_struk_config", q);
            if (config.isEmpty()) table("template_struk_config").add(m("id_aplikasi", q.app));
            mine("template_struk_config", q).get(0).put("data_template", q.s("data_detect"));
            return m("status", "ok");
        });

        // Members, chat, inbox and balances
        on("toko/member/get_data.php", SESSION, this::daftarMember);
        on("toko/member/aksi_bulk.php", SESSION, this::aksiBulk);
        on("toko/member/ganti_status.php", SESSION, this::gantiStatus);
        on("toko/member/verifmanual.php", SESSION, q -> ubahMember(q, "no_valid", q.s("status")));
        on("toko/member/set_membership.php", SESSION, q -> ubahMember(q, "id_ship", q.s("id_ship")));
        on("toko/member/set_status_referral.php", SESSION, q -> ubahMember(q, "status_referral", q.s("status")));
        on("toko/member/logout_member.php", SESSION, q -> ubahMember(q, "logout", now()));
        on("toko/member/req_verifikasi_manual.php", SESSION, this::linkVerifikasi);
        on("toko/member/delete_member.php", SESSION, this::hapusMember);
        on("toko/member/get_logmember.php", SESSION, q -> halaman(milik(q, "log_member", "id_user", q.s("id_user")), q, 0));
        on("toko/member/set_devicesetting.php", SESSION, this::blokirPerangkat);
        on("toko/member/get_riwayat_saldo.php", SESSION, this::mutasiSaldo);
        on("toko/member/get_riwayat_transaksi.php", SESSION, this::riwayatTransaksi);
        on("toko/poin/riwayat_poin_member.php", SESSION, q -> halaman(urutkan(milik(q, "riwayat_poin", "id_user", q.s("id_user")), "tanggal_poin", null, 0), q, 15));
        on("toko/poin/add_poin_manual.php", SESSION, this::ubahPoin);
        on("toko/saldo/add_saldo_manual.php", SESSION, q -> saldoManual(q, 1));
        on("toko/saldo/kurangi_saldo_manual.php", SESSION, q -> saldoManual(q, -1));
        on("toko/saldo/get_all_saldo.php", SESSION, this::semuaSaldo);
        on("toko/saldo/lihat_saldo.php", SESSION, this::rekeningMember);
        on("toko/saldo/new_api/konfirmasi.php", SESSION, q -> selesaikan(q, "topup"));
        on("toko/saldo/new_api/withdraw.php", SESSION, q -> selesaikan(q, "tarik"));
        on("toko/referral/get_riwayat_referral.php", SESSION, this::pohonReferral);
        on("toko/notifikasi/simpan_notifikasi.php", SESSION, this::kirimPush);
        on("toko/notifikasi/get_notif_semua.php", SESSION, q -> daftarPush(q, true));
        on("toko/notifikasi/get_notifikasi_member.php", SESSION, q -> daftarPush(q, false));
        on("toko/notifikasi/detail.php", SESSION, this::statistikPush);
        on("chat/get_listchatmember.php", SESSION, this::diskusiMember);
        on("dashboard/chat/get_chat_admin.php", SESSION, this::pesanRuang);
        on("dashboard/chat/simpan_chat_admin.php", SESSION, this::kirimPesan);
        on("dashboard/chat/hapus_chat_admin.php", SESSION, this::hapusPesan);
        on("chat/get_autoreply.php", SESSION, q -> {
            Map<String, Object> r = find(mine("autoreply", q), "id_aplikasi", q.app);
            return r == null ? m("status", "none") : m("status", "ok", "data", r);
        });
        on("chat/set_auto_reply.php", SESSION, q -> {
            q.f.put("id_autoreply", q.app);
            return save(q, "autoreply");
        });
        on("notif/get_notif.php", SESSION, this::kotakMasuk);
        on("notif/hapus_semua_notif.php", SESSION, q -> hapusNotif(q, null));
        on("notif/hapus_notif.php", SESSION, q -> hapusNotif(q, q.s("id_notif")));

        // Store settings: addresses, accounts, contacts, vouchers, levels and staff
        ID_FIELD.put("admin", "id_karyawan");
        on("maps/api/geocode/json", PUBLIC, this::geocode);
        on("toko/alamat/get_alamat.php", SESSION, this::getAlamat);
        on("toko/alamat/simpan_alamat_v2.php", SESSION, this::simpanAlamat);
        on("toko/alamat/simpan_alamat.php", SESSION, this::hapusAlamat);
        on("toko/rekening/get_rekening.php", SESSION, this::getRekening);
        on("toko/rekening/simpan_rekening.php", SESSION, q -> simpan(q, "rekening"));
        on("toko/rekening/update_rekening.php", SESSION, q -> {
            // The edit form sends the names the list reads; the record keeps the ones the add form sends.
            if (q.f("atas_nama") != null) q.f.put("nama_pemilik", q.f.remove("atas_nama"));
            if (q.f("nomor_rekening") != null) q.f.put("no_rek", q.f.remove("nomor_rekening"));
            return save(q, "rekening");
        });
        on("toko/kontak/simpan_kontak.php", SESSION, q -> simpan(q, "kontak"));
        on("toko/slide/cari.php", SESSION, this::cariSlide);
        on("toko/slide/simpan_slide_new.php", SESSION, q -> {
            if (q.f("nama_file") != null) q.f.put("url_gambar_slide", q.f.remove("nama_file"));
            return simpan(q, "slide");
        });
        on("toko/voucher/simpan_voucher.php", SESSION, this::simpanVoucher);
        on("toko/voucher/edit_voucher.php", SESSION, q -> save(q, "voucher"));
        on("toko/admin/getadmin.php", SESSION, this::getAdmin);
        on("toko/admin/simpan_admin.php", SESSION, this::simpanAdmin);
        on("toko/admin/edit_admin.php", SESSION, this::editAdmin);
        on("toko/admin/password_admin.php", SESSION, q -> {
            Map<String, Object> admin = find(mine("admin", q), "id_karyawan", q.f("id_karyawan"));
            if (admin == null || q.s("password").length() < 6) return m("status", "gagal");
            admin.put("password", q.s("password"));
            return m("status", "ok");
        });

        // Store settings: rules, pages, popups, reviews, points, referrals and statistics
        on("toko/peraturan/peraturan.php", SESSION, this::peraturan);
        ID_FIELD.put("kostum", "id_page");
        on("toko/kostum/get_kostum_halaman.php", SESSION, this::kostumHalaman);
        on("toko/kostum/simpan_kostum.php", SESSION, this::simpanKostum);
        on("toko/kostum/update_kostum.php", SESSION, this::simpanKostum);
        on("toko/popup/update_popup.php", SESSION, q -> save(q, "popup"));
        on("toko/popup/delete_popup.php", SESSION, q -> delete(q, "popup"));
        on("toko/ulasan/get_semua_ulasan.php", SESSION, q -> halamanAtauNone(q, "ulasan", "tanggal_ulasan"));
        on("toko/ulasan/set_balasan_admin.php", SESSION, q -> ubahUlasan(q, q.f("balasan")));
        on("toko/ulasan/edit_ulasan.php", SESSION, q -> ubahUlasan(q, "hapus_balasan".equals(q.f("aksi")) ? "" : null));
        on("toko/ulasan/get_semua_testimoni.php", SESSION, q -> halamanAtauNone(q, "testimoni", "tanggal_testimoni"));
        on("toko/ulasan/hapus_testimoni.php", SESSION, this::hapusTestimoni);
        on("toko/ulasan/get_setting_ulasan.php", SESSION, q -> m("status", "ok", "data_json", setting(q, "setting_ulasan").getOrDefault("data_json", "{}")));
        on("toko/ulasan/set_setting_ulasan.php", SESSION, q -> {
            setting(q, "setting_ulasan").put("data_json", q.s("data_json"));
            return m("status", "ok");
        });
        on("toko/poin/get_data.php", SESSION, this::poin);
        on("toko/poin/simpan_data.php", SESSION, this::simpanPoin);
        on("toko/poin/all_riwayat_poin.php", SESSION, q -> {
            List<Object> rows = halaman(q, "riwayat_poin", "tanggal_poin", 15);
            return rows.isEmpty() ? m("status", "none") : m("status", "ok", "data", rows);
        });
        on("toko/referral/get_referral_setting.php", SESSION, this::referral);
        on("toko/referral/set_referral_setting.php", SESSION, this::simpanReferral);
        on("toko/laporan/get_laporan.php", SESSION, this::laporan);
        on("toko/laporan/cetak_laporan.php", SESSION, this::cetakLaporan);
        on("toko/laporan/get_chart.php", SESSION, this::statistik);
        on("toko/laporan/get_chart_filter.php", SESSION, this::statistikFilter);
        on("toko/laporan/get_datalaris.php", SESSION, this::produkLaris);
        on("toko/laporan/generate_laporan.php", SESSION, this::exportData);

        // Store design
        for (String page : PAGES) {
            String dir = "toko/tampilan/" + (page.equals("home") ? "" : page + "/");
            on(dir + "semua_tampilan.php", SESSION, q -> widgets(q, page));
            on(dir + "reorder.php", SESSION, q -> reorder(q, page));
            for (String kind : WIDGETS.keySet()) on(dir + "simpan_" + kind + ".php", SESSION, q -> widget(q, page, kind));
        }
        on("toko/tampilan/cari.php", SESSION, q -> cari(q, "barang", "nama_barang"));
        for (String kode : new String[]{"html", "script"}) {
            String dir = "toko/tampilan/" + kode + "/";
            on(dir + "simpan_" + kode + ".php", SESSION, q -> simpanKode(q, kode, "home"));
            on(dir + "simpan_" + kode + "_jelajah.php", SESSION, q -> simpanKode(q, kode, "jelajah"));
            on(dir + "get_" + kode + ".php", SESSION, q -> getKode(q, kode));
            on(dir + "delete_" + kode + ".php", SESSION, q -> hapusWidget(find(page(q, q.s("from")), "id_tampilan", q.f("id_tampilan"))));
        }

        // Branding, icons, notification channels and the theme store
        // Branding: each editor's settings are kept as it sends them and read back in the shape it parses.
        on("toko/branding/get_kerangka.php", SESSION, q -> dataJson(q, "kerangka"));
        on("toko/branding/simpan_kerangka.php", SESSION, q -> keep(q, "kerangka"));
        on("toko/branding/get_listmenu.php", SESSION, q -> dataJson(q, "listmenu"));
        on("toko/branding/simpan_menu.php", SESSION, q -> keep(q, "listmenu"));
        on("toko/branding/get_teksnicon.php", SESSION, q -> dataJson(q, "teksnicon"));
        on("toko/branding/simpan_teksnicon.php", SESSION, q -> keep(q, "teksnicon"));
        on("toko/branding/get_seo.php", SESSION, q -> dataJson(q, "seo"));
        on("toko/branding/simpan_seo.php", SESSION, q -> keep(q, "seo"));
        on("toko/branding/get_onboard.php", SESSION, q -> branding(q, "onboard").containsKey("data_json")
                ? m("status", "ok", "data", dataJson(q, "onboard")) : m("status", "none"));
        on("toko/branding/simpan_onboard.php", SESSION, q -> keep(q, "onboard"));
        on("toko/branding/get_navigasibawah.php", SESSION, this::navigasiBawah);
        on("toko/branding/simpan_navbawah.php", SESSION, q -> Json.parse(q.s("list")) instanceof List ? keep(q, "navbawah") : m("status", "gagal"));
        on("toko/branding/get_override_login.php", SESSION, this::overrideLogin);
        on("toko/branding/simpan_override_login.php", SESSION, q -> q.f("id_script") != null && !downloaded(q).contains(q.s("id_script"))
                ? m("status", "gagal") : keep(q, "override_login"));
        on("toko/branding/get_kostum_detailproduk.php", SESSION, q -> {
            Map<String, Object> s = branding(q, "detail_produk");
            return m("status", "ok", "data_html", str(s.get("html_detail_produk")), "data_tambahan", s.getOrDefault("data_menu", "{}"));
        });
        on("toko/branding/simpan_kostum_produk.php", SESSION, q -> keep(q, "detail_produk"));
        on("toko/branding/get_kostum_transaksi_baru.php", SESSION, q -> {
            Map<String, Object> reply = m("status", "ok");
            reply.putAll(branding(q, "transaksi_baru_" + q.s("tipe_halaman")));
            return reply;
        });
        on("toko/branding/simpan_kostum_transaksi_baru.php", SESSION, this::transaksiBaru);
        // The icon store's list (DialogIcon), an address on this machine.
        on("icon/geticon.html", PUBLIC, q -> {
            List<Object> urls = new ArrayList<>();
            for (Map<String, Object> r : table("icon")) urls.add(r.get("url"));
            return urls;
        });
        // Notification channels (NotifikasiAppActivity).
        on("toko/notifikasi_app/email/get_data.php", SESSION, q -> {
            Map<String, Object> flags = m();
            for (String n : new String[]{"n2", "n3", "n4", "n5"}) flags.put(n, "true".equals(branding(q, "notif_email").get(n)));
            return m("status", "ok", "notif_email", flags);
        });
        on("toko/notifikasi_app/email/save_data.php", SESSION, q -> keep(q, "notif_email"));
        on("toko/notifikasi_app/telegram/get_data.php", SESSION, q -> {
            List<Object> aktif = new ArrayList<>();
            branding(q, "notif_telegram").forEach((k, v) -> { if ("true".equals(v)) aktif.add(k); });
            return m("status", "ok", "data", aktif);
        });
        on("toko/notifikasi_app/telegram/save_data.php", SESSION, q -> keep(q, "notif_telegram"));
        on("toko/notifikasi_app/whatsapp/get_data.php", SESSION, q -> {
            Map<String, Object> reply = m("status", "ok", "data_member", m());
            reply.putAll(branding(q, "notif_wa"));
            reply.remove("kode_otp");
            return reply;
        });
        on("toko/notifikasi_app/whatsapp/generate_qr.php", SESSION, this::whatsappQr);
        on("toko/notifikasi_app/whatsapp/konfirmasi_koneksi.php", SESSION, q ->
                m("status", "ok", "hasil", m("status", "konek".equals(branding(q, "notif_wa").get("status_kostum")) ? "ok" : "belum_konek")));
        on("toko/notifikasi_app/whatsapp/test_send.php", SESSION, q -> {
            Map<String, Object> wa = branding(q, "notif_wa");
            return m("status", "ok", "hasil", m("pesan", "konek".equals(wa.get("status_kostum"))
                    ? "Pesan tes terkirim ke 62" + wa.get("kostum_nomor") : "Akun WhatsApp belum terkoneksi, scan QR Code terlebih dulu"));
        });
        on("toko/notifikasi_app/whatsapp/logout_wa.php", SESSION, q -> {
            branding(q, "notif_wa").keySet().removeAll(Arrays.asList("kostum_nomor", "status_kostum"));
            return m("status", "ok");
        });
        on("toko/notifikasi_app/whatsapp/verify_wa.php", SESSION, this::whatsappOtp);
        on("toko/notifikasi_app/whatsapp/simpan_notifikasi_wa.php", SESSION, this::simpanNotifikasiWa);
        // The theme and script store (StoreActivity) over its catalogue (store_tema, store_developer, store_kategori).
        on("toko/store/get_data.php", SESSION, this::storeData);
        on("toko/store/get_data_script.php", SESSION, this::storeScript);
        on("toko/store/get_kategori.php", SESSION, q -> m("status", table("store_kategori").isEmpty() ? "none" : "ok", "data", table("store_kategori")));
        on("toko/store/get_detail_tema.php", SESSION, this::detailTema);
        on("toko/store/get_detail_akun.php", SESSION, q -> {
            Map<String, Object> dev = find(table("store_developer"), "id_akun_dev", q.s("id_akun_dev"));
            if (dev == null) return m("status", "none");
            return m("status", "ok", "data", m("developer", dev, "list_tema", byField("id_akun_dev", q.s("id_akun_dev"))));
        });
        on("toko/store/get_url_preview.php", PUBLIC, this::preview);
        on("toko/store/instal_tema.php", SESSION, this::instalTema);
        on("toko/store/get_payment.php", SESSION, this::beliTema);
        on("toko/store/bayar.php", PUBLIC, q -> {
            Map<String, Object> beli = find(table("store_beli"), "id_beli", q.s("id"));
            return beli == null ? "<p>Tagihan tidak ditemukan</p>" : "<h3>Pembayaran " + beli.get("nama_tema") + "</h3><p>Total Rp " + beli.get("harga")
                    + "</p><p>Status: " + beli.get("status") + "</p>";
        });
        on("toko/store/get_downloaded_script.php", SESSION, this::downloadedScript);

        // Integrations
        ID_FIELD.put("pgbuilder", "id_builder");
        on("toko/api/get_api.php", SESSION, this::getApi);
        on("toko/api/generate_key.php", SESSION, this::generateKey);
        on("toko/api/simpan_ipwhitelist.php", SESSION, this::simpanIp);
        on("toko/api/get_provider_setting.php", SESSION, this::providerSetting);
        on("toko/api/wrapper/wrapper_v2/get_data.php", SESSION, this::digiData);
        on("toko/api/wrapper/wrapper_v2/simpan_digi.php", SESSION, this::simpanDigi);
        on("toko/api/wrapper/wrapper_v2/migrasi_digi.php", SESSION, q -> {
            Map<String, Object> r = integrasi(q, "digiflazz", false);
            return m("status", r != null && r.remove("migrasi") != null ? "ok" : "gagal");
        });
        on("toko/api/wrapper/get_produk_info_digi.php", SESSION, q -> {
            Map<String, Object> b = find(mine("barang", q), "id_barang", q.f("id_barang"));
            return b == null ? m("status", "gagal") : m("status", "ok", "data", produkPpob(b, m("kode_produk", kodeDigi(b))));
        });
        on("toko/api/wrapper/validate_digi.php", SESSION, this::validateDigi);
        on("toko/api/wrapper/simpan_api_digi.php", SESSION, this::simpanApiDigi);
        on("toko/api/wrapper/wrapper_v2/get_list_kategori.php", SESSION, q -> {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> k : mine("kategori", q)) {
                if (ids(q.s("id_kategori")).contains(str(k.get("id_kategori")))) found.add(m("id_kategori", k.get("id_kategori"), "nama_kategori", k.get("nama_kategori")));
            }
            return m("status", found.isEmpty() ? "none" : "ok", "data", found);
        });
        on("toko/api/wrapper/wrapper_v2/simpan_analisa.php", SESSION, q -> simpanAnalisa(q, "digiflazz"));
        on("toko/api/autoupdate/get_data.php", SESSION, q -> {
            Map<String, Object> r = integrasi(q, "autoupdate", true);
            return m("status", "ok", "data", m("update_pasif", str(r.getOrDefault("update_pasif", "tidak_aktif")), "setting_update", str(r.get("setting_update"))));
        });
        on("toko/api/autoupdate/simpan_global.php", SESSION, this::autoUpdateGlobal);
        on("toko/api/autoupdate/simpan_single.php", SESSION, this::autoUpdateProduk);
        on("toko/api/autoupdate/simpan_multi.php", SESSION, this::autoUpdateProduk);
        on("toko/api/autoupdate/get_provider.php", SESSION, q -> {
            Map<String, Object> p = produkPpob(q, q.s("provider"), q.s("id_barang"));
            return p == null ? m("status", "none") : m("status", "ok", "data", m("auto_update", str(p.get("auto_update"))));
        });
        for (String g : new String[]{"ipaymu", "midtrans", "xendit", "tripay", "cekmutasi", "okeconnect/qris"}) {
            String provider = g.equals("okeconnect/qris") ? "pgoke" : g;
            on("toko/api/wrapper_" + g + "/get_data.php", SESSION, q -> gateway(q, provider));
            on("toko/api/wrapper_" + g + "/konfirmasi_manual.php", SESSION, q -> konfirmasiManual(q, provider));
            on("toko/api/wrapper_" + g + "/simpan_" + (g.equals("okeconnect/qris") ? "pgoke" : g) + ".php", SESSION, q -> simpanGateway(q, provider));
        }
        on("toko/api/wrapper_midtrans/simpan_midtrans_channel.php", SESSION, q -> {
            Map<String, Object> r = integrasi(q, "midtrans", false);
            if (r == null) return m("status", "gagal");
            Map<String, Object> channel = new LinkedHashMap<>();
            for (String k : new String[]{"pbank", "pqris", "gopay", "pother"}) channel.put(k, Boolean.valueOf(q.s(k)));
            r.put("channel", Json.write(channel));
            return m("status", "ok");
        });
        on("toko/api/wrapper_cekmutasi/update_listrekening.php", SESSION, q -> {
            Map<String, Object> r = integrasi(q, "cekmutasi", false);
            if (r == null) return m("status", "gagal");
            r.put("data_rekening", Json.write(m("status", "ok", "data_rekening", new ArrayList<>(mine("rekening_cekmutasi", q)))));
            return Json.parse((String) r.get("data_rekening"));
        });
        on("toko/api/wrapper_okeconnect/qris/get_setting.php", SESSION, this::pgokeSetting);
        on("toko/api/wrapper_okeconnect/qris/save_qr.php", SESSION, this::pgokeSave);
        on("toko/api/wrapper_okeconnect/qris/get_setting_html.php", SESSION, q -> {
            Map<String, Object> r = integrasi(q, "pgoke", false);
            String html = r == null || str(r.get(q.s("request"))).isEmpty() ? HTML_DEFAULT : str(r.get(q.s("request")));
            return m("status", "ok", "html_pgoke", Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8)));
        });
        for (String s : new String[]{"okeconnect", "topupkuy", "apigames"}) {
            on("toko/api/wrapper_" + s + "/get_data.php", SESSION, q -> supplier(q, s));
            on("toko/api/wrapper_" + s + "/init_" + s + ".php", SESSION, q -> {
                integrasi(q, s, true).putIfAbsent("callback_url", base + "callback/" + s + "/" + q.app);
                return m("status", "ok");
            });
            on("toko/api/wrapper_" + s + "/edit_" + s + ".php", SESSION, q -> editSupplier(q, s));
            on("toko/api/wrapper_" + s + "/delete_active.php", SESSION, q -> {
                Map<String, Object> p = produkPpob(q, s, q.s("id_barang"));
                if (p != null) table("produk_ppob").remove(p);
                return m("status", p == null ? "gagal" : "ok", "position", toInt(q.s("position")));
            });
        }
        on("toko/api/wrapper_topupkuy/simpan_produk_topupkuy.php", SESSION, q -> simpanProdukSupplier(q, "topupkuy", q.s("kode_produk")));
        on("toko/api/wrapper_apigames/simpan_produk_apigames.php", SESSION, q -> simpanProdukSupplier(q, "apigames", q.s("kode_produk")));
        on("toko/api/wrapper_topupkuy/refresh_topupkuy.php", SESSION, q -> {
            Map<String, Object> r = integrasi(q, "topupkuy", false);
            if (r == null || !r.containsKey("apikey")) return m("status", "gagal");
            r.put("data_akun", "Saldo TopupKuy: Rp" + toInt(r.get("saldo")));
            return m("status", "ok", "data_akun", r.get("data_akun"));
        });
        on("toko/api/wrapper_okeconnect/saldo_okeconnect.php", SESSION, q -> {
            Map<String, Object> r = integrasi(q, "okeconnect", false);
            return r == null || !r.containsKey("userid") ? m("status", "gagal") : m("status", "ok", "saldo", "Rp" + toInt(r.get("saldo")));
        });
        on("toko/api/wrapper_okeconnect/simpan_produk_okeconnect.php", SESSION, q -> {
            Map<String, Object> reply = (Map<String, Object>) simpanProdukSupplier(q, "okeconnect", q.s("product_id"));
            if ("ok".equals(reply.get("status"))) reply.put("active_okeconnect", page(aktif(q, "okeconnect"), 0, 10));
            return reply;
        });
        on("toko/api/wrapper_okeconnect/get_active_data.php", SESSION, q -> page(aktif(q, "okeconnect"), toInt(q.s("sort")), 10));
        on("toko/api/wrapper_okeconnect/get_analisa.php", SESSION, q -> page(aktif(q, "okeconnect"), toInt(q.s("sort")), 50));
        on("toko/api/wrapper_okeconnect/simpan_analisa.php", SESSION, q -> simpanAnalisa(q, "okeconnect"));
        on("toko/api/wrapper_okeconnect/delete_integrasi.php", SESSION, q -> {
            Set<String> ids = ids(q.s("list_produk"));
            boolean any = table("produk_ppob").removeIf(p -> q.app.equals(p.get("id_aplikasi")) && "okeconnect".equals(p.get("provider")) && ids.contains(str(p.get("id_barang"))));
            return m("status", any ? "ok" : "gagal");
        });
        on("toko/api/wrapper_pgbuilder/get_data.php", SESSION, q -> {
            Map<String, Object> r = integrasi(q, "pgbuilder", false);
            boolean first = r == null;
            if (first) r = integrasi(q, "pgbuilder", true);
            r.putIfAbsent("url_override", base + "callback/pgbuilder/" + q.app);
            Map<String, Object> reply = pgbuilderList(q);
            reply.put("status_setting", "ok");
            reply.put("setting", m("html_builder", r.get("html_builder"), "url_override", r.get("url_override"), "warning_service", first));
            return reply;
        });
        on("toko/api/wrapper_pgbuilder/generate.php", SESSION, q -> {
            StringBuilder html = new StringBuilder("<html><body><h3>{{nama_aplikasi}}</h3><p>Topup {{jumlah_topup}}</p>\n");
            for (Map<String, Object> p : mine("pgbuilder", q)) html.append("<a href='{{url_id_").append(p.get("id_builder")).append("}}'>").append(p.get("nama_list")).append("</a>\n");
            integrasi(q, "pgbuilder", true).put("html_builder", html.append("<a href='{{url_konfirmasi_manual}}'>Transfer Manual</a></body></html>").toString());
            return m("status", "ok");
        });
        on("toko/api/wrapper_pgbuilder/simpan_pgbuild.php", SESSION, q -> {
            if (!q.s("url_override").matches("https://[^/\\s]+\\.[^\\s]+")) return m("status", "gagal");
            q.f.put("url_tujuan", q.s("url_override"));
            q.f.put("nama_list", q.s("url_override").replaceFirst("https://([^/]+).*", "$1"));
            q.f.remove("url_override");
            return save(q, "pgbuilder");
        });
        on("toko/api/wrapper_pgbuilder/hapus_pgbuild.php", SESSION, q -> delete(q, "pgbuilder"));
        on("toko/api/wrapper_pgbuilder/get_data_html.php", SESSION, q -> {
            Map<String, Object> reply = pgbuilderList(q);
            Map<String, Object> r = integrasi(q, "pgbuilder", false);
            if (r != null && r.get("html_builder") != null) reply.put("html_builder", r.get("html_builder"));
            return reply;
        });
        on("toko/api/wrapper_pgbuilder/simpan_html_pgbuild.php", SESSION, q -> {
            int n = q.s("html_builder").length();
            if (n < 50 || n > 15000) return m("status", "gagal");
            integrasi(q, "pgbuilder", true).put("html_builder", q.f("html_builder"));
            return m("status", "ok");
        });

        // App settings
        on("aplikasi/simpan_domain.php", SESSION, this::simpanDomain);
        on("toko/store/hapus_cache.php", SESSION, q -> m("status", find(table("aplikasi"), "id_aplikasi", q.app) == null ? "gagal" : "ok"));
        on("aplikasi/getInfoDomain.php", SESSION, this::infoDomain);
        on("aplikasi/maintenance_mode.php", SESSION, this::cariMember);
        on("aplikasi/hapus_cache.php", SESSION, this::hapusCache);
        on("aplikasi/getUpdateAPK.php", SESSION, this::getUpdateApk);
        on("aplikasi/setUpdateAPK.php", SESSION, this::setUpdateApk);
        on("aplikasi/get_aab.php", SESSION, this::getAab);
        on("aplikasi/generate_aab.php", SESSION, this::generateAab);
        on("aplikasi/jasa.php", SESSION, q -> m("status", "ok", "data", orNone(new ArrayList<Object>(table("jasa")))));
        on("saran.php", SESSION, q -> q.s("simpan").isEmpty() ? m("status", "gagal")
                : save(q, "saran"));
        on("ubah_pass.php", SESSION, this::ubahPassword);
        on("aplikasi/resend.php", SESSION, q -> m("status", q.s("email").matches(EMAIL) ? "sent" : "invalid_email"));
        on("barang/save_barang_import.php", SESSION, this::simpanImport);
        on("barang/save_barang_insta.php", SESSION, this::simpanImport);
    }

    private void on(String path, int who, Handler h) {
        handlers.put(path, h);
        access.put(path, who);
    }

    public static Backend start(int port, String seedPath) throws IOException {
        Backend b = new Backend();
        Map<String, Object> seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getKey().equals("akun")) {
                // Seeded accounts, on the free plan: their ids, and a disabled account's reason code
                // (blocked) or login verification (verifikasi_login).
                for (Object o : (List) e.getValue()) {
                    Map<String, Object> r = (Map) o;
                    Map<String, Object> a = b.newAccount(str(r.get("email")), str(r.get("nama")), str(r.get("no_hp")), str(r.get("password")), "manual");
                    for (String k : new String[]{"id_client", "id_aplikasi", "blocked", "verifikasi_login"}) if (r.containsKey(k)) a.put(k, r.get(k));
                }
            } else if (e.getValue() instanceof List) b.tables.put(e.getKey(), (List) e.getValue());
        }
        // The icon store's pictures (seed table "icon"): the app's image placeholder for each.
        byte[] placeholder = Files.readAllBytes(Paths.get(seedPath).resolveSibling("../../src/main/res/drawable/ic_image_48px.png"));
        for (Map<String, Object> r : b.table("icon")) b.files.put(str(r.get("url")).replaceFirst("^https://[^/]+/", ""), placeholder);
        // So are the store contacts' icons, images/kontak/0.png (Facebook) to 11.png (Telegram).
        for (int i = 0; i < 12; i++) b.files.put("images/kontak/" + i + ".png", placeholder);
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.base = "http://127.0.0.1:" + b.server.getAddress().getPort() + "/";
        // The image host's https, on the next port, with the self-signed certificate kept beside the seed.
        b.tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", port + 1), 0);
        b.httpsBase = "https://127.0.0.1:" + b.tls.getAddress().getPort() + "/";
        // The default providers: in the tests' JVM, Robolectric's Conscrypt, beside which the JDK's own TLS cannot start.
        try (InputStream in = Files.newInputStream(Paths.get(seedPath).resolveSibling("localhost.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "changeit".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            b.tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        for (HttpServer s : new HttpServer[]{b.server, b.tls}) {
            s.createContext("/", b::exchange);
            s.start();
        }
        return b;
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
    }

    /** The live account record (email, password, id_client, token, id_aplikasi, status_premium, ...). */
    public synchronized Map<String, Object> account(String email) {
        return accounts.get(email.trim().toLowerCase());
    }

    /** The live records of a table. */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/Backend.java <seed.json> [port]");
            System.exit(2);
        }
        Backend b = start(args.length > 1 ? Integer.parseInt(args[1]) : 18765, args[0]);
        System.out.println("Stand-in backend listening on " + b.base + " and " + b.httpsBase);
    }

    // ---- HTTP ----

    static class Upload {
        final String name;
        final byte[] bytes;
        Upload(String name, byte[] bytes) { this.name = name; this.bytes = bytes; }
    }

    static class Req {
        final String path;
        final Map<String, String> f = new LinkedHashMap<>();
        /** File parts by field name, "filename" before "filename1" before "filename10". */
        final Map<String, Upload> files = new TreeMap<>(Comparator.comparing(String::length).thenComparing(Comparator.naturalOrder()));
        Map<String, Object> acc;
        String app = "none";
        Req(String path) { this.path = path; }
        String f(String k) { return f.get(k); }
        String s(String k) { return f.containsKey(k) ? f.get(k).trim() : ""; }
    }

    private void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            // The raw target: "//utama/get_badge.php" would otherwise parse as a host name.
            String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/").replaceFirst("^/", "");
            if (path.startsWith("upload/files/") || path.matches("(icon|images/kontak)/\\w+\\.png")) {
                synchronized (this) { out = files.get(path.replaceFirst("^upload/files/", "")); }
                if (out == null) { code = 404; out = new byte[0]; }
                String guess = URLConnection.guessContentTypeFromName(path);
                type = guess != null ? guess : "application/octet-stream";
            } else {
                Req q = new Req(path);
                // Query fields (pages opened in a WebView) are read as form fields.
                String query = ex.getRequestURI().getRawQuery();
                for (String kv : query == null ? new String[0] : query.split("&")) {
                    String[] p = kv.split("=", 2);
                    q.f.put(java.net.URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? java.net.URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
                }
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
                if (ct != null && ct.toLowerCase().startsWith("multipart/form-data") && bm.find()) {
                    multipart(ex.getRequestBody().readAllBytes(), bm.group(1), q);
                }
                Object reply;
                synchronized (this) { reply = dispatch(q); }
                if (reply == null) {
                    System.err.println("stand-in backend: no handler for " + path);
                    code = 404;
                    reply = m("status", "not_found");
                }
                if (reply instanceof String) type = "text/html; charset=utf-8"; // a page, e.g. a store preview
                out = (reply instanceof String ? (String) reply : Json.write(reply)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = "{\"status\":\"server_error\"}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        }
        ex.close();
    }

    static void multipart(byte[] body, String boundary, Req q) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int start = s.indexOf("\r\n", pos) + 2;
            int end = s.indexOf("\r\n" + delim, start);
            int sep = s.indexOf("\r\n\r\n", start);
            if (start < 2 || end < 0 || sep < 0 || sep > end) break;
            String head = s.substring(start, sep);
            byte[] content = s.substring(sep + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) q.files.put(name.group(1), new Upload(file.group(1), content));
                else q.f.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private Object dispatch(Req q) {
        Handler h = handlers.get(q.path);
        int who = access.getOrDefault(q.path, SESSION);
        if (h == null) h = generalRule(q.path);
        if (h == null) return null;
        if (who != PUBLIC && !signIn(q, who == CLIENT)) {
            return m("status", "2".equals(q.f("api")) ? "helps" : "unauthorized");
        }
        return h.handle(q);
    }

    /** Uploads, and list/save/delete keyed on the file name over the table of the last folder. */
    private Handler generalRule(String path) {
        if (path.startsWith("upload/")) return this::upload;
        String[] parts = path.split("/");
        if (parts.length < 2) return null;
        String name = parts[parts.length - 1], table = parts[parts.length - 2];
        if (name.startsWith("get_")) return q -> list(q, table);
        if (name.startsWith("simpan_")) return q -> save(q, table);
        if (name.startsWith("hapus_")) return q -> delete(q, table);
        return null;
    }

    private boolean signIn(Req q, boolean clientOnly) {
        Map<String, Object> a = null;
        for (Map<String, Object> x : accounts.values()) {
            if (x.get("id_client").equals(q.f("id_client"))) a = x;
        }
        String token = q.f("helps") != null ? q.f("helps") : q.f("token");
        if (a == null || (token == null ? !clientOnly : !token.equals(a.get("token")))) return false;
        if (q.f("id_aplikasi") != null && !q.f("id_aplikasi").equals(a.get("id_aplikasi"))) return false;
        // While its login code is pending, a session reaches only the code's check.
        if (a.containsKey("kode_login") && !q.path.equals("auth/verifikasi_login.php")) return false;
        q.acc = a;
        q.app = (String) a.get("id_aplikasi");
        return true;
    }

    // ---- accounts and setup ----

    private Map<String, Object> newAccount(String email, String nama, String hp, String password, String type) {
        byte[] t = new byte[16];
        random.nextBytes(t);
        StringBuilder token = new StringBuilder();
        for (byte b : t) token.append(String.format("%02x", b));
        Map<String, Object> a = m("email", email, "nama", nama, "no_hp", hp, "password", password, "type", type,
                "id_client", nextClient(), "token", token.toString(), "id_aplikasi", "none",
                "status_premium", "free", "tanggal_berakhir", "");
        accounts.put(email, a);
        return a;
    }

    /** The lowest id no account holds: 1, 2, ... for new accounts besides the seeded ones. */
    private String nextClient() {
        Set<Object> ids = new HashSet<>();
        for (Map<String, Object> a : accounts.values()) ids.add(a.get("id_client"));
        int n = 1;
        while (ids.contains(String.valueOf(n))) n++;
        return String.valueOf(n);
    }

    /** Adds the plan the account holds to a reply. */
    private static Map<String, Object> plan(Map<String, Object> reply, Map<String, Object> a) {
        reply.put("status_premium", a.get("status_premium"));
        reply.put("tanggal_berakhir", a.get("tanggal_berakhir"));
        return reply;
    }

    private static Map<String, Object> session(Map<String, Object> a) {
        return plan(m("status", "ok", "id_client", a.get("id_client"), "id_aplikasi", a.get("id_aplikasi"), "token", a.get("token")), a);
    }

    private Object register(Req q) {
        String email = q.s("email").toLowerCase();
        if (email.isEmpty() || q.s("password").isEmpty() || q.s("nama").isEmpty() || q.s("no_hp").isEmpty()) return m("status", "gagal");
        if (!email.matches(EMAIL)) return m("status", "email_invalid");
        if (accounts.containsKey(email)) return m("status", "email_registered");
        Map<String, Object> a = newAccount(email, q.s("nama"), q.s("no_hp"), q.f("password"), "manual");
        return plan(m("status", "ok", "id_client", a.get("id_client"), "token", a.get("token")), a);
    }

    private Object login(Req q) {
        Map<String, Object> a = accounts.get(q.s("email").toLowerCase());
        if (a != null && "firebase".equals(a.get("type"))) return m("status", "firebase");
        if (a == null || !a.get("password").equals(q.f("password"))) return m("status", "password");
        Map<String, Object> reply = session(a);
        // An account with login verification on gets a fresh code (sent by email, here kept on the
        // account and printed in place of the mail) and must enter it before the session is used.
        if (Boolean.TRUE.equals(a.get("verifikasi_login")) && !"none".equals(a.get("id_aplikasi"))) {
            a.put("kode_login", String.format("%06d", random.nextInt(1000000)));
            System.out.println("stand-in backend: login code for " + a.get("email") + ": " + a.get("kode_login"));
            reply.put("code_login_status", "email");
        }
        return reply;
    }

    private Object verifikasiLogin(Req q) {
        Object kode = q.acc.get("kode_login");
        if (kode == null || !kode.equals(q.s("kode"))) return m("status", "gagal");
        q.acc.remove("kode_login");
        return m("status", "ok");
    }

    /** The Google ID token ("auth") is taken as the Google account's email; a new one signs up. */
    private Object loginFirebase(Req q) {
        String email = q.s("auth").toLowerCase();
        if (!email.matches(EMAIL)) return m("status", "gagal");
        Map<String, Object> a = accounts.get(email);
        if (a == null) a = newAccount(email, email.substring(0, email.indexOf('@')), "", null, "firebase");
        else if ("manual".equals(a.get("type"))) return m("status", "manual");
        return session(a);
    }

    private Object lupaPassword(Req q) {
        Map<String, Object> a = accounts.get(q.s("email").toLowerCase());
        return m("status", a == null ? "gagal" : "firebase".equals(a.get("type")) ? "firebase" : "ok");
    }

    private Object setup(Req q) {
        if (!"none".equals(q.app)) return m("status", "id_exist");
        String pkg = q.s("nama_package").toLowerCase();
        if (q.s("nama_toko").isEmpty() || q.s("nama_aplikasi").isEmpty() || pkg.isEmpty()) return m("status", "gagal");
        List<Map<String, Object>> apps = table("aplikasi");
        if (find(apps, "nama_package", pkg) != null) return m("status", "duplikat");
        String id = String.valueOf(apps.size() + 1);
        apps.add(m("id_aplikasi", id, "id_client", q.acc.get("id_client"), "nama_toko", q.s("nama_toko"),
                "nama_aplikasi", q.s("nama_aplikasi"), "nama_package", pkg, "color_primary", q.s("color_primary"),
                "color_dark", q.s("color_dark"), "color_aksen", q.s("color_aksen"), "terpasang", "0", "tanggal", LocalDate.now().toString()));
        q.acc.put("id_aplikasi", id);
        return m("status", "ok", "id_aplikasi", id);
    }

    /** The store app's status: its record, the plan, and the API quota when the account has one. */
    private Object cekStatusAplikasi(Req q) {
        if (q.acc.containsKey("blocked")) return m("status", "blocked", "blocked", q.acc.get("blocked"));
        if ("none".equals(q.app)) return m("status", "none");
        Map<String, Object> reply = plan(m("status", "ok", "id_aplikasi", q.app, "aplikasi", find(table("aplikasi"), "id_aplikasi", q.app)), q.acc);
        if (q.acc.containsKey("kuota_api")) reply.put("kuota_api", q.acc.get("kuota_api"));
        return reply;
    }

    /**
     * The identity check's state ("get"); it opens a week after the app was set up. The uploaded ID
     * photo (ididentitas_v2, with the applicant's name and position) moves it to 6, awaiting the
     * selfie; the selfie (ididentitas_selfie) to 1, awaiting review.
     */
    private Object idVerifikasi(Req q) {
        Map<String, Object> app = find(table("aplikasi"), "id_aplikasi", q.app);
        String foto = q.f("ididentitas_v2") != null ? q.s("ididentitas_v2") : q.s("ididentitas_selfie");
        if (app != null && find(mine("upload", q), "id_upload", foto) != null) {
            boolean ktp = q.f("ididentitas_v2") != null;
            if (ktp ? q.s("nama_pengaju").length() < 5 : toInt(app.get("status_verifikasi")) != 6) return m("status", "gagal");
            app.put(ktp ? "id_identitas" : "id_selfie", foto);
            if (ktp) app.put("nama_pengaju", q.s("nama_pengaju"));
            if (ktp) app.put("posisi", q.s("posisi"));
            app.put("status_verifikasi", ktp ? 6 : 1);
            return m("status", "ok");
        }
        if (app == null || !"get".equals(q.s("tipe"))) return m("status", "gagal");
        if (LocalDate.parse(str(app.get("tanggal"))).plusWeeks(1).isAfter(LocalDate.now())) return m("status", "waktu");
        return m("status", "ok", "data", m("nama_package", app.get("nama_package"), "verified_id", toInt(app.get("status_verifikasi"))));
    }

    /** Installs the store's app; the caller moves on when the reply holds "Received". */
    private Object sshSetup(Req q) {
        Map<String, Object> app = find(table("aplikasi"), "id_aplikasi", q.app);
        if (app != null) app.put("terpasang", "1");
        return m("status", "ok", "data", list(m("status", app == null ? "failed" : "Received")));
    }

    private Object rajaongkir(String table, String key, String value) {
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> r : table(table)) {
            if (str(r.get(key)).equals(value)) results.add(r);
        }
        return m("rajaongkir", m("results", results));
    }

    // ---- dashboard ----

    private Object badge(Req q) {
        int pesan = 0, notif = 0;
        for (Map<String, Object> c : mine("chat", q)) {
            if (!("c" + q.app).equals(c.get("dari")) && !"dibaca".equals(c.get("status_baca"))) pesan++;
        }
        for (Map<String, Object> n : mine("notif", q)) {
            if ("belum_dibaca".equals(n.get("status"))) notif++;
        }
        return plan(m("status", "ok", "pesan", pesan, "notif", notif), q.acc);
    }

    private Object count(Req q) {
        return plan(m("status", "ok", "data", m("status", "ok", "total_barang", mine("barang", q).size(),
                "total_user", mine("member", q).size(), "total_transaksi", mine("transaksi", q).size())), q.acc);
    }

    /** Orders per day of the month; with full also items per category and orders per state. */
    private Object chart(Req q, boolean full) {
        String month = String.format("%04d-%02d-", toInt(q.s("tahun")), toInt(q.s("bulan")));
        Map<Integer, Integer> days = new TreeMap<>();
        Map<String, Integer> kategori = new LinkedHashMap<>();
        Map<String, Integer> pie = new LinkedHashMap<>();
        for (String k : BAYAR_KEY) pie.put(k, 0);
        for (String k : KIRIM_KEY) if (k != null) pie.put(k, 0);
        for (Map<String, Object> t : mine("transaksi", q)) {
            String tanggal = str(t.get("tanggal"));
            if (!tanggal.startsWith(month)) continue;
            days.merge(toInt(tanggal.substring(8, 10)), 1, Integer::sum);
            int bayar = BAYAR.length, kirim = KIRIM.length;
            for (Map<String, Object> p : items(t)) {
                kategori.merge(str(p.get("nama_kategori")), toInt(p.get("jumlah_barang")), Integer::sum);
                bayar = Math.min(bayar, rank(BAYAR, p.get("status_bayar")));
                kirim = Math.min(kirim, rank(KIRIM, p.get("status_pengiriman")));
            }
            // An order shows its lowest state over its items, as DetailTransaksi does.
            if (bayar < BAYAR.length) pie.merge(BAYAR_KEY[bayar], 1, Integer::sum);
            if (kirim < KIRIM.length && KIRIM_KEY[kirim] != null) pie.merge(KIRIM_KEY[kirim], 1, Integer::sum);
        }
        List<Object> transaksi = new ArrayList<>(), perKategori = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : days.entrySet()) transaksi.add(m("hari", e.getKey(), "total", e.getValue()));
        for (Map.Entry<String, Integer> e : kategori.entrySet()) perKategori.add(m("nama_kategori", e.getKey(), "jumlah_barang", e.getValue()));
        Map<String, Object> reply = m("status", "ok", "transaksi", orNone(transaksi));
        if (full) {
            reply.put("kategori", orNone(perKategori));
            reply.put("data_chart_pie", transaksi.isEmpty() ? orNone(transaksi) : list(pie));
        }
        return reply;
    }

    /**
     * A page of 10 orders from offset "sort", newest first, for one TransaksiActivity tab: 0 unpaid
     * (pending), 1 paid or being confirmed and not yet received, 2 received. Cancelled orders are
     * in none. Each row names the order's first item and counts its items.
     */
    private Object formBarang(Req q) {
        Map<String, Object> barang = find(mine("barang", q), "id_barang", q.f("id_barang"));
        List<Object> varian = new ArrayList<>(), gambar = gambar(q, barang);
        for (Map<String, Object> v : mine("varian", q)) if (barang != null && barang.get("id_barang").equals(v.get("id_barang"))) varian.add(v);
        // A new product's form starts on the first condition. The product form (tipe get_update)
        // reads an empty location list as none; the filter and bulk forms read [{"status":"none"}].
        List<Object> lokasi = new ArrayList<>(mine("alamat", q));
        return m("status", "ok", "barang", list(barang == null ? m("kondisi_barang", "Baru") : barang), "kategori", orNone(new ArrayList<>(mine("kategori", q))),
                "lokasi", "get_update".equals(q.f("tipe")) ? lokasi : orNone(lokasi), "varian", orNone(varian), "gambar", gambar,
                "total", list(m("total", mine("barang", q).size(), "status_premium", q.acc.get("status_premium"))));
    }

    private Object transaksiTab(Req q, int tab) {
        List<Map<String, Object>> orders = new ArrayList<>(mine("transaksi", q));
        orders.sort(Comparator.comparing((Map<String, Object> t) -> str(t.get("tanggal"))).reversed());
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> t : orders) {
            List<Map<String, Object>> items = items(t);
            int bayar = BAYAR.length, kirim = KIRIM.length;
            for (Map<String, Object> p : items) {
                bayar = Math.min(bayar, rank(BAYAR, p.get("status_bayar")));
                kirim = Math.min(kirim, rank(KIRIM, p.get("status_pengiriman")));
            }
            if (items.isEmpty() || bayar >= 3 || kirim >= 5 || tab != (bayar == 0 ? 0 : kirim < 3 ? 1 : 2)) continue;
            rows.add(m("nomor_pembayaran", t.get("nomor_pembayaran"), "nama_barang", items.get(0).get("nama_barang"),
                    "url_gambar_barang", items.get(0).get("url_gambar_barang"), "total", String.valueOf(items.size()),
                    "status_bayar", BAYAR[bayar], "status_pengiriman", KIRIM[kirim]));
        }
        int from = Math.min(toInt(q.s("sort")), rows.size());
        List<Object> page = rows.subList(from, Math.min(from + 10, rows.size()));
        return m("status", "ok", "data", orNone(new ArrayList<>(page)));
    }

    /** Position of a state in the app's order, or past the end when unknown. */
    private static int rank(String[] order, Object state) {
        int i = Arrays.asList(order).indexOf(state);
        return i < 0 ? order.length : i;
    }

    private static List<Map<String, Object>> items(Map<String, Object> order) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object k : (List) order.getOrDefault("keranjang", new ArrayList<>())) {
            items.addAll((List) ((Map) k).getOrDefault("produk", new ArrayList<>()));
        }
        return items;
    }

    /** Marks the listed uploads (URLs or file names; JSON array or comma separated) as reported. */
    private Object listUploaded(Req q) {
        Set<String> names = new HashSet<>(Arrays.asList(q.s("list").replaceAll("[\\[\\]\"\\s]", "").split(",")));
        int n = 0;
        for (Map<String, Object> u : mine("upload", q)) {
            String url = str(u.get("file_name"));
            if (names.contains(url) || names.contains(url.substring(url.lastIndexOf('/') + 1))) {
                u.put("dilaporkan", "1");
                n++;
            }
        }
        return m("status", "ok", "total", n);
    }

    // ---- the main screen's routes ----

    /** Members who chatted, ten from offset "sort": their discussions (one per product) and unread messages. */
    private Object listChatMember(Req q) {
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        Map<String, Set<Object>> diskusi = new HashMap<>();
        for (Map<String, Object> c : mine("chat", q)) {
            String id = str(c.get("id_user"));
            Map<String, Object> u = find(mine("member", q), "id_user", id);
            Map<String, Object> row = rows.computeIfAbsent(id, k -> m("id_user", id, "nama_user", u == null ? id : u.get("nama_user"),
                    "foto_profil", u == null ? "" : u.get("foto_profil"), "total_pesan", 0, "cek_notif", 0));
            diskusi.computeIfAbsent(id, k -> new HashSet<>()).add(c.get("id_barang"));
            row.put("total_pesan", diskusi.get(id).size());
            if (!("c" + q.app).equals(c.get("dari")) && !"dibaca".equals(c.get("status_baca"))) row.put("cek_notif", toInt(row.get("cek_notif")) + 1);
        }
        List<Object> all = new ArrayList<>(rows.values());
        int from = Math.min(toInt(q.s("sort")), all.size());
        return m("status", "ok", "data", orNone(new ArrayList<>(all.subList(from, Math.min(from + 10, all.size())))));
    }

    /** An order as one row per product, each with its keranjang's shipping fields and the order's own. */
    private Object detailTransaksi(Req q) {
        Map<String, Object> t = find(mine("transaksi", q), "nomor_pembayaran", q.f("nomor_pembayaran"));
        List<Object> rows = new ArrayList<>();
        for (Object k : t == null ? list() : (List) t.get("keranjang")) {
            for (Object p : (List) ((Map) k).get("produk")) {
                Map<String, Object> row = new LinkedHashMap<>(t);
                row.putAll((Map) k);
                row.putAll((Map) p);
                row.remove("keranjang");
                row.remove("produk");
                rows.add(row);
            }
        }
        return m("status_trans", rows.isEmpty() ? "none" : "ok", "data_transaksi", rows);
    }

    /** A member with the counts of its unpaid, running and received orders (by their items' lowest state). */
    private Object detailMember(Req q) {
        Map<String, Object> u = find(mine("member", q), "id_user", q.f("id_user"));
        if (u == null) return m("status", "none");
        int invoice = 0, diproses = 0, sukses = 0;
        for (Map<String, Object> t : mine("transaksi", q)) {
            if (!u.get("id_user").equals(t.get("id_user"))) continue;
            int bayar = BAYAR.length, kirim = KIRIM.length;
            for (Map<String, Object> p : items(t)) {
                bayar = Math.min(bayar, rank(BAYAR, p.get("status_bayar")));
                kirim = Math.min(kirim, rank(KIRIM, p.get("status_pengiriman")));
            }
            if (bayar == 0) invoice++;
            else if (kirim == 3 || kirim == 4) sukses++;
            else if (kirim < 3) diproses++;
        }
        // With the store's referral setting, this month's push count, the addresses and the membership levels.
        Map<String, Object> data = new LinkedHashMap<>(u), ref = find(mine("referral", q), "id_aplikasi", q.app);
        data.put("setting_ref", ref == null ? "tidak_aktif" : ref.getOrDefault("status_aktif", "tidak_aktif"));
        data.put("notif", m("total", pushBulanIni(q)));
        List<Object> ship = new ArrayList<>();
        for (Map<String, Object> s : mine("membership", q)) ship.add(m("id_ship", s.get("id_ship"), "nama_ship", s.get("nama_ship")));
        return m("status", "ok", "data", data, "transaksi", list(m("invoice", invoice, "diproses", diproses, "sukses", sukses)),
                "alamat", milik(q, "alamat_member", "id_user", str(u.get("id_user"))), "membership", ship);
    }

    // ---- subscription ----

    /** The price list; a promo price counts until its end date (berakhir) has passed. */
    private Object pricing(Req q) {
        String today = LocalDate.now().toString();
        List<Object> data = new ArrayList<>();
        Map<String, Object> reply = m("status", "ok", "data", data);
        for (Map<String, Object> p : table("paket")) {
            String end = str(p.get("berakhir"));
            boolean promo = end.isEmpty() || end.compareTo(today) >= 0;
            String cut = promo ? str(p.get("harga_potongan")) : "0";
            String deskripsi = promo ? str(p.get("deskripsi_promo")) : "";
            if ("kuota_digi".equals(p.get("id_price"))) {
                reply.put("api_diskon_harga", cut);
                reply.put("api_diskon_deskripsi", deskripsi);
            } else {
                data.add(m("status", "ok", "id_price", p.get("id_price"), "harga_normal", str(p.get("harga_normal")),
                        "harga_potongan", cut, "berakhir", end, "deskripsi_promo", deskripsi));
            }
        }
        return plan(reply, q.acc);
    }

    /** Orders a plan or API quota: makes an unpaid virtual-account record. Nothing marks it paid. */
    private Object pesanLangganan(Req q) {
        int bulan = toInt(q.s("jumlah_bulan")), total = toInt(q.s("total_harga"));
        if (find(table("paket"), "id_price", q.s("nama_paket")) == null || bulan <= 0 || total <= 0) return m("status", "gagal");
        String bank = q.s("bank").toUpperCase();
        if (!Arrays.asList("BRI", "MANDIRI", "BNI").contains(bank)) bank = "BRI";
        List<Map<String, Object>> rows = table("langganan");
        String id = nextId(rows, "id_langganan_va");
        rows.add(m("id_langganan_va", id, "id_aplikasi", q.app, "nama_paket", q.s("nama_paket"), "bulan", String.valueOf(bulan),
                "total_bayar", String.valueOf(total), "expected_amount", String.valueOf(total), "bank_code", bank,
                "account_number", String.format("8808%04d%06d", toInt(q.app), toInt(id)), "status", "pending",
                "tanggal", LocalDate.now().toString(), "tanggal_konfirmasi", "", "nama_pengirim", ""));
        return m("status", "ok", "id_langganan_va", id);
    }

    private Object detailVa(Req q) {
        Map<String, Object> va = find(mine("langganan", q), "id_langganan_va", q.f("id_langganan_va"));
        if (va == null) return m("status", "INVALID");
        return m("status", "ACTIVE", "bank_code", va.get("bank_code"), "account_number", va.get("account_number"),
                "expected_amount", va.get("expected_amount"));
    }

    // ---- uploads ----

    /** Stores each file part and answers with its URL under the key the uploader's caller reads. */
    private Object upload(Req q) {
        String name = q.path.substring("upload/".length()).replaceFirst("\\.php$", "");
        if (q.files.isEmpty()) return m("status", "gagal");
        if (name.equals("icon_browser") && q.files.values().iterator().next().bytes.length > 500 * 1024) return m("status", "tobig");
        Map<String, Object> reply = m("status", "ok");
        List<Object> urls = new ArrayList<>();
        List<Map<String, Object>> rows = table("upload");
        for (Map.Entry<String, Upload> e : q.files.entrySet()) {
            String id = nextId(rows, "id_upload");
            String file = id + "_" + e.getValue().name.replaceAll("[^A-Za-z0-9._-]", "_");
            String url = httpsBase + "upload/files/" + file;
            files.put(file, e.getValue().bytes);
            rows.add(m("id_upload", id, "id_aplikasi", q.app, "id_client", q.acc.get("id_client"), "endpoint", name, "file_name", url));
            urls.add(url);
            if (name.equals("add_branding_kerangka")) reply.put(e.getKey().equals("filename1") ? "path_akun" : "path_header", url);
            if (name.equals("simpan_identitas") && !reply.containsKey("id")) reply.put("id", id);
        }
        switch (name) {
            case "add_onboard": reply.put("data", urls); break;
            case "add_kostum": reply.put("url_file", urls.get(0)); break;
            case "add_rekening": case "add_struk_img": reply.put("path", urls.get(0)); break;
            case "add_branding_kerangka": case "simpan_identitas": break;
            default: reply.put("file_name", urls.get(0));
        }
        if (q.f("tipe") != null) reply.put("tipe", q.f("tipe"));
        return reply;
    }

    // ---- the general rule ----

    private Object list(Req q, String table) {
        List<Object> found = new ArrayList<>();
        next:
        for (Map<String, Object> r : mine(table, q)) {
            for (Map.Entry<String, String> e : q.f.entrySet()) {
                String k = e.getKey();
                if (!SESSION_FIELDS.contains(k) && !k.equals("sort") && r.containsKey(k) && !str(r.get(k)).equals(e.getValue())) continue next;
            }
            found.add(r);
        }
        return found.isEmpty() ? m("status", "none", "data", orNone(found)) : m("status", "ok", "data", found);
    }

    private Object save(Req q, String table) {
        String key = ID_FIELD.getOrDefault(table, "id_" + table);
        Map<String, Object> rec = find(mine(table, q), key, q.f(key));
        if (rec == null) {
            rec = m(key, nextId(table(table), key), "id_aplikasi", q.app);
            table(table).add(rec);
        }
        for (Map.Entry<String, String> e : q.f.entrySet()) {
            if (!SESSION_FIELDS.contains(e.getKey()) && !e.getKey().equals(key)) rec.put(e.getKey(), e.getValue());
        }
        return m("status", "ok", key, rec.get(key), "data", list(m("status", "ok", key, rec.get(key))));
    }

    private Object delete(Req q, String table) {
        String key = ID_FIELD.getOrDefault(table, "id_" + table);
        Map<String, Object> rec = find(mine(table, q), key, q.f(key));
        if (rec == null) return m("status", "gagal", "data", list(m("status", "gagal")));
        table(table).remove(rec);
        return m("status", "ok", "data", list(m("status", "ok")));
    }

    /** Kinds the picker searches, by its urutan: table, id field, name field (and a field's value the records must have). */
    static final String[][] CARI = {null, {"barang", "id_barang", "nama_barang"}, {"kategori", "id_kategori", "nama_kategori"},
            {"kostum", "id_page", "nama_page"}, {"alamat", "id_origin", "nama_pengirim"}, {"tampilan", "id_tampilan", "nama_tampilan", "tipe_tampilan", "digital"},
            {"membership", "id_ship", "nama_ship"}};

    /** The caller's records of one kind whose name holds the query; request_detail adds price, stock and image. */
    private Object cariData(Req q) {
        int urutan = toInt(q.s("urutan"));
        if (urutan < 1 || urutan >= CARI.length) return m("status", "gagal");
        String[] kind = CARI[urutan];
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> r : mine(kind[0], q)) {
            if (!str(r.get(kind[2])).toLowerCase().contains(q.s("query").toLowerCase())) continue;
            if (kind.length > 3 && !kind[4].equals(r.get(kind[3]))) continue;
            Map<String, Object> row = m("id", r.get(kind[1]), "nama", r.get(kind[2]));
            if ("true".equals(q.f("request_detail"))) {
                row.put("harga_barang", r.get("harga_barang"));
                row.put("stok_barang", r.get("stok_barang"));
                row.put("url_gambar_barang", r.get("url_gambar_barang"));
            }
            found.add(row);
        }
        return m("status", found.isEmpty() ? "none" : "ok", "data", found);
    }

    // ---- products ----

    /**
     * Saves the product form (an empty id_barang adds one): the columns take the form's names, and
     * a sent list_varian replaces the product's variants ("none" removes them).
     */
    private Object updateBarang(Req q) {
        boolean baru = find(mine("barang", q), "id_barang", q.f("id_barang")) == null;
        q.f.put("stok_barang", q.s("jumlah_stok"));
        q.f.put("kondisi_barang", q.s("kondisi"));
        if (q.f.containsKey("grosir")) q.f.put("harga_grosir", q.f.remove("grosir"));
        String varian = q.f.remove("list_varian");
        Map<String, Object> reply = (Map<String, Object>) save(q, "barang");
        Map<String, Object> b = find(mine("barang", q), "id_barang", str(reply.get("id_barang")));
        if (baru) {
            b.put("dihapus", "0");
            b.put("tanggal", LocalDate.now().toString());
        }
        if (varian != null) {
            table("varian").removeIf(v -> q.app.equals(v.get("id_aplikasi")) && b.get("id_barang").equals(v.get("id_barang")));
            for (Object o : "none".equals(varian) ? list() : (List) Json.parse(varian)) {
                Map<String, Object> v = (Map<String, Object>) o;
                table("varian").add(m("id_varian", nextId(table("varian"), "id_varian"), "id_aplikasi", q.app, "id_barang", b.get("id_barang"),
                        "judul_varian", v.get("tit"), "harga_varian", v.get("har"), "stok_varian", v.get("sto"), "multi_varian", v.get("mul"),
                        "opsi_varian", v.get("ops"), "tipe_var", v.get("tipe_var"), "harga_asli_varian", v.getOrDefault("hasl", 0)));
            }
        }
        return reply;
    }

    /** The product's images: the main one (url_gambar_barang) first, then the others by id. */
    private List<Object> gambar(Req q, Map<String, Object> barang) {
        List<Object> gambar = new ArrayList<>();
        if (barang == null) return gambar;
        if (!str(barang.get("url_gambar_barang")).isEmpty()) gambar.add(m("url_gambar_barang", barang.get("url_gambar_barang")));
        for (Map<String, Object> g : mine("gambar", q)) if (barang.get("id_barang").equals(g.get("id_barang"))) gambar.add(g);
        return gambar;
    }

    /**
     * A page of 6 products from offset "sort", found by name (cari) or by category or shipping
     * origin (tipe_filter, id), in the order of sort_layout (BarangFragment's list of sorts). The
     * table keeps products in the order they were added or bumped, so the newest come last.
     */
    private Object listBarang(Req q) {
        List<Map<String, Object>> rows = new ArrayList<>(mine("barang", q));
        java.util.Collections.reverse(rows);
        String cari = q.s("cari").toLowerCase(), filter = q.s("tipe_filter");
        rows.removeIf(b -> !str(b.get("nama_barang")).toLowerCase().contains(cari)
                || !filter.isEmpty() && !q.s("id").equals(str(b.get(filter.equals("lokasi") ? "id_origin" : "id_kategori"))));
        int sort = toInt(q.s("sort_layout"));
        String[] by = {null, null, "harga_barang", "harga_barang", "berat", "berat", "stok_barang", "stok_barang"};
        if (sort == 1) {
            java.util.Collections.reverse(rows);
        } else if (sort >= 2 && sort <= 7) {
            Comparator<Map<String, Object>> c = Comparator.comparingInt(b -> toInt(b.get(by[sort])));
            rows.sort(sort % 2 == 0 ? c.reversed() : c);
        } else if (sort == 8 || sort == 9) {
            rows.removeIf(b -> !(sort == 8 ? "Baru" : "Bekas").equals(b.get("kondisi_barang")));
        } else if (sort == 10) {
            rows.removeIf(b -> !"2".equals(str(b.get("dihapus"))));
        }
        int from = Math.min(toInt(q.s("sort")), rows.size());
        List<Object> page = new ArrayList<>(rows.subList(from, Math.min(from + 6, rows.size())));
        return m("status", page.isEmpty() ? "none" : "ok", "data", orNone(page));
    }

    /** Hides a product from the store (dihapus 2) or shows it again; a product over the quota (3) stays. */
    private Object hideBarang(Req q) {
        Map<String, Object> b = find(mine("barang", q), "id_barang", q.f("id_barang"));
        if (b == null || "3".equals(str(b.get("dihapus"))) || !q.s("action").matches("hide|show")) return m("status", "gagal");
        b.put("dihapus", q.s("action").equals("hide") ? "2" : "0");
        return m("status", "ok");
    }

    /** Bumps a product to the top of the newest-first list. */
    private Object naikkanBarang(Req q) {
        Map<String, Object> b = find(mine("barang", q), "id_barang", q.f("id_barang"));
        if (b == null) return m("status", "gagal");
        table("barang").remove(b);
        table("barang").add(b);
        return m("status", "ok");
    }

    /** Records an uploaded image: tipe utama is the main image, item adds one, an id_gambar_barang replaces that one. */
    private Object updateFoto(Req q) {
        Map<String, Object> b = find(mine("barang", q), "id_barang", q.f("id_barang"));
        if (b == null || q.s("nama_file").isEmpty()) return m("status", "gagal");
        if (q.s("tipe").equals("utama")) {
            b.put("url_gambar_barang", q.s("nama_file"));
            return m("status", "ok");
        }
        Map<String, Object> g = find(mine("gambar", q), "id_gambar_barang", q.f("id_gambar_barang"));
        if (g == null) {
            g = m("id_gambar_barang", nextId(table("gambar"), "id_gambar_barang"), "id_aplikasi", q.app, "id_barang", b.get("id_barang"));
            table("gambar").add(g);
        }
        g.put("url_gambar_barang", q.s("nama_file"));
        return m("status", "ok");
    }

    private Object listVoucherProduk(Req q) {
        List<Object> codes = new ArrayList<>();
        for (Map<String, Object> v : mine("voucher_produk", q)) if (q.s("id_barang").equals(v.get("id_barang"))) codes.add(v);
        return m("status", codes.isEmpty() ? "none" : "ok", "list_voucher", codes);
    }

    /** The products of the id_barang JSON array, the caller's only. */
    private List<Map<String, Object>> bulk(Req q) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object id : (List) Json.parse(q.s("id_barang").isEmpty() ? "[]" : q.s("id_barang"))) {
            Map<String, Object> b = find(mine("barang", q), "id_barang", str(id));
            if (b != null) found.add(b);
        }
        return found;
    }

    /** Sets the sent fields on each product; setting_barang's keys are merged into each product's own. */
    private Object bulkUpdate(Req q) {
        List<Map<String, Object>> found = bulk(q);
        if (found.isEmpty()) return m("status", "gagal");
        String[][] names = {{"jumlah_stok", "stok_barang"}, {"kondisi", "kondisi_barang"}, {"grosir", "harga_grosir"}};
        for (Map<String, Object> b : found) {
            for (Map.Entry<String, String> e : q.f.entrySet()) {
                String k = e.getKey();
                if (SESSION_FIELDS.contains(k) || k.equals("id_barang")) continue;
                for (String[] n : names) if (n[0].equals(k)) k = n[1];
                if (k.equals("visibilitas")) {
                    if (!"3".equals(str(b.get("dihapus")))) b.put("dihapus", e.getValue().equals("hide") ? "2" : "0");
                } else if (k.equals("setting_barang")) {
                    String own = str(b.get("setting_barang"));
                    Map<String, Object> setting = own.startsWith("{") ? (Map<String, Object>) Json.parse(own) : m();
                    setting.putAll((Map<String, Object>) Json.parse(e.getValue()));
                    b.put(k, Json.write(setting));
                } else {
                    b.put(k, e.getValue());
                }
            }
        }
        return m("status", "ok");
    }

    private Object hapusBulk(Req q) {
        List<Map<String, Object>> found = bulk(q);
        table("barang").removeAll(found);
        return m("status", found.isEmpty() ? "gagal" : "ok");
    }

    /** A product with its category's name, its shipping origin's couriers, images and variants. */
    private Object detailProduk(Req q) {
        Map<String, Object> b = find(mine("barang", q), "id_barang", q.f("id_barang"));
        if (b == null) return m("status", "none", "data", list(m("status", "none")));
        Map<String, Object> row = new LinkedHashMap<>(b);
        Map<String, Object> kategori = find(mine("kategori", q), "id_kategori", str(b.get("id_kategori")));
        row.put("nama_kategori", kategori == null ? "" : kategori.get("nama_kategori"));
        Map<String, Object> origin = find(mine("alamat", q), "id_origin", str(b.get("id_origin")));
        List<Object> ekspedisi = new ArrayList<>(), varian = new ArrayList<>();
        for (String kurir : new String[]{"jne", "tiki", "pos", "jnt", "sicepat"}) {
            if (origin != null && origin.containsKey(kurir)) ekspedisi.add(m("nama_ekspedisi", kurir.toUpperCase()));
        }
        for (Map<String, Object> v : mine("varian", q)) if (b.get("id_barang").equals(v.get("id_barang"))) varian.add(v);
        return m("status", "ok", "data", list(row), "ekspedisi", ekspedisi, "gambar", gambar(q, b), "varian", orNone(varian));
    }

    /** Adds or updates a category; an uploaded image's nama_file becomes its gambar_kategori. */
    private Object simpanKategori(Req q) {
        if (q.f.containsKey("nama_file")) q.f.put("gambar_kategori", q.f.remove("nama_file"));
        if (q.s("nama_kategori").isEmpty()) return m("status", "gagal");
        return save(q, "kategori");
    }

    /** DataSearchAdvance: 10 of one kind (tipe_cari) from offset "page", by name, newest (last added) first or by price. */
    private Object cariDataAdvance(Req q) {
        List<String> kinds = Arrays.asList("", "PRODUK", "KATEGORI", "KOSTUM_HALAMAN", "LOKASI_PENGIRIMAN", "WIDGET_DIGTAL", "MEMBERSHIP");
        int urutan = kinds.indexOf(q.s("tipe_cari"));
        if (urutan < 1) return m("status", "gagal");
        String[] kind = CARI[urutan];
        List<Map<String, Object>> rows = new ArrayList<>(mine(kind[0], q));
        rows.removeIf(r -> !str(r.get(kind[2])).toLowerCase().contains(q.s("query").toLowerCase()));
        if (!q.s("sort").equals("terlama")) java.util.Collections.reverse(rows);
        if (q.s("sort").matches("termahal|termurah")) {
            Comparator<Map<String, Object>> c = Comparator.comparingInt(r -> toInt(r.get("harga_barang")));
            rows.sort(q.s("sort").equals("termahal") ? c.reversed() : c);
        }
        List<Object> found = new ArrayList<>();
        int from = Math.min(toInt(q.s("page")), rows.size());
        for (Map<String, Object> r : rows.subList(from, Math.min(from + 10, rows.size()))) {
            Map<String, Object> row = m("id", r.get(kind[1]), "nama", r.get(kind[2]));
            if (urutan == 1) {
                row.put("gambar_item", r.get("url_gambar_barang"));
                row.put("harga_barang", r.get("harga_barang"));
                row.put("stok_barang", r.get("stok_barang"));
            } else if (urutan == 2) {
                row.put("gambar_item", str(r.get("gambar_kategori")).isEmpty() ? "null" : r.get("gambar_kategori"));
            }
            found.add(row);
        }
        return m("status", found.isEmpty() ? "none" : "ok", "data", found);
    }

    // ---- transactions ----

    /** The caller's order named by nomor_pembayaran, or null. */
    private Map<String, Object> pesanan(Req q) {
        return find(mine("transaksi", q), "nomor_pembayaran", q.f("nomor_pembayaran"));
    }

    /** The caller's cart with that number, in any order. */
    private Map<String, Object> keranjang(Req q, String nomor) {
        for (Map<String, Object> t : mine("transaksi", q)) {
            for (Object k : (List) t.get("keranjang")) {
                if (nomor.equals(str(((Map) k).get("nomor_keranjang")))) return (Map) k;
            }
        }
        return null;
    }

    /** An order's lowest payment and delivery state over its items, as ranks in BAYAR and KIRIM. */
    private static int[] tahap(Map<String, Object> t) {
        int bayar = BAYAR.length, kirim = KIRIM.length;
        for (Map<String, Object> p : items(t)) {
            bayar = Math.min(bayar, rank(BAYAR, p.get("status_bayar")));
            kirim = Math.min(kirim, rank(KIRIM, p.get("status_pengiriman")));
        }
        return new int[]{bayar, kirim};
    }

    /** Cancelled as the transaction tabs see it: no item's payment or delivery is still running. */
    private static boolean batal(Map<String, Object> t) {
        int[] s = tahap(t);
        return s[0] >= 3 || s[1] >= 5;
    }

    /** Rank of a state written in any case ("di batalkan"), or past the end. */
    private static int peringkat(String[] order, String state) {
        for (int i = 0; i < order.length; i++) if (order[i].equalsIgnoreCase(state)) return i;
        return order.length;
    }

    /** The caller's orders that hold items, newest first. */
    private List<Map<String, Object>> pesananTerbaru(Req q) {
        List<Map<String, Object>> orders = new ArrayList<>(mine("transaksi", q));
        orders.removeIf(t -> items(t).isEmpty());
        orders.sort(Comparator.comparing((Map<String, Object> t) -> str(t.get("tanggal"))).reversed());
        return orders;
    }

    /** An order as the transaction lists show it: its first item, the item count and its lowest states. */
    private static Map<String, Object> baris(Map<String, Object> t) {
        List<Map<String, Object>> items = items(t);
        int[] s = tahap(t);
        return m("nomor_pembayaran", t.get("nomor_pembayaran"), "nama_barang", items.get(0).get("nama_barang"),
                "url_gambar_barang", items.get(0).get("url_gambar_barang"), "total", String.valueOf(items.size()),
                "status_bayar", BAYAR[Math.min(s[0], 3)], "status_pengiriman", KIRIM[Math.min(s[1], 5)], "tanggal_buat", t.get("tanggal"));
    }

    /** The text a search looks in: 0 payment number, 1 item names, 2 member name, 3 item notes. */
    private String bidang(Req q, Map<String, Object> t, int posisi) {
        if (posisi == 0) return str(t.get("nomor_pembayaran"));
        if (posisi == 2) {
            Map<String, Object> u = find(mine("member", q), "id_user", str(t.get("id_user")));
            return u == null ? "" : str(u.get("nama_user"));
        }
        StringBuilder teks = new StringBuilder();
        for (Map<String, Object> p : items(t)) teks.append(p.get(posisi == 1 ? "nama_barang" : "catatan")).append('\n');
        return teks.toString();
    }

    private boolean cocok(Req q, Map<String, Object> t, String cari, int... posisi) {
        for (int i : posisi) if (bidang(q, t, i).toLowerCase().contains(cari.toLowerCase())) return true;
        return false;
    }

    /** Quick search in one tab (tipe is its title) by payment number, item name or member name. */
    private Object cariPesanan(Req q) {
        int tab = Arrays.asList("Tagihan", "Proses", "Selesai").indexOf(q.s("tipe"));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> t : pesananTerbaru(q)) {
            int[] s = tahap(t);
            if (!batal(t) && tab == (s[0] == 0 ? 0 : s[1] < 3 ? 1 : 2) && cocok(q, t, q.s("cari"), 0, 1, 2)) rows.add(baris(t));
        }
        return m("status", "ok", "data", orNone(rows));
    }

    /**
     * DialogFilterTransaksi: a query in one field (posisi_tipe_query), digital or physical goods, a state
     * (posisi_status_transaksi: 0 any, 1-3 payment pending, confirming, paid, 4-7 delivery processed,
     * sent, received, done, 8 cancelled) and a range of order dates.
     */
    private Object filterPesanan(Req q) {
        int status = toInt(q.s("posisi_status_transaksi"));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> t : pesananTerbaru(q)) {
            int[] s = tahap(t);
            boolean digital = false;
            for (Object k : (List) t.get("keranjang")) digital |= "PRODUK DIGITAL".equals(((Map) k).get("ekspedisi"));
            String hari = str(t.get("tanggal")).replaceFirst(" .*", "");
            if ((!q.f.containsKey("query") || cocok(q, t, q.s("query"), toInt(q.s("posisi_tipe_query"))))
                    && (!q.f.containsKey("filter_jenis") || q.s("filter_jenis").equals(digital ? "digital" : "fisik"))
                    && (status == 0 || (status == 8 ? batal(t) : !batal(t) && (status <= 3 ? s[0] == status - 1 : s[1] == status - 3)))
                    && (!q.f.containsKey("tgl_awal") || hari.compareTo(q.s("tgl_awal")) >= 0 && hari.compareTo(q.s("tgl_akhir")) <= 0)) {
                rows.add(baris(t));
            }
        }
        return rows.isEmpty() ? m("status", "none") : m("status", "ok", "data", rows);
    }

    /** Cancelled orders, newest first: ten from offset sort, or with cari all those that match it. */
    private Object halamanBatal(Req q, boolean cari) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> t : pesananTerbaru(q)) {
            if (batal(t) && (!cari || cocok(q, t, q.s("cari"), 0, 1, 2))) rows.add(baris(t));
        }
        int from = cari ? 0 : Math.min(toInt(q.s("sort")), rows.size());
        return m("status", "ok", "data", orNone(new ArrayList<>(rows.subList(from, cari ? rows.size() : Math.min(from + 10, rows.size())))));
    }

    private List<Map<String, Object>> cashbackPesanan(Req q, String nomor) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> c : mine("cashback", q)) if (nomor.equals(str(c.get("nomor_pembayaran")))) found.add(c);
        return found;
    }

    /** Cashback in one state (belum_terima, diterima) summed per order, newest first, ten from offset sort. */
    private Object riwayatCashback(Req q, String status) {
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        List<Map<String, Object>> all = new ArrayList<>(mine("cashback", q));
        all.sort(Comparator.comparing((Map<String, Object> c) -> str(c.get("tanggal_dibuat"))).reversed());
        for (Map<String, Object> c : all) {
            if (!status.equals(c.get("status"))) continue;
            Map<String, Object> row = rows.computeIfAbsent(str(c.get("nomor_pembayaran")), k -> m("nomor_pembayaran", k, "hasil_cashback", 0,
                    "status", status, "tanggal_dibuat", c.get("tanggal_dibuat"), "tanggal_selesai", c.get("tanggal_selesai")));
            row.put("hasil_cashback", toInt(row.get("hasil_cashback")) + toInt(c.get("hasil_cashback")));
        }
        List<Object> list = new ArrayList<>(rows.values());
        int from = Math.min(toInt(q.s("sort")), list.size());
        return m("status", "ok", "data", orNone(new ArrayList<>(list.subList(from, Math.min(from + 10, list.size())))));
    }

    /** The order detail with its cashback, membership lines and shipping address, and the times the auto-cancel counts from. */
    private Object detailPesanan(Req q) {
        Map<String, Object> reply = (Map<String, Object>) detailTransaksi(q);
        Map<String, Object> t = pesanan(q);
        if (t == null) return reply;
        for (Object row : (List) reply.get("data_transaksi")) {
            ((Map) row).put("tgl_trans", t.get("tanggal"));
            ((Map) row).put("tgl_skrng", now());
        }
        List<Object> cashback = new ArrayList<>(cashbackPesanan(q, str(t.get("nomor_pembayaran"))));
        List<Object> membership = (List) t.getOrDefault("membership", new ArrayList<>());
        reply.put("status_cashback", cashback.isEmpty() ? "none" : "ok");
        reply.put("data_cashback", cashback);
        reply.put("status_membership", membership.isEmpty() ? "none" : "ok");
        reply.put("data_membership", membership);
        reply.put("status_alamat", t.containsKey("alamat") ? "ok" : "none");
        reply.put("data_alamat", t.getOrDefault("alamat", m()));
        return reply;
    }

    /**
     * An action button of DetailTransaksi; posisi is the button's index. Ekspedisi: 0 and 1 confirm the
     * payment, 2-5 move the delivery to diproses, dikirim, diterima, selesai. COD: 0 diproses, 1 dikirim,
     * 2 payment Lunas, 3 selesai. Cancelled items keep their state.
     */
    private Object ubahStatusPesanan(Req q) {
        Map<String, Object> t = pesanan(q);
        int posisi = toInt(q.s("posisi"));
        boolean cod = q.s("tipe_transaksi").equals("cod");
        if (t == null || posisi < 0 || posisi > (cod ? 3 : 5)) return m("status", "gagal");
        boolean bayar = cod ? posisi == 2 : posisi <= 1;
        String status = bayar ? BAYAR[2] : KIRIM[cod ? (posisi == 3 ? 4 : posisi + 1) : posisi - 1];
        for (Map<String, Object> p : items(t)) {
            if (!BAYAR[3].equals(p.get("status_bayar")) && !KIRIM[5].equals(p.get("status_pengiriman"))) {
                p.put(bayar ? "status_bayar" : "status_pengiriman", status);
            }
        }
        return m("status", "ok");
    }

    /** The signed membership amounts an order's total holds (as DetailTransaksi adds them), or those of one kind. */
    private static int membership(Map<String, Object> t, String kind) {
        int total = 0;
        for (Object o : (List) t.getOrDefault("membership", new ArrayList<>())) {
            String tipe = str(((Map) o).get("tipe_helper"));
            if (kind == null ? !tipe.equals("reseller_biasa") : tipe.equals(kind)) {
                total += ("tambah".equals(((Map) o).get("tipe_hitung")) ? 1 : -1) * toInt(((Map) o).get("jumlah"));
            }
        }
        return total;
    }

    /** What the buyer pays: items, shipping, unique code, less the voucher, with the membership lines. */
    private static int totalBayar(Map<String, Object> t) {
        int total = toInt(t.get("otomatis")) - toInt(t.get("potongan")) + membership(t, null);
        for (Object k : (List) t.get("keranjang")) total += toInt(((Map) k).get("ongkos_kirim"));
        for (Map<String, Object> p : items(t)) total += toInt(p.get("total_harga"));
        return total;
    }

    /** How the buyer paid: the order's lines with its unique code and voucher, its membership total and the transfer proof. */
    private Object buktiPesanan(Req q) {
        Map<String, Object> t = pesanan(q);
        if (t == null) return m("status", "none");
        List<Object> otomatis = new ArrayList<>();
        for (Object k : (List) t.get("keranjang")) {
            for (Object p : (List) ((Map) k).get("produk")) {
                otomatis.add(m("nomor_keranjang", ((Map) k).get("nomor_keranjang"), "ongkos_kirim", ((Map) k).get("ongkos_kirim"),
                        "total_harga", ((Map) p).get("total_harga"), "otomatis", toInt(t.get("otomatis")), "potongan", toInt(t.get("potongan")),
                        "bank_penerima", t.get("bank_penerima")));
            }
        }
        int membership = membership(t, null);
        return m("status", "ok", "otomatis", otomatis, "membership", m("status", membership == 0 ? "none" : "ok", "total", membership),
                "manual", list(t.getOrDefault("bukti", m("status", "none"))));
    }

    /** The receipt number of one item (tipe_resi produk, nomor its id_transaksi) or of a cart's items (keranjang, nomor its id_origin). */
    private Object simpanResi(Req q) {
        Map<String, Object> t = pesanan(q);
        boolean perKeranjang = q.s("tipe_resi").equals("keranjang");
        int n = 0;
        for (Object k : t == null || q.s("resi").isEmpty() ? list() : (List) t.get("keranjang")) {
            for (Object p : (List) ((Map) k).get("produk")) {
                Map owner = perKeranjang ? (Map) k : (Map) p;
                if (q.s("nomor").equals(str(owner.get(perKeranjang ? "id_origin" : "id_transaksi")))) {
                    ((Map) p).put("nomor_resi", q.s("resi"));
                    n++;
                }
            }
        }
        return m("status", n > 0 ? "ok" : "gagal");
    }

    /** The courier's tracking of a receipt number in RajaOngkir's waybill shape; code 400 for one the stand-in doesn't hold. */
    private Object lacakResi(Req q) {
        for (Map<String, Object> r : table("resi")) {
            if (q.s("resi").equals(r.get("resi")) && q.s("ekspedisi").equals(r.get("ekspedisi"))) {
                return m("rajaongkir", m("status", m("code", 200, "description", "OK"), "result", m("manifest", r.get("manifest"))));
            }
        }
        return m("rajaongkir", m("status", m("code", 400, "description", "Invalid waybill")));
    }

    /** DialogEditTransaksi: the payment and delivery state of every item, the voucher discount and the address's postal code. */
    private Object editPesanan(Req q) {
        Map<String, Object> t = pesanan(q);
        int bayar = peringkat(BAYAR, q.s("bayar")), kirim = peringkat(KIRIM, q.s("kirim"));
        if (t == null || bayar == BAYAR.length || kirim == KIRIM.length) return m("status", "gagal");
        for (Map<String, Object> p : items(t)) {
            p.put("status_bayar", BAYAR[bayar]);
            p.put("status_pengiriman", KIRIM[kirim]);
        }
        if (q.f.containsKey("potongan")) t.put("potongan", toInt(q.s("potongan")));
        Map<String, Object> alamat = (Map) t.get("alamat");
        if (q.f.containsKey("kode_pos") && alamat != null && q.s("id_alamat").equals(str(alamat.get("id_alamat")))) {
            alamat.put("kode_pos", q.s("kode_pos"));
        }
        return m("status", "ok");
    }

    /** A cart's item lines, each with the cart's courier and shipping fee (id_keranjang is the cart number). */
    private Object keranjangUntukEdit(Req q) {
        Map<String, Object> k = keranjang(q, q.s("id_keranjang"));
        List<Object> rows = new ArrayList<>();
        for (Object p : k == null ? list() : (List) k.get("produk")) {
            Map<String, Object> row = new LinkedHashMap<>((Map) p);
            row.put("ekspedisi", k.get("ekspedisi"));
            row.put("ongkos_kirim", k.get("ongkos_kirim"));
            rows.add(row);
        }
        return m("status", "ok", "list_produk", orNone(rows));
    }

    /** Saves a cart's courier, shipping fee and item lines (data_produk: id_transaksi, jumlah, total_harga, catatan, harga_modal). */
    private Object editKeranjang(Req q) {
        Map<String, Object> k = keranjang(q, q.s("id_keranjang"));
        Object lines;
        try {
            lines = Json.parse(q.s("data_produk"));
        } catch (IllegalArgumentException e) {
            lines = null;
        }
        if (k == null || !(lines instanceof List) || q.s("nama_ekspedisi").isEmpty()) return m("status", "gagal");
        k.put("ekspedisi", q.s("nama_ekspedisi"));
        k.put("ongkos_kirim", toInt(q.s("ongkos_kirim")));
        for (Object o : (List) lines) {
            Map<String, Object> p = find((List) k.get("produk"), "id_transaksi", str(((Map) o).get("id_transaksi")));
            if (p == null) continue;
            p.put("jumlah_barang", toInt(((Map) o).get("jumlah")));
            p.put("total_harga", toInt(((Map) o).get("total_harga")));
            p.put("catatan", str(((Map) o).get("catatan")));
            p.put("harga_modal", toInt(((Map) o).get("harga_modal")));
        }
        return m("status", "ok");
    }

    /** The shipping fee of a manual COD cart; with it set the order goes into processing. */
    private Object ongkirCod(Req q) {
        Map<String, Object> t = pesanan(q);
        Map<String, Object> k = keranjang(q, q.s("nomor_keranjang"));
        if (t == null || k == null || !((List) t.get("keranjang")).contains(k) || toInt(q.s("ongkir")) <= 0) return m("status", "gagal");
        k.put("ongkos_kirim", toInt(q.s("ongkir")));
        for (Object p : (List) k.get("produk")) ((Map) p).put("status_pengiriman", KIRIM[1]);
        return m("status", "ok");
    }

    /** Adds to a member's balance (jumlah_saldo) with a transaction line in its balance history (mutasi_saldo); false for an unknown member. */
    private boolean kreditSaldo(Req q, String idUser, int jumlah, String info) {
        Map<String, Object> u = find(mine("member", q), "id_user", idUser);
        if (u == null) return false;
        mutasi(q, u, jumlah, "transaksi", info, "");
        return true;
    }

    /** Credits the member once with the order's COD reseller margin. */
    private Object marginCod(Req q) {
        Map<String, Object> t = pesanan(q);
        int margin = t == null ? 0 : membership(t, "reseller_cod");
        if (margin <= 0) return m("status", "gagal");
        if ("1".equals(t.get("margin_dikonfirmasi"))) return m("status", "duplikat");
        if (!kreditSaldo(q, str(t.get("id_user")), margin, "Margin COD #" + t.get("nomor_pembayaran"))) return m("status", "gagal");
        t.put("margin_dikonfirmasi", "1");
        return m("status", "ok");
    }

    /** Pays a finished order's pending cashback into the member's balance. */
    private Object konfirmasiCashback(Req q) {
        Map<String, Object> t = pesanan(q);
        if (t == null || tahap(t)[0] != 2 || tahap(t)[1] != 4) return m("status", "gagal");
        int jumlah = 0;
        List<Map<String, Object>> belum = cashbackPesanan(q, str(t.get("nomor_pembayaran")));
        belum.removeIf(c -> !"belum_terima".equals(c.get("status")));
        for (Map<String, Object> c : belum) jumlah += toInt(c.get("hasil_cashback"));
        if (jumlah <= 0 || !kreditSaldo(q, str(t.get("id_user")), jumlah, "Cashback #" + t.get("nomor_pembayaran"))) return m("status", "gagal");
        for (Map<String, Object> c : belum) {
            c.put("status", "diterima");
            c.put("tanggal_selesai", now());
        }
        return m("status", "ok");
    }

    /**
     * Cancels every item of an order; with jumlah it also refunds that to the member's balance, when it
     * is what the order costs. Replies status_saldo (ok, none, no_match, gagal, already_cancel) and status_transaksi.
     */
    private Object batalkanPesanan(Req q) {
        Map<String, Object> t = pesanan(q);
        if (t == null) return m("status_saldo", "none", "status_transaksi", "gagal");
        if (batal(t)) return m("status_saldo", "already_cancel", "status_transaksi", "gagal");
        String saldo = "none";
        if (q.f.containsKey("jumlah")) {
            if (toInt(q.s("jumlah")) != totalBayar(t)) return m("status_saldo", "no_match", "status_transaksi", "gagal");
            if (!kreditSaldo(q, str(t.get("id_user")), totalBayar(t), "Pengembalian dana #" + t.get("nomor_pembayaran"))) {
                return m("status_saldo", "gagal", "status_transaksi", "gagal");
            }
            saldo = "ok";
        }
        for (Map<String, Object> p : items(t)) {
            p.put("status_bayar", BAYAR[3]);
            p.put("status_pengiriman", KIRIM[5]);
        }
        return m("status_saldo", saldo, "status_transaksi", "ok");
    }

    /**
     * Hands a paid, unprocessed order to the store's PPOB provider. The provider can't be reached from
     * here: each item's request goes into the order's API history and the items count as processed.
     */
    private Object prosesPpob(Req q) {
        Map<String, Object> t = pesanan(q);
        if (t == null) return m("status", "gagal");
        if (tahap(t)[0] != 2 || tahap(t)[1] != 0) return m("status", "wrong_status");
        for (Map<String, Object> p : items(t)) {
            p.put("status_pengiriman", KIRIM[1]);
            table("history_api").add(m("id_aplikasi", q.app, "nomor_pembayaran", t.get("nomor_pembayaran"), "id_transaksi", p.get("id_transaksi"),
                    "respons_code", "", "url", "proses_ppob", "tanggal", now(), "tipe_callback", "request",
                    "data_diterima", Json.write(m("ref_id", p.get("id_transaksi"), "produk", p.get("nama_barang"), "tujuan", p.get("catatan")))));
        }
        return m("status", "ok");
    }

    /** The provider calls of an order, or of one of its items. */
    private Object historyApi(Req q) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> h : mine("history_api", q)) {
            if (q.s("nomor_pembayaran").equals(str(h.get("nomor_pembayaran")))
                    && (!q.f.containsKey("id_transaksi") || q.s("id_transaksi").equals(str(h.get("id_transaksi"))))) rows.add(h);
        }
        return rows.isEmpty() ? m("status", "none") : m("status", "ok", "data", rows);
    }

    /** The points an order earned per item, and the upline's referral commission (referral "1"). */
    private Object historyPoin(Req q) {
        List<Object> rows = new ArrayList<>();
        Map<String, Object> reply = m("status", "ok", "data", rows);
        for (Map<String, Object> p : mine("poin_transaksi", q)) {
            if (!q.s("nomor_pembayaran").equals(str(p.get("nomor_pembayaran")))) continue;
            if ("1".equals(p.get("referral"))) reply.put("data_referral", p);
            else rows.add(p);
        }
        return rows.isEmpty() && !reply.containsKey("data_referral") ? m("status", "none") : reply;
    }

    /** The store's own receipt templates, and its choice of template per kind of product (config). */
    private Object templateStruk(Req q) {
        Map<String, Object> reply = m("status", "ok", "data", mine("template_struk", q));
        List<Map<String, Object>> config = mine("template_struk_config", q);
        if (!config.isEmpty()) reply.put("config", config.get(0));
        return reply;
    }

    // ---- members, chat, inbox and balances ----

    /** Kinds of balance changes, by the history filter's position (0: all). */
    static final String[] MUTASI = {"", "transaksi", "topup", "manual", "referral", "poin", "withdraw"};

    private static String now() {
        return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The store's records of a table whose field holds the value. */
    private List<Map<String, Object>> milik(Req q, String table, String key, String value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : mine(table, q)) if (str(r.get(key)).equals(value)) rows.add(r);
        return rows;
    }

    /** The member named by id_user, or null. */
    private Map<String, Object> member(Req q) {
        return find(mine("member", q), "id_user", q.f("id_user"));
    }

    /** The rows from offset "sort", size at most (all when 0), as {"status": ok or none, "data"}. */
    private static Map<String, Object> halaman(List<Map<String, Object>> rows, Req q, int size) {
        int from = Math.min(toInt(q.s("sort")), rows.size());
        List<Object> page = new ArrayList<>(rows.subList(from, size == 0 ? rows.size() : Math.min(from + size, rows.size())));
        return m("status", page.isEmpty() ? "none" : "ok", "data", orNone(page));
    }

    /** A page as the history dialogs read it: "list_history", or status none. */
    private static Map<String, Object> riwayat(Map<String, Object> page) {
        return "ok".equals(page.get("status")) ? m("status", "ok", "list_history", page.get("data")) : m("status", "none");
    }

    /** Sorts by urutan: 0 newest first by the date field, 1 oldest first, 2 largest number first, 3 smallest first. */
    private static List<Map<String, Object>> urutkan(List<Map<String, Object>> rows, String tanggal, String angka, int urutan) {
        Comparator<Map<String, Object>> c = urutan < 2 ? Comparator.comparing((Map<String, Object> r) -> str(r.get(tanggal)))
                : Comparator.comparing((Map<String, Object> r) -> toInt(r.get(angka)));
        rows.sort(urutan % 2 == 1 ? c : c.reversed());
        return rows;
    }

    /** The member's orders that are paid (or being confirmed) and not yet received, counted as detailMember does. */
    private int diproses(Req q, Map<String, Object> u) {
        int n = 0;
        for (Map<String, Object> t : milik(q, "transaksi", "id_user", str(u.get("id_user")))) {
            int bayar = BAYAR.length, kirim = KIRIM.length;
            for (Map<String, Object> p : items(t)) {
                bayar = Math.min(bayar, rank(BAYAR, p.get("status_bayar")));
                kirim = Math.min(kirim, rank(KIRIM, p.get("status_pengiriman")));
            }
            if (bayar > 0 && kirim < 3) n++;
        }
        return n;
    }

    /** Members ten at a time, searched by name or email, filtered (list_filter) and sorted (tipe_sort). */
    private Object daftarMember(Req q) {
        Map<String, Object> f = q.s("list_filter").isEmpty() ? m() : (Map<String, Object>) Json.parse(q.s("list_filter"));
        String cari = q.s("cari").toLowerCase();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> u : mine("member", q)) {
            if (!(str(u.get("nama_user")) + " " + str(u.get("email_user"))).toLowerCase().contains(cari)) continue;
            // email and hp: 1 verified, 2 not; akun: 1 aktif, 2 tidak_aktif, 3 moderasi.
            if (f.containsKey("email") && "1".equals(u.get("status_email")) != (toInt(f.get("email")) == 1)) continue;
            if (f.containsKey("hp") && "2".equals(u.get("no_valid")) != (toInt(f.get("hp")) == 1)) continue;
            if (f.containsKey("membership") && !str(f.get("membership")).equals(str(u.get("id_ship")))) continue;
            if (f.containsKey("akun") && Arrays.asList("", "aktif", "tidak_aktif", "moderasi").indexOf(str(u.get("status_akun"))) != toInt(f.get("akun"))) continue;
            rows.add(u);
        }
        return halaman(urutkan(rows, "tanggal_daftar", "jumlah_saldo", toInt(q.s("tipe_sort"))), q, 10);
    }

    /** Deletes the listed members (those with orders in progress stay), or sets their membership or account state. */
    private Object aksiBulk(Req q) {
        List<Object> ids = (List<Object>) Json.parse(q.s("list_id_member").isEmpty() ? "[]" : q.s("list_id_member"));
        String aksi = q.s("aksi"), status = Map.of("Aktif", "aktif", "Moderasi", "moderasi", "Tidak Aktif", "tidak_aktif").get(q.s("aksi_id"));
        if (ids.isEmpty() || !(aksi.equals("hapus") || aksi.equals("membership") && !q.s("aksi_id").isEmpty() || aksi.equals("status_akun") && status != null)) {
            return m("status", "gagal");
        }
        for (Object id : ids) {
            Map<String, Object> u = find(mine("member", q), "id_user", str(id));
            if (u == null) continue;
            if (aksi.equals("hapus") && diproses(q, u) == 0) table("member").remove(u);
            if (aksi.equals("membership")) u.put("id_ship", q.s("aksi_id"));
            if (aksi.equals("status_akun")) u.put("status_akun", status);
        }
        return m("status", "ok");
    }

    /** Activates or deactivates a member; a member with orders in progress stays active. */
    private Object gantiStatus(Req q) {
        Map<String, Object> u = member(q);
        String status = q.s("status");
        if (u == null || !(status.equals("aktif") || status.equals("tidak_aktif"))) return m("data", list(m("status", "gagal")));
        if (status.equals("tidak_aktif") && diproses(q, u) > 0) return m("data", list(m("status", "transaksi")));
        u.put("status_akun", status);
        return m("data", list(m("status", "ok")));
    }

    private Object ubahMember(Req q, String field, String value) {
        Map<String, Object> u = member(q);
        if (u == null || value.isEmpty()) return m("status", "gagal");
        u.put(field, value);
        return m("status", "ok");
    }

    /** A one-time link for the member (verif_email, verif_hp, reset_pin, reset_password), kept on the member. */
    private Object linkVerifikasi(Req q) {
        Map<String, Object> u = member(q);
        String tipe = q.s("tipe");
        String judul = Map.of("verif_email", "Verifikasi email", "verif_hp", "Verifikasi nomor HP", "reset_pin", "Reset PIN",
                "reset_password", "Reset password").get(tipe);
        if (u == null || judul == null) return m("status", "gagal");
        String kode = String.format("%016x", random.nextLong());
        u.put("kode_" + tipe, kode);
        return m("status", "ok", "tipe", tipe, "judul", judul, "url", base + "member/" + tipe + ".php?kode=" + kode,
                "teks", "Halo " + u.get("nama_user") + ", buka link berikut untuk " + judul.toLowerCase() + ":");
    }

    private Object hapusMember(Req q) {
        Map<String, Object> u = member(q);
        if (u == null) return m("status", "gagal");
        if (diproses(q, u) > 0) return m("status", "transaksi");
        table("member").remove(u);
        table("alamat_member").removeAll(milik(q, "alamat_member", "id_user", str(u.get("id_user"))));
        return m("status", "ok");
    }

    /** Blocks or unblocks one of the member's logged devices. */
    private Object blokirPerangkat(Req q) {
        Map<String, Object> d = find(milik(q, "log_member", "id_user", q.s("id_user")), "id_lacak_member", q.f("id_lacak"));
        boolean blokir = q.s("status").equals("block");
        if (d == null || !blokir && !q.s("status").equals("unblock")) return m("status", "gagal");
        if (blokir == "1".equals(d.get("diblokir"))) return m("status", blokir ? "duplikat" : "not_blocked");
        d.put("diblokir", blokir ? "1" : "0");
        return m("status", "ok");
    }

    /** A member's balance changes, ten at a time, by kind (kategori) and order (urutan). */
    private Object mutasiSaldo(Req q) {
        int kategori = toInt(q.s("kategori"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : milik(q, "mutasi_saldo", "id_user", q.s("id_user"))) {
            if (kategori > 0 && kategori < MUTASI.length && !MUTASI[kategori].equals(r.get("tipe_mutasi"))) continue;
            Map<String, Object> row = new LinkedHashMap<>(r);
            row.put("tanggal_compact", str(r.get("tanggal")).replaceFirst(" .*", ""));
            rows.add(row);
        }
        return riwayat(halaman(urutkan(rows, "tanggal", "jumlah_dana", toInt(q.s("urutan"))), q, 10));
    }

    /** A member's orders, newest first, ten at a time: first item, item count and lowest states. */
    private Object riwayatTransaksi(Req q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : urutkan(milik(q, "transaksi", "id_user", q.s("id_user")), "tanggal", null, 0)) {
            List<Map<String, Object>> items = items(t);
            int bayar = BAYAR.length - 1, kirim = KIRIM.length - 1;
            for (Map<String, Object> p : items) {
                bayar = Math.min(bayar, rank(BAYAR, p.get("status_bayar")));
                kirim = Math.min(kirim, rank(KIRIM, p.get("status_pengiriman")));
            }
            if (items.isEmpty()) continue;
            rows.add(m("nomor_pembayaran", t.get("nomor_pembayaran"), "nama_barang", items.get(0).get("nama_barang"),
                    "url_gambar_barang", str(items.get(0).get("url_gambar_barang")), "total", String.valueOf(items.size()),
                    "status_bayar", BAYAR[bayar], "status_pengiriman", KIRIM[kirim]));
        }
        return riwayat(halaman(rows, q, 10));
    }

    /** Adds (tipe tambah) or deducts (kurang, not beyond the balance) a member's points, with a history row. */
    private Object ubahPoin(Req q) {
        Map<String, Object> u = member(q);
        int jumlah = toInt(q.s("jumlah")), poin = u == null ? 0 : toInt(u.get("jumlah_poin"));
        boolean kurang = q.s("tipe").equals("kurang");
        if (u == null || jumlah < 1 || kurang && jumlah > poin) return m("status", "gagal");
        poin += kurang ? -jumlah : jumlah;
        u.put("jumlah_poin", poin);
        List<Map<String, Object>> rows = table("riwayat_poin");
        rows.add(m("id_riwayat_poin", nextId(rows, "id_riwayat_poin"), "id_aplikasi", q.app, "id_user", u.get("id_user"),
                "tipe_jumlah", kurang ? "kurang" : "tambah", "tipe_aksi", "4", "jumlah_poin", String.valueOf(jumlah),
                "tanggal_poin", now(), "informasi_tambahan", q.s("catatan_poin"), "total_poin_terakhir", String.valueOf(poin)));
        return m("status", "ok");
    }

    /** Changes a member's balance by dana and records it in the balance history. */
    private void mutasi(Req q, Map<String, Object> u, int dana, String tipe, String info, String catatan) {
        int saldo = toInt(u.get("jumlah_saldo")) + dana;
        u.put("jumlah_saldo", saldo);
        List<Map<String, Object>> rows = table("mutasi_saldo");
        rows.add(m("id_mutasi", nextId(rows, "id_mutasi"), "id_aplikasi", q.app, "id_user", u.get("id_user"), "informasi_catatan", info,
                "jumlah_dana", Math.abs(dana), "tanggal", now(), "catatan_saldo", catatan.isEmpty() ? null : catatan, "saldo_terakhir", saldo,
                "tipe_jumlah", dana < 0 ? "kurang" : "tambah", "tipe_mutasi", tipe));
    }

    /** The owner adds (arah 1) or deducts (-1, not beyond the balance) an amount of at least 1. */
    private Object saldoManual(Req q, int arah) {
        Map<String, Object> u = member(q);
        int jumlah = toInt(q.s("jumlah"));
        if (u == null) return m("status", "gagal");
        if (jumlah < 1 || arah < 0 && jumlah > toInt(u.get("jumlah_saldo"))) return m("status", "value_failed");
        mutasi(q, u, arah * jumlah, "manual", arah > 0 ? "Penambahan saldo oleh admin" : "Pengurangan saldo oleh admin", q.s("catatan_saldo"));
        return m("status", "ok");
    }

    /** Members with a balance or balance history, ten at a time: 0 or 9 latest change first, 1 largest balance, 2 smallest. */
    private Object semuaSaldo(Req q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> u : mine("member", q)) {
            String terakhir = "";
            for (Map<String, Object> r : milik(q, "mutasi_saldo", "id_user", str(u.get("id_user")))) {
                if (str(r.get("tanggal")).compareTo(terakhir) > 0) terakhir = str(r.get("tanggal"));
            }
            if (terakhir.isEmpty() && toInt(u.get("jumlah_saldo")) == 0) continue;
            rows.add(m("id_user", u.get("id_user"), "nama_user", u.get("nama_user"), "jumlah_saldo", String.valueOf(toInt(u.get("jumlah_saldo"))),
                    "transaksi_terakhir", terakhir));
        }
        int filter = toInt(q.s("filter"));
        return halaman(urutkan(rows, "transaksi_terakhir", "jumlah_saldo", filter == 1 ? 2 : filter == 2 ? 3 : 0), q, 10);
    }

    /** The members' top-up and withdrawal requests, newest first, ten at a time, with the member's name. */
    private Object permintaanSaldo(Req q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : urutkan(mine("riwayat_saldo", q), "tanggal_topup", null, 0)) {
            Map<String, Object> row = new LinkedHashMap<>(r), u = find(mine("member", q), "id_user", str(r.get("id_user")));
            row.put("nama_user", u == null ? "" : u.get("nama_user"));
            rows.add(row);
        }
        return halaman(rows, q, 10);
    }

    /** The member's payout account, "bank a.n. name,number". */
    private Object rekeningMember(Req q) {
        Map<String, Object> u = member(q);
        return m("status", u == null ? "gagal" : "ok", "data", list(m("akun_cair", u == null ? "" : str(u.get("akun_cair")))));
    }

    /**
     * Settles a request awaiting confirmation (tipe topup or tarik): "lunas" credits the top-up or
     * deducts the withdrawal with its fee (unless belum_dikurangi says that was done when it was
     * asked for) and keeps an uploaded proof; "tolak" rejects it, refunding a deducted withdrawal.
     */
    private Object selesaikan(Req q, String tipe) {
        Map<String, Object> r = find(milik(q, "riwayat_saldo", "id_user", q.s("id_user")), "id_riwayat_saldo", q.f("id_riwayat"));
        Map<String, Object> u = member(q);
        if (r == null || u == null || !tipe.equals(r.get("tipe_saldo")) || !"Di Konfirmasi".equals(r.get("status"))) return m("status", "gagal");
        int jumlah = toInt(r.get("jumlah_topup")) + toInt(r.get("biaya_admin"));
        boolean dipotong = toInt(r.get("belum_dikurangi")) == 1;
        if (q.s("status").equals("lunas")) {
            if (tipe.equals("topup")) mutasi(q, u, toInt(r.get("jumlah_topup")), "topup", "Topup saldo", "");
            else if (!dipotong) mutasi(q, u, -jumlah, "withdraw", "Penarikan dana", "");
            Upload bukti = q.files.get("filename");
            if (bukti != null) {
                String file = "bukti" + r.get("id_riwayat_saldo") + "_" + bukti.name.replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(file, bukti.bytes);
                r.put("foto_topup", base + "upload/files/" + file);
            }
            r.put("status", "Lunas");
        } else if (q.s("status").equals("tolak")) {
            if (tipe.equals("tarik") && dipotong) mutasi(q, u, jumlah, "withdraw", "Penarikan dana dibatalkan", "");
            r.put("status", "Di Tolak");
        } else {
            return m("status", "gagal");
        }
        return m("status", "ok");
    }

    /** A member in the referral tree: its downlines, what it earned from them and what they earned. */
    private Map<String, Object> anggotaReferral(Req q, Map<String, Object> u) {
        int downline = 0, pendapatan = 0, keDownline = 0;
        for (Map<String, Object> r : milik(q, "mutasi_saldo", "id_user", str(u.get("id_user")))) {
            if ("referral".equals(r.get("tipe_mutasi"))) pendapatan += toInt(r.get("jumlah_dana"));
        }
        for (Map<String, Object> d : milik(q, "member", "id_upline", str(u.get("id_user")))) {
            downline++;
            for (Map<String, Object> r : milik(q, "mutasi_saldo", "id_user", str(d.get("id_user")))) {
                if ("referral".equals(r.get("tipe_mutasi"))) keDownline += toInt(r.get("jumlah_dana"));
            }
        }
        return m("id_user", u.get("id_user"), "nama_user", u.get("nama_user"), "status_referral", u.get("status_referral"),
                "foto_profil", str(u.get("foto_profil")), "total_downline", String.valueOf(downline),
                "komisi_upline", String.valueOf(pendapatan), "komisi_downline", String.valueOf(keDownline));
    }

    /** The member (id_user) with its downlines ten at a time; without id_user the referral members at the top of the tree. */
    private Object pohonReferral(Req q) {
        Map<String, Object> u = member(q);
        List<Map<String, Object>> turunan = new ArrayList<>();
        for (Map<String, Object> d : mine("member", q)) {
            if (q.s("id_user").isEmpty() ? str(d.get("id_upline")).isEmpty() && "2".equals(d.get("status_referral"))
                    : q.s("id_user").equals(str(d.get("id_upline")))) {
                turunan.add(anggotaReferral(q, d));
            }
        }
        return m("status", "ok", "data_upline", list(u == null ? m("status", "none") : anggotaReferral(q, u)),
                "data_downline", halaman(turunan, q, 10).get("data"));
    }

    /** Pushes the store sent this month: the quota free and lite plans count against. */
    private int pushBulanIni(Req q) {
        int n = 0;
        for (Map<String, Object> p : mine("notifikasi", q)) if (str(p.get("tanggal")).startsWith(now().substring(0, 7))) n++;
        return n;
    }

    /**
     * Sends a push: to every active member (id_user_send 0), to those of one membership
     * (id_user_send 1 with id_ship) or to one member (id_user_send is its id). The record keeps
     * how many members it reached, for its delivery stats.
     */
    private Object kirimPush(Req q) {
        String kepada = q.s("id_user_send");
        boolean semua = kepada.equals("0") || q.f("id_ship") != null;
        Map<String, Object> satu = semua ? null : find(mine("member", q), "id_user", kepada);
        if (q.s("judul_notif").isEmpty() || q.s("isi_notif").isEmpty() || q.s("tipe_tujuan").isEmpty() || q.s("tujuan").isEmpty()
                || !semua && satu == null) {
            return m("status", "gagal");
        }
        int terkirim = 0;
        for (Map<String, Object> u : mine("member", q)) {
            if ("aktif".equals(u.get("status_akun")) && (satu == null ? kepada.equals("0") || q.s("id_ship").equals(str(u.get("id_ship"))) : u == satu)) terkirim++;
        }
        List<Map<String, Object>> rows = table("notifikasi");
        String id = nextId(rows, "id_notifikasi");
        rows.add(m("id_notifikasi", id, "id_aplikasi", q.app, "id_onesignal", String.format("%08x-%s", random.nextInt(), id),
                "judul_notif", q.s("judul_notif"), "isi_notif", q.s("isi_notif"), "tipe_tujuan", q.s("tipe_tujuan"), "tujuan", q.f("tujuan"),
                "id_user_send", semua ? "0" : kepada, "id_ship", q.s("id_ship"), "nama_user", satu == null ? "" : satu.get("nama_user"),
                "tanggal", now(), "terkirim", terkirim));
        return m("status", "ok", "id_notifikasi", id);
    }

    /** Pushes sent to all (or a membership), or to single members, newest first, ten at a time, with this month's count. */
    private Object daftarPush(Req q, boolean semua) {
        List<Map<String, Object>> rows = mine("notifikasi", q);
        rows.removeIf(p -> "0".equals(p.get("id_user_send")) != semua);
        Map<String, Object> reply = halaman(urutkan(rows, "tanggal", null, 0), q, 10);
        reply.put("total", pushBulanIni(q));
        return reply;
    }

    /** Delivery stats of a push in the push service's shape, or its "errors" for an unknown one. */
    private Object statistikPush(Req q) {
        Map<String, Object> p = find(mine("notifikasi", q), "id_onesignal", q.f("id_onesignal"));
        if (p == null) return m("errors", list("Notification not found"));
        return m("id", p.get("id_onesignal"), "headings", m("en", p.get("judul_notif")), "contents", m("en", p.get("isi_notif")),
                "platform_delivery_stats", m("android", m("successful", p.get("terkirim"), "failed", 0, "errored", 0)),
                "converted", toInt(p.get("dibuka")), "remaining", 0);
    }

    /** One member's product discussions (one row per product, with its unread count) and the member. */
    private Object diskusiMember(Req q) {
        Map<String, Object> u = member(q);
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Map<String, Object> c : urutkan(milik(q, "chat", "id_user", q.s("id_user")), "waktu", null, 0)) {
            String id = str(c.get("id_barang"));
            if (id.equals("admin")) continue;
            Map<String, Object> b = find(mine("barang", q), "id_barang", id), row = rows.computeIfAbsent(id, k -> m("id_barang", id,
                    "nama_barang", c.get("nama_barang"), "url_gambar_barang", b == null ? "" : str(b.get("url_gambar_barang")),
                    "harga_barang", b == null ? "" : str(b.get("harga_barang")), "stok_barang", b == null ? "" : str(b.get("stok_barang")), "cek_notif", 0));
            if (!("c" + q.app).equals(c.get("dari")) && !"dibaca".equals(c.get("status_baca"))) row.put("cek_notif", toInt(row.get("cek_notif")) + 1);
        }
        return m("status", "ok", "chat_barang", orNone(new ArrayList<>(rows.values())), "data_user", u == null ? list() : list(u));
    }

    /** A room's messages, newest first, thirty from offset "sort"; the member's messages are read now. */
    private Object pesanRuang(Req q) {
        List<Map<String, Object>> pesan = milik(q, "chat", "id_user", q.s("id_user"));
        pesan.removeIf(c -> !q.s("id_barang").equals(str(c.get("id_barang"))));
        for (Map<String, Object> c : pesan) if (!("c" + q.app).equals(c.get("dari"))) c.put("status_baca", "dibaca");
        return halaman(urutkan(pesan, "waktu", null, 0), q, 30);
    }

    /** The owner's message in a room, sent as "c" + id_aplikasi. */
    private Object kirimPesan(Req q) {
        if (q.s("pesan_teks").isEmpty() || member(q) == null || q.s("id_barang").isEmpty()) return m("status", "gagal");
        List<Map<String, Object>> rows = table("chat");
        String id = nextId(rows, "id_chat"), waktu = now();
        rows.add(m("id_aplikasi", q.app, "id_chat", id, "id_user", q.s("id_user"), "id_barang", q.s("id_barang"), "nama_barang", q.s("nama_barang"),
                "dari", "c" + q.app, "pesan_teks", q.f("pesan_teks"), "status_baca", "dikirim", "waktu", waktu,
                "no_identifikasi_pesan", q.s("no_identifikasi_pesan")));
        return m("status", "ok", "id_chat", id, "waktu", waktu);
    }

    /** Deletes one of the owner's own messages. */
    private Object hapusPesan(Req q) {
        Map<String, Object> c = find(milik(q, "chat", "id_user", q.s("id_user")), "id_chat", q.f("id_chat"));
        if (c == null || !("c" + q.app).equals(c.get("dari"))) return m("status", "gagal");
        table("chat").remove(c);
        return m("status", "ok");
    }

    /** With id_notifikasi_client marks that notification read; else a page of eight of one status, newest first. */
    private Object kotakMasuk(Req q) {
        if (q.f("id_notifikasi_client") != null) {
            Map<String, Object> n = find(mine("notif", q), "id_notifikasi_client", q.f("id_notifikasi_client"));
            if (n == null) return m("status", "gagal");
            n.put("status", "sudah_dibaca");
            return m("status", "ok");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> n : urutkan(milik(q, "notif", "status", q.s("status")), "tanggal", null, 0)) {
            Map<String, Object> row = new LinkedHashMap<>(n);
            // Later pages are read under this name.
            row.put("id_notifikasi", n.get("id_notifikasi_client"));
            rows.add(row);
        }
        return halaman(rows, q, 8);
    }

    /** Deletes the notifications listed (a JSON array of id_notifikasi_client), or all of one status (tipe). */
    private Object hapusNotif(Req q, String ids) {
        List<Object> pilih = ids == null ? null : (List<Object>) Json.parse(ids.isEmpty() ? "[]" : ids);
        int n = 0;
        for (Map<String, Object> r : mine("notif", q)) {
            if (pilih == null ? q.s("tipe").equals(r.get("status")) : pilih.contains(str(r.get("id_notifikasi_client")))) {
                table("notif").remove(r);
                n++;
            }
        }
        return m("status", n > 0 ? "ok" : "gagal");
    }

    // ---- store settings: addresses, accounts, contacts, vouchers, levels and staff ----

    /**
     * Reverse geocoding (a GET with latlng=lat,lng): the nearest known place within 25 km, else
     * ZERO_RESULTS with the point itself as its compound code.
     */
    private Object geocode(Req q) {
        String[] ll = q.s("latlng").split(",");
        if (ll.length != 2) return m("status", "INVALID_REQUEST", "results", list());
        double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
        Map<String, Object> best = null;
        double dist = 25;
        for (Map<String, Object> t : table("tempat")) {
            double dLat = Math.toRadians(((Number) t.get("lat")).doubleValue() - lat);
            double dLng = Math.toRadians(((Number) t.get("lng")).doubleValue() - lng) * Math.cos(Math.toRadians(lat));
            double km = 6371 * Math.sqrt(dLat * dLat + dLng * dLng);
            if (km < dist) {
                dist = km;
                best = t;
            }
        }
        if (best == null) return m("status", "ZERO_RESULTS", "plus_code", m("compound_code", String.format(java.util.Locale.ROOT, "%.5f,%.5f", lat, lng)));
        return m("status", "OK", "results", list(m("formatted_address", best.get("nama"))));
    }

    /** The store's shipping origins, or with get_ekspedisi the couriers of one of them. */
    private Object getAlamat(Req q) {
        if (q.f("get_ekspedisi") == null) return list(q, "alamat");
        Map<String, Object> alamat = find(mine("alamat", q), "id_origin", q.f("get_ekspedisi"));
        if (alamat == null) return m("status", "none", "data", orNone(list()));
        List<Object> ekspedisi = new ArrayList<>();
        for (String nama : ekspedisi(alamat)) {
            Map<String, Object> row = m("nama_ekspedisi", nama);
            if (nama.equals("KOSTUM")) row.put("data_kostum_ekspedisi", str(alamat.get("data_kostum_ekspedisi")));
            if (nama.equals("COD JNT")) row.put("data_kostum_ekspedisi", "{\"use_sicepat\":" + "true".equals(alamat.get("using_sicepat")) + "}");
            ekspedisi.add(row);
        }
        return m("status", "ok", "data", orNone(ekspedisi));
    }

    /** An origin's couriers: the list its form sent, or the flags the setup wizard sends (jne=jne ...). */
    private static List<String> ekspedisi(Map<String, Object> alamat) {
        List<String> names = new ArrayList<>();
        Matcher mm = Pattern.compile("\"([^\"]+)\"").matcher(str(alamat.get("set_ekspedisi")));
        while (mm.find()) names.add(mm.group(1));
        for (String k : new String[]{"jne", "tiki", "pos", "jnt", "sicepat"}) {
            if (k.equals(alamat.get(k)) && !names.contains(k.toUpperCase())) names.add(k.toUpperCase());
        }
        return names;
    }

    /** Adds an origin, or with "update" changes one (its couriers come as data_ekspedisi). */
    private Object simpanAlamat(Req q) {
        if (q.f("data_ekspedisi") != null) q.f.put("set_ekspedisi", q.f.remove("data_ekspedisi"));
        if ("kostum".equals(q.f.remove("kostum"))) q.f.put("set_ekspedisi", q.s("set_ekspedisi").replaceFirst("]$", ",\"KOSTUM\"]").replace("[,", "["));
        if (q.f("update") != null && q.f("using_sicepat") == null) q.f.put("using_sicepat", "false");
        return simpan(q, "alamat");
    }

    /** "hapus" deletes an origin no product ships from; otherwise a plain save (the setup wizard's). */
    private Object hapusAlamat(Req q) {
        if (q.f("hapus") != null && find(mine("barang", q), "id_origin", q.s("hapus")) != null) return m("status", "dipakai");
        return simpan(q, "alamat");
    }

    /** simpan_*.php of these screens: "hapus" deletes the record it names, "update" names the one to change. */
    private Object simpan(Req q, String table) {
        String key = ID_FIELD.getOrDefault(table, "id_" + table);
        if (q.f("hapus") != null) {
            q.f.put(key, q.s("hapus"));
            return delete(q, table);
        }
        if (q.f("update") != null) q.f.put(key, q.f.remove("update"));
        return save(q, table);
    }

    /** Accounts under the names the list reads; the logo is the icon uploaded for it. */
    private Object getRekening(Req q) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> r : mine("rekening", q)) {
            Map<String, Object> row = new LinkedHashMap<>(r);
            row.put("atas_nama", r.get("nama_pemilik"));
            row.put("nomor_rekening", str(r.get("no_rek")));
            row.put("logo", str(r.get("icon_url")));
            row.put("gambar_qris", str(r.get("gambar_qris")));
            rows.add(row);
        }
        return m("status", rows.isEmpty() ? "none" : "ok", "data", orNone(rows));
    }

    /** The slide form's lookups: products by name (produk), one product's name (barang), or all categories and pages (semua). */
    private Object cariSlide(Req q) {
        if (q.s("tipe").equals("semua")) {
            List<Object> kategori = new ArrayList<>(mine("kategori", q)), kostum = new ArrayList<>(mine("kostum", q));
            return m("status", "ok", "kategori", orNone(kategori), "kostum", orNone(kostum));
        }
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> b : mine("barang", q)) {
            boolean match = q.s("tipe").equals("barang") ? str(b.get("id_barang")).equals(q.s("id_barang"))
                    : str(b.get("nama_barang")).toLowerCase().contains(q.s("auto_query").toLowerCase());
            if (match) found.add(m("id_barang", b.get("id_barang"), "nama_barang", b.get("nama_barang")));
        }
        return m("status", found.isEmpty() ? "none" : "ok", "data", orNone(found));
    }

    /** "hapus" deletes a voucher; a new one needs a code the store has not used, and starts active. */
    private Object simpanVoucher(Req q) {
        if (q.f("hapus") != null) return simpan(q, "voucher");
        for (Map<String, Object> v : mine("voucher", q)) {
            if (str(v.get("kode_voucher")).equalsIgnoreCase(q.s("kode_voucher"))) return m("status", "duplikat");
        }
        q.f.put("status", "aktif");
        Map<String, Object> reply = (Map<String, Object>) save(q, "voucher");
        // A points voucher has no end date.
        Map<String, Object> v = find(mine("voucher", q), "id_voucher", str(reply.get("id_voucher")));
        if (q.s("tanggal_berakhir").isEmpty()) v.put("tanggal_berakhir", null);
        return reply;
    }

    /** The store's admins (without their passwords), with the store's package for their login name. */
    private Object getAdmin(Req q) {
        Map<String, Object> app = find(table("aplikasi"), "id_aplikasi", q.app);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> a : mine("admin", q)) {
            Map<String, Object> row = new LinkedHashMap<>(a);
            row.remove("password");
            row.put("nama_package", app == null ? "" : app.get("nama_package"));
            rows.add(row);
        }
        return m("status", rows.isEmpty() ? "none" : "ok", "data", orNone(rows));
    }

    /** A new admin: the username must be free in the store; the photo comes as the file "filename". */
    private Object simpanAdmin(Req q) {
        for (Map<String, Object> a : mine("admin", q)) {
            if (str(a.get("username")).equalsIgnoreCase(q.s("username"))) return m("data", list(m("status", "duplicate")));
        }
        if (q.s("username").isEmpty() || q.s("password").length() < 6) return m("data", list(m("status", "gagal")));
        List<Map<String, Object>> rows = table("admin");
        rows.add(m("id_karyawan", nextId(rows, "id_karyawan"), "id_aplikasi", q.app, "username", q.s("username"),
                "nama_karyawan", q.s("nama_karyawan"), "password", q.s("password"), "no_hp_karyawan", q.s("no_hp"),
                "hak_akses", q.s("hak_akses"), "akun_aktif", "aktif", "foto_profil_karyawan", foto(q, ""),
                "tanggal_daftar", LocalDate.now().toString(), "tanggal_login", "00  0000, Jam 00:00Wib"));
        return m("data", list(m("status", "ok")));
    }

    /** tipe "info" gives one admin's fields; tipe "save" changes them. */
    private Object editAdmin(Req q) {
        Map<String, Object> admin = find(mine("admin", q), "id_karyawan", q.f("id_karyawan"));
        if (admin == null) return m("status", "gagal", "data", list(m("status", "gagal")));
        if (q.s("tipe").equals("info")) {
            Map<String, Object> info = new LinkedHashMap<>(admin);
            info.remove("password");
            info.put("status", "ok");
            return info;
        }
        for (Map<String, Object> a : mine("admin", q)) {
            if (a != admin && str(a.get("username")).equalsIgnoreCase(q.s("username"))) return m("data", list(m("status", "duplicate")));
        }
        admin.put("username", q.s("username"));
        admin.put("nama_karyawan", q.s("nama_karyawan"));
        admin.put("no_hp_karyawan", q.s("no_hp"));
        admin.put("hak_akses", q.s("hak_akses"));
        admin.put("akun_aktif", "true".equals(q.f("aktif")) ? "aktif" : "tidak_aktif");
        admin.put("foto_profil_karyawan", foto(q, str(admin.get("foto_profil_karyawan"))));
        return m("data", list(m("status", "ok")));
    }

    /** Stores the request's "filename" part as an upload and gives its URL, or the given one without it. */
    private String foto(Req q, String sekarang) {
        Upload u = q.files.get("filename");
        if (u == null) return sekarang;
        List<Map<String, Object>> rows = table("upload");
        String id = nextId(rows, "id_upload");
        String file = id + "_" + u.name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(file, u.bytes);
        rows.add(m("id_upload", id, "id_aplikasi", q.app, "id_client", q.acc.get("id_client"), "endpoint", q.path, "file_name", base + "upload/files/" + file));
        return base + "upload/files/" + file;
    }

    // ---- store settings: rules, pages, popups, reviews, points, referrals and statistics ----

    /** The store's one record of a settings table, made empty when first asked for. */
    private Map<String, Object> setting(Req q, String table) {
        List<Map<String, Object>> own = mine(table, q);
        if (!own.isEmpty()) return own.get(0);
        Map<String, Object> rec = m("id_aplikasi", q.app);
        table(table).add(rec);
        return rec;
    }

    /** The store's rules (HTML): a request with "simpan" saves them, any other reads them back. */
    private Object peraturan(Req q) {
        Map<String, Object> rec = setting(q, "peraturan");
        if (q.f("simpan") != null) {
            rec.put("peraturan", q.f("simpan"));
            return m("status", "ok");
        }
        return m("status", "ok", "data", list(m("peraturan", str(rec.get("peraturan")))));
    }

    /** A custom page with, for a product or category page, the name of what it opens. */
    private Object kostumHalaman(Req q) {
        Map<String, Object> page = find(mine("kostum", q), "id_page", q.f("id_page"));
        if (page == null) return m("status", "none");
        String[] kind = "produk".equals(page.get("tipe")) ? CARI[1] : "kategori".equals(page.get("tipe")) ? CARI[2] : null;
        Map<String, Object> target = kind == null ? null : find(mine(kind[0], q), kind[1], str(page.get("isi_lainnya")));
        Map<String, Object> data = new LinkedHashMap<>(page);
        data.put("nama_tambahan", target == null ? "" : str(target.get(kind[2])));
        return m("status", "ok", "data_kostum", data);
    }

    /** Saves a custom page; an uploaded icon (nama_file) becomes icon_page, and a new page is active. */
    private Object simpanKostum(Req q) {
        if (q.f.containsKey("nama_file")) q.f.put("icon_page", q.f.remove("nama_file"));
        if (q.f("id_page") == null) q.f.put("status", "aktif");
        return save(q, "kostum");
    }

    /** Records of a table, newest first by a date field, "size" of them from offset "sort". */
    private List<Object> halaman(Req q, String table, String tanggal, int size) {
        List<Map<String, Object>> rows = new ArrayList<>(mine(table, q));
        rows.sort(Comparator.comparing((Map<String, Object> r) -> str(r.get(tanggal))).reversed());
        int from = Math.min(toInt(q.s("sort")), rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size())));
    }

    /** A page of ten, or "data":"none" past the end, as the review lists read it. */
    private Object halamanAtauNone(Req q, String table, String tanggal) {
        List<Object> rows = halaman(q, table, tanggal, 10);
        return m("status", "ok", "data", rows.isEmpty() ? "none" : rows);
    }

    /** Sets the admin's reply to a review ("" removes it), or with a null reply deletes the review. */
    private Object ubahUlasan(Req q, String balasan) {
        Map<String, Object> ulasan = find(mine("ulasan", q), "id_ulasan", q.f("id_ulasan"));
        if (ulasan == null || (balasan == null && !"hapus_ulasan".equals(q.f("aksi")))) return m("status", "gagal");
        if (balasan == null) table("ulasan").remove(ulasan);
        else ulasan.put("balasan_admin", balasan);
        return m("status", "ok");
    }

    /** Deletes the testimonial a member wrote. */
    private Object hapusTestimoni(Req q) {
        Map<String, Object> testimoni = find(mine("testimoni", q), "id_user", q.f("id_user"));
        if (testimoni == null) return m("status", "gagal");
        table("testimoni").remove(testimoni);
        return m("status", "ok");
    }

    private Object poin(Req q) {
        Map<String, Object> rec = setting(q, "poin");
        Map<String, Object> data = m("status_client", rec.getOrDefault("status_client", "tidak_aktif"), "nama_poin", str(rec.get("nama_poin")));
        if (rec.get("convert_saldo") != null) data.put("convert_saldo", rec.get("convert_saldo"));
        return m("status", "ok", "data", data);
    }

    /** Turns the points programme on or off (on needs the bisnis plan), or saves its name and conversion. */
    private Object simpanPoin(Req q) {
        Map<String, Object> rec = setting(q, "poin");
        if (q.f("status_poin") != null) {
            if (q.s("status_poin").equals("aktif") && !"bisnis".equals(q.acc.get("status_premium"))) return m("status", "gagal");
            rec.put("status_client", q.s("status_poin"));
            return m("status", "ok");
        }
        rec.put("nama_poin", q.s("nama_poin"));
        rec.put("convert_saldo", q.f("jumlah_poin") == null ? null : m("jumlah_poin", q.s("jumlah_poin"), "jumlah_saldo", q.s("jumlah_saldo")));
        return m("status", "ok");
    }

    /** The referral settings, under the names the screen reads (it saves them under others). */
    private Object referral(Req q) {
        Map<String, Object> rec = setting(q, "referral");
        Map<String, Object> data = m("status_referral", rec.getOrDefault("status_aktif", "tidak_aktif"), "tipe_daftar", rec.getOrDefault("tipe_daftar", "otomatis"),
                "komisi_upline", rec.getOrDefault("upline", "0"), "komisi_downline", rec.getOrDefault("downline", "0"), "kostum_nama", rec.getOrDefault("kostum", "0"));
        for (String k : new String[]{"komisi_poin_upline", "max_poin_upline", "max_downline", "min_transaksi"}) {
            if (rec.containsKey(k)) data.put(k, rec.get(k));
        }
        return m("status", "ok", "data", data);
    }

    private Object simpanReferral(Req q) {
        Map<String, Object> rec = setting(q, "referral");
        rec.remove("komisi_poin_upline");
        rec.remove("max_poin_upline");
        for (Map.Entry<String, String> e : q.f.entrySet()) {
            if (!SESSION_FIELDS.contains(e.getKey())) rec.put(e.getKey(), e.getValue());
        }
        return m("status", "ok");
    }

    private static LocalDate hari(Object tanggal) {
        try {
            return LocalDate.parse(str(tanggal).substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean dalam(Object tanggal, LocalDate[] periode) {
        LocalDate d = hari(tanggal);
        return d != null && !d.isBefore(periode[0]) && !d.isAfter(periode[1]);
    }

    /** A period: 0 this month, 1 this week, 2 today, 3 this year, 4 all time, else the range {"awal","akhir"}. */
    private static LocalDate[] periode(int tipe, Object rentang) {
        LocalDate today = LocalDate.now();
        switch (tipe) {
            case 0: return new LocalDate[]{today.withDayOfMonth(1), today};
            case 1: return new LocalDate[]{today.with(java.time.DayOfWeek.MONDAY), today};
            case 2: return new LocalDate[]{today, today};
            case 3: return new LocalDate[]{today.withDayOfYear(1), today};
            case 4: return new LocalDate[]{LocalDate.of(1, 1, 1), today};
            default:
                Map<String, Object> r = rentang instanceof Map ? (Map) rentang : m();
                LocalDate awal = hari(r.get("awal")), akhir = hari(r.get("akhir"));
                return awal == null || akhir == null ? new LocalDate[]{today, today} : new LocalDate[]{awal, akhir};
        }
    }

    /** An order's lowest payment and delivery state over its items, as DetailTransaksi shows it. */
    private static String[] status(Map<String, Object> order) {
        int bayar = BAYAR.length, kirim = KIRIM.length;
        for (Map<String, Object> p : items(order)) {
            bayar = Math.min(bayar, rank(BAYAR, p.get("status_bayar")));
            kirim = Math.min(kirim, rank(KIRIM, p.get("status_pengiriman")));
        }
        return new String[]{bayar < BAYAR.length ? BAYAR[bayar] : "", kirim < KIRIM.length ? KIRIM[kirim] : ""};
    }

    /** The orders of a report period (by default the 1st of yesterday's month to yesterday), oldest first. */
    private List<Map<String, Object>> laporanOrders(Req q) {
        LocalDate kemarin = LocalDate.now().minusDays(1);
        LocalDate awal = hari(q.s("tanggal_awal")), akhir = hari(q.s("tanggal_akhir"));
        LocalDate[] periode = {awal == null ? kemarin.withDayOfMonth(1) : awal, akhir == null ? kemarin : akhir};
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> t : mine("transaksi", q)) if (dalam(t.get("tanggal"), periode)) orders.add(t);
        orders.sort(Comparator.comparing(t -> str(t.get("tanggal"))));
        return orders;
    }

    /** The sales report: one row per product of the period's orders, with their shipping costs. */
    private Object laporan(Req q) {
        List<Object> data = new ArrayList<>(), ongkir = new ArrayList<>();
        for (Map<String, Object> t : laporanOrders(q)) {
            String[] status = status(t);
            for (Map<String, Object> p : items(t)) {
                data.add(m("nomor_pembayaran", t.get("nomor_pembayaran"), "jumlah_barang", p.get("jumlah_barang"), "total_harga", p.get("total_harga"),
                        "harga_modal", str(p.get("harga_modal")), "potongan", toInt(t.get("potongan")), "tanggal_buat", str(t.get("tanggal")).substring(0, 10),
                        "status_bayar", status[0], "status_pengiriman", status[1]));
            }
            for (Object k : (List) t.getOrDefault("keranjang", list())) {
                ongkir.add(m("nomor_pembayaran", t.get("nomor_pembayaran"), "ongkos_kirim", ((Map) k).get("ongkos_kirim")));
            }
        }
        return m("status", data.isEmpty() ? "none" : "ok", "tanggal", LocalDate.now().toString(), "data", data, "data_ongkir", ongkir,
                "data_ship", list(), "total_warning", false);
    }

    /** The printable report of the period's orders in the chosen states, served back as a file at its https address (the only scheme the screen opens). */
    private Object cetakLaporan(Req q) {
        List<Object> filter = q.s("filter").startsWith("[") ? (List) Json.parse(q.s("filter")) : list();
        StringBuilder html = new StringBuilder("<html><body><h1>Laporan " + q.s("tanggal_awal") + " - " + q.s("tanggal_akhir")
                + "</h1><table><tr><th>Nomor</th><th>Tanggal</th><th>Pembayaran</th><th>Pengiriman</th><th>Total</th></tr>");
        int n = 0;
        for (Map<String, Object> t : laporanOrders(q)) {
            String[] status = status(t);
            if (!filter.contains(status[0].toLowerCase()) && !filter.contains(status[1].toLowerCase())) continue;
            int total = 0;
            for (Map<String, Object> p : items(t)) total += toInt(p.get("total_harga"));
            html.append("<tr><td>").append(t.get("nomor_pembayaran")).append("</td><td>").append(t.get("tanggal")).append("</td><td>")
                    .append(status[0]).append("</td><td>").append(status[1]).append("</td><td>").append(total).append("</td></tr>");
            n++;
        }
        if (n == 0) return m("status", "none");
        String file = "laporan_" + q.app + "_" + nextId(table("upload"), "id_upload") + ".html";
        files.put(file, html.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8));
        table("upload").add(m("id_upload", nextId(table("upload"), "id_upload"), "id_aplikasi", q.app, "endpoint", "cetak_laporan", "file_name", base + "upload/files/" + file));
        return m("status", "ok", "url", httpsBase + "upload/files/" + file);
    }

    /** Records per day of a period, by a date field; with the period's days, one row per day. */
    private static Map<LocalDate, Integer> perHari(List<Map<String, Object>> rows, String tanggal, LocalDate[] periode) {
        Map<LocalDate, Integer> days = new TreeMap<>();
        for (Map<String, Object> r : rows) if (dalam(r.get(tanggal), periode)) days.merge(hari(r.get(tanggal)), 1, Integer::sum);
        return days;
    }

    /** This month's rows {hari, total} for the days with records, or [{"status":"none"}]. */
    private static List<Object> bulanIni(List<Map<String, Object>> rows, String tanggal) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<LocalDate, Integer> e : perHari(rows, tanggal, periode(0, null)).entrySet()) {
            out.add(m("hari", e.getKey().getDayOfMonth(), "total", e.getValue()));
        }
        return orNone(out);
    }

    /** The statistics screen: this month's series, products per category, order states and totals. */
    private Object statistik(Req q) {
        List<Object> kategori = new ArrayList<>();
        for (Map<String, Object> k : mine("kategori", q)) {
            int jm = 0;
            for (Map<String, Object> b : mine("barang", q)) if (str(k.get("id_kategori")).equals(str(b.get("id_kategori")))) jm++;
            kategori.add(m("nama_kategori", k.get("nama_kategori"), "jm", jm));
        }
        Map<String, Object> trans = m();
        String[] bayar = {"belum_bayar", "dikonfirmasi", "lunas", "dibatalkan"}, kirim = {"belum_diproses", "diproses", "dikirim", "diterima", "selesai"};
        for (String k : bayar) trans.put(k, 0);
        for (String k : kirim) trans.put(k, 0);
        for (Map<String, Object> t : mine("transaksi", q)) {
            String[] status = status(t);
            int b = rank(BAYAR, status[0]), k = rank(KIRIM, status[1]);
            if (b < bayar.length) trans.put(bayar[b], toInt(trans.get(bayar[b])) + 1);
            if (k < kirim.length) trans.put(kirim[k], toInt(trans.get(kirim[k])) + 1);
        }
        return m("status", "ok", "barang", bulanIni(mine("barang", q), "tanggal"), "kategori", kategori,
                "transaksi", bulanIni(mine("transaksi", q), "tanggal"), "member", bulanIni(mine("member", q), "tanggal_daftar"), "trans", trans,
                "overall", m("total_transaksi", mine("transaksi", q).size(), "total_user", mine("member", q).size(),
                        "total_kategori", mine("kategori", q).size(), "total_barang", mine("barang", q).size()));
    }

    /** One chart over a chosen period (posisi 0-3, 4 the range in "tanggal"): a row per day, the first marked "none" when all are 0. */
    private Object statistikFilter(Req q) {
        int tipe = toInt(q.s("tipe"));
        String[][] series = {{"barang", "tanggal"}, {"transaksi", "tanggal"}, {"member", "tanggal_daftar"}};
        if (tipe < 0 || tipe > 2) return m("status", "gagal");
        int posisi = toInt(q.s("posisi"));
        LocalDate[] periode = periode(posisi == 4 ? 5 : posisi, q.s("tanggal").startsWith("{") ? Json.parse(q.s("tanggal")) : null);
        if (periode[1].isAfter(periode[0].plusYears(1))) periode[0] = periode[1].minusYears(1);
        Map<LocalDate, Integer> days = perHari(mine(series[tipe][0], q), series[tipe][1], periode);
        List<Object> data = new ArrayList<>();
        for (LocalDate d = periode[0]; !d.isAfter(periode[1]); d = d.plusDays(1)) {
            data.add(m("hari", d.getDayOfMonth(), "bln", d.getMonthValue(), "thn", d.getYear(), "total", days.getOrDefault(d, 0)));
        }
        if (data.isEmpty()) data.add(m("hari", periode[0].getDayOfMonth(), "bln", periode[0].getMonthValue(), "thn", periode[0].getYear(), "total", 0));
        if (days.isEmpty()) ((Map) data.get(0)).put("status", "none");
        return m("status", "ok", "tipe", tipe, "data", data);
    }

    /** The ten products sold most, by items in orders that were not cancelled. */
    private Object produkLaris(Req q) {
        Map<String, Map<String, Object>> laris = new LinkedHashMap<>();
        for (Map<String, Object> t : mine("transaksi", q)) {
            for (Map<String, Object> p : items(t)) {
                if ("Di Batalkan".equals(p.get("status_bayar"))) continue;
                Map<String, Object> row = laris.computeIfAbsent(str(p.get("id_barang")), id -> m("id_barang", id, "nama_barang", p.get("nama_barang"),
                        "url_gambar_barang", str(p.get("url_gambar_barang")), "total", 0));
                row.put("total", toInt(row.get("total")) + toInt(p.get("jumlah_barang")));
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>(laris.values());
        rows.sort(Comparator.comparing((Map<String, Object> r) -> toInt(r.get("total"))).reversed());
        return m("status", "ok", "data", new ArrayList<>(rows.subList(0, Math.min(10, rows.size()))));
    }

    /** Export columns per table, in the screen's check-box order: a field, or a field looked up by its id. */
    static final Map<String, String[]> EXPORT = Map.of(
            "produk", new String[]{"nama_barang", "kategori.nama_kategori", "harga_barang", "stok_barang", "deskripsi_singkat", "deskripsi_panjang", "kondisi_barang", "berat", "tanggal"},
            "member", new String[]{"nama_user", "email_user", "tanggal_lahir", "jenis_kelamin", "nomor_telepon", "tanggal_daftar", "kode_referral", "data_pencairan", "foto_profil"},
            "transaksi", new String[]{"nomor_pembayaran", "member.nama_user", "nama_barang", "total_harga", "status_bayar", "status_pengiriman", "tanggal", "catatan", "jumlah_barang"});
    static final int[] EXPORT_BAND = {0, 500, 1000, 1500, 2000, 3000, 5000, 8000, 15000};

    /** Writes the chosen columns of a table's rows in the period and band as a CSV (or tab-separated .xls) file and answers its link. */
    private Object exportData(Req q) {
        String[] fields = EXPORT.get(q.s("tabel"));
        List<Object> kolom = q.s("kolom").startsWith("[") ? (List) Json.parse(q.s("kolom")) : list();
        Map<String, Object> waktu = q.s("waktu").startsWith("{") ? (Map) Json.parse(q.s("waktu")) : m();
        int band = toInt(q.s("sort"));
        if (fields == null || kolom.isEmpty() || band < 0 || band >= EXPORT_BAND.length - 1) return m("status", "ok", "data", "none");
        LocalDate[] periode = periode(toInt(waktu.get("tipe")), waktu.get("rentang"));
        List<Map<String, Object>> rows = new ArrayList<>();
        boolean transaksi = q.s("tabel").equals("transaksi");
        for (Map<String, Object> r : mine(transaksi ? "transaksi" : q.s("tabel").equals("produk") ? "barang" : "member", q)) {
            if (!transaksi) rows.add(r);
            else for (Map<String, Object> p : items(r)) {
                Map<String, Object> row = new LinkedHashMap<>(r);
                row.putAll(p);
                rows.add(row);
            }
        }
        String sep = q.s("tipe").equals("csv") ? "," : "\t";
        StringBuilder out = new StringBuilder();
        int n = 0;
        for (Map<String, Object> r : rows) {
            String tanggal = str(r.get(transaksi || q.s("tabel").equals("produk") ? "tanggal" : "tanggal_daftar"));
            if (!tanggal.isEmpty() && !dalam(tanggal, periode)) continue;
            n++;
            if (n <= EXPORT_BAND[band] || n > EXPORT_BAND[band + 1]) continue;
            List<String> cells = new ArrayList<>();
            for (Object k : kolom) {
                String f = fields[Math.max(0, Math.min(fields.length - 1, toInt(k)))];
                Object v = r.get(f);
                if (f.contains(".")) {
                    String table = f.substring(0, f.indexOf('.')), key = ID_FIELD.getOrDefault(table, "id_" + table);
                    Map<String, Object> ref = find(mine(table, q), key, str(r.get(key)));
                    v = ref == null ? "" : ref.get(f.substring(f.indexOf('.') + 1));
                }
                cells.add("\"" + str(v).replace("\"", "\"\"") + "\"");
            }
            out.append(String.join(sep, cells)).append("\r\n");
        }
        String file = "export_" + q.s("tabel") + "_" + q.app + "_" + nextId(table("upload"), "id_upload") + (sep.equals(",") ? ".csv" : ".xls");
        files.put(file, out.toString().getBytes(StandardCharsets.UTF_8));
        table("upload").add(m("id_upload", nextId(table("upload"), "id_upload"), "id_aplikasi", q.app, "endpoint", "generate_laporan", "file_name", base + "upload/files/" + file));
        return m("status", "ok", "data", base + "upload/files/" + file);
    }

    // ---- store design ----

    /** The pages that hold widgets; the jelajah and website lists name their fields with a suffix. */
    static final String[] PAGES = {"home", "jelajah", "website"};
    static final Map<String, String> SUFFIX = Map.of("home", "", "jelajah", "_jel", "website", "_web");
    /** Widget kinds by their save endpoint: the widget's tipe_tampilan, and the table its "cari" lists. */
    static final Map<String, String[]> WIDGETS = Map.of("flash", new String[]{"flashsale", null}, "unggulan", new String[]{"unggulan", null},
            "produkdigital", new String[]{"digital", null}, "listkategori", new String[]{"kategori", "kategori"},
            "kostum", new String[]{"kostum_menu", "kostum"}, "slide", new String[]{"slide", "slide"});

    /** The caller's widgets of one page, in their order. */
    private List<Map<String, Object>> page(Req q, String page) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : mine("tampilan", q)) if (page.equals(r.get("halaman"))) rows.add(r);
        rows.sort(Comparator.comparing(r -> toInt(r.get("urutan"))));
        return rows;
    }

    private Object widgets(Req q, String page) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> r : page(q, page)) {
            Map<String, Object> row = m("data_setting", r.get("data_setting"));
            for (String k : new String[]{"id_tampilan", "tipe_tampilan", "nama_tampilan", "orientasi", "urutan", "data_tampilan"}) {
                row.put(k + SUFFIX.get(page), r.get(k));
            }
            rows.add(row);
        }
        return m("status", "ok", "data", orNone(rows));
    }

    /** Sets the order sent as [{"id_tampilan":..,"urutan":..}, ...]. */
    private Object reorder(Req q, String page) {
        List<Map<String, Object>> rows = page(q, page);
        for (Object o : (List) Json.parse(q.s("urutan"))) {
            Map<String, Object> r = find(rows, "id_tampilan", str(((Map) o).get("id_tampilan")));
            if (r == null) return m("status", "gagal");
            r.put("urutan", str(((Map) o).get("urutan")));
        }
        return m("status", "ok");
    }

    /** One endpoint per widget kind: tipe "cari" lists what the widget can show, "baru", "update" and "hapus" change it. */
    private Object widget(Req q, String page, String kind) {
        String[] w = WIDGETS.get(kind);
        Map<String, Object> r = find(mine("tampilan", q), "id_tampilan", q.f("id_tampilan"));
        switch (q.s("tipe")) {
            case "cari":
                return w[1] == null ? m("status", "gagal") : m("status", "ok", "data", orNone(new ArrayList<>(mine(w[1], q))));
            case "hapus":
                return hapusWidget(r);
            case "baru":
                String tipe = kind.equals("listkategori") && !page.equals("home") ? "kategori_produk" : w[0];
                r = m("id_tampilan", nextId(table("tampilan"), "id_tampilan"), "id_aplikasi", q.app, "halaman", page,
                        "tipe_tampilan", tipe, "urutan", String.valueOf(page(q, page).size()));
                table("tampilan").add(r);
                break;
            case "update":
                if (r == null) return m("status", "gagal");
                break;
            default:
                return m("status", "gagal");
        }
        for (String k : new String[]{"nama_tampilan", "data_tampilan", "orientasi", "data_setting"}) {
            if (q.f(k) != null) r.put(k, q.f(k));
        }
        return m("status", "ok", "id_tampilan", r.get("id_tampilan"));
    }

    private Object hapusWidget(Map<String, Object> r) {
        if (r == null) return m("status", "gagal");
        table("tampilan").remove(r);
        return m("status", "ok");
    }

    /** The caller's records of a table whose name holds the query. */
    private Object cari(Req q, String table, String name) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> r : mine(table, q)) {
            if (str(r.get(name)).toLowerCase().contains(q.s("query").toLowerCase())) found.add(r);
        }
        return m("status", "ok", "data", orNone(found));
    }

    /** An HTML or store-script widget: its code (or script id) and its height setting. */
    private Object simpanKode(Req q, String kode, String page) {
        if (q.s("nama_tampilan").isEmpty() || q.s(kode.equals("html") ? "html" : "id_script").isEmpty()) return m("status", "gagal");
        Map<String, Object> r = find(page(q, page), "id_tampilan", q.f("id_tampilan"));
        if (r == null && q.f("id_tampilan") != null) return m("status", "gagal");
        if (r == null) {
            r = m("id_tampilan", nextId(table("tampilan"), "id_tampilan"), "id_aplikasi", q.app, "halaman", page,
                    "tipe_tampilan", kode.equals("html") ? "html" : "store", "urutan", String.valueOf(page(q, page).size()));
            table("tampilan").add(r);
        }
        Map<String, Object> setting = m("tinggi_html", q.s("tinggi_html"));
        if (q.f("nilai") != null) setting.put("nilai", q.s("nilai"));
        r.put("nama_tampilan", q.s("nama_tampilan"));
        r.put("data_tampilan", q.s(kode.equals("html") ? "html" : "id_script"));
        r.put("data_setting", Json.write(setting));
        return m("status", "ok", "id_tampilan", r.get("id_tampilan"));
    }

    /** The widget with its code as data_html, or with the chosen script's name as the store's script list gives it. */
    private Object getKode(Req q, String kode) {
        Map<String, Object> r = find(page(q, q.s("from")), "id_tampilan", q.f("id_tampilan"));
        if (r == null) return m("status", "none");
        Map<String, Object> data = new LinkedHashMap<>(r);
        if (kode.equals("html")) data.put("data_html", r.get("data_tampilan"));
        else {
            Req list = new Req("toko/store/get_downloaded_script.php");
            for (String k : SESSION_FIELDS) if (q.f(k) != null) list.f.put(k, q.f(k));
            Object scripts = dispatch(list);
            Object rows = scripts instanceof Map ? ((Map) scripts).get("data") : null;
            Map<String, Object> script = rows instanceof List ? find((List) rows, "id_script", str(r.get("data_tampilan"))) : null;
            data.put("judul_script", script == null ? "" : script.get("nama_tema"));
        }
        return m("status", "ok", "data", data);
    }

    // ---- branding, icons, notification channels and the theme store ----

    /** The caller's store's settings of one kind (table "branding"), made empty on first use. */
    private Map<String, Object> branding(Req q, String jenis) {
        for (Map<String, Object> r : mine("branding", q)) {
            if (jenis.equals(r.get("jenis"))) return r;
        }
        Map<String, Object> r = m("id_aplikasi", q.app, "jenis", jenis);
        table("branding").add(r);
        return r;
    }

    /** Replaces the settings of one kind with the fields the editor sent. */
    private Object keep(Req q, String jenis) {
        Map<String, Object> r = branding(q, jenis);
        r.keySet().retainAll(Arrays.asList("id_aplikasi", "jenis"));
        for (Map.Entry<String, String> e : q.f.entrySet()) {
            if (!SESSION_FIELDS.contains(e.getKey())) r.put(e.getKey(), e.getValue());
        }
        return m("status", "ok");
    }

    /** The settings saved as one JSON text (data_json), left out while none is saved. */
    private Map<String, Object> dataJson(Req q, String jenis) {
        Map<String, Object> reply = m("status", "ok");
        Object d = branding(q, jenis).get("data_json");
        if (d != null) reply.put("data_json", d);
        return reply;
    }

    /** The bottom navigation as NavigasiBawah reads it: its menus, colours, and whether the defaults stand. */
    private Object navigasiBawah(Req q) {
        Map<String, Object> s = branding(q, "navbawah");
        if (!s.containsKey("list")) return m("status", "none");
        Map<String, Object> json = m("using_default_list", false, "list_menu", Json.parse(str(s.get("list"))), "background", str(s.get("background")),
                "icon_on", str(s.get("icon_on")), "icon_off", str(s.get("icon_off")), "use_color", "true".equals(s.get("use_color")));
        return m("status", "ok", "data", m("data_json", Json.write(json)));
    }

    /** The login and sign-up pages (Base64), or the store script that replaces them. */
    private Object overrideLogin(Req q) {
        Map<String, Object> s = branding(q, "override_login");
        java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
        Map<String, Object> reply = m("status", "ok", "login_page", b64.encodeToString(str(s.get("login")).getBytes(StandardCharsets.UTF_8)),
                "register_page", b64.encodeToString(str(s.get("daftar")).getBytes(StandardCharsets.UTF_8)));
        if (s.containsKey("id_script")) {
            reply.put("id_script", s.get("id_script"));
            reply.put("judul_script", s.get("judul_script"));
        }
        return reply;
    }

    /** The page after a new order: own HTML ("update"), a downloaded script ("store") or the example page ("generate"). */
    private Object transaksiBaru(Req q) {
        String jenis = "transaksi_baru_" + q.s("tipe_halaman"), save = q.s("save");
        if (save.equals("store") && !downloaded(q).contains(q.s("id_script"))) return m("status", "gagal");
        keep(q, jenis);
        if (save.equals("generate")) {
            String web = q.s("link");
            String body = q.s("tipe_halaman").equals("1")
                    ? "<h3>Silahkan transfer {{total_bayar}}</h3><p>{{nama_bank}} {{nomor_rekening}} a.n. {{atas_nama}}</p>"
                    + "<a href=\"" + web + "/konfirmasi_pembayaran\">Konfirmasi Pembayaran</a> <a href=\"" + web + "/ganti-rekening\">Ganti Rekening</a>"
                    : "<h3>Pembayaran lunas</h3><p>Total {{total_bayar}} dengan {{metode_pembayaran}}</p>";
            branding(q, jenis).put("data_html", "<html><body><p>#{{nomor_pembayaran}} - {{tanggal_transaksi}}</p>" + body
                    + "<a href=\"" + web + "/akun/?page=transaksi&nomor={{nomor_pembayaran}}\">Lihat Transaksi</a></body></html>");
        }
        return m("status", "ok", "tipe", save);
    }

    /** Starts connecting the store's own WhatsApp account (bisnis): the QR code is then scanned on WhatsApp. */
    private Object whatsappQr(Req q) {
        String nomor = q.s("nomor_wa").replaceFirst("^62", "");
        if (!"bisnis".equals(q.acc.get("status_premium")) || !nomor.matches("8\\d{8,11}")) return m("status", "gagal");
        Map<String, Object> wa = branding(q, "notif_wa");
        wa.put("kostum_nomor", nomor);
        wa.put("status_kostum", "belum_konek");
        return m("status", "ok", "url", base + "toko/notifikasi_app/whatsapp/qr.php?id=" + q.app);
    }

    /** Sends a code to the new recipient number (kept and printed here in place of the WhatsApp message). */
    private Object whatsappOtp(Req q) {
        if (!q.s("nomor_penerima_wa").matches("8\\d{8,12}")) return m("status", "gagal", "pesan", "Nomor tidak valid");
        Map<String, Object> wa = branding(q, "notif_wa");
        wa.put("kode_otp", String.format("%04d", random.nextInt(10000)));
        wa.put("nomor_otp", q.s("nomor_penerima_wa"));
        System.out.println("stand-in backend: WhatsApp code for " + wa.get("nomor_otp") + ": " + wa.get("kode_otp"));
        return m("status", "ok");
    }

    /** Removes the recipient, confirms a new one by its code, or saves which notices go out. */
    private Object simpanNotifikasiWa(Req q) {
        Map<String, Object> wa = branding(q, "notif_wa");
        if (q.f("hapus_notifikasi_penerima") != null) {
            wa.remove("penerima_toko");
        } else if (q.f("kode_verifikasi_notifikasi") != null) {
            if (!q.s("kode_verifikasi_notifikasi").equals(wa.get("kode_otp"))) return m("status", "otp");
            wa.put("penerima_toko", wa.remove("nomor_otp"));
            wa.remove("kode_otp");
        } else {
            Object toko = ((Map<String, Object>) Json.parse(q.s("notifikasi_setting"))).get("toko");
            wa.put("notifikasi_toko", Json.write(toko));
            Map<String, Object> member = m();
            for (String k : new String[]{"transaksi", "status_trans", "status_topup"}) {
                if (q.f(k) != null) member.put(k, q.f(k));
            }
            wa.put("data_member", member);
        }
        return m("status", "ok");
    }

    /** Catalogue items whose field holds the value. */
    private List<Object> byField(String field, String value) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> t : table("store_tema")) {
            if (value.equals(str(t.get(field)))) found.add(t);
        }
        return found;
    }

    /** The caller's finished installs (store_instal), by id_tema. */
    private Map<String, Map<String, Object>> installed(Req q) {
        Map<String, Map<String, Object>> done = new LinkedHashMap<>();
        for (Map<String, Object> i : mine("store_instal", q)) {
            if (i.containsKey("id_produksi_installed")) done.put(str(i.get("id_tema")), i);
        }
        return done;
    }

    /** Themes, developers, and the caller's installs with the version each has. */
    private Object storeData(Req q) {
        List<Object> updates = new ArrayList<>();
        for (Map<String, Object> i : installed(q).values()) {
            Map<String, Object> t = new LinkedHashMap<>(find(table("store_tema"), "id_tema", str(i.get("id_tema"))));
            t.put("id_produksi_installed", i.get("id_produksi_installed"));
            updates.add(t);
        }
        return m("status", "ok", "data", byField("tipe_fitur", "tema"), "data_developer", table("store_developer"), "data_update", updates);
    }

    /** Scripts of a category (all when empty), ten per page from "sort"; the first page adds the free ones. */
    private Object storeScript(Req q) {
        List<Object> all = new ArrayList<>(), gratis = new ArrayList<>();
        for (Object o : byField("tipe_fitur", "script")) {
            Map<String, Object> t = (Map<String, Object>) o;
            if (q.s("nama_kategori").isEmpty() || q.s("nama_kategori").equals(t.get("kategori"))) all.add(t);
            if (toInt(t.get("harga")) == 0) gratis.add(t);
        }
        int from = toInt(q.s("sort"));
        if (from >= all.size()) return m("status", "none");
        Map<String, Object> reply = m("status", "ok", "data", new ArrayList<>(all.subList(from, Math.min(from + 10, all.size()))));
        if (from == 0) reply.put("data_tambahan", list(m("judul_tambahan", "Script Gratis", "data", gratis)));
        return reply;
    }

    private Object detailTema(Req q) {
        Map<String, Object> t = find(table("store_tema"), "id_tema", q.s("id_tema"));
        if (t == null) return m("status", "none");
        Map<String, Object> data = new LinkedHashMap<>(t);
        Map<String, Object> dev = find(table("store_developer"), "id_akun_dev", str(t.get("id_akun_dev")));
        data.put("nama_developer", dev == null ? "" : dev.get("nama_developer"));
        Map<String, Object> i = installed(q).get(q.s("id_tema"));
        if (i != null) data.put("id_produksi_installed", i.get("id_produksi_installed"));
        return m("status", "ok", "data", data);
    }

    /** A signed-in request gets a preview token for an item; the preview page (a GET with the token) shows its HTML. */
    private Object preview(Req q) {
        if (q.f("token_preview") != null) {
            Map<String, Object> p = find(table("store_preview"), "hash", q.s("token_preview"));
            Map<String, Object> t = p == null || !q.s("id").equals(p.get("id_aplikasi")) ? null : find(table("store_tema"), "id_tema", str(p.get("id_tema")));
            return t == null ? "<p>Preview tidak ditemukan</p>" : str(t.get("html"));
        }
        if (!signIn(q, false)) return m("status", "unauthorized");
        if (find(table("store_tema"), "id_tema", q.s("id_tema")) == null) return m("status", "none");
        String hash = Long.toHexString(random.nextLong());
        table("store_preview").add(m("hash", hash, "id_tema", q.s("id_tema"), "id_aplikasi", q.app));
        return m("status", "ok", "hash", hash);
    }

    /** One install step per call (1 to 4); a paid item needs a paid purchase, nothing here pays one. */
    private Object instalTema(Req q) {
        Map<String, Object> t = find(table("store_tema"), "id_tema", q.s("id_tema"));
        if (t == null) return m("status", "none");
        boolean paid = false;
        for (Map<String, Object> b : mine("store_beli", q)) paid |= b.get("id_tema").equals(t.get("id_tema")) && "lunas".equals(b.get("status"));
        if (toInt(t.get("harga")) > 0 && !paid) return m("status", "buy");
        if (str(t.get("html")).isEmpty()) return m("status", "nodatahtml");
        Map<String, Object> i = null;
        for (Map<String, Object> r : mine("store_instal", q)) if (r.get("id_tema").equals(t.get("id_tema"))) i = r;
        if (i == null) {
            i = m("id_instal", nextId(table("store_instal"), "id_instal"), "id_aplikasi", q.app, "id_tema", t.get("id_tema"), "step", 0);
            table("store_instal").add(i);
        }
        int step = toInt(i.get("step")) + 1;
        i.put("step", step == 4 ? 0 : step);
        if (step == 4) i.put("id_produksi_installed", t.get("id_produksi"));
        return m("status", "ok", "step", step);
    }

    /** Opens an unpaid purchase of a paid item and answers its payment page. */
    private Object beliTema(Req q) {
        Map<String, Object> t = find(table("store_tema"), "id_tema", q.s("id_tema"));
        if (t == null || toInt(t.get("harga")) <= 0) return m("status", "gagal");
        String id = nextId(table("store_beli"), "id_beli");
        table("store_beli").add(m("id_beli", id, "id_aplikasi", q.app, "id_tema", t.get("id_tema"), "nama_tema", t.get("nama_tema"),
                "harga", str(t.get("harga")), "status", "pending", "tanggal", LocalDate.now().toString()));
        return m("status", "ok", "url", base + "toko/store/bayar.php?id=" + id);
    }

    /** Ids (id_instal) of the caller's downloaded scripts. */
    private List<String> downloaded(Req q) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> i : installed(q).values()) ids.add(str(i.get("id_instal")));
        return ids;
    }

    /** The caller's downloaded scripts, only those made for a place ("posisi") when it is given. */
    private Object downloadedScript(Req q) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> i : installed(q).values()) {
            Map<String, Object> t = find(table("store_tema"), "id_tema", str(i.get("id_tema")));
            if (!"script".equals(t.get("tipe_fitur")) || (q.f("posisi") != null && !q.s("posisi").equals(t.get("posisi")))) continue;
            found.add(m("id_script", i.get("id_instal"), "nama_tema", t.get("nama_tema"), "id_tema", t.get("id_tema"),
                    "id_produksi", i.get("id_produksi_installed"), "url_gambar", t.get("icon_tema")));
        }
        return m("status", found.isEmpty() ? "none" : "ok", "data", found);
    }

    // ---- integrations ----

    /** Provider names the PPOB setting lists by index (DialogSettingPPOB): the first slot, then the others. */
    static final String[] PROVIDER_1 = {"Digiflazz", "Serpul", "OkeConnect", "apigames", "TopupKuy"};
    static final String[] PROVIDER_2 = {"Tidak ada", "Digiflazz", "Serpul", "OkeConnect", "apigames", "TopupKuy"};
    /** The stand-in's own page for a payment gateway, used until the owner saves custom HTML. */
    static final String HTML_DEFAULT = "<html><body><h3>{{nama_aplikasi}}</h3><p>{{id_transaksi}}: {{total_bayar}}</p><img src='{{url_gambar_qris}}'></body></html>";

    /** The store's settings record of one integration, made on first use when create is set. */
    private Map<String, Object> integrasi(Req q, String provider, boolean create) {
        Map<String, Object> r = find(mine("integrasi", q), "provider", provider);
        if (r == null && create) {
            r = m("id_aplikasi", q.app, "provider", provider);
            table("integrasi").add(r);
        }
        return r;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** Ids sent as a JSON array or as Java's list text ("[12, 15]"). */
    private static Set<String> ids(String list) {
        return new HashSet<>(Arrays.asList(list.replaceAll("[\\[\\]\"\\s]", "").split(",")));
    }

    /** A page of rows from an offset, or status none past the end. */
    private static Map<String, Object> page(List<?> rows, int from, int size) {
        from = Math.max(0, Math.min(from, rows.size()));
        List<Object> page = new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size())));
        return m("status", page.isEmpty() ? "none" : "ok", "data", page);
    }

    private Object getApi(Req q) {
        Map<String, Object> api = integrasi(q, "api", false), digi = integrasi(q, "digiflazz", false);
        boolean key = api != null && api.containsKey("token");
        Map<String, Object> reply = m("status", key ? "ok" : "none");
        if (key) reply.putAll(m("token", api.get("token"), "ip", api.get("ip"), "secret_callback", api.get("secret_callback"), "token_openapi", api.get("token_openapi")));
        reply.put("status_digiflazz", digi == null ? "tidak_aktif" : str(digi.getOrDefault("status_wrapper", "tidak_aktif")));
        return reply;
    }

    /** A new API key (the old one stops working), with the callback secret and the open API token. */
    private Object generateKey(Req q) {
        Map<String, Object> api = integrasi(q, "api", true);
        api.put("token", hex(20));
        api.putIfAbsent("secret_callback", hex(12));
        api.putIfAbsent("token_openapi", hex(16));
        return m("status", "ok", "token", api.get("token"), "secret_callback", api.get("secret_callback"));
    }

    /** daftar_ip: a JSON array of IPv4 addresses, or "none" to clear the list. */
    private Object simpanIp(Req q) {
        Map<String, Object> api = integrasi(q, "api", true);
        if (q.s("daftar_ip").equals("none")) {
            api.remove("ip");
            return m("status", "ok");
        }
        List<Object> ip = new ArrayList<>();
        for (Object a : (List) Json.parse(q.s("daftar_ip"))) {
            String s = str(a).trim();
            if (!s.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)")) return m("status", "nodata");
            ip.add(s);
        }
        api.put("ip", Json.write(ip));
        return m("status", "ok");
    }

    /** The PPOB multi-provider setting; tipe get, save, save_provider, save_alasan_batal or save_autoswitch. */
    private Object providerSetting(Req q) {
        Map<String, Object> r = integrasi(q, "ppob", true);
        switch (q.s("tipe")) {
            case "get":
                return m("status", "ok", "autoswitch", Boolean.valueOf(str(r.get("autoswitch"))), "aksi_gagal", toInt(r.get("aksi_gagal")),
                        "aksi_selesai", toInt(r.get("aksi_selesai")), "kuota_api", toInt(q.acc.get("kuota_api")),
                        "provider_pertama", r.getOrDefault("provider_pertama", PROVIDER_1[0]), "provider_kedua", r.getOrDefault("provider_kedua", PROVIDER_2[0]),
                        "provider_ketiga", r.getOrDefault("provider_ketiga", PROVIDER_2[0]), "alasan_batal", str(r.get("alasan_batal")));
            case "save":
                int opsi = toInt(q.s("opsi"));
                if (!Arrays.asList("aksi_gagal", "aksi_selesai").contains(q.s("aksi")) || opsi < 0 || opsi > (q.s("aksi").equals("aksi_gagal") ? 3 : 1)) return m("status", "gagal");
                r.put(q.s("aksi"), opsi);
                return m("status", "ok");
            case "save_provider":
                String[] names = q.s("provider").equals("pertama") ? PROVIDER_1 : PROVIDER_2;
                int i = toInt(q.s("pilihan"));
                if (!Arrays.asList("pertama", "kedua", "ketiga").contains(q.s("provider")) || i < 0 || i >= names.length) return m("status", "gagal");
                r.put("provider_" + q.s("provider"), names[i]);
                return m("status", "ok", "provider_" + q.s("provider"), names[i]);
            case "save_alasan_batal":
                if (q.s("action").equals("delete")) r.remove("alasan_batal");
                else r.put("alasan_batal", Json.write(Json.parse(q.s("list_alasan"))));
                return m("status", "ok");
            case "save_autoswitch":
                r.put("autoswitch", Boolean.valueOf(q.s("aksi")).toString());
                return m("status", "ok");
            default:
                return m("status", "gagal");
        }
    }

    /** The store's products linked to one provider, in the order they were linked. */
    private List<Map<String, Object>> produkPpob(Req q, String provider) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : mine("produk_ppob", q)) if (provider.equals(p.get("provider"))) rows.add(p);
        return rows;
    }

    private Map<String, Object> produkPpob(Req q, String provider, String idBarang) {
        return find(produkPpob(q, provider), "id_barang", idBarang);
    }

    /** A product's row as the integration screens read it: its own fields plus the link's. */
    private static Map<String, Object> produkPpob(Map<String, Object> b, Map<String, Object> link) {
        Map<String, Object> row = m("id_barang", b.get("id_barang"), "id_kategori", str(b.get("id_kategori")), "nama_barang", b.get("nama_barang"),
                "url_gambar_barang", str(b.get("url_gambar_barang")), "harga_barang", str(b.get("harga_barang")), "stok_barang", str(b.get("stok_barang")));
        for (String k : new String[]{"kode_produk", "nama_produk", "is_pasca"}) if (link.containsKey(k)) row.put(k, link.get(k));
        if (link.containsKey("kode_produk")) row.put("product_id", link.get("kode_produk"));
        return row;
    }

    /** The linked products that still exist, as rows. */
    private List<Object> aktif(Req q, String provider) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> p : produkPpob(q, provider)) {
            Map<String, Object> b = find(mine("barang", q), "id_barang", str(p.get("id_barang")));
            if (b != null) rows.add(produkPpob(b, p));
        }
        return rows;
    }

    /** A product's SKU code at digiflazz: its own kode_produk, else one made from its id. */
    private static String kodeDigi(Map<String, Object> b) {
        return str(b.get("kode_produk")).isEmpty() ? "digi" + b.get("id_barang") : str(b.get("kode_produk"));
    }

    private Object digiData(Req q) {
        Map<String, Object> r = integrasi(q, "digiflazz", false);
        if (r == null) return m("status", "none");
        if (r.containsKey("migrasi")) return m("status", "migrasi");
        Map<String, Object> reply = m("status", "ok", "username", str(r.get("username")), "api_key", str(r.get("api_key")), "payload", r.get("payload"),
                "secret_key", r.get("secret_key"), "status_wrapper", r.get("status_wrapper"), "kuota", toInt(q.acc.get("kuota_api")));
        if (reply.get("username").equals("")) reply.put("username", null);
        List<Object> data = aktif(q, "digiflazz");
        if (!data.isEmpty()) reply.put("data", data);
        if (r.containsKey("username")) reply.put("pricelist_digiflazz", validateDigi(q));
        return reply;
    }

    /** Links and unlinks products; at most 700 prepaid and 350 postpaid ones. */
    private Object simpanDigi(Req q) {
        if (integrasi(q, "digiflazz", false) == null) return m("status", "gagal");
        Set<String> hapus = ids(q.s("list_delete"));
        table("produk_ppob").removeIf(p -> q.app.equals(p.get("id_aplikasi")) && "digiflazz".equals(p.get("provider")) && hapus.contains(str(p.get("id_barang"))));
        List<Object[]> add = new ArrayList<>();
        for (String k : new String[]{"list_produk", "list_pasca"}) {
            for (String id : ids(q.s(k))) {
                Map<String, Object> b = find(mine("barang", q), "id_barang", id);
                if (b != null && produkPpob(q, "digiflazz", id) == null) add.add(new Object[]{b, k.equals("list_pasca")});
            }
        }
        int pra = 0, pasca = 0;
        for (Map<String, Object> p : produkPpob(q, "digiflazz")) if (p.containsKey("is_pasca")) pasca++; else pra++;
        for (Object[] a : add) if ((Boolean) a[1]) pasca++; else pra++;
        if (pra > 700) return m("status", "max_pra");
        if (pasca > 350) return m("status", "max_pasca");
        for (Object[] a : add) {
            Map<String, Object> b = (Map<String, Object>) a[0];
            Map<String, Object> link = m("id_aplikasi", q.app, "provider", "digiflazz", "id_barang", str(b.get("id_barang")), "kode_produk", kodeDigi(b));
            if ((Boolean) a[1]) link.put("is_pasca", "1");
            table("produk_ppob").add(link);
        }
        return m("status", "ok");
    }

    /** The provider's price list for the saved account, prepaid and postpaid apart. */
    private Map<String, Object> validateDigi(Req q) {
        Map<String, Object> r = integrasi(q, "digiflazz", false);
        if (r == null || str(r.get("username")).isEmpty()) return m("status", "gagal");
        List<Object> pra = new ArrayList<>(), pasca = new ArrayList<>();
        for (Map<String, Object> p : table("pricelist_digiflazz")) ("pasca".equals(p.get("tipe")) ? pasca : pra).add(p);
        return m("status", "ok", "data_digi", m("data", pra), "data_pasca", m("data", pasca));
    }

    /** Agreement or the wrapper switch (status_digi), the account (username, api_key), or the PPOB actions. */
    private Object simpanApiDigi(Req q) {
        Map<String, Object> r = integrasi(q, "digiflazz", !q.s("status_digi").isEmpty());
        if (r == null) return m("status", "gagal");
        if (!q.s("status_digi").isEmpty()) {
            r.put("status_wrapper", q.s("status_digi"));
            r.putIfAbsent("payload", base + "callback/digiflazz/" + q.app);
            r.putIfAbsent("secret_key", hex(12));
        } else if (!q.s("username").isEmpty()) {
            if (q.s("username").length() < 5 || q.s("api_key").length() < 20) return m("status", "gagal");
            r.put("username", q.s("username"));
            r.put("api_key", q.s("api_key"));
        } else if (!q.s("aksi").isEmpty() || !q.s("aksi_selesai").isEmpty()) {
            integrasi(q, "ppob", true).put(q.s("aksi").isEmpty() ? "aksi_selesai" : "aksi_gagal", toInt(q.s(q.s("aksi").isEmpty() ? "aksi_selesai" : "aksi")));
        } else {
            return m("status", "gagal");
        }
        return m("status", "ok");
    }

    /** New selling prices (data_analisa: [{id_barang, jumlah}]) for products linked to the provider. */
    private Object simpanAnalisa(Req q, String provider) {
        int n = 0;
        for (Object o : (List) Json.parse(q.s("data_analisa"))) {
            Map<String, Object> a = (Map<String, Object>) o;
            Map<String, Object> b = find(mine("barang", q), "id_barang", str(a.get("id_barang")));
            if (b != null && produkPpob(q, provider, str(a.get("id_barang"))) != null && toInt(a.get("jumlah")) >= 0) {
                b.put("harga_barang", str(a.get("jumlah")));
                n++;
            }
        }
        return m("status", n > 0 ? "ok" : "gagal");
    }

    /** hapus drops a provider's rule, cara/status sets passive updates, provider/tipe/nilai sets a rule. */
    private Object autoUpdateGlobal(Req q) {
        Map<String, Object> r = integrasi(q, "autoupdate", true);
        Map<String, Object> setting = str(r.get("setting_update")).isEmpty() ? new LinkedHashMap<>() : (Map<String, Object>) Json.parse(str(r.get("setting_update")));
        if (!q.s("hapus").isEmpty()) {
            setting.remove(q.s("hapus"));
        } else if (q.s("cara").equals("pasif")) {
            r.put("update_pasif", q.s("status").equals("aktif") ? "aktif" : "tidak_aktif");
        } else if (Arrays.asList("digiflazz", "okeconnect").contains(q.s("provider")) && nilaiValid(q)) {
            setting.put(q.s("provider"), m("status", "aktif", "tipe", q.s("tipe"), "nilai", q.s("nilai")));
        } else {
            return m("status", "gagal");
        }
        r.put("setting_update", Json.write(setting));
        return m("status", "ok");
    }

    private static boolean nilaiValid(Req q) {
        try {
            double nilai = Double.parseDouble(q.s("nilai"));
            return Arrays.asList("persen", "tetap").contains(q.s("tipe")) && nilai > 0 && (q.s("tipe").equals("tetap") || nilai <= 100);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Sets (or with hapus drops) the price rule of one or more linked products. */
    private Object autoUpdateProduk(Req q) {
        if (q.f("hapus") == null && !nilaiValid(q)) return m("status", "gagal");
        int n = 0;
        for (String id : ids(q.s("id_barang"))) {
            Map<String, Object> p = produkPpob(q, q.s("provider"), id);
            if (p == null) continue;
            if (q.f("hapus") != null) p.remove("auto_update");
            else p.put("auto_update", Json.write(m("tipe", q.s("tipe"), "nilai", q.s("nilai"))));
            n++;
        }
        return m("status", n > 0 ? "ok" : "gagal");
    }

    /** A gateway's settings (once saved) and a page of 20 of its payments, newest first, PG-Oke's filtered by cari. */
    private Object gateway(Req q, String provider) {
        Map<String, Object> cari = q.s("cari").isEmpty() ? m() : (Map<String, Object>) Json.parse(q.s("cari"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : mine("riwayat_gateway", q)) if (provider.equals(p.get("provider")) && cocok(p, cari)) rows.add(p);
        rows.sort(Comparator.comparing((Map<String, Object> p) -> str(p.get("tanggal_buat"))).reversed());
        Map<String, Object> reply = page(rows, toInt(q.s("sort")), 20);
        Map<String, Object> r = integrasi(q, provider, false);
        if (r != null) for (Map.Entry<String, Object> e : r.entrySet()) if (!e.getKey().matches("id_aplikasi|provider|html_.*|redirect_.*")) reply.put(e.getKey(), e.getValue());
        Map<String, Object> app = find(table("aplikasi"), "id_aplikasi", q.app);
        if (provider.equals("ipaymu") && app != null) reply.put("nama_package", app.get("nama_package"));
        return reply;
    }

    /** PG-Oke's search: status_bayar (0 all, 1 paid, 2 pending), jenis_bayar, jenis_transaksi, a date range and a token query. */
    private static boolean cocok(Map<String, Object> p, Map<String, Object> cari) {
        int bayar = toInt(cari.get("status_bayar"));
        String jenis = str(cari.get("jenis_bayar")), trx = str(cari.get("jenis_transaksi")), tanggal = str(p.get("tanggal_buat"));
        return (bayar == 0 || (bayar == 1) == "paid".equals(p.get("status")))
                && (jenis.isEmpty() || jenis.equals("all") || jenis.equals(p.get("source")))
                && (trx.isEmpty() || trx.equals("all") || trx.equals(p.get("tipe_transaksi")))
                && (str(cari.get("tanggal_awal")).isEmpty() || tanggal.compareTo(str(cari.get("tanggal_awal"))) >= 0)
                && (str(cari.get("tanggal_akhir")).isEmpty() || tanggal.compareTo(str(cari.get("tanggal_akhir")) + " 99") <= 0)
                && (str(cari.get("query_cari")).isEmpty() || (str(p.get("token_transaksi")) + str(p.get("token_topup")) + str(p.get("id_user"))).contains(str(cari.get("query_cari"))));
    }

    /** Saves a gateway's keys and fees under the names its screen reads; the first key save makes its payment URLs. */
    private Object simpanGateway(Req q, String provider) {
        Map<String, String> names = new LinkedHashMap<>();
        for (String k : new String[]{"biaya_admin", "tipe_biayaadmin", "biaya_admin_va", "tipe_biayaadmin_va", "private_key", "kode_merchant", "token_notify", "nomor_va", "user_id"}) names.put(k, k);
        names.put("api_key", provider.equals("ipaymu") ? "apikey_ipaymu" : provider.matches("midtrans|xendit") ? "server_key" : "api_key");
        names.put("signature_key", "api_signature");
        if (!q.s("api_key").isEmpty() && q.s("api_key").length() < 10) return m("status", "gagal");
        for (String fee : new String[]{"biaya_admin", "biaya_admin_va"}) if (q.f(fee) != null && !q.s(fee).matches("\\d+(\\.\\d+)?")) return m("status", "gagal");
        Map<String, Object> r = integrasi(q, provider, true);
        int saved = 0;
        for (Map.Entry<String, String> e : names.entrySet()) {
            if (q.f(e.getKey()) == null) continue;
            // Fees are kept as numbers are: "2000.0" reads back as 2000.
            r.put(e.getValue(), e.getKey().startsWith("biaya") ? new BigDecimal(q.s(e.getKey())).stripTrailingZeros().toPlainString() : q.s(e.getKey()));
            saved++;
        }
        if (saved == 0) return m("status", "gagal");
        String url = base + "callback/" + provider + "/" + q.app;
        r.putIfAbsent("biaya_admin", "0");
        r.putIfAbsent("tipe_biayaadmin", "tetap");
        r.putIfAbsent(provider.equals("ipaymu") ? "url_topup" : "url_payment", url);
        if (provider.equals("ipaymu")) r.putIfAbsent("tipe_halaman", "redirect");
        if (provider.equals("xendit")) r.putIfAbsent("url_callback", url + "/invoice");
        if (provider.equals("midtrans")) for (String s : new String[]{"finish", "unfinish", "gagal"}) r.putIfAbsent("url_" + s, url + "/" + s);
        if (provider.equals("cekmutasi")) r.putIfAbsent("token_callback", hex(12));
        if (provider.equals("pgoke")) r.putIfAbsent("url_payment_va", url + "/va");
        return m("status", "ok");
    }

    /** Credits a pending top-up to its member's balance by hand; "none" once it is paid or not a pending top-up. */
    private Object konfirmasiManual(Req q, String provider) {
        for (Map<String, Object> p : mine("riwayat_gateway", q)) {
            String token = str(p.getOrDefault("token_topup", p.get("token_transaksi")));
            if (!provider.equals(p.get("provider")) || !token.equals(q.s("token_topup")) || !str(p.get("id_user")).equals(q.s("id_user"))) continue;
            if (!"pending".equals(p.get("status")) || !"topup".equals(p.getOrDefault("tipe_transaksi", "topup"))) return m("status", "none");
            Map<String, Object> u = find(mine("member", q), "id_user", q.s("id_user"));
            if (u == null) return m("status", "gagal");
            p.put("status", "paid");
            p.put("tanggal_paid", LocalDate.now().toString());
            u.put("jumlah_saldo", toInt(u.get("jumlah_saldo")) + toInt(p.getOrDefault("jumlah_topup", p.get("jumlah_transaksi"))));
            return m("status", "ok");
        }
        return m("status", "none");
    }

    /** PG-Oke's settings once its keys are saved: fees, payment URLs, the QR image, custom pages and redirects. */
    private Object pgokeSetting(Req q) {
        Map<String, Object> r = integrasi(q, "pgoke", false);
        if (r == null || !r.containsKey("api_key")) return m("status", "none");
        Map<String, Object> reply = m("status", "ok");
        for (String k : new String[]{"api_key", "user_id", "tipe_biayaadmin", "biaya_admin", "tipe_biayaadmin_va", "biaya_admin_va", "url_payment", "url_payment_va",
                "url_qris", "redirect_sukses", "redirect_pending", "redirect_expired"}) reply.put(k, r.containsKey(k) ? r.get(k) : null);
        reply.put("html_default", str(r.get("html_pgoke")).isEmpty());
        reply.put("html_default_bank", str(r.get("html_pgoke_va_bank")).isEmpty());
        reply.put("html_default_pay", str(r.get("html_pgoke_va_pay")).isEmpty());
        reply.put("redirect_default", !r.containsKey("redirect_sukses"));
        return reply;
    }

    /** tipe_save html (a custom page, or its reset), qr (the store's QRIS image) or redirect (URLs, or reset). */
    private Object pgokeSave(Req q) {
        Map<String, Object> r = integrasi(q, "pgoke", false);
        if (r == null) return m("status", "gagal");
        switch (q.s("tipe_save")) {
            case "html":
                if (!q.s("request").matches("html_pgoke(_va_bank|_va_pay)?")) return m("status", "gagal");
                if (q.s("state").equals("reset")) r.remove(q.s("request"));
                else if (q.s("html_pgoke").length() < 50 || q.s("html_pgoke").length() > 15000) return m("status", "gagal");
                else r.put(q.s("request"), q.f("html_pgoke"));
                return m("status", "ok");
            case "qr":
                r.put("url_qris", q.s("gambar_qr"));
                return m("status", "ok");
            case "redirect":
                for (String k : new String[]{"redirect_sukses", "redirect_pending", "redirect_expired"}) r.remove(k);
                if (!q.s("data_json").equals("reset")) r.putAll((Map<String, Object>) Json.parse(q.s("data_json")));
                return m("status", "ok");
            default:
                return m("status", "gagal");
        }
    }

    /** A PPOB supplier: "initialize" before the agreement, "api" until its account is saved, else the account and the linked products. */
    private Object supplier(Req q, String s) {
        Map<String, Object> r = integrasi(q, s, false);
        if (r == null) return m("status", "initialize");
        Map<String, Object> reply = m("status", "api", "callback_url", r.get("callback_url"));
        String akun = s.equals("okeconnect") ? "userid" : s.equals("topupkuy") ? "apikey" : "merchant_id";
        if (!r.containsKey(akun)) return reply;
        reply.put("status", "ok");
        Map<String, Object> api = m("status_wrapper", r.getOrDefault("status_wrapper", "tidak_aktif"));
        if (s.equals("okeconnect")) api.putAll(m("userid", r.get("userid"), "saldo", r.containsKey("saldo") ? "Rp" + toInt(r.get("saldo")) : null));
        if (s.equals("topupkuy")) api.put("data_akun", str(r.get("data_akun")));
        if (s.equals("apigames")) api.putAll(m("merchant_id", r.get("merchant_id"), "secret_key", r.get("secret_key")));
        reply.put("data_api", api);
        if (s.equals("okeconnect")) reply.put("data_okeconnect", table("pricelist_okeconnect"));
        reply.put("active_" + s, s.equals("okeconnect") ? page(aktif(q, s), 0, 10) : page(aktif(q, s), 0, Integer.MAX_VALUE));
        return reply;
    }

    /** The wrapper switch (api_key "ubah_status"), else the supplier account's credentials. */
    private Object editSupplier(Req q, String s) {
        Map<String, Object> r = integrasi(q, s, false);
        if (r == null) return m("status", "gagal");
        if (q.s("api_key").equals("ubah_status")) {
            r.put("status_wrapper", q.s("status").equals("aktif") ? "aktif" : "tidak_aktif");
            return m("status", "ok");
        }
        String[] fields = s.equals("okeconnect") ? new String[]{"userid", "password", "pin"} : s.equals("topupkuy") ? new String[]{"apikey"} : new String[]{"merchant_id", "secret_key"};
        for (String f : fields) if (q.s(f).isEmpty()) return m("status", "gagal");
        for (String f : fields) r.put(f, q.s(f));
        return m("status", "ok");
    }

    /** Links a store product to a supplier's product code; okeconnect's postpaid ones also name the bill check and its fee. */
    private Object simpanProdukSupplier(Req q, String s, String kode) {
        Map<String, Object> b = find(mine("barang", q), "id_barang", q.f("id_barang"));
        if (integrasi(q, s, false) == null || b == null || kode.isEmpty()) return m("status", "gagal");
        Map<String, Object> p = produkPpob(q, s, q.s("id_barang"));
        if (p == null) table("produk_ppob").add(p = m("id_aplikasi", q.app, "provider", s, "id_barang", q.s("id_barang")));
        p.put("kode_produk", kode);
        for (String k : new String[]{"nama_produk", "id_produk_cekharga", "biaya_admin_pasca_ok"}) if (q.f(k) != null) p.put(k, q.s(k));
        return m("status", "ok");
    }

    private Map<String, Object> pgbuilderList(Req q) {
        List<Map<String, Object>> rows = mine("pgbuilder", q);
        return m("status_list", rows.isEmpty() ? "none" : "ok", "data_list", rows);
    }

    // ---- app settings ----

    /** The store's web address: a legacy domain (its position, 1-4) and a new one, or its own custom domain. */
    static final String[] LEGACY = {"alrozo.site", "tokowebku.com", "jualan.me", "webtoko.net"};

    private Object simpanDomain(Req q) {
        Map<String, Object> app = find(table("aplikasi"), "id_aplikasi", q.app);
        int legacy = toInt(q.s("website"));
        String baru = q.s("website_new");
        if (app == null || legacy < 1 || legacy > LEGACY.length || baru.isEmpty()) return m("status", "gagal");
        if (baru.equals("kostum") && !"aktif".equals(app.get("status_domain"))) return m("status", "gagal");
        app.put("website_legacy", legacy);
        app.put("website_baru", baru);
        app.put("website", "https://" + (baru.equals("kostum") ? app.get("nama_domain") : app.get("nama_package") + "." + baru));
        return m("status", "ok");
    }

    /** The hosting's nameservers that a custom domain must point to. */
    static final String[] NAMESERVER = {"ns1.toko-dns.example", "ns2.toko-dns.example"};

    /**
     * Custom domain setup in steps: checkdomain claims a domain, getnameserver hands out the
     * nameservers, konfirmasinameserver and konfirmasiip make it live. The registry cannot be asked
     * here, so a domain counts as pointed at the nameservers once they were handed out.
     */
    private Object infoDomain(Req q) {
        Map<String, Object> app = find(table("aplikasi"), "id_aplikasi", q.app);
        if (app == null) return m("status", "gagal");
        String state = str(app.get("status_domain"));
        switch (q.s("step")) {
            case "getdata":
                return m("status", "ok", "step", state.isEmpty() ? "1" : state.equals("aktif") ? "3" : "2", "nama_domain", str(app.get("nama_domain")));
            case "checkdomain":
                String domain = q.s("txt_domain").toLowerCase();
                if (!domain.matches("[a-z0-9-]+(\\.[a-z0-9-]+)+")) return m("status", "gagal");
                for (Map<String, Object> other : table("aplikasi")) {
                    if (other != app && domain.equals(other.get("nama_domain"))) return m("status", "duplikat");
                }
                app.put("nama_domain", domain);
                app.put("status_domain", "baru");
                return m("status", "ok");
            case "getnameserver":
                if (state.isEmpty()) return m("status", "nodomain");
                if (state.equals("baru")) app.put("status_domain", "nameserver");
                return m("status", "ok", "name_server1", NAMESERVER[0], "name_server2", NAMESERVER[1]);
            case "konfirmasinameserver":
                if (state.equals("baru")) return m("status", "pending");
                if (!state.equals("nameserver") && !state.equals("ns_aktif")) return m("status", "gagal");
                app.put("status_domain", "ns_aktif");
                return m("status", "active");
            case "konfirmasiip":
                if (!state.equals("ns_aktif") && !state.equals("aktif")) return m("status", "gagal");
                app.put("status_domain", "aktif");
                return m("status", "ok");
            default:
                return m("status", "gagal");
        }
    }

    /** Members whose name or email holds "cari", for the one member who may use the store in maintenance. */
    private Object cariMember(Req q) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> u : mine("member", q)) {
            String cari = q.s("cari").toLowerCase();
            if (str(u.get("nama_user")).toLowerCase().contains(cari) || str(u.get("email_user")).toLowerCase().contains(cari)) {
                found.add(m("id_user", u.get("id_user"), "nama_user", u.get("nama_user"), "email_user", u.get("email_user")));
            }
        }
        return m("status", "ok", "data", orNone(found));
    }

    /** Clears a cache (posisi 1 website, 2 open API, 3 APK settings); each at most 3 times a day. */
    private Object hapusCache(Req q) {
        int posisi = toInt(q.s("posisi"));
        if (posisi < 1 || posisi > 3) return m("status", "gagal");
        int today = 0;
        for (Map<String, Object> c : mine("cache", q)) {
            if (c.get("posisi").equals(posisi) && c.get("tanggal").equals(LocalDate.now().toString())) today++;
        }
        if (today >= 3) return m("status", "max");
        table("cache").add(m("id_aplikasi", q.app, "posisi", posisi, "tanggal", LocalDate.now().toString()));
        return m("status", "ok");
    }

    /** The store app's latest version (versi) and the one members were told to update to (versi_aktif). */
    private Object getUpdateApk(Req q) {
        Map<String, Object> app = find(table("aplikasi"), "id_aplikasi", q.app);
        if (app == null || !app.containsKey("versi")) return m("status_update", "none");
        return m("status_update", "ok", "versi", app.get("versi"), "versi_aktif", app.getOrDefault("versi_aktif", null));
    }

    private Object setUpdateApk(Req q) {
        Map<String, Object> app = find(table("aplikasi"), "id_aplikasi", q.app);
        if (app == null || !app.containsKey("versi")) return m("status", "gagal");
        app.put("versi_aktif", app.get("versi"));
        app.put("catatan_rilis", q.s("catatan_rilis"));
        return m("status", "ok");
    }

    /** The store's latest app bundle. */
    private Object getAab(Req q) {
        List<Map<String, Object>> builds = mine("aab", q);
        if (builds.isEmpty()) return m("status", "none");
        Map<String, Object> last = builds.get(builds.size() - 1);
        return m("status", "ok", "url_aab", last.get("url_aab"), "versi", last.get("versi"));
    }

    /**
     * Orders a new app bundle, at most 5 a day; it raises the app's version. Building the bundle is
     * the build servers' work, which the stand-in does not do: it records the order and reports the
     * bundle at the address the build would give it.
     */
    private Object generateAab(Req q) {
        Map<String, Object> app = find(table("aplikasi"), "id_aplikasi", q.app);
        if (app == null) return m("status", "gagal", "code", "404");
        int today = 0;
        for (Map<String, Object> b : mine("aab", q)) if (b.get("tanggal").equals(LocalDate.now().toString())) today++;
        if (today >= 5) return m("status", "max");
        int versi = toInt(app.get("versi")) + 1;
        app.put("versi", versi);
        table("aab").add(m("id_aplikasi", q.app, "versi", versi, "tanggal", LocalDate.now().toString(),
                "url_aab", base + "upload/files/" + app.get("nama_package") + "-" + versi + ".aab"));
        return m("status", "ok");
    }

    private Object ubahPassword(Req q) {
        if (q.s("password_baru").isEmpty()) return m("data", list(m("status", "gagal")));
        if (!q.f("password_lama").equals(q.acc.get("password"))) return m("data", list(m("status", "password")));
        q.acc.put("password", q.f("password_baru"));
        return m("data", list(m("status", "ok")));
    }

    /** Products imported from marketplace pages or Instagram posts (json_data), each with its images. */
    private Object simpanImport(Req q) {
        List<Object> rows = (List) Json.parse(q.s("json_data"));
        if (rows.isEmpty()) return m("status", "gagal");
        for (Object o : rows) {
            Map<String, Object> r = (Map) o;
            Object urls = r.get("url_gambar");
            List<Object> gambar = urls instanceof List ? (List) urls : list(urls);
            String id = nextId(table("barang"), "id_barang");
            table("barang").add(m("id_barang", id, "id_aplikasi", q.app, "nama_barang", str(r.get("nama_barang")),
                    "harga_barang", str(r.get("harga")), "berat", str(r.get("berat")), "stok_barang", str(r.get("jumlah")),
                    "id_kategori", str(r.get("id_kategori")), "id_origin", str(r.get("id_origin")), "deskripsi_panjang", str(r.get("deskripsi")),
                    "kondisi_barang", r.containsKey("kondisi") ? str(r.get("kondisi")) : "Baru", "url_gambar_barang", gambar.isEmpty() ? "" : str(gambar.get(0))));
            for (Object url : gambar) {
                table("gambar").add(m("id_gambar_barang", nextId(table("gambar"), "id_gambar_barang"), "id_aplikasi", q.app, "id_barang", id, "url_gambar_barang", str(url)));
            }
        }
        return m("status", "ok");
    }

    // ---- helpers ----

    /** The caller's store's records of a table. */
    private List<Map<String, Object>> mine(String table, Req q) {
        List<Map<String, Object>> own = new ArrayList<>();
        for (Map<String, Object> r : table(table)) {
            if (q.app.equals(r.get("id_aplikasi"))) own.add(r);
        }
        return own;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        if (value == null) return null;
        for (Map<String, Object> r : rows) {
            if (value.equals(str(r.get(key)))) return r;
        }
        return null;
    }

    private static String nextId(List<Map<String, Object>> rows, String key) {
        int max = 0;
        for (Map<String, Object> r : rows) max = Math.max(max, toInt(r.get(key)));
        return String.valueOf(max + 1);
    }

    /** A list, or the [{"status":"none"}] the app's screens read as "no data". */
    private static List<Object> orNone(List<Object> l) {
        return l.isEmpty() ? list(m("status", "none")) : l;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static int toInt(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return Integer.parseInt(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A small JSON reader and writer: objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i < j.s.length()) throw j.error();
            return v;
        }

        private RuntimeException error() {
            return new IllegalArgumentException("bad JSON at offset " + i);
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean eat(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!eat(c)) throw error();
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw error();
            char c = s.charAt(i);
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do {
                    ws();
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (eat(','));
                expect('}');
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw error();
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }

        private String string() {
            if (i >= s.length() || s.charAt(i) != '"') throw error();
            i++;
            StringBuilder b = new StringBuilder();
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
            throw error();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                quote((String) v, b);
            } else {
                b.append(v);
            }
        }

        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
