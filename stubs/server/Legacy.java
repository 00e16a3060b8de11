// Stand-in for the taxi back end's legacy pages: client.aspx (calltype=serv_info, loginV2,
// registerV2, updateV2, delete, gdpr, call&tp=..., rate, centers_json, poi_*, driver_msg_*, and the
// calltype=call_v2 JSON POSTs), UserDriverFav.aspx, Campains.aspx and payments.aspx, answering
// from the same in-memory Store as the REST service.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.Server.Req;
import server.Server.Res;
import server.Store.Account;
import server.Store.Call;
import server.Store.Driver;
import server.Store.Stage;

import static server.Server.json;
import static server.Server.map;
import static server.Server.str;
import static server.Server.text;

final class Legacy {
    private Legacy() {}

    static final Map<String, Object> BAD_TOKEN = map("resultCode", 3, "error_code", 3, "result", "ERROR invalid token",
            "Result", "ERROR invalid token", "status", "ERROR invalid token", "response", 0);

    /** Null when the path is not one of the legacy pages. */
    static Res handle(Req r, String path) {
        if (path.endsWith("/client.aspx")) return client(r);
        if (path.equals("/userdriverfav.aspx")) return driverFav(r);
        if (path.equals("/campains.aspx")) return campaigns(r);
        if (path.equals("/payments.aspx")) return payments(r);
        return null;
    }

    static Res client(Req r) {
        String type = r.p("calltype").toLowerCase(Locale.US);
        switch (type) {
            case "serv_info":
            case "serv_grp_info": return json(map("ServerInfo", Pages.settings(r)));
            case "loginv2": return login(r);
            case "registerv2": return register(r);
        }
        JsonObject b = r.json();
        Account a = Store.byToken(type.equals("call_v2") ? str(b, "token").isEmpty() ? r.p("token") : Server.decode(str(b, "token")) : r.p("token"));
        if (a == null) return type.equals("rate") || type.equals("call") && Arrays.asList("cc", "ca", "pay", "msg").contains(r.p("tp")) ? text(200, "ERROR invalid token") : json(BAD_TOKEN);
        switch (type) {
            case "updatev2": return update(a, r);
            case "delete": Store.delete(a); return json(map("result", "OK", "RecsAffected", 1));
            case "gdpr": a.gdprAccepted = "1".equals(r.p("accepted")); return json(map("resultCode", 0, "result", "OK"));
            case "call": return call(a, r);
            case "call_v2": return callV2(a, b);
            case "rate": return rate(a, r);
            case "centers_json": return json(map("resultCode", 0, "Centers", Pages.centres()));
            case "poi_get": return pois(a);
            case "poi_set": return json(map("resultCode", 0, "result", "OK", "id", Store.savePoi(a, Server.toInt(r.p("id"), -1),
                    r.pInt("lat", 0) / 1e6, r.pInt("lng", 0) / 1e6, r.p("descr"), r.p("address"), r.pInt("category", 2)).id));
            case "poi_del": return json(map("resultCode", 0, "result", "OK", "recsUpdated", a.pois.remove((long) r.pInt("id", -1)) != null ? 1 : 0));
            case "driver_msg_get": return messages(a);
            case "driver_msg_mark_read": {
                List<Integer> ids = new ArrayList<>();
                for (String id : r.p("msgids").split(",")) ids.add(Server.toInt(id, -1));
                return json(map("resultCode", 0, "result", "OK", "RecsAffected", Store.markRead(a, ids)));
            }
            default: return json(map("resultCode", 4, "result", "ERROR unknown calltype " + type));
        }
    }

    // ---- account ----

    static Map<String, Object> info(Account a) {
        return map("userID", a.id, "fname", a.fname, "sname", a.sname, "email", a.email, "mobile", a.mobile, "address", a.address,
                "city", a.city, "country", a.country, "countryCode", a.prefix, "pass", a.passMd5, "DistanceUnits", "k",
                "Currency", "EUR", "promoCode", a.promoCode, "allow_calls_for_select_drivers", true,
                "allow_calls_for_favor_drivers", true, "GDPR_Accepted", a.gdprAccepted, "GDPR_URL", Pages.gdprUrl(a));
    }

    static Res login(Req r) {
        Account a = Store.account(r.p("prefix"), r.p("phone"));
        if (a == null || !a.passMd5.equalsIgnoreCase(r.p("pass"))) return json(map("resultCode", -3, "result", "Invalid credentials"));
        switch (a.loginState) {
            case "pending": return json(map("resultCode", -2, "result", "Registration pending validation"));
            case "phone in use": return json(map("resultCode", -1, "result", "Phone in use"));
            case "blocked": return json(map("resultCode", 1, "result", "Phone blocked"));
            case "unavailable": return json(map("resultCode", 2, "result", "Database error"));
        }
        if (!r.p("lang").isEmpty()) a.lang = r.p("lang");
        a.pushId = r.p("gcm");
        return json(map("resultCode", 0, "result", "OK", "token", Store.login(a), "info", info(a)));
    }

    /** Checks the md5 the app signs the request with before creating the account. */
    static Res register(Req r) {
        String check = Server.hash("MD5", "RIDEAPP:" + r.p("email") + r.p("fname") + r.p("sname") + r.p("cnty") + r.p("cntyCode")
                + r.p("mobile") + r.p("dev") + r.p("lang") + r.p("refID") + ":check");
        if (!check.equalsIgnoreCase(r.p("check"))) return json(map("resultCode", 4, "result", "ERROR bad check"));
        String prefix = Store.digits(r.p("cntyCode")), mobile = Store.digits(r.p("mobile"));
        if (mobile.isEmpty() || prefix.isEmpty()) return json(map("resultCode", 4, "result", "ERROR mobile required"));
        if (Store.account(prefix, mobile) != null) return json(map("resultCode", -1, "result", "Phone already registered"));
        String promo = r.p("promoCode");
        if (!promo.isEmpty() && Store.byPromo(promo) == null) return json(map("resultCode", 10, "result", "Invalid promo code"));
        Account a = new Account();
        a.prefix = prefix;
        a.mobile = mobile;
        a.email = r.p("email");
        a.fname = r.p("fname");
        a.sname = r.p("sname");
        a.address = r.p("add");
        a.city = r.p("city");
        a.country = r.p("cnty");
        a.lang = r.p("lang");
        a.referrer = r.p("refID");
        String pass = Store.register(a);
        if (!promo.isEmpty()) Store.byPromo(promo).pointsTotal += 20;
        boolean code = "2".equals(r.p("responsetype"));
        return json(map("resultCode", 0, "result", "OK", "passCode", pass, "ClientActivationMethod", code ? "CODE" : "SMS"));
    }

    static Res update(Account a, Req r) {
        if (!r.p("mobile").isEmpty()) {
            String prefix = Store.digits(r.p("cntyCode")), mobile = Store.digits(r.p("mobile"));
            Account other = Store.account(prefix, mobile);
            if (other != null && other != a) return json(map("resultCode", -1, "result", "Phone already registered"));
            a.mobile = mobile;
            if (!prefix.isEmpty()) a.prefix = prefix;
            if (!r.p("cnty").isEmpty()) a.country = r.p("cnty");
        } else if (r.p("fname").isEmpty() && !r.p("pass").isEmpty()) {
            a.passMd5 = r.p("pass").toLowerCase(Locale.US);
        } else {
            a.email = r.p("email");
            a.fname = r.p("fname");
            a.sname = r.p("sname");
        }
        return json(map("resultCode", 0, "result", "OK"));
    }

    // ---- calltype=call&tp=... ----

    static Res call(Account a, Req r) {
        switch (r.p("tp")) {
            case "near_json": return near(r);
            case "cost_json": return cost(r);
            case "cr_json": return callResults(a, r);
            case "gp_json": return positions(a, r);
            case "cc": {
                Call c = Store.call(r.pInt("CallID", -1), a);
                if (c != null && !r.p("comments").isEmpty()) c.comments = r.p("comments");
                return text(200, c != null && Store.cancel(c) ? "OK" : "ERROR");
            }
            case "ca": {
                Call c = Store.call(r.pInt("aid", -1), a);
                return text(200, c != null && c.reservation && Store.cancel(c) ? "OK" : "ERROR");
            }
            case "lc": return list(a, r.pInt("top", 10));
            case "ci_json": return callDetails(a, r);
            case "msg": {
                Call c = Store.activeCall(a, r.p("taxi"));
                if (c == null || r.p("msg").isEmpty()) return text(200, "ERROR no driver to send to");
                for (String taxi : r.p("taxi").split(",")) Store.writeToDriver(Server.toInt(taxi, -1), r.p("msg"));
                return text(200, "OK");
            }
            case "pay": {
                Call c = Store.call(r.pInt("cid", -1), a);
                if (c == null || c.stage != Stage.FINISHED) return text(200, "ERROR");
                c.paymentStatus = 1;
                return text(200, "OK");
            }
            default: return json(map("resultCode", 4, "Result", "ERROR unknown tp"));
        }
    }

    static Res near(Req r) {
        double lat = r.pInt("posY", 0) / 1e6, lng = r.pInt("posX", 0) / 1e6;
        int top = r.pInt("topCount", 30);
        List<Object> taxis = new ArrayList<>();
        for (Store.Spot s : Store.near(lat, lng, r.pInt("vehType", -1), 0))
            if (taxis.size() < top) taxis.add(map("taxino", String.valueOf(s.d.taxiNo), "lat", (int) (s.lat * 1e6), "lng", (int) (s.lng * 1e6),
                    "date", Store.date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), "orient", s.heading, "mask", 0,
                    "vehType", String.valueOf(s.d.vehType), "estTime", String.valueOf(s.eta), "linuxTime", System.currentTimeMillis(), "valid", true, "poly", ""));
        Map<String, Object> res = map("Result", taxis.isEmpty() ? "ERROR no taxis" : "OK", "taxis", taxis);
        if ("true".equals(r.p("get_vehtypes"))) {
            boolean el = r.p("lang").startsWith("el");
            List<Object> types = new ArrayList<>(), drv = new ArrayList<>();
            for (String[] t : Store.VEH_TYPES)
                types.add(map("vehType", Integer.parseInt(t[0]), "name", el ? t[2] : t[1], "picker_image", Server.web() + "Images/vehtype_" + t[0] + ".png",
                        "areas_allow", new int[]{1}, "areas_reject", new int[0]));
            for (String[] t : Store.DRV_TYPES)
                drv.add(map("drv_id", Integer.parseInt(t[0]), "name", t[1], "image_url", Server.web() + "Images/drvtype_" + t[0] + ".png"));
            double[] box = Pages.area(lat, lng);
            res.put("carTypes", map("min_lat", (int) (box[0] * 1e6), "max_lat", (int) (box[1] * 1e6), "min_lng", (int) (box[2] * 1e6),
                    "max_lng", (int) (box[3] * 1e6), "areas", List.of(map("id", 1, "name", "Service area", "poly", Pages.areaPolyline(box))), "cartypes", types));
            res.put("drvTypes", drv);
        }
        return json(res);
    }

    static Res cost(Req r) {
        double km = Server.toDouble(r.p("dist"), 0) / 1000;
        if (km <= 0) km = Store.km(r.pInt("startY", 0) / 1e6, r.pInt("startX", 0) / 1e6, r.pInt("endY", 0) / 1e6, r.pInt("endX", 0) / 1e6) * 1.3;
        double cost = Store.tariff(km);
        String info = Server.GSON.toJson(map("minCost", 5.0, "Price_MIN_Range", 10, "Price_MAX_Range", 20));
        return text(200, Server.GSON.toJson(map("cost", String.format(Locale.US, "%.2f", cost), "Info", info, "minCostWarn", cost <= 5.0)));
    }

    /** Result of a call: response 2 while it waits (answered after a second), the taxi once assigned. */
    static Res callResults(Account a, Req r) {
        Call c = Store.call(Server.toInt(r.p("cids").split(",")[0], -1), a);
        if (c == null) return json(map("response", 0));
        if (c.stage == Stage.PENDING) {
            Rest.sleep(1000);
            return json(map("response", 2));
        }
        if (c.driver == null || c.stage == Stage.CANCELLED)
            return json(map("response", 1, "Results", List.of(map("call_res", c.stage == Stage.CANCELLED ? 40 : 30, "taxi", ""))));
        Driver d = c.driver;
        return json(map("response", 1, "Results", List.of(map("call_res", 1, "taxi", String.valueOf(d.taxiNo), "lic_no", d.plate,
                "model", d.make + " " + d.model, "call_ID", String.valueOf(c.id), "driverid", String.valueOf(d.id),
                "DriverImage", Pages.driverImage(d), "FName", d.first, "LName", d.last, "phone", d.phone))));
    }

    static int taxiStatus(Call c) {
        switch (c.stage) {
            case ASSIGNED: return 1;
            case ARRIVED: return 2;
            case ON_BOARD: return 3;
            case FINISHED: return 9;
            default: return 0;
        }
    }

    static Res positions(Account a, Req r) {
        List<Object> taxis = new ArrayList<>();
        boolean cancelled = false;
        for (String id : r.p("CallID").split(",")) {
            Call c = Store.call(Server.toInt(id, -1), a);
            if (c == null || c.driver == null) continue;
            cancelled |= c.stage == Stage.CANCELLED;
            double[] p = Store.position(c);
            Map<String, Object> t = map("taxino", String.valueOf(c.driver.taxiNo), "lat", (int) (p[0] * 1e6), "lng", (int) (p[1] * 1e6),
                    "orient", 0, "date", Store.date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), "callStatus", taxiStatus(c),
                    "taxiStatus", taxiStatus(c), "PhoneNumber", c.driver.phone, "linuxTime", System.currentTimeMillis(), "valid", true);
            if (c.stage == Stage.ASSIGNED) t.put("poly", Server.polyline(new double[][]{p, {c.lat, c.lng}}));
            taxis.add(t);
        }
        if (taxis.isEmpty()) return json(map("result", "ERROR no such call"));
        return json(map("result", "OK", "callStatus", cancelled ? "CANCELLED" : "OK", "taxis", taxis));
    }

    static Res list(Account a, int top) {
        List<Object> out = new ArrayList<>();
        int rides = 0;
        for (Call c : Store.callsOf(a, true, 0)) {
            if (!c.reservation && ++rides > top) continue;
            String payment = c.paymentStatus == 1 ? Server.GSON.toJson(map("amountTotal", c.cost, "tips", 0)) : "";
            out.add(map("CallID", String.valueOf(c.id), "date", Store.date(c.reservation ? c.when : c.created, "yyyy-MM-dd'T'HH:mm:ss"),
                    "RoadName", c.address, "Municipality", c.city, "IsRantevou", c.reservation,
                    "Result", c.stage == Stage.CANCELLED ? "Cancelled" : c.driver != null ? String.valueOf(c.driver.taxiNo) : "",
                    "Destination", c.dest, "rating_driver", c.ratingDriver != null ? String.valueOf(c.ratingDriver) : "",
                    "rating_taxi", c.ratingRide != null ? String.valueOf(c.ratingRide) : "", "payment", payment,
                    "amount_calculated", c.costEstimated, "GeoX", String.valueOf(c.lng),
                    "GeoY", String.valueOf(c.lat), "RoadNo", 0, "payStatus", payStatus(c)));
        }
        return json(map("status", "OK", "Calls", out));
    }

    static int payStatus(Call c) {
        return c.stage == Stage.CANCELLED || c.stage == Stage.NO_CARS ? -1 : c.paymentStatus;
    }

    static Res callDetails(Account a, Req r) {
        List<Object> out = new ArrayList<>();
        for (String id : new java.util.LinkedHashSet<>(Arrays.asList((r.p("cids") + "," + r.p("appids")).split(",")))) {
            Call c = Store.call(Server.toInt(id, -1), a);
            if (c != null)
                out.add(map("CallID", c.id, "Latitude", (int) (c.lat * 1e6), "Longitude", (int) (c.lng * 1e6), "payment_status", payStatus(c), "taxiStatus", taxiStatus(c)));
        }
        return json(map("response", out.isEmpty() ? 0 : 1, "callInfo", out));
    }

    // ---- calltype=call_v2 (JSON body) ----

    static Res callV2(Account a, JsonObject b) {
        Call c = Store.call(Server.toInt(str(b, "callid", "callID", "CallID"), -1), a);
        switch (str(b, "tp")) {
            case "sc": return storeCall(a, b);
            case "remove_call":
                if (c == null) return json(map("error_code", 13, "result", "call not found"));
                c.removed = true;
                return json(map("error_code", 0, "result", "OK"));
            case "select_driver": {
                Driver d = Store.driver(Server.toInt(str(b, "driverid"), -1));
                return json(map("error_code", c != null && d != null && c.stage == Stage.PENDING && Store.assign(c, d) ? 0 : 14));
            }
            case "select_driver_cancel":
                return json(map("error_code", c != null && Store.cancel(c) ? 0 : 13));
            case "results_to_select_driver": {
                if (c == null) return json(map("error_code", 13));
                c.select = true;
                if (System.currentTimeMillis() - c.created < 2000 && c.stage == Stage.PENDING) return json(map("error_code", 7, "result", map("completed", false)));
                List<Object> drivers = new ArrayList<>();
                if (c.stage == Stage.PENDING)
                    for (Store.Spot s : Store.near(c.lat, c.lng, c.vehType, c.drvType)) if (drivers.size() < 3) drivers.add(map("DriverID", s.d.id));
                return json(map("error_code", 0, "result", map("drivers", drivers, "completed", true)));
            }
            case "driver_info": {
                Driver d = Store.driver(Server.toInt(str(b, "driverid"), -1));
                if (d == null) return json(map("error_code", 13));
                return json(map("error_code", 0, "result", map("FName", d.first, "LName", d.last, "DriverImage", Pages.driverImage(d),
                        "TaxiImage", Pages.taxiImage(d), "CarMake", d.make, "TaxiModel", d.model, "TaxiNo", String.valueOf(d.taxiNo),
                        "rate", d.avg(0), "isMan", d.man, "smoker", (d.flags & 1) == 0, "asynodefta", d.vehType == 2,
                        "pets", (d.flags & 2) != 0, "CreditCard", (d.flags & 4) != 0, "AcceptChecks", false)));
            }
            default: return json(map("error_code", 4, "result", "unknown tp"));
        }
    }

    /**
     * Stores a call from the sc body: gx/gy in micro-degrees, dest_lat/dest_lng, vt vehicle type;
     * ir=true with date "yyyy/MM/dd HH:mm" books it for later, and an aid changes that booking.
     */
    static Res storeCall(Account a, JsonObject b) {
        double lat = Server.num(b, 0, "gy") / 1e6, lng = Server.num(b, 0, "gx") / 1e6;
        if (lat == 0 && lng == 0) return json(map("error_code", 4, "result", "no pickup"));
        int aid = Server.toInt(str(b, "aid"), -1);
        Call c = aid > 0 ? Store.call(aid, a) : Store.newCall(a, lat, lng);
        if (c == null || aid > 0 && !Store.waiting(c)) return json(map("error_code", 13, "result", "appointment not found"));
        c.lat = lat;
        c.lng = lng;
        c.address = (Server.decode(str(b, "rnm")) + (Server.num(b, 0, "rn") > 0 ? " " + str(b, "rn") : "")).trim();
        c.city = Server.decode(str(b, "mn"));
        c.dest = Server.decode(str(b, "dn"));
        c.destLat = Server.num(b, 0, "dest_lat");
        c.destLng = Server.num(b, 0, "dest_lng");
        if (Math.abs(c.destLat) > 90 || Math.abs(c.destLng) > 180) {
            c.destLat /= 1e6;
            c.destLng /= 1e6;
        }
        c.comments = Server.decode(str(b, "cm"));
        c.vehType = (int) Server.num(b, -1, "vt");
        c.drvType = (int) Server.num(b, 0, "drvType", "dt");
        c.costEstimated = Server.num(b, 0, "cost");
        c.clientCallId = str(b, "clientcallid");
        c.select = "1".equals(str(b, "resultType", "rt"));
        c.favOnly = (int) Server.num(b, 0, "status") == 2;
        if ("true".equals(str(b, "ir"))) Store.schedule(c, Rest.parseWhen(0, str(b, "date")));
        return json(map("error_code", 0, "result", map("callid", c.id)));
    }

    // ---- rating, favourites, messages ----

    static Res rate(Account a, Req r) {
        Call c = Store.call(r.pInt("callid", -1), a);
        if ("set".equals(r.p("action"))) {
            if (c != null && !r.p("comment").isEmpty()) c.comments = r.p("comment");
            return text(200, c != null && Store.rate(c, Server.toDouble(r.p("ratingDriver"), 0), Server.toDouble(r.p("ratingTaxi"), 0)) ? "OK" : "ERROR");
        }
        if (c == null || c.driver == null) return text(200, "ERROR no driver for this call");
        Driver d = c.driver;
        return text(200, "OK\r\n" + d.id + "~" + d.first + " " + d.last + "~" + d.taxiNo + "~"
                + (c.ratingDriver != null ? c.ratingDriver : 0) + "~" + (c.ratingRide != null ? c.ratingRide : 0) + "\r\n");
    }

    static Res pois(Account a) {
        List<Object> out = new ArrayList<>();
        for (Store.Poi p : a.pois.values())
            out.add(map("id", p.id, "descr", p.descr, "address", p.address, "lat", (int) (p.lat * 1e6), "lng", (int) (p.lng * 1e6),
                    "category", String.valueOf(p.category), "appuser_id", a.id, "dateCreated", Store.date(p.created, "yyyy-MM-dd'T'HH:mmZ")));
        return json(map("resultCode", 0, "result", "OK", "pois", out));
    }

    static Res messages(Account a) {
        List<Object> out = new ArrayList<>();
        for (Store.Msg m : Store.unread(a))
            out.add(map("id", m.id, "taxis", m.taxis, "callID", m.callId, "msgText", m.text, "msgType", 0, "msgCateg", 0,
                    "dateSent", Store.date(m.time, "yyyy-MM-dd"), "sender", m.sender));
        return json(map("resultCode", 0, "result", "OK", "msgs", out));
    }

    static Res driverFav(Req r) {
        Account a = Store.byToken(r.p("token"));
        if (a == null) return json(BAD_TOKEN);
        if ("upd".equals(r.p("tp")))
            return json(map("error_code", Store.mark(a, r.pInt("DriverID", -1), r.pInt("type", -1), r.p("alias"), r.p("cmnt")) ? 0 : 13));
        List<Object> out = new ArrayList<>();
        for (Store.Mark m : a.marks.values())
            out.add(map("restrict_type", m.type, "TaxiNo", m.driver.taxiNo, "DriverID", m.driver.id, "FName", m.driver.first,
                    "LName", m.driver.last, "TaxiShift", " ", "alias", m.alias));
        return json(map("error_code", 0, "drivers", out));
    }

    /**
     * payments.aspx: tp=payinfo tells what a trip costs and how it can be paid, and records the
     * method the user chose (method=1: cash to the driver); Braintree is not set up here.
     */
    static Res payments(Req r) {
        if (!"payinfo".equals(r.p("tp"))) return json(map("ErrorCode", 12, "Error", "Braintree is not set up on this server"));
        Account a = Store.byToken(r.p("token"));
        if (a == null) return json(map("ErrorCode", 3, "Error", "invalid token"));
        Call c = Store.call(r.pInt("callID", -1), a);
        if (c != null && !r.p("method").isEmpty()) c.payMethod = r.pInt("method", c.payMethod);
        Map<String, Object> info = Rest.paymentInfo(a, r.pInt("callID", -1));
        info.put("ErrorCode", 0);
        return json(info);
    }

    // ---- campaigns and points ----

    static Res campaigns(Req r) {
        Account a = Store.byToken(r.p("token"));
        if (a == null) return json(BAD_TOKEN);
        switch (r.p("tp")) {
            case "claim": return json(map("resultCode", Pages.claim(a, r.pInt("campaignID", -1))));
            case "credit": {
                int pts = Store.credit(a, Store.call(r.pInt("acID", -1), a));
                return json(pts < 0 ? map("resultCode", 5, "pts", 0) : map("resultCode", 0, "pts", pts));
            }
            default: return json(Pages.campaigns(a, r.p("lang")));
        }
    }
}
