/*
 * Stand-in for the car-sharing backend (the real one commands cars and is not rebuilt).
 * The in-memory state (users, SMS codes, sessions, cars, orders, cards, vouchers, radars, sign-up progress),
 * loaded from seed.json, and the replies built from it. This part: sessions, SMS and password sign-in,
 * sign-up by form and by chat, profile, push tokens, branding, translations and documents.
 * Rides.java and Payments.java hold the other endpoints. Callers hold the lock (this object).
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

final class Backend {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final JsonObject seed;
    final JsonObject settings;
    final Random random = new SecureRandom();
    private long clockOffset;
    private int sequence;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> sessions = new LinkedHashMap<>();
    final Map<String, Sms> sms = new LinkedHashMap<>();
    /** Captcha answers given out and not used yet. */
    final Set<String> captchas = new HashSet<>();
    final Map<String, Photo> photos = new LinkedHashMap<>();
    final List<String> analytics = new ArrayList<>();
    /** Sign-ups left unfinished: the contacts the app sent, e-mail and phone. */
    final List<String> potentialClients = new ArrayList<>();
    /** The comments users sent about cars, as "regNumber: comment". */
    final List<String> reports = new ArrayList<>();
    final Rides rides;
    final Payments payments;

    static final class User {
        String id, phone, firstName = "", surname = "", patronymic, email = "", password, birthDate;
        String accessLevel = "User", promoCode, fcmId, organizationId;
        boolean blocked, signupInProgress, validated = true, askForSelfie, insurance;
        /** Kopecks; below zero is a debt. */
        long balance, bonus;
        int ridesCount;
        Rides.Order order;
        final List<Rides.Order> history = new ArrayList<>();
        final List<Payments.Card> cards = new ArrayList<>();
        final List<Rides.Radar> radars = new ArrayList<>();
        final Set<String> vouchers = new HashSet<>();
        /** Document name (passport, selfie...) to photo id. */
        final Map<String, String> documents = new LinkedHashMap<>();
        final List<Map<String, Object>> organizations = new ArrayList<>();
        /** Chat sign-up: step id to the answer given. */
        final Map<String, String> answers = new LinkedHashMap<>();
    }

    static final class Sms {
        String code;
        long issued;
        int attempts, requests;
    }

    static final class Photo {
        final String id, owner, carId, kind, troubleType;
        final byte[] bytes;

        Photo(String id, String owner, String carId, String kind, String troubleType, byte[] bytes) {
            this.id = id;
            this.owner = owner;
            this.carId = carId;
            this.kind = kind;
            this.troubleType = troubleType;
            this.bytes = bytes;
        }
    }

    Backend() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        settings = seed.getAsJsonObject("settings");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(str(o, "phone"));
            u.id = str(o, "id");
            u.firstName = str(o, "firstName");
            u.surname = str(o, "surname");
            u.email = str(o, "email");
            u.password = str(o, "password");
            if (o.has("accessLevel")) u.accessLevel = str(o, "accessLevel");
            u.blocked = o.has("blocked") && o.get("blocked").getAsBoolean();
            u.askForSelfie = o.has("askForSelfie") && o.get("askForSelfie").getAsBoolean();
            if (o.has("organizations")) {
                for (JsonElement org : o.getAsJsonArray("organizations")) {
                    u.organizations.add(obj("id", str(org.getAsJsonObject(), "id"), "name", str(org.getAsJsonObject(), "name")));
                }
            }
            users.put(u.id, u);
        }
        rides = new Rides(this);
        payments = new Payments(this);
    }

    // ---- clock, ids, small helpers ----

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    void advanceClock(long seconds) {
        clockOffset += seconds * 1000;
    }

    String nextId(String prefix) {
        return prefix + "-" + (++sequence);
    }

    String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    int setting(String name) {
        return settings.get(name).getAsInt();
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static String money(long kopecks) {
        return String.format(Locale.ROOT, "%.2f", kopecks / 100.0);
    }

    String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT);
        f.setTimeZone(TimeZone.getDefault());
        return f.format(new Date(millis));
    }

    /** The common reply of the backend: {"response": {isSuccess, userMessage}, "user": UserData}. */
    Map<String, Object> ok(String message, User u) {
        return obj("response", obj("isSuccess", true, "userMessage", message), "user", u == null ? null : userJson(u));
    }

    Map<String, Object> refused(String message, User u) {
        return obj("response", obj("isSuccess", false, "userMessage", message), "user", u == null ? null : userJson(u));
    }

    /** Seed strings with {base} in them point at the address the client used. */
    static JsonElement withBase(JsonElement e, String base) {
        return JsonParser.parseString(e.toString().replace("{base}", base));
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    void log(String line) {
        System.out.println("[stand-in backend] " + line);
    }

    void report(User u, Rides.Car car, String comment) {
        if (comment == null) return;
        reports.add(car.regNumber + ": " + comment);
        log("report on " + car.regNumber + " from +" + u.phone + ": " + comment);
    }

    // ---- sessions and users ----

    User sessionUser(Call c) {
        return c.sessid == null ? null : sessions.get(c.sessid);
    }

    /** The signed-in user who finished sign-up, or a 401. */
    User user(Call c) throws Call.Fail {
        User u = sessionUser(c);
        if (u == null || u.signupInProgress) throw new Call.Fail(401, "Please sign in");
        if (u.blocked) throw new Call.Fail(403, "Your account is blocked");
        return u;
    }

    void openSession(Call c, User u) {
        String token = token();
        sessions.put(token, u);
        c.newSessid = token;
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    private User newUser(String phone) {
        User u = new User();
        u.id = nextId("u");
        u.phone = phone;
        u.promoCode = "FRIEND" + (1000 + users.size() + sequence);
        return u;
    }

    Map<String, Object> userJson(User u) {
        Map<String, Object> m = obj("id", u.id, "name", u.firstName, "firstName", u.firstName, "surname", u.surname,
                "patronymic", u.patronymic, "email", u.email, "phoneNumber", "+" + u.phone,
                "customersBalance", u.balance / 100.0, "bonusBalance", u.bonus / 100.0, "fcmId", u.fcmId,
                "accessLevel", u.accessLevel, "isValidatedBySecurity", u.validated, "customerIsBlocked", u.blocked,
                "askForSelfie", u.askForSelfie, "freeBookSeconds", (long) setting("freeBookSeconds"),
                "freeInspectSeconds", (long) setting("freeInspectSeconds"), "promoCode", u.promoCode,
                "ridesCount", u.ridesCount, "allowedOrganizations", u.organizations,
                "currentOrganizationId", u.organizationId, "isInsuranceOn", u.insurance,
                "carRadars", rides.radarsJson(u));
        List<Object> orders = new ArrayList<>();
        if (u.order != null) {
            Map<String, Object> order = rides.orderJson(u.order);
            m.put("order", order);
            orders.add(order);
            if (u.order.pack != null) m.put("carTicket", rides.ticketJson(u.order));
        }
        m.put("orders", orders);
        return m;
    }

    Map<String, Object> sessionData(User u, String loginResult) {
        boolean in = u != null && !u.signupInProgress && "LoggedIn".equals(loginResult);
        return obj("isLoggedIn", in, "loginResult", loginResult, "user", in ? userJson(u) : null,
                "isSignUpInProgress", u != null && u.signupInProgress, "canImport", false);
    }

    // ---- SMS sign-in ----

    Object requestSmsToken(Call c) throws Call.Fail {
        String phone = digits(c.need("phone"));
        if (phone.length() < 10 || phone.length() > 15) throw new Call.Fail(400, "Wrong phone number");
        String captcha = c.param("captcha");
        if (captcha != null && !captchas.remove(captcha)) throw new Call.Fail(400, "Wrong captcha");
        Sms s = sms.get(phone);
        long now = now();
        int resend = setting("smsResendSeconds");
        if (s == null || now - s.issued >= resend * 1000L) {
            if (s == null) s = new Sms();
            if (s.requests < setting("smsMaxRequests")) {
                s.requests++;
                s.code = String.format("%04d", random.nextInt(10000));
                s.issued = now;
                s.attempts = 0;
                sms.put(phone, s);
                log("SMS to +" + phone + ": code " + s.code);
            }
        }
        long age = (now - s.issued) / 1000;
        return obj("validForSeconds", (float) Math.max(0, setting("smsValidSeconds") - age),
                "cantRecreateTokenForSeconds", (float) Math.max(0, resend - age),
                "hasReachedMaxAttemptsCount", s.requests >= setting("smsMaxRequests"));
    }

    /** Checks the code: null when it is right, else the LoginCode that says why not. */
    private String checkCode(String phone, String code) {
        Sms s = sms.get(phone);
        if (s == null || s.code == null || now() - s.issued > setting("smsValidSeconds") * 1000L) return "CodeHasExpired";
        if (s.attempts >= setting("smsMaxAttempts")) return "MaxNumberOfAttemptsExceeded";
        if (!s.code.equals(code)) {
            s.attempts++;
            return "Rejected";
        }
        return null;
    }

    Object smsSignIn(Call c) throws Call.Fail {
        String phone = digits(c.need("phone"));
        String refusal = checkCode(phone, digits(c.need("code")));
        if (refusal != null) return sessionData(null, refusal);
        User u = byPhone(phone);
        if (u != null && u.blocked) return sessionData(u, "UserBlocked");
        if (u == null || u.signupInProgress) {
            // An unknown phone starts a sign-up: the confirmed phone gets a session, and the code stays
            // valid for a partner import.
            if (u == null) {
                u = newUser(phone);
                u.signupInProgress = true;
                u.validated = false;
                users.put(u.id, u);
            }
            openSession(c, u);
            Map<String, Object> reply = sessionData(u, "UserNotFound");
            reply.put("canImport", partner(phone) != null);
            return reply;
        }
        sms.remove(phone);
        openSession(c, u);
        return sessionData(u, "LoggedIn");
    }

    private JsonObject partner(String phone) {
        for (JsonElement e : seed.getAsJsonArray("partners")) {
            if (phone.equals(str(e.getAsJsonObject(), "phone"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** Partner import: a phone known to the partner's database becomes a user with the partner's data. */
    Object importDB(Call c) throws Call.Fail {
        String phone = digits(c.need("phone"));
        String refusal = checkCode(phone, digits(c.need("code")));
        if (refusal != null) return sessionData(null, refusal);
        User u = byPhone(phone);
        JsonObject p = partner(phone);
        if (p == null && (u == null || u.signupInProgress)) return sessionData(u, "UserNotFound");
        if (u == null) {
            u = newUser(phone);
            users.put(u.id, u);
        }
        if (p != null && u.signupInProgress) {
            u.firstName = str(p, "firstName");
            u.surname = str(p, "surname");
            u.email = str(p, "email");
            u.signupInProgress = false;
            u.validated = true;
            log("imported partner user +" + phone);
        }
        sms.remove(phone);
        openSession(c, u);
        return sessionData(u, "LoggedIn");
    }

    /** A PNG of five digits; the digits typed back (parameter captcha) pass one SMS request. */
    Object captcha(Call c) {
        String answer = String.format("%05d", random.nextInt(100000));
        captchas.add(answer);
        return new Images.Raw(Images.captcha(answer, random), "image/png");
    }

    // ---- password sign-in, sign-up by form, profile ----

    Object signIn(Call c) throws Call.Fail {
        String login = c.need("login");
        String password = c.need("password");
        User found = null;
        for (User u : users.values()) {
            if (login.equalsIgnoreCase(u.email) || digits(login).equals(u.phone)) found = u;
        }
        if (found == null || found.signupInProgress || found.password == null || !found.password.equals(password)) {
            return obj("isLoggedIn", false);
        }
        if (found.blocked) return sessionData(found, "UserBlocked");
        openSession(c, found);
        return sessionData(found, "LoggedIn");
    }

    Object signUp(Call c) throws Call.Fail {
        String phone = digits(c.need("phoneNumber"));
        String name = c.need("name");
        String surname = c.need("surname");
        String email = c.need("email");
        if (phone.length() < 10) throw new Call.Fail(400, "Wrong phone number");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Call.Fail(400, "Wrong e-mail");
        // Users of an SMS-mode operator sign in by code: the form sends a placeholder password, which is not kept.
        boolean smsMode = "Sms".equals(str(seed.getAsJsonObject("branding").getAsJsonObject("authentication"), "authenticationMode"));
        String password = smsMode ? null : c.param("password");
        if (password != null && password.length() < 6) throw new Call.Fail(400, "The password must have 6 characters or more");
        if (password != null && c.param("passwordConfirmation") != null && !password.equals(c.param("passwordConfirmation"))) {
            throw new Call.Fail(400, "The passwords differ");
        }
        User u = byPhone(phone);
        if (u != null && !u.signupInProgress) throw new Call.Fail(409, "A user with this phone number already exists");
        if (u == null) {
            u = newUser(phone);
            users.put(u.id, u);
        }
        u.firstName = name;
        u.surname = surname;
        u.patronymic = c.param("patronymic");
        u.email = email;
        u.password = password;
        for (Call.Upload f : c.files.values()) u.documents.put(f.name, storePhoto(u, null, "document", f.name, f.bytes));
        completeSignup(u, c.param("promoCode"));
        openSession(c, u);
        return sessionData(u, "LoggedIn");
    }

    /** Sign-up bonus for the new user, and the friends bonus for the owner of the promo code given. */
    private void completeSignup(User u, String promoCode) {
        u.signupInProgress = false;
        u.validated = true;
        u.bonus += setting("signupBonus");
        for (User friend : users.values()) {
            if (friend != u && promoCode != null && promoCode.equalsIgnoreCase(friend.promoCode)) friend.bonus += setting("friendsBonus");
        }
        log("signed up " + u.firstName + " " + u.surname + " +" + u.phone);
    }

    String storePhoto(User u, String carId, String kind, String troubleType, byte[] bytes) {
        String id = nextId("photo");
        photos.put(id, new Photo(id, u.id, carId, kind, troubleType, bytes));
        return id;
    }

    Object userInfo(Call c) {
        User u = sessionUser(c);
        if (u == null) return obj("isLoggedIn", false);
        return sessionData(u, u.blocked ? "UserBlocked" : "LoggedIn");
    }

    Object logout(Call c) {
        sessions.remove(c.sessid);
        return ok("Signed out", null);
    }

    Object personalData(Call c) throws Call.Fail {
        User u = user(c);
        return obj("mMobilePhoneNumber", "+" + u.phone, "mName", u.firstName, "mSurname", u.surname,
                "mPatronymic", u.patronymic, "mEmail", u.email, "mBirthDate", u.birthDate);
    }

    Object registerPushToken(Call c) throws Call.Fail {
        User u = user(c);
        u.fcmId = c.need("token");
        return obj("response", obj("isSuccess", true, "userMessage", null));
    }

    Object unregisterPushToken(Call c) throws Call.Fail {
        User u = user(c);
        String token = c.param("token");
        if (token == null || token.equals(u.fcmId)) u.fcmId = null;
        return obj("response", obj("isSuccess", true, "userMessage", null));
    }

    Object potentialClient(Call c) {
        potentialClients.add(c.param("email") + " " + digits(c.param("phoneNumber")));
        log("unfinished sign-up " + potentialClients.get(potentialClients.size() - 1));
        return ok(null, null);
    }

    Object analytics(Call c) {
        String event = c.param("Event") + " aaid=" + c.param("Aaid") + " val=" + c.param("Val") + " arg=" + c.param("Arg");
        analytics.add(event);
        log("analytics " + event);
        return obj("received", analytics.size());
    }

    // ---- branding, translations, custom menu, documents ----

    Object branding(Call c) {
        return withBase(seed.get("branding"), c.base);
    }

    /** TranslationTableJson: the table in the client's language as base64 "key: 'value'" lines and its hash;
     *  an empty table when the client's hash is still current. */
    Object translationTable(Call c) {
        JsonObject all = seed.getAsJsonObject("translations");
        JsonObject table = all.has(c.lang) ? all.getAsJsonObject(c.lang) : all.getAsJsonObject("en");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : table.entrySet()) {
            text.append(e.getKey()).append(": '").append(e.getValue().getAsString().replace("'", "\\'").replace("\n", "\\n")).append("'\n");
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        String hash = md5(bytes);
        // Unchanged: an empty hash, which tells the app there is nothing to apply.
        if (hash.equals(c.param("hash"))) return obj("translationTable", "", "translationTableHash", "");
        return obj("translationTable", Base64.getEncoder().encodeToString(bytes), "translationTableHash", hash);
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    Object customMenu(Call c) {
        String lang = c.param("locale") == null ? c.lang : c.param("locale").split("[-_]")[0];
        List<Object> items = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("customMenu")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject title = o.getAsJsonObject("title");
            items.add(obj("id", str(o, "id"), "title", str(title, title.has(lang) ? lang : "en"), "link", str(o, "link")));
        }
        return obj("items", items);
    }

    /** A document by its path, matched without regard to case. */
    Object document(Call c) throws Call.Fail {
        for (Map.Entry<String, JsonElement> d : seed.getAsJsonObject("documents").entrySet()) {
            if (d.getKey().equalsIgnoreCase(c.path)) return Images.html(c.path, "<p>" + d.getValue().getAsString() + "</p>");
        }
        throw new Call.Fail(404, "No such page");
    }

    // ---- sign-up chat ----

    private List<JsonObject> script(Call c) {
        List<JsonObject> steps = new ArrayList<>();
        for (JsonElement e : withBase(seed.get("signup"), c.base).getAsJsonArray()) steps.add(e.getAsJsonObject());
        return steps;
    }

    /** The signed-in phone whose sign-up is open, or the user who finished it through the chat. */
    private User chatUser(Call c) throws Call.Fail {
        User u = sessionUser(c);
        if (u == null) throw new Call.Fail(401, "Confirm your phone number first");
        if (!u.signupInProgress && u.answers.isEmpty()) throw new Call.Fail(409, "Your registration is complete");
        return u;
    }

    /** A step as the client shows it: answered ones carry the answer, the open one its controls. */
    private JsonObject stepJson(JsonObject step, User u) {
        JsonObject out = step.deepCopy();
        out.remove("field");
        String given = u.answers.get(str(step, "id"));
        if (given == null) return out;
        JsonObject answer = out.getAsJsonObject("answer");
        answer.addProperty("answered", given);
        JsonArray items = answer.getAsJsonArray("items");
        String type = str(answer, "type");
        if (type.equals("Input")) {
            items.get(0).getAsJsonObject().addProperty("data", given);
        } else if (type.equals("Button")) {
            for (Iterator<JsonElement> it = items.iterator(); it.hasNext(); ) {
                if (!given.equals(str(it.next().getAsJsonObject(), "data"))) it.remove();
            }
        } else if (type.equals("Photo")) {
            for (JsonElement item : items) {
                item.getAsJsonObject().addProperty("data", u.documents.get(str(item.getAsJsonObject(), "data")));
            }
        }
        return out;
    }

    Object signupConversation(Call c) throws Call.Fail {
        User u = chatUser(c);
        List<Object> steps = new ArrayList<>();
        for (JsonObject step : script(c)) {
            steps.add(stepJson(step, u));
            if (!u.answers.containsKey(str(step, "id"))) break;
        }
        return obj("steps", steps);
    }

    Object signupAnswer(Call c) throws Call.Fail {
        User u = chatUser(c);
        String stepId = c.need("stepId");
        List<JsonObject> steps = script(c);
        int index = 0;
        while (index < steps.size() && u.answers.containsKey(str(steps.get(index), "id"))) index++;
        if (index == steps.size() || !stepId.equals(str(steps.get(index), "id"))) {
            throw new Call.Fail(409, "This step is already answered");
        }
        JsonObject step = steps.get(index);
        JsonObject answer = step.getAsJsonObject("answer");
        String type = str(answer, "type");
        String given = c.param("answer");
        if (type.equals("Photo")) {
            for (JsonElement item : answer.getAsJsonArray("items")) {
                String part = str(item.getAsJsonObject(), "data");
                if (!c.files.containsKey(part)) throw new Call.Fail(400, "Add the photo: " + str(item.getAsJsonObject(), "text"));
            }
            for (JsonElement item : answer.getAsJsonArray("items")) {
                String part = str(item.getAsJsonObject(), "data");
                u.documents.put(part, storePhoto(u, null, "document", part, c.files.get(part).bytes));
            }
            given = "photos";
        } else if (type.equals("Button")) {
            boolean offered = false;
            for (JsonElement item : answer.getAsJsonArray("items")) offered |= str(item.getAsJsonObject(), "data").equals(given);
            if (!offered) throw new Call.Fail(400, "Choose one of the buttons");
        } else if (type.equals("Input")) {
            given = checkInput(given, str(answer.getAsJsonArray("items").get(0).getAsJsonObject(), "opt"));
        }
        u.answers.put(stepId, given);
        String field = str(step, "field");
        if (field != null) setField(u, field, given);
        if ("submit".equals(given)) completeSignup(u, null);
        if ("start".equals(given)) u.signupInProgress = false;
        JsonObject next = index + 1 < steps.size() ? stepJson(steps.get(index + 1), u) : null;
        return obj("current", stepJson(step, u), "next", next);
    }

    private String checkInput(String given, String opt) throws Call.Fail {
        if (given == null || given.trim().isEmpty()) throw new Call.Fail(400, "Please type an answer");
        given = given.trim();
        if ("Email".equals(opt) && !given.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Call.Fail(400, "Wrong e-mail");
        if ("Phone".equals(opt) && digits(given).length() < 10) throw new Call.Fail(400, "Wrong phone number");
        if ("Date".equals(opt)) {
            Date birth = null;
            for (String pattern : Arrays.asList("dd.MM.yyyy", "yyyy-MM-dd", "dd/MM/yyyy")) {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
                f.setLenient(false);
                try {
                    birth = f.parse(given);
                    break;
                } catch (ParseException tryNext) {
                    // next pattern
                }
            }
            if (birth == null) throw new Call.Fail(400, "Type the date as dd.mm.yyyy");
            Calendar adult = Calendar.getInstance();
            adult.setTimeInMillis(now());
            adult.add(Calendar.YEAR, -setting("minAge"));
            if (birth.after(adult.getTime())) throw new Call.Fail(400, "You must be " + setting("minAge") + " or older");
        }
        return given;
    }

    private static void setField(User u, String field, String value) {
        if (field.equals("firstName")) u.firstName = value;
        else if (field.equals("surname")) u.surname = value;
        else if (field.equals("email")) u.email = value;
        else if (field.equals("birthDate")) u.birthDate = value;
    }

    Object signupImage(Call c) throws Call.Fail {
        Photo p = photos.get(c.groups[0]);
        User u = sessionUser(c);
        if (p == null || u == null || !p.owner.equals(u.id)) throw new Call.Fail(404, "No such image");
        return new Images.Raw(p.bytes, "image/jpeg");
    }
}
