/*
 * Stand-in for the vendor's licence web service that ProductKey.callWebService posts to (licence,
 * version and usage requests). The program reaches it through the JVM settings
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so each request arrives as a proxy request
 * with the service's absolute URL. It refuses every request in the service's own key=value form,
 * never answers valid and publishes no version. Each request is printed on standard output, the
 * licence key masked as ProductKey.callWebService masks it.
 *
 * Start: java stubs/licence-server/LicenceServer.java <port>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** LicenceServer */
public class LicenceServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LicenceServer::refuse);
        server.start();
        System.out.println("Licence-server stand-in listening on 127.0.0.1:" + port);
    }

    /** refuse */
    static void refuse(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + body.replaceAll("license_key=[^&]*", "license_key=****"));
        byte[] answer = REFUSAL.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    static final String REFUSAL = "responseCode=invalid";
}
