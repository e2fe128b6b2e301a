/*
 * Runs two local listeners, plain and TLS, that both route every request through one handler by
 * path. For the sealed checks, the handler Base64-decodes and decrypts the body with
 * SecurityKeyCipher2, parses it as a form, and picks the newest matching file in the folder using
 * a per-kind version-number function. It then answers with Gson JSON, re-encrypted and
 * URL-encoded. The self-upgrade check takes a plain form and gives plain JSON, report posts are
 * appended to a list shared across the handler threads, and any other path is served as a file
 * download. start() must run before httpUrl(), httpsHost() or stop(), since the listeners are null
 * until then, and any exception inside a request gives a bare 500.
 */
package standin;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.vivo.seckeysdk.utils.SecurityKeyCipher2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import app.crypto2.NetUtil;

/**
 * Stand-in for the maker's update server, which cannot be had: it answers the app's update checks
 * from the images it holds in a folder and serves their downloads. Requests and answers are laid
 * out as the app's own senders and parsers read them (app.update.CheckUpdateTask,
 * app.boxupdate.CheckBoxUpdateTask, app.resources3.ResCheckTask and ResListCheckTask, the upgrade
 * library's CheckUpgradeRequest and UpgradeInfoParser, the downloaders).
 * <p>
 * An image is a file NAME-VERSION.EXT, its release log NAME-VERSION.txt beside it, and the way
 * that the server gives it (1: the app may download it silently on Wi-Fi; 2: it also reminds
 * users of older versions) in NAME-VERSION.way, a number (none: 0):
 * <ul>
 * <li>earbud firmware: NAME is the project the earbuds report (e.g. DPD1903-1.2.6.bin);</li>
 * <li>charging-case image: the project and "-case" (DPD1903-case-1.0.6.bin);</li>
 * <li>earphone resources: model_N or tws_config, VERSION a number (model_16-3.zip, tws_config-7.json);</li>
 * <li>the app package: the package name, VERSION its versionCode and versionName
 * (com.android.vivo.tws.vivotws-100-9.2.0.0.apk).</li>
 * </ul>
 * A check is answered with the newest image of the name it asks about when that is newer than the
 * version it carries (its version, size, SHA-256 and download path), else with "no update".
 * The checks of tws.server come over http (POST /ptsou/api2.do, /ptsou/general/resources.do, their
 * forms and answers sealed with the app's soft key as the app's cipher reads them); the upgrade
 * library's (POST /appSelfUpgrade, a plain form and JSON) over https, with the certificate beside
 * this file, which also takes the library's reports (POST /userOperationLog) and keeps them
 * ({@link #reports()}). Downloads are served from the folder, a Range asked for with 206.
 */
public class UpdateServer {
    private static final Pattern THREE_PARTS = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)");
    private static final Pattern APP_VERSION = Pattern.compile("(\\d+)-(\\d+(?:\\.\\d+)*)");
    /** The path under which the folder's files are downloaded (the app takes a download's name after its last '/'). */
    private static final String FILES = "files/";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Context context;
    private final File folder;
    private HttpServer http;
    private HttpsServer https;
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    public UpdateServer(Context context, File folder) {
        this.context = context;
        this.folder = folder;
    }

    /** The key and certificate (for localhost) that the https listener shows, as a trust store too. */
    public static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = UpdateServer.class.getResourceAsStream("localhost.p12.base64")) {
            keys.load(new ByteArrayInputStream(Base64.getMimeDecoder().decode(in.readAllBytes())), "localtest".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "localtest".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return tls;
    }

    /** Listens on this machine (localhost, the name its certificate is for), at free ports. */
    public void start() throws Exception {
        InetSocketAddress local = new InetSocketAddress(InetAddress.getByName("localhost"), 0);
        http = HttpServer.create(local, 0);
        https = HttpsServer.create(local, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** The upgrade library's reports taken so far (their forms), e.g. a failed download's failed_type. */
    public List<Map<String, String>> reports() {
        return reports;
    }

    /** The base address of the tws.server checks. */
    public String httpUrl() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    /** The host (and port) of the upgrade library's https checks. */
    public String httpsHost() {
        return "localhost:" + https.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String base = (exchange instanceof HttpsExchange ? "https://" : "http://")
                    + exchange.getRequestHeaders().getFirst("Host") + "/";
            switch (exchange.getRequestURI().getPath()) {
                case "/ptsou/api2.do":
                    reply(exchange, seal(check(form(unseal(body)), base)));
                    break;
                case "/ptsou/general/resources.do":
                    reply(exchange, seal(resourceList(form(unseal(body)), base)));
                    break;
                case "/appSelfUpgrade":
                    reply(exchange, selfUpgrade(form(new String(body, StandardCharsets.UTF_8)), base));
                    break;
                case "/userOperationLog":
                    reports.add(form(new String(body, StandardCharsets.UTF_8)));
                    reply(exchange, json("retcode", 0));
                    break;
                default:
                    download(exchange);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The check of one earbud firmware, case image or resource, by what its form names. */
    private String check(Map<String, String> form, String base) throws Exception {
        String device = String.valueOf(form.get("device"));
        Map<String, Object> data;
        if (device.startsWith("model_") || device.equals("tws_config")) {
            data = entry(newest(device, UpdateServer::number), number(form.get("vercode")));
        } else if (form.containsKey("thirdVer")) {
            // the case's version travels with a 0 after each of its digits but the last
            String asked = String.valueOf(form.get("vercode")).replaceAll("(\\d)0", "$1");
            data = entry(newest(device + "-case", UpdateServer::caseCode), number(asked));
        } else {
            data = entry(newest(device, UpdateServer::firmwareCode), number(form.get("vercode")));
        }
        return data == null ? json("retcode", 200) : json("retcode", 0, "redirect", base, "data", data);
    }

    /** All resources held (the list asks with version 0), the newest of each name. */
    private String resourceList(Map<String, String> form, String base) throws Exception {
        Map<String, Map<String, Object>> data = new LinkedHashMap<>();
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName().split("-")[0];
            Map<String, Object> entry = (name.startsWith("model_") || name.equals("tws_config")) && !data.containsKey(name)
                    ? entry(newest(name, UpdateServer::number), number(form.get("vercode"))) : null;
            if (entry != null) {
                entry.put("deviceName", name);
                data.put(name, entry);
            }
        }
        return data.isEmpty() ? json("retcode", 200) : json("retcode", 0, "redirect", base, "data", new ArrayList<>(data.values()));
    }

    /** The app package's check: a plain form, a plain answer; no data is "no update". */
    private String selfUpgrade(Map<String, String> form, String base) throws Exception {
        String pkg = form.get("pkgName");
        Image image = newest(pkg, version -> APP_VERSION.matcher(version).matches() ? Integer.parseInt(version.split("-")[0]) : -1);
        if (image == null || image.code <= number(form.get("versionCode"))) {
            return json("retcode", 0);
        }
        return json("retcode", 0, "data", map("pkgName", pkg, "versionCode", image.code,
                "versionName", image.version.split("-")[1], "downloadUrl", base + FILES + image.file.getName(),
                "apkSize", image.file.length(), "apkSha256", sha256(image.file), "level", 1, "allowSiUpdate", 1,
                "notifyContent", image.log()));
    }

    /** The answer's data for the image when it is newer than the version asked about, else null. */
    private Map<String, Object> entry(Image image, int asked) throws Exception {
        if (image == null || image.code <= asked) {
            return null;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", image.version);
        data.put("vercode", image.code);
        File way = new File(folder, image.base + ".way");
        data.put("way", way.isFile() ? Integer.parseInt(new String(Files.readAllBytes(way.toPath()), StandardCharsets.UTF_8).trim()) : 0);
        if (new File(folder, image.base + ".txt").isFile()) {
            data.put("log", FILES + image.base + ".txt");
        }
        data.put("zip", map("url", FILES + image.file.getName(), "md5", sha256(image.file), "len", String.valueOf(image.file.length())));
        return data;
    }

    /** The newest file NAME-VERSION.EXT (a release log or way aside) whose version the function reads (else -1). */
    private Image newest(String name, ToIntFunction<String> code) {
        Image newest = null;
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String fileName = file.getName();
            int dot = fileName.lastIndexOf('.');
            if (!file.isFile() || dot < 0 || !fileName.startsWith(name + "-") || fileName.endsWith(".txt") || fileName.endsWith(".way")) {
                continue;
            }
            String version = fileName.substring(name.length() + 1, dot);
            int versionCode = code.applyAsInt(version);
            if (versionCode >= 0 && (newest == null || versionCode > newest.code)) {
                newest = new Image(file, fileName.substring(0, dot), version, versionCode);
            }
        }
        return newest;
    }

    /** Earbud versions as the app shows them: 10206 is 1.2.6 (app.util3.VersionUtils). */
    private static int firmwareCode(String version) {
        Matcher m = THREE_PARTS.matcher(version);
        return m.matches() ? Integer.parseInt(m.group(1)) * 10000 + Integer.parseInt(m.group(2)) * 100 + Integer.parseInt(m.group(3)) : -1;
    }

    /** Case versions as the app shows them: 106 is 1.0.6 (VersionUtils.formatBoxVersion). */
    private static int caseCode(String version) {
        Matcher m = THREE_PARTS.matcher(version);
        return m.matches() ? Integer.parseInt(m.group(1)) * 100 + Integer.parseInt(m.group(2)) * 10 + Integer.parseInt(m.group(3)) : -1;
    }

    private static int number(String text) {
        return text != null && text.matches("\\d{1,9}") ? Integer.parseInt(text) : -1;
    }

    /** A download from the folder: the whole file, or from the Range asked for (206). */
    private void download(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path.substring(Math.min(path.length(), FILES.length() + 1)));
        if (!path.startsWith("/" + FILES) || !file.isFile() || !folder.equals(file.getParentFile())) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
            if (from >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(m != null && m.matches() ? 206 : 200, to - from + 1 == 0 ? -1 : to - from + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            for (long left = to - from + 1; left > 0; ) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** A sealed form, as the app's cipher sends it: Base64 text of a soft-key packet. */
    private String unseal(byte[] body) throws Exception {
        byte[] packet = Base64.getDecoder().decode(new String(body, StandardCharsets.UTF_8).trim());
        return new String(SecurityKeyCipher2.getInstance(context, false).decryptWithKey(packet), StandardCharsets.UTF_8);
    }

    /** An answer as the app's cipher reads it: sealed with the soft key, as text, URL-encoded. */
    private String seal(String answer) throws Exception {
        byte[] packet = SecurityKeyCipher2.getInstance(context, false).aesEncrypt(answer.getBytes(StandardCharsets.UTF_8));
        return URLEncoder.encode(NetUtil.toText(packet), "UTF-8");
    }

    private static Map<String, String> form(String query) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    /** A JSON object of the pairs (key, value, ...), written without escapes (the app's fixJson drops backslashes). */
    private static String json(Object... pairs) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(map(pairs));
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String sha256(File file) throws Exception {
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))));
    }

    /** One image of the folder: its file, its name without extension, its version and that version's number. */
    private final class Image {
        final File file;
        final String base;
        final String version;
        final int code;

        Image(File file, String base, String version, int code) {
            this.file = file;
            this.base = base;
            this.version = version;
            this.code = code;
        }

        /** Its release log, or null. */
        String log() throws IOException {
            File log = new File(folder, base + ".txt");
            return log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : null;
        }
    }
}
