/*
 * Stand-in for the SDK's servers (the account server, the CDN of its texts), which cannot be had here: one small HTTP
 * server on the JDK's com.sun.net.httpserver, keeping everything in memory. It answers only the
 * paths and fields the SDK sends and reads, as {"error":{"code","message"}} on failure.
 * The codes it "mails" or "texts" are kept for lastCode, which stands for the player's inbox.
 * Run: mvn -q compile exec:java -Dexec.mainClass=com.galnotra.stub.StandInServer  (127.0.0.1:8080).
 */
package com.galnotra.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {
    static final int TYPE_QUICK = 0;
    static final int TYPE_EMAIL = 1;
    static final int TYPE_AUTO = 4;
    static final int TYPE_MOBILE = 8;
    static final int ERR_REGISTERED = 103;
    static final int ERR_VERIFY = 113;
    static final int ERR_BOUND_ELSEWHERE = 114;
    static final int ERR_PHONE_BOUND = 118;
    static final int ERR_CODE = 116;
    static final int ERR_NOT_FOUND = 903;
    static final int ERR_CAPTCHA = 11027;
    static final int ERR_LOCKED = 11030;
    static final int ERR_TYPE_BOUND = 12006;
    static final int REQUESTS_PER_PAGE = 20;
    static final int CAPTCHA_AFTER_FAILURES = 3;
    static final long LOCK_MILLIS = 15L * 24 * 3600 * 1000;
    private static final Gson GSON = new Gson();

    /** a failed request: the code and message the server answers */
    static final class Failure extends Exception {
        final int code;
        final Map<String, Object> extra = new HashMap<>();

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Account {
        final long uid;
        String token = UUID.randomUUID().toString();
        String passHash;
        String realName;
        String idNumber;
        long lockedUntil;
        final Set<String> credentials = new LinkedHashSet<>();

        Account(long uid) {
            this.uid = uid;
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Account> accounts = new HashMap<>();
    private final Map<String, Long> byCredential = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> passwordTokens = new HashMap<>();
    private long nextUid = 100001;
    private final List<Map<String, Object>> faqs = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final List<byte[]> attachments = new ArrayList<>();
    private String lastTicket;
    private int ticketCount;
    private final Map<String, List<Map<String, Object>>> i18nTexts = new HashMap<>();
    private final Map<Long, List<Map<String, Object>>> gameRequests = new HashMap<>();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port);
        standIn.server.start();
        return standIn;
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on http://127.0.0.1:" + standIn.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (tlsServer != null) {
            tlsServer.stop(0);
        }
    }

    /** the code last mailed to an email or texted to a phone */
    public String lastCode(String target) {
        return codes.get(target);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] request = readAll(exchange.getRequestBody());
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        if (path.startsWith("/api/support/attachments/")) {
            bytes = attachment(path.substring("/api/support/attachments/".length()));
            type = "image/png";
        } else if (path.startsWith("/park/i18n/")) {
            bytes = i18n(path.substring(path.lastIndexOf('/') + 1));
        } else if (path.startsWith("/network_diagnose/")) {
            bytes = diagnose(path.substring("/network_diagnose/".length()), request);
        } else if (path.equals("/api/support/faq.css")) {
            bytes = "body { font-family: sans-serif; }".getBytes(StandardCharsets.UTF_8);
            type = "text/css";
        } else if (path.startsWith("/log/") || path.startsWith("/sls/") || path.startsWith("/api/sdk/log/")) {
            bytes = log(exchange, path, request);
        } else if (path.startsWith("/whmp/")) {
            bytes = chat(path, new String(request, StandardCharsets.UTF_8));
        } else {
            String body;
            try {
                body = toJson(path.startsWith("/api/support/") ? support(path, new String(request, StandardCharsets.UTF_8))
                        : answer(path, readForm(new String(request, StandardCharsets.UTF_8))));
            } catch (Failure failure) {
                Map<String, Object> error = new HashMap<>();
                error.put("code", failure.code);
                error.put("message", failure.getMessage());
                Map<String, Object> answer = new HashMap<>(failure.extra);
                answer.put("error", error);
                body = toJson(answer);
            }
            bytes = body.getBytes(StandardCharsets.UTF_8);
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized Map<String, Object> answer(String path, Map<String, String> p) throws Failure {
        switch (path) {
            case "/api/sdk/account/login":
                return login(p);
            case "/api/sdk/account/register":
                return register(p);
            case "/api/sdk/account/reset_login":
                return resetLogin(p);
            case "/api/sdk/account/send_verify_code":
                return emailCode(required(p, "account"));
            case "/api/sdk/account/query_appuid":
                return queryAppUid(p);
            case "/api/sdk/account/send_sms_code":
                return sendCode(decode(required(p, "phone")));
            case "/api/sdk/account/verify_code":
                return verifyCode(p);
            case "/api/sdk/account/bind":
                return bind(p);
            case "/api/sdk/account/unbind":
                return unbind(p);
            case "/v2/api/sdk/relation/get_requests":
                return gameRequests(p);
            case "/api/sdk/account/check":
                return check(p);
            case "/api/sdk/account/change_password":
                return changePassword(p);
            case "/api/sdk/account/forget_password":
                return forgetPassword(p);
            case "/api/sdk/account/set_password":
                return setPassword(p);
            case "/api/sdk/account/identify":
                return identify(p);
            case "/api/sdk/account/identify_vietnam":
                return identifyVietnam(p);
            case "/api/sdk/account/delete":
                return delete(p);
            case "/api/sdk/account/activate":
                return activate(p);
            case "/api/sdk/account/heartbeat":
                return heartbeat(p);
            default:
                throw new Failure(404, "no such path: " + path);
        }
    }

    // ---- login

    private Map<String, Object> login(Map<String, String> p) throws Failure {
        int type = intOf(p.get("type"));
        int authType = intOf(p.get("auth_type"));
        String playerId = required(p, "player_id");
        String pass = p.get("pass");
        String credential = credential(type, authType, playerId);
        Integer failed = failures.get(credential);
        if (failed != null && failed >= CAPTCHA_AFTER_FAILURES
                && (isEmpty(p.get("captcha_ticket")) || isEmpty(p.get("captcha_randstr")))) {
            throw new Failure(ERR_CAPTCHA, "captcha required");
        }
        Account account;
        try {
            account = verify(type, authType, playerId, pass, true);
        } catch (Failure failure) {
            if (failure.code == ERR_VERIFY) {
                failures.put(credential, failed == null ? 1 : failed + 1);
            }
            throw failure;
        }
        failures.remove(credential);
        checkNotLocked(account);
        account.token = UUID.randomUUID().toString();
        return userAnswer(account);
    }

    private Map<String, Object> register(Map<String, String> p) throws Failure {
        String credential = credential(intOf(p.get("type")), intOf(p.get("auth_type")), required(p, "player_id"));
        if (accountOf(credential) != null) {
            throw new Failure(ERR_REGISTERED, "already registered");
        }
        // an email registers with the token that the check of its mailed code gave
        if (intOf(p.get("type")) == TYPE_EMAIL && intOf(p.get("auth_type")) == 0) {
            String token = passwordTokens.remove(p.get("player_id"));
            if (token == null || !token.equals(p.get("token"))) {
                throw new Failure(ERR_CODE, "the code was not checked");
            }
        }
        Account account = register(credential);
        account.passHash = required(p, "pass");
        return userAnswer(account);
    }

    private Map<String, Object> resetLogin(Map<String, String> p) throws Failure {
        Account current = currentAccount(p);
        Account account = verify(intOf(p.get("type")), intOf(p.get("auth_type")), required(p, "player_id"), p.get("pass"), false);
        if (account != current) {
            throw new Failure(ERR_VERIFY, "the credentials are not the current user's");
        }
        account.token = UUID.randomUUID().toString();
        return userAnswer(account);
    }

    /** the account the credentials open; a new one when register is set and they are new */
    private Account verify(int type, int authType, String playerId, String pass, boolean register) throws Failure {
        String credential = credential(type, authType, playerId);
        Account account = accountOf(credential);
        if (type != TYPE_QUICK && isEmpty(pass)) {
            throw new Failure(ERR_VERIFY, "pass is missing");
        }
        switch (type) {
            case TYPE_AUTO:
                Account saved = accounts.get(longOf(playerId));
                if (saved == null || !saved.token.equals(pass)) {
                    throw new Failure(ERR_VERIFY, "the saved login is no longer valid");
                }
                return saved;
            case TYPE_QUICK:
                break;
            case TYPE_EMAIL:
                boolean rightPassword = account != null && account.passHash != null && account.passHash.equals(pass);
                if (codes.containsKey(playerId) && !rightPassword) {
                    // a code mailed to the email stands for its password, which still opens it
                    takeCode(playerId, pass, ERR_VERIFY);
                } else if (account != null && (account.passHash == null || !account.passHash.equals(pass))) {
                    throw new Failure(ERR_VERIFY, "wrong password");
                } else if (account == null && authType != 0) {
                    // a Lilith account is registered first
                    throw new Failure(ERR_NOT_FOUND, "no such account");
                } else if (account == null && register) {
                    // a new email with a password registers with it
                    account = register(credential);
                    account.passHash = pass;
                }
                break;
            case TYPE_MOBILE:
                takeCode(decode(playerId), pass, ERR_VERIFY);
                break;
            default:
                if (type < 0) {
                    throw new Failure(ERR_VERIFY, "unknown login");
                }
        }
        if (account == null) {
            if (!register) {
                throw new Failure(ERR_NOT_FOUND, "no such account");
            }
            account = register(credential);
        }
        return account;
    }

    private Account register(String credential) {
        Account account = new Account(nextUid++);
        accounts.put(account.uid, account);
        account.credentials.add(credential);
        byCredential.put(credential, account.uid);
        return account;
    }

    private void checkNotLocked(Account account) throws Failure {
        if (account.lockedUntil > System.currentTimeMillis()) {
            Failure failure = new Failure(ERR_LOCKED, "the account is locked");
            failure.extra.put("app_uid", account.uid);
            failure.extra.put("app_token", account.token);
            Map<String, Object> lockInfo = new HashMap<>();
            lockInfo.put("end_time", String.valueOf(account.lockedUntil / 1000));
            failure.extra.put("lock_info", lockInfo);
            throw failure;
        }
    }

    private Map<String, Object> userAnswer(Account account) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("app_uid", account.uid);
        answer.put("app_token", account.token);
        answer.put("has_pass", account.passHash != null);
        answer.put("identified", account.idNumber != null);
        List<Object> bound = new ArrayList<>();
        for (String credential : account.credentials) {
            String[] parts = credential.split(":", 3);
            Map<String, Object> type = new HashMap<>();
            type.put("type", Integer.parseInt(parts[0]));
            type.put("auth_type", Integer.parseInt(parts[1]));
            type.put("name", parts[2]);
            bound.add(type);
        }
        answer.put("bound", bound);
        return answer;
    }

    /** the account whose uid and token the request carries */
    private Account currentAccount(Map<String, String> p) throws Failure {
        Account account = accounts.get(longOf(p.get("app_uid")));
        if (account == null || !account.token.equals(p.get("app_token"))) {
            throw new Failure(ERR_VERIFY, "not logged in");
        }
        return account;
    }

    // ---- binding and passwords

    private Map<String, Object> bind(Map<String, String> p) throws Failure {
        Account account = currentAccount(p);
        int type = intOf(p.get("type"));
        String playerId = required(p, "player_id");
        String pass = required(p, "pass");
        String credential = credential(type, intOf(p.get("auth_type")), playerId);
        Account owner = accountOf(credential);
        if (owner != null && owner != account) {
            throw new Failure(type == TYPE_MOBILE ? ERR_PHONE_BOUND : ERR_BOUND_ELSEWHERE, "already bound to another account");
        }
        String typePrefix = type + ":" + intOf(p.get("auth_type")) + ":";
        for (String bound : account.credentials) {
            if (type != TYPE_EMAIL && type != TYPE_MOBILE && bound.startsWith(typePrefix) && !bound.equals(credential)) {
                throw new Failure(ERR_TYPE_BOUND, "the account is already bound to another account of this type");
            }
        }
        if (type == TYPE_MOBILE) {
            takeCode(decode(playerId), pass, ERR_VERIFY);
        } else if (type == TYPE_EMAIL) {
            account.passHash = pass;
        }
        account.credentials.add(credential);
        byCredential.put(credential, account.uid);
        return userAnswer(account);
    }

    private Map<String, Object> unbind(Map<String, String> p) throws Failure {
        Account account = currentAccount(p);
        String typePrefix = intOf(p.get("type")) + ":" + intOf(p.get("auth_type")) + ":";
        for (String bound : new ArrayList<>(account.credentials)) {
            if (bound.startsWith(typePrefix)) {
                account.credentials.remove(bound);
                byCredential.remove(bound);
                return userAnswer(account);
            }
        }
        throw new Failure(ERR_NOT_FOUND, "the account is not bound to this type");
    }

    // ---- game requests of friends

    /** a game request that a friend sent to the account uid */
    public synchronized void addGameRequest(long uid, String requestId, long fromUid, String data) {
        Map<String, Object> request = new HashMap<>();
        request.put("request_id", requestId);
        request.put("from_uid", fromUid);
        request.put("data", data);
        if (!gameRequests.containsKey(uid)) {
            gameRequests.put(uid, new ArrayList<Map<String, Object>>());
        }
        gameRequests.get(uid).add(request);
    }

    private Map<String, Object> gameRequests(Map<String, String> p) throws Failure {
        Account account = currentAccount(p);
        int page = Math.max(1, intOf(p.get("page")));
        List<Map<String, Object>> all = gameRequests.containsKey(account.uid) ? gameRequests.get(account.uid) : new ArrayList<Map<String, Object>>();
        int from = Math.min(all.size(), (page - 1) * REQUESTS_PER_PAGE);
        int to = Math.min(all.size(), from + REQUESTS_PER_PAGE);
        Map<String, Object> answer = new HashMap<>();
        answer.put("page", page);
        answer.put("has_next", to < all.size());
        answer.put("requests", new ArrayList<>(all.subList(from, to)));
        return answer;
    }

    private Account emailAccount(String email) throws Failure {
        Account account = accountOf(credential(TYPE_EMAIL, 0, email));
        if (account == null) {
            throw new Failure(ERR_NOT_FOUND, "no such account");
        }
        return account;
    }

    private Map<String, Object> check(Map<String, String> p) throws Failure {
        Account account = emailAccount(required(p, "account"));
        Map<String, Object> answer = new HashMap<>();
        answer.put("has_app_uid", true);
        answer.put("has_pass", account.passHash != null);
        return answer;
    }

    private Map<String, Object> changePassword(Map<String, String> p) throws Failure {
        Account account = emailAccount(required(p, "account"));
        if (account.passHash == null || !account.passHash.equals(p.get("pass"))) {
            throw new Failure(ERR_VERIFY, "wrong password");
        }
        return newPassword(account, required(p, "new_pass"));
    }

    private Map<String, Object> forgetPassword(Map<String, String> p) throws Failure {
        String email = required(p, "account");
        Account account = emailAccount(email);
        takeCode(email, p.get("code"), ERR_CODE);
        return newPassword(account, required(p, "new_pass"));
    }

    private Map<String, Object> setPassword(Map<String, String> p) throws Failure {
        String email = required(p, "account");
        Account account = emailAccount(email);
        String token = passwordTokens.remove(email);
        if (token == null || !token.equals(p.get("token"))) {
            throw new Failure(ERR_CODE, "the code was not checked");
        }
        account.passHash = required(p, "new_pass");
        return new HashMap<>();
    }

    private Map<String, Object> newPassword(Account account, String passHash) {
        account.passHash = passHash;
        account.token = UUID.randomUUID().toString();
        Map<String, Object> answer = new HashMap<>();
        answer.put("app_uid", account.uid);
        answer.put("app_token", account.token);
        return answer;
    }

    // ---- real name, deletion, anti-addiction

    private Map<String, Object> identify(Map<String, String> p) throws Failure {
        Account account = currentAccount(p);
        String key = "identify:" + account.uid;
        Integer failed = failures.get(key);
        if (failed != null && failed >= CAPTCHA_AFTER_FAILURES && isEmpty(p.get("captcha_ticket"))) {
            throw new Failure(ERR_CAPTCHA, "captcha required");
        }
        String name = decode(required(p, "identity_name"));
        String idNumber = decode(required(p, "identity_code"));
        if (!idNumber.matches("[0-9]{17}[0-9Xx]") || birthYear(idNumber) < 1900) {
            failures.put(key, failed == null ? 1 : failed + 1);
            throw new Failure(ERR_VERIFY, "the ID number does not match");
        }
        failures.remove(key);
        account.realName = name;
        account.idNumber = idNumber.toUpperCase();
        return new HashMap<>();
    }

    private Map<String, Object> identifyVietnam(Map<String, String> p) throws Failure {
        Account account = currentAccount(p);
        account.realName = required(p, "real_name");
        account.idNumber = required(p, "id_number");
        return new HashMap<>();
    }

    private Map<String, Object> delete(Map<String, String> p) throws Failure {
        Account account = currentAccount(p);
        if (account.idNumber == null || !account.realName.equals(decode(required(p, "identity_name")))
                || !account.idNumber.equalsIgnoreCase(decode(required(p, "identity_code")))) {
            throw new Failure(ERR_VERIFY, "the real name does not match");
        }
        account.lockedUntil = System.currentTimeMillis() + LOCK_MILLIS;
        return new HashMap<>();
    }

    private Map<String, Object> activate(Map<String, String> p) throws Failure {
        Account account = accounts.get(longOf(p.get("app_uid")));
        if (account == null || !account.token.equals(p.get("app_token")) || account.lockedUntil == 0) {
            throw new Failure(ERR_VERIFY, "nothing to activate");
        }
        account.lockedUntil = 0;
        return new HashMap<>();
    }

    private Map<String, Object> heartbeat(Map<String, String> p) throws Failure {
        Account account = currentAccount(p);
        String limit;
        if (account.idNumber == null) {
            limit = "guest_timeout";
        } else if (account.idNumber.length() == 18
                && java.time.Year.now().getValue() - birthYear(account.idNumber) < 18) {
            limit = "children_timeout";
        } else {
            limit = "normal";
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("online_limit", limit);
        return answer;
    }

    private static int birthYear(String idNumber) {
        return Integer.parseInt(idNumber.substring(6, 10));
    }

    // ---- codes

    private Map<String, Object> verifyCode(Map<String, String> p) throws Failure {
        String email = required(p, "account");
        takeCode(email, p.get("code"), ERR_CODE);
        String token = UUID.randomUUID().toString();
        passwordTokens.put(email, token);
        Map<String, Object> answer = new HashMap<>();
        answer.put("token", token);
        return answer;
    }

    private Map<String, Object> sendCode(String target) {
        codes.put(target, String.format("%06d", random.nextInt(1000000)));
        return new HashMap<>();
    }

    private void takeCode(String target, String code, int error) throws Failure {
        String sent = codes.get(target);
        if (sent == null || !sent.equals(code)) {
            throw new Failure(error, "wrong verification code");
        }
        codes.remove(target);
    }

    // ---- the UI-less account screens: what a code's email is, the account a third-party account opens

    /** mails a code, and says whether the email has an account and that account a password */
    private Map<String, Object> emailCode(String email) {
        Account account = accountOf(credential(TYPE_EMAIL, 0, email));
        Map<String, Object> answer = sendCode(email);
        answer.put("has_app_uid", account != null);
        answer.put("has_pass", account != null && account.passHash != null);
        return answer;
    }

    private Map<String, Object> queryAppUid(Map<String, String> p) throws Failure {
        Account account = accountOf(credential(intOf(p.get("type")), intOf(p.get("auth_type")), required(p, "id")));
        if (account == null) {
            throw new Failure(ERR_NOT_FOUND, "no account is bound to it");
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("app_uid", account.uid);
        return answer;
    }

    // ---- the CDN of the server's texts

    /** a text of the server's, in a language, as the CDN serves it */
    public synchronized void putI18nText(String lang, String key, String value) {
        Map<String, Object> text = new HashMap<>();
        text.put("key", key);
        text.put("value", value);
        if (!i18nTexts.containsKey(lang)) {
            i18nTexts.put(lang, new ArrayList<Map<String, Object>>());
        }
        i18nTexts.get(lang).add(text);
    }

    private synchronized byte[] i18n(String file) {
        List<Map<String, Object>> texts = i18nTexts.get(file.replace(".json", ""));
        return texts == null ? null : toJson(texts).getBytes(StandardCharsets.UTF_8);
    }

    // ---- the network diagnosis' host: its configs and the results uploaded

    private final Map<String, String> diagnoseConfigs = new HashMap<>();
    private Map<String, String> lastDiagnoseReport;

    /** a diagnosis config, served as /network_diagnose/<name>.json (sdk_latest is the current one) */
    public synchronized void putDiagnoseConfig(String name, String json) {
        diagnoseConfigs.put(name, json);
    }

    /** the last diagnosis result uploaded: order_no, rule_id, result, app_id */
    public synchronized Map<String, String> lastDiagnoseReport() {
        return lastDiagnoseReport;
    }

    private synchronized byte[] diagnose(String file, byte[] request) throws IOException {
        if (file.equals("report")) {
            lastDiagnoseReport = readForm(new String(request, StandardCharsets.UTF_8));
            return "{}".getBytes(StandardCharsets.UTF_8);
        }
        String config = diagnoseConfigs.get(file.replace(".json", ""));
        return config == null ? null : config.getBytes(StandardCharsets.UTF_8);
    }

    // ---- the support server

    /** adds a question to the FAQ the support screens load */
    public synchronized void addFaq(String title, String body) {
        Map<String, Object> faq = new HashMap<>();
        faq.put("title", title);
        faq.put("body", body);
        faqs.add(faq);
    }

    /** the last ticket received, as its JSON, which stands for the support desk's inbox */
    public synchronized String lastTicket() {
        return lastTicket;
    }

    private synchronized Map<String, Object> support(String path, String body) throws Failure {
        Map<String, Object> answer = new HashMap<>();
        switch (path) {
            case "/api/support/faqs":
                answer.put("version", faqs.size());
                answer.put("faqs", new ArrayList<Object>(faqs));
                return answer;
            case "/api/support/events":
                events.add(body);
                return answer;
            case "/api/support/tickets":
                JsonObject ticket = JsonParser.parseString(body).getAsJsonObject();
                if (!ticket.has("name") || ticket.get("name").getAsString().isEmpty()
                        || !ticket.has("problem") || ticket.get("problem").getAsString().isEmpty()) {
                    throw new Failure(1001, "a ticket needs a name and a problem");
                }
                List<Object> urls = new ArrayList<>();
                if (ticket.has("attachments")) {
                    for (JsonElement image : ticket.getAsJsonArray("attachments")) {
                        attachments.add(Base64.getDecoder().decode(image.getAsString()));
                        urls.add("/api/support/attachments/" + attachments.size());
                    }
                }
                lastTicket = body;
                answer.put("ticket_id", ++ticketCount);
                answer.put("attachments", urls);
                return answer;
            default:
                throw new Failure(404, "no such path: " + path);
        }
    }

    private synchronized byte[] attachment(String number) {
        int index = (int) longOf(number) - 1;
        return index >= 0 && index < attachments.size() ? attachments.get(index) : null;
    }

    // ---- the log servers: LogManager's log paths, the Aliyun log service (SLS), the CP log token

    /** the stand-in's certificate for 127.0.0.1 (self-signed, EC P-256, PKCS12, password "standin") */
    private static final String TLS_KEY = "MIIEAgIBAzCCA6wGCSqGSIb3DQEHAaCCA50EggOZMIIDlTCCASwGCSqGSIb3DQEHAaCCAR0EggEZMIIBFTCCAREGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBR8zZxZ+vsKFfNntC6hTJXY9x6PRAICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEMM4uGiI0G4Pk9lKR/OOhmwEUEMkoPoBnQZ5tVIB+A7zB3tzAOEfYKwbngcGiNKsu0/6NMN0/hRaP4KJ4AqRcR76aXfUjmtLp5XEm+ICiVfCrhMyzx+gjLhHxSAdT/++MpSuMUIwHQYJKoZIhvcNAQkUMRAeDgBzAHQAYQBuAGQAaQBuMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE3OTY5NTgyNTE1MTMwggJhBgkqhkiG9w0BBwagggJSMIICTgIBADCCAkcGCSqGSIb3DQEHATBmBgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQUv70bI8yNBuvT65JDhNa4j0WDCpECAicQAgEgMAwGCCqGSIb3DQIJBQAwHQYJYIZIAWUDBAEqBBC1RQ1aIjNmr7dHoVK0XleVgIIB0BYagGyR4pogkkuNyLc045g700v1dLMxlYYBWGGAPj0v+lqYmEDcX2fywI9a3nHOBWqXmgpQLqq2Nzt4C+mUmUGkgTOrRu0FV4A9tcEB4ReAxGGAwAlGdleXwllp68atsWVQjUQbd4r1bV1LHEXNU4uHvm69dfmLiXSM6psoNMyFzpUlOxVcnMkzbN9G+8B+I6RFtnfxSk//RphFDxzkBBoJ1F1mDu6eGEIfwY3SJeQ7lYhdf/+TPaXT0N1DuPRs1m9WJqw+6Cr2eZpRvnA8AAyAejOFR2m1yZsbUC7s7HHsek1DkAOGYbwinX8hPjFmLPevN6OmAvy5Hsvqfu1F7TMc+DjHYPib2o5PrX6IEAicUQbatx+svlzv5j5tVenUp73lcsZRPw84sYwT9f84TVdU4edMmeDMsCTS6Gs5XaYynPo/IIMIPr1CEUXchCOgSDGXf1HiE00u8y4UYUM8bUD8vExxFfoF0olQ3cTr128ZKEaju4N+SOe38ginyTTLc1oMrodBtPzpvx37eJJaOu1lc6URtSYzj3G3zzgsv/OPpnUn9h+wMPc3ZpYgchQK4G/BZL8e6d4ZuabtzKho4x/YW55dkL7GQGcv6bFNbBAiME0wMTANBglghkgBZQMEAgEFAAQgbK95se/VCPzW4C9y12r9ZZ94xHV4212f/3qlBK8FFR8EFGwhiCcMAV6WuPPzi8QoqwYY7Yb0AgInEA==";
    private HttpsServer tlsServer;
    private final Map<String, List<String>> logs = new HashMap<>();

    /** the stand-in's TLS keys: it serves HTTPS with them, and a client that trusts them reaches it */
    public static SSLContext tls() throws Exception {
        java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
        keys.load(new ByteArrayInputStream(Base64.getDecoder().decode(TLS_KEY)), "standin".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "standin".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /** serves the same paths over HTTPS as well (LogManager speaks only https); answers that port */
    public synchronized int startTls() throws Exception {
        if (tlsServer == null) {
            tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
            tlsServer.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            tlsServer.start();
        }
        return tlsServer.getAddress().getPort();
    }

    /**
     * What reached a log path, oldest first, each as a JSON object of its fields: a query or form
     * as its fields, a (gzipped) JSON body as it is, with the SLS security token when one came.
     */
    public synchronized List<String> logs(String path) {
        return logs.containsKey(path) ? new ArrayList<>(logs.get(path)) : new ArrayList<String>();
    }

    private synchronized byte[] log(HttpExchange exchange, String path, byte[] request) throws IOException {
        Map<String, Object> answer = new HashMap<>();
        if (path.equals("/api/sdk/log/cp_token")) {
            answer.putAll(cpToken(exchange.getRequestHeaders().getFirst("Authorization")));
            return toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        if (request.length > 1 && request[0] == (byte) 0x1f && request[1] == (byte) 0x8b) {
            request = readAll(new GZIPInputStream(new ByteArrayInputStream(request)));
        }
        String body = new String(request, StandardCharsets.UTF_8);
        boolean json = body.startsWith("{");
        JsonObject fields = json ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        for (Map.Entry<String, String> field : readForm((json ? "" : body) + "&" + exchange.getRequestURI().getRawQuery()).entrySet()) {
            fields.addProperty(field.getKey(), field.getValue());
        }
        // Only the token is recorded. No request signature is checked, whereas SLS refuses
        // requests that are not signed.
        String token = exchange.getRequestHeaders().getFirst("x-acs-security-token");
        if (token != null) {
            fields.addProperty("x-acs-security-token", token);
        }
        if (!logs.containsKey(path)) {
            logs.put(path, new ArrayList<String>());
        }
        logs.get(path).add(fields.toString());
        if (path.equals("/api/sdk/log/cp_report") && (!fields.has("type") || fields.get("type").getAsString().isEmpty())) {
            answer.put("error", error(ERR_VERIFY, "a report needs its type"));
        }
        return toJson(answer).getBytes(StandardCharsets.UTF_8);
    }

    // ---- the chat server: contacts, groups and their members, who may "@all" in a group, chat commands

    private final Map<Long, List<Object>> contacts = new HashMap<>();
    private final Map<Long, String> groupNames = new HashMap<>();
    private final Map<Long, List<Object>> groupMembers = new HashMap<>();
    private final Map<Long, List<Object>> atAllConfigs = new HashMap<>();
    private final Map<String, Map<String, Object>> commands = new HashMap<>();

    /** makes the user contact a contact of uid */
    public synchronized void addContact(long uid, long contact, String nickname) {
        Map<String, Object> user = chatUser(contact, nickname);
        user.put("user_type", 0);
        user.put("signature", "");
        listOf(contacts, uid).add(user);
    }

    /** role 1 for the group's owner, 0 for the others */
    public synchronized void addGroupMember(long groupId, String groupName, long uid, String nickname, int role) {
        groupNames.put(groupId, groupName);
        Map<String, Object> member = chatUser(uid, nickname);
        member.put("role", role);
        listOf(groupMembers, groupId).add(member);
    }

    /** lets uid "@all" in the group timesPerDay times a day, used times used today */
    public synchronized void allowAtAll(long groupId, long uid, int timesPerDay, int used) {
        Map<String, Object> config = new HashMap<>();
        config.put("uid", uid);
        config.put("timesPerDay", timesPerDay);
        config.put("used", used);
        listOf(atAllConfigs, groupId).add(config);
    }

    /** adds an item to a chat command such as "/gift" */
    @SuppressWarnings("unchecked")
    public synchronized void addCommandItem(String command, String title, String itemTitle, String description) {
        Map<String, Object> chatCommand = commands.get(command);
        if (chatCommand == null) {
            chatCommand = new HashMap<>();
            chatCommand.put("command", command);
            chatCommand.put("items", new ArrayList<Object>());
            commands.put(command, chatCommand);
        }
        chatCommand.put("title", title);
        Map<String, Object> item = new HashMap<>();
        item.put("title", itemTitle);
        item.put("description", description);
        ((List<Object>) chatCommand.get("items")).add(item);
    }

    private synchronized byte[] chat(String path, String body) {
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        Map<String, Object> answer = new HashMap<>();
        try {
            switch (path) {
                case "/whmp/contacts":
                    answer.put("list", listOf(contacts, chatId(request, "uid")));
                    break;
                case "/whmp/groups":
                    long uid = chatId(request, "uid");
                    List<Object> groups = new ArrayList<>();
                    for (Map.Entry<Long, List<Object>> group : groupMembers.entrySet()) {
                        for (Object member : group.getValue()) {
                            if (((Map<?, ?>) member).get("uid").equals(uid)) {
                                Map<String, Object> found = new HashMap<>();
                                found.put("group_id", group.getKey());
                                found.put("name", groupNames.get(group.getKey()));
                                groups.add(found);
                            }
                        }
                    }
                    answer.put("list", groups);
                    break;
                case "/whmp/group.members":
                    answer.put("list", listOf(groupMembers, chatId(request, "group_id")));
                    break;
                case "/whmp/atall.config":
                    answer.put("configs", listOf(atAllConfigs, chatId(request, "group_id")));
                    break;
                case "/whmp/commands":
                    answer.put("commands", new ArrayList<Object>(commands.values()));
                    break;
                default:
                    return null;
            }
        } catch (Failure failure) {
            Map<String, Object> error = new HashMap<>();
            error.put("code", failure.code);
            error.put("message", failure.getMessage());
            answer.put("error", error);
        }
        return toJson(answer).getBytes(StandardCharsets.UTF_8);
    }

    /** STS keys for the CP logs of the player whose token is the bearer, sent to this server's SLS path */
    private Map<String, Object> cpToken(String authorization) {
        Map<String, Object> answer = new HashMap<>();
        for (Account account : accounts.values()) {
            if (("Bearer " + account.token).equals(authorization)) {
                Map<String, Object> data = new HashMap<>();
                data.put("endpoint", "http://127.0.0.1:" + getPort());
                data.put("project", "lilith-cp");
                data.put("logstore", "cp-log");
                data.put("access_key_id", "STS." + UUID.randomUUID());
                data.put("access_key_secret", UUID.randomUUID().toString());
                data.put("security_token", UUID.randomUUID().toString());
                // Nothing checks this expiry later, so these keys keep working after it, unlike
                // STS keys, which SLS refuses once expired.
                data.put("expiration", java.time.Instant.now().plusSeconds(3600).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
                answer.put("data", data);
                return answer;
            }
        }
        answer.put("error", error(ERR_VERIFY, "not a player's token"));
        return answer;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> error = new HashMap<>();
        error.put("code", code);
        error.put("message", message);
        return error;
    }

    private static Map<String, Object> chatUser(long uid, String nickname) {
        Map<String, Object> user = new HashMap<>();
        user.put("uid", uid);
        user.put("nickname", nickname);
        user.put("avatar_url", "");
        return user;
    }

    private static List<Object> listOf(Map<Long, List<Object>> lists, long id) {
        List<Object> list = lists.get(id);
        if (list == null) {
            list = new ArrayList<>();
            lists.put(id, list);
        }
        return list;
    }

    private static long chatId(JsonObject request, String key) throws Failure {
        if (!request.has(key)) {
            throw new Failure(400, key + " is missing");
        }
        return request.get(key).getAsLong();
    }

    // ---- helpers

    private Account accountOf(String credential) {
        Long uid = byCredential.get(credential);
        return uid == null ? null : accounts.get(uid);
    }

    private static String credential(int type, int authType, String playerId) {
        return type + ":" + authType + ":" + playerId;
    }

    private static String required(Map<String, String> p, String key) throws Failure {
        String value = p.get(key);
        if (isEmpty(value)) {
            throw new Failure(ERR_VERIFY, key + " is missing");
        }
        return value;
    }

    private static String decode(String value) {
        return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static int intOf(String value) {
        return isEmpty(value) ? -1 : Integer.parseInt(value.trim());
    }

    private static long longOf(String value) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> readForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
