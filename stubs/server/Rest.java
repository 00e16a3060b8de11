// Stand-in for the taxi back end's REST service under {web_server_url}api/ (Login, Account, Calls,
// Drivers, Vehicles, Messages, Pois, Server, Payments), answering in the BaseResult envelope
// {"result":{"resultCode",...},"response":{...}} from the in-memory Store.
package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.Server.Req;
import server.Server.Res;
import server.Store.Account;
import server.Store.Call;
import server.Store.Driver;
import server.Store.Stage;

import static server.Server.map;
import static server.Server.num;
import static server.Server.str;

final class Rest {
    private Rest() {}

    static Res ok(Object response) {
        return Server.json(map("result", map("resultCode", 0, "result", "OK", "msg", "", "resType", "", "tokenExpiresIn", 0), "response", response));
    }

    static Res fail(int code, String text) {
        return Server.json(map("result", map("resultCode", code, "result", text, "msg", text, "resType", "", "tokenExpiresIn", 0)));
    }

    static Res updated(int n) {
        return n > 0 ? ok(map("recsUpdated", n)) : fail(5, "Nothing to update");
    }

    static Res handle(Req r) {
        String[] seg = r.path.substring(5).split("/");
        String what = (seg[0] + "/" + (seg.length > 1 ? seg[1] : "")).toLowerCase(Locale.US);
        String arg = seg.length > 2 ? Server.decode(seg[2]) : "";
        JsonObject b = r.json();
        switch (what) {
            case "login/login": return login(b);
            case "account/register": return register(b);
            case "account/forget": return forget(arg);
        }
        Account a = Store.byToken(r.auth);
        if (a == null) return fail(3, "Invalid token");
        switch (what) {
            case "account/update": return update(a, b);
            case "account/acceptgdpr": a.gdprAccepted = true; return updated(1);
            case "calls/register": return registerCall(a, b);
            case "calls/getinfo": return getInfo(a, b);
            case "calls/cost": return cost(b);
            case "calls/cancel": return cancel(a, b);
            case "calls/list": return list(a, b);
            case "calls/removecallhist": return removeHist(a, b);
            case "calls/resultsforselectdriver": return resultsForSelect(a, b);
            case "calls/selectdriver": return selectDriver(a, b);
            case "drivers/info": return driverInfo(Server.toInt(arg, -1));
            case "drivers/getdriverincallinfo": return driverInCall(a, b);
            case "drivers/getdriversfromcall": return driversFromCall(a, Server.toInt(arg, -1));
            case "drivers/markeddrivers": return markedDrivers(a);
            case "drivers/markdriver": return Store.mark(a, (int) num(b, -1, "driverId"), (int) num(b, -1, "markType"), str(b, "alias"), str(b, "comments")) ? updated(1) : fail(13, "Driver not found");
            case "drivers/rate": return rate(a, b);
            case "vehicles/nearby": return nearBy(b);
            case "messages/list": return messages(a);
            case "messages/markusermsgs": return updated(Store.markRead(a, Server.ints(b, "messageIDs")));
            case "messages/send": return send(a, str(b, "taxiNo"), str(b, "messageToSend"));
            case "pois/get": return pois(a);
            case "pois/set": return setPoi(a, b);
            case "pois/delete": return updated(a.pois.remove((long) Server.toInt(arg, -1)) != null ? 1 : 0);
            case "server/centers18300": return ok(map("serverAreas", Pages.centres()));
            case "payments/paymentinfo": return ok(paymentInfo(a, Server.toInt(arg, -1)));
            default: return fail(12, "Not supported: " + r.path);
        }
    }

    // ---- login and account ----

    static Res login(JsonObject b) {
        Account a = Store.account(str(b, "prefix"), str(b, "phone"));
        if (a == null || !a.passMd5.equalsIgnoreCase(str(b, "pass"))) return fail(6, "Invalid credentials");
        switch (a.loginState) {
            case "pending": return fail(7, "Registration pending validation");
            case "phone in use": return fail(8, "Phone in use");
            case "blocked": return fail(9, "Phone blocked");
            case "unavailable": return fail(2, "Database error");
        }
        if (!str(b, "lang").isEmpty()) a.lang = str(b, "lang");
        a.pushId = str(b, "pushIdGcm");
        String token = Store.login(a);
        return ok(map("token", token, "tokenRefresh", Store.login(a), "info", userInfo(a)));
    }

    static Map<String, Object> userInfo(Account a) {
        return map("userID", a.id, "email", a.email, "pass", a.passMd5, "firstname", a.fname, "surname", a.sname,
                "address", a.address, "city", a.city, "country", a.country, "mobile", a.mobile, "serverId", 1,
                "activated", true, "distanceUnits", "k", "currency", "EUR", "countryCode", a.prefix, "validationState", 1,
                "promoCode", a.promoCode, "gdprUrl", Pages.gdprUrl(a), "gdprAccepted", a.gdprAccepted,
                "allowCallsForSelectDrivers", true, "allowCallsForFavorDrivers", true);
    }

    static Res register(JsonObject b) {
        String mobile = Store.digits(str(b, "mobilePhone", "mobile")), prefix = Store.digits(str(b, "countryCode"));
        if (mobile.isEmpty() || prefix.isEmpty()) return fail(4, "Mobile phone required");
        if (Store.account(prefix, mobile) != null) return fail(8, "Phone already registered");
        String promo = str(b, "promoCode");
        if (!promo.isEmpty() && Store.byPromo(promo) == null) return fail(10, "Invalid promo code");
        Account a = new Account();
        a.prefix = prefix;
        a.mobile = mobile;
        a.email = str(b, "email");
        a.fname = str(b, "firstname");
        a.sname = str(b, "surname");
        a.country = str(b, "country");
        a.lang = str(b, "lang");
        a.referrer = str(b, "referrerId");
        String pass = Store.register(a);
        if (!promo.isEmpty()) Store.byPromo(promo).pointsTotal += 20;
        boolean code = (int) num(b, 0, "responseType") == 2;
        return ok(map("passCode", pass, "clientActivationMethod", code ? "CODE" : "SMS"));
    }

    /** Three modes, told apart by what the app sends: a new mobile, a new password, or names. */
    static Res update(Account a, JsonObject b) {
        if (b.has("serverId") && (int) num(b, 0, "serverId") != 1) return fail(4, "Unknown server");
        String mobile = Store.digits(str(b, "mobilePhone"));
        if (!mobile.isEmpty()) {
            String prefix = Store.digits(str(b, "countryCode"));
            Account other = Store.account(prefix, mobile);
            if (other != null && other != a) return fail(8, "Phone already registered");
            a.mobile = mobile;
            a.prefix = prefix.isEmpty() ? a.prefix : prefix;
            if (!str(b, "country").isEmpty()) a.country = str(b, "country");
            return ok(map("clientActivationMethod", "SMS", "recsUpdated", 1, "requiresLogout", true, "newPassCode", ""));
        }
        if (str(b, "firstname").isEmpty() && !str(b, "userPass").isEmpty()) {
            a.passMd5 = str(b, "userPass").toLowerCase(Locale.US);
        } else {
            a.email = str(b, "email");
            a.fname = str(b, "firstname");
            a.sname = str(b, "surname");
        }
        return ok(map("clientActivationMethod", "SMS", "recsUpdated", 1, "requiresLogout", false, "newPassCode", ""));
    }

    static Res forget(String phone) {
        Account a = Store.accountByMobile(phone);
        if (a == null) return fail(13, "Mobile not found");
        String pass = Store.newPassword();
        a.passMd5 = Server.hash("MD5", pass);
        Store.sendSms(a, "Your new password is " + pass);
        return ok(map("passCode", "", "clientActivationMethod", "SMS"));
    }

    // ---- calls ----

    /** Booking time from an epoch in ms or from a date text in one of the forms the app writes. */
    static long parseWhen(long ts, String d) {
        if (ts > 0) return ts;
        for (String p : new String[]{"yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm"}) {
            try {
                return new SimpleDateFormat(p, Locale.US).parse(d).getTime();
            } catch (java.text.ParseException e) {
                // next pattern
            }
        }
        return 0;
    }

    /** A new call, a booking for later, or (with appID) a change of an existing booking. */
    static Res registerCall(Account a, JsonObject b) {
        double lat = num(b, 0, "latitude"), lng = num(b, 0, "longitude");
        if (lat == 0 && lng == 0) return fail(4, "No pickup position");
        int appId = (int) num(b, -1, "appID");
        Call c = appId > 0 ? Store.call(appId, a) : Store.newCall(a, lat, lng);
        if (c == null || appId > 0 && !Store.waiting(c)) return fail(13, "Appointment not found");
        c.lat = lat;
        c.lng = lng;
        int roadNo = (int) num(b, 0, "roadNo");
        c.address = (str(b, "roadName") + (roadNo > 0 ? " " + roadNo : "")).trim();
        c.city = str(b, "municipality");
        c.dest = str(b, "destination");
        c.destLat = num(b, 0, "destLatitude");
        c.destLng = num(b, 0, "destLongitude");
        c.comments = str(b, "comments");
        c.vehType = (int) num(b, -1, "vehType");
        c.drvType = (int) num(b, 0, "driverType", "drvType");
        c.costEstimated = num(b, 0, "CostEstimated");
        c.payMethod = (int) num(b, 1, "paymentMethod");
        c.select = (int) num(b, 0, "resultType") == 1;
        c.favOnly = (int) num(b, 0, "callType") == 2;
        Store.schedule(c, parseWhen((long) num(b, 0, "callTimeStamp"), str(b, "callDate")));
        return ok(map("id", c.id, "isReservation", c.reservation));
    }

    static String callState(Call c) {
        switch (c.stage) {
            case PENDING: return "0";
            case CANCELLED: return "30";
            case NO_CARS: return "20";
            default: return "10";
        }
    }

    static String driverState(Call c) {
        switch (c.stage) {
            case ASSIGNED: return "1";
            case ARRIVED: return "2";
            case ON_BOARD: return "3";
            case FINISHED: return "9";
            default: return "0";
        }
    }

    static Map<String, Object> callInfo(Call c) {
        String received = Store.date(c.created, "yyyy-MM-dd'T'HH:mm:ss");
        return map("callID", Store.waiting(c) ? -1 : c.id, "parentCallID", -1, "reservationID", c.reservation ? c.id : -1,
                "receivedTimeStamp", c.created, "reservationTimeStamp", c.reservation ? c.when : null, "callStatus", callState(c),
                "reservationStatus", !c.reservation ? "-1" : c.stage == Stage.CANCELLED ? "30" : Store.waiting(c) ? "0" : "10",
                "driverId", c.driver != null ? c.driver.id : -1, "taxiNo", c.driver != null ? String.valueOf(c.driver.taxiNo) : "",
                "vehType", Math.max(0, c.vehType), "driverStatus", driverState(c), "cost", c.stage == Stage.FINISHED ? c.cost : c.costEstimated,
                "currency", "EUR", "pickupAddress", c.address, "pickupLat", c.lat, "pickupLng", c.lng,
                "destination", c.dest, "destLat", c.destLat, "destLng", c.destLng, "comments", c.comments,
                "paymentMethod", String.valueOf(c.payMethod), "ratingDriver", c.ratingDriver, "ratingRide", c.ratingRide,
                "paymentStatus", c.paymentStatus, "receivedDate", received,
                "reservationDate", c.reservation ? Store.date(c.when, "yyyy-MM-dd'T'HH:mm:ss") : null);
    }

    /** A pending call is answered after a second, as the app polls again at once. */
    static Res getInfo(Account a, JsonObject b) {
        List<Object> out = new ArrayList<>();
        boolean pending = false;
        java.util.Set<Integer> ids = new java.util.LinkedHashSet<>(Server.ints(b, "callIds"));
        ids.addAll(Server.ints(b, "appIds"));
        for (int id : ids) {
            if (id <= 0) continue;
            Call c = Store.call(id, a);
            if (c == null) {
                out.add(map("callID", id, "callStatus", "-2"));
                continue;
            }
            pending |= c.stage == Stage.PENDING && !Store.waiting(c);
            out.add(callInfo(c));
        }
        if (pending) sleep(1000);
        return ok(map("callsInfo", out));
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static Res cost(JsonObject b) {
        double km = num(b, 0, "distance");
        if (km <= 0) km = Store.km(num(b, 0, "startLat"), num(b, 0, "startLng"), num(b, 0, "endLat"), num(b, 0, "endLng")) * 1.3;
        return ok(map("cost", Store.tariff(km), "currency", "EUR"));
    }

    static Res cancel(Account a, JsonObject b) {
        int id = (int) num(b, -1, "callId");
        if (id <= 0) id = (int) num(b, -1, "appId");
        Call c = Store.call(id, a);
        if (c == null) return fail(13, "Call not found");
        if (!str(b, "comments").isEmpty()) c.comments = str(b, "comments");
        return Store.cancel(c) ? ok(map("actionResult", "0")) : fail(14, "The call can no longer be cancelled");
    }

    static Res list(Account a, JsonObject b) {
        boolean reservations = "true".equals(str(b, "returnReservations"));
        List<Object> out = new ArrayList<>();
        for (Call c : Store.callsOf(a, reservations, (int) num(b, 100, "maxResults"))) out.add(callInfo(c));
        return ok(map("calls", out));
    }

    static Res removeHist(Account a, JsonObject b) {
        int n = 0;
        for (int id : Server.ints(b, "callIds")) {
            Call c = Store.call(id, a);
            if (c != null && !c.removed) {
                c.removed = true;
                n++;
            }
        }
        return updated(n);
    }

    /** Offers the free taxis near the pickup once the call is two seconds old. */
    static Res resultsForSelect(Account a, JsonObject b) {
        List<Integer> ids = Server.ints(b, "callIds");
        Call c = ids.isEmpty() ? null : Store.call(ids.get(0), a);
        if (c == null) return fail(13, "Call not found");
        c.select = true;
        boolean completed = System.currentTimeMillis() - c.created >= 2000 || c.stage != Stage.PENDING;
        List<Object> drivers = new ArrayList<>();
        if (completed && c.stage == Stage.PENDING)
            for (Store.Spot s : Store.near(c.lat, c.lng, c.vehType, c.drvType)) if (drivers.size() < 3) {
                Map<String, Object> d = driver(s.d, c); // the candidates' pictures are paths under web_server_url, as the selection screens read them
                d.put("driverImageUrl", Pages.driverImage(s.d));
                d.put("taxiImageUrl", Pages.taxiImage(s.d));
                drivers.add(d);
            }
        return ok(map("completed", completed, "drivers", drivers));
    }

    static Res selectDriver(Account a, JsonObject b) {
        Call c = Store.call((int) num(b, -1, "callId"), a);
        if (c == null || c.stage != Stage.PENDING) return fail(13, "Call not found or no longer waiting");
        if ((int) num(b, 0, "action") != 0) return Store.cancel(c) ? ok(null) : fail(14, "Cannot cancel");
        Driver d = Store.driver((int) num(b, -1, "driverId"));
        return d != null && Store.assign(c, d) ? ok(null) : fail(14, "Driver not available");
    }

    // ---- drivers ----

    static Map<String, Object> driver(Driver d, Call c) {
        String web = Server.web();
        return map("driverId", d.id, "firstname", d.first, "lastname", d.last, "taxiNo", d.taxiNo,
                "driverImageUrl", web + Pages.driverImage(d), "taxiImageUrl", web + Pages.taxiImage(d),
                "carMake", d.make, "taxiModel", d.model, "rating", d.avg(0), "isMan", d.man, "smoker", (d.flags & 1) == 0,
                "packages", d.vehType == 2, "pets", (d.flags & 2) != 0, "creditCard", (d.flags & 4) != 0, "acceptChecks", false,
                "avgRateDrv", d.avg(0), "avgRateTaxi", d.avg(1), "disableRating", false,
                "rateForSpecificCall", c != null && c.ratingDriver != null ? c.ratingDriver : -1);
    }

    static Res driverInfo(int id) {
        Driver d = Store.driver(id);
        return d == null ? fail(13, "Driver not found") : ok(map("driver", driver(d, null), "licNo", d.plate));
    }

    /** Position of the taxi of a call, with its path to the pickup while it is coming. */
    static Map<String, Object> location(Call c) {
        double[] p = Store.position(c);
        double[][] path = c.stage == Stage.ASSIGNED ? new double[][]{p, {c.lat, c.lng}} : new double[][]{p};
        double km = Store.km(p[0], p[1], c.lat, c.lng);
        return map("date", Store.date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), "taxiNo", c.driver.taxiNo,
                "driverID", c.driver.id, "lat", p[0], "lng", p[1], "heading", 0, "timeStamp", System.currentTimeMillis(),
                "valid", true, "vehicleStatus", 1, "fake", false, "vehType", c.driver.vehType, "polyline", Server.polyline(path),
                "phoneNumber", c.driver.phone, "eta", Math.max(0, (int) (km * 1.3 / 30 * 3600)), "distance", (int) (km * 1000));
    }

    static Res driverInCall(Account a, JsonObject b) {
        List<Object> calls = new ArrayList<>(), locations = new ArrayList<>();
        for (int id : Server.ints(b, "callIds")) {
            Call c = Store.call(id, a);
            if (c == null || c.driver == null) continue;
            calls.add(map("callId", c.id, "parentCallId", -1, "callStatus", callState(c), "driverStatus", driverState(c), "driverId", c.driver.id));
            locations.add(location(c));
        }
        return ok(map("calls", calls, "locations", locations));
    }

    static Res driversFromCall(Account a, int callId) {
        Call c = Store.call(callId, a);
        if (c == null) return fail(13, "Call not found");
        List<Object> out = new ArrayList<>();
        if (c.driver != null) out.add(driver(c.driver, c));
        return ok(map("driverInfos", out));
    }

    static Res markedDrivers(Account a) {
        List<Object> out = new ArrayList<>();
        for (Store.Mark m : a.marks.values())
            out.add(map("id", m.id, "markType", String.valueOf(m.type), "driverId", m.driver.id, "firstName", m.driver.first,
                    "lastName", m.driver.last, "taxiNo", m.driver.taxiNo, "taxiShift", " ", "comments", m.comments, "alias", m.alias));
        return ok(map("drivers", out));
    }

    static Res rate(Account a, JsonObject b) {
        Call c = Store.call((int) num(b, -1, "callId"), a);
        if (c == null || c.driver == null) return fail(13, "Call not found");
        if (!str(b, "comments").isEmpty()) c.comments = str(b, "comments");
        return Store.rate(c, num(b, 0, "rate"), num(b, 0, "rateTaxi")) ? updated(1) : fail(5, "Already rated");
    }

    // ---- vehicles ----

    static Res nearBy(JsonObject b) {
        double lat = num(b, 0, "lat"), lng = num(b, 0, "lng");
        List<Object> locations = new ArrayList<>();
        for (Store.Spot s : Store.near(lat, lng, (int) num(b, -1, "vehType"), 0))
            locations.add(map("date", Store.date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), "taxiNo", s.d.taxiNo,
                    "driverID", s.d.id, "lat", s.lat, "lng", s.lng, "heading", s.heading, "timeStamp", System.currentTimeMillis(),
                    "valid", true, "vehicleStatus", 0, "fake", false, "vehType", s.d.vehType, "polyline", "",
                    "phoneNumber", "", "eta", s.eta, "distance", (int) (s.km * 1000)));
        Map<String, Object> res = map("locations", locations);
        if ("true".equals(str(b, "returnVehTypes"))) {
            String lang = str(b, "lang");
            List<Object> types = new ArrayList<>();
            for (String[] t : Store.VEH_TYPES)
                types.add(map("id", Integer.parseInt(t[0]), "desc", t[1], "descLang", lang.startsWith("el") ? t[2] : t[1],
                        "imageUrl", Server.web() + "Images/vehtype_" + t[0] + ".png", "pickerUrl", Server.web() + "Images/vehtype_" + t[0] + ".png",
                        "areasAllow", new int[]{1}, "areasReject", new int[0]));
            double[] box = Pages.area(lat, lng);
            res.put("vehicleTypes", map("vehicleTypes", types, "areas", List.of(map("id", 1, "name", "Service area", "area", Pages.areaPolyline(box))),
                    "minLat", box[0], "maxLat", box[1], "minLng", box[2], "maxLng", box[3]));
        }
        return ok(res);
    }

    // ---- messages, favourites, payments ----

    static Res messages(Account a) {
        List<Object> out = new ArrayList<>();
        for (Store.Msg m : Store.unread(a))
            out.add(map("id", m.id, "sendTimeStamp", m.time, "msgType", 0, "sender", m.sender, "msgText", m.text,
                    "taxis", m.taxis, "callId", m.callId, "msgCategory", 0));
        return ok(map("msgs", out));
    }

    /** A message from the user to the driver of one of the user's current calls. */
    static Res send(Account a, String taxis, String text) {
        Call c = Store.activeCall(a, taxis);
        if (c == null || text.isEmpty()) return fail(13, "No driver to send to");
        Store.writeToDriver(c.driver.taxiNo, text);
        return updated(1);
    }

    static Res pois(Account a) {
        List<Object> out = new ArrayList<>();
        for (Store.Poi p : a.pois.values())
            out.add(map("id", p.id, "lat", p.lat, "lng", p.lng, "description", p.descr, "address", p.address,
                    "categoryId", p.category, "creationTimeStamp", p.created));
        return ok(map("poi", out));
    }

    static Res setPoi(Account a, JsonObject b) {
        double lat = num(b, 0, "lat"), lng = num(b, 0, "lng");
        if (lat == 0 && lng == 0) return fail(4, "No position");
        Store.savePoi(a, (long) num(b, -1, "id"), lat, lng, str(b, "description", "descr", "name"), str(b, "address"), (int) num(b, 2, "categoryId", "category"));
        return updated(1);
    }

    /**
     * Payment info of a trip: its cost while unpaid, or -1 when there is nothing to pay. Without card
     * payments (Server.setCardPayments) there is no payments site, no card pay type and no Pair & Pay.
     */
    static Map<String, Object> paymentInfo(Account a, int tripId) {
        Call c = tripId > 0 ? Store.call(tripId, a) : null;
        double cost = c != null && c.stage == Stage.FINISHED && c.paymentStatus == 0 ? c.cost : -1;
        boolean cards = Server.cardPayments;
        List<Object> types = new ArrayList<>(List.of(map("id", 1, "drvType", 0, "desc", "Cash", "payInApp", false)));
        if (cards) types.add(map("id", 2, "drvType", 4, "desc", "Card in the app", "payInApp", true));
        return map("cost", cost, "paymentsURL", cards ? Server.web() + "payments" : "", "method", c != null ? String.valueOf(c.payMethod) : "1",
                "area", "Service area", "supportsPairAndPay", cards, "paytypes", types);
    }
}
