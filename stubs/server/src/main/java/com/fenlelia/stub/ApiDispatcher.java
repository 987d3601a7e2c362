/*
 * Part of the stand-in for the app's backend (written for this project; not the real server).
 * Routes every request: /api/... to one handler per endpoint the app calls (paths and query names
 * exactly as the app's ApiInterface has them), /api/private-chat/... and /ws-chat/websocket to
 * ChatHub, and /files/... to stored uploads and generated pictures. Success is 200/201 with a JSON
 * body; errors are {"title": "..."} with a non-2xx status, 401 for a missing or unknown token.
 */
package com.fenlelia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class ApiDispatcher extends Dispatcher {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store;
    private final ChatHub chat;

    public ApiDispatcher(Store store, ChatHub chat) {
        this.store = store;
        this.chat = chat;
    }

    /** One request: its path below /api/ (decoded segments), query and, once known, the caller. */
    private static final class Req {
        final RecordedRequest raw;
        final HttpUrl url;
        final String path;
        final List<String> seg;
        String me;

        Req(RecordedRequest raw, HttpUrl url, List<String> seg) {
            this.raw = raw;
            this.url = url;
            this.seg = seg;
            this.path = String.join("/", seg);
        }

        String q(String name) {
            String v = url.queryParameter(name);
            return v == null ? "" : v;
        }

        int qi(String name, int fallback) {
            try {
                return Integer.parseInt(q(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        int page() {
            return qi("page", 0);
        }

        int size() {
            return qi("size", 10);
        }

        String text() {
            return raw.getBody().clone().readUtf8();
        }

        JsonElement json() {
            String t = text();
            if (t.trim().isEmpty()) throw new Store.ApiError(400, "A request body is required");
            return JsonParser.parseString(t);
        }

        JsonObject obj() {
            JsonElement e = json();
            if (!e.isJsonObject()) throw new Store.ApiError(400, "A JSON object is required");
            return e.getAsJsonObject();
        }

        List<Blobs.Part> parts() {
            return Blobs.multipart(raw.getHeader("Content-Type"), raw.getBody().clone().readByteArray());
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        if (url == null) return error(400, "Bad request");
        List<String> all = url.pathSegments();
        try {
            if (url.encodedPath().equals("/ws-chat/websocket")) return chat.upgrade(request);
            if (all.size() == 2 && all.get(0).equals("files") && request.getMethod().equals("GET")) return file(all.get(1));
            if (all.size() < 2 || !all.get(0).equals("api")) return error(404, "Not found: " + url.encodedPath());
            Req r = new Req(request, url, all.subList(1, all.size()));
            MockResponse open = open(r);
            if (open != null) return open;
            r.me = store.profileIdForToken(request.getHeader("Authorization"));
            if (r.me == null) return error(401, "Login is required");
            if (r.path.startsWith("private-chat/")) return chat.handleRest(request, r.me);
            MockResponse res = authenticated(r);
            return res != null ? res : error(404, "Not found: " + request.getMethod() + " " + url.encodedPath());
        } catch (Store.ApiError e) {
            return error(e.status, e.getMessage());
        } catch (JsonParseException | IllegalStateException | NumberFormatException | UnsupportedOperationException e) {
            return error(400, "The request could not be read: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return error(500, "Internal error: " + e);
        }
    }

    /** Endpoints callable without a token. */
    private MockResponse open(Req r) {
        String m = r.raw.getMethod(), p = r.path;
        if (m.equals("POST") && p.equals("register")) return register(r);
        if (m.equals("POST") && p.equals("authenticate")) return authenticate(r);
        if (m.equals("POST") && p.equals("otp/resend/")) return resendOtp(r);
        if (m.equals("POST") && p.equals("otp/verify/")) return verifyOtp(r);
        if (m.equals("POST") && p.startsWith("account/reset-password/mobile/init/") && r.seg.size() == 5) return resetPasswordInit(r);
        if (m.equals("POST") && p.equals("account/reset-password/mobile/finish")) return resetPasswordFinish(r);
        if (m.equals("GET") && p.equals("open/enmus")) return enums(r);
        if (m.equals("GET") && p.startsWith("open/casts/") && r.seg.size() == 3) return casts(r);
        if (m.equals("GET") && p.equals("global")) return global(r);
        if (m.equals("GET") && p.startsWith("cities/") && r.seg.size() == 2) return cities(r);
        return null;
    }

    private MockResponse authenticated(Req r) {
        String m = r.raw.getMethod(), p = r.path;
        int n = r.seg.size();
        switch (m + " " + p) {
            case "GET account": return account(r);
            case "GET user/profile": return myProfile(r);
            case "POST account/logout": return logout(r);
            case "PUT users/language": return changeLanguage(r);
            case "POST account/change-password": return changePassword(r);
            case "POST profiles": return createBasic(r);
            case "PUT profiles": return updateBasic(r);
            case "POST educational-details": return section(r, "educational", true);
            case "PUT educational-details": return section(r, "educational", false);
            case "POST family-details": return section(r, "family", true);
            case "PUT family-details": return section(r, "family", false);
            case "POST desired-patners": return section(r, "partner", true);
            case "PUT desired-patners": return section(r, "partner", false);
            case "POST social-medias": return section(r, "socialMedia", true);
            case "PUT social-medias": return section(r, "socialMedia", false);
            case "POST upload/photos": return uploadPhotos(r);
            case "POST users/upload/proof": return uploadProof(r);
            case "DELETE profile-photos": return deletePhoto(r);
            case "GET v1/ad": return ads(r);
            case "GET v1/profile/matches/web": return bestMatches(r);
            case "GET v1/profile/matches/web/filter": return matchesFilter(r);
            case "GET v1/profile/recent": return recentJoins(r);
            case "GET basic-search": return basicSearch(r);
            case "GET v1/profile/connection": return connected(r);
            case "GET v1/profile/request": return requests(r);
            case "GET v1/profile/request/sent": return requestsSent(r);
            case "GET v1/profile/connection/reject": return rejected(r);
            case "GET v1/profile/view": return viewedBy(r);
            case "GET v1/profile/shortlists": return shortlisted(r);
            case "POST connections": return connect(r);
            case "PUT connections/accept": return accept(r);
            case "PUT connections/reject": return reject(r);
            case "PUT connections/remove": return removeConnection(r);
            case "POST shortlists": return shortlist(r);
            case "POST remove/shortlists": return removeShortlist(r);
            case "GET plans": return allPlans(r);
            case "GET v1/plans": return plansPage(r);
            case "POST payments": return createPayment(r);
            case "POST payments/authorize": return authorizePayment(r);
            case "POST enquiries": return enquiry(r);
            case "POST contact-views": return contactView(r);
            case "POST device-details": return deviceDetails(r);
            case "GET apps/update": return appUpdate(r);
            default: break;
        }
        if (m.equals("GET") && p.startsWith("user/profiles/") && n == 3) return profileById(r);
        if (m.equals("PUT") && p.startsWith("payments/order/") && n == 3) return createOrder(r);
        if (m.equals("PUT") && p.startsWith("payments/apply/coupon/") && n == 4) return applyCoupon(r);
        if (m.equals("PUT") && p.startsWith("payments/remove/coupon/") && n == 4) return removeCoupon(r);
        if (m.equals("GET") && p.startsWith("profile/biodata/") && n == 3) return biodata(r);
        return null;
    }

    // ------------------------------------------------------------------ open endpoints

    private MockResponse register(Req r) {
        return json(201, store.register(r.obj()));
    }

    private MockResponse authenticate(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("id_token", store.authenticate(r.obj()));
        return json(200, o);
    }

    private MockResponse resendOtp(Req r) {
        return json(200, store.resendOtp(r.q("mobile")));
    }

    private MockResponse verifyOtp(Req r) {
        return json(200, store.verifyOtp(r.q("mobile"), r.q("otp")));
    }

    /** The mobile number is the bare-number body. */
    private MockResponse resetPasswordInit(Req r) {
        JsonElement body = r.json();
        if (!body.isJsonPrimitive()) throw new Store.ApiError(400, "The body must be the mobile number");
        store.resetPasswordInit(body.getAsString(), r.seg.get(4));
        return json(200, new JsonObject());
    }

    private MockResponse resetPasswordFinish(Req r) {
        store.resetPasswordFinish(r.obj());
        return json(200, new JsonObject());
    }

    private MockResponse enums(Req r) {
        return json(200, store.enums());
    }

    private MockResponse casts(Req r) {
        return json(200, store.casts(r.seg.get(2)));
    }

    private MockResponse global(Req r) {
        return json(200, store.global());
    }

    private MockResponse cities(Req r) {
        return json(200, store.cities(r.seg.get(1)));
    }

    // ------------------------------------------------------------------ account

    private MockResponse account(Req r) {
        return json(200, store.account(r.me));
    }

    private MockResponse myProfile(Req r) {
        return json(200, store.myProfile(r.me));
    }

    private MockResponse logout(Req r) {
        store.logout(r.raw.getHeader("Authorization"));
        JsonObject o = new JsonObject();
        o.addProperty("message", "Logged out");
        return json(200, o);
    }

    private MockResponse changeLanguage(Req r) {
        return json(200, store.setLanguage(r.me, r.q("langkey")));
    }

    private MockResponse changePassword(Req r) {
        return json(200, store.changePassword(r.me, r.obj()));
    }

    // ------------------------------------------------------------------ profile sections and uploads

    private MockResponse createBasic(Req r) {
        return json(201, store.saveBasic(r.me, r.obj()));
    }

    private MockResponse updateBasic(Req r) {
        return json(200, store.saveBasic(r.me, r.obj()));
    }

    /** educational-details, family-details, desired-patners and social-medias, POST and PUT. */
    private MockResponse section(Req r, String section, boolean create) {
        return json(create ? 201 : 200, store.saveSection(r.me, section, r.obj()));
    }

    private MockResponse profileById(Req r) {
        return json(200, store.viewProfile(r.me, r.seg.get(2)));
    }

    private MockResponse uploadPhotos(Req r) {
        return json(201, store.addPhotos(r.me, r.parts()));
    }

    private MockResponse uploadProof(Req r) {
        return json(201, store.addProof(r.me, r.parts()));
    }

    private MockResponse deletePhoto(Req r) {
        return json(200, store.deletePhoto(r.me, r.q("url")));
    }

    private MockResponse biodata(Req r) {
        String id = r.seg.get(2);
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/pdf")
                .setHeader("Content-Disposition", "attachment; filename=\"biodata-" + id + ".pdf\"")
                .setBody(new Buffer().write(store.biodata(r.me, id)));
    }

    private MockResponse file(String name) {
        Store.Blob b = store.file(name);
        if (b == null) return error(404, "File not found");
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", b.type).setBody(new Buffer().write(b.bytes));
    }

    // ------------------------------------------------------------------ profile lists

    private MockResponse bestMatches(Req r) {
        return json(200, store.bestMatches(r.me, r.page(), r.size()));
    }

    private MockResponse matchesFilter(Req r) {
        return json(200, store.filtered(r.me, r.q("filter"), r.page(), r.size()));
    }

    private MockResponse recentJoins(Req r) {
        return json(200, store.recent(r.me, r.page(), r.size()));
    }

    private MockResponse basicSearch(Req r) {
        Map<String, String> q = new HashMap<>();
        for (String k : new String[]{"maritalStatus", "education", "currentState", "currentCity", "belongsState", "belongsCity",
                "minAge", "maxAge", "minHeight", "maxHeight"}) q.put(k, r.q(k));
        return json(200, store.search(r.me, q, r.page(), r.size()));
    }

    private MockResponse connected(Req r) {
        return json(200, store.connected(r.me, r.page(), r.size()));
    }

    private MockResponse requests(Req r) {
        return json(200, store.requests(r.me, r.page(), r.size()));
    }

    private MockResponse requestsSent(Req r) {
        return json(200, store.sent(r.me, r.page(), r.size()));
    }

    private MockResponse rejected(Req r) {
        return json(200, store.rejected(r.me, r.page(), r.size()));
    }

    private MockResponse viewedBy(Req r) {
        return json(200, store.viewedBy(r.me, r.page(), r.size()));
    }

    private MockResponse shortlisted(Req r) {
        return json(200, store.shortlisted(r.me, r.page(), r.size()));
    }

    // ------------------------------------------------------------------ connections, shortlists, contacts

    private MockResponse connect(Req r) {
        return json(201, store.connect(r.me, r.obj()));
    }

    private MockResponse accept(Req r) {
        return json(200, store.accept(r.me, r.q("profileId")));
    }

    private MockResponse reject(Req r) {
        return json(200, store.reject(r.me, r.q("profileId")));
    }

    private MockResponse removeConnection(Req r) {
        return json(200, store.removeConnection(r.me, r.q("profileId")));
    }

    private MockResponse shortlist(Req r) {
        return json(201, store.shortlist(r.me, r.obj(), true));
    }

    private MockResponse removeShortlist(Req r) {
        return json(200, store.shortlist(r.me, r.obj(), false));
    }

    private MockResponse contactView(Req r) {
        return json(200, store.contactView(r.me, r.obj()));
    }

    // ------------------------------------------------------------------ plans and payments

    private MockResponse allPlans(Req r) {
        return json(200, store.plans(0, Integer.MAX_VALUE));
    }

    private MockResponse plansPage(Req r) {
        return json(200, store.plans(r.page(), r.size()));
    }

    /** The plan id is the bare-number body. */
    private MockResponse createPayment(Req r) {
        JsonElement body = r.json();
        if (!body.isJsonPrimitive()) throw new Store.ApiError(400, "The body must be the plan id");
        return json(201, store.createPayment(r.me, body.getAsLong()));
    }

    private MockResponse authorizePayment(Req r) {
        return json(200, store.authorize(r.me, r.obj()));
    }

    private MockResponse createOrder(Req r) {
        return json(200, store.createOrder(r.me, r.seg.get(2)));
    }

    private MockResponse applyCoupon(Req r) {
        return json(200, store.applyCoupon(r.me, r.seg.get(3), r.q("coupon")));
    }

    private MockResponse removeCoupon(Req r) {
        return json(200, store.removeCoupon(r.me, r.seg.get(3), r.q("coupon")));
    }

    // ------------------------------------------------------------------ the rest

    private MockResponse ads(Req r) {
        return json(200, store.ads(r.page(), r.size()));
    }

    private MockResponse enquiry(Req r) {
        return json(201, store.enquiry(r.me, r.obj()));
    }

    private MockResponse deviceDetails(Req r) {
        return json(201, store.deviceDetails(r.me, r.obj()));
    }

    private MockResponse appUpdate(Req r) {
        return json(200, store.appUpdate());
    }

    // ------------------------------------------------------------------ responses

    static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(body));
    }

    static MockResponse error(int code, String title) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("status", code);
        return json(code, o);
    }
}
