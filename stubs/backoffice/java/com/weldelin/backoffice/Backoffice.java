/*
 * Stand-in for the app's backoffice server, which cannot be had here: a small HTTP server (JDK
 * HttpServer, Gson) under /backoffice answering the endpoints of UrlResquest and the request
 * interfaces, with its state in memory, seeded from backoffice-seed.json. It also stands in for the
 * place search services (/places) and, as a billing stand-in, for the card payment gateway
 * (/braintree), which declines every payment unless a test's own call approves it.
 */
package com.weldelin.backoffice;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Backoffice {

    static final double EARTH_RADIUS_MILES = 3958.75;
    static final double AVERAGE_SPEED_MPH = 20;
    static final int DEFAULT_PLACE_RADIUS_METERS = 50000;

    public static class User {
        public int id;
        public String email, password, name, phone, gender, disability, photo = "", regId = "";
        public String inviteCode, lastPromoCode = "";
        public boolean loggedIn;
        public double credit;
        public final List<JsonObject> promos = new ArrayList<>();
        public final List<Card> cards = new ArrayList<>();
        public byte[] photoBytes;
    }

    public static class Card {
        public String id, text;
        public boolean isDefault;
    }

    public static class Driver {
        public String email, name, contact, address, photo = "", type, plateNo, brand, year, services, languages;
        public double lat, lng, rating;
        public int ratingCount;
        public final List<JsonObject> reviews = new ArrayList<>();
    }

    public static class Booking {
        public String ref, passenger, fromAddress, toAddress, vehicleType, note = "", driver, state = "quoted";
        public double fromLat, fromLng, toLat, toLng, miles, price;
        public int minutes, current;
        public final List<String> drivers = new ArrayList<>();
        public String startTime, paymentType, paymentAmount;
        public int stars;
        public String comment;
    }

    public static class ChatMessage {
        public int id;
        public String sender, receiver, conversation, type, text, time;
        public byte[] file;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Driver> drivers = new LinkedHashMap<>();
    public final Map<String, Booking> bookings = new LinkedHashMap<>();
    public final List<ChatMessage> chats = new ArrayList<>();
    /** Each request's path, with its tag for json.php. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    final Map<String, JsonObject> vehicleTypes = new LinkedHashMap<>();
    final Map<String, JsonObject> promos = new LinkedHashMap<>();
    final List<JsonObject> places = new ArrayList<>();
    final Map<String, String> nonces = new HashMap<>();
    final Map<String, String> phoneCodes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final String currency, fee, tax, invitePrice;
    private boolean gatewayApproves;
    private int nextUserId = 1, nextCardId = 1, nextBooking = 1;
    private final Random random = new Random();
    private final Gson gson = new Gson();
    private final HttpServer server;

    public Backoffice(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = Backoffice.class.getResourceAsStream("/backoffice-seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        currency = seed.get("currency").getAsString();
        fee = seed.get("fee").getAsString();
        tax = seed.get("tax").getAsString();
        invitePrice = seed.get("invite_price").getAsString();
        for (JsonElement e : seed.getAsJsonArray("vehicle_types")) {
            vehicleTypes.put(e.getAsJsonObject().get("name").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("promos")) {
            promos.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("places")) {
            places.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("passengers")) {
            JsonObject p = e.getAsJsonObject();
            addUser(p.get("email").getAsString(), p.get("password").getAsString(), p.get("name").getAsString(),
                    p.get("phone").getAsString(), p.get("gender").getAsString(), p.get("disability").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("drivers")) {
            JsonObject d = e.getAsJsonObject();
            Driver driver = gson.fromJson(d, Driver.class);
            drivers.put(driver.email, driver);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backoffice", this::handle);
        server.createContext("/places", this::handle);
    }

    /** Starts a fresh server on a free port of this machine. */
    public static Backoffice start() throws IOException {
        Backoffice backoffice = new Backoffice(0);
        backoffice.server.start();
        return backoffice;
    }

    public void stop() {
        server.stop(0);
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The app's server setting: the backoffice base URL. */
    public String url() {
        return root() + "/backoffice";
    }

    /** The place services' endpoint (Foursquare-style /search, Places-style /json). */
    public String placesUrl() {
        return root() + "/places";
    }

    /** Billing stand-in: only a test's own call may make the gateway approve payments. */
    public synchronized void setGatewayApproves(boolean approves) {
        gatewayApproves = approves;
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        parseForm(rawQuery, params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params, files);
        } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String path = exchange.getRequestURI().getPath();
        requests.add(path + (params.containsKey("tag") ? "?tag=" + params.get("tag") : ""));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Object reply;
        byte[] raw = null;
        if (path.startsWith("/backoffice/uploads/")) {
            raw = uploads.get(path.substring("/backoffice/uploads/".length()));
            reply = null;
        } else if (path.equals("/backoffice/json.php")) {
            reply = json(params.get("tag"), params, files, base);
        } else if (path.startsWith("/backoffice/webservices/")) {
            reply = webservice(path.substring("/backoffice/webservices/".length()), params, files, base);
        } else if (path.equals("/backoffice/braintree/config")) {
            reply = map("clientApiUrl", base + "/backoffice/braintree/client_api", "challenges", new ArrayList<>(),
                    "paypalEnabled", false, "threeDSecureEnabled", false, "merchantId", "backoffice",
                    "analytics", new HashMap<>());
        } else if (path.equals("/backoffice/braintree/client_api/v1/payment_methods/credit_cards")) {
            reply = tokenize(new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
        } else if (path.equals("/places/search")) {
            // Client credentials and the version parameter are not checked here, whereas
            // Foursquare's venue search refuses a request without them; each venue also carries
            // only a name and a location.
            reply = map("meta", map("code", 200), "response", map("venues", searchPlaces(params, true)));
        } else if (path.equals("/places/json")) {
            // Replies status OK even when nothing is found; the Google Places service answers
            // ZERO_RESULTS then, and its results carry further fields such as place_id and types.
            reply = map("status", "OK", "results", searchPlaces(params, false));
        } else {
            reply = map("type", false, "message", "Unknown request");
        }
        byte[] out = raw != null ? raw : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", raw != null ? "application/octet-stream" : "application/json");
        exchange.sendResponseHeaders(raw == null && reply == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            byte[] value = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            if (headers.contains("filename=\"")) {
                files.put(name, value);
            } else {
                params.put(name, new String(value, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String money(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.pow(Math.sin(dLng / 2), 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        return EARTH_RADIUS_MILES * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static int minutes(double miles) {
        return (int) Math.ceil(miles / AVERAGE_SPEED_MPH * 60);
    }

    static String travelTime(int minutes) {
        return minutes <= 1 ? minutes + " min" : minutes + " mins";
    }

    static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private Map<String, Object> ok(String message) {
        return map("type", true, "message", message);
    }

    private Map<String, Object> refused(String message) {
        return map("type", false, "message", message);
    }

    private Map<String, Object> withFees(Map<String, Object> reply) {
        reply.put("curr_tax_fee", map("fee", fee, "currency", currency, "tax", tax));
        return reply;
    }

    // ---------------------------------------------------------------- json.php?tag=...

    public synchronized User addUser(String email, String password, String name, String phone, String gender, String disability) {
        User user = new User();
        user.id = nextUserId++;
        user.email = email;
        user.password = password;
        user.name = name;
        user.phone = phone;
        user.gender = gender;
        user.disability = disability;
        String letters = name == null ? "" : name.replaceAll("[^A-Za-z]", "").toUpperCase();
        user.inviteCode = (letters.length() > 4 ? letters.substring(0, 4) : letters) + (100 + user.id);
        users.put(email, user);
        return user;
    }

    private String savePhoto(User user, byte[] photo, String base) {
        if (photo != null && photo.length > 0) {
            String name = "user" + user.id + "-" + UUID.randomUUID() + ".jpg";
            uploads.put(name, photo);
            user.photoBytes = photo;
            user.photo = base + "/backoffice/uploads/" + name;
        }
        return user.photo;
    }

    private Object json(String tag, Map<String, String> p, Map<String, byte[]> files, String base) {
        if (tag == null) {
            return refused("Unknown request");
        }
        String email = p.containsKey("txtb_email") ? p.get("txtb_email") : p.get("email");
        User user = email == null ? null : users.get(email.trim());
        switch (tag) {
            case "login":
                if (user == null || ("account".equals(p.get("login")) && (user.password == null || !user.password.equals(p.get("txtb_password"))))) {
                    return refused("INVALID USERNAME or PASSWORD");
                }
                user.loggedIn = true;
                user.regId = p.containsKey("regId") ? p.get("regId") : user.regId;
                return withFees(ok("Login successful"));
            case "pass_register":
                if (email == null || !email.contains("@")) {
                    return refused("Invalid email address");
                }
                if (user != null) {
                    return refused("This email is already registered");
                }
                user = addUser(email.trim(), p.get("txtb_password"), p.get("txtb_name"), p.get("txtb_contactno"),
                        p.get("txtb_gender"), p.get("txtb_disability"));
                user.regId = p.containsKey("regId") ? p.get("regId") : "";
                user.loggedIn = true;
                if (files.containsKey("file")) {
                    savePhoto(user, files.get("file"), base);
                } else if (p.get("file") != null) {
                    user.photo = p.get("file");
                }
                return withFees(ok("Registration successful"));
            case "forgotPassword":
                if (user == null) {
                    return refused("No account found for this email");
                }
                user.password = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
                return ok("A new password has been sent to " + user.email);
            case "sendPhoneCode": {
                String code = String.valueOf(1000 + random.nextInt(9000));
                phoneCodes.put(p.get("phoneNumber"), code);
                Map<String, Object> reply = ok("Code sent");
                reply.put("phoneNumber", p.get("phoneNumber"));
                reply.put("phoneCode", code);
                return reply;
            }
            case "verifyPhoneCode":
                return p.get("phoneCode") != null && p.get("phoneCode").equals(phoneCodes.get(p.get("phoneNumber")))
                        ? ok("Phone verified") : refused("Wrong code");
            case "getVehicleTypes":
                return map("type", true, "data", new ArrayList<>(vehicleTypes.values()));
            case "logout":
                if (user == null) {
                    return refused("Unknown user");
                }
                user.loggedIn = false;
                return ok("Logged out");
        }
        if (user == null) {
            return refused("Unknown user");
        }
        return userTag(tag, user, p, files, base);
    }

    private Object userTag(String tag, User user, Map<String, String> p, Map<String, byte[]> files, String base) {
        switch (tag) {
            case "update_user_info":
                user.name = p.get("txtb_name");
                user.phone = p.get("txtb_contactno");
                user.disability = p.get("txtb_disability");
                if (p.get("txtb_password") != null && !p.get("txtb_password").isEmpty()) {
                    user.password = p.get("txtb_password");
                }
                savePhoto(user, files.get("file"), base);
                return ok("Profile updated");
            case "getUserCards": {
                if (user.cards.isEmpty()) {
                    return refused("No cards found");
                }
                List<Object> data = new ArrayList<>();
                for (Card card : user.cards) {
                    data.add(map("cardID", card.id, "txtb_card", card.text, "default", card.isDefault));
                }
                Map<String, Object> reply = ok("Cards found");
                reply.put("data", data);
                return reply;
            }
            case "AddUserCard": {
                Card card = new Card();
                card.id = String.valueOf(nextCardId++);
                card.text = p.get("txtb_card");
                user.cards.add(card);
                setDefault(user, card, p.get("default"));
                return ok("Card added");
            }
            case "updateUserCard":
            case "deleteUserCards": {
                Card card = null;
                for (Card c : user.cards) {
                    if (c.id.equals(p.get("cardID"))) {
                        card = c;
                    }
                }
                if (card == null) {
                    return refused("Card not found");
                }
                if (tag.equals("deleteUserCards")) {
                    user.cards.remove(card);
                    return ok("Card deleted");
                }
                if (p.get("txtb_card") != null && !p.get("txtb_card").isEmpty()) {
                    card.text = p.get("txtb_card");
                }
                setDefault(user, card, p.get("default"));
                return ok("Card updated");
            }
            case "getClientToken": {
                String token = "{\"configUrl\":\"" + base + "/backoffice/braintree/config\",\"authorizationFingerprint\":\"fp-"
                        + user.id + "\"}";
                Map<String, Object> reply = ok("Client token");
                reply.put("clientToken", Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
                return reply;
            }
            case "PaymentByNounce":
                if (!nonces.containsKey(p.get("paymentNonce"))) {
                    return refused("Unknown payment method");
                }
                if (!gatewayApproves) {
                    return refused("Payment declined");
                }
                nonces.remove(p.get("paymentNonce"));
                return pay(user, p, "Card");
            case "PaymentByCash":
                return pay(user, p, "Cash");
            case "getPromoCode":
                return applyPromo(user, p.get("promocode") == null ? "" : p.get("promocode").trim().toUpperCase());
            case "getUsersPromo":
                if (user.promos.isEmpty()) {
                    return refused("No promos available");
                }
                Map<String, Object> promoList = ok("Promos");
                promoList.put("data", user.promos);
                return promoList;
            case "getTotalUserCredit":
                return map("type", user.credit > 0, "total", money(user.credit), "promo_code", user.lastPromoCode,
                        "message", user.credit > 0 ? "Credit available" : "No credit");
            case "getUserPromoCode":
                return map("type", "true", "data", map("promocode", user.inviteCode, "price", invitePrice,
                        "message", "Invite friends with your code: they get " + currency + invitePrice + " off their first ride."));
            default:
                return refused("Unknown request");
        }
    }

    private void setDefault(User user, Card card, String value) {
        if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
            for (Card c : user.cards) {
                c.isDefault = c == card;
            }
        }
    }

    private Object applyPromo(User user, String code) {
        JsonObject promo = promos.get(code);
        if (promo == null) {
            for (User inviter : users.values()) {
                if (inviter.inviteCode.equals(code)) {
                    if (inviter == user) {
                        return refused("You can not use your own code");
                    }
                    promo = new JsonObject();
                    promo.addProperty("code", code);
                    promo.addProperty("price", invitePrice);
                    promo.addProperty("rides", "1");
                    promo.addProperty("expire_date", new SimpleDateFormat("yyyy-MM-dd").format(
                            new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
                }
            }
        }
        if (promo == null) {
            return refused("Invalid promo code");
        }
        for (JsonObject used : user.promos) {
            if (used.get("code").getAsString().equals(code)) {
                return refused("Promo code already used");
            }
        }
        user.promos.add(promo);
        user.credit += number(promo.get("price").getAsString());
        user.lastPromoCode = code;
        Map<String, Object> reply = ok("Promo code applied: " + currency + promo.get("price").getAsString() + " credit added");
        reply.put("data", promo);
        return reply;
    }

    /** Closes the trip with its payment; promo credit pays first. */
    private Object pay(User user, Map<String, String> p, String paymentType) {
        Booking booking = bookings.get(p.get("refference_id"));
        if (booking == null || !booking.passenger.equals(user.email)) {
            return refused("Unknown trip");
        }
        if ("paid".equals(booking.state)) {
            return refused("This trip is already paid");
        }
        double amount = number(p.get("paymentAmount"));
        double promo = Math.min(user.credit, amount);
        user.credit -= promo;
        booking.state = "paid";
        booking.paymentType = paymentType;
        booking.paymentAmount = money(amount - promo + number(p.get("paymentFee")));
        return ok("Payment done");
    }

    private Object tokenize(JsonObject request) {
        JsonObject card = request.getAsJsonObject("creditCard");
        String number = card.get("number").getAsString();
        String nonce = UUID.randomUUID().toString();
        nonces.put(nonce, number);
        String lastTwo = number.substring(number.length() - 2);
        return map("creditCards", java.util.Collections.singletonList(map("type", "CreditCard", "nonce", nonce,
                "description", "ending in " + lastTwo, "details", map("cardType", "Unknown", "lastTwo", lastTwo))));
    }

    // ---------------------------------------------------------------- webservices/*.php

    private Object webservice(String name, Map<String, String> p, Map<String, byte[]> files, String base) {
        switch (name) {
            case "update_regid.php": {
                User user = users.get(p.get("txtb_email"));
                if (user == null) {
                    return map("type", 0, "message", "Unknown user");
                }
                user.regId = p.get("regId");
                return map("type", 1, "message", "Registration id updated");
            }
            case "get_passenger.php": {
                User user = users.get(p.get("txtb_pid"));
                if (user == null) {
                    return refused("Unknown user");
                }
                return map("id", String.valueOf(user.id), "txtb_name", user.name, "txtb_email", user.email,
                        "txtb_contactno", user.phone, "txtb_disability", user.disability, "txtb_gender", user.gender,
                        "fbid", user.photo, "rating", passengerRating(user));
            }
            case "near_by_drivers.php": {
                List<Driver> near = nearDrivers(number(p.get("origins")), number(p.get("origine")), p.get("txtb_vehType"),
                        number(p.get("circle")));
                return map("total_drivers", String.valueOf(near.size()), "all_drivers", driverPoints(near));
            }
            case "get_distence_and_drivers.php":
                return quote(p);
            case "get_driver.php":
                return driverProfile(drivers.get(p.get("txtb_did")));
            case "chat_history.php":
            case "conversation_list.php":
            case "send_chat.php":
            case "get_chat.php":
                return chat(name, p, files, base);
            case "journey_history.php":
                return journeys(p);
        }
        Booking booking = bookings.get(p.get("refference_id"));
        if (booking == null) {
            return map("type", 0, "Message", "Unknown booking", "message", "Unknown booking", "total_drivers", "0");
        }
        return bookingStep(name, booking, p);
    }

    private float passengerRating(User user) {
        int count = 0, sum = 0;
        for (Booking b : bookings.values()) {
            if (b.passenger.equals(user.email) && b.stars > 0) {
                count++;
                sum += b.stars;
            }
        }
        return count == 0 ? 5f : (float) sum / count;
    }

    List<Driver> nearDrivers(double lat, double lng, String type, double circle) {
        List<Driver> near = new ArrayList<>();
        for (Driver d : drivers.values()) {
            if ((type == null || type.isEmpty() || type.equals(d.type)) && miles(lat, lng, d.lat, d.lng) <= circle) {
                near.add(d);
            }
        }
        near.sort((a, b) -> Double.compare(miles(lat, lng, a.lat, a.lng), miles(lat, lng, b.lat, b.lng)));
        return near;
    }

    private List<Object> driverPoints(List<Driver> list) {
        List<Object> points = new ArrayList<>();
        for (Driver d : list) {
            points.add(map("lat", d.lat, "lng", d.lng, "type", d.type, "txtb_email", d.email));
        }
        return points;
    }

    private Object quote(Map<String, String> p) {
        Booking b = new Booking();
        b.ref = "REF" + (1000 + nextBooking++);
        b.passenger = p.get("txtb_email");
        b.fromLat = number(p.get("origins"));
        b.fromLng = number(p.get("origine"));
        b.toLat = number(p.get("destinations"));
        b.toLng = number(p.get("destinatione"));
        b.fromAddress = p.get("start_address");
        b.toAddress = p.get("end_address");
        b.vehicleType = p.get("txtb_vehType") == null ? "" : p.get("txtb_vehType");
        JsonObject rates = vehicleTypes.containsKey(b.vehicleType) ? vehicleTypes.get(b.vehicleType)
                : vehicleTypes.values().iterator().next();
        double minPrice = rates.get("minPrice").getAsDouble(), pricePerMile = rates.get("pricePerMile").getAsDouble();
        b.miles = miles(b.fromLat, b.fromLng, b.toLat, b.toLng);
        b.minutes = minutes(b.miles);
        b.price = minPrice + (b.miles > 1 ? pricePerMile * (b.miles - 1) : 0);
        List<Driver> near = nearDrivers(b.fromLat, b.fromLng, b.vehicleType, number(p.get("circle")));
        StringBuilder ids = new StringBuilder();
        for (Driver d : near) {
            b.drivers.add(d.email);
            ids.append(ids.length() == 0 ? "" : ",").append(d.email);
        }
        bookings.put(b.ref, b);
        return map("type", 1, "refference_id", b.ref, "road_distance", money(b.miles) + " mile",
                "air_distence", money(b.miles) + " mile", "travel_time", travelTime(b.minutes),
                "price", money(b.price), "price_min", money(minPrice), "currency", currency,
                "start_address", b.fromAddress, "end_address", b.toAddress,
                "start_points", b.fromLat + "," + b.fromLng, "end_points", b.toLat + "," + b.toLng,
                "total_drivers", String.valueOf(near.size()), "drivers_ids", ids.toString(),
                "all_drivers", driverPoints(near), "vehicleTypeDetails", rates);
    }

    private Object driverProfile(Driver d) {
        if (d == null) {
            return refused("Unknown driver");
        }
        Booking booking = null;
        for (Booking b : bookings.values()) {
            if (d.email.equals(b.driver) || (b.current < b.drivers.size() && d.email.equals(b.drivers.get(b.current)))) {
                booking = b;
            }
        }
        double away = booking == null ? 0 : miles(d.lat, d.lng, booking.fromLat, booking.fromLng);
        JsonObject rates = vehicleTypes.containsKey(d.type) ? vehicleTypes.get(d.type) : vehicleTypes.values().iterator().next();
        return map("type", true, "txtb_name", d.name, "txtb_email", d.email, "txtb_contactno", d.contact,
                "txtb_address", d.address, "fbid", d.photo, "plateNo", d.plateNo, "lat", d.lat, "lng", d.lng,
                "vehicleDetails", map("txtb_brand", d.brand, "txtb_year", d.year, "txtb_type", d.type),
                "vehicleData", map("pricePerMile", rates.get("pricePerMile").getAsString(),
                        "minPrice", rates.get("minPrice").getAsString()),
                "currency", currency, "rating", money(d.rating), "ratingCount", String.valueOf(d.ratingCount),
                "travel_time", travelTime(minutes(away)), "pass_distence", money(away) + " mile",
                "services", d.services, "languages", d.languages, "lastReviews", d.reviews);
    }

    /** The next driver of the booking gets the call; type 0 when none is left. */
    private Object offerNext(Booking b, String message) {
        if (b.current >= b.drivers.size()) {
            b.state = "no_driver";
            return map("type", 0, "Message", "No driver available", "total_drivers", "0", "driver_email", "");
        }
        b.state = "calling";
        return map("type", 1, "Message", message, "driver_email", b.drivers.get(b.current),
                "Total_Calls", String.valueOf(b.current + 1),
                "total_drivers", String.valueOf(b.drivers.size() - b.current - 1), "drivers_ids", String.join(",", b.drivers));
    }

    private Object bookingStep(String name, Booking b, Map<String, String> p) {
        switch (name) {
            case "call_driver_booking.php":
                b.current = 0;
                b.note = p.get("txtb_note") == null ? "" : p.get("txtb_note");
                return offerNext(b, "Calling driver");
            case "passenger_refuse_driver_call.php":
            case "passenger_response_to_driver_call_reject.php":
                b.current++;
                return offerNext(b, "Calling next driver");
            case "passenger_response_to_driver_call_accept.php":
                b.driver = p.get("txtb_did");
                b.state = "accepted";
                return map("type", 1, "message", "Driver accepted");
            case "passenger_start_trip.php":
                b.state = "started";
                b.startTime = now();
                return map("type", 1, "message", "Trip started");
            case "cancel_boarding_by_passenger.php":
                b.state = "cancelled";
                return map("type", 1, "message", "Trip cancelled");
            case "end_boarding_by_passenger.php":
                b.state = "ended";
                return map("type", 1, "message", "Trip ended");
            case "response_feedback.php": {
                Driver d = drivers.get(p.get("txtb_did"));
                int stars = (int) number(p.get("txtb_stars"));
                if (d == null || stars < 1 || stars > 5) {
                    return map("type", 0, "message", "Invalid feedback");
                }
                b.stars = stars;
                b.comment = p.get("txtb_comments");
                d.rating = (d.rating * d.ratingCount + stars) / (d.ratingCount + 1);
                d.ratingCount++;
                JsonObject review = new JsonObject();
                User user = users.get(b.passenger);
                review.addProperty("txtb_name", user == null ? b.passenger : user.name);
                review.addProperty("txtb_stars", String.valueOf(stars));
                review.addProperty("txtb_comments", b.comment);
                d.reviews.add(0, review);
                if (d.reviews.size() > 3) {
                    d.reviews.remove(3);
                }
                return map("type", 1, "message", "Thank you for your feedback");
            }
            default:
                return refused("Unknown request");
        }
    }

    private Object journeys(Map<String, String> p) {
        List<Booking> trips = new ArrayList<>();
        for (Booking b : bookings.values()) {
            if (b.passenger.equals(p.get("txtb_email")) && "paid".equals(b.state)) {
                trips.add(0, b);
            }
        }
        int page = Math.max(1, (int) number(p.get("page_no")));
        int perPage = Math.max(1, (int) number(p.get("page_rd")));
        List<Object> journeys = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < Math.min(trips.size(), page * perPage); i++) {
            Booking b = trips.get(i);
            Driver d = drivers.get(b.driver);
            journeys.add(map("txtb_id", b.ref, "tripID", b.ref, "txtb_name", d == null ? "" : d.name,
                    "fbid", d == null ? "" : d.photo, "start_address", b.fromAddress, "end_address", b.toAddress,
                    "txtb_starttime", b.startTime == null ? "" : b.startTime,
                    "paymentAmount", b.paymentAmount + " " + currency, "paymentType", b.paymentType));
        }
        return map("Total_trips", String.valueOf(trips.size()),
                "Next_page", String.valueOf(page * perPage < trips.size() ? page + 1 : 0), "journies", journeys);
    }

    // ---------------------------------------------------------------- chat

    /** A conversation is named by its two parties' emails, sorted and joined by a comma. */
    public static String conversation(String a, String b) {
        return a.compareTo(b) < 0 ? a + "," + b : b + "," + a;
    }

    private String nameOf(String email) {
        return users.containsKey(email) ? users.get(email).name : drivers.containsKey(email) ? drivers.get(email).name : email;
    }

    private String photoOf(String email) {
        return users.containsKey(email) ? users.get(email).photo : drivers.containsKey(email) ? drivers.get(email).photo : "";
    }

    private Map<String, Object> chatJson(ChatMessage m, String base) {
        String text = "voice".equals(m.type) ? base + "/backoffice/uploads/chat" + m.id + ".3gp" : m.text;
        return map("chat_id", String.valueOf(m.id), "txtb_sid", m.sender, "txtb_name", nameOf(m.sender),
                "user_type", users.containsKey(m.sender) ? "p" : "d", "txtb_msg", text, "txtb_time", m.time,
                "chat_type", m.type, "txtb_image", photoOf(m.sender), "txtb_rid", m.conversation);
    }

    private Object chat(String name, Map<String, String> p, Map<String, byte[]> files, String base) {
        switch (name) {
            case "send_chat.php": {
                String sender = p.get("txtb_sid"), receiver = p.get("txtb_rid");
                boolean voice = files.containsKey("txtb_msg");
                String text = voice ? "" : p.get("txtb_msg");
                if (sender == null || receiver == null || (!voice && (text == null || text.trim().isEmpty()))) {
                    return map("type", 0, "message", "Empty message");
                }
                ChatMessage m = new ChatMessage();
                m.id = chats.size() + 1;
                m.sender = sender;
                m.receiver = receiver;
                m.conversation = conversation(sender, receiver);
                m.type = voice ? "voice" : "text";
                m.text = text;
                m.file = files.get("txtb_msg");
                if (voice) {
                    uploads.put("chat" + m.id + ".3gp", m.file);
                }
                m.time = now();
                chats.add(m);
                Map<String, Object> reply = chatJson(m, base);
                reply.put("type", 1);
                return reply;
            }
            case "get_chat.php": {
                int id = (int) number(p.get("chat_id"));
                if (id < 1 || id > chats.size()) {
                    return map("type", 0, "message", "Unknown chat");
                }
                return chatJson(chats.get(id - 1), base);
            }
            case "chat_history.php": {
                List<ChatMessage> messages = new ArrayList<>();
                for (ChatMessage m : chats) {
                    if (m.conversation.equals(p.get("conver_ids"))) {
                        messages.add(m);
                    }
                }
                return page(messages, p, base);
            }
            default: {
                String me = p.get("txtb_email");
                Map<String, ChatMessage> last = new LinkedHashMap<>();
                for (ChatMessage m : chats) {
                    if (me != null && (me.equals(m.sender) || me.equals(m.receiver))) {
                        last.remove(m.conversation);
                        last.put(m.conversation, m);
                    }
                }
                List<Object> conversations = new ArrayList<>();
                List<ChatMessage> newestFirst = new ArrayList<>(last.values());
                java.util.Collections.reverse(newestFirst);
                Map<String, Object> paged = page(newestFirst, p, base);
                for (Object o : (List<?>) paged.get("data")) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> m = (Map<String, Object>) o;
                    String other = me.equals(m.get("txtb_sid")) ? ((String) m.get("txtb_rid")).replace(me, "").replace(",", "")
                            : (String) m.get("txtb_sid");
                    conversations.add(map("conver_ids", m.get("txtb_rid"), "txtb_email", other, "txtb_name", nameOf(other),
                            "txtb_image", photoOf(other), "txtb_msg", m.get("txtb_msg"), "chat_type", m.get("chat_type"),
                            "txtb_time", m.get("txtb_time")));
                }
                paged.put("data", conversations);
                return paged;
            }
        }
    }

    private Map<String, Object> page(List<ChatMessage> items, Map<String, String> p, String base) {
        int page = Math.max(1, (int) number(p.get("page_no")));
        int perPage = Math.max(1, (int) number(p.get("page_rd")));
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < Math.min(items.size(), page * perPage); i++) {
            data.add(chatJson(items.get(i), base));
        }
        return map("type", 1, "total", String.valueOf(items.size()),
                "Next_page", String.valueOf(page * perPage < items.size() ? page + 1 : 0), "data", data);
    }

    // ---------------------------------------------------------------- places

    private List<Object> searchPlaces(Map<String, String> p, boolean foursquare) {
        String[] at = (foursquare ? p.get("ll") : p.get("location")).split(",");
        double lat = number(at[0]), lng = number(at[1]);
        double radius = p.containsKey("radius") ? number(p.get("radius")) : DEFAULT_PLACE_RADIUS_METERS;
        String query = p.get("query") == null ? "" : p.get("query").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : places) {
            double meters = miles(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble()) * 1609.344;
            if (meters <= radius && place.get("name").getAsString().toLowerCase().contains(query)) {
                JsonObject copy = new JsonObject();
                for (Map.Entry<String, JsonElement> e : place.entrySet()) {
                    copy.add(e.getKey(), e.getValue());
                }
                copy.addProperty("distance", (int) meters);
                found.add(copy);
            }
        }
        // Nearest first for both reply styles; the Google Places service ranks by prominence or
        // relevance unless asked to rank by distance.
        found.sort((a, b) -> a.get("distance").getAsInt() - b.get("distance").getAsInt());
        List<Object> results = new ArrayList<>();
        for (JsonObject place : found) {
            Object position = map("lat", place.get("lat").getAsDouble(), "lng", place.get("lng").getAsDouble());
            if (foursquare) {
                results.add(map("name", place.get("name").getAsString(), "location", map("address",
                        place.get("address").getAsString(), "lat", place.get("lat").getAsDouble(),
                        "lng", place.get("lng").getAsDouble(), "distance", place.get("distance").getAsInt())));
            } else {
                results.add(map("name", place.get("name").getAsString(), "vicinity", place.get("address").getAsString(),
                        "geometry", map("location", position)));
            }
        }
        return results;
    }
}
