// Stand-in for the game's gifting server that AGTGifting and GiftingActivity talk to: a small HTTP
// server on 127.0.0.1 (free port) holding the redeem codes and gifts it is given. GET <path>?code=C&id=D
// answers "0;gift;gift..." and marks C used, "-1" once C was redeemed, "-2" for an unknown code.
// It also answers requests sent to it as an HTTP proxy (absolute URL in the request line) itself.
package com.nordanix.stubs.gifting;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GiftingServer {
    private final Map<String, String[]> gifts = new HashMap<>();
    private final Set<String> used = new HashSet<>();
    private final HttpServer server;

    public GiftingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Adds a redeem code that gives these gifts. */
    public synchronized void addCode(String code, String... codeGifts) {
        gifts.put(code, codeGifts);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the library is given. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/gift";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String code = param(exchange.getRequestURI().getRawQuery(), "code");
        String answer;
        synchronized (this) {
            if (code == null || !gifts.containsKey(code)) {
                answer = "-2";
            } else if (!used.add(code)) {
                answer = "-1";
            } else {
                answer = "0";
                for (String gift : gifts.get(code)) {
                    answer += ";" + gift;
                }
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String param(String query, String name) throws UnsupportedEncodingException {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return null;
    }
}
