// Stand-in for the back end's settings (ServerInfo), centres and campaigns lists, its web pages
// (forgot-password, payment cards, GDPR terms, tutorial), images, route and track files, the area
// notifications file, the WebCallTaxiWS / WebPayments / Smartaxi services, and the outside hosts the
// app names (referrers portal, flag images, terms pages), which arrive through the proxy setting.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import server.Server.Req;
import server.Server.Res;
import server.Store.Account;
import server.Store.Call;
import server.Store.Stage;

import static server.Server.html;
import static server.Server.json;
import static server.Server.map;
import static server.Server.redirect;

final class Pages {
    private Pages() {}

    /** Times handed out by WebPayments/GetTimeServer; a forgot-password token must hash one of them. */
    static final Set<String> issuedTimes = ConcurrentHashMap.newKeySet();
    /** Dial codes the SMS gateway reaches; elsewhere the app registers with responseType 2. */
    static final Set<String> SMS_PREFIXES = Set.of("30", "357");
    /** Athens airport: a pickup there must give a destination. */
    static final double[] AIRPORT = {37.92, 37.95, 23.92, 23.97};
    static final double[] SYNTAGMA = {37.973, 37.978, 23.731, 23.738};

    /** Null when the path is not one of these pages. */
    static Res handle(Req r, String path) {
        if (path.startsWith("/webcalltaxiws/")) return webCallTaxi(r, path.substring(15));
        if (path.equals("/webpayments/gettimeserver")) {
            String time = Store.date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            issuedTimes.add(time);
            return json(map("time", time));
        }
        if (path.equals("/smartaxi/allowedsms")) return json(map("allowed", SMS_PREFIXES.contains(Store.digits(r.p("prefix")))));
        if (path.equals("/rideportal/process.aspx") && "get_referrers".equals(r.p("action"))) return referrers(r.p("cnty"));
        if (path.equals("/notifications_18300.json")) return notifications();
        if (path.startsWith("/route/") || path.startsWith("/directions/v5/")) return route(r.path);
        if (path.startsWith("/tracks/")) return track(path);
        if (path.startsWith("/payments/forgotpassword/")) return forgot(r, path.substring(25));
        if (path.startsWith("/payments/cards/")) return cards(r, path.substring(16));
        if (path.startsWith("/gdpr/")) return html("Terms of use and privacy", "<p>We keep your name, mobile, e-mail and your rides to serve your calls."
                + " You may delete your account from the app at any time.</p>");
        if (path.startsWith("/tutorial/")) return r.p("lang").startsWith("el")
                ? html("Πώς λειτουργεί", "<ol><li>Σύρετε τον χάρτη στο σημείο παραλαβής.</li><li>Πατήστε Κλήση.</li><li>Παρακολουθήστε το ταξί σας.</li></ol>")
                : html("How it works", "<ol><li>Drag the map to your pickup point.</li><li>Tap Call.</li><li>Follow your taxi as it comes.</li></ol>");
        if (path.startsWith("/images/") || path.startsWith("/flags/") || path.startsWith("/api/en/countries/flag/")) return image(path);
        if (path.matches(".*\\.(html?|aspx|docx)$"))
            return html(r.host, "<p>" + r.host + r.path + "</p><p><a href=\"" + Server.web() + "gdpr/terms.html\">Terms</a></p>");
        return null;
    }

    // ---- settings ----

    static Map<String, Object> settings(Req r) {
        String web = r.web();
        return map("server_id", 1, "server_name", "Stand-in taxi centre", "web_server_url", web, "postfix_url", "client.aspx",
                "smartaxiURL", "", "api_url", "legacy".equalsIgnoreCase(Server.api) ? "" : web + "api/", "currency", "€",
                "campaignsEnabled", Server.campaigns, "citiesEnabled", true, "defaultCountry", "GR", "defaultLanguage", "el_GR",
                "dateFormat", "dd/mm/yyyy", "distanceUnits", "k", "paymentEnabled", true, "paypalVendorID", "centre-sandbox-1",
                "paypalVendorIDLive", "centre-live-1", "paypalLive", true, "ratingEnabled", true, "interval_time", 15,
                "switch_to_app_cust_dist", 500, "DefaultGeoX", 23727539, "DefaultGeoY", 37983810, "first_radius", 3000,
                "contactDriverEnabled", true, "PassengerDestMode", 0, "fbInviteEnabled", true,
                "customer_tutorial_url", web + "tutorial/", "call_max_distance", 10000, "passenger_allow_call_distance", 2000,
                "sms_call_enabled", true, "passenger_android_mapBoxKey", "pk.stand-in", "passenger_android_mapTypes", Server.mapTypes,
                "tipsArray", List.of("0%", "5%", "10%", "15%"),
                "phoneCentersArray", List.of(map("centerName", "Athens", "centerNumber", "+302101234567"),
                        map("centerName", "Thessaloniki", "centerNumber", "+302310123456")),
                "publicInfoArray", List.of(map("website", List.of(web), "email", List.of("info@taxi.example"), "phone", List.of("+302101234567"),
                        "localisedData", map(
                                "en_US", map("name", "Taxi centre", "infoHTML", "<p>Taxis around the clock.</p>",
                                        "share", map("link", web + "share", "image", web + "Images/share.png", "ttl", "Ride with us", "msg", "Call a taxi in one tap")),
                                "el_GR", map("name", "Κέντρο ταξί", "infoHTML", "<p>Ταξί όλο το εικοσιτετράωρο.</p>",
                                        "share", map("link", web + "share", "image", web + "Images/share.png", "ttl", "Ταξί με ένα άγγιγμα", "msg", "Καλέστε ταξί"))))));
    }

    static String gdprUrl(Account a) {
        return Server.web() + "gdpr/terms.html?lang=" + a.lang;
    }

    static String driverImage(Store.Driver d) {
        return "Images/Driver_" + d.id + ".png";
    }

    static String taxiImage(Store.Driver d) {
        return "Images/Taxi_" + d.taxiNo + ".jpg";
    }

    static List<Object> centres() {
        List<Object> out = new ArrayList<>();
        String[][] cities = {{"1", "Athens", "+302101234567"}, {"2", "Thessaloniki", "+302310123456"}, {"3", "Patras", "+302610123456"}};
        for (String[] c : cities)
            out.add(map("id", Integer.parseInt(c[0]), "city", c[1], "phoneno", c[2], "email", c[1].toLowerCase(Locale.US) + "@taxi.example",
                    "support_sms", true, "support_internet", true, "contact_us_url", Server.web() + "contact/" + c[0] + ".html",
                    "support_contact_driver", 1, "logo_url", Server.web() + "Images/centre_" + c[0] + ".png", "site_url", Server.web()));
        return out;
    }

    /** Box around a point (minLat, maxLat, minLng, maxLng): the service area the vehicle types allow. */
    static double[] area(double lat, double lng) {
        return new double[]{lat - 0.3, lat + 0.3, lng - 0.3, lng + 0.3};
    }

    static String areaPolyline(double[] b) {
        return Server.polyline(new double[][]{{b[1], b[2]}, {b[1], b[3]}, {b[0], b[3]}, {b[0], b[2]}, {b[1], b[2]}});
    }

    static boolean inside(double[] box, double lat, double lng) {
        return lat >= box[0] && lat <= box[1] && lng >= box[2] && lng <= box[3];
    }

    // ---- WebCallTaxiWS ----

    static Res webCallTaxi(Req r, String what) {
        switch (what) {
            case "getpaymentsurl": return json(map("paymentsURL", Server.web() + "payments"));
            case "forgotpassword": {
                Account a = Store.account(r.p("prefix"), r.p("phone"));
                if (a == null) return json(map("resultCode", 1));
                String pass = Store.newPassword();
                a.passMd5 = Server.hash("MD5", pass);
                Store.sendSms(a, "Your new password is " + pass);
                return json(map("resultCode", 0));
            }
            case "getdestinationmandatory": {
                double lat = Server.toDouble(r.p("lat"), 0) / 1e6, lng = Server.toDouble(r.p("lng"), 0) / 1e6;
                if (Store.byToken(r.p("token")) == null) return Server.text(401, "invalid token");
                return json(map("Mandatory", inside(AIRPORT, lat, lng) ? 1 : 0));
            }
            default: return null;
        }
    }

    // ---- outside hosts ----

    static Res referrers(String country) {
        List<Object> out = new ArrayList<>();
        out.add(map("tp", 1, "id", 1, "sid", 1, "idx", 1, "name", "A friend"));
        out.add(map("tp", 1, "id", 2, "sid", 1, "idx", 2, "name", "Internet search"));
        out.add(map("tp", 1, "id", 3, "sid", 1, "idx", 3, "name", "Social media"));
        if ("gr".equalsIgnoreCase(country))
            out.add(map("tp", 2, "id", -1, "sid", 1, "idx", 4, "name", "A taxi of ours", "groups", Server.GSON.toJson(List.of(
                    map("tp", 1, "id", 11, "sid", 1, "idx", 1, "name", "Athens"),
                    map("tp", 1, "id", 12, "sid", 1, "idx", 2, "name", "Thessaloniki")))));
        return json(map("resultCode", 0, "referrers", out));
    }

    static Res notifications() {
        long now = System.currentTimeMillis();
        String start = Store.date(now - 86_400_000L, "yyyy/MM/dd HH:mm:ss"), end = Store.date(now + 30 * 86_400_000L, "yyyy/MM/dd HH:mm:ss");
        return json(map("features", map("location_interval", 25000, "location_distance", 100, "notifications_interval", 43200000),
                "notifications", List.of(
                        map("id", 1, "intent", "url", "poly", areaPolyline(AIRPORT), "title", "At the airport?",
                                "body", "Taxis wait at exit 3.", "link", Server.web() + "airport.html", "startDate", start,
                                "expireDate", end, "enabled", true, "priority", "1"),
                        map("id", 2, "intent", "url", "poly", areaPolyline(SYNTAGMA), "title", "City centre",
                                "body", "Book ahead for the evening.", "link", Server.web() + "centre.html", "startDate", start,
                                "expireDate", end, "enabled", true, "priority", "0"))));
    }

    /** Mapbox-shaped route between the "lng,lat;lng,lat" of the last path segment. */
    static Res route(String path) {
        String last = Server.decode(path.substring(path.lastIndexOf('/') + 1)).replaceFirst("\\.json$", "");
        String[] pts = last.split(";");
        try {
            double lng1 = Double.parseDouble(pts[0].split(",")[0]), lat1 = Double.parseDouble(pts[0].split(",")[1]);
            double lng2 = Double.parseDouble(pts[1].split(",")[0]), lat2 = Double.parseDouble(pts[1].split(",")[1]);
            // Distance here is the straight-line distance from Store.km scaled by 1300, so 2 km
            // apart gives 2600 m. Duration assumes 30 km/h, so 2600 m gives round(2600 / 30000 *
            // 3600) = 312 s. The geometry is a four-point staircase through the latitude midpoint.
            // Mapbox's directions service differs: it returns the distance, duration and geometry
            // of a route actually computed over the road network.
            double m = Store.km(lat1, lng1, lat2, lng2) * 1300;
            List<double[]> coords = List.of(new double[]{lng1, lat1}, new double[]{lng1, (lat1 + lat2) / 2},
                    new double[]{lng2, (lat1 + lat2) / 2}, new double[]{lng2, lat2});
            return json(map("code", "Ok", "routes", List.of(map("distance", Math.round(m * 10) / 10.0, "duration", Math.round(m / 30000 * 3600),
                    "geometry", map("type", "LineString", "coordinates", coords), "weight_name", "routability")),
                    "waypoints", List.of(map("location", coords.get(0)), map("location", coords.get(3)))));
        } catch (RuntimeException e) {
            Res res = json(map("code", "InvalidInput", "message", "expected lng,lat;lng,lat"));
            res.status = 422;
            return res;
        }
    }

    /** Tracks/yyyy/m/d/<callID>_p.txt (taxi to pickup) or _d.txt (pickup to drop-off), once driven. */
    static Res track(String path) {
        String[] seg = path.split("/");
        if (seg.length != 6) return null;
        String file = seg[5];
        Call c = Store.calls.get(Server.toInt(file.replaceFirst("_[pd]\\.txt$", ""), -1));
        if (c == null || c.driver == null || !Store.date(c.created, "yyyy/M/d").equals(seg[2] + "/" + seg[3] + "/" + seg[4])) return null;
        Store.tick(c);
        if (file.endsWith("_p.txt")) return Server.text(200, Server.polyline(new double[][]{{c.startLat, c.startLng}, {c.lat, c.lng}}));
        if (!file.endsWith("_d.txt") || c.stage.ordinal() < Stage.ON_BOARD.ordinal() || c.stage == Stage.NO_CARS) return null;
        double[] end = Store.position(c);
        return Server.text(200, Server.polyline(new double[][]{{c.lat, c.lng}, end}));
    }

    /** Images/Driver_<id>, Images/Taxi_<no> (known ones only), type and centre icons, flags. */
    static Res image(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\..*$", "");
        int id = Server.toInt(name.replaceAll("[^0-9]", ""), 0);
        if ((name.startsWith("driver_") || name.startsWith("taxi_")) && Store.driver(id) == null) return null;
        return new Res(200, "image/png", Server.png(id != 0 ? id : name.hashCode()));
    }

    // ---- forgot-password pages under the payments site ----

    /** index checks the token and the phone, then offers links that carry MessageState back to the app. */
    static Res forgot(Req r, String what) {
        String base = Server.web() + "payments/forgotpassword/result?Prefix=" + Server.encode(r.p("phone_iso")) + "&Phone=" + Server.encode(r.p("phone"));
        if (!what.equals("index")) return html("Password reset", "<p>Your request has been received.</p>");
        boolean tokenOk = false;
        for (String t : issuedTimes) tokenOk |= Server.hash("SHA-512", t + "_ResetPassword").equalsIgnoreCase(r.p("token"));
        if (!tokenOk) return redirect(base + "&MessageState=1&Error=2");
        Account a = Store.accountByMobile(r.p("phone"));
        if (a == null) return redirect(base + "&MessageState=1&Error=1");
        String ok = base + "&MessageState=0&Email=" + Server.encode(a.email);
        return html("Password reset", "<p>How should we send your new password?</p>"
                + "<p><a href=\"" + ok + "&SendPasswordType=1\">By SMS to your mobile</a></p>"
                + "<p><a href=\"" + ok + "&SendPasswordType=0\">By e-mail to " + a.email + "</a></p>");
    }

    // ---- payment card pages ----

    /**
     * UserCards lists and adds cards; UserPay pays a finished trip with a stored card, ending on PaymentOK or
     * PaymentError (also when the issuer declines a card whose number fails the check digit).
     */
    static Res cards(Req r, String what) {
        Account a = Store.byToken(r.p("token"));
        String pay = Server.web() + "payments/Cards/";
        if (what.equals("paymentok")) return html("Payment completed", "<p>Trip " + r.p("tripID") + " is paid.</p>");
        if (what.equals("paymenterror")) return html("Payment failed", "<p>" + r.p("reason") + "</p>");
        if (a == null) return redirect(pay + "PaymentError?reason=Please+log+in+again");
        String tok = "token=" + Server.encode(r.p("token"));
        switch (what) {
            case "addcard": {
                String number = Store.digits(r.p("number"));
                if (number.length() < 12) return html("Add a card", "<p>Invalid card number.</p>");
                a.cards.add(number.substring(number.length() - 4));
                if (!luhn(number)) a.declined.add(number.substring(number.length() - 4));
                return redirect(pay + (r.p("back").equals("pay") ? "UserPay?" + tok + "&tripID=" + r.p("tripID") + "&amount=" + r.p("amount") : "UserCards?" + tok));
            }
            case "removecard":
                a.cards.remove(r.p("last4"));
                return redirect(pay + "UserCards?" + tok);
            case "usercards": {
                StringBuilder sb = new StringBuilder("<ul>");
                for (String c : a.cards) sb.append("<li>**** ").append(c).append(" <a href=\"").append(pay).append("RemoveCard?").append(tok)
                        .append("&last4=").append(c).append("\">Remove</a></li>");
                return html("Your cards", sb.append("</ul>").append(addForm(pay, tok, "cards", "", "")).toString());
            }
            case "userpay": {
                Call c = Store.calls.get(r.pInt("tripID", -1));
                if (c != null) Store.tick(c);
                if (c == null || c.stage != Stage.FINISHED || c.paymentStatus != 0)
                    return redirect(pay + "PaymentError?tripID=" + r.p("tripID") + "&reason=Nothing+to+pay+for+this+trip");
                String amount = r.pInt("amount", 0) > 0 ? r.p("amount") : String.valueOf(Math.round(c.cost * 100));
                StringBuilder sb = new StringBuilder("<p>Trip " + c.id + ": " + String.format(Locale.US, "%.2f", Integer.parseInt(amount) / 100.0) + " EUR</p>");
                for (String card : a.cards) sb.append("<p><a href=\"").append(pay).append("UserCardPay?").append(tok).append("&tripID=").append(c.id)
                        .append("&amount=").append(amount).append("&last4=").append(card).append("\">Pay with card **** ").append(card).append("</a></p>");
                return html("Pay your trip", sb.append(addForm(pay, tok, "pay", String.valueOf(c.id), amount)).toString());
            }
            case "usercardpay": {
                Call c = Store.calls.get(r.pInt("tripID", -1));
                String fail = pay + "PaymentError?tripID=" + r.p("tripID") + "&reason=";
                if (c == null || c.stage != Stage.FINISHED || c.paymentStatus != 0) return redirect(fail + "Nothing+to+pay+for+this+trip");
                if (!a.cards.contains(r.p("last4"))) return redirect(fail + "Unknown+card");
                if (a.declined.contains(r.p("last4"))) return redirect(fail + "Card+declined");
                if (r.pInt("amount", 0) < Math.round(c.cost * 100)) return redirect(fail + "Amount+below+the+fare");
                c.paymentStatus = 1;
                return redirect(pay + "PaymentOK?tripID=" + c.id);
            }
            default: return null;
        }
    }

    /** The card number's check digit (Luhn), as an issuer verifies it. */
    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        return sum % 10 == 0;
    }

    private static String addForm(String pay, String tok, String back, String tripId, String amount) {
        String token = Server.decode(tok.substring(6));
        return "<form action=\"" + pay + "AddCard\" method=\"get\"><input type=\"hidden\" name=\"token\" value=\"" + token + "\">"
                + "<input type=\"hidden\" name=\"back\" value=\"" + back + "\"><input type=\"hidden\" name=\"tripID\" value=\"" + tripId + "\">"
                + "<input type=\"hidden\" name=\"amount\" value=\"" + amount + "\">Card number <input name=\"number\">"
                + "<input type=\"submit\" value=\"Add card\"></form>";
    }

    // ---- campaigns and points ----

    /** id, name, type, points it costs, how often it can be claimed, first screen, invite. */
    static final Object[][] CAMPAIGNS = {
            {1, "Free ride up to 5 EUR", 1, 50, 1, false, false},
            {2, "Invite a friend", 2, 0, 10, false, true},
            {3, "Night rides -10%", 3, 20, 3, true, false}};

    static Map<String, Object> campaigns(Account a, String lang) {
        int total = a.pointsTotal;
        String[][] ranks = {{"1", "Bronze", "Χάλκινο", "0", "99"}, {"2", "Silver", "Ασημένιο", "100", "499"}, {"3", "Gold", "Χρυσό", "500", "1000000"}};
        String[] rank = ranks[total >= 500 ? 2 : total >= 100 ? 1 : 0];
        List<Object> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Object[] c : CAMPAIGNS) {
            int id = (Integer) c[0];
            String web = Server.web() + "campaigns/" + id;
            List<Object> claims = new ArrayList<>();
            for (int i = 0; i < a.claims.getOrDefault(id, 0); i++) claims.add(map("id", i + 1));
            list.add(map("id", id, "ShowOnFirstScreen", c[5], "CampaignName", c[1], "date_start", Store.date(now - 7 * 86_400_000L, "yyyy-MM-dd'T'HH:mm:ss"),
                    "date_end", Store.date(now + 60 * 86_400_000L, "yyyy-MM-dd'T'HH:mm:ss"), "active", true, "CampaignURL", web + ".html",
                    "CampaignImg", Server.web() + "Images/campaign_" + id + ".png", "CampaignTerms", web + "_terms.html", "CampaignType", c[2],
                    "pointsCost", c[3], "MultiClaimMaxCount", c[4], "claims", claims, "InfoEnabled", true, "ParticipateEnabled", (Integer) c[3] > 0,
                    "TermsEnabled", true, "ShareEnabled", true, "InviteEnabled", c[6],
                    "ShareText", "Use my code " + a.promoCode + " for your first ride", "ShareLink", Server.web() + "share?code=" + a.promoCode));
        }
        return map("resultCode", 0, "rank", map("id", Integer.parseInt(rank[0]), "RankName", lang.startsWith("el") ? rank[2] : rank[1],
                        "image_url", Server.web() + "Images/rank_" + rank[0] + ".png", "pointsMin", Integer.parseInt(rank[3]),
                        "pointsMax", Integer.parseInt(rank[4]), "RankName_EN", rank[1], "RankName_EL", rank[2]),
                "points_total", total, "points_used", a.pointsUsed, "campaigns", list);
    }

    /** 0 claimed; 13 no such campaign; 11 claimed as often as allowed; 14 not enough points. */
    static synchronized int claim(Account a, int id) {
        for (Object[] c : CAMPAIGNS) {
            if ((Integer) c[0] != id) continue;
            int cost = (Integer) c[3], claims = a.claims.getOrDefault(id, 0);
            if (claims >= (Integer) c[4]) return 11;
            if (a.pointsTotal - a.pointsUsed < cost) return 14;
            a.pointsUsed += cost;
            a.claims.put(id, claims + 1);
            return 0;
        }
        return 13;
    }
}
