/*
 * Stand-in for the servers the app calls: https://api.example/hx-yy/ (card lookup, status, app config),
 * ams.example, backend.example and api.service.example (ID photos, reservations, face comparison,
 * notification page, signatures, orders) and the BoYuan open service on http://api.example:13000.
 * A plain Java program on the JDK's com.sun.net.httpserver. It keeps its state in memory, loaded from a
 * JSON data file (stubs/server/sample.json), and computes each reply from that state and the request.
 * Where the real servers read ID photos, compare faces, read handwriting or decrypt the BoYuan body, this
 * stand-in answers from its records: the recognised ID text is the customer record of the number in the
 * uploaded file's name, a face matches when both photos carry the same number, a signature is accepted
 * when the image is not blank, and the BoYuan steps act on the BOYU card last looked up.
 * Listens on 127.0.0.1 ports 80, 443 (TLS, certificate stubs/server/server.p12) and 13000; the JVMs of the
 * app reach it through -Djdk.net.hosts.file=stubs/hosts. Signed requests are checked with the key setting
 * System.getProperty("hxtool.key").
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {

    public static final String DEFAULT_DATA = "stubs/server/sample.json";
    /** Set once a server runs in this JVM; a System property, so every Robolectric sandbox sees it. */
    private static final String STARTED = "stubserver.started";
    /** App config entries can be overridden with System properties "stubserver.app.<key>" (see set). */
    private static final String APP_OVERRIDE = "stubserver.app.";
    private static final String TRANS_PREFIX = "6099075116";
    private static final Pattern NUMBER = Pattern.compile("(?<!\\d)1\\d{10}(?!\\d)");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Starts the server with the sample data, once per JVM. */
    public static synchronized void start() {
        start(DEFAULT_DATA);
    }

    public static synchronized void start(String dataFile) {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        try {
            new StubServer(new File(dataFile)).listen();
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in could not start: " + e, e);
        }
        System.setProperty(STARTED, dataFile);
    }

    /**
     * Overrides an entry of the app config (version, isForceUpdate, apk, uploadConfig, faceTriesPerDay,
     * boyuCustId, boyuEmployNo) for the running server; a null value restores the data file's value.
     */
    public static void set(String key, String value) {
        if (value == null) {
            System.clearProperty(APP_OVERRIDE + key);
        } else {
            System.setProperty(APP_OVERRIDE + key, value);
        }
    }

    public static void main(String[] args) throws Exception {
        String data = args.length > 0 ? args[0] : DEFAULT_DATA;
        start(data);
        System.out.println("server stand-in: " + data + " on 127.0.0.1 ports 80, 443, 13000");
        Thread.currentThread().join();
    }

    // ---- state ----

    private final File dataDir;
    private final JsonObject app;
    private final Map<String, JsonObject> cards = new LinkedHashMap<>();
    private final Map<String, JsonObject> customers = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, Integer> faceTries = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int seq;
    /** The BoYuan flow: its body is encrypted, so it acts on the BOYU card last looked up. */
    private JsonObject boyuCard;
    private int boyuStep;
    private int boyuImages;
    /** The image count at the last face report: later uploads (the signature) lead on to createCustInfo. */
    private int boyuReported;

    /** In order: uploads and the certificate check run from the number check until createCustInfo. */
    private static final int BOYU_CHECKED = 1, BOYU_CERT = 2, BOYU_LIVING = 3, BOYU_CUST = 4;

    private static class Upload {
        int type;          // 1 ID front, 2 ID back, 3 photo (held/face/page), 4 handwriting
        String number;     // the phone number in the file name, if any
        byte[] data;
    }

    private static class Reply {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
    }

    private StubServer(File dataFile) throws IOException {
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        JsonObject data;
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        app = data.getAsJsonObject("app");
        for (JsonElement e : data.getAsJsonArray("cards")) {
            JsonObject card = e.getAsJsonObject();
            cards.put(str(card, "svcNumber"), card);
            // a card's order comes with its ID front photo, known as an upload
            if (!str(card, "picnamez").isEmpty()) {
                // The seeded upload holds no bytes, so /api/file for a data-file card's picnamez
                // answers with an empty body. It still counts as an ID front for face comparison
                // through its number, which is the card's own svcNumber.
                Upload u = new Upload();
                u.type = 1;
                u.number = str(card, "svcNumber");
                u.data = new byte[0];
                uploads.put(str(card, "picnamez"), u);
            }
        }
        for (JsonElement e : data.getAsJsonArray("customers")) {
            customers.put(str(e.getAsJsonObject(), "svcNumber"), e.getAsJsonObject());
        }
    }

    private void listen() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpServer open = HttpServer.create(new InetSocketAddress("127.0.0.1", 13000), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataDir, "server.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        // the first TLS provider that works in this JVM: where Robolectric installs Conscrypt first, the
        // JDK's own TLS fails to set up (its named groups), and Conscrypt serves
        SSLContext ssl = null;
        for (Provider p : Security.getProviders("SSLContext.TLS")) {
            try {
                SSLContext c = SSLContext.getInstance("TLS", p);
                c.init(kmf.getKeyManagers(), null, null);
                c.createSSLEngine();
                ssl = c;
                break;
            } catch (Throwable e) {
                // try the next provider
            }
        }
        if (ssl == null) {
            throw new IllegalStateException("no TLS provider works");
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https, open}) {
            s.createContext("/", this);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "server-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
    }

    // ---- dispatch ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            URI uri = ex.getRequestURI();
            // a request target such as "//api/user/..." parses as an authority followed by a path
            String path = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
                    + uri.getRawPath();
            path = path.replaceAll("/{2,}", "/");
            synchronized (this) {
                // Anything reaching port 13000 is routed as the BoYuan open service whatever its
                // Host header says; requests on ports 80 and 443 are told apart only by Host, with
                // any port suffix stripped.
                reply = route(ex, ex.getLocalAddress().getPort() == 13000 ? "open" : host, path, body);
            }
        } catch (Exception e) {
            reply = text(500, "text/plain;charset=UTF-8", "server stand-in error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange ex, String host, String path, byte[] body) throws Exception {
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = contentType != null && contentType.startsWith("multipart/");
        Map<String, Part> parts = multipart ? multipart(contentType, body) : new HashMap<String, Part>();
        String text = new String(body, StandardCharsets.UTF_8);
        // JSON posts sign their body; GETs and multipart uploads sign ""
        boolean signed = goodSign(ex, multipart ? "" : text);
        String key = host + path;
        if (host.equals("open")) {
            if (path.equals("/openForm/PubOpenService")) {
                return openService(form(text).get("params"));
            }
            if (path.equals("/openForm/protocol")) {
                return protocolPage(query.get("svcNumber"));
            }
        } else if (key.equals("api.example/hx-yy/gn/gnSysConfig/queryByTypeKey")) {
            return signed ? queryByTypeKey(json(text)) : hx(401, "签名校验失败", null);
        } else if (key.equals("api.example/hx-yy/internal/subsNumber/querySupplierActive")) {
            return signed ? querySupplierActive(json(text)) : hx(401, "签名校验失败", null);
        } else if (key.equals("api.example/hx-yy/internal/subsNumber/updActivateStatus")) {
            return signed ? updActivateStatus(json(text)) : hx(401, "签名校验失败", null);
        } else if (host.equals("api.example") && path.startsWith("/app/")) {
            return apk(path.substring("/app/".length()));
        } else if (key.equals("api.service.example/api/html/notificationSign")) {
            return signed ? notificationPage(query.get("userSign"), query.get("userSignTime"))
                    : text(401, "text/html;charset=UTF-8", "<html><body>签名校验失败</body></html>");
        } else if (key.startsWith("api.service.example/api/file/")) {
            Upload u = uploads.get(path.substring("/api/file/".length()));
            return u == null ? text(404, "text/plain", "not found") : bytes("image/jpeg", u.data);
        } else if (host.equals("ams.example") || host.equals("backend.example") || host.equals("api.service.example")) {
            if (!signed) {
                return ams(401, "签名校验失败", null);
            }
            switch (key) {
                case "ams.example/api/uploadFileSas":
                case "backend.example/api/uploadFileSas":
                case "api.service.example/api/uploadFileSas":
                    return uploadFile(query, parts);
                case "ams.example/api/user/getSvcNumAndCardInfo":
                    return cardInfo(json(text));
                case "ams.example/api/user/appCanLocalUpload":
                    return ams(200, "成功", obj("uploadConfig", Integer.parseInt(appValue("uploadConfig"))));
                case "ams.example/api/user/openUserReservation":
                    return openReservation(json(text));
                case "ams.example/api/user/chackCustcertnoSas":
                    return checkCertNo(json(text));
                case "backend.example/api/faceComparisonSasNew":
                    return faceComparison(json(text));
                case "backend.example/api/faceVerify":
                    return faceVerify(json(text));
                case "backend.example/api/user/submitOrderReservation":
                    return submitOrder(json(text), false);
                case "api.service.example/api/uploadHandWriting":
                    return handWriting(query, parts);
                case "api.service.example/api/user/submitOrderReservationPay":
                    return submitOrder(json(text), true);
            }
        }
        return text(404, "text/plain;charset=UTF-8", "no such endpoint: " + host + path);
    }

    // ---- api.example/hx-yy: {code, message, result} ----

    private Reply queryByTypeKey(JsonObject req) {
        if (!"APP_CFG".equals(str(req, "type")) || !"ACTIVATION_APP".equals(str(req, "key"))) {
            return hx(404, "配置不存在", null);
        }
        JsonObject version = new JsonObject();
        version.addProperty("version", appValue("version"));
        version.addProperty("isForceUpdate", appValue("isForceUpdate"));
        version.addProperty("versionUrl", "http://api.example/app/" + new File(appValue("apk")).getName());
        JsonObject result = new JsonObject();
        result.add("SDK_CONFIG", obj("BOYU", obj("custId", appValue("boyuCustId"), "employNo", appValue("boyuEmployNo"))));
        result.add("APP_VERSION", obj("default", version));
        return hx(200, "成功", result);
    }

    private Reply querySupplierActive(JsonObject req) {
        JsonObject card = cards.get(str(req, "svcNumber"));
        if (card == null) {
            return hx(5011, "号码不存在", null);
        }
        if (!iccidMatches(card, str(req, "iccid"))) {
            return hx(5013, "ICCID与号码不匹配", null);
        }
        if ("BOYU".equals(str(card, "supplier"))) {
            // Since the BoYuan requests arrive encrypted and are never read here, this lookup
            // alone decides which card the open service acts on. Looking up any BOYU card, even
            // the same one again, also puts the flow back to step 0, so numCheck has to come next.
            boyuCard = card;
            boyuStep = 0;
        }
        return hx(200, "成功", cardResult(card));
    }

    private Reply updActivateStatus(JsonObject req) {
        JsonObject card = cards.get(str(req, "svcNumber"));
        if (card == null) {
            return hx(5011, "号码不存在", null);
        }
        if (!iccidMatches(card, str(req, "iccid"))) {
            return hx(5013, "ICCID与号码不匹配", null);
        }
        String status = str(req, "activateStatus");
        if (!status.matches("[0-3]")) {
            return hx(400, "激活状态无效", null);
        }
        card.addProperty("activateStatus", status);
        return hx(200, "成功", cardResult(card));
    }

    private JsonObject cardResult(JsonObject card) {
        return obj("svcNumber", str(card, "svcNumber"), "iccid", str(card, "iccid"),
                "supplier", str(card, "supplier"), "actiatveStatus", str(card, "activateStatus"));
    }

    private Reply apk(String name) throws IOException {
        File file = new File(dataDir, appValue("apk"));
        if (!file.getName().equals(name) || !file.isFile()) {
            return text(404, "text/plain", "not found");
        }
        return bytes("application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
    }

    // ---- ams / backend / api.service: {code, msg, datas} ----

    private Reply cardInfo(JsonObject req) {
        JsonObject card = cards.get(str(req, "svcNumber"));
        if (card == null) {
            return ams(5011, "号码不存在", null);
        }
        if (!iccidMatches(card, str(req, "cardNumber"))) {
            return ams(5013, "ICCID与号码不匹配", null);
        }
        JsonObject d = new JsonObject();
        d.addProperty("numberFee", card.get("numberFee").getAsInt());
        d.addProperty("minFee", card.get("minFee").getAsInt());
        for (String k : new String[]{"productName", "proto", "productId", "orderStatus", "productDesc",
                "chnlCode", "orderId", "picnamez", "iccid"}) {
            d.addProperty(k, str(card, k));
        }
        d.addProperty("custname", holderName(card));
        return ams(200, "成功", d);
    }

    private String holderName(JsonObject card) {
        if (card.has("reservation")) {
            return str(card.getAsJsonObject("reservation"), "custname");
        }
        JsonObject customer = customers.get(str(card, "svcNumber"));
        return customer == null || str(card, "orderId").isEmpty() || "0".equals(str(card, "orderId"))
                ? "" : str(customer, "name");
    }

    private Reply uploadFile(Map<String, String> query, Map<String, Part> parts) {
        Part file = parts.get("clientFile");
        if (file == null || file.data.length == 0) {
            return ams(400, "未收到文件", null);
        }
        String type = value(parts, "type");
        if (!type.matches("[123]")) {
            return ams(400, "文件类型无效", null);
        }
        String fileName = query.containsKey("fileName") ? query.get("fileName") : file.filename;
        Upload u = new Upload();
        u.type = Integer.parseInt(type);
        u.number = numberIn(fileName);
        u.data = file.data;
        JsonObject d = new JsonObject();
        if (u.type < 3 && "1".equals(value(parts, "fechType"))) {
            // reading the ID card: the customer record of the number in the file name
            JsonObject c = u.number == null ? null : customers.get(u.number);
            if (c == null) {
                return ams(500, "未识别到身份证信息，请重新拍摄", null);
            }
            JsonObject info = new JsonObject();
            if (u.type == 1) {
                info.add("姓名", obj("words", str(c, "name")));
                info.add("性别", obj("words", str(c, "sex")));
                info.add("民族", obj("words", str(c, "nation")));
                info.add("出生", obj("words", str(c, "birthday")));
                info.add("住址", obj("words", str(c, "address")));
                info.add("公民身份号码", obj("words", str(c, "idNumber")));
            } else {
                info.add("签发机关", obj("words", str(c, "issuingAuthority")));
                info.add("签发日期", obj("words", str(c, "validFrom")));
                info.add("失效日期", obj("words", str(c, "validTo")));
            }
            d.add("cardInfo", info);
        }
        String id = new String[]{"", "Z", "F", "H"}[u.type] + (++seq) + (u.number == null ? "" : "_" + u.number);
        uploads.put(id, u);
        d.addProperty(new String[]{"", "picnamez", "picnamef", "picnamehand"}[u.type], id);
        return ams(200, "上传成功", d);
    }

    private Reply openReservation(JsonObject req) {
        String number = str(req, "svcNumber");
        JsonObject card = cards.get(number);
        if (card == null) {
            return ams(5011, "号码不存在", null);
        }
        if (!iccidMatches(card, str(req, "iccid"))) {
            return ams(5013, "ICCID与号码不匹配", null);
        }
        String busy = busy(card);
        if (busy != null) {
            return ams(500, busy, null);
        }
        for (String k : new String[]{"linkPhone", "custname", "custcertno", "gender", "nation", "birthdayDate",
                "address", "issuingauthority", "certvalidDate", "certexpDate"}) {
            if (str(req, k).isEmpty()) {
                return ams(400, "请完善信息: " + k, null);
            }
        }
        if (!isUpload(str(req, "picnamez"), 1) || !isUpload(str(req, "picnamef"), 2)
                || !isUpload(str(req, "picnamehand"), 3)) {
            return ams(500, "照片不存在，请重新上传", null);
        }
        String exp = str(req, "certexpDate");
        if (!isDate(exp) || exp.compareTo(today()) < 0) {
            return ams(500, "证件已过期或有效期无效", null);
        }
        String orderId = "HR" + number + "-" + (++seq);
        JsonObject reservation = req.deepCopy();
        card.add("reservation", reservation);
        card.addProperty("orderId", orderId);
        card.addProperty("orderStatus", "1");
        card.addProperty("picnamez", str(req, "picnamez"));
        return ams(200, "预约成功", obj("orderId", orderId));
    }

    private Reply checkCertNo(JsonObject req) {
        JsonObject card = cards.get(str(req, "svcNumber"));
        if (card == null) {
            return ams(5011, "号码不存在", null);
        }
        JsonObject customer = customers.get(str(card, "svcNumber"));
        String expected = customer != null ? str(customer, "idNumber")
                : card.has("reservation") ? str(card.getAsJsonObject("reservation"), "custcertno") : "";
        if (expected.isEmpty()) {
            return ams(500, "未找到号码的登记信息", null);
        }
        if (!expected.equalsIgnoreCase(str(req, "custcertno"))) {
            return ams(500, "证件号码与登记信息不符", null);
        }
        return ams(200, "校验通过", new JsonObject());
    }

    private Reply faceComparison(JsonObject req) {
        JsonObject card = cardOfOrder(str(req, "orderId"));
        if (card == null) {
            return ams(500, "订单不存在", null);
        }
        String tryKey = str(card, "orderId") + "|" + today();
        int tries = faceTries.containsKey(tryKey) ? faceTries.get(tryKey) : 0;
        // Tries are counted in memory per order and local date, so they start again when the
        // server restarts or the date changes. faceTriesPerDay is read on every call, so a set()
        // override takes effect at once.
        if (tries >= Integer.parseInt(appValue("faceTriesPerDay"))) {
            return ams(206, "今日次数已用完", null);
        }
        faceTries.put(tryKey, tries + 1);
        Upload id = isUpload(str(req, "picnamez"), 1) ? uploads.get(str(req, "picnamez")) : null;
        Upload live = isUpload(str(req, "piclivebest"), 3) ? uploads.get(str(req, "piclivebest")) : null;
        if (id == null || live == null) {
            return ams(500, "照片不存在", null);
        }
        // comparing faces: both photos must be of the same person, that is carry the same number
        if (id.number == null || !id.number.equals(live.number)) {
            return ams(500, "人脸比对不一致", null);
        }
        return ams(200, "比对成功", obj("remainingTries", Integer.parseInt(appValue("faceTriesPerDay")) - tries - 1));
    }

    private Reply faceVerify(JsonObject req) {
        if (!cards.containsKey(str(req, "svcNumber"))) {
            return ams(5011, "号码不存在", null);
        }
        JsonArray ids = req.has("opIds") && req.get("opIds").isJsonArray() ? req.getAsJsonArray("opIds") : new JsonArray();
        if (ids.size() == 0) {
            return ams(400, "活体照片为空", null);
        }
        for (JsonElement id : ids) {
            if (!isUpload(id.isJsonNull() ? "" : id.getAsString(), 3)) {
                return ams(500, "活体照片不存在", null);
            }
        }
        return ams(200, "核验通过", new JsonObject());
    }

    private Reply submitOrder(JsonObject req, boolean pay) {
        JsonObject card = cardOfOrder(str(req, "orderId"));
        if (card == null) {
            return ams(500, "订单不存在", null);
        }
        String[] keys = pay ? new String[]{"piclivebest", "piclivestdA", "piclivestdB", "accessprotocol"}
                : new String[]{"piclivebest", "piclivestdA", "piclivestdB"};
        for (String k : keys) {
            if (!isUpload(str(req, k), 3)) {
                return ams(500, "照片不存在: " + k, null);
            }
        }
        if (pay) {
            String busy = busy(card);
            if (busy != null) {
                return ams(500, busy, null);
            }
            card.addProperty("orderStatus", "2");
            card.addProperty("activateStatus", "1");
        } else {
            card.add("liveness", req.deepCopy());
        }
        return ams(200, "提交成功", obj("orderId", str(card, "orderId")));
    }

    private Reply handWriting(Map<String, String> query, Map<String, Part> parts) throws IOException {
        Part file = parts.get("clientFile");
        if (file == null || file.data.length == 0) {
            return ams(400, "未收到文件", null);
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.data));
        if (image == null) {
            return ams(500, "签名图片无法识别", null);
        }
        // reading handwriting: a blank picture holds no signature
        if (inkPixels(image) < 10) {
            return ams(200, "手写内容比对不一致", obj("checkResult", "0"));
        }
        Upload u = new Upload();
        u.type = 4;
        u.number = numberIn(query.containsKey("fileName") ? query.get("fileName") : file.filename);
        u.data = file.data;
        String id = "S" + (++seq);
        uploads.put(id, u);
        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return ams(200, "提交成功", obj("checkResult", "1", "fileId", id, "uploadDate", date));
    }

    private static int inkPixels(BufferedImage image) {
        int background = luminance(image.getRGB(0, 0));
        int ink = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Handwriting is not read. A pixel counts as ink when its luminance differs by
                // more than 64 from the top-left pixel. On a white background (255) a black stroke
                // (0) differs by 255 and counts, while light grey at 200 differs by 55 and does
                // not. Fewer than 10 ink pixels is treated as no signature.
                if (Math.abs(luminance(image.getRGB(x, y)) - background) > 64) {
                    ink++;
                }
            }
        }
        return ink;
    }

    private static int luminance(int rgb) {
        return (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
    }

    private Reply notificationPage(String userSign, String userSignTime) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>入网告知书</title></head><body>"
                + "<h3>入网告知书</h3>"
                + "<p>您正在办理电话号码入网。请确认所登记的证件信息真实有效，号码仅限本人使用，"
                + "不得转借、出租或出售。签名即表示您已阅读并同意本告知书。</p>");
        Upload sign = userSign == null ? null : uploads.get(userSign);
        if (sign != null && sign.type == 4) {
            html.append("<p>用户签名：<img id=\"userSign\" src=\"/api/file/").append(userSign)
                    .append("\" style=\"height:80px\"></p><p>签名时间：").append(escape(userSignTime)).append("</p>");
        } else if (userSign != null) {
            html.append("<p>签名无效，请重新签名</p>");
        }
        html.append("<button onclick=\"android.sign('sign')\">").append(sign != null ? "重新签名" : "点击签名")
                .append("</button></body></html>");
        return text(200, "text/html;charset=UTF-8", html.toString());
    }

    // ---- api.example:13000 BoYuan open service: form field params, replies {code, message, data} ----

    private Reply openService(String params) throws Exception {
        // The real service decrypts the body, but this one reads only the clear tcp header and
        // checks that svc.data.request is non-empty. The encrypted request itself is never opened,
        // so its contents cannot change a reply; only servername and the current step do.
        JsonObject p;
        try {
            p = JsonParser.parseString(params == null ? "" : params).getAsJsonObject();
        } catch (RuntimeException e) {
            return sdk(400, "请求参数格式错误", null);
        }
        JsonObject tcp = p.has("tcp") ? p.getAsJsonObject("tcp") : new JsonObject();
        String transid = str(tcp, "transid"), reqtime = str(tcp, "reqtime");
        String custid = str(tcp, "custid"), servername = str(tcp, "servername");
        String expected = md5(transid + "|" + reqtime + "|" + custid + "|" + servername + "|"
                + md5(custid).toUpperCase().substring(0, 10));
        if (!expected.equalsIgnoreCase(str(tcp, "sign"))) {
            return sdk(401, "签名校验失败", null);
        }
        if (!transIdValid(transid) || !isDate(reqtime)) {
            return sdk(402, "流水号或请求时间无效", null);
        }
        JsonObject svc = p.has("svc") ? p.getAsJsonObject("svc") : new JsonObject();
        JsonObject data = svc.has("data") ? svc.getAsJsonObject("data") : new JsonObject();
        if (str(data, "request").isEmpty()) {
            return sdk(400, "请求数据为空", null);
        }
        if (boyuCard == null) {
            return sdk(5011, "未查询到待激活的号码", null);
        }
        String number = str(boyuCard, "svcNumber");
        switch (servername) {
            case "numCheck":
                String busy = busy(boyuCard);
                if (busy != null) {
                    return sdk(403, busy, null);
                }
                boyuStep = BOYU_CHECKED;
                boyuImages = 0;
                return sdk(200, "号码校验通过", obj("url", "http://api.example:13000/openForm/protocol?svcNumber=" + number));
            case "imgUpload":
                if (boyuStep < BOYU_CHECKED || boyuStep > BOYU_LIVING) {
                    return sdk(409, "请先完成号码校验", null);
                }
                boyuImages++;
                return sdk(200, "上传成功", obj("imageId", "B" + (++seq)));
            case "checkCertNumAndCarNum":
                if (boyuStep < BOYU_CHECKED || boyuStep > BOYU_LIVING || boyuImages < 2) {
                    return sdk(409, "请先上传身份证正反面", null);
                }
                boyuStep = BOYU_CERT;
                return sdk(200, "证件校验通过", faceParams(number));
            case "reportLivingCode":
                if (boyuStep != BOYU_CERT && boyuStep != BOYU_LIVING) {
                    return sdk(409, "请先完成证件校验", null);
                }
                // The code is in the encrypted body: after any report the certificate check can run
                // again (a failed face check) and the signature can be uploaded (a passed one).
                boyuStep = BOYU_LIVING;
                boyuReported = boyuImages;
                return sdk(200, "已记录", new JsonObject());
            case "createCustInfo":
                // The reported codes are unread, so a failed face check and a passed one look the
                // same here. The only sign of a pass is a further image upload (the signature)
                // after the last report. For example, 2 images at the report and 3 now lets
                // createCustInfo through, while 2 and 2 gives 409.
                if (boyuStep != BOYU_LIVING || boyuImages <= boyuReported) {
                    return sdk(409, "请先完成人脸核身并上传签名", null);
                }
                boyuStep = BOYU_CUST;
                return sdk(200, "客户资料已创建", new JsonObject());
            case "numActivation":
                if (boyuStep != BOYU_CUST) {
                    return sdk(409, "请先创建客户资料", null);
                }
                boyuCard.addProperty("activateStatus", "1");
                boyuStep = 0;
                return sdk(200, "提交开户成功", obj("svcNumber", number));
            default:
                return sdk(404, "未知服务: " + servername, null);
        }
    }

    /** The face-verification parameters; no licence is made. */
    private JsonObject faceParams(String number) throws Exception {
        String nonce = hex(16), faceId = hex(8), orderNo = "FV" + number + (++seq);
        JsonObject d = obj("appid", "STAND-IN", "apiVersion", "1.0.0", "faceId", faceId, "nonce", nonce,
                "orderNo", orderNo, "openId", number, "userid", number, "licence", "");
        d.addProperty("sign", sha1("STAND-IN" + number + nonce + "1.0.0" + faceId + orderNo));
        return d;
    }

    private Reply protocolPage(String number) {
        return text(200, "text/html;charset=UTF-8", "<html><head><meta charset=\"utf-8\"><title>入网协议</title></head>"
                + "<body><h3>入网协议</h3><p>号码：" + escape(number) + "</p><p>甲方（用户）同意按所选套餐使用本号码，"
                + "并保证所登记的证件信息真实有效。乙方提供相应的通信服务。</p></body></html>");
    }

    private static boolean transIdValid(String transid) {
        return transid.length() == 28 && transid.startsWith(TRANS_PREFIX) && transid.matches("\\d+")
                && parses("yyyyMMddHHmmss", transid.substring(10, 24));
    }

    // ---- rules shared by several endpoints ----

    /** The ICCID digits the app sends are the last digits of the card's ICCID (or all of it). */
    private static boolean iccidMatches(JsonObject card, String digits) {
        return !digits.isEmpty() && str(card, "iccid").endsWith(digits);
    }

    /** Why a card can't be activated now, or null. */
    private static String busy(JsonObject card) {
        String status = str(card, "activateStatus");
        return "1".equals(status) ? "该号码正在激活中" : "2".equals(status) ? "该号码已激活" : null;
    }

    private JsonObject cardOfOrder(String orderId) {
        for (JsonObject card : cards.values()) {
            if (!orderId.isEmpty() && !"0".equals(orderId) && orderId.equals(str(card, "orderId"))) {
                return card;
            }
        }
        return null;
    }

    private boolean isUpload(String id, int type) {
        Upload u = uploads.get(id);
        return u != null && u.type == type;
    }

    private String appValue(String key) {
        String v = System.getProperty(APP_OVERRIDE + key);
        return v != null ? v : app.get(key).getAsString();
    }

    private static String numberIn(String name) {
        // The person a photo shows is taken from its file name: the last run of exactly 11 digits
        // starting with 1. For example, "face_10000000001.jpg" gives 10000000001. A name without
        // such a run gives null, which makes the face comparison fail.
        String number = null;
        Matcher m = NUMBER.matcher(name == null ? "" : name);
        while (m.find()) {
            number = m.group();
        }
        return number;
    }

    private static boolean goodSign(HttpExchange ex, String body) {
        String key = System.getProperty("hxtool.key");
        String timestamp = ex.getRequestHeaders().getFirst("timestamp");
        String sign = ex.getRequestHeaders().getFirst("sign");
        return key != null && timestamp != null && sign != null && md5(key + timestamp + body).equalsIgnoreCase(sign);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static boolean isDate(String s) {
        return s.matches("\\d{8}") && parses("yyyyMMdd", s);
    }

    /** Whether s is a real date and time in the pattern (no 20240230). */
    private static boolean parses(String pattern, String s) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        try {
            f.parse(s);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    // ---- replies ----

    private static Reply hx(int code, String message, JsonElement result) {
        return reply(obj("code", code, "message", message, "result", result));
    }

    private static Reply ams(int code, String msg, JsonElement datas) {
        return reply(obj("code", code, "msg", msg, "datas", datas));
    }

    private static Reply sdk(int code, String message, JsonElement data) {
        return reply(obj("code", code, "message", message, "data", data));
    }

    private static Reply reply(JsonObject o) {
        return text(200, "application/json;charset=UTF-8", GSON.toJson(o));
    }

    private static Reply text(int status, String type, String s) {
        Reply r = bytes(type, s.getBytes(StandardCharsets.UTF_8));
        r.status = status;
        return r;
    }

    private static Reply bytes(String type, byte[] data) {
        Reply r = new Reply();
        r.type = type;
        r.body = data;
        return r;
    }

    // ---- small tools ----

    /** A JSON object from key, value pairs (String, Number or JsonElement values). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else {
                o.add((String) kv[i], v == null ? JsonNull.INSTANCE : GSON.toJsonTree(v));
            }
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject json(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static class Part {
        String filename;
        byte[] data;
    }

    private static String value(Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        return p == null ? "" : new String(p.data, StandardCharsets.UTF_8).trim();
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    Part p = new Part();
                    p.filename = filename.find() ? filename.group(1) : null;
                    int end = next - 2; // CRLF before the delimiter
                    p.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end));
                    parts.put(name.group(1), p);
                }
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String md5(String s) {
        return digest("MD5", s);
    }

    private static String sha1(String s) {
        return digest("SHA-1", s);
    }

    private static String digest(String algorithm, String s) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }
}
