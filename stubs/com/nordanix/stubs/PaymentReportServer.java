// Stand-in for the payment SDK's report server (the addresses TencentUnipayIPManager names): a small
// HTTP server on 127.0.0.1 and a free port that takes the data-report POSTs to
// /v1/r/{offerId}/log_data and /v1/800/{offerId}/log_data, prints and keeps each record, answers OK.
// The system property unipay.server ("127.0.0.1:" + port()) points the requests at it.
package com.nordanix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentReportServer {
    private static final Pattern PATH = Pattern.compile("/v1/(r|800)/([^/]+)/log_data");

    /** Every record taken, as "offerId recordN=fields", oldest first. */
    public final List<String> records = new ArrayList<>();

    private final HttpServer server;

    public PaymentReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        int code = 200;
        if (!path.matches()) {
            code = 404;
        } else if (!exchange.getRequestMethod().equals("POST")) {
            code = 405;
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : body.split("&")) {
                if (field.startsWith("record")) {
                    String record = path.group(2) + " " + field;
                    synchronized (records) {
                        records.add(record);
                    }
                    System.out.println("PaymentReportServer " + exchange.getRequestURI().getPath() + ": " + field);
                }
            }
        }
        byte[] answer = (code == 200 ? "OK" : "HTTP " + code).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
