// Replacement server for the app's backend, which can't be had. It is not the real service: a small
// HTTPS server on 127.0.0.1:443 that answers every URL the app's web services build, on every host
// name the code holds (www.loyaltyapp.example/api = V1, www.server.example = V2, and the absolute
// www.walletservice.example and www.walletapp.example URLs), with its state in memory (Backend) and
// its start data in stubs/server/data.json. Settings point the names at it: the hosts file
// stubs/server/hosts (-Djdk.net.hosts.file) and the self-signed certificate that the build makes
// (-Dstub.keystore, also the trust store). Started once per test run by StubServerListener, or by main.
package com.alvarex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves the app's HTTPS calls from one in-process server. The first call to start loads the
 * PKCS12 keystore, reads the start data into a Backend, builds the route table and binds port 443
 * on the address the V2 host name resolves to. Each request passes through serve and dispatch,
 * which match the Host header to a Host and strip that host's prefix. They pick the fitting route
 * whose literal segments sit nearest the start and pass its wildcard segments as args. Handlers
 * run one at a time under the Backend's lock. A Fail becomes its status with {"code":...}, other
 * exceptions give 500.
 */
public final class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The four host names of the code, each with the prefix its paths sit under. */
    enum Host {
        V1("www.loyaltyapp.example", "/api"), V2("www.server.example", ""),
        WS("www.walletservice.example", "/api"), WA("www.walletapp.example", "/api");

        final String name;
        final String prefix;

        Host(String name, String prefix) {
            this.name = name;
            this.prefix = prefix;
        }
    }

    private static HttpsServer server;
    private static volatile Billing billing = new Billing.Declining();

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Replacement server listening on https://" + InetAddress.getByName(Host.V2.name).getHostAddress() + ":443");
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String keystore = System.getProperty("stub.keystore");
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        Backend backend = new Backend(JsonParser.parseString(data).getAsJsonObject());
        List<Route> routes = routes(backend);

        // The address that the hosts file gives the code's names (127.0.0.1 in stubs/server/hosts).
        InetAddress address = InetAddress.getByName(Host.V2.name);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.createContext("/", exchange -> serve(exchange, routes, backend));
        s.start();
        server = s;

        // One handshake now sets up the JDK's TLS classes while its own providers come first:
        // Robolectric later puts Conscrypt ahead of them, and they can't set themselves up through it.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket(address, 443)) {
            socket.startHandshake();
        }
    }

    /** The billing decider; the only one in stubs/ declines every charge. */
    public static void setBilling(Billing decider) {
        billing = decider;
    }

    static Billing billing() {
        return billing;
    }

    // ---------------------------------------------------------------------------------------------
    // Routes: method, host, path ("*" = one variable segment). A literal segment beats a variable one.

    private static List<Route> routes(Backend b) {
        List<Route> r = new ArrayList<>();
        // users and session (absolute URLs)
        r.add(new Route("POST", Host.WS, "/oauth/consumer/registration", b::consumerRegistration));
        r.add(new Route("POST", Host.WS, "/oauth/requestToken", b::requestToken));
        r.add(new Route("POST", Host.WS, "/rest/oauth1/authorizationtoken", b::authorizationToken));
        r.add(new Route("POST", Host.WS, "/rest/consumer/v1/subscribers/authorizationtoken", b::migrationAuthorizationToken));
        r.add(new Route("POST", Host.WS, "/oauth/accessToken", b::accessToken));
        r.add(new Route("POST", Host.WS, "/rest/consumer/v1/subscribers/register", b::register));
        r.add(new Route("POST", Host.WS, "/rest/consumer/v1/subscribers/*/password/recover", b::recoverPassword));
        r.add(new Route("POST", Host.WA, "/oauth/logout", b::logout));
        r.add(new Route("POST", Host.WS, "/oauth/logout", b::logout));
        r.add(new Route("GET", Host.V1, "/settings", b::settings));
        r.add(new Route("GET", Host.V1, "/profile", b::profile));
        r.add(new Route("POST", Host.V1, "/profile", b::updateProfile));
        // cards
        r.add(new Route("GET", Host.V2, "/cards", b::cards));
        r.add(new Route("GET", Host.V2, "/cards/templates", b::templates));
        r.add(new Route("GET", Host.V2, "/cards/templates/*", b::template));
        r.add(new Route("POST", Host.V2, "/cards/templates/*", b::createCard));
        r.add(new Route("POST", Host.V1, "/cards/templates/*/validate", b::validateNewCard));
        r.add(new Route("GET", Host.V2, "/cards/*", b::card));
        r.add(new Route("PUT", Host.V2, "/cards/*", b::updateCard));
        r.add(new Route("DELETE", Host.V2, "/cards/*", b::deleteCard));
        r.add(new Route("GET", Host.V2, "/cards/*/template", b::cardTemplate));
        r.add(new Route("POST", Host.V1, "/cards/*/validate", b::validateCardUpdate));
        r.add(new Route("POST", Host.V1, "/cards/*/favorite", b::favorite));
        r.add(new Route("POST", Host.V1, "/cards/*/notfavorite", b::notFavorite));
        r.add(new Route("POST", Host.V1, "/cards/*/accept", b::acceptCard));
        r.add(new Route("POST", Host.V2, "/cards/*/share", b::share));
        r.add(new Route("POST", Host.V2, "/cards/*/unshare", b::unshare));
        r.add(new Route("GET", Host.V2, "/cards/*/shares", b::shares));
        r.add(new Route("POST", Host.V2, "/cards/*/pin/change", b::changePin));
        r.add(new Route("POST", Host.V1, "/cards/*/pin/recover", b::recoverPin));
        r.add(new Route("POST", Host.V2, "/cards/*/view", b::cardView));
        r.add(new Route("GET", Host.V1, "/cards/*/template/merchant/stores", b::merchantStores));
        r.add(new Route("GET", Host.V1, "/cards/*/template/partnermerchants", b::partners));
        r.add(new Route("GET", Host.V1, "/cards/*/template/partnermerchants/*/stores", b::partnerStores));
        // messages
        r.add(new Route("GET", Host.V2, "/inbox/messages", b::inbox));
        r.add(new Route("GET", Host.V1, "/inbox/messages/unread", b::inboxUnread));
        r.add(new Route("GET", Host.V2, "/cards/*/messages", b::cardMessages));
        r.add(new Route("GET", Host.V1, "/cards/messages/unread", b::cardUnread));
        r.add(new Route("POST", Host.V1, "/cards/*/messages/*/read", b::readCardMessage));
        r.add(new Route("DELETE", Host.V1, "/cards/*/messages/*", b::deleteCardMessage));
        r.add(new Route("POST", Host.V1, "/walletmessages/*/read", b::readWalletMessage));
        r.add(new Route("DELETE", Host.V1, "/walletmessages/*", b::deleteWalletMessage));
        r.add(new Route("POST", Host.V2, "/cards/messages/*", b::beaconCardMessage));
        r.add(new Route("POST", Host.V2, "/walletmessages/*", b::beaconWalletMessage));
        // coupons
        r.add(new Route("GET", Host.V1, "/coupons", b::coupons));
        r.add(new Route("GET", Host.V1, "/coupons/top", b::topCoupons));
        r.add(new Route("GET", Host.V1, "/coupons/user", b::userCoupons));
        r.add(new Route("GET", Host.V1, "/coupons/cards/*", b::cardCoupons));
        r.add(new Route("GET", Host.V1, "/coupons/*", b::coupon));
        r.add(new Route("DELETE", Host.V1, "/coupons/*", b::deleteCoupon));
        r.add(new Route("POST", Host.V1, "/coupons/*/save", b::saveCoupon));
        r.add(new Route("POST", Host.V1, "/coupons/*/download", b::downloadCoupon));
        r.add(new Route("POST", Host.V1, "/coupons/*/purchase", b::purchaseCoupon));
        r.add(new Route("POST", Host.V1, "/coupons/*/purchase/iframe", b::iframeCouponPurchase));
        r.add(new Route("POST", Host.V1, "/coupons/*/purchase/iframe/finalize", b::finalizeIframeCouponPurchase));
        r.add(new Route("POST", Host.V1, "/coupons/*/views", b::couponViews));
        r.add(new Route("PUT", Host.V1, "/coupons/*/updatestatus", b::couponUses));
        // payments
        r.add(new Route("GET", Host.V2, "/payments/methods", b::paymentMethods));
        r.add(new Route("GET", Host.V1, "/payments/methods/*/balance", b::balance));
        r.add(new Route("DELETE", Host.V1, "/payments/methods/*", b::removePaymentMethod));
        r.add(new Route("POST", Host.V1, "/payments/methods/transfer", b::transfer));
        r.add(new Route("GET", Host.V1, "/payments/transactions", b::transactions));
        // scan and shop
        r.add(new Route("POST", Host.V1, "/scannshop/orders/initiatecheckout", b::initiateCheckout));
        r.add(new Route("POST", Host.V1, "/scannshop/orders/finalizecheckout", b::finalizeCheckout));
        r.add(new Route("POST", Host.V1, "/scannshop/orders/finalizecheckout/iframe", b::iframeCheckout));
        r.add(new Route("POST", Host.V1, "/scannshop/orders/finalizecheckout/iframe/finalize", b::finalizeIframeCheckout));
        r.add(new Route("DELETE", Host.V1, "/scannshop/orders/*", b::cancelOrder));
        r.add(new Route("GET", Host.V1, "/scannshop/history", b::shoppingHistory));
        r.add(new Route("POST", Host.V1, "/scannshop/tags/readings/update", b::tagReadings));
        // beacons, stores, images
        r.add(new Route("GET", Host.V1, "/beacon/uuid/*/majors/*/minors/*", b::beacon));
        r.add(new Route("GET", Host.V1, "/beacon/settings", b::beaconSettings));
        r.add(new Route("GET", Host.V1, "/augmentedreality", b::augmentedRealityStores));
        r.add(new Route("GET", Host.V2, "/images/*/*", b::image));
        // pages and files that the server's own answers point at (any host)
        r.add(new Route("GET", null, "/products/*", b::productImage));
        r.add(new Route("GET", null, "/offers/*", b::offerPage));
        r.add(new Route("GET", null, "/pay/*", b::paymentPage));
        r.add(new Route("GET", null, "/pay/*/return", b::paymentDonePage));
        r.add(new Route("GET", null, "/pay/*/cancel", b::paymentDonePage));
        return r;
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP plumbing

    interface Handler {
        Res handle(Req req) throws Exception;
    }

    static final class Route {
        final String method;
        final Host host;
        final String[] pattern;
        final Handler handler;

        Route(String method, Host host, String pattern, Handler handler) {
            this.method = method;
            this.host = host;
            this.pattern = pattern.substring(1).split("/");
            this.handler = handler;
        }

        /** -1 if the path does not fit; otherwise higher for literal segments nearer the start. */
        long score(String[] segments) {
            if (segments.length != pattern.length) {
                return -1;
            }
            long score = 0;
            for (int i = 0; i < pattern.length; i++) {
                boolean literal = !"*".equals(pattern[i]);
                if (literal && !pattern[i].equals(segments[i])) {
                    return -1;
                }
                score = score * 2 + (literal ? 1 : 0);
            }
            return score;
        }
    }

    /** A request as the handlers read it. */
    static final class Req {
        final String method;
        final Headers headers;
        final Map<String, String> query;
        final List<String> args = new ArrayList<>();
        final byte[] body;

        Req(String method, Headers headers, Map<String, String> query, byte[] body) {
            this.method = method;
            this.headers = headers;
            this.query = query;
            this.body = body;
        }

        String arg(int i) {
            return args.get(i);
        }

        String q(String name) {
            return query.get(name);
        }

        int qInt(String name, int fallback) {
            String v = query.get(name);
            try {
                return v == null ? fallback : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "INVALID_" + name.toUpperCase());
            }
        }

        boolean qBool(String name, boolean fallback) {
            String v = query.get(name);
            return v == null ? fallback : Boolean.parseBoolean(v.trim());
        }

        Double qDouble(String name) {
            String v = query.get(name);
            try {
                return v == null ? null : Double.valueOf(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "INVALID_" + name.toUpperCase());
            }
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** The JSON body, or an empty object when there is none. */
        JsonObject json() {
            if (body.length == 0) {
                return new JsonObject();
            }
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, "INVALID_JSON");
            }
        }
    }

    /** An answer: status, content type (null = none) and bytes. */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(int status, Object value) {
            JsonElement e = value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
            return new Res(status, "application/json;charset=UTF-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        static Res ok(Object value) {
            return json(200, value);
        }

        static Res none() {
            return new Res(204, null, new byte[0]);
        }

        static Res png(byte[] bytes) {
            return new Res(200, "image/png", bytes);
        }

        static Res html(String page) {
            return new Res(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An error answer as the app reads it: the status and {"code":"..."}. */
    static final class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code) {
            super(code);
            this.status = status;
            this.code = code;
        }
    }

    private static void serve(HttpExchange exchange, List<Route> routes, Backend backend) throws IOException {
        Res res;
        try {
            res = dispatch(exchange, routes, backend);
        } catch (Fail f) {
            JsonObject error = new JsonObject();
            error.addProperty("code", f.code);
            res = Res.json(f.status, error);
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject error = new JsonObject();
            error.addProperty("code", "SERVER_ERROR");
            res = Res.json(500, error);
        }
        if (res.type != null) {
            exchange.getResponseHeaders().set("Content-Type", res.type);
        }
        boolean empty = res.body.length == 0;
        exchange.sendResponseHeaders(res.status, empty ? -1 : res.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(res.body);
            }
        }
        exchange.close();
    }

    private static Res dispatch(HttpExchange exchange, List<Route> routes, Backend backend) throws Exception {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String hostName = exchange.getRequestHeaders().getFirst("Host");
        hostName = hostName == null ? "" : hostName.replaceFirst(":\\d+$", "").toLowerCase();
        Host host = null;
        for (Host h : Host.values()) {
            if (h.name.equals(hostName)) {
                host = h;
            }
        }
        if (host == null) {
            throw new Fail(404, "UNKNOWN_HOST");
        }
        String path = exchange.getRequestURI().getRawPath();
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String[] segments = decodeSegments(path);
        String[] local = null;
        if (path.equals(host.prefix) || path.startsWith(host.prefix + "/")) {
            local = decodeSegments(path.substring(host.prefix.length()));
        }
        String method = exchange.getRequestMethod().toUpperCase();
        Route best = null;
        List<String> args = new ArrayList<>();
        long bestScore = -1;
        boolean otherMethod = false;
        for (Route route : routes) {
            String[] s = route.host == null ? segments : route.host == host ? local : null;
            long score = s == null ? -1 : route.score(s);
            if (score < 0) {
                continue;
            }
            if (!route.method.equals(method)) {
                otherMethod = true;
            } else if (score > bestScore) {
                bestScore = score;
                best = route;
                args.clear();
                for (int i = 0; i < s.length; i++) {
                    if ("*".equals(route.pattern[i])) {
                        args.add(s[i]);
                    }
                }
            }
        }
        if (best == null) {
            throw new Fail(otherMethod ? 405 : 404, otherMethod ? "METHOD_NOT_ALLOWED" : "NOT_FOUND");
        }
        Req req = new Req(method, exchange.getRequestHeaders(), query(exchange.getRequestURI().getRawQuery()), body);
        req.args.addAll(args);
        synchronized (backend) {
            return best.handler.handle(req);
        }
    }

    private static String[] decodeSegments(String path) {
        if (path.isEmpty() || path.equals("/")) {
            return new String[0];
        }
        String[] parts = path.substring(1).split("/", -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = decode(parts[i]);
        }
        return parts;
    }

    /** Percent-decoding only: the client writes a space as %20, so "+" stays a plus. */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Query parameters; an empty value counts as absent. */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!name.isEmpty() && !value.isEmpty()) {
                map.put(name, value);
            }
        }
        return map;
    }
}
