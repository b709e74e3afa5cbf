/*
 * Stand-in for the app's web service, which can't be had here (stubs/). It answers the JSON-RPC
 * 2.0 calls that the app posts to /webservice/v/1 (arguments as one JSON string under params "0"),
 * the GETs publicidad/pub, publicidad/print and publicidad/touch, and serves the pictures under
 * /img/, all computed from the request and the small data in data/data.json.
 *
 * Search: the phrase is looked for, ignoring case and accents, in title, author, descripcion and
 * contenido; type "1000" (what the screens send) or empty means every type; dateI and dateE are
 * d/m/yyyy bounds on fecha (an out of range day or month rolls over, as in a lenient calendar);
 * each advanced filter row (searchField title, author, descripcion, contenido or type) joins the
 * rows before it by its searchBoolean (and, or, not; "not" on the first row negates it), and the
 * rows together narrow the phrase's documents. Results come in pages of 20.
 *
 * Run on its own: java webservice.WebService [port [data folder]] (port 8080 by default).
 */
package webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.Normalizer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebService implements HttpHandler {

    public static final File DATA = new File("stubs/webservice/data");
    static final int PAGE = 20;
    static final String[] TEXT = {"title", "author", "descripcion", "contenido"};

    private final File mDataDir;
    private final JsonObject mData;
    private final Map<String, String> mEsToEn = new HashMap<>();
    private final Map<String, String> mEnToEs = new HashMap<>();
    private final Gson mGson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final List<Map<String, String>> mStatistics = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> mPrints = new ConcurrentHashMap<>();
    private final Map<String, Integer> mTouches = new ConcurrentHashMap<>();

    /** Starts it on 127.0.0.1 at the port (0: a free one) with the shipped data. */
    public static WebService start(int port) throws IOException {
        return start(port, DATA);
    }

    public static WebService start(int port, File dataDir) throws IOException {
        return new WebService(port, dataDir);
    }

    private WebService(int port, File dataDir) throws IOException {
        mDataDir = dataDir;
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dataDir, "data.json")), "UTF-8")) {
            mData = new JsonParser().parse(reader).getAsJsonObject();
        }
        for (JsonElement pair : mData.getAsJsonArray("glossary")) {
            String es = pair.getAsJsonArray().get(0).getAsString(), en = pair.getAsJsonArray().get(1).getAsString();
            if (!mEsToEn.containsKey(es)) mEsToEn.put(es, en);
            if (!mEnToEs.containsKey(en)) mEnToEs.put(en, es);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** What appStatisticsSave received, one map a call, in order. */
    public List<Map<String, String>> getStatistics() {
        return Collections.unmodifiableList(new ArrayList<>(mStatistics));
    }

    public int getPrints(String adId) {
        Integer count = mPrints.get(adId);
        return count == null ? 0 : count;
    }

    public int getTouches(String adId) {
        Integer count = mTouches.get(adId);
        return count == null ? 0 : count;
    }

    public static void main(String[] args) throws IOException {
        WebService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? new File(args[1]) : DATA);
        System.out.println("Web service stand-in at http://127.0.0.1:" + service.getPort() + "/webservice/v/1");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host) + "/";
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            boolean get = "GET".equals(exchange.getRequestMethod());

            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/webservice/v/1")) {
                send(exchange, 200, "application/json", rpc(read(exchange.getRequestBody()), base));
            } else if (get && path.equals("/publicidad/pub")) {
                send(exchange, 200, "application/json", mGson.toJson(ads(query.get("sex"), base)));
            } else if (get && (path.equals("/publicidad/print") || path.equals("/publicidad/touch"))) {
                String id = query.get("id");
                if (find(mData.getAsJsonArray("ads"), id) == null) {
                    send(exchange, 404, "text/plain", "No ad " + id);
                    return;
                }
                Map<String, Integer> counts = path.endsWith("print") ? mPrints : mTouches;
                JsonObject answer = new JsonObject();
                answer.addProperty("id", id);
                answer.addProperty(path.endsWith("print") ? "prints" : "touches", counts.merge(id, 1, Integer::sum));
                send(exchange, 200, "application/json", mGson.toJson(answer));
            } else if (get && path.matches("/img/[\\w.-]+") && new File(mDataDir, path).isFile()) {
                byte[] picture = Files.readAllBytes(new File(mDataDir, path).toPath());
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, picture.length);
                exchange.getResponseBody().write(picture);
            } else {
                send(exchange, 404, "text/plain", "Not found: " + path);
            }
        } finally {
            exchange.close();
        }
    }

    private String rpc(String body, String base) {
        JsonObject response = new JsonObject();
        response.addProperty("jsonrpc", "2.0");
        JsonElement id = JsonNull.INSTANCE;
        try {
            JsonObject request;
            try {
                request = new JsonParser().parse(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new RpcError(-32700, "Parse error");
            }
            if (request.has("id")) id = request.get("id");
            if (!request.has("method")) throw new RpcError(-32600, "Invalid request");
            JsonElement params = request.has("params") ? request.get("params") : new JsonObject();
            JsonElement arg = params.isJsonObject() ? params.getAsJsonObject().get("0") : null;
            JsonObject args = arg == null ? new JsonObject()
                    : arg.isJsonPrimitive() ? new JsonParser().parse(arg.getAsString()).getAsJsonObject() : arg.getAsJsonObject();
            response.add("result", call(request.get("method").getAsString(), args, base));
        } catch (RpcError e) {
            response.add("error", error(e.code, e.getMessage()));
        } catch (RuntimeException e) {
            response.add("error", error(-32602, "Invalid params: " + e.getMessage()));
        }
        response.add("id", id);
        return mGson.toJson(response);
    }

    private JsonElement call(String method, JsonObject a, String base) {
        String phrase = text(a, "phrase");
        switch (method) {
            case "checkConnectionService":
                return new JsonPrimitive(true);
            case "appStatisticsSave":
                Map<String, String> record = new LinkedHashMap<>();
                for (String key : new String[]{"sexo", "edad", "descarga_latitud", "descarga_longitud", "consumo_latitud", "consumo_longitud"}) {
                    if (!a.has(key)) throw new RpcError(-32602, "Invalid params: no " + key);
                    record.put(key, a.get(key).getAsString());
                }
                mStatistics.add(record);
                return new JsonPrimitive(true);
            case "documentsPhraseService":
                return countByTypes(matching(mData.getAsJsonArray("documents"), phrase, TEXT), "type");
            case "searchPhraseService":
            case "searchAdvancedService":
                return search(a, phrase, base);
            case "repositoryPhraseService":
                List<JsonObject> files = matching(mData.getAsJsonArray("repository"), phrase,
                        "title", "filename", "author", "descripcion", "contenido");
                JsonArray documents = new JsonArray();
                for (JsonObject file : page(files, a)) documents.add(repositoryFile(file));
                JsonObject repository = new JsonObject();
                repository.add("documents", documents);
                repository.add("count_by_types", countByTypes(files, "catalog"));
                return repository;
            case "wikiPhraseService":
                JsonObject best = null;
                for (JsonElement e : mData.getAsJsonArray("wiki")) {
                    String term = norm(e.getAsJsonObject().get("term").getAsString());
                    if ((" " + norm(phrase) + " ").contains(" " + term + " ")
                            && (best == null || term.length() > best.get("term").getAsString().length())) {
                        best = e.getAsJsonObject();
                    }
                }
                JsonObject wiki = new JsonObject();
                wiki.add("wkdefinition", best == null ? JsonNull.INSTANCE : best.get("definition"));
                wiki.add("wkurl", best == null ? JsonNull.INSTANCE : best.get("url"));
                return wiki;
            case "translateService":
                String language = text(a, "language");
                if (!language.equals("es") && !language.equals("en")) throw new RpcError(-32602, "Invalid params: language " + language);
                Map<String, String> words = language.equals("en") ? mEsToEn : mEnToEs;
                JsonObject translation = new JsonObject();
                translation.addProperty("title", translate(text(a, "title"), words));
                translation.addProperty("description", translate(text(a, "description"), words));
                return translation;
            case "youtubePhraseService":
                JsonArray videos = new JsonArray();
                for (JsonObject video : page(matching(mData.getAsJsonArray("videos"), phrase, "title"), a)) {
                    JsonObject item = new JsonObject();
                    item.add("id", video.get("id"));
                    item.add("title", video.get("title"));
                    item.addProperty("url", base + "img/" + video.get("image").getAsString());
                    videos.add(item);
                }
                return videos;
            default:
                throw new RpcError(-32601, "Method not found: " + method);
        }
    }

    private JsonObject search(JsonObject a, String phrase, String base) {
        String type = text(a, "type");
        LocalDate from = date(text(a, "dateI")), to = date(text(a, "dateE"));
        JsonArray fields = list(a, "searchField"), values = list(a, "searchValue"), booleans = list(a, "searchBoolean");
        if (fields.size() != values.size() || fields.size() != booleans.size()) {
            throw new RpcError(-32602, "Invalid params: searchField, searchValue and searchBoolean differ in length");
        }
        for (int i = 0; i < fields.size(); i++) {
            if (!fields.get(i).getAsString().matches("title|author|descripcion|contenido|type")
                    || !booleans.get(i).getAsString().matches("and|or|not")) {
                throw new RpcError(-32602, "Invalid params: filter " + fields.get(i) + " " + booleans.get(i));
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject doc : matching(mData.getAsJsonArray("documents"), phrase, TEXT)) {
            LocalDate fecha = LocalDate.parse(doc.get("fecha").getAsString());
            boolean keep = (type.isEmpty() || type.equals("1000") || norm(type).equals(norm(doc.get("type").getAsString())))
                    && (from == null || !fecha.isBefore(from)) && (to == null || !fecha.isAfter(to));
            if (keep && filters(doc, fields, values, booleans)) found.add(doc);
        }
        String language = language(phrase);
        JsonArray data = new JsonArray();
        for (JsonObject doc : page(found, a)) data.add(document(doc, phrase, language));
        JsonObject result = new JsonObject();
        result.add("data", data);
        result.addProperty("count", found.size());
        result.addProperty("languagePhrase", language);
        return result;
    }

    /** The filter rows joined left to right, each by its own boolean; true when there are none. */
    private boolean filters(JsonObject doc, JsonArray fields, JsonArray values, JsonArray booleans) {
        boolean joined = true;
        for (int i = 0; i < fields.size(); i++) {
            String op = booleans.get(i).getAsString();
            boolean row = field(doc, fields.get(i).getAsString(), values.get(i).getAsString()) != op.equals("not");
            joined = i == 0 ? row : op.equals("or") ? joined || row : joined && row;
        }
        return joined;
    }

    private boolean field(JsonObject doc, String field, String value) {
        String text = norm(doc.get(field).getAsString());
        return field.equals("type") ? text.equals(norm(value)) : text.contains(norm(value));
    }

    private JsonObject document(JsonObject doc, String phrase, String language) {
        JsonObject repo = mData.getAsJsonArray("repositories").get(doc.get("repo").getAsInt()).getAsJsonObject();
        String handle = repo.get("handle").getAsString() + "/" + doc.get("id").getAsString();
        String contenido = doc.get("contenido").getAsString();
        int at = Math.max(0, norm(contenido).indexOf(norm(phrase)));
        String docLanguage = language(doc.get("title").getAsString());
        JsonObject out = new JsonObject();
        out.addProperty("hIdentifier", handle);
        out.add("id", doc.get("id"));
        out.add("repo_name", repo.get("name"));
        out.add("repo_url", repo.get("url"));
        out.addProperty("id_document", "oai:" + handle);
        for (String key : new String[]{"type", "author", "fecha", "descripcion", "contenido", "title"}) out.add(key, doc.get(key));
        out.addProperty("created_at", doc.get("fecha").getAsString() + " 00:00:00");
        out.addProperty("publico", "1");
        // content: the part of contenido around the phrase
        out.addProperty("content", contenido.substring(Math.max(0, at - 60), Math.min(contenido.length(), at + 120)));
        out.addProperty("mime_type", "application/pdf");
        out.addProperty("path", repo.get("url").getAsString() + "handle/" + handle);
        out.addProperty("traducir", docLanguage.equals(language) ? "" : docLanguage);
        return out;
    }

    private JsonObject repositoryFile(JsonObject file) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : file.entrySet()) out.add(entry.getKey(), entry.getValue());
        String fecha = file.get("fecha").getAsString(), filename = file.get("filename").getAsString();
        out.addProperty("ghost", "0");
        out.addProperty("created_at", fecha + " 00:00:00");
        out.addProperty("updated_at", fecha + " 00:00:00");
        out.addProperty("date", fecha);
        out.addProperty("extension", filename.substring(filename.lastIndexOf('.') + 1));
        out.addProperty("path", "files/" + file.get("folder_id").getAsString() + "/" + filename);
        out.addProperty("publico", "1");
        out.addProperty("path_thumb", "");
        out.addProperty("preview", "0");
        return out;
    }

    /** Counts by category of the documents' type values (key: "type" or "catalog"), non-empty ones only. */
    private JsonObject countByTypes(List<JsonObject> docs, String key) {
        JsonObject categories = mData.getAsJsonObject("categories");
        Map<String, Set<String>> keys = new LinkedHashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (Map.Entry<String, JsonElement> category : categories.entrySet()) keys.put(category.getKey(), new LinkedHashSet<String>());
        for (JsonObject doc : docs) {
            String type = doc.get(key).getAsString(), in = "others";
            for (Map.Entry<String, JsonElement> category : categories.entrySet()) {
                if (category.getValue().getAsJsonObject().getAsJsonArray("types").contains(new JsonPrimitive(type))) in = category.getKey();
            }
            keys.get(in).add(type);
            counts.merge(in, 1, Integer::sum);
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, Set<String>> category : keys.entrySet()) {
            if (category.getValue().isEmpty()) continue;
            JsonObject count = new JsonObject();
            count.add("doc_type", categories.getAsJsonObject(category.getKey()).get("doc_type"));
            count.addProperty("doc_count", counts.get(category.getKey()));
            count.add("doc_type_keys", mGson.toJsonTree(category.getValue()));
            out.add(category.getKey(), count);
        }
        return out;
    }

    private List<JsonObject> matching(JsonArray items, String phrase, String... fields) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : items) {
            for (String field : fields) {
                if (norm(e.getAsJsonObject().get(field).getAsString()).contains(norm(phrase))) {
                    found.add(e.getAsJsonObject());
                    break;
                }
            }
        }
        return found;
    }

    private static List<JsonObject> page(List<JsonObject> items, JsonObject a) {
        int page = a.has("page") && !text(a, "page").isEmpty() ? Math.max(1, a.get("page").getAsInt()) : 1;
        return items.subList(Math.min(items.size(), (page - 1) * PAGE), Math.min(items.size(), page * PAGE));
    }

    private JsonArray ads(String sex, String base) {
        JsonArray ads = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (sex != null && !sex.isEmpty() && !ad.get("sex").getAsString().equalsIgnoreCase(sex)) continue;
            JsonObject out = new JsonObject();
            for (String key : new String[]{"id", "url", "image", "title", "description"}) out.add(key, ad.get(key));
            out.addProperty("domain", base + "img");
            ads.add(out);
        }
        return ads;
    }

    /** "en" when more of the words are English than Spanish in the glossary, else "es". */
    private String language(String text) {
        int es = 0, en = 0;
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}]+")) {
            if (mEsToEn.containsKey(word)) es++;
            if (mEnToEs.containsKey(word)) en++;
        }
        return en > es ? "en" : "es";
    }

    private static String translate(String text, Map<String, String> words) {
        Matcher m = Pattern.compile("\\p{L}+").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String word = m.group(), to = words.get(word.toLowerCase(Locale.ROOT));
            if (to != null && Character.isUpperCase(word.charAt(0))) to = Character.toUpperCase(to.charAt(0)) + to.substring(1);
            m.appendReplacement(out, Matcher.quoteReplacement(to == null ? word : to));
        }
        return m.appendTail(out).toString();
    }

    /** d/m/yyyy, or null when empty. */
    private static LocalDate date(String text) {
        if (text.trim().isEmpty()) return null;
        String[] part = text.trim().split("/");
        if (part.length != 3) throw new RpcError(-32602, "Invalid params: date " + text);
        return LocalDate.of(Integer.parseInt(part[2]), 1, 1).plusMonths(Integer.parseInt(part[1]) - 1).plusDays(Integer.parseInt(part[0]) - 1);
    }

    private static String norm(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim().replaceAll("\\s+", " ");
    }

    private static String text(JsonObject a, String key) {
        return a.has(key) && !a.get(key).isJsonNull() ? a.get(key).getAsString() : "";
    }

    private static JsonArray list(JsonObject a, String key) {
        return a.has(key) ? a.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement e : items) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }

    static class RpcError extends RuntimeException {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
