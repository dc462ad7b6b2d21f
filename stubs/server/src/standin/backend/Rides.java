/*
 * Stand-in for the car-sharing backend (the real one commands cars and is not rebuilt).
 * Cars, zones, markers, rates, booking and renting (inspect, drive, park, finish, cancel, reject, blink) with costs
 * computed from the time spent in each state and the rate, rate packs, radars, car photos, ride history and
 * the technician's commands. A command to a car only changes its state here.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.backend.Backend.money;
import static standin.backend.Backend.obj;
import static standin.backend.Backend.str;

final class Rides {
    private final Backend b;
    final Map<String, Model> models = new LinkedHashMap<>();
    final Map<String, Rate> rates = new LinkedHashMap<>();
    final Map<String, Pack> packs = new LinkedHashMap<>();
    final Map<String, Car> cars = new LinkedHashMap<>();
    final Map<String, List<Zone>> zones = new LinkedHashMap<>();

    static final class Model {
        String id, brand, model, modelType, carModelType, color, rateId, pin;
        int rgb;
    }

    /** Kopecks per started minute, and per km over a pack's run. */
    static final class Rate {
        String id, name;
        long drive, park, book, unlock, overrunPerKm;
    }

    static final class Pack {
        String id, name, rateId;
        long cost, minutes, run, overrunPerKm, validHours;
    }

    static final class Car {
        String id, regNumber, qrCode;
        Model model;
        double lat, lon;
        int fuel;
        boolean discount, available = true, locked = true, blocked;
        Order order;
    }

    static final class Zone {
        String id, type, speedMode;
        double[][] polygon;
        long bonus;
    }

    static final class Period {
        final String state;
        final long from;
        long to;
        long cost;

        Period(String state, long from) {
            this.state = state;
            this.from = from;
        }
    }

    static final class Order {
        String id, state, organizationId, result;
        Backend.User user;
        Car car;
        Rate rate;
        Pack pack;
        long started, stateSince, packBought, bonusUsed, toPay;
        /** Kilometres the car moved during the ride. */
        double run;
        Costs costs;
        final List<Period> periods = new ArrayList<>();
        final List<Map<String, Object>> payments = new ArrayList<>();
    }

    static final class Costs {
        long bookMinutes, driveMinutes, parkMinutes, book, drive, park, unlock, pack, overrun, total;
        long freeBookLeft, freeInspectLeft;
        double overrunKm;
    }

    static final class Radar {
        String id, foundCarId;
        double lat, lon;
        int radius, days, hours, minutes;
        boolean book, searching = true;
        long end;
    }

    Rides(Backend b) {
        this.b = b;
        JsonObject seed = b.seed;
        for (JsonElement e : seed.getAsJsonArray("rates")) {
            JsonObject o = e.getAsJsonObject();
            Rate r = new Rate();
            r.id = str(o, "id");
            r.name = str(o, "name");
            r.drive = o.get("driveRate").getAsLong();
            r.park = o.get("parkRate").getAsLong();
            r.book = o.get("bookRate").getAsLong();
            r.unlock = o.get("unlockPrice").getAsLong();
            r.overrunPerKm = o.get("overrunPerKm").getAsLong();
            rates.put(r.id, r);
        }
        for (JsonElement e : seed.getAsJsonArray("ratePacks")) {
            JsonObject o = e.getAsJsonObject();
            Pack p = new Pack();
            p.id = str(o, "id");
            p.name = str(o, "name");
            p.rateId = str(o, "rateId");
            p.cost = o.get("cost").getAsLong();
            p.minutes = o.get("minutesIncluded").getAsLong();
            p.run = o.get("runIncluded").getAsLong();
            p.overrunPerKm = o.get("overrunPerKm").getAsLong();
            p.validHours = o.get("validHours").getAsLong();
            packs.put(p.id, p);
        }
        for (JsonElement e : seed.getAsJsonArray("models")) {
            JsonObject o = e.getAsJsonObject();
            Model m = new Model();
            m.id = str(o, "id");
            m.brand = str(o, "brand");
            m.model = str(o, "model");
            m.modelType = str(o, "modelType");
            m.carModelType = str(o, "carModelType");
            m.color = str(o, "color");
            m.rateId = str(o, "rateId");
            m.pin = str(o, "pin");
            m.rgb = Integer.parseInt(str(o, "rgb"), 16);
            models.put(m.id, m);
        }
        for (JsonElement e : seed.getAsJsonArray("cars")) {
            JsonObject o = e.getAsJsonObject();
            Car car = new Car();
            car.id = str(o, "id");
            car.model = models.get(str(o, "modelId"));
            car.regNumber = str(o, "regNumber");
            car.qrCode = str(o, "qrCode");
            car.lat = o.get("lat").getAsDouble();
            car.lon = o.get("lon").getAsDouble();
            car.fuel = o.get("fuelLevel").getAsInt();
            car.discount = o.has("discount") && o.get("discount").getAsBoolean();
            cars.put(car.id, car);
        }
        JsonObject zoneSeed = seed.getAsJsonObject("zones");
        for (String kind : zoneSeed.keySet()) {
            List<Zone> list = new ArrayList<>();
            for (JsonElement e : zoneSeed.getAsJsonArray(kind)) {
                JsonObject o = e.getAsJsonObject();
                Zone z = new Zone();
                z.id = str(o, "id");
                z.type = kind.equals("drive") ? "Drive" : "RentEnd";
                z.speedMode = o.has("speedMode") ? str(o, "speedMode") : "NotSetted";
                z.bonus = o.has("bonus") ? o.get("bonus").getAsLong() : 0;
                JsonArray points = o.getAsJsonArray("polygon");
                z.polygon = new double[points.size()][];
                for (int i = 0; i < points.size(); i++) {
                    z.polygon[i] = new double[]{points.get(i).getAsJsonArray().get(0).getAsDouble(), points.get(i).getAsJsonArray().get(1).getAsDouble()};
                }
                list.add(z);
            }
            zones.put(kind, list);
        }
    }

    // ---- geometry ----

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static boolean inside(double[][] polygon, double lat, double lon) {
        boolean in = false;
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            if ((polygon[i][1] > lon) != (polygon[j][1] > lon)
                    && lat < (polygon[j][0] - polygon[i][0]) * (lon - polygon[i][1]) / (polygon[j][1] - polygon[i][1]) + polygon[i][0]) {
                in = !in;
            }
        }
        return in;
    }

    private boolean inAny(String kind, double lat, double lon) {
        for (Zone z : zones.get(kind)) if (inside(z.polygon, lat, lon)) return true;
        return false;
    }

    // ---- JSON views ----

    boolean free(Car car) {
        return car.available && !car.blocked && car.order == null;
    }

    private static boolean technician(Backend.User u) {
        return u != null && ("Technician".equals(u.accessLevel) || "Admin".equals(u.accessLevel));
    }

    Map<String, Object> carJson(Car car, boolean forRenter, boolean forTechnician) {
        Model m = car.model;
        Map<String, Object> json = obj("id", car.id, "brand", m.brand, "model", m.model, "color", m.color,
                "modelImageId", m.id, "fuelLevel", car.fuel, "regNumber", car.regNumber, "modelType", m.modelType,
                "carModel", obj("carModelType", m.carModelType, "modelImageId", m.id), "lat", car.lat, "lon", car.lon,
                "canStartEngine", forRenter && "Drive".equals(car.order.state), "azimuth", 0, "hasDiscount", car.discount,
                "isActive", car.available && !car.blocked, "isOnline", true, "transmissionType", "Automatic",
                "partnerName", "", "isCharging", false, "isLocked", car.locked);
        if (forRenter && m.pin != null) json.put("lockParameters", obj("type", "Pin", "pIN", m.pin));
        if (forTechnician && car.order != null) json.put("order", obj("id", car.order.id, "orderStage", car.order.state));
        return json;
    }

    Object cars(Call c) {
        Backend.User u = b.sessionUser(c);
        boolean all = technician(u);
        List<Object> list = new ArrayList<>();
        for (Car car : cars.values()) if (all || free(car)) list.add(carJson(car, false, all));
        return obj("cars", list);
    }

    Object zones(Call c) {
        Map<String, Object> json = new LinkedHashMap<>();
        for (Map.Entry<String, List<Zone>> kind : zones.entrySet()) {
            List<Object> list = new ArrayList<>();
            for (Zone z : kind.getValue()) {
                List<Object> points = new ArrayList<>();
                for (double[] p : z.polygon) points.add(obj("latitude", p[0], "longitude", p[1]));
                list.add(obj("id", z.id, "zoneType", z.type, "coordinates", points, "zoneMarkerUrl", "/api/zones/marker/" + z.id,
                        "hasBonus", z.bonus > 0, "bonusValue", z.bonus / 100.0, "priority", 1, "speedMode", z.speedMode));
            }
            json.put(kind.getKey(), list);
        }
        return json;
    }

    Object zoneMarker(Call c) throws Call.Fail {
        for (Map.Entry<String, List<Zone>> kind : zones.entrySet()) {
            for (Zone z : kind.getValue()) {
                if (z.id.equals(c.groups[0])) {
                    int colour = kind.getKey().equals("rentendProhibited") ? 0xC62828 : z.bonus > 0 ? 0xF9A825 : 0x1565C0;
                    return new Images.Raw(Images.marker(32, colour, 0xFFFFFF), "image/png");
                }
            }
        }
        throw new Call.Fail(404, "No such zone");
    }

    private static final String[] STATES = {"regular", "selected", "rented", "rentedAndSelected"};

    /** {"markers":[{"id": modelImageId, "small"/"large": {"noDiscount"/"discount": {state: imageId}}}]}. */
    Object carMarkers(Call c) {
        List<Object> markers = new ArrayList<>();
        for (Model m : models.values()) {
            Map<String, Object> marker = obj("id", m.id);
            for (String size : new String[]{"small", "large"}) {
                Map<String, Object> bySize = new LinkedHashMap<>();
                for (String discount : new String[]{"noDiscount", "discount"}) {
                    Map<String, Object> byState = new LinkedHashMap<>();
                    for (String state : STATES) byState.put(state, m.id + "." + size + "." + discount + "." + state);
                    bySize.put(discount, byState);
                }
                marker.put(size, bySize);
            }
            markers.add(marker);
        }
        return obj("markers", markers);
    }

    /** The image an id from carMarkers names: the model's colour, grey when rented, a blue ring when selected. */
    Object carMarkerImage(Call c) throws Call.Fail {
        String[] parts = c.groups[0].split("\\.");
        Model m = parts.length == 4 ? models.get(parts[0]) : null;
        if (m == null) throw new Call.Fail(404, "No such marker image");
        int fill = parts[3].startsWith("rented") ? 0x9E9E9E : m.rgb;
        int ring = parts[3].contains("elected") ? 0x1E88E5 : parts[2].equals("discount") ? 0xFB8C00 : 0xFFFFFF;
        return new Images.Raw(Images.marker(parts[1].equals("large") ? 64 : 40, fill, ring), "image/png");
    }

    Object modelImage(Call c) throws Call.Fail {
        Model m = models.get(c.groups[0]);
        if (m == null) throw new Call.Fail(404, "No such model");
        return new Images.Raw(Images.box(160, 90, m.rgb), "image/png");
    }

    // ---- rates ----

    private Car car(String id) throws Call.Fail {
        Car car = id == null ? null : cars.get(id);
        if (car == null) throw new Call.Fail(404, "No such car");
        return car;
    }

    Map<String, Object> rateJson(Rate r, String currency) {
        return obj("id", r.id, "name", r.name, "DriveRate", r.drive, "ParkRate", r.park, "BookRate", r.book,
                "UnlockPrice", r.unlock, "DriveRateFormmatted", money(r.drive),
                "ParkRateFormmatted", money(r.park), "OverrunCostPerKmFormmatted", money(r.overrunPerKm),
                "lines", obj("line1", "Drive " + money(r.drive) + " " + currency, "line2", "Park " + money(r.park) + " " + currency,
                        "line3", "Booking " + money(r.book) + " " + currency + " after " + b.setting("freeBookSeconds") / 60 + " free minutes",
                        "line4", r.unlock > 0 ? "Unlock " + money(r.unlock) : null));
    }

    Map<String, Object> packJson(Pack p) {
        return obj("id", p.id, "name", p.name, "CostFormmated", money(p.cost), "minutesIncluded", p.minutes,
                "runIncluded", p.run, "OverrunCostPerKmFormmatted", money(p.overrunPerKm),
                "lines", obj("line1", p.minutes + " min included", "line2", p.run + " km included",
                        "line3", "Then " + money(p.overrunPerKm) + " per km", "line4", "Valid " + p.validHours + " h"));
    }

    private String currencyMin() {
        return str(b.seed.getAsJsonObject("branding"), "currencyMin");
    }

    /** AvailableRates of a car's model (all of them when no car is named). */
    Object rates(Call c) throws Call.Fail {
        String carId = c.param("carId");
        String rateId = carId == null ? null : car(carId).model.rateId;
        List<Object> perMinute = new ArrayList<>();
        List<Object> ratePacks = new ArrayList<>();
        for (Rate r : rates.values()) if (rateId == null || r.id.equals(rateId)) perMinute.add(rateJson(r, currencyMin()));
        for (Pack p : packs.values()) if (rateId == null || p.rateId.equals(rateId)) ratePacks.add(packJson(p));
        return obj("mPerMinuteRates", perMinute, "mRatePacks", ratePacks);
    }

    Object currentRate(Call c) throws Call.Fail {
        return rateJson(rates.get(car(c.need("carId")).model.rateId), currencyMin());
    }

    Object ratesHtml(Call c) throws Call.Fail {
        String rateId = c.param("rateId");
        String packId = c.param("ratePackId");
        StringBuilder html = new StringBuilder();
        for (Rate r : rates.values()) {
            if (packId != null || rateId != null && !r.id.equals(rateId)) continue;
            html.append("<h2>").append(r.name).append("</h2><ul>");
            for (Object line : ((Map<?, ?>) rateJson(r, currencyMin()).get("lines")).values()) if (line != null) html.append("<li>").append(line).append("</li>");
            html.append("</ul>");
        }
        for (Pack p : packs.values()) {
            if (rateId != null || packId != null && !p.id.equals(packId)) continue;
            html.append("<h2>").append(p.name).append(": ").append(money(p.cost)).append("</h2><ul>");
            for (Object line : ((Map<?, ?>) packJson(p).get("lines")).values()) html.append("<li>").append(line).append("</li>");
            html.append("</ul>");
        }
        if (html.length() == 0) throw new Call.Fail(404, "No such rate");
        return Images.html("Rates", html.toString());
    }

    // ---- costs ----

    /** Each state period is billed by started minute: booking and inspection after their free time at the
     *  booking rate, driving and parking at theirs (a rate pack's minutes first), the unlock price once the
     *  car was driven, the pack's price and its overrun. */
    Costs costs(Order o) {
        long now = b.now();
        long freeBook = b.setting("freeBookSeconds");
        long freeInspect = b.setting("freeInspectSeconds");
        long packMinutes = o.pack == null ? 0 : o.pack.minutes;
        Costs k = new Costs();
        for (Period p : o.periods) {
            long seconds = ((p.to == 0 ? now : p.to) - p.from) / 1000;
            long minutes;
            if (p.state.equals("Book") || p.state.equals("Inspect")) {
                boolean book = p.state.equals("Book");
                long free = book ? freeBook : freeInspect;
                minutes = (Math.max(0, seconds - free) + 59) / 60;
                if (book) freeBook = Math.max(0, free - seconds);
                else freeInspect = Math.max(0, free - seconds);
                p.cost = minutes * o.rate.book;
                k.bookMinutes += minutes;
                k.book += p.cost;
            } else {
                minutes = (seconds + 59) / 60;
                boolean drive = p.state.equals("Drive");
                if (drive) k.driveMinutes += minutes;
                else k.parkMinutes += minutes;
                long covered = Math.min(packMinutes, minutes);
                packMinutes -= covered;
                p.cost = (minutes - covered) * (drive ? o.rate.drive : o.rate.park);
                if (drive) {
                    k.drive += p.cost;
                    k.unlock = o.rate.unlock;
                } else {
                    k.park += p.cost;
                }
            }
        }
        k.freeBookLeft = freeBook;
        k.freeInspectLeft = freeInspect;
        if (o.pack != null) {
            k.pack = o.pack.cost;
            k.overrunKm = Math.max(0, o.run - o.pack.run);
            k.overrun = Math.round(k.overrunKm * o.pack.overrunPerKm);
        }
        k.total = k.book + k.drive + k.park + k.unlock + k.pack + k.overrun;
        return k;
    }

    Map<String, Object> orderJson(Order o) {
        Costs k = costs(o);
        long rate = o.state.equals("Drive") ? o.rate.drive : o.state.equals("Park") ? o.rate.park : o.rate.book;
        return obj("id", o.id, "car", carJson(o.car, true, false), "state", o.state,
                "stateDuration", (b.now() - o.stateSince) / 1000, "startTime", b.iso(o.started),
                "freeBookSeconds", k.freeBookLeft, "freeInspectSeconds", k.freeInspectLeft,
                "rate", money(rate), "rateId", o.rate.id, "ratePackId", o.pack == null ? null : o.pack.id,
                "totalCost", money(k.total), "overrunForCurrentOrderInKm", k.overrunKm,
                "overrunCostValue", k.overrun / 100.0, "overrunCost", money(k.overrun), "organizationId", o.organizationId);
    }

    /** CarTicketData of the order's rate pack, valid for the pack's hours from its purchase. */
    Map<String, Object> ticketJson(Order o) {
        long left = Math.max(0, o.packBought + o.pack.validHours * 3600000 - b.now()) / 1000;
        return obj("ratePackId", o.pack.id, "overrunCostPerKmInKops", o.pack.overrunPerKm, "runIncluded", o.pack.run,
                "validFor", obj("days", left / 86400, "hours", left / 3600 % 24, "minutes", left / 60 % 60, "seconds", left % 60));
    }

    // ---- booking and renting ----

    private Pack pack(String id, Car car) throws Call.Fail {
        if (id == null) return null;
        Pack p = packs.get(id);
        if (p == null) throw new Call.Fail(404, "No such rate pack");
        if (!p.rateId.equals(car.model.rateId)) throw new Call.Fail(400, "This rate pack is not for this car");
        return p;
    }

    Order book(Backend.User u, Car car, Pack pack, String organizationId) throws Call.Fail {
        if (u.order != null) throw new Call.Fail(409, "You already have a car in use");
        if (u.balance < 0) throw new Call.Fail(409, "Please pay your debt of " + money(-u.balance) + " first");
        if (!u.validated) throw new Call.Fail(403, "Your documents are still being checked");
        if (!free(car)) throw new Call.Fail(409, "This car is not available");
        if (organizationId != null) {
            boolean allowed = false;
            for (Map<String, Object> org : u.organizations) allowed |= organizationId.equals(org.get("id"));
            if (!allowed) throw new Call.Fail(403, "You can't ride for this organization");
        }
        Order o = new Order();
        o.id = b.nextId("order");
        o.user = u;
        o.car = car;
        o.rate = rates.get(car.model.rateId);
        o.pack = pack;
        o.organizationId = organizationId != null ? organizationId : u.organizationId;
        o.started = o.stateSince = o.packBought = b.now();
        o.state = "Book";
        o.periods.add(new Period("Book", o.started));
        car.order = o;
        u.order = o;
        b.log("+" + u.phone + " booked " + car.regNumber);
        return o;
    }

    Object book(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        Car car = car(c.groups[0]);
        book(u, car, pack(c.param("selectedRatePackId"), car), c.param("organizationId"));
        return b.ok("Car " + car.regNumber + " is booked for you", u);
    }

    private void setState(Order o, String state) {
        long now = b.now();
        o.periods.get(o.periods.size() - 1).to = now;
        o.periods.add(new Period(state, now));
        o.state = state;
        o.stateSince = now;
        o.car.locked = !state.equals("Inspect") && !state.equals("Drive");
    }

    /** Where the phone reports the car (lat, lon) while it is rented, the car is; the distance counts as run. */
    private void move(Order o, Call c) throws Call.Fail {
        if (c.param("lat") == null || c.param("lon") == null) return;
        double lat = c.number("lat", null);
        double lon = c.number("lon", null);
        if (o.state.equals("Drive") || o.state.equals("Park")) o.run += metres(o.car.lat, o.car.lon, lat, lon) / 1000;
        o.car.lat = lat;
        o.car.lon = lon;
    }

    private void require(Order o, String action, String... states) throws Call.Fail {
        for (String s : states) if (s.equals(o.state)) return;
        throw new Call.Fail(409, "Can't " + action + " in state " + o.state);
    }

    Object orderAction(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        Order o = u.order;
        if (o == null) throw new Call.Fail(409, "You have no car in use");
        if (c.param("carId") != null && !c.param("carId").equals(o.car.id)) throw new Call.Fail(409, "That is not your car");
        String action = c.groups[0];
        switch (action) {
            case "inspect":
                require(o, action, "Book");
                setState(o, "Inspect");
                return b.ok("Inspect the car: " + b.setting("freeInspectSeconds") / 60 + " minutes are free", u);
            case "drive":
                require(o, action, "Book", "Inspect", "Park");
                move(o, c);
                setState(o, "Drive");
                return b.ok("Have a good ride", u);
            case "park":
                require(o, action, "Drive");
                move(o, c);
                setState(o, "Park");
                return b.ok("Parked: " + money(o.rate.park) + " a minute", u);
            case "cancel":
                require(o, action, "Book", "Inspect");
                close(o, "Cancelled");
                return b.ok("Booking cancelled" + (o.costs.total > 0 ? ": " + money(o.costs.total) : ""), u);
            case "reject":
                require(o, action, "Book", "Inspect");
                for (Call.Upload f : c.files.values()) b.storePhoto(u, o.car.id, "reject", c.param("troubleType"), f.bytes);
                if (c.flag("critical")) o.car.available = false;
                b.report(u, o.car, c.param("comment"));
                close(o, "Rejected");
                return b.ok("The car is rejected, the ride costs nothing", u);
            case "beep":
                return b.ok(o.car.regNumber + " blinks and beeps", u);
            case "finish":
                require(o, action, "Drive", "Park");
                move(o, c);
                if (!inAny("rent", o.car.lat, o.car.lon) || inAny("rentendProhibited", o.car.lat, o.car.lon)) {
                    throw new Call.Fail(409, "Park in a rent-end zone to finish the ride");
                }
                close(o, "Finished");
                return report(o);
            default:
                throw new Call.Fail(404, "No such action");
        }
    }

    /** Ends an order: bonuses pay first, then the default card, and what is left becomes a debt. */
    void close(Order o, String result) {
        long now = b.now();
        o.periods.get(o.periods.size() - 1).to = now;
        o.result = result;
        o.state = result;
        o.costs = result.equals("Rejected") ? new Costs() : costs(o);
        Backend.User u = o.user;
        long total = o.costs.total;
        o.bonusUsed = Math.min(u.bonus, total);
        u.bonus -= o.bonusUsed;
        o.toPay = total - o.bonusUsed;
        Payments.Card card = b.payments.defaultCard(u);
        if (o.toPay > 0 && card == null) u.balance -= o.toPay;
        if (total > 0) {
            o.payments.add(obj("dateTime", b.iso(now), "description", "Ride " + o.car.regNumber + (card == null && o.toPay > 0 ? ", unpaid" : ""),
                    "cardAmount", card == null ? "0.00" : money(o.toPay), "bonusesAmount", money(o.bonusUsed)));
        }
        o.car.order = null;
        o.car.locked = true;
        u.order = null;
        u.history.add(0, o);
        if (result.equals("Finished")) u.ridesCount++;
        b.log("+" + u.phone + " " + result.toLowerCase(Locale.ROOT) + " " + o.car.regNumber + ", cost " + money(total));
        carFreed(o.car);
    }

    /** The finish reply: the common body plus RentReport's fields. */
    private Object report(Order o) {
        Costs k = o.costs;
        Map<String, Object> json = b.ok("Ride finished: " + money(k.total), o.user);
        json.putAll(obj("orderId", o.id, "bonusesUsedInKops", o.bonusUsed, "driveMinutes", k.driveMinutes,
                "parkMinutes", k.parkMinutes, "totalInKops", k.total, "totalToPay", o.toPay, "overrunCost", k.overrun,
                "overrun", k.overrunKm, "totalOrdersCount", o.user.ridesCount, "startedOrdersCount", o.user.history.size(),
                "totalRun", o.run, "driveTotalInKops", k.drive, "parkTotalInKops", k.park,
                "chooseRatesCostInKops", k.unlock, "ratePacksSumInKops", k.pack));
        return json;
    }

    Object rentByQr(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        String code = c.need("qrCode");
        for (Car car : cars.values()) {
            if (code.equals(car.qrCode) || code.equalsIgnoreCase(car.regNumber)) {
                try {
                    Order o = book(u, car, null, null);
                    move(o, c);
                    setState(o, "Inspect");
                } catch (Call.Fail refusal) {
                    return b.refused(refusal.getMessage(), u);
                }
                return b.ok("Car " + car.regNumber + " is yours: inspect it", u);
            }
        }
        return b.refused("No car has this code", u);
    }

    Object buyTicket(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        Car car = car(c.need("carId"));
        Pack p = pack(c.need("ratePackId"), car);
        if (u.order == null) {
            book(u, car, p, null);
        } else {
            if (u.order.car != car) throw new Call.Fail(409, "You already have a car in use");
            if (u.order.pack != null) throw new Call.Fail(409, "You already have a rate pack");
            u.order.pack = p;
            u.order.packBought = b.now();
        }
        return b.ok("Rate pack " + p.name + " for " + money(p.cost), u);
    }

    Object switchTariff(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        String id = c.param("id");
        String name = "yourself";
        if (id != null) {
            name = null;
            for (Map<String, Object> org : u.organizations) if (id.equals(org.get("id"))) name = (String) org.get("name");
            if (name == null) throw new Call.Fail(403, "You can't ride for this organization");
        }
        u.organizationId = id;
        if (u.order != null) u.order.organizationId = id;
        return b.ok("Rides are billed to " + name, u);
    }

    Object switchInsurance(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        u.insurance = !u.insurance;
        return b.ok(u.insurance ? "Insurance is on" : "Insurance is off", u);
    }

    // ---- photos ----

    /** Damage, finish and problem-report photos of a car (parts file_0, file_1...), or the renter's selfie. */
    Object carPhotos(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        Car car = car(c.need("carId"));
        if (c.files.isEmpty()) throw new Call.Fail(400, "Add a photo");
        boolean selfie = c.flag("selfie");
        String kind = selfie ? "selfie" : c.param("kind") != null ? c.param("kind") : "damage";
        for (Call.Upload f : c.files.values()) {
            String id = b.storePhoto(u, car.id, kind, c.param("troubleType"), f.bytes);
            if (selfie) u.documents.put("selfie", id);
        }
        if (selfie) u.askForSelfie = false;
        b.report(u, car, c.param("comment"));
        return b.userJson(u);
    }

    /** GalleryImage list of the damage already reported on a car. */
    Object carPhotoList(Call c) throws Call.Fail {
        b.user(c);
        Car car = car(c.need("carId"));
        List<Object> images = new ArrayList<>();
        for (Backend.Photo p : b.photos.values()) {
            if (car.id.equals(p.carId) && !p.kind.equals("selfie")) images.add(obj("url", "/api/photo/" + p.id, "troubleType", p.troubleType));
        }
        return obj("images", images);
    }

    Object photo(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        Backend.Photo p = b.photos.get(c.groups[0]);
        if (p == null || (p.carId == null || p.kind.equals("selfie")) && !p.owner.equals(u.id)) throw new Call.Fail(404, "No such photo");
        return new Images.Raw(p.bytes, "image/jpeg");
    }

    // ---- ride history ----

    Object orderHistory(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        List<Object> list = new ArrayList<>();
        for (Order o : u.history) {
            list.add(obj("id", o.id, "result", o.result, "bookDateTime", b.iso(o.started), "totalCost", money(o.costs.total),
                    "car", obj("brand", o.car.model.brand, "model", o.car.model.model, "licencePlate", o.car.regNumber, "modelImageId", o.car.model.id)));
        }
        return obj("orders", list);
    }

    /** OrderDetails: the car, run, cost, minutes, one event per state period and the payments. */
    Object orderDetails(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        for (Order o : u.history) {
            if (!o.id.equals(c.groups[0])) continue;
            Model m = o.car.model;
            List<Object> events = new ArrayList<>();
            for (Period p : o.periods) {
                long seconds = (p.to - p.from) / 1000;
                long rate = p.state.equals("Drive") ? o.rate.drive : p.state.equals("Park") ? o.rate.park : o.rate.book;
                events.add(obj("eventType", p.state, "dateTime", b.iso(p.from), "periodCost", money(p.cost),
                        "timeDelta", String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60),
                        "timeDeltaSeconds", seconds, "rate", money(rate)));
            }
            return obj("id", o.id, "result", o.result,
                    "car", obj("modelImageId", m.id, "color", m.color, "brand", m.brand, "model", m.model, "licencePlate", o.car.regNumber),
                    "totalRun", String.format(Locale.ROOT, "%.1f", o.run), "totalCost", money(o.costs.total),
                    "freeBookMinutes", b.setting("freeBookSeconds") / 60, "parkMinutes", o.costs.parkMinutes,
                    "driveMinutes", o.costs.driveMinutes, "bookDateTime", b.iso(o.started), "events", events, "payments", o.payments);
        }
        throw new Call.Fail(404, "No such ride");
    }

    // ---- technician ----

    Object admin(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        if (!technician(u)) throw new Call.Fail(403, "For technicians only");
        Car car = car(c.need("carId"));
        String action = c.groups[0];
        String message;
        switch (action) {
            case "available":
                car.available = c.flag("available");
                message = car.regNumber + (car.available ? " is available" : " is taken off the line");
                break;
            case "lock":
            case "unlock":
                car.locked = action.equals("lock");
                message = car.regNumber + " is " + action + "ed";
                break;
            case "block":
            case "unblock":
                car.blocked = action.equals("block");
                message = car.regNumber + " is " + action + "ed";
                break;
            case "switchToDrive":
            case "switchToPark":
            case "finishOrder":
                if (car.order == null) throw new Call.Fail(409, car.regNumber + " has no ride");
                if (action.equals("finishOrder")) close(car.order, "Finished");
                else setState(car.order, action.equals("switchToDrive") ? "Drive" : "Park");
                message = car.regNumber + ": " + action;
                break;
            case "beep":
                message = car.regNumber + " beeped";
                break;
            case "unlockBattery":
                message = "The battery of " + car.regNumber + " is unlocked";
                break;
            default:
                throw new Call.Fail(404, "No such command");
        }
        b.log("technician +" + u.phone + ": " + message);
        carFreed(car);
        return b.ok(message, null);
    }

    // ---- radars ----

    private void expire(Backend.User u) {
        for (Radar r : u.radars) if (r.searching && b.now() > r.end) r.searching = false;
    }

    List<Object> radarsJson(Backend.User u) {
        expire(u);
        List<Object> list = new ArrayList<>();
        for (Radar r : u.radars) {
            long left = Math.max(0, r.end - b.now()) / 1000;
            list.add(obj("isSearchingNow", r.searching, "carRadarParams", obj("radarId", r.id, "centerLat", r.lat,
                    "centerLon", r.lon, "radiusMeters", r.radius, "bookCarWhenFound", r.book,
                    "timeToSearch", obj("days", r.days, "hours", r.hours, "minutes", r.minutes), "endTime", b.iso(r.end),
                    "timeLeft", String.format(Locale.ROOT, "%d:%02d", left / 3600, left / 60 % 60), "foundCarId", r.foundCarId)));
        }
        return list;
    }

    /** Looks for a free car inside a searching radar; books it when the radar says so. */
    private String search(Radar r, Backend.User u, Car only) {
        Car nearest = null;
        double best = r.radius;
        for (Car car : cars.values()) {
            double d = metres(r.lat, r.lon, car.lat, car.lon);
            if (free(car) && d <= best && (only == null || only == car)) {
                nearest = car;
                best = d;
            }
        }
        if (nearest == null) return null;
        r.searching = false;
        r.foundCarId = nearest.id;
        String found = "Car " + nearest.regNumber + " found " + Math.round(best) + " m away";
        if (r.book) {
            try {
                book(u, nearest, null, null);
                return found + " and booked for you";
            } catch (Call.Fail refusal) {
                return found + "; " + refusal.getMessage();
            }
        }
        return found;
    }

    private void carFreed(Car car) {
        for (Backend.User u : b.users.values()) {
            expire(u);
            for (Radar r : u.radars) {
                if (r.searching && free(car) && search(r, u, car) != null) b.log("radar " + r.id + " of +" + u.phone + " found " + car.regNumber);
            }
        }
    }

    Object putRadar(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        JsonObject limits = b.seed.getAsJsonObject("branding").getAsJsonObject("settings").getAsJsonObject("carRadar");
        JsonObject maxTime = limits.getAsJsonObject("maxRadarTime");
        expire(u);
        Radar r = new Radar();
        r.lat = c.number("centerLat", null);
        r.lon = c.number("centerLon", null);
        r.radius = (int) c.number("radiusMeters", null);
        r.book = c.flag("bookCarWhenFound");
        r.days = (int) c.number("days", 0.0);
        r.hours = (int) c.number("hours", 0.0);
        r.minutes = (int) c.number("minutes", 0.0);
        long minutes = r.days * 1440L + r.hours * 60L + r.minutes;
        long maxMinutes = maxTime.get("days").getAsLong() * 1440 + maxTime.get("hours").getAsLong() * 60 + maxTime.get("minutes").getAsLong();
        int searching = 0;
        for (Radar other : u.radars) if (other.searching) searching++;
        if (!limits.get("enabled").getAsBoolean()) return b.refused("The radar is off", u);
        if (r.radius <= 0 || r.radius > limits.get("maxDistanceMeters").getAsInt()) {
            return b.refused("The radius must be up to " + limits.get("maxDistanceMeters").getAsInt() + " m", u);
        }
        if (minutes <= 0 || minutes > maxMinutes) return b.refused("The radar can search up to " + maxMinutes + " minutes", u);
        if (searching >= limits.get("maxRadarsCountPerUser").getAsInt()) return b.refused("You have a radar searching already", u);
        r.id = b.nextId("radar");
        r.end = b.now() + minutes * 60000;
        u.radars.add(r);
        String found = search(r, u, null);
        return b.ok(found != null ? found : "The radar is searching for " + minutes + " minutes", u);
    }

    Object deleteRadar(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        for (Iterator<Radar> it = u.radars.iterator(); it.hasNext(); ) {
            if (it.next().id.equals(c.groups[0])) {
                it.remove();
                return b.ok("The radar is off", u);
            }
        }
        throw new Call.Fail(404, "No such radar");
    }
}
