/*
 * Stand-in for the store's backend, which cannot be had. Plain Java, JDK only.
 *
 * Start:  java stubs/server/Backend.java stubs/server/seed.json [port]    (port defaults to 18765)
 * Tests:  Backend b = Backend.start(18765, "stubs/server/seed.json"); ... b.stop();
 *         b.account(email) and b.table(name) give the live data (each start reloads the seed).
 *
 * It listens on 127.0.0.1, the address R.string.endpoint and R.string.help name, and answers the
 * app's multipart/form-data POSTs with JSON computed from what it holds:
 *  - accounts, in memory only, made by auth/register.php or a first Google login, or loaded from
 *    the seed's "akun" list (with ids of their own, which new accounts skip). Every account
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
        on("toko/saldo/new_riwayat_saldo.php", SESSION, q -> list(q, "riwayat_saldo"));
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

        // Store settings, part 1

        // Store settings, part 2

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

        // Integrations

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
        List<Object> varian = new ArrayList<>(), gambar = new ArrayList<>();
        for (Map<String, Object> v : mine("varian", q)) if (barang != null && barang.get("id_barang").equals(v.get("id_barang"))) varian.add(v);
        for (Map<String, Object> g : mine("gambar", q)) if (barang != null && barang.get("id_barang").equals(g.get("id_barang"))) gambar.add(g);
        return m("status", "ok", "barang", list(barang == null ? m() : barang), "kategori", orNone(new ArrayList<>(mine("kategori", q))),
                "lokasi", mine("alamat", q), "varian", orNone(varian), "gambar", gambar,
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
        return m("status", "ok", "data", u, "transaksi", list(m("invoice", invoice, "diproses", diproses, "sukses", sukses)));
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

    // ---- transactions ----

    // ---- members, chat, inbox and balances ----

    // ---- store settings, part 1 ----

    // ---- store settings, part 2 ----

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

    // ---- integrations ----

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
