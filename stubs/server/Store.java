// Stand-in for the taxi back end's data: the in-memory state of the stand-in server (accounts,
// tokens, calls and their stages, the fleet and the taxis near a point, favourites, marked drivers,
// messages, points, cards). Both API stacks read and change this one state.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class Store {
    private Store() {}

    static final class Account {
        int id;
        String prefix, mobile, passMd5, email, fname, sname, address = "", city = "", country, lang, promoCode, referrer = "";
        boolean gdprAccepted;
        /** Sent with the last login: where the centre's pushes for this user go. */
        String pushId = "";
        /** How a login ends besides a wrong password: "", "pending", "phone in use", "blocked", "unavailable". */
        String loginState = "";
        int pointsTotal, pointsUsed;
        final Map<Long, Poi> pois = new LinkedHashMap<>();
        final Map<Integer, Mark> marks = new LinkedHashMap<>();
        final List<String> cards = new ArrayList<>();
        /** Stored cards (last four digits) whose number is not a valid card number: the issuer declines them. */
        final List<String> declined = new ArrayList<>();
        final Map<Integer, Integer> claims = new LinkedHashMap<>();
    }

    static final class Driver {
        final int id, taxiNo, vehType, flags;
        final String first, last, phone, make, model, plate;
        final boolean man;
        final List<double[]> rates = new ArrayList<>();

        Driver(int taxiNo, int vehType, int flags, String first, String last, boolean man, String make, String model) {
            this.id = 5000 + taxiNo;
            this.taxiNo = taxiNo;
            this.vehType = vehType;
            this.flags = flags;
            this.first = first;
            this.last = last;
            this.man = man;
            this.make = make;
            this.model = model;
            this.phone = "+30690000" + (1000 + taxiNo);
            this.plate = "YTX-" + (1000 + taxiNo);
        }

        double avg(int i) {
            double s = 0;
            for (double[] r : rates) s += r[i];
            return rates.isEmpty() ? 0 : Math.round(s / rates.size() * 10) / 10.0;
        }
    }

    enum Stage { PENDING, ASSIGNED, ARRIVED, ON_BOARD, FINISHED, CANCELLED, NO_CARS }

    static final class Call {
        int id;
        Account acc;
        long created, stageSince, when;
        double lat, lng, destLat, destLng, costEstimated, cost;
        String address = "", city = "", dest = "", comments = "", clientCallId = "";
        int vehType, drvType, payMethod = 1, paymentStatus;
        boolean reservation, select, removed, credited;
        /** Asked only of the user's favourite drivers (call type / status 2). */
        boolean favOnly;
        Stage stage = Stage.PENDING;
        Driver driver;
        double startLat, startLng;
        Double ratingDriver, ratingRide;
    }

    static final class Poi {
        long id;
        double lat, lng;
        String descr = "", address = "";
        int category = 2;
        long created;
    }

    static final class Mark {
        int id, type;
        Driver driver;
        String alias = "", comments = "";
    }

    static final class Msg {
        int id, callId;
        Account acc;
        String sender, text, taxis;
        long time;
        boolean read;
    }

    /** A free taxi placed near a point. */
    static final class Spot {
        Driver d;
        double lat, lng, km;
        int heading, eta;
    }

    static final AtomicInteger ids = new AtomicInteger(100);
    static final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    static final Map<String, Account> tokens = new ConcurrentHashMap<>();
    static final Map<Integer, Call> calls = new ConcurrentHashMap<>();
    static final Map<String, String> sms = new ConcurrentHashMap<>();
    static final List<Msg> messages = new ArrayList<>();
    static final Map<Integer, List<String>> toDriver = new ConcurrentHashMap<>();

    /** Vehicle types the centre offers; nobody in the fleet drives type 3, so it finds no cars. */
    static final String[][] VEH_TYPES = {{"1", "Taxi", "Ταξί"}, {"2", "Van", "Βαν"}, {"3", "Accessible", "Προσβάσιμο"}};
    /** Driver types (bit flags a call may ask for). */
    static final String[][] DRV_TYPES = {{"1", "Non-smoker"}, {"2", "Pets welcome"}, {"4", "Card payment"}};

    static final List<Driver> FLEET = List.of(
            new Driver(101, 1, 1 | 4, "Nikos", "Papadopoulos", true, "Toyota", "Prius"),
            new Driver(102, 1, 1, "Maria", "Georgiou", false, "Skoda", "Octavia"),
            new Driver(103, 1, 2 | 4, "Giorgos", "Nikolaou", true, "Mercedes", "E220"),
            new Driver(104, 2, 1 | 2, "Eleni", "Dimitriou", false, "Mercedes", "Vito"),
            new Driver(105, 1, 4, "Kostas", "Ioannou", true, "Toyota", "Corolla"),
            new Driver(106, 1, 1 | 2 | 4, "Dimitra", "Vasileiou", false, "Hyundai", "Ioniq"),
            new Driver(107, 2, 4, "Yannis", "Christou", true, "Volkswagen", "Caravelle"),
            new Driver(108, 1, 1, "Sofia", "Antoniou", false, "Kia", "Niro"),
            new Driver(109, 1, 2, "Petros", "Alexiou", true, "Skoda", "Superb"),
            new Driver(110, 1, 1 | 4, "Anna", "Makri", false, "Toyota", "Camry"));

    // ---- accounts ----

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static Account account(String prefix, String mobile) {
        String p = digits(prefix), m = digits(mobile);
        for (Account a : accounts.values()) if (a.mobile.equals(m) && (p.isEmpty() || a.prefix.equals(p))) return a;
        return null;
    }

    /** By mobile alone, or by dial code and mobile written together. */
    static Account accountByMobile(String mobile) {
        String m = digits(mobile);
        for (Account a : accounts.values()) if (a.mobile.equals(m) || (a.prefix + a.mobile).equals(m)) return a;
        return null;
    }

    /** Token from a legacy token parameter or an Authorization header ("Bearer x" or "x"). */
    static Account byToken(String token) {
        if (token == null) return null;
        String t = token.trim();
        if (t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
        return t.isEmpty() ? null : tokens.get(t);
    }

    static Account byPromo(String code) {
        for (Account a : accounts.values()) if (a.promoCode.equalsIgnoreCase(code)) return a;
        return null;
    }

    static String newPassword() {
        return String.valueOf(1000 + new Random().nextInt(9000));
    }

    /** Creates the account and returns its password, which the stand-in also "sends by SMS". */
    static synchronized String register(Account a) {
        a.id = ids.incrementAndGet();
        a.promoCode = "RIDE" + a.id;
        String pass = newPassword();
        a.passMd5 = Server.hash("MD5", pass);
        accounts.put(a.id, a);
        sendSms(a, "Your password is " + pass);
        return pass;
    }

    static void sendSms(Account a, String text) {
        sms.put(a.mobile, text);
        sms.put(a.prefix + a.mobile, text);
        System.out.println("[server] SMS to +" + a.prefix + a.mobile + ": " + text);
    }

    static String login(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return token;
    }

    static synchronized void delete(Account a) {
        accounts.remove(a.id);
        tokens.values().removeIf(x -> x == a);
    }

    // ---- fleet and positions ----

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    static boolean busy(Driver d) {
        for (Call c : calls.values())
            if (c.driver == d && c.stage.ordinal() >= Stage.ASSIGNED.ordinal() && c.stage.ordinal() <= Stage.ON_BOARD.ordinal()) return true;
        return false;
    }

    /**
     * The free taxis around a point, nearest first. Which taxis stand in a ~2 km cell and where
     * follows from the cell, so polls at the same place see the same fleet, drifting slowly.
     */
    static List<Spot> near(double lat, double lng, int vehType, int drvType) {
        long cellLat = Math.round(lat * 50), cellLng = Math.round(lng * 50);
        Random rnd = new Random(cellLat * 100003L + cellLng);
        double t = System.currentTimeMillis() / 30000.0;
        List<Spot> out = new ArrayList<>();
        for (Driver d : FLEET) {
            boolean here = rnd.nextInt(10) < 7;
            double dLat = (rnd.nextDouble() - 0.5) * 0.03, dLng = (rnd.nextDouble() - 0.5) * 0.04, phase = rnd.nextDouble() * 2 * Math.PI;
            if (!here || busy(d) || (vehType > 0 && d.vehType != vehType) || (drvType > 0 && (d.flags & drvType) != drvType)) continue;
            Spot s = new Spot();
            s.d = d;
            s.lat = cellLat / 50.0 + dLat + 0.0008 * Math.sin(t + phase);
            s.lng = cellLng / 50.0 + dLng + 0.0008 * Math.cos(t + phase);
            s.heading = (int) Math.toDegrees(phase) % 360;
            s.km = km(lat, lng, s.lat, s.lng);
            s.eta = Math.max(60, (int) (s.km * 1.3 / 30 * 3600));
            out.add(s);
        }
        out.sort(Comparator.comparingDouble(s -> s.km));
        return out;
    }

    static Driver driver(int id) {
        for (Driver d : FLEET) if (d.id == id || d.taxiNo == id) return d;
        return null;
    }

    /** Where the call's taxi is now: on its way, waiting, or on the trip. */
    static double[] position(Call c) {
        long step = Server.stepMillis;
        double f = step > 0 ? Math.min(1, (System.currentTimeMillis() - c.stageSince) / (double) step) : 0.5;
        boolean dest = c.destLat != 0 || c.destLng != 0;
        double[] kerb = {c.lat + 0.0001, c.lng + 0.0001}; // a taxi at the pickup stands at the kerb, a few metres off the point
        switch (c.stage) {
            case ASSIGNED:
                return new double[]{c.startLat + (c.lat - c.startLat) * f, c.startLng + (c.lng - c.startLng) * f};
            case ON_BOARD:
                return dest ? new double[]{c.lat + (c.destLat - c.lat) * f, c.lng + (c.destLng - c.lng) * f} : kerb;
            case FINISHED:
                return dest ? new double[]{c.destLat, c.destLng} : kerb;
            default:
                return kerb;
        }
    }

    /** Taxi fare: flag fall 3.50, 0.90 a km, at least 5.00. */
    static double tariff(double km) {
        return Math.round(Math.max(5.0, 3.5 + 0.9 * km) * 100) / 100.0;
    }

    // ---- calls ----

    static synchronized Call newCall(Account a, double lat, double lng) {
        Call c = new Call();
        c.id = ids.incrementAndGet();
        c.acc = a;
        c.lat = lat;
        c.lng = lng;
        c.created = c.stageSince = c.when = System.currentTimeMillis();
        calls.put(c.id, c);
        return c;
    }

    /** A call booked for at least 10 minutes ahead is an appointment and waits for its time. */
    static void schedule(Call c, long when) {
        if (when > System.currentTimeMillis() + 10 * 60_000L || c.reservation && when > 0) {
            c.when = when;
            c.reservation = true;
        }
    }

    static Call call(int id, Account a) {
        Call c = calls.get(id);
        if (c == null || (a != null && c.acc != a)) return null;
        tick(c);
        return c;
    }

    /** True while an appointment waits for its time; then it runs as a call. */
    static boolean waiting(Call c) {
        return c.reservation && System.currentTimeMillis() < c.when;
    }

    /** Lets time move the call on: each stage lasts Server.stepMillis. */
    static synchronized void tick(Call c) {
        long step = Server.stepMillis;
        if (waiting(c)) return;
        if (c.reservation && c.stage == Stage.PENDING && c.stageSince < c.when) c.stageSince = c.when;
        if (step <= 0 || (c.select && c.stage == Stage.PENDING)) return;
        while (c.stage.ordinal() < Stage.FINISHED.ordinal() && System.currentTimeMillis() - c.stageSince >= step) {
            long since = c.stageSince + step;
            next(c);
            c.stageSince = since;
        }
    }

    static synchronized void advance(int id) {
        Call c = calls.get(id);
        if (c != null && c.stage.ordinal() < Stage.FINISHED.ordinal()) next(c);
    }

    private static void next(Call c) {
        switch (c.stage) {
            case PENDING:
                assign(c, null);
                break;
            case ASSIGNED:
                c.stage = Stage.ARRIVED;
                addMessage(c.acc, c.driver.first + " " + c.driver.last, "Taxi " + c.driver.taxiNo + " is waiting for you at " + (c.address.isEmpty() ? "the pickup point" : c.address) + ".", String.valueOf(c.driver.taxiNo), c.id);
                break;
            case ARRIVED:
                c.stage = Stage.ON_BOARD;
                break;
            default:
                c.stage = Stage.FINISHED;
                boolean dest = c.destLat != 0 || c.destLng != 0;
                c.cost = dest ? tariff(km(c.lat, c.lng, c.destLat, c.destLng) * 1.3) : c.costEstimated > 0 ? c.costEstimated : tariff(0);
                break;
        }
        c.stageSince = System.currentTimeMillis();
    }

    /** Gives the call the chosen taxi, or the nearest free one the user has not blocked. */
    static synchronized boolean assign(Call c, Driver chosen) {
        Spot pick = null;
        for (Spot s : near(c.lat, c.lng, c.vehType, c.drvType)) {
            Mark m = c.acc.marks.get(s.d.id);
            if ((chosen == null && m != null && m.type == 10) || (chosen != null && s.d != chosen)) continue;
            if (chosen == null && c.favOnly && (m == null || m.type != 11)) continue;
            pick = s;
            break;
        }
        if (pick == null && chosen != null && !busy(chosen)) {
            pick = new Spot();
            pick.d = chosen;
            pick.lat = c.lat + 0.01;
            pick.lng = c.lng + 0.01;
        }
        c.stageSince = System.currentTimeMillis();
        if (pick == null) {
            c.stage = Stage.NO_CARS;
            return false;
        }
        c.driver = pick.d;
        c.startLat = pick.lat;
        c.startLng = pick.lng;
        c.stage = Stage.ASSIGNED;
        return true;
    }

    static synchronized boolean cancel(Call c) {
        if (c.stage.ordinal() >= Stage.ON_BOARD.ordinal()) return false;
        c.stage = Stage.CANCELLED;
        c.stageSince = System.currentTimeMillis();
        return true;
    }

    /** The user's calls, newest first, with or without the appointments (a cancelled appointment is gone). */
    static List<Call> callsOf(Account a, boolean reservations, int max) {
        List<Call> out = new ArrayList<>();
        for (Call c : calls.values()) if (c.acc == a && !c.removed && (reservations || !c.reservation) && !(c.reservation && c.stage == Stage.CANCELLED)) {
            tick(c);
            out.add(c);
        }
        out.sort((x, y) -> Long.compare(y.created, x.created));
        return out.size() > max && max > 0 ? out.subList(0, max) : out;
    }

    /** The user's latest call with a taxi whose number is in the csv, for messages to its driver. */
    static Call activeCall(Account a, String taxis) {
        for (Call c : callsOf(a, false, 0))
            if (c.driver != null && c.stage.ordinal() <= Stage.FINISHED.ordinal() && (taxis.isEmpty() || ("," + taxis + ",").contains("," + c.driver.taxiNo + ",")))
                return c;
        return null;
    }

    // ---- messages, favourites, marks ----

    static synchronized int addMessage(Account a, String sender, String text, String taxis, int callId) {
        if (a == null) throw new IllegalArgumentException("no such user");
        Msg m = new Msg();
        m.id = ids.incrementAndGet();
        m.acc = a;
        m.sender = sender;
        m.text = text;
        m.taxis = taxis;
        m.callId = callId;
        m.time = System.currentTimeMillis();
        messages.add(m);
        return m.id;
    }

    static synchronized void writeToDriver(int taxiNo, String text) {
        toDriver.computeIfAbsent(taxiNo, k -> new ArrayList<>()).add(text);
    }

    static synchronized List<Msg> unread(Account a) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : messages) if (m.acc == a && !m.read) out.add(m);
        return out;
    }

    static synchronized int markRead(Account a, List<Integer> ids) {
        int n = 0;
        for (Msg m : messages) if (m.acc == a && !m.read && ids.contains(m.id)) {
            m.read = true;
            n++;
        }
        return n;
    }

    static synchronized Poi savePoi(Account a, long id, double lat, double lng, String descr, String address, int category) {
        Poi p = a.pois.get(id);
        if (p == null) {
            p = new Poi();
            p.id = ids.incrementAndGet();
            p.created = System.currentTimeMillis();
            a.pois.put(p.id, p);
        }
        p.lat = lat;
        p.lng = lng;
        p.descr = descr;
        p.address = address;
        p.category = category;
        return p;
    }

    /** Marks a driver 10 (blocked) or 11 (favourite); -1 removes the mark. */
    static synchronized boolean mark(Account a, int driverId, int type, String alias, String comments) {
        Driver d = driver(driverId);
        if (d == null) return false;
        if (type != 10 && type != 11) return a.marks.remove(d.id) != null;
        Mark m = a.marks.computeIfAbsent(d.id, k -> new Mark());
        if (m.id == 0) m.id = ids.incrementAndGet();
        m.driver = d;
        m.type = type;
        m.alias = alias;
        m.comments = comments;
        return true;
    }

    static synchronized boolean rate(Call c, double driverRate, double carRate) {
        if (c == null || c.driver == null || c.ratingDriver != null) return false;
        c.ratingDriver = driverRate;
        c.ratingRide = carRate;
        c.driver.rates.add(new double[]{driverRate, carRate});
        return true;
    }

    /** Points for a finished ride, once per call: 10 plus one a euro. */
    static synchronized int credit(Account a, Call c) {
        if (c == null || c.credited || c.stage != Stage.FINISHED) return -1;
        c.credited = true;
        int pts = 10 + (int) c.cost;
        a.pointsTotal += pts;
        return pts;
    }

    static String date(long t, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(t));
    }
}
