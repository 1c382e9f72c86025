/*
 * A stand-in for the app's content server (ApiClient.API_BASE_URL / BACKUP_BASE_URL and
 * RecommendApiClient.RECOMMEND_BASE_URL), which can't be had. It runs on the JDK's own HTTP server,
 * listens on 127.0.0.1 only and serves every ShopApi and RecommendApi endpoint, the images they name
 * and the about page. Every answer is computed from the small catalog (catalog.json beside this file)
 * and the request; nothing is canned. Point the base URLs at "http://127.0.0.1:PORT/".
 */
package com.cytedex.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class ContentServer {

    /** The catalog, read from the project directory (the working directory of the build). */
    static final String CATALOG_FILE = "stubs/com/cytedex/stub/server/catalog.json";

    private static HttpServer server;
    private static JsonObject catalog;
    private static final Gson GSON = new Gson();

    /** One comic of the catalog, with the fields named as the JSON names them. */
    private static final class CatalogComic {
        final Map<String, Object> fields = new LinkedHashMap<>();
        int id;
        int primary; // id of the title this one mirrors (its own id for a primary, which alone is listed)
    }

    private static List<CatalogComic> comics;

    /** When set, the notification the features page carries instead of the catalog's (a run's own input). */
    public static volatile String notification;

    private ContentServer() {
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        load();
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", ContentServer::handle);
        httpServer.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "content-server");
            thread.setDaemon(true);
            return thread;
        }));
        httpServer.start();
        server = httpServer;
        return httpServer.getAddress().getPort();
    }

    // ---- catalog ----

    private static synchronized void load() throws IOException {
        if (catalog != null) {
            return;
        }
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(CATALOG_FILE)), StandardCharsets.UTF_8)) {
            catalog = new JsonParser().parse(reader).getAsJsonObject();
        }
        List<CatalogComic> list = new ArrayList<>();
        JsonArray rows = catalog.getAsJsonArray("comics");
        JsonObject mirrors = catalog.getAsJsonObject("mirrors");
        for (int i = 0; i < rows.size(); i++) {
            JsonArray row = rows.get(i).getAsJsonArray();
            int id = i + 1;
            list.add(catalogComic(row, id, id, row.get(8).getAsInt(), 0));
            JsonArray extra = mirrors.has(String.valueOf(id)) ? mirrors.getAsJsonArray(String.valueOf(id)) : new JsonArray();
            for (int mirror = 0; mirror < extra.size(); mirror++) {
                list.add(catalogComic(row, 1000 * (mirror + 1) + id, id, extra.get(mirror).getAsInt(), mirror + 1));
            }
        }
        comics = list;
    }

    private static CatalogComic catalogComic(JsonArray row, int id, int primary, int source, int mirror) {
        CatalogComic comic = new CatalogComic();
        comic.id = id;
        comic.primary = primary;
        String name = row.get(0).getAsString();
        String author = row.get(1).getAsString();
        String category = catalogName("categories", row.get(3).getAsInt());
        String[] tags = row.get(4).getAsString().split(" ");
        int chapters = Math.max(1, row.get(5).getAsInt() - mirror);
        comic.fields.put("id", id);
        comic.fields.put("name", name);
        comic.fields.put("author", author);
        comic.fields.put("area", catalogName("areas", row.get(2).getAsInt()));
        comic.fields.put("status", catalogName("statuses", row.get(7).getAsInt()));
        comic.fields.put("description", String.format(catalog.get("description").getAsString(), name, author, category, String.join("、", tags)));
        comic.fields.put("source", catalogName("sources", source));
        comic.fields.put("ratings", 6 + (primary * 37 % 40) / 10.0);
        comic.fields.put("long_updated_date", catalog.get("updated_base").getAsLong() - (row.get(6).getAsLong() + mirror) * 3600000L);
        comic.fields.put("category", category);
        comic.fields.put("tag_list", tags);
        comic.fields.put("chapters_count", chapters);
        comic.fields.put("hot", primary * 7919 % 10000);
        return comic;
    }

    private static String catalogName(String list, int index) {
        return catalog.getAsJsonArray(list).get(index).getAsString();
    }

    private static CatalogComic find(int id) {
        for (CatalogComic comic : comics) {
            if (comic.id == id) {
                return comic;
            }
        }
        return null;
    }

    private static int pages(CatalogComic comic, int index) {
        JsonArray range = catalog.getAsJsonArray("pages_per_chapter");
        int min = range.get(0).getAsInt();
        return min + (comic.id * 31 + index) % (range.get(1).getAsInt() - min + 1);
    }

    // ---- JSON answers ----

    private static Map<String, Object> comic(CatalogComic comic, String base, boolean full) {
        Map<String, Object> answer = new LinkedHashMap<>(comic.fields);
        answer.put("cover", base + "images/covers/" + comic.id + ".png");
        answer.put("track_url", base + "statics/comics/" + comic.id);
        for (JsonElement element : catalog.getAsJsonArray("action_url_ids")) {
            if (element.getAsInt() == comic.id) {
                answer.put("action_url", base + "statics/comics/" + comic.id);
            }
        }
        if (full) {
            List<Object> chapters = new ArrayList<>();
            for (int i = 1; i <= (Integer) comic.fields.get("chapters_count"); i++) {
                chapters.add(chapter(comic, i, base, false));
            }
            answer.put("chapters", chapters);
            List<Object> mirrors = new ArrayList<>();
            for (CatalogComic other : comics) {
                if (other.primary == comic.primary) {
                    mirrors.add(comic(other, base, false));
                }
            }
            answer.put("mirrors", mirrors);
        }
        return answer;
    }

    private static Map<String, Object> chapter(CatalogComic comic, int index, String base, boolean withPages) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("comic_id", comic.id);
        answer.put("name", String.format(catalog.get("chapter_name").getAsString(), index));
        answer.put("index", index);
        answer.put("track_url", base + "comics/" + comic.id + "/" + index);
        if (withPages) {
            List<Object> pages = new ArrayList<>();
            for (int number = 1; number <= pages(comic, index); number++) {
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("id", comic.id * 100000 + index * 100 + number);
                page.put("index", number);
                page.put("track_url", base + "images/pages/" + comic.id + "/" + index + "/" + number + ".png");
                pages.add(page);
            }
            answer.put("pages", pages);
        }
        return answer;
    }

    /** Filters and sorts the comics the way the list's q[...] parameters ask. */
    private static List<CatalogComic> query(Map<String, List<String>> params) {
        List<CatalogComic> found = new ArrayList<>();
        boolean byId = params.containsKey("q[id_in]");
        for (CatalogComic comic : comics) {
            if ((comic.id == comic.primary || byId) && matches(comic, params)) {
                found.add(comic);
            }
        }
        List<String> sorts = params.get("q[sorts]");
        if (sorts != null && !sorts.get(0).trim().isEmpty()) {
            String[] sort = sorts.get(0).trim().split("\\s+");
            final String field = sort[0].equals("updated_date") ? "long_updated_date" : sort[0];
            Comparator<CatalogComic> order = (first, second) -> compare(first.fields.get(field), second.fields.get(field));
            Collections.sort(found, sort.length > 1 && sort[1].equalsIgnoreCase("desc") ? order.reversed() : order);
        }
        return found;
    }

    private static int compare(Object first, Object second) {
        return first instanceof Number && second instanceof Number ? Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue())
                : String.valueOf(first).compareTo(String.valueOf(second));
    }

    private static boolean matches(CatalogComic comic, Map<String, List<String>> params) {
        for (Map.Entry<String, List<String>> param : params.entrySet()) {
            String key = param.getKey();
            if (!key.startsWith("q[") || key.equals("q[sorts]")) {
                continue;
            }
            List<String> values = new ArrayList<>();
            for (String value : param.getValue()) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
            if (values.isEmpty()) {
                continue; // a blank condition is left out, as the list API does
            }
            String condition = key.substring(2, key.length() - 1);
            int cut = condition.lastIndexOf('_');
            String predicate = cut < 0 ? "" : condition.substring(cut + 1);
            Object field = cut < 0 ? null : comic.fields.get(condition.substring(0, cut));
            List<String> have = new ArrayList<>();
            if (field instanceof String[]) {
                have.addAll(Arrays.asList((String[]) field));
            } else if (field != null) {
                have.add(String.valueOf(field));
            }
            boolean matched = false;
            for (String value : have) {
                for (String want : values) {
                    matched |= predicate.equals("cont") ? value.toLowerCase().contains(want.toLowerCase())
                            : (predicate.equals("eq") || predicate.equals("in")) && value.equals(want);
                }
            }
            if (!matched) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, Object> page(List<?> all, Map<String, List<String>> params) {
        int size = catalog.get("page_size").getAsInt();
        int page = 1;
        if (params.containsKey("page")) {
            List<String> values = params.get("page");
            try {
                page = Math.max(1, Integer.parseInt(values.get(values.size() - 1).trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("entries", all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
        answer.put("current_page", page);
        answer.put("total_pages", Math.max(1, (all.size() + size - 1) / size));
        answer.put("total_count", all.size());
        return answer;
    }

    private static List<Object> comicList(List<CatalogComic> list, String base, int limit) {
        List<Object> answer = new ArrayList<>();
        for (int i = 0; i < list.size() && i < limit; i++) {
            answer.add(comic(list.get(i), base, false));
        }
        return answer;
    }

    private static Map<String, List<String>> parse(String rawQuery) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = decode(equals < 0 ? pair : pair.substring(0, equals));
            String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
            if (key.endsWith("[]")) {
                key = key.substring(0, key.length() - 2);
            }
            params.computeIfAbsent(key, name -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text; // a stray '%' stays as it is
        }
    }

    /** The query of a catalog URL such as "comics?q[category_eq]=热血". */
    private static Map<String, List<String>> queryOf(String url) {
        int mark = url.indexOf('?');
        return parse(mark < 0 ? null : url.substring(mark + 1));
    }

    private static Map<String, Object> subject(JsonObject subject, String base, String image) {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : subject.entrySet()) {
            if (!entry.getKey().equals("count") && !entry.getKey().equals("ads")) {
                answer.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        answer.put("cover", base + image);
        if (subject.has("index")) {
            answer.put("index", subject.get("index").getAsInt());
        }
        if (subject.has("action_url")) {
            answer.put("action_url", absolute(base, subject.get("action_url").getAsString()));
        }
        if (subject.has("query")) {
            int count = subject.has("count") ? subject.get("count").getAsInt() : catalog.get("page_size").getAsInt();
            answer.put("comics", comicList(query(queryOf(subject.get("query").getAsString())), base, count));
        }
        if (subject.has("ads")) {
            List<Object> ads = new ArrayList<>();
            for (JsonElement element : subject.getAsJsonArray("ads")) {
                ads.add(ad(element.getAsInt(), base));
            }
            answer.put("ads", ads);
        }
        return answer;
    }

    private static Map<String, Object> features(String base) {
        JsonObject features = catalog.getAsJsonObject("features");
        Map<String, Object> answer = new LinkedHashMap<>();
        String[][] parts = {{"slideshows", "slides"}, {"subjects", "subjects"}, {"ad_subjects", "adsubjects"}};
        for (String[] part : parts) {
            List<Object> list = new ArrayList<>();
            JsonArray subjects = features.getAsJsonArray(part[0]);
            for (int i = 0; i < subjects.size(); i++) {
                list.add(subject(subjects.get(i).getAsJsonObject(), base, "images/" + part[1] + "/" + i + ".png"));
            }
            answer.put(part[0], list);
        }
        String note = notification != null ? notification
                : catalog.has("notification") ? catalog.get("notification").getAsString() : "";
        answer.put("notification", note.isEmpty() ? "" : absolute(base, note));
        return answer;
    }

    private static List<Object> categories(String base) {
        List<Object> answer = new ArrayList<>();
        String[][] kinds = {{"categories", "comics?q[category_eq]="}, {"tags", "comics?q[tag_list_cont]="}};
        int cover = 0;
        for (String[] kind : kinds) {
            for (JsonElement element : catalog.getAsJsonArray(kind[0])) {
                Map<String, Object> category = new LinkedHashMap<>();
                category.put("name", element.getAsString());
                category.put("cover", base + "images/categories/" + cover++ + ".png");
                category.put("query", kind[1] + element.getAsString());
                answer.add(category);
            }
        }
        for (JsonElement element : catalog.getAsJsonArray("extra_categories")) {
            JsonObject extra = element.getAsJsonObject();
            Map<String, Object> category = new LinkedHashMap<>();
            category.put("name", extra.get("name").getAsString());
            category.put("cover", base + "images/categories/" + cover++ + ".png");
            category.put("query", extra.has("query") ? extra.get("query").getAsString() : "");
            if (extra.has("actionUrl")) {
                category.put("actionUrl", absolute(base, extra.get("actionUrl").getAsString()));
            }
            answer.add(category);
        }
        return answer;
    }

    private static Map<String, Object> ad(int index, String base) {
        JsonArray row = catalog.getAsJsonArray("ads").get(index).getAsJsonArray();
        String covers = row.get(4).getAsString();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("title", row.get(0).getAsString());
        answer.put("description", row.get(1).getAsString());
        answer.put("price", row.get(2).getAsDouble());
        answer.put("sales", row.get(3).getAsInt());
        answer.put("area", "商城");
        if (covers.contains("h")) {
            answer.put("hcover", base + "images/ads/" + index + "/h.png");
        }
        if (covers.contains("v")) {
            answer.put("vcover", base + "images/ads/" + index + "/v.png");
        }
        answer.put("images", Arrays.asList(base + "images/ads/" + index + "/1.png", base + "images/ads/" + index + "/2.png"));
        answer.put("track_url", base + "statics/ads/" + index);
        return answer;
    }

    private static Map<String, Object> friends(String base) {
        JsonArray rows = catalog.getAsJsonArray("recommends");
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JsonArray row = rows.get(i).getAsJsonArray();
            Map<String, Object> friend = new LinkedHashMap<>();
            friend.put("id", i + 1);
            friend.put("appName", row.get(0).getAsString());
            friend.put("packageName", row.get(1).getAsString());
            friend.put("description", row.get(2).getAsString());
            friend.put("downloadSize", row.get(3).getAsDouble());
            friend.put("openWithGooglePlay", row.get(4).getAsBoolean());
            friend.put("downloadUrl", base + "statics/apps/" + (i + 1));
            friend.put("iconUrl", base + "images/apps/" + (i + 1) + ".png");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = format.format(new Date(catalog.get("updated_base").getAsLong() - i * 86400000L));
            friend.put("createdTime", date);
            friend.put("updatedTime", date);
            data.add(friend);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", data);
        return answer;
    }

    private static String absolute(String base, String url) {
        return url.matches("^[a-z]+://.*") ? url : base + url;
    }

    // ---- HTTP ----

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort()) + "/";
            String path = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            String[] segments = path.isEmpty() ? new String[0] : path.split("/");
            for (int i = 0; i < segments.length; i++) {
                segments[i] = decode(segments[i]);
            }
            Map<String, List<String>> params = parse(exchange.getRequestURI().getRawQuery());
            Object json = route(segments, params, base);
            if (json != null) {
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] png = segments.length > 1 && segments[0].equals("images") && path.endsWith(".png") ? image(segments, path) : null;
            if (path.equals("statics/about")) {
                send(exchange, 200, "text/html; charset=utf-8", about().getBytes(StandardCharsets.UTF_8));
            } else if (png != null) {
                send(exchange, 200, "image/png", png);
            } else {
                send(exchange, 404, "application/json; charset=utf-8", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static Object route(String[] segments, Map<String, List<String>> params, String base) {
        if (segments.length == 4 && String.join("/", segments).equals("api/v2/app_recommend/pull")) {
            return friends(base);
        }
        if (segments.length == 1 && segments[0].equals("ads")) {
            List<Object> ads = new ArrayList<>();
            for (int i = 0; i < catalog.getAsJsonArray("ads").size(); i++) {
                ads.add(ad(i, base));
            }
            return page(ads, params);
        }
        if (segments.length == 0 || !segments[0].equals("comics")) {
            return null;
        }
        if (segments.length == 1) {
            return page(comicList(query(params), base, Integer.MAX_VALUE), params);
        }
        if (segments.length == 2 && segments[1].equals("features")) {
            return features(base);
        }
        if (segments.length == 2 && segments[1].equals("categories")) {
            return categories(base);
        }
        CatalogComic comic = segments[1].matches("\\d{1,9}") ? find(Integer.parseInt(segments[1])) : null;
        if (comic != null && segments.length == 2) {
            return comic(comic, base, true);
        }
        if (comic != null && segments.length == 3 && segments[2].matches("\\d{1,9}")) {
            int index = Integer.parseInt(segments[2]);
            return index >= 1 && index <= (Integer) comic.fields.get("chapters_count") ? chapter(comic, index, base, true) : null;
        }
        return null;
    }

    private static String about() {
        String title = "关于";
        String body = catalog.get("about").getAsString() + " " + comics.size() + " 部漫画，"
                + catalog.getAsJsonArray("sources").size() + " 个来源。";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + escape(body) + "</p></body></html>";
    }

    private static boolean index(String text, int size, int from) {
        return text.matches("\\d{1,9}") && Integer.parseInt(text) >= from && Integer.parseInt(text) < size + from;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A plain one-colour PNG for an image the catalog names, or null for any other path. */
    private static byte[] image(String[] segments, String path) {
        String last = segments[segments.length - 1];
        String name = last.substring(0, last.length() - 4);
        JsonObject features = catalog.getAsJsonObject("features");
        boolean known;
        int width = 64;
        int height = 64;
        switch (segments[1]) {
            case "covers":
                known = segments.length == 3 && name.matches("\\d{1,9}") && find(Integer.parseInt(name)) != null;
                width = 90;
                height = 120;
                break;
            case "pages": {
                CatalogComic comic = segments.length == 5 && segments[2].matches("\\d{1,9}") ? find(Integer.parseInt(segments[2])) : null;
                int chapter = comic != null && index(segments[3], (Integer) comic.fields.get("chapters_count"), 1) ? Integer.parseInt(segments[3]) : 0;
                known = chapter > 0 && index(name, pages(comic, chapter), 1);
                width = 120;
                height = 180;
                break;
            }
            case "ads":
                known = segments.length == 4 && index(segments[2], catalog.getAsJsonArray("ads").size(), 0) && name.matches("h|v|1|2");
                break;
            case "apps":
                known = segments.length == 3 && index(name, catalog.getAsJsonArray("recommends").size(), 1);
                break;
            case "categories":
                known = segments.length == 3 && index(name, catalog.getAsJsonArray("categories").size()
                        + catalog.getAsJsonArray("tags").size() + catalog.getAsJsonArray("extra_categories").size(), 0);
                break;
            case "slides":
            case "subjects":
            case "adsubjects":
                String part = segments[1].equals("slides") ? "slideshows" : segments[1].equals("subjects") ? "subjects" : "ad_subjects";
                known = segments.length == 3 && index(name, features.getAsJsonArray(part).size(), 0);
                width = 160;
                height = 90;
                break;
            default:
                known = false;
        }
        return known ? png(width, height, path) : null;
    }

    private static byte[] png(int width, int height, String path) {
        CRC32 hash = new CRC32();
        hash.update(path.getBytes(StandardCharsets.UTF_8));
        int colour = (int) hash.getValue();
        try {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + 3 * x] = (byte) (colour >> 16);
                row[2 + 3 * x] = (byte) (colour >> 8);
                row[3 + 3 * x] = (byte) colour;
            }
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    deflater.write(row); // filter byte 0, then the row's RGB
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(header);
            data.writeInt(width);
            data.writeInt(height);
            data.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, deflate, no filter, no interlace
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream stream = new DataOutputStream(out);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 checksum = new CRC32();
        checksum.update(typeBytes);
        checksum.update(data);
        stream.writeInt(data.length);
        stream.write(typeBytes);
        stream.write(data);
        stream.writeInt((int) checksum.getValue());
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
