/*
 * Stand-in for the online-order platform (an outside server): serves on 127.0.0.1
 * GET /orders?restaurant=ID&date=yyyy-MM-dd, the orders of a JSON file (an array of orders, each with
 * its "restaurant" id and "dateCmd" "yyyy-MM-dd HH:mm:ss") of that restaurant ordered that day.
 * Start: mvn -q compile exec:java -Dexec.mainClass=onlineplatform.OnlineOrderPlatform -Dexec.args="9096 stubs/onlineplatform/orders.json"
 */
package onlineplatform;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineOrderPlatform {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
    }

    public static HttpServer start(int port, Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/orders", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            JSONArray result = new JSONArray();
            for (Object o : new JSONArray(Files.readString(file))) {
                JSONObject order = (JSONObject) o;
                if (String.valueOf(order.opt("restaurant")).equals(query.get("restaurant"))
                        && order.optString("dateCmd").startsWith(String.valueOf(query.get("date")))) {
                    result.put(order);
                }
            }
            byte[] body = result.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
