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
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    /** System property naming the catalog file; otherwise the classpath, then stubs/ under user.dir. */
    public static final String CATALOG_PROPERTY = "cytedex.catalog";
    static final String CATALOG_RESOURCE = "com/cytedex/stub/server/catalog.json";

    private static HttpServer server;
    private static JsonObject catalog;
    private static final Gson GSON = new Gson();

    /** One comic of the catalog, with the fields named as the JSON names them. */
    private static final class Rec {
        final Map<String, Object> f = new LinkedHashMap<>();
        int id;
        int primary; // id of the title this one mirrors (its own id for a primary, which alone is listed)
    }

    private static List<Rec> comics;

    /** When set, the notification the features page carries instead of the catalog's (a run's own input). */
    public static volatile String notification;

    private ContentServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Content server stand-in at http://127.0.0.1:" + port + "/");
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        load();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", ContentServer::handle);
        s.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        return s.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // ---- catalog ----

    private static synchronized void load() throws IOException {
        if (catalog != null) {
            return;
        }
        String path = System.getProperty(CATALOG_PROPERTY);
        InputStream in = path == null ? ContentServer.class.getClassLoader().getResourceAsStream(CATALOG_RESOURCE) : null;
        if (in == null) {
            File file = new File(path != null ? path : System.getProperty("user.dir") + "/stubs/" + CATALOG_RESOURCE);
            in = Files.newInputStream(file.toPath());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            catalog = new JsonParser().parse(reader).getAsJsonObject();
        }
        List<Rec> list = new ArrayList<>();
        JsonArray rows = catalog.getAsJsonArray("comics");
        JsonObject mirrors = catalog.getAsJsonObject("mirrors");
        for (int i = 0; i < rows.size(); i++) {
            JsonArray row = rows.get(i).getAsJsonArray();
            int id = i + 1;
            list.add(rec(row, id, id, row.get(8).getAsInt(), 0));
            JsonArray extra = mirrors.has(String.valueOf(id)) ? mirrors.getAsJsonArray(String.valueOf(id)) : new JsonArray();
            for (int k = 0; k < extra.size(); k++) {
                list.add(rec(row, 1000 * (k + 1) + id, id, extra.get(k).getAsInt(), k + 1));
            }
        }
        comics = list;
    }

    private static Rec rec(JsonArray row, int id, int primary, int source, int k) {
        Rec r = new Rec();
        r.id = id;
        r.primary = primary;
        String name = row.get(0).getAsString();
        String author = row.get(1).getAsString();
        String category = str("categories", row.get(3).getAsInt());
        String[] tags = row.get(4).getAsString().split(" ");
        int chapters = Math.max(1, row.get(5).getAsInt() - k);
        r.f.put("id", id);
        r.f.put("name", name);
        r.f.put("author", author);
        r.f.put("area", str("areas", row.get(2).getAsInt()));
        r.f.put("status", str("statuses", row.get(7).getAsInt()));
        r.f.put("description", String.format(catalog.get("description").getAsString(), name, author, category, String.join("、", tags)));
        r.f.put("source", str("sources", source));
        r.f.put("ratings", 6 + (primary * 37 % 40) / 10.0);
        r.f.put("long_updated_date", catalog.get("updated_base").getAsLong() - (row.get(6).getAsLong() + k) * 3600000L);
        r.f.put("category", category);
        r.f.put("tag_list", tags);
        r.f.put("chapters_count", chapters);
        r.f.put("hot", primary * 7919 % 10000);
        return r;
    }

    private static String str(String list, int i) {
        return catalog.getAsJsonArray(list).get(i).getAsString();
    }

    private static Rec find(int id) {
        for (Rec r : comics) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    private static int pages(Rec r, int index) {
        JsonArray range = catalog.getAsJsonArray("pages_per_chapter");
        int min = range.get(0).getAsInt();
        return min + (r.id * 31 + index) % (range.get(1).getAsInt() - min + 1);
    }

    // ---- JSON answers ----

    private static Map<String, Object> comic(Rec r, String base, boolean full) {
        Map<String, Object> m = new LinkedHashMap<>(r.f);
        m.put("cover", base + "images/covers/" + r.id + ".png");
        m.put("track_url", base + "statics/comics/" + r.id);
        for (JsonElement e : catalog.getAsJsonArray("action_url_ids")) {
            if (e.getAsInt() == r.id) {
                m.put("action_url", base + "statics/comics/" + r.id);
            }
        }
        if (full) {
            List<Object> chapters = new ArrayList<>();
            for (int i = 1; i <= (Integer) r.f.get("chapters_count"); i++) {
                chapters.add(chapter(r, i, base, false));
            }
            m.put("chapters", chapters);
            List<Object> mirrors = new ArrayList<>();
            for (Rec o : comics) {
                if (o.primary == r.primary) {
                    mirrors.add(comic(o, base, false));
                }
            }
            m.put("mirrors", mirrors);
        }
        return m;
    }

    private static Map<String, Object> chapter(Rec r, int index, String base, boolean withPages) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("comic_id", r.id);
        m.put("name", String.format(catalog.get("chapter_name").getAsString(), index));
        m.put("index", index);
        m.put("track_url", base + "comics/" + r.id + "/" + index);
        if (withPages) {
            List<Object> pages = new ArrayList<>();
            for (int p = 1; p <= pages(r, index); p++) {
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("id", r.id * 100000 + index * 100 + p);
                page.put("index", p);
                page.put("track_url", base + "images/pages/" + r.id + "/" + index + "/" + p + ".png");
                pages.add(page);
            }
            m.put("pages", pages);
        }
        return m;
    }

    /** Filters and sorts the comics the way the list's q[...] parameters ask. */
    private static List<Rec> query(Map<String, List<String>> params) {
        List<Rec> out = new ArrayList<>();
        boolean byId = params.containsKey("q[id_in]");
        for (Rec r : comics) {
            if ((r.id == r.primary || byId) && matches(r, params)) {
                out.add(r);
            }
        }
        List<String> sorts = params.containsKey("q[sorts]") ? params.get("q[sorts]") : params.get("q[s]");
        if (sorts != null && !sorts.get(0).trim().isEmpty()) {
            String[] sort = sorts.get(0).trim().split("\\s+");
            final String field = sort[0].equals("updated_date") ? "long_updated_date" : sort[0];
            Comparator<Rec> c = (a, b) -> compare(a.f.get(field), b.f.get(field));
            Collections.sort(out, sort.length > 1 && sort[1].equalsIgnoreCase("desc") ? c.reversed() : c);
        }
        return out;
    }

    private static int compare(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                : String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static boolean matches(Rec r, Map<String, List<String>> params) {
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            String k = e.getKey();
            if (!k.startsWith("q[") || k.equals("q[sorts]") || k.equals("q[s]")) {
                continue;
            }
            List<String> values = new ArrayList<>();
            for (String v : e.getValue()) {
                if (!v.trim().isEmpty()) {
                    values.add(v.trim());
                }
            }
            if (values.isEmpty()) {
                continue; // a blank condition is left out, as the list API does
            }
            String inner = k.substring(2, k.length() - 1);
            int cut = inner.lastIndexOf('_');
            String pred = cut < 0 ? "" : inner.substring(cut + 1);
            Object v = cut < 0 ? null : r.f.get(inner.substring(0, cut));
            List<String> have = new ArrayList<>();
            if (v instanceof String[]) {
                have.addAll(Arrays.asList((String[]) v));
            } else if (v != null) {
                have.add(String.valueOf(v));
            }
            boolean ok = false;
            for (String h : have) {
                for (String want : values) {
                    ok |= pred.equals("cont") ? h.toLowerCase().contains(want.toLowerCase())
                            : pred.equals("start") ? h.startsWith(want)
                            : (pred.equals("eq") || pred.equals("in")) && h.equals(want);
                }
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, Object> page(List<?> all, Map<String, List<String>> params) {
        int size = catalog.get("page_size").getAsInt();
        int page = 1;
        if (params.containsKey("page")) {
            List<String> p = params.get("page");
            try {
                page = Math.max(1, Integer.parseInt(p.get(p.size() - 1).trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("entries", all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
        m.put("current_page", page);
        m.put("total_pages", Math.max(1, (all.size() + size - 1) / size));
        m.put("total_count", all.size());
        return m;
    }

    private static List<Object> comicList(List<Rec> recs, String base, int limit) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < recs.size() && i < limit; i++) {
            out.add(comic(recs.get(i), base, false));
        }
        return out;
    }

    private static Map<String, List<String>> parse(String rawQuery) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (rawQuery == null) {
            return m;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (k.endsWith("[]")) {
                k = k.substring(0, k.length() - 2);
            }
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // a stray '%' stays as it is
        }
    }

    /** The query of a catalog URL such as "comics?q[category_eq]=热血". */
    private static Map<String, List<String>> queryOf(String url) {
        int q = url.indexOf('?');
        return parse(q < 0 ? null : url.substring(q + 1));
    }

    private static Map<String, Object> subject(JsonObject s, String base, String image) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : s.entrySet()) {
            if (!e.getKey().equals("count") && !e.getKey().equals("ads")) {
                m.put(e.getKey(), e.getValue().getAsString());
            }
        }
        m.put("cover", base + image);
        if (s.has("index")) {
            m.put("index", s.get("index").getAsInt());
        }
        if (s.has("action_url")) {
            m.put("action_url", absolute(base, s.get("action_url").getAsString()));
        }
        if (s.has("query")) {
            int count = s.has("count") ? s.get("count").getAsInt() : catalog.get("page_size").getAsInt();
            m.put("comics", comicList(query(queryOf(s.get("query").getAsString())), base, count));
        }
        if (s.has("ads")) {
            List<Object> ads = new ArrayList<>();
            for (JsonElement e : s.getAsJsonArray("ads")) {
                ads.add(ad(e.getAsInt(), base));
            }
            m.put("ads", ads);
        }
        return m;
    }

    private static Map<String, Object> features(String base) {
        JsonObject f = catalog.getAsJsonObject("features");
        Map<String, Object> m = new LinkedHashMap<>();
        String[][] parts = {{"slideshows", "slides"}, {"subjects", "subjects"}, {"ad_subjects", "adsubjects"}};
        for (String[] part : parts) {
            List<Object> list = new ArrayList<>();
            JsonArray a = f.getAsJsonArray(part[0]);
            for (int i = 0; i < a.size(); i++) {
                list.add(subject(a.get(i).getAsJsonObject(), base, "images/" + part[1] + "/" + i + ".png"));
            }
            m.put(part[0], list);
        }
        String note = notification != null ? notification
                : catalog.has("notification") ? catalog.get("notification").getAsString() : "";
        m.put("notification", note.isEmpty() ? "" : absolute(base, note));
        return m;
    }

    private static List<Object> categories(String base) {
        List<Object> out = new ArrayList<>();
        String[][] kinds = {{"categories", "comics?q[category_eq]="}, {"tags", "comics?q[tag_list_cont]="}};
        int n = 0;
        for (String[] kind : kinds) {
            for (JsonElement e : catalog.getAsJsonArray(kind[0])) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("name", e.getAsString());
                c.put("cover", base + "images/categories/" + n++ + ".png");
                c.put("query", kind[1] + e.getAsString());
                out.add(c);
            }
        }
        for (JsonElement e : catalog.getAsJsonArray("extra_categories")) {
            JsonObject o = e.getAsJsonObject();
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("name", o.get("name").getAsString());
            c.put("cover", base + "images/categories/" + n++ + ".png");
            c.put("query", o.has("query") ? o.get("query").getAsString() : "");
            if (o.has("actionUrl")) {
                c.put("actionUrl", absolute(base, o.get("actionUrl").getAsString()));
            }
            out.add(c);
        }
        return out;
    }

    private static Map<String, Object> ad(int i, String base) {
        JsonArray row = catalog.getAsJsonArray("ads").get(i).getAsJsonArray();
        String covers = row.get(4).getAsString();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", row.get(0).getAsString());
        m.put("description", row.get(1).getAsString());
        m.put("price", row.get(2).getAsDouble());
        m.put("sales", row.get(3).getAsInt());
        m.put("area", "商城");
        if (covers.contains("h")) {
            m.put("hcover", base + "images/ads/" + i + "/h.png");
        }
        if (covers.contains("v")) {
            m.put("vcover", base + "images/ads/" + i + "/v.png");
        }
        m.put("images", Arrays.asList(base + "images/ads/" + i + "/1.png", base + "images/ads/" + i + "/2.png"));
        m.put("track_url", base + "statics/ads/" + i);
        return m;
    }

    private static Map<String, Object> friends(String base) {
        JsonArray rows = catalog.getAsJsonArray("recommends");
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JsonArray row = rows.get(i).getAsJsonArray();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", i + 1);
            m.put("appName", row.get(0).getAsString());
            m.put("packageName", row.get(1).getAsString());
            m.put("description", row.get(2).getAsString());
            m.put("downloadSize", row.get(3).getAsDouble());
            m.put("openWithGooglePlay", row.get(4).getAsBoolean());
            m.put("downloadUrl", base + "statics/apps/" + (i + 1));
            m.put("iconUrl", base + "images/apps/" + (i + 1) + ".png");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = format.format(new Date(catalog.get("updated_base").getAsLong() - i * 86400000L));
            m.put("createdTime", date);
            m.put("updatedTime", date);
            data.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", data);
        return m;
    }

    private static String absolute(String base, String url) {
        return url.matches("^[a-z]+://.*") ? url : base + url;
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            String[] seg = path.isEmpty() ? new String[0] : path.split("/");
            for (int i = 0; i < seg.length; i++) {
                seg[i] = decode(seg[i]);
            }
            Map<String, List<String>> params = parse(ex.getRequestURI().getRawQuery());
            if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("HEAD")) {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object json = route(seg, params, base);
            if (json != null) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String html = seg.length > 1 && seg[0].equals("statics") ? html(seg) : null;
            byte[] png = seg.length > 1 && seg[0].equals("images") && path.endsWith(".png") ? image(seg, path) : null;
            if (html != null) {
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (png != null) {
                send(ex, 200, "image/png", png);
            } else {
                send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Object route(String[] seg, Map<String, List<String>> params, String base) {
        if (seg.length == 4 && String.join("/", seg).equals("api/v2/app_recommend/pull")) {
            return friends(base);
        }
        if (seg.length == 1 && seg[0].equals("ads")) {
            List<Object> ads = new ArrayList<>();
            for (int i = 0; i < catalog.getAsJsonArray("ads").size(); i++) {
                ads.add(ad(i, base));
            }
            return page(ads, params);
        }
        if (seg.length == 0 || !seg[0].equals("comics")) {
            return null;
        }
        if (seg.length == 1) {
            return page(comicList(query(params), base, Integer.MAX_VALUE), params);
        }
        if (seg.length == 2 && seg[1].equals("features")) {
            return features(base);
        }
        if (seg.length == 2 && seg[1].equals("categories")) {
            return categories(base);
        }
        Rec r = seg[1].matches("\\d{1,9}") ? find(Integer.parseInt(seg[1])) : null;
        if (r != null && seg.length == 2) {
            return comic(r, base, true);
        }
        if (r != null && seg.length == 3 && seg[2].matches("\\d{1,9}")) {
            int index = Integer.parseInt(seg[2]);
            return index >= 1 && index <= (Integer) r.f.get("chapters_count") ? chapter(r, index, base, true) : null;
        }
        return null;
    }

    private static String html(String[] seg) {
        String title;
        String body;
        if (seg.length == 2 && seg[1].equals("about")) {
            title = "关于";
            body = catalog.get("about").getAsString() + " " + comics.size() + " 部漫画，"
                    + catalog.getAsJsonArray("sources").size() + " 个来源。";
        } else if (seg.length == 3 && seg[1].equals("comics") && seg[2].matches("\\d{1,9}") && find(Integer.parseInt(seg[2])) != null) {
            Rec r = find(Integer.parseInt(seg[2]));
            title = r.f.get("name") + " - " + r.f.get("source");
            body = (String) r.f.get("description");
        } else if (seg.length == 3 && seg[1].equals("ads") && index(seg[2], catalog.getAsJsonArray("ads").size(), 0)) {
            JsonArray row = catalog.getAsJsonArray("ads").get(Integer.parseInt(seg[2])).getAsJsonArray();
            title = row.get(0).getAsString();
            body = row.get(1).getAsString() + " ¥" + row.get(2).getAsDouble();
        } else if (seg.length == 3 && seg[1].equals("apps") && index(seg[2], catalog.getAsJsonArray("recommends").size(), 1)) {
            JsonArray row = catalog.getAsJsonArray("recommends").get(Integer.parseInt(seg[2]) - 1).getAsJsonArray();
            title = row.get(0).getAsString();
            body = row.get(2).getAsString();
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + esc(body) + "</p></body></html>";
    }

    private static boolean index(String s, int size, int from) {
        return s.matches("\\d{1,9}") && Integer.parseInt(s) >= from && Integer.parseInt(s) < size + from;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A plain one-colour PNG for an image the catalog names, or null for any other path. */
    private static byte[] image(String[] seg, String path) {
        String last = seg[seg.length - 1];
        String name = last.substring(0, last.length() - 4);
        JsonObject f = catalog.getAsJsonObject("features");
        boolean known;
        int w = 64;
        int h = 64;
        switch (seg[1]) {
            case "covers":
                known = seg.length == 3 && name.matches("\\d{1,9}") && find(Integer.parseInt(name)) != null;
                w = 90;
                h = 120;
                break;
            case "pages": {
                Rec r = seg.length == 5 && seg[2].matches("\\d{1,9}") ? find(Integer.parseInt(seg[2])) : null;
                int chapter = r != null && index(seg[3], (Integer) r.f.get("chapters_count"), 1) ? Integer.parseInt(seg[3]) : 0;
                known = chapter > 0 && index(name, pages(r, chapter), 1);
                w = 120;
                h = 180;
                break;
            }
            case "ads":
                known = seg.length == 4 && index(seg[2], catalog.getAsJsonArray("ads").size(), 0) && name.matches("h|v|1|2");
                break;
            case "apps":
                known = seg.length == 3 && index(name, catalog.getAsJsonArray("recommends").size(), 1);
                break;
            case "categories":
                known = seg.length == 3 && index(name, catalog.getAsJsonArray("categories").size()
                        + catalog.getAsJsonArray("tags").size() + catalog.getAsJsonArray("extra_categories").size(), 0);
                break;
            case "slides":
            case "subjects":
            case "adsubjects":
                String part = seg[1].equals("slides") ? "slideshows" : seg[1].equals("subjects") ? "subjects" : "ad_subjects";
                known = seg.length == 3 && index(name, f.getAsJsonArray(part).size(), 0);
                w = 160;
                h = 90;
                break;
            default:
                known = false;
        }
        return known ? png(w, h, path) : null;
    }

    private static byte[] png(int w, int h, String path) {
        CRC32 hash = new CRC32();
        hash.update(path.getBytes(StandardCharsets.UTF_8));
        int rgb = (int) hash.getValue();
        try {
            byte[] row = new byte[1 + w * 3];
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(row); // filter byte 0, then the row's RGB
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, deflate, no filter, no interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
