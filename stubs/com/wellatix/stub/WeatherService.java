// A stand-in for the weather service (ContentFromWetterInterface.URL, .../GuideService/service).
// It listens on 127.0.0.1 only; the app reaches it through the JVM's http.proxyHost/http.proxyPort.
// It answers request_id=wetter&code=...&lang=... with a forecast for today and the next four days,
// computed from its own small climate table (per city and month) and the current date, as one
// line of key=value items: headline = icon number n of w_n, cat = the day, beschreibung = the
// text (de or en), type = min#max. An unknown code gets 404 (the app then shows its
// no-connection path), since an answer with fewer than two days leaves the app no list to show.
package com.wellatix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class WeatherService
{
	/** Per city, per month (Jan..Dec): mean minimum, mean maximum (deg C), chance of a wet day (%). */
	private static final Map<String, int[][]> CLIMATE = new HashMap<String, int[][]>();
	static {
		CLIMATE.put("BER", new int[][] { { -2, 3, 45 }, { -2, 5, 40 }, { 1, 9, 40 }, { 4, 15, 35 },
				{ 9, 20, 40 }, { 12, 23, 40 }, { 14, 25, 40 }, { 14, 25, 38 }, { 10, 20, 35 },
				{ 6, 14, 38 }, { 2, 8, 42 }, { -1, 4, 45 } });
		CLIMATE.put("MUC", new int[][] { { -4, 3, 45 }, { -4, 5, 42 }, { 0, 10, 45 }, { 3, 14, 45 },
				{ 8, 19, 52 }, { 11, 22, 55 }, { 13, 24, 52 }, { 13, 24, 50 }, { 9, 20, 42 },
				{ 5, 14, 40 }, { 0, 8, 42 }, { -3, 4, 45 } });
		CLIMATE.put("VIE", new int[][] { { -2, 3, 40 }, { -1, 6, 38 }, { 2, 11, 40 }, { 6, 16, 38 },
				{ 11, 21, 42 }, { 14, 24, 42 }, { 16, 27, 40 }, { 16, 26, 38 }, { 12, 21, 35 },
				{ 7, 15, 35 }, { 3, 8, 40 }, { -1, 4, 42 } });
	}

	/** Texts of the icons w_0..w_10; none may contain headline, cat, beschreibung or type. */
	private static final String[] TEXT_DE = { "sonnig", "heiter", "wolkig", "bedeckt", "Nebel",
			"Nieselregen", "Regen", "Regenschauer", "Gewitter", "Schneeregen", "Schnee" };
	private static final String[] TEXT_EN = { "sunny", "mostly sunny", "partly cloudy", "overcast",
			"fog", "drizzle", "rain", "showers", "thunderstorms", "sleet", "snow" };

	static final int DAYS = 5;

	private static HttpServer sServer;

	public static void main(String[] args) throws IOException
	{
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("Weather stand-in on 127.0.0.1:" + port
				+ " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
	}

	/** Starts the stand-in on 127.0.0.1 (port 0: any free port) and returns its port. */
	public static synchronized int start(int port) throws IOException
	{
		stop();
		sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		sServer.createContext("/", WeatherService::handle);
		sServer.start();
		return sServer.getAddress().getPort();
	}

	public static synchronized void stop()
	{
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}

	static void handle(HttpExchange ex) throws IOException
	{
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		int status = 200;
		String body;
		if (!ex.getRequestURI().getPath().endsWith("/GuideService/service")
				|| !"wetter".equals(q.get("request_id"))) {
			status = 400;
			body = "unknown request";
		} else {
			String code = q.get("code") == null ? "" : q.get("code").toUpperCase(Locale.ROOT);
			body = forecast(code, "de".equals(q.get("lang")), LocalDate.now());
			if (body == null) {
				status = 404;
				body = "unknown code " + code;
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The forecast line for a city from pDay on, or null for an unknown code. */
	static String forecast(String code, boolean german, LocalDate pDay)
	{
		int[][] table = CLIMATE.get(code);
		if (table == null) {
			return null;
		}
		DateTimeFormatter fmt = german ? DateTimeFormatter.ofPattern("EE dd.MM.", Locale.GERMAN)
				: DateTimeFormatter.ofPattern("EEE, MMM d", Locale.ENGLISH);
		StringBuilder sb = new StringBuilder();
		for (int d = 0; d < DAYS; d++) {
			LocalDate day = pDay.plusDays(d);
			int[] normal = table[day.getMonthValue() - 1];
			// the same city and day always give the same weather
			Random rnd = new Random(code.hashCode() * 100003L + day.toEpochDay());
			int min = normal[0] + rnd.nextInt(7) - 3;
			int max = Math.max(min + 1, normal[1] + rnd.nextInt(7) - 3);
			int icon;
			if (rnd.nextInt(100) < normal[2]) {
				if (max <= 1) {
					icon = 10;
				} else if (min <= 0) {
					icon = 9;
				} else if (max >= 22 && rnd.nextBoolean()) {
					icon = 8;
				} else {
					icon = 5 + rnd.nextInt(3);
				}
			} else {
				icon = rnd.nextInt(5);
				if (icon == 4 && max >= 12) {
					icon = 2; // fog only on cool days
				}
			}
			sb.append("headline=").append(icon).append("cat=").append(day.format(fmt))
					.append("beschreibung=").append((german ? TEXT_DE : TEXT_EN)[icon])
					.append("type=").append(min).append('#').append(max).append("NEXT=NEXT");
		}
		return sb.toString();
	}
}
