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
            ((Map) row).put("tgl_skrng", waktuSekarang());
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
        int saldo = toInt(u.get("jumlah_saldo")) + jumlah;
        u.put("jumlah_saldo", saldo);
        List<Map<String, Object>> log = table("mutasi_saldo");
        log.add(m("id_mutasi", nextId(log, "id_mutasi"), "id_aplikasi", q.app, "id_user", idUser, "informasi_catatan", info,
                "jumlah_dana", jumlah, "tanggal", waktuSekarang(), "catatan_saldo", null, "saldo_terakhir", saldo,
                "tipe_jumlah", "tambah", "tipe_mutasi", "transaksi"));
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
            c.put("tanggal_selesai", waktuSekarang());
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
                    "respons_code", "", "url", "proses_ppob", "tanggal", waktuSekarang(), "tipe_callback", "request",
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

    private static String waktuSekarang() {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(java.time.LocalDateTime.now());
    }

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
