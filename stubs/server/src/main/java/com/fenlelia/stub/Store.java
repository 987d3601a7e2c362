/*
 * Part of the stand-in for the app's backend (written for this project; not the real server).
 * All state lives here, in memory: accounts and their profiles, tokens, OTPs, connections,
 * shortlists, profile views, uploads, payments, enquiries and device details. Reference data comes
 * from stub-data.json on the class path. Every public method is synchronized; rule violations are
 * thrown as ApiError (HTTP status + title) and turned into responses by ApiDispatcher.
 */
package com.fenlelia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class Store {

    /** A refusal by the server's rules: the HTTP status and the title the app shows. */
    public static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String title) {
            super(title);
            this.status = status;
        }
    }

    static final class Blob {
        final byte[] bytes;
        final String type;

        Blob(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private static final class Account {
        long id;
        String profileId, mobile, email, langKey, referralCode, vendorCode, govtId;
        byte[] salt, hash;
        boolean mobileVerified, verified, paid;
        String planStart, planEnd;
        JsonObject plan;
        long created;
        final JsonObject basic = new JsonObject();
        final Map<String, JsonObject> sections = new HashMap<>();
        final List<String> photos = new ArrayList<>(); // file names under files/
        String otp;
        long otpAt;
        boolean otpUsed, resetPending;
        long resetVerifiedAt;
    }

    private static final class Conn {
        long id;
        String from, to, status, rejectedBy;
        long created, changed;
    }

    private static final class Payment {
        String id, owner, orderId, coupon, status;
        JsonObject plan;
    }

    private static final String[] SECTIONS = {"educational", "family", "partner", "socialMedia"};
    private static final long MINUTE = 60_000L;
    private static final long OTP_VALID = 10 * MINUTE;
    private static final long RESET_VALID = 15 * MINUTE;

    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final String baseUrl;
    private long nextId = 1, nextAccountId = 1;
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // upper-case profileId -> account
    private final Map<String, String> tokens = new HashMap<>(); // token -> profileId
    private final Map<String, Conn> conns = new HashMap<>(); // pair key -> connection
    private final Map<String, Map<String, Long>> shortlists = new HashMap<>(); // owner -> other -> time
    private final Map<String, Map<String, Long>> views = new HashMap<>(); // viewed -> viewer -> time
    private final Map<String, Blob> files = new HashMap<>(); // name under files/ -> bytes
    private final Map<String, Payment> payments = new HashMap<>();
    private final List<JsonObject> enquiries = new ArrayList<>();
    private final List<JsonObject> contactViews = new ArrayList<>();
    private final Map<String, JsonObject> devices = new HashMap<>(); // profileId|deviceId -> details

    public Store(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/stub-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stub-data.json not readable", e);
        }
    }

    // ------------------------------------------------------------------ accounts, OTPs, passwords

    public synchronized JsonObject register(JsonObject s) {
        String mobile = required(s, "mobile"), password = required(s, "password");
        required(s, "firstName");
        if (byMobile(mobile) != null) throw new ApiError(400, "This mobile number is already registered");
        String email = str(s, "email");
        if (notEmpty(email)) {
            for (Account o : accounts.values())
                if (email.equalsIgnoreCase(o.email)) throw new ApiError(400, "This e-mail address is already registered");
        }
        Account a = new Account();
        a.id = nextAccountId++;
        a.profileId = "MJ" + (100000 + a.id);
        a.mobile = mobile;
        a.email = email;
        a.langKey = notEmpty(str(s, "langKey")) ? str(s, "langKey") : "en";
        a.vendorCode = str(s, "vendorCode");
        a.referralCode = randomCode(6);
        a.created = System.currentTimeMillis();
        setPassword(a, password);
        for (String k : new String[]{"firstName", "lastName", "email", "religion", "cast"})
            if (notEmpty(str(s, k))) a.basic.addProperty(k, str(s, k));
        a.basic.addProperty("mobileNo", mobile);
        accounts.put(a.profileId, a);
        sendOtp(a, str(s, "hashKey"));
        return message("Registered; an OTP was sent to " + mobile);
    }

    public synchronized String authenticate(JsonObject login) {
        String user = str(login, "username"), password = str(login, "password");
        Account a = user == null ? null : byMobile(user);
        if (a == null && user != null) {
            for (Account o : accounts.values()) if (user.equalsIgnoreCase(o.email)) a = o;
        }
        if (a == null || password == null || !MessageDigest.isEqual(a.hash, hash(password, a.salt)))
            throw new ApiError(401, "Invalid mobile number or password");
        return newToken(a);
    }

    public synchronized void logout(String authorizationHeader) {
        tokens.remove(bearer(authorizationHeader));
    }

    public synchronized JsonObject resendOtp(String mobile) {
        sendOtp(registered(mobile), null);
        return message("OTP sent to " + mobile);
    }

    public synchronized JsonObject verifyOtp(String mobile, String otp) {
        Account a = registered(mobile);
        if (a.otp == null || a.otpUsed || !a.otp.equals(otp.trim()) || System.currentTimeMillis() - a.otpAt > OTP_VALID)
            throw new ApiError(400, "The OTP is wrong or has expired");
        a.otpUsed = true;
        a.mobileVerified = true;
        if (a.resetPending) {
            a.resetPending = false;
            a.resetVerifiedAt = System.currentTimeMillis();
        }
        return message("Mobile number verified");
    }

    public synchronized void resetPasswordInit(String mobile, String hashKey) {
        Account a = registered(mobile);
        a.resetPending = true;
        a.resetVerifiedAt = 0;
        sendOtp(a, hashKey);
    }

    public synchronized void resetPasswordFinish(JsonObject body) {
        Account a = registered(required(body, "mobile"));
        String password = required(body, "newPassword");
        if (a.resetVerifiedAt == 0 || System.currentTimeMillis() - a.resetVerifiedAt > RESET_VALID)
            throw new ApiError(400, "Verify the OTP sent to your mobile number first");
        a.resetVerifiedAt = 0;
        setPassword(a, password);
    }

    public synchronized JsonObject changePassword(String me, JsonObject body) {
        Account a = acc(me);
        String current = required(body, "currentPassword"), next = required(body, "newPassword");
        if (!MessageDigest.isEqual(a.hash, hash(current, a.salt))) throw new ApiError(400, "The current password is wrong");
        setPassword(a, next);
        return message("Password changed");
    }

    public synchronized JsonObject setLanguage(String me, String langKey) {
        if (!notEmpty(langKey)) throw new ApiError(400, "langkey is required");
        acc(me).langKey = langKey;
        return message("Language changed");
    }

    public synchronized JsonObject account(String me) {
        Account a = acc(me);
        JsonObject u = new JsonObject();
        u.addProperty("id", a.id);
        u.addProperty("profileId", a.profileId);
        u.addProperty("login", a.mobile);
        for (String k : new String[]{"firstName", "lastName", "religion", "cast"}) u.addProperty(k, str(a.basic, k));
        u.addProperty("email", email(a));
        u.addProperty("mobile", a.mobile);
        u.addProperty("mobileVerified", a.mobileVerified);
        u.addProperty("activated", true);
        u.addProperty("paid", a.paid);
        u.addProperty("langKey", a.langKey);
        if (!a.photos.isEmpty()) u.addProperty("imageUrl", url("files/" + a.photos.get(0)));
        u.addProperty("freeSub", false);
        u.addProperty("availedFreeSub", false);
        JsonObject flags = flags(a);
        for (Map.Entry<String, JsonElement> e : flags.entrySet()) u.add(e.getKey(), e.getValue());
        JsonObject social = a.sections.get("socialMedia");
        u.addProperty("showSocialMedia", social != null && social.has("showSocialMedia") && social.get("showSocialMedia").getAsBoolean());
        if (a.paid) {
            u.add("plan", plan(a.plan));
            u.addProperty("planStartDate", a.planStart);
            u.addProperty("planEndDate", a.planEnd);
        }
        u.addProperty("referralCode", a.referralCode);
        u.addProperty("createdDate", time(a.created));
        u.addProperty("verified", a.verified);
        u.addProperty("govtId", a.govtId);
        return u;
    }

    /** The sign-up/profile flags, each following what was saved. */
    private JsonObject flags(Account a) {
        JsonObject f = new JsonObject();
        JsonObject b = a.basic;
        f.addProperty("gen", has(b, "gender") && has(b, "dob"));
        f.addProperty("ast", has(b, "maritalStatus") && has(b, "motherTongue") && has(b, "horoScopeSign"));
        f.addProperty("pic", !a.photos.isEmpty());
        f.addProperty("per", has(b, "height") && has(b, "weight"));
        f.addProperty("edu", a.sections.containsKey("educational"));
        f.addProperty("fam", a.sections.containsKey("family"));
        f.addProperty("dsp", a.sections.containsKey("partner"));
        f.addProperty("socialMedia", a.sections.containsKey("socialMedia"));
        int done = 0;
        for (Map.Entry<String, JsonElement> e : f.entrySet()) if (e.getValue().getAsBoolean()) done++;
        f.addProperty("profileComplete", done == 8);
        return f;
    }

    private int percentComplete(Account a) {
        int done = 0;
        for (Map.Entry<String, JsonElement> e : flags(a).entrySet())
            if (!e.getKey().equals("profileComplete") && e.getValue().getAsBoolean()) done++;
        return done * 100 / 8;
    }

    // ------------------------------------------------------------------ profile sections

    /** POST and PUT profiles: the fields sent are merged into the stored basic details. */
    public synchronized JsonObject saveBasic(String me, JsonObject body) {
        Account a = acc(me);
        for (String k : new String[]{"id", "displayName", "age", "createdBy", "lastModifiedBy", "deleted"}) body.remove(k);
        merge(a.basic, body);
        return basic(a);
    }

    /** educational-details, family-details, desired-patners, social-medias (create or update). */
    public synchronized JsonObject saveSection(String me, String section, JsonObject body) {
        Account a = acc(me);
        JsonObject cur = a.sections.get(section);
        if (cur == null) {
            cur = new JsonObject();
            cur.addProperty("id", nextId++);
            a.sections.put(section, cur);
        }
        body.remove("id");
        merge(cur, body);
        return cur.deepCopy();
    }

    public synchronized JsonObject myProfile(String me) {
        Account a = acc(me);
        return profile(a, a);
    }

    /** Another user's full profile; opening it records a profile view. */
    public synchronized JsonObject viewProfile(String me, String profileId) {
        Account v = acc(me), t = acc(profileId);
        if (t != v) {
            Map<String, Long> seen = map(views, t.profileId);
            seen.remove(v.profileId);
            seen.put(v.profileId, System.currentTimeMillis());
        }
        return profile(t, v);
    }

    private JsonObject profile(Account t, Account viewer) {
        boolean own = t == viewer, open = own || viewer.paid;
        JsonObject p = new JsonObject();
        p.addProperty("profileId", t.profileId);
        p.addProperty("paid", t.paid);
        p.addProperty("verified", t.verified);
        p.addProperty("mobileVerified", t.mobileVerified);
        JsonObject basic = basic(t);
        if (!open) {
            basic.remove("mobileNo");
            basic.remove("email");
        }
        p.add("basic", basic);
        for (String k : SECTIONS) {
            JsonObject s = t.sections.get(k);
            p.add(k, s == null || (k.equals("socialMedia") && !open) ? new JsonObject() : s.deepCopy());
        }
        p.add("photos", photos(t, !own));
        p.add("userPhotos", photos(viewer, true));
        p.addProperty("profileCompletePercentage", String.valueOf(percentComplete(t)));
        p.add("connections", connection(t, viewer));
        p.add("shortlists", shortlist(viewer, t));
        p.add("matchProfile", criteria(t, viewer));
        return p;
    }

    private JsonObject basic(Account a) {
        JsonObject b = a.basic.deepCopy();
        b.addProperty("id", a.id);
        b.addProperty("displayName", displayName(a));
        Integer age = age(a);
        if (age != null) b.addProperty("age", String.valueOf(age));
        return b;
    }

    /** One list row (the app's ProfileDTO) as the viewer sees it; viewer may be null. */
    private JsonObject row(Account t, Account viewer) {
        JsonObject b = t.basic, edu = t.sections.get("educational");
        JsonObject r = new JsonObject();
        r.addProperty("profileId", t.profileId);
        r.addProperty("displayName", displayName(t));
        r.addProperty("firstName", str(b, "firstName"));
        r.addProperty("lastName", str(b, "lastName"));
        r.addProperty("age", age(t));
        r.addProperty("weight", number(str(b, "weight")));
        r.addProperty("height", number(str(b, "height")));
        for (String k : new String[]{"maritalStatus", "religion", "cast", "currentCity", "currentState"}) r.addProperty(k, str(b, k));
        r.addProperty("originCity", str(b, "belongsToCity"));
        r.addProperty("originState", str(b, "belongsToState"));
        if (edu != null) {
            r.addProperty("qualification", str(edu, "qualification"));
            r.addProperty("occupation", str(edu, "occupation"));
            r.addProperty("annualIncome", str(edu, "income"));
        }
        r.addProperty("paid", t.paid);
        r.addProperty("verified", t.verified);
        r.addProperty("mobileVerified", t.mobileVerified);
        r.add("photos", photos(t, true));
        r.add("connections", viewer == null ? new JsonObject() : connection(t, viewer));
        r.add("shortLists", viewer == null ? new JsonObject() : shortlist(viewer, t));
        if (viewer != null && (viewer.paid || viewer == t)) {
            JsonObject c = new JsonObject();
            c.addProperty("mobile", mobile(t));
            c.addProperty("email", email(t));
            r.add("contact", c);
        }
        return r;
    }

    private JsonObject photos(Account a, boolean placeholder) {
        List<String> names = new ArrayList<>(a.photos);
        String type = "UPLOADED";
        if (names.isEmpty() && placeholder) {
            names.add("placeholder.png");
            type = "DEFAULT";
        }
        JsonArray list = new JsonArray();
        for (String n : names) {
            JsonObject e = new JsonObject();
            e.addProperty("path", url("files/" + n));
            e.addProperty("type", type);
            e.addProperty("verified", false);
            list.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("faceImage", new JsonArray());
        o.add("small", list);
        o.add("medium", list.deepCopy());
        o.add("large", list.deepCopy());
        o.addProperty("verified", false);
        return o;
    }

    // ------------------------------------------------------------------ uploads and files

    public synchronized JsonArray addPhotos(String me, List<Blobs.Part> parts) {
        Account a = acc(me);
        if (parts.isEmpty()) throw new ApiError(400, "No photo was received");
        JsonArray out = new JsonArray();
        for (Blobs.Part part : parts) {
            long id = nextId++;
            String name = "photo-" + id + extension(part);
            files.put(name, new Blob(part.bytes, part.contentType));
            a.photos.add(name);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("path", url("files/" + name));
            o.addProperty("profilePic", a.photos.get(0).equals(name));
            o.addProperty("type", "UPLOADED");
            o.addProperty("verified", false);
            out.add(o);
        }
        return out;
    }

    public synchronized JsonObject addProof(String me, List<Blobs.Part> parts) {
        Account a = acc(me);
        if (parts.isEmpty()) throw new ApiError(400, "No document was received");
        Blobs.Part part = parts.get(0);
        String name = "proof-" + (nextId++) + extension(part);
        files.put(name, new Blob(part.bytes, part.contentType));
        a.govtId = url("files/" + name);
        a.verified = false;
        JsonObject m = message("Document received; verification is pending");
        m.addProperty("data", a.govtId);
        return m;
    }

    public synchronized JsonObject deletePhoto(String me, String photoUrl) {
        Account a = acc(me);
        for (String name : a.photos) {
            if (photoUrl.endsWith("/files/" + name)) {
                a.photos.remove(name);
                files.remove(name);
                return message("Photo deleted");
            }
        }
        throw new ApiError(404, "Photo not found");
    }

    /** A stored upload, or a generated solid-colour picture for placeholders, ads and plans. */
    public synchronized Blob file(String name) {
        Blob b = files.get(name);
        if (b == null && name.matches("placeholder\\.png|ad-\\d+\\.png|plan-\\d+\\.png")) {
            int colour = name.startsWith("placeholder") ? 0xB0BEC5 : name.startsWith("ad-") ? 0x3949AB : 0x00897B;
            b = new Blob(Blobs.png(240, 240, colour), "image/png");
            files.put(name, b);
        }
        return b;
    }

    public synchronized byte[] biodata(String me, String profileId) {
        Account v = acc(me), t = acc(profileId);
        JsonObject p = profile(t, v);
        List<String> lines = new ArrayList<>();
        lines.add("Biodata of " + displayName(t) + " (" + t.profileId + ")");
        lines.add("");
        for (String k : new String[]{"basic", "educational", "family"}) {
            for (Map.Entry<String, JsonElement> e : p.getAsJsonObject(k).entrySet()) {
                if (e.getKey().equals("id") || !e.getValue().isJsonPrimitive()) continue;
                String value = e.getValue().getAsString();
                if (value.isEmpty()) continue;
                lines.add(label(e.getKey()) + ": " + (value.equals("true") ? "Yes" : value.equals("false") ? "No" : value));
            }
        }
        return Blobs.pdf(lines);
    }

    // ------------------------------------------------------------------ lists of profiles

    public synchronized JsonArray bestMatches(String me, int page, int size) {
        Account v = acc(me);
        List<Account> list = candidates(v);
        Map<Account, Integer> score = new HashMap<>();
        for (Account t : list) score.put(t, matched(criteria(v, t)));
        list.sort(Comparator.comparing((Account t) -> -score.get(t)).thenComparing(t -> -t.created));
        return rows(list, v, page, size);
    }

    public synchronized JsonArray recent(String me, int page, int size) {
        Account v = acc(me);
        long since = System.currentTimeMillis() - data.get("recentDays").getAsLong() * 24 * 60 * MINUTE;
        List<Account> list = new ArrayList<>();
        for (Account t : candidates(v)) if (t.created >= since) list.add(t);
        return rows(list, v, page, size);
    }

    public synchronized JsonArray filtered(String me, String filter, int page, int size) {
        Account v = acc(me);
        JsonObject partner = v.sections.get("partner");
        Double[] ages = range(partner, "fromAge", "toAge"), heights = range(partner, "fromHeight", "toHeight");
        Integer myAge = age(v);
        if (ages == null && myAge != null) ages = new Double[]{myAge - 5.0, myAge + 5.0};
        List<Account> list = new ArrayList<>();
        for (Account t : candidates(v)) {
            boolean keep;
            switch (filter) {
                case "current_city":
                    keep = has(v.basic, "currentCity") && str(v.basic, "currentCity").equalsIgnoreCase(str(t.basic, "currentCity"));
                    break;
                case "belongs_to_city":
                    keep = has(v.basic, "belongsToCity") && str(v.basic, "belongsToCity").equalsIgnoreCase(str(t.basic, "belongsToCity"));
                    break;
                case "by_age":
                    keep = within(age(t) == null ? null : (double) age(t), ages);
                    break;
                case "by_height":
                    keep = within(number(str(t.basic, "height")), heights);
                    break;
                case "premium":
                    keep = t.paid;
                    break;
                case "photos":
                    keep = !t.photos.isEmpty();
                    break;
                default:
                    throw new ApiError(400, "Unknown filter: " + filter);
            }
            if (keep) list.add(t);
        }
        return rows(list, v, page, size);
    }

    /** basic-search: every non-empty criterion must hold (ages and heights as inclusive ranges). */
    public synchronized JsonArray search(String me, Map<String, String> q, int page, int size) {
        Account v = acc(me);
        String[][] exact = {{"maritalStatus", "maritalStatus"}, {"currentState", "currentState"}, {"currentCity", "currentCity"},
                {"belongsState", "belongsToState"}, {"belongsCity", "belongsToCity"}};
        Double minAge = positive(q.get("minAge")), maxAge = positive(q.get("maxAge"));
        Double minHeight = number(q.get("minHeight")), maxHeight = number(q.get("maxHeight"));
        List<Account> list = new ArrayList<>();
        for (Account t : candidates(v)) {
            boolean keep = true;
            for (String[] e : exact) {
                String want = q.get(e[0]);
                if (notEmpty(want) && !want.trim().equalsIgnoreCase(str(t.basic, e[1]))) keep = false;
            }
            String education = q.get("education");
            JsonObject edu = t.sections.get("educational");
            if (notEmpty(education) && (edu == null || !education.trim().equalsIgnoreCase(str(edu, "qualification")))) keep = false;
            Integer age = age(t);
            if ((minAge != null || maxAge != null) && !within(age == null ? null : (double) age, new Double[]{minAge, maxAge}))
                keep = false;
            if ((minHeight != null || maxHeight != null) && !within(number(str(t.basic, "height")), new Double[]{minHeight, maxHeight}))
                keep = false;
            if (keep) list.add(t);
        }
        return rows(list, v, page, size);
    }

    public synchronized JsonArray connected(String me, int page, int size) {
        return related(me, "ACCEPTED", null, page, size);
    }

    public synchronized JsonArray requests(String me, int page, int size) {
        return related(me, "SENT", "INCOMING", page, size);
    }

    public synchronized JsonArray sent(String me, int page, int size) {
        return related(me, "SENT", "OUTGOING", page, size);
    }

    public synchronized JsonArray rejected(String me, int page, int size) {
        return related(me, "REMOVED", "BY_OTHER", page, size);
    }

    public synchronized JsonArray viewedBy(String me, int page, int size) {
        Account v = acc(me);
        return rows(latestFirst(views.get(v.profileId)), v, page, size);
    }

    public synchronized JsonArray shortlisted(String me, int page, int size) {
        Account v = acc(me);
        return rows(latestFirst(shortlists.get(v.profileId)), v, page, size);
    }

    private JsonArray related(String me, String status, String side, int page, int size) {
        Account v = acc(me);
        List<Conn> list = new ArrayList<>();
        for (Conn c : conns.values()) {
            if (!status.equals(c.status) || !(c.from.equals(v.profileId) || c.to.equals(v.profileId))) continue;
            if ("INCOMING".equals(side) && !c.to.equals(v.profileId)) continue;
            if ("OUTGOING".equals(side) && !c.from.equals(v.profileId)) continue;
            if ("BY_OTHER".equals(side) && (c.rejectedBy == null || v.profileId.equals(c.rejectedBy))) continue;
            list.add(c);
        }
        list.sort((x, y) -> Long.compare(y.changed, x.changed));
        List<Account> others = new ArrayList<>();
        for (Conn c : list) others.add(accounts.get(c.from.equals(v.profileId) ? c.to : c.from));
        return rows(others, v, page, size);
    }

    private List<Account> latestFirst(Map<String, Long> byTime) {
        List<Account> out = new ArrayList<>();
        if (byTime != null) for (String id : byTime.keySet()) out.add(0, accounts.get(id));
        return out;
    }

    /** Everyone else of the other gender (anyone else while the viewer has no gender yet), newest first. */
    private List<Account> candidates(Account v) {
        String gender = str(v.basic, "gender");
        List<Account> out = new ArrayList<>();
        for (Account t : accounts.values()) {
            if (t == v || !has(t.basic, "gender")) continue;
            if (notEmpty(gender) && gender.equalsIgnoreCase(str(t.basic, "gender"))) continue;
            out.add(0, t);
        }
        return out;
    }

    private JsonArray rows(List<Account> list, Account viewer, int page, int size) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, page) * Math.max(1, size);
        for (int i = from; i < list.size() && i < from + Math.max(1, size); i++) out.add(row(list.get(i), viewer));
        return out;
    }

    /**
     * How candidate meets the partner preferences saved by owner: one entry per preference that is
     * set, as the app's MatchProfile.
     */
    private JsonArray criteria(Account owner, Account candidate) {
        JsonArray out = new JsonArray();
        JsonObject p = owner.sections.get("partner");
        if (p == null) return out;
        JsonObject b = candidate.basic, edu = candidate.sections.get("educational");
        Integer age = age(candidate);
        Double[] ages = range(p, "fromAge", "toAge"), heights = range(p, "fromHeight", "toHeight");
        if (ages != null)
            out.add(criterion("age", "Age", str(p, "fromAge") + " to " + str(p, "toAge") + " years", within(age == null ? null : (double) age, ages)));
        if (heights != null)
            out.add(criterion("height", "Height", str(p, "fromHeight") + " to " + str(p, "toHeight") + " cm", within(number(str(b, "height")), heights)));
        String[][] lists = {{"maritalStatus", "Marital Status", "maritalStatus"}, {"religion", "Religion", "religion"},
                {"motherTongue", "Mother Tongue", "motherTongue"}, {"diet", "Diet", "diet"},
                {"education", "Education", "qualification"}, {"occupation", "Occupation", "occupation"}, {"income", "Annual Income", "income"}};
        for (String[] l : lists) {
            String want = str(p, l[0]);
            if (!notEmpty(want)) continue;
            JsonObject source = l[2].equals("qualification") || l[2].equals("occupation") || l[2].equals("income") ? edu : b;
            String value = source == null ? null : str(source, l[2]);
            boolean match = false;
            for (String w : want.split("\\s*,\\s*")) if (w.equalsIgnoreCase(value)) match = true;
            out.add(criterion(l[0], l[1], want, match));
        }
        return out;
    }

    private static JsonObject criterion(String property, String label, String message, boolean match) {
        JsonObject o = new JsonObject();
        o.addProperty("property", property);
        o.addProperty("displayLabel", label);
        o.addProperty("displayMessage", message);
        o.addProperty("match", match);
        return o;
    }

    private static int matched(JsonArray criteria) {
        int n = 0;
        for (JsonElement e : criteria) if (e.getAsJsonObject().get("match").getAsBoolean()) n++;
        return n;
    }

    // ------------------------------------------------------------------ connections and shortlists

    public synchronized JsonObject connect(String me, JsonObject body) {
        Account v = acc(me), t = acc(required(body, "toProfileId"));
        if (t == v) throw new ApiError(400, "You cannot connect with your own profile");
        Conn c = conns.get(pair(v, t));
        if (c != null && ("SENT".equals(c.status) || "ACCEPTED".equals(c.status)))
            throw new ApiError(400, "A request or connection with this profile already exists");
        if (c == null) {
            c = new Conn();
            c.id = nextId++;
            conns.put(pair(v, t), c);
        }
        c.from = v.profileId;
        c.to = t.profileId;
        c.status = "SENT";
        c.rejectedBy = null;
        c.created = c.changed = System.currentTimeMillis();
        return connection(t, v);
    }

    public synchronized JsonObject accept(String me, String other) {
        Account v = acc(me), t = acc(other);
        Conn c = conns.get(pair(v, t));
        if (c == null || !"SENT".equals(c.status) || !c.to.equals(v.profileId))
            throw new ApiError(400, "There is no pending request from this profile");
        change(c, "ACCEPTED", null);
        return connection(t, v);
    }

    /** Declines a request (either side) or ends an accepted connection. */
    public synchronized JsonObject reject(String me, String other) {
        Account v = acc(me), t = acc(other);
        Conn c = conns.get(pair(v, t));
        if (c == null || !("SENT".equals(c.status) || "ACCEPTED".equals(c.status)))
            throw new ApiError(400, "There is no request or connection with this profile");
        change(c, "REMOVED", v.profileId);
        return connection(t, v);
    }

    /** Cancels my own pending request (the record goes); any other live connection is ended. */
    public synchronized JsonObject removeConnection(String me, String other) {
        Account v = acc(me), t = acc(other);
        Conn c = conns.get(pair(v, t));
        if (c != null && "SENT".equals(c.status) && c.from.equals(v.profileId)) {
            change(c, "REMOVED", null);
            JsonObject gone = connection(t, v);
            conns.remove(pair(v, t));
            return gone;
        }
        return reject(me, other);
    }

    private static void change(Conn c, String status, String by) {
        c.status = status;
        c.rejectedBy = by;
        c.changed = System.currentTimeMillis();
    }

    private JsonObject connection(Account t, Account viewer) {
        JsonObject o = new JsonObject();
        Conn c = conns.get(pair(t, viewer));
        if (c == null || t == viewer) return o;
        Account from = accounts.get(c.from), to = accounts.get(c.to);
        o.addProperty("id", c.id);
        o.addProperty("fromUserId", from.id);
        o.addProperty("toUserId", to.id);
        o.addProperty("fromProfileId", from.profileId);
        o.addProperty("toProfileId", to.profileId);
        o.addProperty("fromUserLogin", from.mobile);
        o.addProperty("toUserLogin", to.mobile);
        o.addProperty("createdBy", from.mobile);
        o.addProperty("createdDate", time(c.created));
        o.addProperty("lastModifiedDate", time(c.changed));
        o.addProperty("statusChangedDateTime", time(c.changed));
        o.addProperty("status", c.status);
        o.addProperty("type", from == viewer ? "OUTGOING" : "INCOMING");
        return o;
    }

    public synchronized JsonObject shortlist(String me, JsonObject body, boolean add) {
        Account v = acc(me), t = acc(required(body, "otherProfileId"));
        if (t == v) throw new ApiError(400, "You cannot shortlist your own profile");
        Map<String, Long> mine = map(shortlists, v.profileId);
        mine.remove(t.profileId);
        if (add) mine.put(t.profileId, System.currentTimeMillis());
        return shortlist(v, t);
    }

    private JsonObject shortlist(Account owner, Account other) {
        Map<String, Long> mine = shortlists.get(owner.profileId);
        Long at = mine == null ? null : mine.get(other.profileId);
        JsonObject o = new JsonObject();
        o.addProperty("ownerProfileId", owner.profileId);
        o.addProperty("ownerUserId", owner.id);
        o.addProperty("ownerUserLogin", owner.mobile);
        o.addProperty("otherProfileId", other.profileId);
        o.addProperty("otherUserId", other.id);
        o.addProperty("otherUserLogin", other.mobile);
        o.addProperty("shortList", at != null);
        if (at != null) {
            o.addProperty("shortlistedOn", time(at));
            o.addProperty("createdDate", time(at));
            o.addProperty("createdBy", owner.mobile);
        }
        return o;
    }

    public synchronized JsonObject contactView(String me, JsonObject body) {
        Account v = acc(me), t = acc(required(body, "toProfileId"));
        if (!v.paid) throw new ApiError(402, "Upgrade to a paid plan to see contact details");
        JsonObject seen = new JsonObject();
        seen.addProperty("viewer", v.profileId);
        seen.addProperty("viewed", t.profileId);
        seen.addProperty("time", time(System.currentTimeMillis()));
        contactViews.add(seen);
        JsonObject o = new JsonObject();
        o.addProperty("toProfileId", t.profileId);
        o.addProperty("email", email(t));
        o.addProperty("mobile", mobile(t));
        return o;
    }

    // ------------------------------------------------------------------ plans, payments, ads

    public synchronized JsonArray plans(int page, int size) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("plans"))
            if (e.getAsJsonObject().get("active").getAsBoolean()) list.add(plan(e.getAsJsonObject()));
        return page(list, page, size);
    }

    public synchronized JsonArray ads(int page, int size) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject().deepCopy();
            if (!ad.get("active").getAsBoolean()) continue;
            ad.addProperty("image", url(has(ad, "image") ? str(ad, "image") : "files/ad-" + str(ad, "id") + ".png"));
            list.add(ad);
        }
        list.sort(Comparator.comparing((JsonObject ad) -> ad.get("sequence").getAsLong()));
        return page(list, page, size);
    }

    public synchronized JsonObject createPayment(String me, long planId) {
        acc(me);
        JsonObject plan = null;
        for (JsonElement e : data.getAsJsonArray("plans"))
            if (e.getAsJsonObject().get("id").getAsLong() == planId && e.getAsJsonObject().get("active").getAsBoolean())
                plan = e.getAsJsonObject();
        if (plan == null) throw new ApiError(404, "Plan not found");
        Payment p = new Payment();
        p.id = "pay" + randomCode(12);
        p.owner = me;
        p.plan = plan;
        p.status = "NEW";
        payments.put(p.id, p);
        return payment(p);
    }

    public synchronized JsonObject createOrder(String me, String paymentId) {
        Payment p = payment(me, paymentId);
        p.orderId = "order_" + randomCode(14);
        p.status = "ORDER_CREATED";
        return payment(p);
    }

    public synchronized JsonObject applyCoupon(String me, String paymentId, String code) {
        Payment p = payment(me, paymentId);
        JsonObject c = coupon(code);
        if (c == null) throw new ApiError(400, "This coupon code is not valid");
        p.coupon = str(c, "code");
        p.orderId = null;
        return payment(p);
    }

    public synchronized JsonObject removeCoupon(String me, String paymentId, String code) {
        Payment p = payment(me, paymentId);
        p.coupon = null;
        p.orderId = null;
        return payment(p);
    }

    /** Payment authorization always refuses: no payment completes here and the user stays unpaid. */
    public synchronized JsonObject authorize(String me, JsonObject body) {
        acc(me);
        String order = str(body, "razorpayOrderId");
        for (Payment p : payments.values()) if (p.owner.equals(me) && p.orderId != null && p.orderId.equals(order)) p.status = "FAILED";
        System.out.println("[stub] payment authorization refused for " + me + " (order " + order + ")");
        throw new ApiError(402, "The payment could not be confirmed; your plan is unchanged");
    }

    private Payment payment(String me, String paymentId) {
        acc(me);
        Payment p = payments.get(paymentId);
        if (p == null || !p.owner.equals(me)) throw new ApiError(404, "Payment not found");
        return p;
    }

    private JsonObject coupon(String code) {
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("active").getAsBoolean() && code != null && str(c, "code").equalsIgnoreCase(code.trim())) return c;
        }
        return null;
    }

    /** The app's PaymentDTO: rupee figures for taxes and discount, the total in paise. */
    private JsonObject payment(Payment p) {
        JsonObject tax = data.getAsJsonObject("tax");
        BigDecimal hundred = BigDecimal.valueOf(100);
        BigDecimal subtotal = p.plan.get("price").getAsBigDecimal().subtract(p.plan.get("discountPrice").getAsBigDecimal()).max(BigDecimal.ZERO);
        BigDecimal promo = BigDecimal.ZERO;
        JsonObject c = p.coupon == null ? null : coupon(p.coupon);
        if (c != null && c.has("percent")) {
            promo = subtotal.multiply(c.get("percent").getAsBigDecimal()).divide(hundred, 2, RoundingMode.HALF_UP);
            if (c.has("maxDiscount")) promo = promo.min(c.get("maxDiscount").getAsBigDecimal());
        } else if (c != null && c.has("flat")) {
            promo = c.get("flat").getAsBigDecimal();
        }
        promo = promo.min(subtotal).setScale(2, RoundingMode.HALF_UP);
        BigDecimal taxable = subtotal.subtract(promo);
        BigDecimal cgst = taxable.multiply(tax.get("cgstPercent").getAsBigDecimal()).divide(hundred, 2, RoundingMode.HALF_UP);
        BigDecimal sgst = taxable.multiply(tax.get("sgstPercent").getAsBigDecimal()).divide(hundred, 2, RoundingMode.HALF_UP);
        Account a = acc(p.owner);
        JsonObject o = new JsonObject();
        o.addProperty("paymentId", p.id);
        o.addProperty("amount", taxable.add(cgst).add(sgst).multiply(hundred).setScale(0, RoundingMode.HALF_UP));
        o.addProperty("CGST", cgst);
        o.addProperty("SGST", sgst);
        o.addProperty("promocodeDiscount", promo);
        JsonObject merchant = data.getAsJsonObject("merchant");
        o.addProperty("name", str(merchant, "name"));
        if (merchant.has("theme")) o.add("theme", merchant.get("theme").deepCopy());
        o.addProperty("description", str(p.plan, "planName") + " plan, " + str(p.plan, "duration") + " months");
        o.addProperty("orderId", p.orderId);
        JsonObject prefill = new JsonObject();
        prefill.addProperty("email", email(a));
        prefill.addProperty("mobile", a.mobile);
        prefill.addProperty("name", displayName(a));
        o.add("prefill", prefill);
        return o;
    }

    private JsonObject plan(JsonObject plan) {
        JsonObject o = plan.deepCopy();
        o.addProperty("image", url(has(o, "image") ? str(o, "image") : "files/plan-" + str(o, "id") + ".png"));
        return o;
    }

    // ------------------------------------------------------------------ enquiries, devices, reference data

    public synchronized JsonObject enquiry(String me, JsonObject body) {
        Account a = acc(me);
        long ad = body.has("advertisementId") ? body.get("advertisementId").getAsLong() : -1;
        boolean known = false;
        for (JsonElement e : data.getAsJsonArray("ads")) known |= e.getAsJsonObject().get("id").getAsLong() == ad;
        if (!known) throw new ApiError(404, "Advertisement not found");
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId++);
        o.addProperty("advertisementId", ad);
        o.addProperty("message", required(body, "message"));
        o.addProperty("userId", a.id);
        o.addProperty("userLogin", a.mobile);
        enquiries.add(o);
        return o.deepCopy();
    }

    public synchronized JsonObject deviceDetails(String me, JsonObject body) {
        Account a = acc(me);
        String key = a.profileId + "|" + str(body, "deviceId");
        JsonObject old = devices.get(key);
        body.addProperty("id", old != null ? old.get("id").getAsLong() : nextId++);
        body.addProperty("userId", a.id);
        body.addProperty("userLogin", a.mobile);
        devices.put(key, body);
        return body.deepCopy();
    }

    public synchronized JsonObject global() {
        JsonObject g = new JsonObject();
        for (String k : new String[]{"educations", "motherTongues", "occupations"}) g.add(k, data.get(k).deepCopy());
        g.add("religions", keys(data.getAsJsonObject("religions")));
        g.add("states", keys(data.getAsJsonObject("states")));
        return g;
    }

    public synchronized JsonObject enums() {
        return data.getAsJsonObject("enums").deepCopy();
    }

    public synchronized JsonArray casts(String religion) {
        return lookup(data.getAsJsonObject("religions"), religion);
    }

    public synchronized JsonArray cities(String state) {
        return lookup(data.getAsJsonObject("states"), state);
    }

    public synchronized JsonObject appUpdate() {
        return data.getAsJsonObject("appUpdate").deepCopy();
    }

    /** Sets the version the app-update check answers (tests only); returns the previous answer. */
    public synchronized JsonObject setAppUpdate(String appversion, boolean forceUpdate) {
        JsonObject before = appUpdate();
        data.getAsJsonObject("appUpdate").addProperty("appversion", appversion);
        data.getAsJsonObject("appUpdate").addProperty("forceUpdate", forceUpdate);
        return before;
    }

    /** The device details the user's app has sent, one entry per device. */
    public synchronized List<JsonObject> devicesOf(String profileId) {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : devices.entrySet())
            if (e.getKey().startsWith(acc(profileId).profileId + "|")) out.add(e.getValue().deepCopy());
        return out;
    }

    // ------------------------------------------------------------------ contract used by ChatHub

    public synchronized String profileIdForToken(String authorizationHeader) {
        String id = tokens.get(bearer(authorizationHeader));
        return id != null && accounts.containsKey(id) ? id : null;
    }

    /** A profile in the app's ProfileDTO shape (no viewer-specific fields), or null. */
    public synchronized JsonObject profileJson(String profileId) {
        Account a = find(profileId);
        return a == null ? null : row(a, null);
    }

    public synchronized String displayName(String profileId) {
        Account a = find(profileId);
        return a == null ? null : displayName(a);
    }

    public synchronized boolean isPaid(String profileId) {
        Account a = find(profileId);
        return a != null && a.paid;
    }

    public synchronized List<String> connectedProfileIds(String profileId) {
        List<String> out = new ArrayList<>();
        for (Conn c : conns.values()) {
            if (!"ACCEPTED".equals(c.status)) continue;
            if (c.from.equalsIgnoreCase(profileId)) out.add(c.to);
            else if (c.to.equalsIgnoreCase(profileId)) out.add(c.from);
        }
        return out;
    }

    public synchronized boolean isRejected(String profileIdA, String profileIdB) {
        Account a = find(profileIdA), b = find(profileIdB);
        if (a == null || b == null) return false;
        Conn c = conns.get(pair(a, b));
        return c != null && "REMOVED".equals(c.status);
    }

    // ------------------------------------------------------------------ helpers for tests (set up state without the app)

    /** Registers a user and fills every sign-up step (with one photo); returns the profileId. */
    public synchronized String registerUser(String first, String last, String mobile, String email, String password, String gender) {
        JsonObject religions = data.getAsJsonObject("religions"), states = data.getAsJsonObject("states"), enums = data.getAsJsonObject("enums");
        String religion = religions.keySet().iterator().next(), state = states.keySet().iterator().next();
        JsonObject s = new JsonObject();
        s.addProperty("firstName", first);
        s.addProperty("lastName", last);
        s.addProperty("mobile", mobile);
        s.addProperty("email", email);
        s.addProperty("password", password);
        s.addProperty("religion", religion);
        s.addProperty("cast", religions.getAsJsonArray(religion).get(0).getAsString());
        register(s);
        Account a = byMobile(mobile);
        a.mobileVerified = true;
        boolean male = "Male".equalsIgnoreCase(gender);
        Calendar dob = Calendar.getInstance();
        dob.add(Calendar.YEAR, male ? -28 : -25);
        String city = states.getAsJsonArray(state).get(0).getAsString();
        String[][] basic = {{"gender", gender}, {"dob", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(dob.getTime())},
                {"createdFor", first(enums, "createdFor")}, {"maritalStatus", first(enums, "maritalStatus")},
                {"motherTongue", first(enums, "motherTongues")}, {"horoScopeSign", first(enums, "horoscopes")},
                {"height", male ? "175.26" : "160.02"}, {"weight", male ? "70" : "55"}, {"diet", first(enums, "eatingHabits")},
                {"currentState", state}, {"currentCity", city}, {"belongsToState", state}, {"belongsToCity", city}};
        for (String[] kv : basic) a.basic.addProperty(kv[0], kv[1]);
        JsonObject edu = new JsonObject();
        edu.addProperty("qualification", data.getAsJsonArray("educations").get(5).getAsString());
        edu.addProperty("occupation", data.getAsJsonArray("occupations").get(2).getAsString());
        edu.addProperty("income", first(enums, "income"));
        JsonObject family = new JsonObject();
        family.addProperty("fatherName", "Father of " + first);
        family.addProperty("motherName", "Mother of " + first);
        JsonObject partner = new JsonObject();
        partner.addProperty("fromAge", male ? "21" : "25");
        partner.addProperty("toAge", male ? "30" : "35");
        JsonObject social = new JsonObject();
        social.addProperty("showSocialMedia", false);
        JsonObject[] sections = {edu, family, partner, social};
        for (int i = 0; i < SECTIONS.length; i++) {
            sections[i].addProperty("id", nextId++);
            a.sections.put(SECTIONS[i], sections[i]);
        }
        String photo = "photo-" + (nextId++) + ".png";
        files.put(photo, new Blob(Blobs.png(240, 240, male ? 0x5C6BC0 : 0xEC407A), "image/png"));
        a.photos.add(photo);
        return a.profileId;
    }

    /** A fresh bearer token for the user with this mobile number (a login without the password). */
    public synchronized String tokenFor(String mobile) {
        return newToken(registered(mobile));
    }

    public synchronized String lastOtp(String mobile) {
        Account a = byMobile(mobile);
        return a == null ? null : a.otp;
    }

    /** The enquiries this user has sent, oldest first. */
    public synchronized List<JsonObject> enquiries(String profileId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : enquiries) if (e.get("userId").getAsLong() == acc(profileId).id) out.add(e.deepCopy());
        return out;
    }

    /** Makes a user paid (first active plan, from today) or unpaid; only tests call this. */
    public synchronized void setPaid(String profileId, boolean paid) {
        Account a = acc(profileId);
        a.paid = paid;
        a.plan = null;
        a.planStart = a.planEnd = null;
        if (paid) {
            a.plan = data.getAsJsonArray("plans").get(0).getAsJsonObject();
            Calendar c = Calendar.getInstance();
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            a.planStart = day.format(c.getTime());
            c.add(Calendar.MONTH, a.plan.get("duration").getAsInt());
            a.planEnd = day.format(c.getTime());
        }
    }

    /**
     * Sets the state of the user's ID document, which the app's contact-details gate reads:
     * "VERIFIED", "PENDING" (uploaded, not yet checked) or "NONE". A document is made up if needed.
     */
    public synchronized void setDocumentVerified(String profileId, String state) {
        Account a = acc(profileId);
        if (!state.equals("VERIFIED") && !state.equals("PENDING") && !state.equals("NONE"))
            throw new IllegalArgumentException("state must be VERIFIED, PENDING or NONE");
        a.verified = state.equals("VERIFIED");
        if (state.equals("NONE")) {
            a.govtId = null;
        } else if (a.govtId == null) {
            String name = "proof-" + (nextId++) + ".png";
            files.put(name, new Blob(Blobs.png(320, 200, 0xFFB300), "image/png"));
            a.govtId = url("files/" + name);
        }
    }

    // ------------------------------------------------------------------ small helpers

    private Account find(String profileId) {
        return profileId == null ? null : accounts.get(profileId.trim().toUpperCase(Locale.ENGLISH));
    }

    private Account acc(String profileId) {
        Account a = find(profileId);
        if (a == null) throw new ApiError(404, "Profile not found");
        return a;
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) if (a.mobile.equals(mobile == null ? null : mobile.trim())) return a;
        return null;
    }

    private Account registered(String mobile) {
        Account a = byMobile(mobile);
        if (a == null) throw new ApiError(400, "This mobile number is not registered");
        return a;
    }

    private void sendOtp(Account a, String hashKey) {
        a.otp = String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000));
        a.otpAt = System.currentTimeMillis();
        a.otpUsed = false;
        System.out.println("[stub] OTP for " + a.mobile + ": " + a.otp + (notEmpty(hashKey) ? "  (app hash " + hashKey + ")" : ""));
    }

    private String newToken(Account a) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), a.profileId);
        return sb.toString();
    }

    private static String bearer(String header) {
        if (header == null) return "";
        String h = header.trim();
        return h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : h;
    }

    private void setPassword(Account a, String password) {
        a.salt = new byte[16];
        random.nextBytes(a.salt);
        a.hash = hash(password, a.salt);
    }

    private static byte[] hash(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomCode(int length) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    private static String pair(Account a, Account b) {
        return a.profileId.compareTo(b.profileId) < 0 ? a.profileId + "|" + b.profileId : b.profileId + "|" + a.profileId;
    }

    private static Map<String, Long> map(Map<String, Map<String, Long>> outer, String key) {
        Map<String, Long> m = outer.get(key);
        if (m == null) outer.put(key, m = new LinkedHashMap<>());
        return m;
    }

    private static String displayName(Account a) {
        String first = str(a.basic, "firstName"), last = str(a.basic, "lastName");
        return ((first == null ? "" : first) + (notEmpty(last) ? " " + last.charAt(0) + "." : "")).trim();
    }

    private static String email(Account a) {
        return has(a.basic, "email") ? str(a.basic, "email") : a.email;
    }

    private static String mobile(Account a) {
        return has(a.basic, "mobileNo") ? str(a.basic, "mobileNo") : a.mobile;
    }

    private static Integer age(Account a) {
        String dob = str(a.basic, "dob");
        if (!notEmpty(dob)) return null;
        try {
            Calendar birth = Calendar.getInstance(), now = Calendar.getInstance();
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dob));
            int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) years--;
            return years;
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date(millis));
    }

    private String url(String relative) {
        return relative.startsWith("http://") || relative.startsWith("https://") ? relative : baseUrl + relative;
    }

    private static String extension(Blobs.Part part) {
        String n = part.filename == null ? "" : part.filename;
        int dot = n.lastIndexOf('.');
        if (dot >= 0 && n.length() - dot <= 5) return n.substring(dot).toLowerCase(Locale.ENGLISH);
        return part.contentType.contains("png") ? ".png" : part.contentType.contains("pdf") ? ".pdf" : ".jpg";
    }

    private static String label(String key) {
        String words = key.replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase(Locale.ENGLISH);
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    private static void merge(JsonObject target, JsonObject source) {
        for (Map.Entry<String, JsonElement> e : source.entrySet())
            if (!e.getValue().isJsonNull()) target.add(e.getKey(), e.getValue().deepCopy());
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String required(JsonObject o, String key) {
        String v = str(o, key);
        if (!notEmpty(v)) throw new ApiError(400, key + " is required");
        return v.trim();
    }

    private static boolean has(JsonObject o, String key) {
        return notEmpty(str(o, key));
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }

    private static String first(JsonObject o, String key) {
        return o.getAsJsonArray(key).get(0).getAsString();
    }

    /** The leading number of a text such as "167.64" or "70 Kg", or null. */
    private static Double number(String s) {
        if (s == null) return null;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*(\\d+(\\.\\d+)?)").matcher(s);
        return m.find() ? Double.valueOf(m.group(1)) : null;
    }

    private static Double positive(String s) {
        Double d = number(s);
        return d == null || d <= 0 ? null : d;
    }

    private static Double[] range(JsonObject o, String from, String to) {
        Double a = o == null ? null : number(str(o, from)), b = o == null ? null : number(str(o, to));
        return a == null && b == null ? null : new Double[]{a, b};
    }

    private static boolean within(Double value, Double[] range) {
        if (range == null) return value != null;
        if (value == null) return false;
        return (range[0] == null || value >= range[0] - 0.5) && (range[1] == null || value <= range[1] + 0.5);
    }

    private static JsonArray keys(JsonObject o) {
        JsonArray a = new JsonArray();
        for (String k : o.keySet()) a.add(k);
        return a;
    }

    private static JsonArray lookup(JsonObject o, String key) {
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().equalsIgnoreCase(key == null ? "" : key.trim())) return e.getValue().getAsJsonArray().deepCopy();
        return new JsonArray();
    }

    private static JsonArray page(List<JsonObject> list, int page, int size) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, page) * Math.max(1, size);
        for (int i = from; i < list.size() && i < from + Math.max(1, size); i++) out.add(list.get(i));
        return out;
    }
}
