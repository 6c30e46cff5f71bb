/*
 * Stand-in for the store's backend, which cannot be had. Plain Java, JDK only.
 *
 * Start:  java stubs/server/Backend.java stubs/server/seed.json [port]    (port defaults to 18765)
 * Tests:  Backend b = Backend.start(18765, "stubs/server/seed.json"); ... b.stop();
 *         b.account(email) and b.table(name) give the live data (each start reloads the seed).
 *
 * It listens on 127.0.0.1, the address R.string.endpoint and R.string.help name, and answers the
 * app's multipart/form-data POSTs with JSON computed from what it holds:
 *  - accounts, in memory only, made by auth/register.php or a first Google login. Every account
 *    starts on the free plan; nothing here makes it paid, and plan orders stay unpaid.
 *  - tables of records, loaded from the seed file and changed by the app's saves: what buyers and
 *    members create (member, transaksi with keranjang and produk, chat, ulasan, notif), the stores
 *    set up (aplikasi), plan orders (langganan), uploads (upload), plus the shared lists the
 *    handlers read (kota and kecamatan for the region pickers, paket for the price list).
 *  - uploaded images (POST /upload/<name>.php), served back at GET /upload/files/<file>.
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

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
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
    private String base;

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
        on("barang/update_barang.php", SESSION, q -> {
            // The form reads back under the columns' names.
            q.f.put("stok_barang", q.s("jumlah_stok"));
            q.f.put("kondisi_barang", q.s("kondisi"));
            return save(q, "barang");
        });
        on("toko/kategori/add_kategori_new.php", SESSION, q -> save(q, "kategori"));
        // The search picker (SEARCH.DataSearch) that many screens share.
        on("toko/helper/cari_data.php", SESSION, this::cariData);

        // Products

        // Transactions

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

        // Store settings, part 1

        // Store settings, part 2

        // Store design

        // Branding, icons, notification channels and the theme store

        // Integrations

        // App settings
    }

    private void on(String path, int who, Handler h) {
        handlers.put(path, h);
        access.put(path, who);
    }

    public static Backend start(int port, String seedPath) throws IOException {
        Backend b = new Backend();
        Map<String, Object> seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getValue() instanceof List) b.tables.put(e.getKey(), (List) e.getValue());
        }
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.base = "http://127.0.0.1:" + b.server.getAddress().getPort() + "/";
        b.server.createContext("/", b::exchange);
        b.server.start();
        return b;
    }

    public void stop() {
        server.stop(0);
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
        System.out.println("Stand-in backend listening on " + b.base);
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
            if (path.startsWith("upload/files/")) {
                synchronized (this) { out = files.get(path.substring("upload/files/".length())); }
                if (out == null) { code = 404; out = new byte[0]; }
                String guess = URLConnection.guessContentTypeFromName(path);
                type = guess != null ? guess : "application/octet-stream";
            } else {
                Req q = new Req(path);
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
                out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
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
                "id_client", String.valueOf(accounts.size() + 1), "token", token.toString(), "id_aplikasi", "none",
                "status_premium", "free", "tanggal_berakhir", "");
        accounts.put(email, a);
        return a;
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
        // account) and must enter it before the session is used.
        if (Boolean.TRUE.equals(a.get("verifikasi_login")) && !"none".equals(a.get("id_aplikasi"))) {
            a.put("kode_login", String.format("%06d", random.nextInt(1000000)));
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

    /** The identity check's state ("get"); it opens a week after the app was set up. */
    private Object idVerifikasi(Req q) {
        Map<String, Object> app = find(table("aplikasi"), "id_aplikasi", q.app);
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
        List<Object> varian = new ArrayList<>(), gambar = new ArrayList<>();
        for (Map<String, Object> v : mine("varian", q)) if (barang != null && barang.get("id_barang").equals(v.get("id_barang"))) varian.add(v);
        for (Map<String, Object> g : mine("gambar", q)) if (barang != null && barang.get("id_barang").equals(g.get("id_barang"))) gambar.add(g);
        return m("status", "ok", "barang", list(barang == null ? m() : barang), "kategori", orNone(new ArrayList<>(mine("kategori", q))),
                "lokasi", mine("alamat", q), "varian", orNone(varian), "gambar", gambar);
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
        data.put("setting_ref", ref == null ? "tidak_aktif" : ref.get("status_referral"));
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
            String url = base + "upload/files/" + file;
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

    /** Kinds the picker searches, by its urutan: table, id field, name field. */
    static final String[][] CARI = {null, {"barang", "id_barang", "nama_barang"}, {"kategori", "id_kategori", "nama_kategori"},
            {"kostum", "id_page", "nama_page"}, {"alamat", "id_origin", "nama_pengirim"}, {"tampilan", "id_tampilan", "nama_tampilan"},
            {"membership", "id_ship", "nama_ship"}};

    /** The caller's records of one kind whose name holds the query; request_detail adds price, stock and image. */
    private Object cariData(Req q) {
        int urutan = toInt(q.s("urutan"));
        if (urutan < 1 || urutan >= CARI.length) return m("status", "gagal");
        String[] kind = CARI[urutan];
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> r : mine(kind[0], q)) {
            if (!str(r.get(kind[2])).toLowerCase().contains(q.s("query").toLowerCase())) continue;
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

    // ---- transactions ----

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

    // ---- store settings, part 1 ----

    // ---- store settings, part 2 ----

    // ---- store design ----

    // ---- branding, icons, notification channels and the theme store ----

    // ---- integrations ----

    // ---- app settings ----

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
