/*
 * Stand-in for Twitter (a server that can't be had here): a small HTTP server that twitter4j
 * reaches as its proxy (-Dtwitter4j.http.proxyHost=localhost -Dtwitter4j.http.proxyPort=PORT).
 * Each status posted to /statuses/update.xml is printed and answered as a status holding its text.
 * Run: java stubs/twitter/TwitterStandIn.java [port]   (port 0 picks a free one; the port is printed)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class TwitterStandIn {
    private static final AtomicLong nextId = new AtomicLong(1);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/statuses/update.xml", TwitterStandIn::update);
        server.start();
        System.out.println("Twitter stand-in listening on port " + server.getAddress().getPort());
    }

    /**
     * Unlike Twitter, which posts a status only for an authenticated account, this accepts any
     * request without checking credentials and always answers as one fixed user.
     */
    private static void update(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String status = "";
        for (String pair : body.split("&")) {
            if (pair.startsWith("status=")) {
                // A body without status= leaves the status empty and still answers 200, where
                // Twitter returns an error.
                status = URLDecoder.decode(pair.substring(7), "UTF-8");
            }
        }
        System.out.println("Twitter stand-in status: " + status);
        String date = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH).format(new Date());
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<status><created_at>" + date
                + "</created_at><id>" + nextId.getAndIncrement() + "</id><text>" + escape(status)
                + "</text><source>web</source><truncated>false</truncated><favorited>false</favorited>"
                + "<user><id>1</id><name>Santa</name><screen_name>santa</screen_name><created_at>" + date
                + "</created_at></user></status>";
        byte[] answer = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
