// Stand-in for the store's REST API, a server that can't be had here. It answers the app's
// category, product and custom-template requests over HTTPS on 127.0.0.1:443, each answer
// computed from store-data.txt beside it and the request's query. Run from the project's root:
// java -Djavax.net.ssl.keyStore=target/store.p12 -Djavax.net.ssl.keyStorePassword=changeit stubs/StoreServer.java
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Collectors;
import javax.net.ssl.SSLContext;

public class StoreServer {

    // category|id|name; product|id|title|price|discounted price|featured or empty|category ids;
    // banner|slot|image|link|heading|subheading
    static final List<String[]> categories = new ArrayList<>(), products = new ArrayList<>();
    static final Map<String, String[]> banners = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of("stubs", "store-data.txt"))) {
            String[] fields = line.split("\\|", -1);
            switch (fields[0]) {
                case "category" -> categories.add(fields);
                case "product" -> products.add(fields);
                case "banner" -> banners.put(fields[1], fields);
            }
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", StoreServer::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : Objects.toString(exchange.getRequestURI().getQuery(), "").split("&")) {
            query.put(pair.split("=")[0], pair.substring(pair.indexOf('=') + 1));
        }
        String body = switch (path) {
            case "/demostore/api/v4/category/" -> page(path, query, categories.stream()
                    .map(c -> "{\"id\":" + c[1] + ",\"t\":" + quote(c[2]) + ",\"prs\":[" + productsOf(c[1], "").stream()
                            .limit(Long.parseLong(query.getOrDefault("prs_limit", "4"))).collect(Collectors.joining(",")) + "]}")
                    .collect(Collectors.toList()));
            case "/demostore/api/v4/product/" -> page(path, query,
                    productsOf(query.getOrDefault("cats__in", ""), query.getOrDefault("f", "")));
            case "/demostore/api/data/customtemplate/" -> "{\"objects\":[" + template() + "]}";
            default -> null;
        };
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // the slice offset..offset+limit of items, with the query of the next slice or null
    static String page(String path, Map<String, String> query, List<String> items) {
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        String next = "null";
        if (offset + limit < items.size()) {
            query.put("offset", String.valueOf(offset + limit));
            next = quote(path + "?" + query.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                    .collect(Collectors.joining("&")));
        }
        return "{\"meta\":{\"next\":" + next + "},\"objects\":["
                + String.join(",", items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size()))) + "]}";
    }

    // the products of the category when one is given, featured ones only when featured is "true"
    static List<String> productsOf(String category, String featured) {
        return products.stream()
                .filter(p -> category.isEmpty() || List.of(p[6].split(",")).contains(category))
                .filter(p -> !featured.equals("true") || p[5].equals("featured"))
                .map(p -> "{\"id\":" + p[1] + ",\"t\":" + quote(p[2]) + ",\"p\":" + quote(p[3]) + ",\"dp\":" + quote(p[4]) + "}")
                .collect(Collectors.toList());
    }

    // every slot from 1 to 10, an empty one null
    static String template() {
        StringBuilder template = new StringBuilder("{\"id\":1");
        String[] keys = {"slider_image", "slider_link", "slider_heading", "slider_subheading"};
        for (int slot = 1; slot <= 10; slot++) {
            String[] banner = banners.get(String.valueOf(slot));
            for (int i = 0; i < keys.length; i++) {
                template.append(",\"").append(keys[i]).append(slot).append("\":").append(banner == null ? "null" : quote(banner[i + 2]));
            }
        }
        return template + "}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
