/*
 * Stand-in for the master till that other tills synchronise their products from (SynchroService):
 * an HTTP server on 127.0.0.1 (port 9095 by default) serving at /items/products the JSON array of
 * products held in a file, read again at each request.
 * Start: mvn -q compile exec:java -Dexec.mainClass=com.telvozo.stubs.master.MasterTill -Dexec.args="products.json [port]"
 */
package com.telvozo.stubs.master;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;

public class MasterTill {

    public static HttpServer start(int port, Path products) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/items/products", exchange -> {
            byte[] body = new JSONArray(new String(Files.readAllBytes(products), StandardCharsets.UTF_8)).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 9095, Paths.get(args[0]));
        System.out.println("Master till on http://127.0.0.1:" + server.getAddress().getPort() + "/items/products");
    }
}
