// Stand-in for Google's geocoding web service, which can't be reached here: a small HTTPS server
// answering GET /maps/api/geocode/json?address=QUERY with the places of places.csv whose name
// contains the query, ignoring case, in the JSON shape that the app's CCWJSON reads ("OK" with
// results, or "ZERO_RESULTS" with none). The app's URL stays; the test JVM's hosts file points
// maps.googleapis.com at 127.0.0.1 and its trust store holds this server's certificate.
// Run: java stubs/geocode/GeocodeServer.java target/geocode/server.p12 stubs/geocode/places.csv 443
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GeocodeServer {

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        // name;latitude;longitude
        List<String[]> places = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            if (!line.isBlank()) {
                places.add(line.split(";"));
            }
        }

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[2])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/maps/api/geocode/json", exchange -> {
            String query = "";
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                if (parameter.startsWith("address=")) {
                    query = URLDecoder.decode(parameter.substring(8), StandardCharsets.UTF_8);
                }
            }
            String wanted = query.trim().toLowerCase(Locale.ROOT);
            List<String> results = new ArrayList<>();
            for (String[] place : places) {
                // Matching is a case-insensitive substring test on the name, so a blank query
                // gives ZERO_RESULTS; the Google service geocodes the address and answers a
                // missing one with INVALID_REQUEST.
                if (!wanted.isEmpty() && place[0].toLowerCase(Locale.ROOT).contains(wanted)) {
                    // Each result holds only formatted_address and geometry.location, with the
                    // name inserted unescaped; Google's results also carry fields such as
                    // address_components, place_id and types.
                    results.add("{\"formatted_address\": \"" + place[0] + "\", \"geometry\": {\"location\": {\"lat\": "
                            + place[1] + ", \"lng\": " + place[2] + "}}}");
                }
            }
            String body = "{\"status\": \"" + (results.isEmpty() ? "ZERO_RESULTS" : "OK") + "\", \"results\": ["
                    + String.join(", ", results) + "]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Geocoding replacement listening on https://127.0.0.1:" + args[2]);
    }
}
