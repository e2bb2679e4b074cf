// Stand-in for the hotel booking service (.../ao_proxy_android.php), which can't be had.
// It listens on 127.0.0.1 only; the app's URLs stay as written and reach it through the JVM's
// http.proxyHost/http.proxyPort. It works from its own small data: four hotels (codes 1, 2, 4, 5),
// rooms and dorm beds per category, prices per night, extras, sessions and reservations.
// Start alone: java -cp target/classes com.wellatix.stub.BookingService [port]
package com.wellatix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class BookingService {

    /** A room or bed category: sector 0 = hotel rooms, 1 = hostel beds (the app's type spinner). */
    static class Category {
        final String code, name; final int sector, maxGuests;
        Category(String code, String name, int sector, int maxGuests) {
            this.code = code; this.name = name; this.sector = sector; this.maxGuests = maxGuests;
        }
        String type() { return sector == 0 ? "room, max. " + maxGuests + " guests" : "dorm bed, per guest"; }
    }

    /** An extra: dated extras are counted per day, a boolean one is taken once. */
    static class Extra {
        final int code; final String name, valueType, description; final int cents, stock; final boolean dated;
        Extra(int code, String name, String valueType, String description, int cents, int stock, boolean dated) {
            this.code = code; this.name = name; this.valueType = valueType; this.description = description;
            this.cents = cents; this.stock = stock; this.dated = dated;
        }
    }

    static class Hotel {
        final String code, name;
        final Map<String, int[]> stock = new LinkedHashMap<>(); // category -> {rooms or beds, cents per night}
        final List<Extra> extras = new ArrayList<>();
        Hotel(String code, String name) { this.code = code; this.name = name; }
    }

    /** One search: hotels and sector, then dates, guests, category, hotel and extras. */
    static class Session {
        String[] hotels; int sector; LocalDate from, to; int guests; String category, hotel;
        final List<int[]> extras = new ArrayList<>();          // {extra code, count}
        final List<List<LocalDate>> extraDates = new ArrayList<>();
        String reservation;
    }

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    static final String[] COUNTRIES = {"DE", "AT", "CH", "NL", "GB", "FR", "IT", "US"};

    private static BookingService current;

    final Map<String, Category> categories = new LinkedHashMap<>();
    final Map<String, Hotel> hotels = new TreeMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Integer> booked = new HashMap<>();    // hotel|category-or-extra|day -> taken
    private int nextSession = 1, nextReservation = 1;
    private HttpServer server;

    BookingService() {
        cat("EZ", "Single room", 0, 1); cat("DZ", "Double room", 0, 2); cat("FZ", "Family room", 0, 4);
        cat("MB4", "Bed in 4-bed dorm", 1, 1); cat("MB8", "Bed in 8-bed dorm", 1, 1);
        Hotel h = hotel("1", "AO Berlin Hauptbahnhof");
        h.stock.put("EZ", new int[]{3, 5900}); h.stock.put("DZ", new int[]{4, 7900}); h.stock.put("MB4", new int[]{8, 2500});
        breakfastLinenParking(h, 2);
        h = hotel("2", "AO Berlin Mitte");
        h.stock.put("DZ", new int[]{2, 8400}); h.stock.put("FZ", new int[]{1, 11900}); h.stock.put("MB8", new int[]{16, 1900});
        breakfastLinenParking(h, 0);
        h = hotel("4", "AO M\u00fcnchen Hackerbr\u00fccke");
        h.stock.put("EZ", new int[]{2, 6900}); h.stock.put("DZ", new int[]{3, 8900}); h.stock.put("MB4", new int[]{12, 2900});
        breakfastLinenParking(h, 1);
        h = hotel("5", "AO Wien Stadthalle");  // no extras; one double room only
        h.stock.put("DZ", new int[]{1, 7400}); h.stock.put("FZ", new int[]{2, 10400}); h.stock.put("MB8", new int[]{8, 2100});
    }

    private void cat(String code, String name, int sector, int max) { categories.put(code, new Category(code, name, sector, max)); }

    private Hotel hotel(String code, String name) { Hotel h = new Hotel(code, name); hotels.put(code, h); return h; }

    private static void breakfastLinenParking(Hotel h, int parking) {
        h.extras.add(new Extra(1, "Breakfast buffet", "int", "Breakfast in the lobby from 7 to 11, per guest and day.", 850, -1, true));
        h.extras.add(new Extra(2, "Bed linen and towel", "boolean", "One set for the whole stay.", 400, -1, false));
        if (parking > 0)
            h.extras.add(new Extra(3, "Parking space", "int", "Garage space, per day.", 1200, parking, true));
    }

    // ------------------------------------------------------------------ start / stop

    /** Starts a fresh stand-in (new data) on 127.0.0.1:port, 0 = any free port; returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        current = new BookingService();
        current.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        current.server.createContext("/", current::handle);
        current.server.start();
        return current.server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (current != null) {
            current.server.stop(0);
            current = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Booking stand-in on 127.0.0.1:" + port
                + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }

    // ------------------------------------------------------------------ requests

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, List<String>> q = parse(ex.getRequestURI().getRawQuery());
        String request = first(q, "request_id");
        int status = 200;
        String body;
        if (path == null || !path.endsWith("proxy_android.php") || request == null) {
            status = 404;
            body = "<result><message>Unknown request</message></result>";
        } else {
            synchronized (this) {
                body = answer(request, q);
            }
        }
        // categories are read as UTF-8 by the app, every other answer as ISO-8859-1
        java.nio.charset.Charset cs = "getCategoriesByHotels".equals(request) ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"" + cs.name() + "\"?>\n" + body).getBytes(cs);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=" + cs.name());
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    String answer(String request, Map<String, List<String>> q) {
        if ("getCategoriesByHotels".equals(request))
            return categoriesByHotels(q);
        Session s = sessions.get(first(q, "PHPSESSID"));
        if (s == null)
            return message("Your session has expired. Please start a new search.");
        switch (request) {
            case "getAvailabilities": return availabilities(s, q);
            case "getItems": return items(s, first(q, "HotelCode"));
            case "getBookingSummary": return bookingSummary(s, q);
            case "getPriceSummary": return priceSummary(s);
            case "createReservation": return createReservation(s, q);
            default: return message("Unknown request " + request);
        }
    }

    private String categoriesByHotels(Map<String, List<String>> q) {
        Session s = new Session();
        List<String> codes = q.getOrDefault("HotelCode[]", new ArrayList<>());
        s.hotels = codes.toArray(new String[0]);
        s.sector = parseInt(first(q, "SectorType"), 0);
        String id = String.format(Locale.ROOT, "sess%04d", nextSession++);
        sessions.put(id, s);
        StringBuilder b = new StringBuilder("<result PHPSESSID=\"" + id + "\">");
        for (Category c : categories.values()) {
            if (c.sector != s.sector) continue;
            for (String code : s.hotels) {
                Hotel h = hotels.get(code);
                if (h != null && h.stock.containsKey(c.code)) {
                    b.append("<data>").append(tag("CategoryName", c.name)).append(tag("CategoryType", c.type()))
                            .append(tag("CategoryCode", c.code)).append("</data>");
                    break;
                }
            }
        }
        return b.append("</result>").toString();
    }

    private String availabilities(Session s, Map<String, List<String>> q) {
        s.from = day(first(q, "From"));
        s.to = day(first(q, "To"));
        s.guests = parseInt(first(q, "NumberOfGuests"), 1);
        s.category = first(q, "RoomCode");
        StringBuilder b = new StringBuilder("<result>");
        if (s.from != null && s.to != null && s.from.isBefore(s.to) && categories.containsKey(s.category)) {
            for (String code : s.hotels) {      // answered in code order, the order of raw/hotels
                Hotel h = hotels.get(code);
                if (h != null && free(s, h)) {
                    b.append("<data>").append(tag("HotelCode", h.code)).append(tag("Nights", nights(s) + " nights, "
                            + s.from.format(DAY) + " - " + s.to.format(DAY))).append(tag("Price", euro(roomCents(s, h))))
                            .append(tag("CategoryName", categories.get(s.category).name)).append("</data>");
                }
            }
        }
        return b.append("</result>").toString();
    }

    /** Rooms (one) or beds (one per guest) the search needs, free on every night of the stay. */
    private boolean free(Session s, Hotel h) {
        int[] stock = h.stock.get(s.category);
        if (stock == null || (!isDorm(s) && s.guests > categories.get(s.category).maxGuests)) return false;
        for (LocalDate d = s.from; d.isBefore(s.to); d = d.plusDays(1))
            if (booked.getOrDefault(h.code + "|" + s.category + "|" + d, 0) + units(s) > stock[0]) return false;
        return true;
    }

    private boolean isDorm(Session s) { return categories.get(s.category).sector == 1; }

    private int units(Session s) { return isDorm(s) ? s.guests : 1; }

    private int nights(Session s) { return (int) (s.to.toEpochDay() - s.from.toEpochDay()); }

    private int roomCents(Session s, Hotel h) { return h.stock.get(s.category)[1] * units(s) * nights(s); }

    private String items(Session s, String hotelCode) {
        Hotel h = hotels.get(hotelCode);
        if (h == null || s.from == null || !free(s, h))
            return message("This hotel has no free room for your search.");
        s.hotel = h.code;
        s.extras.clear();
        s.extraDates.clear();
        StringBuilder b = new StringBuilder("<result>");
        for (Extra e : h.extras) {
            int avail = e.stock < 0 ? ("boolean".equals(e.valueType) ? 1 : s.guests) : extraFree(s, h, e);
            if (avail <= 0) continue;
            b.append("<data>").append(tag("ItemName", e.name)).append(tag("ItemCode", "" + e.code))
                    .append(tag("ItemAvailability", "" + avail)).append(tag("ItemValueType", e.valueType))
                    .append(tag("ItemDescription", e.description)).append(tag("ItemPrice", euro(e.cents)
                    + (e.dated ? " per day" : "")));
            if (e.dated) {
                b.append("<ItemDates>");
                for (LocalDate d : extraDays(s)) b.append(tag("Date", d.format(DAY)));
                b.append("</ItemDates>");
            }
            b.append("</data>");
        }
        return b.append("</result>").toString();
    }

    /** Dated extras are offered for each day of the stay after the arrival (breakfast mornings, parking days). */
    private List<LocalDate> extraDays(Session s) {
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate d = s.from.plusDays(1); !d.isAfter(s.to); d = d.plusDays(1)) days.add(d);
        return days;
    }

    private int extraFree(Session s, Hotel h, Extra e) {
        int min = e.stock;
        for (LocalDate d : extraDays(s))
            min = Math.min(min, e.stock - booked.getOrDefault(h.code + "|x" + e.code + "|" + d, 0));
        return min;
    }

    private String bookingSummary(Session s, Map<String, List<String>> q) {
        Hotel h = hotels.get(first(q, "HotelCode"));
        if (h == null || !h.code.equals(s.hotel))
            return message("Please choose a hotel first.");
        s.extras.clear();
        s.extraDates.clear();
        for (String v : q.getOrDefault("ItemCode[]", new ArrayList<>())) {
            String[] p = v.split(";");
            int code = parseInt(p[0], -1), count = p.length > 1 ? parseInt(p[1], 0) : 0;
            Extra e = extra(h, code);
            if (e == null || count <= 0) continue;
            int max = e.stock < 0 ? ("boolean".equals(e.valueType) ? 1 : s.guests) : extraFree(s, h, e);
            if (count > max) return message("Only " + max + " x " + e.name + " can be booked.");
            List<LocalDate> dates = new ArrayList<>();
            for (int i = 2; i < p.length; i++) {
                LocalDate d = parseDay(p[i]);
                if (d == null || !extraDays(s).contains(d)) return message("Please choose valid dates for " + e.name + ".");
                dates.add(d);
            }
            if (e.dated && dates.isEmpty()) return message("Please choose the dates for " + e.name + ".");
            s.extras.add(new int[]{code, count});
            s.extraDates.add(dates);
        }
        StringBuilder d = new StringBuilder("<b>" + categories.get(s.category).name + "</b>, " + s.guests + " guest(s)<br/>")
                .append(s.from.format(DAY)).append(" - ").append(s.to.format(DAY)).append(", ").append(nights(s))
                .append(" nights: ").append(euro(roomCents(s, h))).append("<br/>");
        for (int i = 0; i < s.extras.size(); i++) {
            Extra e = extra(h, s.extras.get(i)[0]);
            d.append(s.extras.get(i)[1]).append(" x ").append(e.name);
            if (e.dated) d.append(" on ").append(days(s.extraDates.get(i)));
            d.append(": ").append(euro(extraCents(s, h, i))).append("<br/>");
        }
        d.append("<b>Total: ").append(euro(total(s, h))).append("</b>");
        return "<result>" + tag("HotelName", h.name) + tag("FullDescription", d.toString()) + "</result>";
    }

    private Extra extra(Hotel h, int code) {
        for (Extra e : h.extras) if (e.code == code) return e;
        return null;
    }

    private static String days(List<LocalDate> dates) {
        StringBuilder b = new StringBuilder();
        for (LocalDate d : dates) b.append(b.length() > 0 ? ", " : "").append(d.format(DAY));
        return b.toString();
    }

    private int extraCents(Session s, Hotel h, int i) {
        Extra e = extra(h, s.extras.get(i)[0]);
        return e.cents * s.extras.get(i)[1] * (e.dated ? s.extraDates.get(i).size() : 1);
    }

    private int total(Session s, Hotel h) {
        int sum = roomCents(s, h);
        for (int i = 0; i < s.extras.size(); i++) sum += extraCents(s, h, i);
        return sum;
    }

    private String priceSummary(Session s) {
        Hotel h = hotels.get(s.hotel);
        if (h == null) return message("Please choose a hotel first.");
        StringBuilder t = new StringBuilder("<table><tr><td colspan=\"2\"><b>" + h.name + "</b></td></tr>")
                .append(row(nights(s) + " x " + categories.get(s.category).name + " (" + s.guests + " guest(s))", roomCents(s, h)));
        for (int i = 0; i < s.extras.size(); i++)
            t.append(row(s.extras.get(i)[1] + " x " + extra(h, s.extras.get(i)[0]).name, extraCents(s, h, i)));
        t.append(row("<b>Total</b>", total(s, h))).append("</table>");
        return "<result>" + tag("PriceSummary", t.toString())
                + tag("AGBLink", "http://map.guide-host.example/ao/agb.html") + "</result>";
    }

    private static String row(String label, int cents) {
        return "<tr><td>" + label + "</td><td align=\"right\">" + euro(cents) + "</td></tr>";
    }

    private String createReservation(Session s, Map<String, List<String>> q) {
        if (s.reservation != null) return message("This booking has already been sent: " + s.reservation + ".");
        Hotel h = hotels.get(s.hotel);
        if (h == null) return message("Please choose a hotel first.");
        String[] required = {"Name", "SurName", "Street", "City", "ZipCode", "Tel"};
        for (String r : required)
            if (first(q, r) == null || first(q, r).trim().isEmpty()) return message("Please fill in all fields (" + r + ").");
        String email = first(q, "Email");
        if (email == null || !email.matches("[\\w.=+-]+@[\\w.-]+\\.\\w{2,}")) return message("Please give a valid e-mail address.");
        if (!java.util.Arrays.asList(COUNTRIES).contains(first(q, "Country"))) return message("Please choose your country.");
        if (!free(s, h)) return message("Sorry, this room has just been booked by someone else. Please start a new search.");
        for (int i = 0; i < s.extras.size(); i++) {
            Extra e = extra(h, s.extras.get(i)[0]);
            if (e.stock >= 0 && extraFree(s, h, e) < s.extras.get(i)[1])
                return message("Sorry, " + e.name + " is no longer available.");
        }
        for (LocalDate d = s.from; d.isBefore(s.to); d = d.plusDays(1))
            booked.merge(h.code + "|" + s.category + "|" + d, units(s), Integer::sum);
        for (int i = 0; i < s.extras.size(); i++) {
            Extra e = extra(h, s.extras.get(i)[0]);
            if (e.stock >= 0)
                for (LocalDate d : s.extraDates.get(i)) booked.merge(h.code + "|x" + e.code + "|" + d, s.extras.get(i)[1], Integer::sum);
        }
        s.reservation = String.format(Locale.ROOT, "AO-%s-%05d", h.code, nextReservation++);
        String text = "Thank you, " + first(q, "Name") + " " + first(q, "SurName") + ". Your reservation number is "
                + s.reservation + ".\n" + h.name + ", " + categories.get(s.category).name + ", " + s.from.format(DAY)
                + " - " + s.to.format(DAY) + ", " + s.guests + " guest(s).\nTotal: " + euro(total(s, h))
                + ". A confirmation has been sent to " + email + ".";
        return "<result><data>" + tag("ReservationText", text) + "</data></result>";
    }

    // ------------------------------------------------------------------ helpers

    private static String message(String text) { return "<result>" + tag("message", text) + "</result>"; }

    private static String tag(String name, String value) { return "<" + name + ">" + esc(value) + "</" + name + ">"; }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String euro(int cents) { return String.format(Locale.ROOT, "%d.%02d EUR", cents / 100, cents % 100); }

    /** The app sends dates as seconds of the local midnight. */
    private static LocalDate day(String seconds) {
        try {
            return Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZoneId.systemDefault()).toLocalDate();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static LocalDate parseDay(String text) {
        try {
            return LocalDate.parse(text, DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int parseInt(String v, int dflt) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static String first(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static Map<String, List<String>> parse(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
