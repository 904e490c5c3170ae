// State and answers of the replacement server (see StubServer): users and sessions, cards, coupons,
// messages, payments, scan-and-shop orders, beacons, stores and images, all in memory. What it holds
// at start comes from stubs/server/data.json, written in the shapes of the app's resource classes;
// a "server" member there holds what only the server reads and is never sent. Charges go to Billing.
package com.alvarex.stubserver;

import com.alvarex.stubserver.StubServer.Fail;
import com.alvarex.stubserver.StubServer.Req;
import com.alvarex.stubserver.StubServer.Res;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Backend {

    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final String PAY_BASE = "https://www.walletservice.example/pay/";
    private static final String NAME_FIELD = "494950";

    private final JsonObject data;
    private final Map<String, JsonObject> cardTemplates;
    private final Map<String, JsonObject> couponTemplates = new LinkedHashMap<>();
    private final Map<String, JsonObject> merchants;
    private final Map<String, JsonObject> messageTemplates;
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, Deque<String>> couponCodes = new HashMap<>();
    private final Map<String, Integer> stock = new HashMap<>();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, RequestToken> requestTokens = new HashMap<>();
    private final Map<String, User> accessTokens = new HashMap<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Payment> payments = new HashMap<>();
    private final Map<String, Integer> tagReadings = new LinkedHashMap<>();
    private long counter;

    static final class User {
        String id;
        String login;
        String password;
        String country;
        String walletId;
        JsonArray services;
        final Map<String, String> profile = new LinkedHashMap<>();
        final List<JsonObject> methods = new ArrayList<>();
        final List<JsonObject> messages = new ArrayList<>();
        final List<JsonObject> moneyTransfers = new ArrayList<>();
        final List<JsonObject> purchases = new ArrayList<>();
        final List<JsonObject> history = new ArrayList<>();
        JsonObject address;
        JsonObject buyer;
    }

    static final class RequestToken {
        User user;
        String verifier;
    }

    static final class Card {
        String id;
        User user;
        JsonObject template;
        String cardNumber;
        String barcodeNumber;
        String expirationDate;
        String pin;
        boolean favorite;
        final Map<String, String> fields = new LinkedHashMap<>();
        Card source;
        boolean accepted;
        final List<Card> shares = new ArrayList<>();
        Instant created = Instant.now();
        Instant merchantValidation;
        int punches;
        int views;
    }

    static final class Coupon {
        String id;
        User user;
        JsonObject template;
        String type;
        String redeemCode;
        String barcodeImageId;
        String cardId;
        boolean deleted;
        int views;
        int uses;
    }

    static final class Order {
        String id;
        User user;
        JsonObject merchant;
        JsonObject initiate;
        String status = "PENDING";
        JsonObject purchase;
    }

    /** An iframe payment: started, then finalized once. */
    static final class Payment {
        String id;
        User user;
        JsonObject method;
        String amount;
        String currency;
        Order order;
        JsonObject couponTemplate;
        Coupon instance;
        JsonObject result;
    }

    Backend(JsonObject data) {
        this.data = data;
        cardTemplates = index("cardTemplates", "id");
        merchants = index("merchants", "id");
        messageTemplates = index("messages", "id");
        for (JsonObject t : objects(data, "couponTemplates")) {
            String id = s(obj(t, "template"), "id");
            couponTemplates.put(id, t);
            JsonObject server = server(t);
            if (server.has("codes")) {
                Deque<String> codes = new ArrayDeque<>();
                for (JsonElement c : arr(server, "codes")) {
                    codes.add(c.getAsString());
                }
                couponCodes.put(id, codes);
            }
            if (server.has("stock")) {
                stock.put(id, server.get("stock").getAsInt());
            }
        }
        for (JsonObject p : objects(data, "products")) {
            products.put(s(p, "merchantId") + "/" + s(p, "externalProductId"), p);
            if (server(p).has("stock")) {
                stock.put(s(p, "merchantId") + "/" + s(p, "externalProductId"), server(p).get("stock").getAsInt());
            }
        }
    }

    // =============================================================================================
    // Users and session

    Res consumerRegistration(Req r) {
        if (oauth(r).get("oauth_consumer_key") == null) {
            throw new Fail(401, "UNAUTHORIZED");
        }
        return Res.ok(o("xoauthConsumerSecret", token()));
    }

    Res requestToken(Req r) {
        if (oauth(r).get("oauth_consumer_key") == null) {
            throw new Fail(401, "UNAUTHORIZED");
        }
        String token = token();
        requestTokens.put(token, new RequestToken());
        return Res.ok(o("oauthToken", token, "oauthTokenSecret", token()));
    }

    /** Basic id:password; 401 when they don't match a user. */
    Res authorizationToken(Req r) {
        String auth = r.header("Authorization");
        User user = null;
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6) && auth.substring(6).trim().matches("[A-Za-z0-9+/=]+")) {
            String pair = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            User u = colon < 0 ? null : users.get(pair.substring(0, colon).toLowerCase(Locale.ROOT));
            if (u != null && u.password.equals(pair.substring(colon + 1))) {
                user = u;
            }
        }
        return authorize(s(r.json(), "oauthToken"), user);
    }

    /** The legacy session of an older install: the user by mail, checked by the MD5 of the password. */
    Res migrationAuthorizationToken(Req r) {
        JsonObject body = r.json();
        User user = s(body, "userMail") == null ? null : users.get(s(body, "userMail").toLowerCase(Locale.ROOT));
        String md5 = s(body, "userPasswordMd5");
        if (user != null && md5 != null && !md5.equalsIgnoreCase(md5(user.password))) {
            user = null;
        }
        return authorize(s(body, "oauthToken"), user);
    }

    private Res authorize(String token, User user) {
        RequestToken t = token == null ? null : requestTokens.get(token);
        if (t == null || user == null) {
            throw new Fail(401, "UNAUTHORIZED");
        }
        t.user = user;
        t.verifier = token();
        return Res.ok(o("oauthToken", token, "oauthVerifier", t.verifier));
    }

    Res accessToken(Req r) {
        Map<String, String> p = oauth(r);
        String token = p.get("oauth_token");
        RequestToken t = token == null ? null : requestTokens.get(token);
        String verifier = p.get("oauth_verifier");
        // A request without oauth_verifier still gets an access token here, whereas OAuth 1.0a
        // requires the verifier at this step.
        if (t == null || t.user == null || (verifier != null && !verifier.equals(t.verifier))) {
            throw new Fail(401, "UNAUTHORIZED");
        }
        requestTokens.remove(token);
        String access = token();
        accessTokens.put(access, t.user);
        return Res.ok(o("oauthToken", access, "oauthTokenSecret", token()));
    }

    Res register(Req r) {
        JsonObject body = r.json();
        String login = s(body, "uniqueIdentifier");
        String password = s(body, "password");
        if (blank(login) || blank(password)) {
            throw new Fail(400, "INVALID_REGISTRATION");
        }
        if (users.containsKey(login.trim().toLowerCase(Locale.ROOT))) {
            throw new Fail(409, "20015");
        }
        JsonObject template = obj(data, "newUser");
        User u = new User();
        u.id = next("user");
        u.login = login.trim();
        u.password = password;
        u.country = s(body, "countryCode");
        u.walletId = next("wallet");
        u.services = arr(template, "availableServices").deepCopy();
        for (JsonObject field : objects(data, "profileFieldTemplates")) {
            u.profile.put(s(field, "id"), "");
        }
        for (JsonObject m : objects(template, "paymentMethods")) {
            JsonObject method = m.deepCopy();
            method.addProperty("id", next("pm"));
            if (!method.has("formatedHolderName")) {
                method.addProperty("formatedHolderName", u.login.toUpperCase(Locale.ROOT));
            }
            u.methods.add(method);
        }
        for (JsonObject m : messageTemplates.values()) {
            if ("register".equals(s(server(m), "delivery"))) {
                deliver(u, m, null);
            }
        }
        users.put(u.login.toLowerCase(Locale.ROOT), u);
        return Res.json(201, o("userImmutableId", u.id, "obAdminExternalId", u.walletId, "availableServices", u.services));
    }

    /** The reset mail itself is not sent; an unknown identifier is 404. */
    Res recoverPassword(Req r) {
        if (!users.containsKey(r.arg(0).toLowerCase(Locale.ROOT))) {
            throw new Fail(404, "UNKNOWN_USER");
        }
        return Res.none();
    }

    Res logout(Req r) {
        user(r);
        accessTokens.remove(oauth(r).get("oauth_token"));
        return Res.none();
    }

    Res settings(Req r) {
        User u = user(r);
        return Res.ok(o("userImmutableId", u.id, "walletExternalId", u.walletId, "availableServices", u.services,
                "userCountryCode", u.country));
    }

    /** One answer for both profile types: fields of {id, content}, their templates and the country. */
    Res profile(Req r) {
        User u = user(r);
        JsonArray fields = new JsonArray();
        for (Map.Entry<String, String> e : u.profile.entrySet()) {
            fields.add(o("id", e.getKey(), "content", e.getValue()));
        }
        return Res.ok(o("fields", fields, "fieldTemplates", arr(data, "profileFieldTemplates"),
                "countryField", o("id", "country", "content", u.country)));
    }

    Res updateProfile(Req r) {
        User u = user(r);
        JsonObject body = r.json();
        for (JsonObject f : objects(body, "fields")) {
            if (s(f, "id") != null) {
                u.profile.put(s(f, "id"), s(f, "content") == null ? "" : s(f, "content"));
            }
        }
        if (!blank(s(body, "countryCode"))) {
            u.country = s(body, "countryCode");
        }
        return profile(r);
    }

    // =============================================================================================
    // Cards

    Res cards(Req r) {
        User u = user(r);
        boolean favorites = r.qBool("favorite", false);
        boolean additional = r.qBool("includeAdditionalInformation", true);
        List<JsonElement> list = new ArrayList<>();
        for (Card c : cards.values()) {
            if (c.user == u && (!favorites || c.favorite)) {
                list.add(cardJson(c, additional));
            }
        }
        return Res.ok(page(list, r));
    }

    Res templates(Req r) {
        User u = user(r);
        String search = lower(r.q("searchText"));
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject t : cardTemplates.values()) {
            boolean owned = false;
            for (Card c : cards.values()) {
                owned |= c.user == u && c.template == t;
            }
            if (inCountry(t, r.q("country")) && (r.qBool("includeOwnedByUser", true) || !owned)
                    && (search == null || contains(search, s(t, "name"), s(t, "merchantName"), s(t, "keywords")))) {
                list.add(answer(t));
            }
        }
        return Res.ok(page(list, r));
    }

    Res template(Req r) {
        user(r);
        return Res.ok(answer(cardTemplate(r.arg(0))));
    }

    Res validateNewCard(Req r) {
        user(r);
        return Res.ok(violations(cardTemplate(r.arg(0)), r.json()));
    }

    Res createCard(Req r) {
        User u = user(r);
        JsonObject t = cardTemplate(r.arg(0));
        JsonObject body = r.json();
        if (b(t, "isRegisterForbidden")) {
            throw new Fail(400, "REGISTER_FORBIDDEN");
        }
        if (violations(t, body).size() > 0) {
            throw new Fail(400, "INVALID_CARD");
        }
        Card c = new Card();
        c.id = next("card");
        c.user = u;
        c.template = t;
        c.favorite = b(body, "favorite");
        c.pin = hasFeature(t, "PIN") ? s(body, "pin") : null;
        c.cardNumber = b(t, "isCardNumberEditable") ? trimmed(s(body, "cardNumber"))
                : s(server(t), "cardNumberPrefix", "") + String.format("%08d", ++counter);
        write(c, body);
        JsonObject server = server(t);
        if (server.has("merchantValidationSeconds")) {
            c.merchantValidation = c.created.plusSeconds(server.get("merchantValidationSeconds").getAsLong());
        }
        c.punches = server.has("initialPunches") ? server.get("initialPunches").getAsInt() : 0;
        cards.put(c.id, c);
        for (JsonObject m : messageTemplates.values()) {
            if ("card".equals(s(server(m), "delivery")) && s(t, "id").equals(s(server(m), "cardTemplateId"))) {
                deliver(u, m, c);
            }
        }
        return Res.json(201, cardJson(c, true));
    }

    Res card(Req r) {
        return Res.ok(cardJson(card(r, r.arg(0)), true));
    }

    Res updateCard(Req r) {
        Card c = card(r, r.arg(0));
        JsonObject body = r.json();
        if (c.source != null || !b(server(c.template), "updateAllowed")) {
            throw new Fail(400, "UPDATE_FORBIDDEN");
        }
        if (violations(c.template, body).size() > 0) {
            throw new Fail(400, "INVALID_CARD");
        }
        if (b(c.template, "isCardNumberEditable")) {
            c.cardNumber = trimmed(s(body, "cardNumber"));
        }
        c.favorite = b(body, "favorite");
        write(c, body);
        return Res.ok(cardJson(c, true));
    }

    Res deleteCard(Req r) {
        Card c = card(r, r.arg(0));
        remove(c);
        for (Card copy : new ArrayList<>(c.shares)) {
            remove(copy);
        }
        if (c.source != null) {
            c.source.shares.remove(c);
        }
        return Res.none();
    }

    Res cardTemplate(Req r) {
        return Res.ok(answer(card(r, r.arg(0)).template));
    }

    Res validateCardUpdate(Req r) {
        return Res.ok(violations(card(r, r.arg(0)).template, r.json()));
    }

    Res favorite(Req r) {
        card(r, r.arg(0)).favorite = true;
        return Res.none();
    }

    Res notFavorite(Req r) {
        card(r, r.arg(0)).favorite = false;
        return Res.none();
    }

    /** The receiver of a shared card takes it. */
    Res acceptCard(Req r) {
        Card c = card(r, r.arg(0));
        if (c.source == null) {
            throw new Fail(400, "NOT_A_SHARED_CARD");
        }
        c.accepted = true;
        return Res.none();
    }

    /** 90218: no such user (or oneself); 90216: already shared with them. */
    Res share(Req r) {
        Card c = card(r, r.arg(0));
        if (!shareAllowed(c)) {
            throw new Fail(400, "SHARE_FORBIDDEN");
        }
        for (JsonElement e : arr(r.json(), "elements")) {
            User to = users.get(e.getAsString().trim().toLowerCase(Locale.ROOT));
            if (to == null || to == c.user) {
                throw new Fail(400, "90218");
            }
            for (Card copy : c.shares) {
                if (copy.user == to) {
                    throw new Fail(409, "90216");
                }
            }
            Card copy = new Card();
            copy.id = next("card");
            copy.user = to;
            copy.template = c.template;
            copy.source = c;
            c.shares.add(copy);
            cards.put(copy.id, copy);
        }
        return Res.none();
    }

    Res unshare(Req r) {
        Card c = card(r, r.arg(0));
        if (c.source != null) {
            throw new Fail(400, "UNSHARE_FORBIDDEN");
        }
        for (JsonElement e : arr(r.json(), "elements")) {
            for (Card copy : new ArrayList<>(c.shares)) {
                if (copy.user.login.equalsIgnoreCase(e.getAsString().trim())) {
                    c.shares.remove(copy);
                    remove(copy);
                }
            }
        }
        return Res.none();
    }

    Res shares(Req r) {
        List<JsonElement> list = new ArrayList<>();
        for (Card copy : card(r, r.arg(0)).shares) {
            list.add(new JsonPrimitive(copy.user.login));
        }
        return Res.ok(page(list, r));
    }

    /** oldPin and newPin are the hashes that the app makes; encrypted fields come re-encrypted. */
    Res changePin(Req r) {
        Card c = card(r, r.arg(0));
        JsonObject body = r.json();
        if (c.pin == null || !c.pin.equals(s(body, "oldPin")) || blank(s(body, "newPin"))) {
            throw new Fail(400, "INVALID_PIN");
        }
        c.pin = s(body, "newPin");
        for (JsonObject f : objects(body, "encryptedFields")) {
            c.fields.put(s(f, "fieldId"), s(f, "content"));
        }
        return Res.ok(cardJson(c, true));
    }

    /** The PIN goes to the user by mail, which is not sent here. */
    Res recoverPin(Req r) {
        if (card(r, r.arg(0)).pin == null) {
            throw new Fail(400, "NO_PIN");
        }
        return Res.none();
    }

    Res cardView(Req r) {
        card(r, r.arg(0)).views++;
        return Res.none();
    }

    Res merchantStores(Req r) {
        JsonObject merchant = merchants.get(s(card(r, r.arg(0)).template, "merchantId"));
        return Res.ok(o("elements", stores(merchant, r)));
    }

    Res partners(Req r) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject partner : partnersOf(card(r, r.arg(0)))) {
            JsonObject p = partner.deepCopy();
            p.remove("stores");
            p.remove("partners");
            p.remove("server");
            list.add(p);
        }
        return Res.ok(page(list, r));
    }

    Res partnerStores(Req r) {
        for (JsonObject partner : partnersOf(card(r, r.arg(0)))) {
            if (s(partner, "id").equals(r.arg(1))) {
                return Res.ok(o("elements", stores(partner, r)));
            }
        }
        throw new Fail(404, "UNKNOWN_MERCHANT");
    }

    private List<JsonObject> partnersOf(Card c) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject merchant = merchants.get(s(c.template, "merchantId"));
        for (JsonElement id : arr(merchant, "partners")) {
            list.add(merchants.get(id.getAsString()));
        }
        return list;
    }

    /** A merchant's stores, in the asked country (if any), nearest first (if a point is given). */
    private JsonArray stores(JsonObject merchant, Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject store : objects(merchant, "stores")) {
            if (r.q("country") == null || r.q("country").equalsIgnoreCase(s(server(store), "country"))) {
                list.add(answer(store));
            }
        }
        Double lat = r.qDouble("latitude");
        Double lng = r.qDouble("longitude");
        if (lat != null && lng != null) {
            list.sort(Comparator.comparingDouble(st -> km(lat, lng, d(st, "latitude"), d(st, "longitude"))));
        }
        JsonArray result = new JsonArray();
        list.forEach(result::add);
        return result;
    }

    private JsonObject cardTemplate(String id) {
        JsonObject t = cardTemplates.get(id);
        if (t == null) {
            throw new Fail(404, "UNKNOWN_TEMPLATE");
        }
        return t;
    }

    private Card card(Req r, String id) {
        User u = user(r);
        Card c = cards.get(id);
        if (c == null || c.user != u) {
            throw new Fail(404, "UNKNOWN_CARD");
        }
        return c;
    }

    private void remove(Card c) {
        cards.remove(c.id);
        c.user.messages.removeIf(m -> c.id.equals(s(m, "cardId")));
        for (Coupon coupon : coupons.values()) {
            if (c.id.equals(coupon.cardId)) {
                coupon.deleted = true;
            }
        }
    }

    private void write(Card c, JsonObject body) {
        String barcode = trimmed(s(body, "barcodeNumber"));
        c.barcodeNumber = barcode != null ? barcode : c.cardNumber;
        c.expirationDate = trimmed(s(body, "expirationDate"));
        for (JsonObject f : objects(body, "fields")) {
            c.fields.put(s(f, "fieldId"), s(f, "content"));
        }
    }

    private boolean shareAllowed(Card c) {
        return c.source == null && b(server(c.template), "shareCardAllowed");
    }

    /** CardValidationViolations: every member null when the request is fine. */
    private JsonObject violations(JsonObject t, JsonObject body) {
        JsonObject v = new JsonObject();
        String number = trimmed(s(body, "cardNumber"));
        if (b(t, "isCardNumberEditable")) {
            String pattern = s(server(t), "cardNumberPattern");
            if (number == null && b(t, "isCardNumberMandatory")) {
                v.add("cardNumber", violation("The card number is required.", null));
            } else if (number != null && pattern != null && !number.replace(" ", "").matches(pattern)) {
                v.add("cardNumber", violation("The card number is not valid.", number));
            }
        }
        String barcode = trimmed(s(body, "barcodeNumber"));
        if (barcode != null && !barcode.matches("[0-9A-Za-z -]+")) {
            v.add("barcodeNumber", violation("The barcode number is not valid.", barcode));
        }
        String expiration = trimmed(s(body, "expirationDate"));
        if (b(t, "hasExpirationDate")) {
            if (expiration == null && b(t, "isExpirationDateMandatory")) {
                v.add("expirationDate", violation("The expiration date is required.", null));
            } else if (expiration != null && date(expiration) == null) {
                v.add("expirationDate", violation("The expiration date is not valid.", expiration));
            } else if (expiration != null && date(expiration).isBefore(LocalDate.now(ZoneOffset.UTC))) {
                v.add("expirationDate", violation("The card has expired.", expiration));
            }
        }
        Map<String, String> contents = new HashMap<>();
        for (JsonObject f : objects(body, "fields")) {
            contents.put(s(f, "fieldId"), trimmed(s(f, "content")));
        }
        JsonArray fieldViolations = new JsonArray();
        for (JsonObject field : objects(t, "fields")) {
            String content = contents.get(s(field, "id"));
            String message = null;
            if (content == null) {
                message = b(field, "mandatory") ? "This field is required." : null;
            } else if (!fits(field, content)) {
                message = "This value is not valid.";
            }
            if (message != null) {
                fieldViolations.add(o("validationViolation", violation(message, content), "fieldId", s(field, "id")));
            }
        }
        if (fieldViolations.size() > 0) {
            v.add("cardFields", fieldViolations);
        }
        return v;
    }

    private static JsonObject violation(String message, String value) {
        return o("message", message, "invalidValue", value);
    }

    /** A field's content as the app writes it: numbers, yyyy-MM-dd dates, option indexes, true/false. */
    private static boolean fits(JsonObject field, String content) {
        int options = arr(field, "possibleValues").size();
        switch (String.valueOf(s(field, "type"))) {
            case "INT":
            case "LONG":
                return content.matches("-?\\d+");
            case "DOUBLE":
                return content.matches("-?\\d+([.,]\\d+)?");
            case "DATE":
            case "SHORT_DATE":
                return date(content) != null;
            case "BOOLEAN":
                return content.equals("true") || content.equals("false");
            case "ENUM_SINGLE":
                return content.matches("\\d+") && Integer.parseInt(content) < options;
            case "ENUM_MULTIPLE":
                for (String index : content.split(",")) {
                    if (!index.trim().matches("\\d+") || Integer.parseInt(index.trim()) >= options) {
                        return false;
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** CardInstanceResponse; a shared card shows its owner's card data. */
    private JsonObject cardJson(Card c, boolean additional) {
        Card src = c.source != null ? c.source : c;
        JsonObject t = c.template;
        JsonObject server = server(t);
        JsonObject merchant = merchants.get(s(t, "merchantId"));
        JsonObject info = null;
        if (additional) {
            JsonArray fields = new JsonArray();
            for (JsonObject field : objects(t, "fields")) {
                String content = src.fields.get(s(field, "id"));
                if (content != null) {
                    fields.add(o("id", s(field, "id"), "name", s(field, "name"), "content", content, "type", s(field, "type")));
                }
            }
            JsonArray features = new JsonArray();
            for (JsonElement f : arr(t, "features")) {
                features.add(o("feature", f.getAsString(), "hasContents", hasContents(c, f.getAsString())));
            }
            info = o("fields", fields, "points", points(src), "programDescription", s(t, "programDescription"),
                    "termsAndConditions", s(t, "termsAndConditions"), "merchantName", s(t, "merchantName"),
                    "merchantPhoneNumber", s(t, "merchantPhoneNumber"), "merchantUrl", s(t, "merchantUrl"),
                    "features", features, "updateAllowed", c.source == null && b(server, "updateAllowed"),
                    "isRemoveForbidden", false, "extraInfo", t.get("extraInfo"), "keywords", s(t, "keywords"),
                    "merchantImageId", s(merchant, "imageId"), "disclaimerAgreement", s(t, "disclaimer"));
        }
        boolean expired = src.expirationDate != null && date(src.expirationDate) != null
                && date(src.expirationDate).isBefore(LocalDate.now(ZoneOffset.UTC));
        return o("type", s(t, "type"), "cardId", c.id, "templateId", s(t, "id"), "userId", c.user.id,
                "expirationDate", src.expirationDate, "programName", s(t, "name"), "cardNumber", src.cardNumber,
                "barcodeNumber", src.barcodeNumber, "hasBarcode", src.barcodeNumber != null,
                "needsMerchantValidation", src.merchantValidation != null && Instant.now().isBefore(src.merchantValidation),
                "needsSubscriberValidation", c.source != null && !c.accepted, "deletedByMerchant", false,
                "isFavorite", c.favorite, "additionalInformation", info, "groupType", s(t, "groupType"),
                "punchCard", punchCard(src), "cardOwnerFirstName", c.source == null ? null : firstName(src.user),
                "shareCardAllowed", shareAllowed(c),
                "forbiddenShareCardReason", shareAllowed(c) ? null : c.source != null
                        ? "A card shared with you can't be shared again." : s(server, "forbiddenShareCardReason"),
                "unshareCardAllowed", c.source == null,
                "forbiddenUnshareCardReason", c.source == null ? null : "Only the card's owner can stop sharing it.",
                "pin", src.pin, "imageId", s(t, "imageId"),
                "barcodeImageId", src.barcodeNumber == null ? null : "barcode-" + src.id,
                "isCardShared", !c.shares.isEmpty(), "isSharedCard", c.source != null, "isExpired", expired,
                "showCardNumberSpaces", b(server, "showCardNumberSpaces"), "isAlvarexPartner", b(t, "isAlvarexPartner"),
                "hasImage", b(t, "hasImage"));
    }

    private boolean hasContents(Card c, String feature) {
        Card src = c.source != null ? c.source : c;
        JsonObject merchant = merchants.get(s(c.template, "merchantId"));
        switch (feature) {
            case "PIN":
                return src.pin != null;
            case "POINTS":
                return points(src).size() > 0;
            case "LOYALTY_COUPONS":
                return !loyaltyTemplates(c).isEmpty();
            case "LOYALTY_MESSAGES":
                for (JsonObject m : c.user.messages) {
                    if (c.id.equals(s(m, "cardId"))) {
                        return true;
                    }
                }
                return false;
            case "STORES":
                return arr(merchant, "stores").size() > 0;
            case "PARTNER_MERCHANTS":
                return arr(merchant, "partners").size() > 0;
            default:
                return true;
        }
    }

    private JsonArray points(Card c) {
        JsonArray points = new JsonArray();
        JsonObject server = server(c.template);
        if (server.has("initialPoints")) {
            LocalDate expiry = c.created.atZone(ZoneOffset.UTC).toLocalDate().plusYears(1);
            points.add(o("expirationDate", expiry.toString(), "points", server.get("initialPoints").getAsLong(), "isExpired", false));
        }
        return points;
    }

    /** The grid of a punch card: the first punches fill the cells that hold no reward. */
    private JsonObject punchCard(Card c) {
        JsonObject definition = obj(c.template, "punchCardDefinition");
        if (definition == null) {
            return null;
        }
        List<Integer> positions = new ArrayList<>();
        for (JsonObject reward : objects(definition, "rewards")) {
            positions.add(reward.get("rewardPosition").getAsInt());
        }
        JsonArray rewards = new JsonArray();
        for (JsonObject reward : objects(definition, "rewards")) {
            int position = reward.get("rewardPosition").getAsInt();
            int before = position - 1;
            for (int p : positions) {
                before -= p < position ? 1 : 0;
            }
            boolean achieved = before <= c.punches;
            rewards.add(o("rewardPosition", position, "title", s(reward, "title"), "description", s(reward, "description"),
                    "code", achieved ? "RWD-" + c.id + "-" + position : null,
                    "barcodeImageId", achieved ? "reward-" + c.id + "-" + position : null,
                    "achieved", achieved, "redeemed", false));
        }
        return o("totalNumberEvents", definition.get("totalNumberEvents").getAsInt(),
                "lastUsedDate", UTC.format(c.created), "currentNumberOfPunches", c.punches,
                "imageId", s(c.template, "imageId"), "rewards", rewards);
    }

    private static String firstName(User u) {
        String name = u.profile.get(NAME_FIELD);
        return blank(name) ? u.login : name.trim().split("\\s+")[0];
    }

    // =============================================================================================
    // Messages

    Res inbox(Req r) {
        return Res.ok(page(new ArrayList<>(user(r).messages), r));
    }

    Res inboxUnread(Req r) {
        return Res.ok(o("unreadMessages", unread(user(r), null)));
    }

    Res cardMessages(Req r) {
        Card c = card(r, r.arg(0));
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject m : c.user.messages) {
            if (c.id.equals(s(m, "cardId"))) {
                list.add(m);
            }
        }
        return Res.ok(page(list, r));
    }

    Res cardUnread(Req r) {
        String cardId = r.q("cardId");
        if (cardId == null) {
            throw new Fail(400, "CARD_REQUIRED");
        }
        return Res.ok(o("unreadMessages", unread(card(r, cardId).user, cardId)));
    }

    Res readCardMessage(Req r) {
        card(r, r.arg(0));
        message(r, r.arg(1), r.arg(0)).addProperty("read", true);
        return Res.none();
    }

    Res deleteCardMessage(Req r) {
        card(r, r.arg(0));
        user(r).messages.remove(message(r, r.arg(1), r.arg(0)));
        return Res.none();
    }

    Res readWalletMessage(Req r) {
        message(r, r.arg(0), null).addProperty("read", true);
        return Res.none();
    }

    Res deleteWalletMessage(Req r) {
        user(r).messages.remove(message(r, r.arg(0), null));
        return Res.none();
    }

    /** A beacon's card message put in the inbox, for the user's card of the message's template. */
    Res beaconCardMessage(Req r) {
        User u = user(r);
        JsonObject m = beaconMessage(r.arg(0), "LOYALTY_MESSAGE");
        for (Card c : cards.values()) {
            if (c.user == u && s(c.template, "id").equals(s(server(m), "cardTemplateId"))) {
                return Res.json(201, deliver(u, m, c));
            }
        }
        throw new Fail(404, "NO_CARD");
    }

    Res beaconWalletMessage(Req r) {
        User u = user(r);
        return Res.json(201, deliver(u, beaconMessage(r.arg(0), "TENANT_MESSAGE"), null));
    }

    private JsonObject beaconMessage(String id, String type) {
        JsonObject m = messageTemplates.get(id);
        if (m == null || !type.equals(s(m, "type"))) {
            throw new Fail(404, "UNKNOWN_MESSAGE");
        }
        return m;
    }

    /** A copy of a message in the user's inbox, newest first. */
    private JsonObject deliver(User u, JsonObject template, Card card) {
        JsonObject m = answer(template);
        m.addProperty("id", next("msg"));
        m.addProperty("sentDate", UTC.format(Instant.now()));
        m.addProperty("read", false);
        m.addProperty("isTemporary", false);
        if (card != null) {
            m.addProperty("cardId", card.id);
            m.addProperty("cardImageId", s(card.template, "imageId"));
        }
        u.messages.add(0, m);
        return m;
    }

    private JsonObject message(Req r, String id, String cardId) {
        for (JsonObject m : user(r).messages) {
            if (id.equals(s(m, "id")) && (cardId == null || cardId.equals(s(m, "cardId")))) {
                return m;
            }
        }
        throw new Fail(404, "UNKNOWN_MESSAGE");
    }

    private static int unread(User u, String cardId) {
        int n = 0;
        for (JsonObject m : u.messages) {
            if (!b(m, "read") && (cardId == null || cardId.equals(s(m, "cardId")))) {
                n++;
            }
        }
        return n;
    }

    // =============================================================================================
    // Coupons

    /** The catalogue: searchType ALL/FREE/PURCHASE, sortType RECENT or NEAR_BY (range in km). */
    Res coupons(Req r) {
        User u = user(r);
        List<JsonObject> list = catalogue(u, r);
        String searchType = r.q("searchType");
        list.removeIf(t -> ("FREE".equals(searchType) && "PURCHASE".equals(s(t, "type")))
                || ("PURCHASE".equals(searchType) && !"PURCHASE".equals(s(t, "type"))));
        Double lat = r.qDouble("latitude");
        Double lng = r.qDouble("longitude");
        if ("NEAR_BY".equals(r.q("sortType")) && lat != null && lng != null) {
            Double range = r.qDouble("range");
            Map<JsonObject, Double> distance = new IdentityHashMap<>();
            for (JsonObject t : list) {
                double nearest = Double.MAX_VALUE;
                for (JsonObject l : objects(t, "locations")) {
                    nearest = Math.min(nearest, km(lat, lng, d(l, "latitude"), d(l, "longitude")));
                }
                distance.put(t, nearest);
            }
            list.removeIf(t -> distance.get(t) == Double.MAX_VALUE || (range != null && distance.get(t) > range));
            list.sort(Comparator.comparingDouble(distance::get));
        } else {
            list.sort(Comparator.comparing((JsonObject t) -> s(obj(t, "template"), "validFrom")).reversed());
        }
        return Res.ok(page(templateElements(list), r));
    }

    /** The most taken coupons first. */
    Res topCoupons(Req r) {
        List<JsonObject> list = catalogue(user(r), r);
        Map<JsonObject, Integer> taken = new IdentityHashMap<>();
        for (Coupon c : coupons.values()) {
            taken.merge(c.template, 1 + c.views, Integer::sum);
        }
        list.sort(Comparator.comparingInt((JsonObject t) -> taken.getOrDefault(t, 0)).reversed());
        return Res.ok(page(templateElements(list), r));
    }

    Res userCoupons(Req r) {
        User u = user(r);
        boolean loyalty = r.qBool("includeLoyaltyCoupons", false);
        List<JsonElement> list = new ArrayList<>();
        for (Coupon c : coupons.values()) {
            if (c.user == u && !c.deleted && (loyalty || c.cardId == null)) {
                list.add(couponJson(c.template, c));
            }
        }
        return Res.ok(page(list, r));
    }

    /** A card's coupons: each coupon of the card's template is given to the card once. */
    Res cardCoupons(Req r) {
        Card card = card(r, r.arg(0));
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject t : loyaltyTemplates(card)) {
            Coupon given = null;
            for (Coupon c : coupons.values()) {
                if (card.id.equals(c.cardId) && c.template == t) {
                    given = c;
                }
            }
            if (given == null) {
                String type = s(t, "type");
                boolean toObtain = type.equals("CODE_REQUEST") || type.equals("UNLOCK_CODE_AT_STORE") || type.equals("PURCHASE");
                given = toObtain ? newCoupon(card.user, t, type, null) : obtain(card.user, t, null);
                given.cardId = card.id;
            }
            if (!given.deleted) {
                list.add(couponJson(t, given));
            }
        }
        return Res.ok(page(list, r));
    }

    /** A coupon template, with the user's instance when couponInstanceId names one. */
    Res coupon(Req r) {
        User u = user(r);
        JsonObject t = couponTemplate(r.arg(0));
        String instanceId = r.q("couponInstanceId");
        return Res.ok(couponJson(t, instanceId == null ? null : instance(u, instanceId)));
    }

    Res deleteCoupon(Req r) {
        instance(user(r), r.arg(0)).deleted = true;
        return Res.none();
    }

    Res saveCoupon(Req r) {
        User u = user(r);
        JsonObject t = couponTemplate(r.arg(0));
        String type = s(t, "type");
        if (type.equals("CODE_REQUEST") || type.equals("UNLOCK_CODE_AT_STORE") || type.equals("PURCHASE")) {
            throw new Fail(400, "NOT_SAVABLE");
        }
        for (Coupon c : coupons.values()) {
            if (c.user == u && c.template == t && !c.deleted && c.cardId == null) {
                return Res.ok(couponJson(t, c));
            }
        }
        available(t);
        return Res.ok(couponJson(t, obtain(u, t, null)));
    }

    /** 90118: wrong unlock code; 90402: no codes left. */
    Res downloadCoupon(Req r) {
        User u = user(r);
        JsonObject t = couponTemplate(r.arg(0));
        JsonObject body = r.json();
        String type = s(t, "type");
        if (!type.equals("CODE_REQUEST") && !type.equals("UNLOCK_CODE_AT_STORE")) {
            throw new Fail(400, "NOT_DOWNLOADABLE");
        }
        if (type.equals("UNLOCK_CODE_AT_STORE") && !s(server(t), "unlockCode").equals(trimmed(s(body, "unlockCode")))) {
            throw new Fail(400, "90118");
        }
        Coupon existing = s(body, "instanceId") == null ? null : instance(u, s(body, "instanceId"));
        available(t);
        return Res.ok(couponJson(t, obtain(u, t, existing)));
    }

    /** Buying a coupon charges the payment method; declined is 402. */
    Res purchaseCoupon(Req r) {
        User u = user(r);
        JsonObject t = purchasable(r.arg(0));
        JsonObject method = method(u, s(r.json(), "methodId"), false);
        Coupon existing = r.q("instanceId") == null ? null : instance(u, r.q("instanceId"));
        available(t);
        JsonObject price = obj(obj(t, "template"), "priceInformation");
        if (!charge(u, method, s(price, "finalPrice"), s(price, "currency"), s(obj(t, "template"), "title"))) {
            throw new Fail(402, "PAYMENT_DECLINED");
        }
        return Res.ok(couponPurchase(u, t, existing));
    }

    Res iframeCouponPurchase(Req r) {
        User u = user(r);
        JsonObject t = purchasable(r.arg(0));
        available(t);
        JsonObject price = obj(obj(t, "template"), "priceInformation");
        Payment p = payment(u, method(u, s(r.json(), "methodId"), true), s(price, "finalPrice"), s(price, "currency"));
        p.couponTemplate = t;
        return Res.ok(iframe(p));
    }

    Res finalizeIframeCouponPurchase(Req r) {
        Payment p = finalizing(r);
        if (p.couponTemplate == null || !s(obj(p.couponTemplate, "template"), "id").equals(r.arg(0))) {
            throw new Fail(404, "UNKNOWN_TRANSACTION");
        }
        if (p.result == null) {
            boolean paid = !s(r.json(), "callbackUrl", "").startsWith(PAY_BASE + p.id + "/cancel")
                    && charge(p.user, p.method, p.amount, p.currency, s(obj(p.couponTemplate, "template"), "title"));
            p.result = paid ? o("purchase", couponPurchase(p.user, p.couponTemplate, null), "status", "COMPLETED")
                    : o("status", "FAILED");
        }
        return Res.ok(p.result);
    }

    Res couponViews(Req r) {
        Coupon c = instance(user(r), r.arg(0));
        JsonObject body = r.json();
        c.views += body.has("views") ? body.get("views").getAsInt() : 1;
        return Res.none();
    }

    Res couponUses(Req r) {
        instance(user(r), r.arg(0)).uses = r.qInt("uses", 0);
        return Res.none();
    }

    /** Live, not loyalty, in the country asked, matching the search, owned ones only if asked. */
    private List<JsonObject> catalogue(User u, Req r) {
        String search = lower(r.q("searchText"));
        boolean owned = r.qBool("includeOwnedByUser", true);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : couponTemplates.values()) {
            JsonObject tpl = obj(t, "template");
            boolean mine = false;
            for (Coupon c : coupons.values()) {
                mine |= c.user == u && c.template == t && !c.deleted;
            }
            if (server(t).has("cardTemplateId") || expired(t) || !inCountry(t, r.q("country")) || (!owned && mine)) {
                continue;
            }
            if (search == null || contains(search, s(tpl, "title"), s(tpl, "issuerName"), s(tpl, "providerName"), s(t, "description"))) {
                list.add(t);
            }
        }
        return list;
    }

    private List<JsonElement> templateElements(List<JsonObject> list) {
        List<JsonElement> elements = new ArrayList<>();
        for (JsonObject t : list) {
            elements.add(couponJson(t, null).get("template"));
        }
        return elements;
    }

    private List<JsonObject> loyaltyTemplates(Card c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : couponTemplates.values()) {
            if (s(c.template, "id").equals(s(server(t), "cardTemplateId"))) {
                list.add(t);
            }
        }
        return list;
    }

    private JsonObject couponTemplate(String id) {
        JsonObject t = couponTemplates.get(id);
        if (t == null) {
            throw new Fail(404, "UNKNOWN_COUPON");
        }
        return t;
    }

    private JsonObject purchasable(String id) {
        JsonObject t = couponTemplate(id);
        if (!"PURCHASE".equals(s(t, "type")) || expired(t)) {
            throw new Fail(400, "NOT_FOR_SALE");
        }
        return t;
    }

    private Coupon instance(User u, String id) {
        Coupon c = coupons.get(id);
        if (c == null || c.user != u || c.deleted) {
            throw new Fail(404, "UNKNOWN_COUPON_INSTANCE");
        }
        return c;
    }

    /** 90402 when a coupon with a limited stock or a list of codes has none left. */
    private void available(JsonObject t) {
        String id = s(obj(t, "template"), "id");
        Deque<String> codes = couponCodes.get(id);
        if ((codes != null && codes.isEmpty()) || (stock.containsKey(id) && stock.get(id) <= 0)) {
            throw new Fail(409, "90402");
        }
    }

    private Coupon newCoupon(User u, JsonObject t, String type, String code) {
        Coupon c = new Coupon();
        c.id = next("coupon");
        c.user = u;
        c.template = t;
        c.type = type;
        c.redeemCode = code;
        coupons.put(c.id, c);
        return c;
    }

    /** The user gets the coupon with its code (into the given instance, if any); stock goes down. */
    private Coupon obtain(User u, JsonObject t, Coupon into) {
        String id = s(obj(t, "template"), "id");
        JsonObject server = server(t);
        Deque<String> codes = couponCodes.get(id);
        String code = codes != null ? codes.poll() : s(server, "redeemCode");
        if (code == null && !"DISPLAY".equals(s(t, "type"))) {
            code = id.toUpperCase(Locale.ROOT) + "-" + (++counter);
        }
        stock.computeIfPresent(id, (k, n) -> n - 1);
        String type = server.has("codeType") ? s(server, "codeType") : s(t, "type");
        Coupon c = into != null ? into : newCoupon(u, t, type, code);
        c.type = type;
        c.redeemCode = code;
        c.barcodeImageId = "BARCODE".equals(type) ? "barcode-" + c.id : null;
        return c;
    }

    private JsonObject couponPurchase(User u, JsonObject t, Coupon existing) {
        Coupon c = obtain(u, t, existing);
        JsonObject price = obj(obj(t, "template"), "priceInformation");
        JsonObject merchant = merchants.get(s(server(t), "merchantId"));
        JsonObject ticket = o("amount", s(price, "finalPrice"), "currency", s(price, "currency"),
                "merchantId", s(merchant, "id"), "time", UTC.format(Instant.now()));
        purchaseRecord(u, s(merchant, "name"), s(price, "finalPrice"), s(price, "currency"),
                s(obj(t, "template"), "title"));
        return o("coupon", couponJson(t, c), "ticket", ticket);
    }

    /** CouponResponse: the template's answer, its expiry flags as of now, and the instance. */
    private JsonObject couponJson(JsonObject t, Coupon c) {
        JsonObject coupon = answer(t);
        JsonObject template = obj(coupon, "template");
        Instant until = Instant.from(UTC.parse(s(template, "validUntil")));
        template.addProperty("expired", expired(t));
        template.addProperty("nearToExpire", !expired(t) && until.isBefore(Instant.now().plusSeconds(7 * 24 * 3600)));
        if (c != null) {
            int maxUses = server(t).has("maxUses") ? server(t).get("maxUses").getAsInt() : 1;
            coupon.add("instance", o("id", c.id, "redeemCode", c.redeemCode, "canceled", false, "type", c.type,
                    "redeemed", c.uses >= maxUses, "used", c.uses > 0, "barcodeImageId", c.barcodeImageId));
        }
        return coupon;
    }

    private static boolean expired(JsonObject couponTemplate) {
        return Instant.from(UTC.parse(s(obj(couponTemplate, "template"), "validUntil"))).isBefore(Instant.now());
    }

    // =============================================================================================
    // Payments

    Res paymentMethods(Req r) {
        User u = user(r);
        boolean sva = r.qBool("includeSva", true);
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject m : u.methods) {
            if (sva || !"SVA".equals(s(m, "type"))) {
                list.add(answer(m));
            }
        }
        return Res.ok(page(list, r));
    }

    Res balance(Req r) {
        JsonObject m = method(user(r), r.arg(0));
        if (!"SVA".equals(s(m, "type"))) {
            throw new Fail(400, "NOT_A_STORED_VALUE_ACCOUNT");
        }
        return Res.ok(o("amount", s(server(m), "balance"), "currency", s(server(m), "currency")));
    }

    Res removePaymentMethod(Req r) {
        User u = user(r);
        u.methods.remove(method(u, r.arg(0)));
        return Res.none();
    }

    /** Money goes from the sender's stored-value account to the receiver's; charged through billing. */
    Res transfer(Req r) {
        User u = user(r);
        JsonObject body = r.json();
        String login = trimmed(s(body, "toUserUniqueIdentifier"));
        User to = login == null ? null : users.get(login.toLowerCase(Locale.ROOT));
        if (to == null || to == u) {
            throw new Fail(400, "UNKNOWN_RECEIVER");
        }
        BigDecimal amount = amount(s(body, "amount"));
        if (amount == null || amount.signum() <= 0) {
            throw new Fail(400, "INVALID_AMOUNT");
        }
        JsonObject from = sva(u);
        String currency = s(body, "currency") == null ? s(server(from), "currency") : s(body, "currency").trim();
        if (!charge(u, from, money(amount), currency, s(body, "description"))) {
            throw new Fail(402, "PAYMENT_DECLINED");
        }
        JsonObject into = sva(to);
        server(into).addProperty("balance", money(amount(s(server(into), "balance")).add(amount)));
        JsonObject record = o("from", u.id, "to", to.id, "amount", money(amount),
                "currency", currency, "date", UTC.format(Instant.now()), "description", s(body, "description"));
        u.moneyTransfers.add(0, record);
        to.moneyTransfers.add(0, record);
        return Res.none();
    }

    Res transactions(Req r) {
        User u = user(r);
        return Res.ok(o("moneyTransfers", u.moneyTransfers, "purchaseTransfers", u.purchases));
    }

    private JsonObject method(User u, String id) {
        for (JsonObject m : u.methods) {
            if (s(m, "id").equals(id)) {
                return m;
            }
        }
        throw new Fail(404, "UNKNOWN_PAYMENT_METHOD");
    }

    /** A method charged here, or (iframe) one paid on the acquirer's page. */
    private JsonObject method(User u, String id, boolean iframe) {
        JsonObject m = method(u, id);
        if (iframe != "IFRAME".equals(s(m, "type"))) {
            throw new Fail(400, iframe ? "NOT_AN_IFRAME_METHOD" : "IFRAME_METHOD");
        }
        return m;
    }

    private JsonObject sva(User u) {
        for (JsonObject m : u.methods) {
            if ("SVA".equals(s(m, "type"))) {
                return m;
            }
        }
        throw new Fail(400, "NO_STORED_VALUE_ACCOUNT");
    }

    /**
     * Charges a payment method: a stored-value account must hold the amount, and billing decides.
     * Only a paid charge takes the amount off a stored-value account.
     */
    private boolean charge(User u, JsonObject method, String amount, String currency, String description) {
        boolean sva = "SVA".equals(s(method, "type"));
        if (sva && amount(s(server(method), "balance")).compareTo(amount(amount)) < 0) {
            return false;
        }
        if (!StubServer.billing().charge(new Billing.Charge(u.id, s(method, "id"), amount, currency, description))) {
            return false;
        }
        if (sva) {
            server(method).addProperty("balance", money(amount(s(server(method), "balance")).subtract(amount(amount))));
        }
        return true;
    }

    private void purchaseRecord(User u, String merchantName, String amount, String currency, String description) {
        u.purchases.add(0, o("merchantName", merchantName, "amount", amount, "currency", currency,
                "date", UTC.format(Instant.now()), "description", description, "refund", false));
    }

    private Payment payment(User u, JsonObject method, String amount, String currency) {
        Payment p = new Payment();
        p.id = next("tx");
        p.user = u;
        p.method = method;
        p.amount = amount;
        p.currency = currency;
        payments.put(p.id, p);
        return p;
    }

    /** IframePurchaseResponse: the server's own payment page, and where it returns. */
    private static JsonObject iframe(Payment p) {
        return o("acquirerIdentification", s(p.method, "alias"), "transactionId", p.id, "url", PAY_BASE + p.id,
                "returnUrl", PAY_BASE + p.id + "/return", "cancelUrl", PAY_BASE + p.id + "/cancel");
    }

    private Payment finalizing(Req r) {
        User u = user(r);
        Payment p = payments.get(s(r.json(), "transactionId", ""));
        if (p == null || p.user != u) {
            throw new Fail(404, "UNKNOWN_TRANSACTION");
        }
        return p;
    }

    // =============================================================================================
    // Scan and shop

    /** Prices the basket: known products, limited by stock; the address asked once, then kept. */
    Res initiateCheckout(Req r) {
        User u = user(r);
        JsonObject body = r.json();
        JsonObject merchant = merchants.get(s(body, "externalMerchantId", ""));
        if (merchant == null) {
            throw new Fail(400, "UNKNOWN_MERCHANT");
        }
        JsonObject address = obj(body, "address") != null ? obj(body, "address") : u.address;
        if (address == null) {
            throw new Fail(400, "ADDRESS_REQUIRED");
        }
        u.address = address;
        JsonArray validated = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal rate = amount(s(server(merchant), "taxRate", "0"));
        String currency = null;
        for (JsonObject item : objects(body, "productList")) {
            String id = s(item, "productId") != null ? s(item, "productId") : s(item, "id");
            String key = s(merchant, "id") + "/" + id;
            JsonObject p = products.get(key);
            int quantity = item.has("quantity") ? item.get("quantity").getAsInt() : 0;
            quantity = Math.min(quantity, stock.getOrDefault(key, Integer.MAX_VALUE));
            if (p == null || quantity <= 0) {
                continue;
            }
            BigDecimal price = amount(s(p, "presentationProductPrice"));
            BigDecimal line = price.multiply(BigDecimal.valueOf(quantity));
            currency = s(p, "currency");
            total = total.add(line);
            validated.add(o("id", id, "productName", s(p, "presentationProductName"), "quantity", String.valueOf(quantity),
                    "price", money(price), "currency", currency, "taxes", money(includedTax(line, rate)),
                    "imageUrl", s(p, "productImageURL"), "expirationDate", s(item, "expirationDate")));
        }
        if (validated.size() == 0) {
            throw new Fail(400, "NO_PRODUCTS");
        }
        BigDecimal shipping = amount(s(server(merchant), "shippingCost", "0"));
        JsonObject buyer = u.buyer != null ? u.buyer.deepCopy() : buyerFromProfile(u);
        Order order = new Order();
        order.id = next("order");
        order.user = u;
        order.merchant = merchant;
        order.initiate = o("orderId", order.id, "validatedProducts", validated, "totalAmountProducts", money(total),
                "shippingDetails", s(server(merchant), "shippingDetails"), "shippingCost", money(shipping),
                "taxes", money(includedTax(total, rate)), "totalAmount", money(total.add(shipping)),
                "currency", currency, "userInformation", buyer, "shippingAddress", address);
        orders.put(order.id, order);
        return Res.ok(order.initiate);
    }

    /** Pays a pending order with a card or stored value: declined is 402. */
    Res finalizeCheckout(Req r) {
        User u = user(r);
        JsonObject body = r.json();
        Order order = pending(u, s(body, "orderId"));
        JsonObject method = method(u, s(obj(body, "purchaseData"), "methodId"), false);
        buyer(u, order, body);
        if (!charge(u, method, s(order.initiate, "totalAmount"), s(order.initiate, "currency"), "Order " + order.id)) {
            throw new Fail(402, "PAYMENT_DECLINED");
        }
        return Res.ok(complete(order, method));
    }

    Res iframeCheckout(Req r) {
        User u = user(r);
        JsonObject body = r.json();
        Order order = pending(u, s(body, "orderId"));
        buyer(u, order, body);
        Payment p = payment(u, method(u, s(obj(body, "purchaseData"), "methodId"), true), s(order.initiate, "totalAmount"),
                s(order.initiate, "currency"));
        p.order = order;
        return Res.ok(iframe(p));
    }

    Res finalizeIframeCheckout(Req r) {
        Payment p = finalizing(r);
        if (p.order == null) {
            throw new Fail(404, "UNKNOWN_TRANSACTION");
        }
        if (p.result == null) {
            boolean paid = "PENDING".equals(p.order.status)
                    && !s(r.json(), "callbackUrl", "").startsWith(PAY_BASE + p.id + "/cancel")
                    && charge(p.user, p.method, p.amount, p.currency, "Order " + p.order.id);
            p.result = paid ? o("purchase", complete(p.order, p.method), "status", "COMPLETED") : o("status", "FAILED");
        }
        return Res.ok(p.result);
    }

    Res cancelOrder(Req r) {
        Order order = pending(user(r), r.arg(0));
        if (r.q("merchantId") != null && !r.q("merchantId").equals(s(order.merchant, "id"))) {
            throw new Fail(404, "UNKNOWN_ORDER");
        }
        order.status = "CANCELLED";
        return Res.none();
    }

    Res shoppingHistory(Req r) {
        return Res.ok(page(new ArrayList<>(user(r).history), r));
    }

    Res tagReadings(Req r) {
        user(r);
        for (JsonObject reading : objects(r.json(), "readings")) {
            String key = s(reading, "externalMerchantId") + "/" + s(reading, "productId") + "/" + s(reading, "expirationDate");
            tagReadings.merge(key, reading.has("readings") ? reading.get("readings").getAsInt() : 1, Integer::sum);
        }
        return Res.none();
    }

    private Order pending(User u, String id) {
        Order order = id == null ? null : orders.get(id);
        if (order == null || order.user != u) {
            throw new Fail(404, "UNKNOWN_ORDER");
        }
        if (!"PENDING".equals(order.status)) {
            throw new Fail(409, "ORDER_CLOSED");
        }
        return order;
    }

    private static void buyer(User u, Order order, JsonObject body) {
        if (obj(body, "userInformation") != null) {
            u.buyer = obj(body, "userInformation").deepCopy();
            order.initiate.add("userInformation", u.buyer.deepCopy());
        }
    }

    /** A paid order: stock taken, ticket made, history and transactions written. */
    private JsonObject complete(Order order, JsonObject method) {
        User u = order.user;
        order.status = "PAID";
        JsonObject in = order.initiate;
        JsonArray products = new JsonArray();
        for (JsonObject p : objects(in, "validatedProducts")) {
            stock.computeIfPresent(s(order.merchant, "id") + "/" + s(p, "id"), (k, n) -> n - p.get("quantity").getAsInt());
            JsonObject h = p.deepCopy();
            h.remove("expirationDate");
            products.add(h);
        }
        String time = UTC.format(Instant.now());
        String track = "TRK-" + (++counter);
        order.purchase = o("orderId", order.id, "orderTrackId", track,
                "ticket", o("amount", s(in, "totalAmount"), "currency", s(in, "currency"), "merchantId", s(order.merchant, "id"), "time", time),
                "userData", in.get("userInformation"));
        u.history.add(0, o("orderId", order.id, "orderTrackId", track, "merchantId", s(order.merchant, "id"),
                "merchantName", s(order.merchant, "name"), "orderStatus", "BEING_PROCESSED", "purchaseDate", time,
                "productList", products, "currency", s(in, "currency"), "shippingCost", s(in, "shippingCost"),
                "taxes", s(in, "taxes"), "totalAmount", s(in, "totalAmount"), "userInformation", in.get("userInformation"),
                "shippingAddress", in.get("shippingAddress"), "paymentMethod", s(method, "id")));
        purchaseRecord(u, s(order.merchant, "name"), s(in, "totalAmount"), s(in, "currency"), "Order " + order.id);
        return order.purchase;
    }

    private static JsonObject buyerFromProfile(User u) {
        String name = u.profile.getOrDefault(NAME_FIELD, "").trim();
        int space = name.indexOf(' ');
        return o("name", space < 0 ? name : name.substring(0, space), "surname", space < 0 ? "" : name.substring(space + 1),
                "fiscalNumber", "");
    }

    private static BigDecimal includedTax(BigDecimal gross, BigDecimal ratePercent) {
        return gross.subtract(gross.multiply(BigDecimal.valueOf(100)).divide(ratePercent.add(BigDecimal.valueOf(100)), 2, RoundingMode.HALF_UP));
    }

    // =============================================================================================
    // Beacons, stores, images, pages

    /** A beacon's action when it is seen within its range (IMMEDIATE < NEAR < FAR; ALL = any). */
    Res beacon(Req r) {
        user(r);
        List<String> ranges = List.of("IMMEDIATE", "NEAR", "FAR");
        for (JsonObject beacon : objects(data, "beacons")) {
            JsonObject where = server(beacon);
            if (s(where, "uuid").equalsIgnoreCase(r.arg(0)) && s(where, "major").equals(r.arg(1))
                    && s(where, "minor").equals(r.arg(2))) {
                String wanted = s(where, "range");
                String seen = r.q("range");
                if (!"ALL".equals(wanted) && (seen == null || !ranges.contains(seen) || ranges.indexOf(seen) > ranges.indexOf(wanted))) {
                    throw new Fail(404, "OUT_OF_RANGE");
                }
                JsonObject answer = obj(data, "beaconSettings").deepCopy();
                answer(beacon).entrySet().forEach(e -> answer.add(e.getKey(), e.getValue()));
                return Res.ok(answer);
            }
        }
        throw new Fail(404, "UNKNOWN_BEACON");
    }

    Res beaconSettings(Req r) {
        user(r);
        return Res.ok(obj(data, "beaconSettings"));
    }

    /** Every store within the radius (km, as the coupons' range), with the user's card, points and coupons there. */
    Res augmentedRealityStores(Req r) {
        User u = user(r);
        Double lat = r.qDouble("latitude");
        Double lng = r.qDouble("longitude");
        Double radius = r.qDouble("radius");
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject merchant : merchants.values()) {
            Card card = null;
            for (Card c : cards.values()) {
                if (c.user == u && card == null && s(merchant, "id").equals(s(c.template, "merchantId"))) {
                    card = c;
                }
            }
            long points = 0;
            int couponsThere = 0;
            if (card != null) {
                for (JsonElement p : points(card.source != null ? card.source : card)) {
                    points += p.getAsJsonObject().get("points").getAsLong();
                }
                for (Coupon c : coupons.values()) {
                    couponsThere += card.id.equals(c.cardId) && !c.deleted ? 1 : 0;
                }
            }
            for (JsonObject store : objects(merchant, "stores")) {
                if (lat != null && lng != null && radius != null
                        && km(lat, lng, d(store, "latitude"), d(store, "longitude")) > radius) {
                    continue;
                }
                list.add(o("id", s(server(store), "id"), "name", s(store, "name"), "latitude", d(store, "latitude"),
                        "longitude", d(store, "longitude"), "imageId", s(merchant, "imageId"),
                        "loyaltyCardId", card == null ? null : card.id, "points", card == null ? null : String.valueOf(points),
                        "loyaltyCouponsTotal", card == null ? null : String.valueOf(couponsThere)));
            }
        }
        return Res.ok(o("elements", list, "total", list.size()));
    }

    /** A PNG of the asked size in one colour of its own per image. */
    Res image(Req r) throws IOException {
        user(r);
        return Res.png(png(r.arg(0) + "/" + r.arg(1), r.qInt("width", 100), r.qInt("height", 100)));
    }

    /** Product pictures that the products of data.json point at. */
    Res productImage(Req r) throws IOException {
        for (JsonObject p : products.values()) {
            if (s(p, "productImageURL").endsWith("/products/" + r.arg(0))) {
                return Res.png(png(r.arg(0), 256, 256));
            }
        }
        throw new Fail(404, "NOT_FOUND");
    }

    /** The page that an online coupon's url names. */
    Res offerPage(Req r) {
        for (JsonObject t : couponTemplates.values()) {
            if (s(t, "url") != null && s(t, "url").endsWith("/offers/" + r.arg(0))) {
                JsonObject tpl = obj(t, "template");
                return Res.html("<html><head><title>" + s(tpl, "issuerName") + "</title></head><body><h1>"
                        + s(tpl, "title") + "</h1><p>" + s(t, "description") + "</p></body></html>");
            }
        }
        throw new Fail(404, "NOT_FOUND");
    }

    /** The iframe payment page: pay or cancel go to the return and cancel addresses. */
    Res paymentPage(Req r) {
        Payment p = payments.get(r.arg(0));
        if (p == null) {
            throw new Fail(404, "NOT_FOUND");
        }
        return Res.html("<html><head><title>" + s(p.method, "alias") + "</title></head><body><p>" + p.amount + " " + p.currency
                + "</p><p><a href=\"" + PAY_BASE + p.id + "/return\">Pay</a></p><p><a href=\"" + PAY_BASE + p.id
                + "/cancel\">Cancel</a></p></body></html>");
    }

    Res paymentDonePage(Req r) {
        return Res.html("<html><head><title>Payment</title></head><body></body></html>");
    }

    private static byte[] png(String id, int width, int height) throws IOException {
        if (width <= 0 || height <= 0) {
            throw new Fail(400, "INVALID_SIZE");
        }
        int rgb = Color.HSBtoRGB((id.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[width];
        java.util.Arrays.fill(row, rgb);
        for (int y = 0; y < height; y++) {
            image.setRGB(0, y, width, 1, row, 0, width);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // =============================================================================================
    // Helpers

    /** The user of the OAuth access token in the Authorization header; 401 when there is none. */
    private User user(Req r) {
        String token = oauth(r).get("oauth_token");
        User u = token == null ? null : accessTokens.get(token);
        if (u == null) {
            throw new Fail(401, "UNAUTHORIZED");
        }
        return u;
    }

    /** The parameters of an "OAuth k="v", ..." header; signatures are not checked. */
    private static Map<String, String> oauth(Req r) {
        Map<String, String> params = new HashMap<>();
        String header = r.header("Authorization");
        if (header == null || !header.regionMatches(true, 0, "OAuth", 0, 5)) {
            return params;
        }
        Matcher m = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))").matcher(header.substring(5));
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3);
            params.put(m.group(1), java.net.URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** {"elements":[...],"total":N} of the offset/limit window. */
    private static JsonObject page(List<? extends JsonElement> all, Req r) {
        int offset = r.qInt("offset", 0);
        int limit = r.qInt("limit", Integer.MAX_VALUE);
        if (offset < 0 || limit < 0) {
            throw new Fail(400, "INVALID_PAGE");
        }
        JsonArray elements = new JsonArray();
        for (int i = offset; i < all.size() && i - offset < limit; i++) {
            elements.add(all.get(i));
        }
        return o("elements", elements, "total", all.size());
    }

    private static boolean inCountry(JsonObject o, String country) {
        JsonArray countries = arr(server(o), "countries");
        if (country == null || countries.size() == 0) {
            return true;
        }
        for (JsonElement c : countries) {
            if (c.getAsString().equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String search, String... texts) {
        for (String text : texts) {
            if (text != null && text.toLowerCase(Locale.ROOT).contains(search)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasFeature(JsonObject template, String feature) {
        for (JsonElement f : arr(template, "features")) {
            if (f.getAsString().equals(feature)) {
                return true;
            }
        }
        return false;
    }

    /** A yyyy-MM-dd (or yyyy-MM) date, or null. */
    private static LocalDate date(String text) {
        try {
            return text.length() == 7 ? YearMonth.parse(text).atEndOfMonth() : LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static BigDecimal amount(String text) {
        try {
            return text == null ? null : new BigDecimal(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String next(String prefix) {
        return prefix + "-" + (++counter);
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String trimmed(String s) {
        return blank(s) ? null : s.trim();
    }

    private static String lower(String s) {
        return blank(s) ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    private Map<String, JsonObject> index(String list, String key) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonObject o : objects(data, list)) {
            map.put(s(o, key), o);
        }
        return map;
    }

    /** A JSON object from name/value pairs; null values are left out. */
    static JsonObject o(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v != null) {
                o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : StubServer.GSON.toJsonTree(v));
            }
        }
        return o;
    }

    /** A copy without the "server" member. */
    private static JsonObject answer(JsonObject o) {
        JsonObject copy = o.deepCopy();
        copy.remove("server");
        return copy;
    }

    private static JsonObject server(JsonObject o) {
        JsonObject server = obj(o, "server");
        return server != null ? server : new JsonObject();
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String s(JsonObject o, String key, String fallback) {
        String v = s(o, key);
        return v == null ? fallback : v;
    }

    private static boolean b(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static double d(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(o, key)) {
            if (e.isJsonObject()) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }
}
