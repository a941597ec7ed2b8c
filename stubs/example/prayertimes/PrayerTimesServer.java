/*
 * Answers GET /vakitler/ requests with JSON computed per request. handle cuts the id from the
 * path, and answer treats a non-numeric id as plate 0, which is refused. Otherwise answer builds
 * days from today, each filled by day with both time sets, dates and a holy-day note. start
 * ignores BindException, so a second start in one JVM keeps the first server.
 */
package example.prayertimes;

import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerAdjustments;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the prayer-times server that the app calls (it can't be reached from here).
 * GET /vakitler/{city id} answers {"state":"true","data":[...]}: one day from today for DAYS days,
 * the times computed with the adhan package for the province's coordinates, with Diyanet's
 * parameters for the plain keys and Türkiye Takvimi's for the fazilet_ keys. An unknown id
 * answers {"state":"false"}.
 */
public class PrayerTimesServer {

    private static final int DAYS = 30;

    /** Latitude and longitude of each province's centre, indexed by plate number less one. */
    private static final double[][] PROVINCES = {
        {37.00, 35.32}, {37.76, 38.28}, {38.76, 30.54}, {39.72, 43.05}, {40.65, 35.83}, {39.93, 32.86},
        {36.89, 30.71}, {41.18, 41.82}, {37.85, 27.85}, {39.65, 27.88}, {40.14, 29.98}, {38.88, 40.50},
        {38.40, 42.11}, {40.74, 31.61}, {37.72, 30.29}, {40.19, 29.06}, {40.15, 26.41}, {40.60, 33.62},
        {40.55, 34.96}, {37.78, 29.09}, {37.91, 40.24}, {41.68, 26.56}, {38.68, 39.22}, {39.75, 39.49},
        {39.90, 41.27}, {39.78, 30.52}, {37.07, 37.38}, {40.91, 38.39}, {40.46, 39.48}, {37.58, 43.74},
        {36.20, 36.16}, {37.76, 30.55}, {36.81, 34.64}, {41.01, 28.98}, {38.42, 27.14}, {40.60, 43.10},
        {41.38, 33.78}, {38.73, 35.49}, {41.74, 27.23}, {39.15, 34.16}, {40.77, 29.92}, {37.87, 32.48},
        {39.42, 29.98}, {38.36, 38.31}, {38.61, 27.43}, {37.58, 36.94}, {37.31, 40.74}, {37.22, 28.36},
        {38.74, 41.49}, {38.62, 34.71}, {37.97, 34.68}, {40.98, 37.88}, {41.02, 40.52}, {40.78, 30.40},
        {41.29, 36.33}, {37.93, 41.94}, {42.03, 35.15}, {39.75, 37.02}, {40.98, 27.51}, {40.31, 36.55},
        {41.00, 39.72}, {39.11, 39.55}, {37.16, 38.79}, {38.68, 29.41}, {38.49, 43.38}, {39.82, 34.81},
        {41.45, 31.79}, {38.37, 34.03}, {40.26, 40.23}, {37.18, 33.22}, {39.85, 33.51}, {37.88, 41.13},
        {37.52, 42.46}, {41.64, 32.34}, {41.11, 42.70}, {39.92, 44.04}, {40.65, 29.27}, {41.20, 32.63},
        {36.72, 37.12}, {37.07, 36.25}, {40.84, 31.16}};

    private static final String[] HIJRI_MONTHS = {"Muharrem", "Safer", "Rebiülevvel", "Rebiülahir",
        "Cemaziyelevvel", "Cemaziyelahir", "Recep", "Şaban", "Ramazan", "Şevval", "Zilkade", "Zilhicce"};

    /** The holy nights and feast days: hijri month, day and the note shown for that day. */
    private static final Object[][] HOLY_DAYS = {
        {1, 1, "Hicri Yılbaşı"}, {1, 10, "Aşure Günü"}, {3, 11, "Mevlid Kandili"}, {7, 26, "Miraç Kandili"},
        {8, 14, "Berat Kandili"}, {9, 1, "Ramazan'ın ilk günü"}, {9, 26, "Kadir Gecesi"},
        {10, 1, "Ramazan Bayramı 1. Gün"}, {10, 2, "Ramazan Bayramı 2. Gün"}, {10, 3, "Ramazan Bayramı 3. Gün"},
        {12, 9, "Kurban Bayramı Arifesi"}, {12, 10, "Kurban Bayramı 1. Gün"}, {12, 11, "Kurban Bayramı 2. Gün"},
        {12, 12, "Kurban Bayramı 3. Gün"}, {12, 13, "Kurban Bayramı 4. Gün"}};

    private static final ZoneId TURKEY = ZoneId.of("Europe/Istanbul");
    private static final Locale TR = new Locale("tr", "TR");

    /** Serves on the address given, in a background thread; an address already served is left as it is. */
    public static void start(String host, int port) throws IOException {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
            server.createContext("/vakitler/", PrayerTimesServer::handle);
            server.start();
        } catch (BindException alreadyServed) { }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/vakitler/".length());
        byte[] body;
        try {
            body = answer(id).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject answer(String id) throws JSONException {
        JSONObject answer = new JSONObject();
        int plate;
        try {
            plate = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            plate = 0;
        }
        if (plate < 1 || plate > PROVINCES.length) {
            return answer.put("state", "false");
        }
        Coordinates coordinates = new Coordinates(PROVINCES[plate - 1][0], PROVINCES[plate - 1][1]);
        JSONArray days = new JSONArray();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < DAYS; i++) {
            days.put(day(coordinates, today.plusDays(i)));
        }
        return answer.put("state", "true").put("data", days);
    }

    private static JSONObject day(Coordinates coordinates, LocalDate date) throws JSONException {
        JSONObject day = new JSONObject();
        DateComponents components = new DateComponents(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
        times(day, "", new PrayerTimes(coordinates, components, parameters(18, 17)));
        times(day, "fazilet_", new PrayerTimes(coordinates, components, parameters(19, 17)));
        HijrahDate hijri = HijrahDate.from(date);
        int hDay = hijri.get(ChronoField.DAY_OF_MONTH), hMonth = hijri.get(ChronoField.MONTH_OF_YEAR);
        int hYear = hijri.get(ChronoField.YEAR);
        day.put("tarih", date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
        day.put("tarih_uzun", date.format(DateTimeFormatter.ofPattern("d MMMM yyyy EEEE", TR)));
        day.put("hicri", String.format("%02d.%02d.%d", hDay, hMonth, hYear));
        day.put("hicri_uzun", hDay + " " + HIJRI_MONTHS[hMonth - 1] + " " + hYear);
        String note = "";
        for (Object[] holy : HOLY_DAYS) {
            if ((int) holy[0] == hMonth && (int) holy[1] == hDay) note = (String) holy[2];
        }
        day.put("onemli", note.isEmpty() ? "0" : "1");
        day.put("aciklama", note);
        day.put("aciklama_url", "");
        return day;
    }

    /**
     * The temkin minutes (sunrise -7, noon +5, afternoon +4, evening +7) on the twilight angles
     * given: imsak at 18° for Diyanet, at 19° for Türkiye Takvimi; yatsı at 17° for both.
     */
    private static CalculationParameters parameters(double fajrAngle, double ishaAngle) {
        return new CalculationParameters(fajrAngle, ishaAngle).withMethodAdjustments(new PrayerAdjustments(0, -7, 5, 4, 7, 0));
    }

    private static void times(JSONObject day, String prefix, PrayerTimes times) throws JSONException {
        day.put(prefix + "imsak", clock(times.fajr));
        day.put(prefix + "gunes", clock(times.sunrise));
        day.put(prefix + "ogle", clock(times.dhuhr));
        day.put(prefix + "ikindi", clock(times.asr));
        day.put(prefix + "aksam", clock(times.maghrib));
        day.put(prefix + "yatsi", clock(times.isha));
    }

    private static String clock(Date time) {
        return DateTimeFormatter.ofPattern("HH:mm").format(time.toInstant().atZone(TURKEY));
    }
}
