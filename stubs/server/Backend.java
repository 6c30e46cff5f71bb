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
        on("toko/saldo/new_riwayat_saldo.php", SESSION, q -> list(q, "riwayat_saldo"));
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

        // Members, chat, inbox and balances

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
        List<Object> varian = new ArrayList<>(), gambar = gambar(q, barang);
        for (Map<String, Object> v : mine("varian", q)) if (barang != null && barang.get("id_barang").equals(v.get("id_barang"))) varian.add(v);
        // A new product's form starts on the first condition. The product form (tipe get_update)
        // reads an empty location list as none; the filter and bulk forms read [{"status":"none"}].
        List<Object> lokasi = new ArrayList<>(mine("alamat", q));
        return m("status", "ok", "barang", list(barang == null ? m("kondisi_barang", "Baru") : barang), "kategori", orNone(new ArrayList<>(mine("kategori", q))),
                "lokasi", "get_update".equals(q.f("tipe")) ? lokasi : orNone(lokasi), "varian", orNone(varian), "gambar", gambar);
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

    // ---- members, chat, inbox and balances ----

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
