/*
 * Stand-in for the app's data server (R.string.get_twt_url), which can't be had here. It answers
 * MainActivity's daily POST (form fields key and locale) with the monsters, the type chart and
 * the evolution lines of en.txt, or of ja.txt for locale "ja", in the form MainActivity parses:
 * sections joined by "<-param->", entries by "<-item->", fields by "<,>". It checks no key.
 * Start it from the project's folder: java stubs/server/dataserver/DataServer.java [port]
 */
package dataserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class DataServer {
    public static final int PORT = 18080;
    private static final Path DATA = Path.of("stubs", "server", "dataserver");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("data server on http://127.0.0.1:" + port + "/monster_data");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/monster_data", exchange -> {
            String locale = "";
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                if (field.startsWith("locale=")) {
                    locale = URLDecoder.decode(field.substring(7), StandardCharsets.UTF_8);
                }
            }
            byte[] body = format(locale.equals("ja") ? "ja.txt" : "en.txt").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    // Each "[section]" of the data file becomes one part; its lines, less comments, its entries.
    static String format(String file) throws IOException {
        List<String> sections = new ArrayList<>();
        List<String> entries = null;
        for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
            if (line.startsWith("[")) {
                if (entries != null) {
                    sections.add(String.join("<-item->", entries));
                }
                entries = new ArrayList<>();
            } else if (!line.isBlank() && !line.startsWith("#")) {
                entries.add(line.replace("\t", "<,>"));
            }
        }
        sections.add(String.join("<-item->", entries));
        return String.join("<-param->", sections);
    }
}
