// Stand-in for the app's weather server at .../app2018/, which can't be had here: json24h.php,
// get_locations.php and get_location.php on 127.0.0.1, answering from the places of
// src/main/assets/comuni.json and the forecasts of stubs/app2018/forecasts.txt.
package app2018;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    private final JSONArray mPlaces;
    private final Map<Integer, String[]> mForecasts = new HashMap<>();

    private StandInServer(String root) throws IOException, JSONException {
        mPlaces = new JSONArray(new String(Files.readAllBytes(Paths.get(root, "src/main/assets/comuni.json")), StandardCharsets.UTF_8));
        for (String line : Files.readAllLines(Paths.get(root, "stubs/app2018/forecasts.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                String[] fields = line.trim().split("\\s+");
                String[] days = new String[fields.length - 1];
                System.arraycopy(fields, 1, days, 0, days.length);
                mForecasts.put(Integer.parseInt(fields[0]), days);
            }
        }
    }

    /**
     * Serves under http://127.0.0.1:port/app2018/, reading its data from the project folder root;
     * port 0 takes a free one.
     */
    public static HttpServer start(String root, int port) throws IOException, JSONException {
        final StandInServer standIn = new StandInServer(root);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app2018/", standIn::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(".", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/app2018/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = exchange.getRequestURI().getPath();
            JSONObject answer;
            if (path.endsWith("/json24h.php")) {
                answer = forecast(Integer.parseInt(params.get("staz")));
            } else if (path.endsWith("/get_locations.php")) {
                answer = search(params.get("query"), Integer.parseInt(params.get("start")), Integer.parseInt(params.get("limit")));
            } else if (path.endsWith("/get_location.php")) {
                answer = nearest(Double.parseDouble(params.get("latitude")), Double.parseDouble(params.get("longitude")));
            } else {
                answer = null;
            }
            if (answer == null) {
                status = 404;
                body = "{\"error\":\"not found\"}";
            } else {
                body = answer.toString();
            }
        } catch (RuntimeException | JSONException e) {
            status = 400;
            body = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /**
     * One entry a day from today, each stamped at noon UTC of its day; null for a place with no
     * forecast.
     */
    private JSONObject forecast(int placeId) throws JSONException {
        String[] days = mForecasts.get(placeId);
        if (days == null) {
            return null;
        }
        LocalDate today = LocalDate.now();
        JSONArray data = new JSONArray();
        for (int i = 0; i < days.length; i++) {
            if (!days[i].equals("-")) {
                String[] values = days[i].split("/");
                data.put(new JSONObject()
                        .put("timestamp", today.plusDays(i).atTime(12, 0).toEpochSecond(ZoneOffset.UTC))
                        .put("icon", values[0])
                        .put("max", Integer.parseInt(values[1]))
                        .put("min", Integer.parseInt(values[2])));
            }
        }
        return new JSONObject().put("data", data);
    }

    /**
     * The page from start of the places whose name holds the query, in any case.
     */
    private JSONObject search(String query, int start, int limit) throws JSONException {
        JSONArray data = new JSONArray();
        int found = 0;
        for (int i = 0; i < mPlaces.length() && data.length() < limit; i++) {
            JSONArray place = mPlaces.getJSONArray(i);
            if (place.getString(1).toLowerCase(Locale.ITALIAN).contains(query.toLowerCase(Locale.ITALIAN)) && found++ >= start) {
                data.put(new JSONObject()
                        .put("id", place.getInt(5))
                        .put("name", place.getString(1))
                        .put("region", place.getString(0))
                        .put("city", place.getString(2)));
            }
        }
        return new JSONObject().put("data", data);
    }

    private JSONObject nearest(double latitude, double longitude) throws JSONException {
        JSONArray nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < mPlaces.length(); i++) {
            JSONArray place = mPlaces.getJSONArray(i);
            double dLatitude = place.getDouble(3) - latitude;
            double dLongitude = (place.getDouble(4) - longitude) * Math.cos(Math.toRadians(latitude));
            double distance = dLatitude * dLatitude + dLongitude * dLongitude;
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        return new JSONObject().put("data", new JSONObject().put("id", nearest.getInt(5)).put("name", nearest.getString(1)));
    }
}
