// Stand-in for the app's three hosts, which are not served here: the content host (www.medref.example),
// the API host (www.medical-reference.example) and the image host (medref-assets on S3). One small
// working server on a local port answers every path the app asks for from the files in data/ beside
// this file: content.json, games.json, catalog.json, professionals.json (each one's "_about" says what
// it stands for) and img/ (placeholder PNGs under the names the app asks for). Clicks, balances, new
// professionals and payments live in memory, per server instance.
package es.selnenix.healthencyclopedia.stubserver;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Content host: /definiciones/{id}.json, /preguntas-relacionadas/{id}.json (by definition),
 * /api/juegos-relacionados/{id}.json (by definition), /questions/{id}.json. API host: every path of
 * the service interfaces. Image host: /img/{folder}/{name}. The data folder is read from the working
 * directory, stubs/es/selnenix/healthencyclopedia/stubserver/data, or from the system property
 * medref.stub.data.
 */
@SuppressWarnings("unchecked")
public class ReplacementServer {
    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class).serializeNulls();
    private static final String RELATIONSHIPS = "therapeutic_technique_relationships_attributes";
    private static final Locale SPAIN = new Locale("es", "ES");

    private final Path data = Paths.get(System.getProperty("medref.stub.data", "stubs/es/selnenix/healthencyclopedia/stubserver/data"));
    private final Map<String, Object> content, catalog;
    private final List<Map<String, Object>> professionals, games = new ArrayList<>();
    private final HttpServer server;
    private int status;
    private long orders;

    private ReplacementServer(int port) throws IOException {
        content = load("content.json");
        catalog = load("catalog.json");
        professionals = list(load("professionals.json"), "professionals");
        Map<String, Object> table = load("games.json");
        List<Object> columns = (List<Object>) table.get("columns");
        for (Object row : (List<Object>) table.get("rows")) {
            Map<String, Object> game = new LinkedHashMap<>();
            for (int i = 0; i < columns.size(); i++) game.put((String) columns.get(i), ((List<Object>) row).get(i));
            games.add(game);
        }
        // Bound to the loopback address only, so unlike the three remote hosts it answers requests
        // from this machine alone.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the given port (0 takes a free one). */
    public static ReplacementServer start(int port) throws IOException {
        return new ReplacementServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Points the app's three host settings at this server; the image tasks append "{folder}/{name}". */
    public void pointAppAtIt() {
        System.setProperty("medref.content.url", url());
        System.setProperty("medref.api.url", url());
        System.setProperty("medref.image.url", url() + "/img/");
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        status = 200;
        try {
            if (path.startsWith("/img/")) {
                out = image(path);
            } else {
                byte[] in = exchange.getRequestBody().readAllBytes();
                Object body = in.length == 0 ? null : plain(JSON.fromJson(new String(in, StandardCharsets.UTF_8)));
                Object reply = route(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()), map(body));
                out = status == 204 ? new byte[0] : JSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException | IOException e) {
            if (!(e instanceof Status)) e.printStackTrace();
            status = e instanceof Status ? ((Status) e).code : 422;
            out = "{}".getBytes(StandardCharsets.UTF_8);
        }
        // Images go out as octet-stream: on the JVM, URLConnection.getContent() turns image types into
        // AWT image sources, while the app casts what it gets to an InputStream as on Android.
        exchange.getResponseHeaders().set("Content-Type", path.startsWith("/img/") && status == 200 ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private Object route(String method, String path, Map<String, List<String>> q, Map<String, Object> body) {
        String id = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
        String key = method + " " + (id.matches("\\d+") ? path.substring(0, path.lastIndexOf('/')) + "/{id}" : path);
        List<Map<String, Object>> definitions = list(content, "definitions"), questions = list(content, "questions");
        switch (key) {
            case "GET /definiciones/{id}": return definition(find(definitions, "id", id));
            case "GET /preguntas-relacionadas/{id}": {
                Map<String, Object> d = find(definitions, "id", id);
                return obj("name", d.get("descripcion"), "list", ids(d, "preguntas").map(i -> find(questions, "id", i)).collect(Collectors.toList()));
            }
            case "GET /api/juegos-relacionados/{id}": return ids(find(definitions, "id", id), "juegos").map(i -> obj("id", i)).collect(Collectors.toList());
            case "GET /questions/{id}": return find(questions, "id", id);
            case "GET /api/comprobar-cuenta.json": {
                Map<String, Object> p = find(professionals, "account", param(q, "account"));
                return obj("id", p.get("id"), "account", p.get("account"), "name", p.get("name"), "surname", p.get("surname"), "balance", p.get("balance"));
            }
            case "GET /api/obtener-cuenta.json": return professional(find(professionals, "account", param(q, "account")));
            case "GET /api/config-cuenta.json": return obj("titles", catalog.get("titles"), "especialties", catalog.get("especialties"),
                    "countries", list(catalog, "countries").stream().map(c -> obj("id", c.get("id"), "name", c.get("name"))).collect(Collectors.toList()));
            case "POST /api/profesionales.json": {
                Map<String, Object> in = wrapped(body, "professional");
                if (lookup(professionals, "account", str(in, "account")) != null) throw new Status(422);
                Map<String, Object> p = obj("id", professionals.stream().mapToLong(x -> num(x, "id")).max().orElse(0) + 1, "balance", 0L, "featured_ad", false,
                        RELATIONSHIPS, new ArrayList<>(), "history", new ArrayList<>(), "payments", new ArrayList<>());
                save(p, in);
                professionals.add(p);
                status = 201;
                return professional(p);
            }
            case "PATCH /api/profesionales/{id}": save(find(professionals, "id", id), wrapped(body, "professional")); status = 204; return null;
            case "GET /api/listado-anuncios.json": return nearby(q).map(p -> obj("id", p.get("id"), "especialty_id", p.get("especialty_id"),
                    "especialty_name", str(lookup(list(catalog, "especialties"), "id", p.get("especialty_id")), "neutral"))).collect(Collectors.toList());
            case "GET /api/mostrar-anuncio.json": return nearby(q).limit(q.containsKey("limit") ? Long.parseLong(param(q, "limit")) : Long.MAX_VALUE)
                    .map(p -> ad(p, "impressions")).collect(Collectors.toList());
            case "GET /api/lote-anuncios.json": return q.getOrDefault("ids[]", List.of()).stream()
                    .flatMap(i -> professionals.stream().filter(p -> str(p, "id").equals(i))).map(p -> ad(p, "impressions")).collect(Collectors.toList());
            case "GET /api/ver-anuncio.json": case "GET /api/ver-alertas.json": return ad(find(professionals, "id", param(q, "id")), null);
            case "GET /api/obtener-anuncio.json": {
                Map<String, Object> p = find(professionals, "id", param(q, "id"));
                if (!Boolean.parseBoolean(param(q, "count"))) return ad(p, null);
                p.put("balance", Math.max(0, num(p, "balance") - 1));
                return ad(p, "clicks");
            }
            case "GET /api/paises/{id}": {
                Map<String, Object> c = find(list(catalog, "countries"), "id", id);
                return obj("id", c.get("id"), "country", c.get("name"), "currencyCode", c.get("currency_code"),
                        "priceForRecharge", c.get("price_for_recharge"), "priceForRechargeFormat", money(c.get("price_for_recharge"), str(c, "currency_code")),
                        "priceForClick", c.get("price_for_click"), "priceForClickFormat", money(c.get("price_for_click"), str(c, "currency_code")));
            }
            case "GET /api/lista-juegos.json": {
                long min = q.containsKey("min") ? Long.parseLong(param(q, "min")) : Long.MIN_VALUE, max = q.containsKey("max") ? Long.parseLong(param(q, "max")) : Long.MAX_VALUE;
                List<Map<String, Object>> found = games.stream().filter(g -> num(g, "score") >= min && num(g, "score") <= max).collect(Collectors.toList());
                Collections.shuffle(found);
                return found;
            }
            case "GET /api/juegos/{id}": return find(games, "id", id);
            case "GET /api/ofertas-demo.json": return catalog.get("offers");
            case "GET /api/puntuaciones.json": return catalog.get("scores");
            case "GET /api/tecnicas-relacionadas/{id}": return ((Map<String, Object>) catalog.get("therapies")).getOrDefault(id, List.of());
            case "POST /api/pagos.json": return pay(wrapped(body, "payment"));
            case "GET /api/ver-pagos.json": return list(find(professionals, "account", param(q, "account")), "payments").stream()
                    .map(o -> obj("orderId", o.get("order_id"), "total", money(o.get("total"), str(o, "currency_code")),
                            "date", LocalDate.parse(str(o, "date")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))).collect(Collectors.toList());
            case "GET /api/estadisticas-cuenta.json": return list(find(professionals, "account", param(q, "account")), "history").stream()
                    .sorted(Comparator.comparingLong((Map<String, Object> h) -> num(h, "year") * 12 + num(h, "month")).reversed())
                    .map(h -> obj("year", h.get("year"), "month", h.get("month"), "impressions", h.get("impressions"), "clicks", h.get("clicks"),
                            "percent", num(h, "impressions") == 0 ? 0.0 : Math.round(10000.0 * num(h, "clicks") / num(h, "impressions")) / 100.0))
                    .collect(Collectors.toList());
            default: throw new Status(404);
        }
    }

    /** The definition in DefinitionParser's shape: counts, synonyms and see-also names come from the data. */
    private Map<String, Object> definition(Map<String, Object> d) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : new String[]{"id", "descripcion", "texto_principal", "imagen_movil", "titulo_complementario", "texto_complementario",
                "imagen_movil_secundaria", "url_wikipedia", "url_medlineplus", "url_youtube", "tratamiento", "updated_at"}) out.put(k, d.get(k));
        out.put("total_preguntas", ids(d, "preguntas").count());
        out.put("total_juegos", ids(d, "juegos").count());
        out.put("sinonimos", ids(d, "sinonimos").map(s -> obj("descripcio", s)).collect(Collectors.toList()));
        out.put("definiciones_secundarias", ids(d, "ver").map(i -> obj("id", i, "descripcion",
                find(list(content, "definitions"), "id", i).get("descripcion"))).collect(Collectors.toList()));
        return out;
    }

    /** The professional as the app's Professional model reads it, relationships keyed "0", "1", ... */
    private Map<String, Object> professional(Map<String, Object> p) {
        Map<String, Object> out = new LinkedHashMap<>(p), relationships = new LinkedHashMap<>();
        out.keySet().removeAll(List.of("featured_ad", "expiration_ad", "history", "payments"));
        for (Map<String, Object> r : list(p, RELATIONSHIPS)) {
            relationships.put(String.valueOf(relationships.size()), obj("id", r.get("id"), "professional_id", str(p, "id"), "therapy_id", r.get("therapy_id")));
        }
        out.put(RELATIONSHIPS, relationships);
        return out;
    }

    /** Merges the sent fields (all but the server's own); 422 without account or name. Relationships flagged "_destroy" "1" go. */
    private void save(Map<String, Object> p, Map<String, Object> in) {
        Map<String, Object> next = new LinkedHashMap<>(p);
        in.forEach((k, v) -> {
            if (!List.of("id", "balance", "featured_ad", "expiration_ad", "history", "payments", RELATIONSHIPS).contains(k)) next.put(k, v);
        });
        if (str(next, "account").isEmpty() || str(next, "name").trim().isEmpty()) throw new Status(422);
        List<Map<String, Object>> relationships = new ArrayList<>(list(p, RELATIONSHIPS));
        Map<String, Object> sent = map(in.get(RELATIONSHIPS));
        for (Object o : sent == null ? List.of() : sent.values()) {
            String therapy = str(map(o), "therapy_id");
            relationships.removeIf(r -> str(r, "therapy_id").equals(therapy));
            if (!"1".equals(str(map(o), "_destroy"))) relationships.add(obj("id", str(p, "id") + "-" + therapy, "therapy_id", therapy));
        }
        next.put(RELATIONSHIPS, relationships);
        p.putAll(next);
    }

    /** Ads that can be shown (clicks left or an active featured period), nearest to lat/lng first. */
    private Stream<Map<String, Object>> nearby(Map<String, List<String>> q) {
        boolean located = q.containsKey("lat") && q.containsKey("lng");
        double lat = located ? Double.parseDouble(param(q, "lat")) : 0, lng = located ? Double.parseDouble(param(q, "lng")) : 0;
        return professionals.stream().filter(p -> p.get("latitude") != null && (num(p, "balance") > 0 || featured(p)))
                .sorted(Comparator.comparingDouble(p -> located ? Math.hypot(lat - ((Number) p.get("latitude")).doubleValue(),
                        (lng - ((Number) p.get("longitude")).doubleValue()) * Math.cos(Math.toRadians(lat))) : 0));
    }

    private static boolean featured(Map<String, Object> p) {
        return Boolean.TRUE.equals(p.get("featured_ad")) && p.get("expiration_ad") != null
                && !OffsetDateTime.parse(str(p, "expiration_ad")).toLocalDate().isBefore(LocalDate.now());
    }

    /** The ad of a professional (MyAd, Ad and MyAlert read it), recording an impression or a click when asked. */
    private Map<String, Object> ad(Map<String, Object> p, String record) {
        if (record != null) {
            LocalDate today = LocalDate.now();
            Map<String, Object> month = list(p, "history").stream()
                    .filter(h -> num(h, "year") == today.getYear() && num(h, "month") == today.getMonthValue()).findFirst().orElse(null);
            if (month == null) list(p, "history").add(month = obj("year", (long) today.getYear(), "month", (long) today.getMonthValue(), "impressions", 0L, "clicks", 0L));
            month.put(record, num(month, record) + 1);
        }
        boolean female = Boolean.TRUE.equals(p.get("female"));
        Map<String, Object> ad = obj("id", p.get("id"), "title", str(lookup(list(catalog, "titles"), "id", p.get("title_id")), "name"),
                "name", (str(p, "name") + " " + str(p, "surname")).trim(), "sex", female ? "female" : "male",
                "especialty", str(lookup(list(catalog, "especialties"), "id", p.get("especialty_id")), female ? "female" : "male"),
                "featured_ad", Boolean.TRUE.equals(p.get("featured_ad")), "expiration_ad", p.get("expiration_ad"), "balance", num(p, "balance"));
        for (String k : new String[]{"workplace", "address", "neighborhood", "city", "phone", "web", "topics", "first_offer", "offer"}) ad.put(k, str(p, k));
        return ad;
    }

    /** An order adds total / price per click of the professional's country in clicks. */
    private Map<String, Object> pay(Map<String, Object> order) {
        Map<String, Object> p = find(professionals, "id", str(order, "professional_id"));
        Map<String, Object> country = find(list(catalog, "countries"), "id", p.get("country_id"));
        double total = order.get("total") instanceof Number ? ((Number) order.get("total")).doubleValue() : 0;
        if (total <= 0 || !str(country, "currency_code").equals(str(order, "currency_code"))) throw new Status(422);
        p.put("balance", num(p, "balance") + Math.round(total / ((Number) country.get("price_for_click")).doubleValue()));
        list(p, "payments").add(obj("order_id", order.get("order_id"), "total", total, "currency_code", order.get("currency_code"), "date", LocalDate.now().toString()));
        order.put("id", ++orders);
        status = 201;
        return order;
    }

    private byte[] image(String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length != 4 || !parts[3].matches("[\\w.-]+") || !parts[3].split("_")[0].equals(parts[2])
                || !Files.isRegularFile(data.resolve("img").resolve(parts[3]))) throw new Status(404);
        return Files.readAllBytes(data.resolve("img").resolve(parts[3]));
    }

    private Map<String, Object> load(String name) throws IOException {
        return (Map<String, Object>) plain(JSON.fromJson(new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8)));
    }

    /** Whole numbers, which Moshi reads as Double, become Long so that ids are written as 1, not 1.0. */
    private static Object plain(Object o) {
        if (o instanceof Map) ((Map<String, Object>) o).replaceAll((k, v) -> plain(v));
        if (o instanceof List) ((List<Object>) o).replaceAll(ReplacementServer::plain);
        return o instanceof Double && (Double) o == Math.rint((Double) o) ? (Object) ((Double) o).longValue() : o;
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static String param(Map<String, List<String>> q, String key) {
        return q.containsKey(key) ? q.get(key).get(0) : "";
    }

    private static Map<String, Object> wrapped(Map<String, Object> body, String key) {
        Map<String, Object> in = body == null ? null : map(body.get(key));
        if (in == null) throw new Status(422);
        return in;
    }

    private static Map<String, Object> lookup(List<Map<String, Object>> items, String key, Object value) {
        return items.stream().filter(m -> str(m, key).equals(String.valueOf(value))).findFirst().orElse(null);
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String key, Object value) {
        Map<String, Object> found = lookup(items, key, value);
        if (found == null) throw new Status(404);
        return found;
    }

    private static Stream<Object> ids(Map<String, Object> m, String key) {
        return ((List<Object>) m.get(key)).stream();
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        return (List<Map<String, Object>>) m.get(key);
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static long num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Number ? ((Number) v).longValue() : v == null || v.toString().isEmpty() ? 0 : Long.parseLong(v.toString());
    }

    private static String money(Object amount, String currencyCode) {
        return String.format(SPAIN, "%.2f %s", ((Number) amount).doubleValue(), java.util.Currency.getInstance(currencyCode).getSymbol(SPAIN));
    }

    private static class Status extends RuntimeException {
        final int code;

        Status(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }
}
