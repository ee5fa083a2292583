package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in for the app's backend server (the vendor's API behind network.ApiService, which can't be
 * had). A JDK HttpServer on localhost that serves every ApiService path from its own store, the
 * files under the folder it is given:
 * - read: models.json (accessory models), app/latest.json and its apk, covers/, tutorials/ (each model's
 *   tutorial pages), official/PACKAGE.json and macros/PACKAGE.json (key-mapping configs and macros per
 *   game, each with the resolution it was made for), firmware/MODEL/versions.json with the
 *   VERSION.bin / VERSION.ufw files, c1/official.json (C1 presets);
 * - written: per app id (device_id) users/ID/games.json (game list), personal/ID.json (key-mapping
 *   configs, ids above 200000) and c1user/ID.json (C1 configs); phone_info.json (posted phone info).
 * The initial store is stubs/host/server-data (copy it to the folder). Files are served under /files/.
 * Alone: java stubs.server.BackendServer FOLDER PORT (port 0 = a free one).
 */
public class BackendServer {
    private static final Pattern ID = Pattern.compile("[A-Za-z0-9_-]{1,64}");
    private static final Pattern PACKAGE = Pattern.compile("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)*");
    private static final Pattern RESOLUTION = Pattern.compile("([1-9][0-9]{0,4})X([1-9][0-9]{0,4})");
    private static final int FIRST_PERSONAL_ID = 200001;
    private static final int FIRST_C1_USER_ID = 1001;

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final File root;
    private final HttpServer http;

    public BackendServer(File folder, int port) throws IOException {
        root = folder.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** A server on a free port over a fresh copy of the initial store, stubs/host/server-data. */
    public static BackendServer onInitialStore() throws IOException {
        Path from = Paths.get("stubs/host/server-data");
        Path store = Files.createTempDirectory("server-store");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = store.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        return new BackendServer(store.toFile(), 0);
    }

    /** The folder of its store. */
    public File folder() {
        return root;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.getPort() + " store " + server.root);
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
                return;
            }
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject json = null;
            if (type != null && type.startsWith("application/json")) {
                json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } else {
                p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : http.getAddress().getHostString() + ":" + getPort());
            JsonObject answer = route(path.replaceAll("^/+", ""), p, json, base);
            if (answer == null) {
                send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(String path, Map<String, String> p, JsonObject json, String base) throws IOException {
        switch (path) {
            case "app/latest": return appLatest();
            case "phone/info": return phoneInfo(p);
            case "device/list": return deviceList(base);
            case "game/list": return gameList(p.get("device_id"));
            case "game/add": return gameAdd(p.get("device_id"), p.get("package_name"));
            case "game/delete": return gameDelete(p.get("device_id"), p.get("package_name"));
            case "game/top": return gameTop(p.get("device_id"), p.get("package_name"));
            case "config/official/list": return officialConfigs(p.get("package_name"), p.get("shank"), p.get("resolution"), false);
            case "config/official/download": return officialConfigs(p.get("package_name"), p.get("shank"), p.get("resolution"), true);
            case "config/personal/list": return personalConfigs(p, false);
            case "config/personal/download": return personalConfigs(p, true);
            case "macro/list": return macros(p.get("package_name"), p.get("resolution"), false);
            case "macro/download": return macros(p.get("package_name"), p.get("resolution"), true);
            case "config/save": return configSave(p);
            case "config/modify": return configModify(p.get("config_id"), p.get("config_content"));
            case "config/delete": return configDelete(p.get("config_id"));
            case "config/rename": return configRename(p.get("config_id"), p.get("config_name"));
            case "firmware/latest": return firmwareLatest(p.get("shank"));
            case "firmware/history": return firmwareHistory(p.get("shank"));
            case "c1/config/list": return c1List(p.get("device_id"), p.get("shank"));
            case "c1/config/update": return c1Update(json);
            case "c1/config/delete": return c1Delete(p.get("config_id"));
            case "c1/config/rename": return c1Rename(p.get("config_id"), p.get("config_name"), p.get("config_name_en"));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- app, phone, models

    private JsonObject appLatest() throws IOException {
        JsonObject latest = readObject(new File(root, "app/latest.json"));
        if (latest == null) return fail("no app version");
        JsonObject info = new JsonObject();
        info.addProperty("app_version", latest.get("app_version").getAsString());
        info.addProperty("app_download_url", "/files/" + latest.get("apk").getAsString());
        info.addProperty("app_intro", latest.get("app_intro").getAsString());
        JsonObject r = ok();
        r.add("app_latest_info", info);
        return r;
    }

    /** Records the phone's info; the app may post it before it has read its app id. */
    private JsonObject phoneInfo(Map<String, String> p) throws IOException {
        String deviceId = p.get("device_id");
        if (deviceId != null && userDir(deviceId) == null) return fail("bad device_id");
        File file = new File(root, "phone_info.json");
        JsonArray records = readArray(file);
        JsonObject record = new JsonObject();
        for (String key : new String[]{"device_id", "location", "phone_model", "system", "system_version", "app_version"}) {
            record.addProperty(key, p.get(key));
        }
        record.addProperty("time", System.currentTimeMillis());
        records.add(record);
        write(file, records);
        return ok();
    }

    /** The models; their tutorial pages are the stand-in's own, given as whole addresses on it (the app opens only those). */
    private JsonObject deviceList(String base) throws IOException {
        JsonArray models = readArray(new File(root, "models.json"));
        if (models.size() == 0) return fail("no models");
        for (JsonElement m : models) {
            for (Map.Entry<String, JsonElement> e : m.getAsJsonObject().entrySet()) {
                if (e.getKey().contains("tutorial") && e.getValue().getAsString().startsWith("/")) {
                    e.setValue(new JsonPrimitive(base + e.getValue().getAsString()));
                }
            }
        }
        JsonObject r = ok();
        r.add("accessory_list", models);
        return r;
    }

    // ---------------------------------------------------------------- the user's game list

    private List<String> games(File user) throws IOException {
        List<String> list = new ArrayList<>();
        for (JsonElement e : readArray(new File(user, "games.json"))) list.add(e.getAsString());
        return list;
    }

    private void saveGames(File user, List<String> list) throws IOException {
        write(new File(user, "games.json"), gson.toJsonTree(list));
    }

    private JsonObject gameList(String deviceId) throws IOException {
        File user = userDir(deviceId);
        if (user == null) return fail("bad device_id");
        JsonArray list = new JsonArray();
        for (String name : games(user)) {
            JsonObject game = new JsonObject();
            game.addProperty("game_name", name);
            list.add(game);
        }
        JsonObject r = ok();
        r.add("game_list", list);
        return r;
    }

    private JsonObject gameAdd(String deviceId, String pkg) throws IOException {
        File user = userDir(deviceId);
        if (user == null || !isPackage(pkg)) return fail("bad device_id or package_name");
        List<String> list = games(user);
        if (list.contains(pkg)) return fail("already in the list");
        list.add(pkg);
        saveGames(user, list);
        return ok();
    }

    private JsonObject gameDelete(String deviceId, String pkg) throws IOException {
        File user = userDir(deviceId);
        if (user == null) return fail("bad device_id");
        List<String> list = games(user);
        if (!list.remove(pkg)) return fail("not in the list");
        saveGames(user, list);
        return ok();
    }

    private JsonObject gameTop(String deviceId, String pkg) throws IOException {
        File user = userDir(deviceId);
        if (user == null) return fail("bad device_id");
        List<String> list = games(user);
        if (!list.contains(pkg)) return fail("not in the list");
        if (list.indexOf(pkg) == 0) return fail("already on top");
        list.remove(pkg);
        list.add(0, pkg);
        saveGames(user, list);
        return ok();
    }

    // ---------------------------------------------------------------- key-mapping configs and macros

    private JsonObject officialConfigs(String pkg, String shank, String resolution, boolean withContent) throws IOException {
        if (!isPackage(pkg)) return fail("bad package_name");
        JsonObject data = readObject(new File(root, "official/" + pkg + ".json"));
        JsonArray list = new JsonArray();
        if (data != null) {
            for (JsonElement e : data.getAsJsonArray("configs")) {
                JsonObject c = e.getAsJsonObject();
                // A config names the models it is made for; none means every model.
                if (c.has("shank") && (shank == null || !c.getAsJsonArray("shank").contains(new JsonPrimitive(shank)))) continue;
                JsonObject entry = configEntry(c, withContent);
                if (withContent) entry.add("config_content", scaled(c.get("config_content"), str(c, "resolution"), resolution));
                list.add(entry);
            }
        }
        JsonObject r = ok();
        r.addProperty("package_name", pkg);
        r.add("config_list", list);
        return r;
    }

    /**
     * Key points (keys and their child taps) moved from the screen they were made for to the one asked for, both
     * "WIDTHXHEIGHT" as the app sends them: the app places a key's X along the height and its Y along the width.
     */
    private static JsonElement scaled(JsonElement content, String from, String to) {
        Matcher made = RESOLUTION.matcher(String.valueOf(from)), asked = RESOLUTION.matcher(String.valueOf(to));
        if (!made.matches() || !asked.matches()) return content;
        double sx = Double.parseDouble(asked.group(2)) / Double.parseDouble(made.group(2));
        double sy = Double.parseDouble(asked.group(1)) / Double.parseDouble(made.group(1));
        JsonObject copy = content.getAsJsonObject().deepCopy();
        for (JsonElement key : copy.getAsJsonArray("keyarray")) {
            List<JsonElement> points = new ArrayList<>(List.of(key));
            if (key.getAsJsonObject().has("child_item")) key.getAsJsonObject().getAsJsonArray("child_item").forEach(points::add);
            for (JsonElement point : points) {
                JsonObject o = point.getAsJsonObject();
                o.addProperty("X", Math.round(o.get("X").getAsInt() * sx));
                o.addProperty("Y", Math.round(o.get("Y").getAsInt() * sy));
            }
        }
        return copy;
    }

    private JsonObject configEntry(JsonObject c, boolean withContent) {
        JsonObject entry = new JsonObject();
        entry.addProperty("config_id", c.get("config_id").getAsString());
        entry.addProperty("config_name", c.get("config_name").getAsString());
        entry.addProperty("config_cover", c.has("config_cover") ? c.get("config_cover").getAsString() : "");
        if (withContent) entry.add("config_content", c.get("config_content"));
        return entry;
    }

    private JsonObject personalConfigs(Map<String, String> p, boolean withContent) throws IOException {
        String deviceId = p.get("device_id"), pkg = p.get("package_name"), shank = p.get("shank");
        if (userDir(deviceId) == null || !isPackage(pkg)) return fail("bad device_id or package_name");
        JsonArray list = new JsonArray();
        for (JsonObject c : stored("personal")) {
            if (deviceId.equals(str(c, "device_id")) && pkg.equals(str(c, "package_name"))
                    && (shank == null || shank.equals(str(c, "shank")))) {
                list.add(configEntry(c, withContent));
            }
        }
        JsonObject r = ok();
        r.addProperty("package_name", pkg);
        r.add("config_list", list);
        return r;
    }

    private JsonObject configSave(Map<String, String> p) throws IOException {
        JsonElement content = parseJson(p.get("config_content"));
        if (userDir(p.get("device_id")) == null || !isPackage(p.get("package_name")) || p.get("config_name") == null
                || content == null || !content.isJsonObject()) {
            return fail("bad config");
        }
        int id = nextId("personal", FIRST_PERSONAL_ID);
        JsonObject c = new JsonObject();
        c.addProperty("config_id", String.valueOf(id));
        c.addProperty("config_name", p.get("config_name"));
        for (String key : new String[]{"device_id", "package_name", "shank", "resolution", "screen"}) {
            c.addProperty(key, p.get(key));
        }
        c.add("config_content", content);
        write(new File(root, "personal/" + id + ".json"), c);
        JsonObject r = ok();
        r.addProperty("config_id", String.valueOf(id));
        return r;
    }

    private JsonObject configModify(String configId, String contentText) throws IOException {
        File file = storedFile("personal", configId);
        JsonElement content = parseJson(contentText);
        if (file == null || content == null || !content.isJsonObject()) return fail("no such config");
        JsonObject c = readObject(file);
        c.add("config_content", content);
        write(file, c);
        return ok();
    }

    private JsonObject configDelete(String configId) {
        File file = storedFile("personal", configId);
        if (file == null || !file.delete()) return fail("no such config");
        return ok();
    }

    private JsonObject configRename(String configId, String name) throws IOException {
        File file = storedFile("personal", configId);
        if (file == null || name == null || name.isEmpty()) return fail("no such config");
        JsonObject c = readObject(file);
        c.addProperty("config_name", name);
        write(file, c);
        return ok();
    }

    private JsonObject macros(String pkg, String resolution, boolean withContent) throws IOException {
        if (!isPackage(pkg)) return fail("bad package_name");
        JsonObject data = readObject(new File(root, "macros/" + pkg + ".json"));
        JsonArray list = new JsonArray();
        if (data != null) {
            for (JsonElement e : data.getAsJsonArray("macros")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("macro_id", m.get("macro_id").getAsString());
                m.remove("resolution");
                if (withContent) m.add("macro_content", scaled(m.get("macro_content"), str(e.getAsJsonObject(), "resolution"), resolution));
                else m.remove("macro_content");
                list.add(m);
            }
        }
        JsonObject r = ok();
        r.add("macro_config_list", list);
        return r;
    }

    // ---------------------------------------------------------------- firmware

    /** The model's versions, newest first, as the app's FirmwareVersion; null for an unknown model. */
    private JsonArray firmwareVersions(String shank) throws IOException {
        if (shank == null || !ID.matcher(shank).matches()) return null;
        File dir = new File(root, "firmware/" + shank);
        JsonArray versions = readArray(new File(dir, "versions.json"));
        if (versions.size() == 0) return null;
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : versions) sorted.add(e.getAsJsonObject());
        sorted.sort((a, b) -> Integer.parseInt(str(b, "version")) - Integer.parseInt(str(a, "version")));
        JsonArray out = new JsonArray();
        for (JsonObject v : sorted) {
            String version = str(v, "version");
            JsonObject f = new JsonObject();
            f.addProperty("firmware_versions", version);
            f.addProperty("firmware_createtime", str(v, "createtime"));
            for (String lan : new String[]{"", "_en", "_jp"}) {
                f.addProperty("firmware_content" + lan, v.has("content" + lan) ? str(v, "content" + lan) : str(v, "content"));
                if (new File(dir, version + ".bin").isFile()) {
                    f.addProperty("firmware_url" + lan, "/files/firmware/" + shank + "/" + version + ".bin");
                }
                if (new File(dir, version + ".ufw").isFile()) {
                    f.addProperty("firmware_ufw_url" + lan, "/files/firmware/" + shank + "/" + version + ".ufw");
                }
            }
            out.add(f);
        }
        return out;
    }

    private JsonObject firmwareLatest(String shank) throws IOException {
        JsonArray versions = firmwareVersions(shank);
        if (versions == null) return fail("unknown device");
        JsonObject r = ok();
        r.add("firmware_version_list", versions.get(0));
        return r;
    }

    private JsonObject firmwareHistory(String shank) throws IOException {
        JsonArray versions = firmwareVersions(shank);
        if (versions == null) return fail("unknown device");
        JsonObject r = ok();
        r.add("firmware_version_list", versions);
        return r;
    }

    // ---------------------------------------------------------------- C1 configs

    private JsonObject c1List(String deviceId, String shank) throws IOException {
        if (userDir(deviceId) == null || shank == null) return fail("bad device_id or shank");
        JsonArray list = new JsonArray();
        for (JsonElement e : readArray(new File(root, "c1/official.json"))) {
            JsonObject c = e.getAsJsonObject();
            if (!c.has("shank") || shank.equals(str(c, "shank"))) {
                JsonObject copy = c.deepCopy();
                copy.remove("shank");
                list.add(copy);
            }
        }
        for (JsonObject c : stored("c1user")) {
            if (deviceId.equals(str(c, "device_id")) && shank.equals(str(c, "shank"))) {
                list.add(c.getAsJsonObject("config"));
            }
        }
        JsonObject r = ok();
        r.add("configlist", list);
        return r;
    }

    /** Updates the user's config of that id, or creates a new one (a new config, or a copy of a preset). */
    private JsonObject c1Update(JsonObject body) throws IOException {
        if (body == null) return fail("no config");
        String deviceId = body.has("device_id") ? str(body, "device_id") : null;
        String shank = body.has("shank") ? str(body, "shank") : null;
        if (userDir(deviceId) == null || shank == null) return fail("bad device_id or shank");
        JsonObject config = body.deepCopy();
        config.remove("device_id");
        config.remove("shank");
        config.remove("system");
        File file = config.has("config_id") ? storedFile("c1user", str(config, "config_id")) : null;
        if (file == null || !deviceId.equals(str(readObject(file), "device_id"))) {
            int id = nextId("c1user", FIRST_C1_USER_ID);
            config.addProperty("config_id", id);
            file = new File(root, "c1user/" + id + ".json");
        }
        config.addProperty("official_config", false);
        JsonObject stored = new JsonObject();
        stored.addProperty("device_id", deviceId);
        stored.addProperty("shank", shank);
        stored.add("config", config);
        write(file, stored);
        return ok();
    }

    private JsonObject c1Delete(String configId) {
        File file = storedFile("c1user", configId);
        if (file == null || !file.delete()) return fail("no such config");
        return ok();
    }

    private JsonObject c1Rename(String configId, String name, String nameEn) throws IOException {
        File file = storedFile("c1user", configId);
        if (file == null || name == null || name.isEmpty()) return fail("no such config");
        JsonObject c = readObject(file);
        c.getAsJsonObject("config").addProperty("config_name", name);
        if (nameEn != null) c.getAsJsonObject("config").addProperty("config_name_en", nameEn);
        write(file, c);
        return ok();
    }

    // ---------------------------------------------------------------- store helpers

    /** The user's folder (made on first use), or null for a missing or unsafe app id. */
    private File userDir(String deviceId) {
        if (deviceId == null || !ID.matcher(deviceId).matches()) return null;
        File dir = new File(root, "users/" + deviceId);
        dir.mkdirs();
        return dir;
    }

    private static boolean isPackage(String pkg) {
        return pkg != null && PACKAGE.matcher(pkg).matches();
    }

    private File storedFile(String folder, String id) {
        if (id == null || !id.matches("[0-9]{1,9}")) return null;
        File file = new File(root, folder + "/" + Integer.parseInt(id) + ".json");
        return file.isFile() ? file : null;
    }

    private List<JsonObject> stored(String folder) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        File[] files = new File(root, folder).listFiles((d, n) -> n.matches("[0-9]+\\.json"));
        if (files == null) return list;
        Arrays.sort(files, (a, b) -> Integer.parseInt(a.getName().replace(".json", "")) - Integer.parseInt(b.getName().replace(".json", "")));
        for (File f : files) list.add(readObject(f));
        return list;
    }

    private int nextId(String folder, int first) {
        int next = first;
        File[] files = new File(root, folder).listFiles((d, n) -> n.matches("[0-9]+\\.json"));
        if (files != null) {
            for (File f : files) next = Math.max(next, Integer.parseInt(f.getName().replace(".json", "")) + 1);
        }
        return next;
    }

    private JsonObject readObject(File file) throws IOException {
        if (!file.isFile()) return null;
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private JsonArray readArray(File file) throws IOException {
        if (!file.isFile()) return new JsonArray();
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private void write(File file, JsonElement data) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), gson.toJson(data).getBytes(StandardCharsets.UTF_8));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonElement parseJson(String text) {
        try {
            return text == null ? null : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("status", true);
        r.addProperty("statusCode", 200);
        r.addProperty("message", "success");
        return r;
    }

    private static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", false);
        r.addProperty("statusCode", 400);
        r.addProperty("message", message);
        return r;
    }

    // ---------------------------------------------------------------- HTTP helpers

    private void sendFile(HttpExchange ex, String relative) throws IOException {
        File file = new File(root, URLDecoder.decode(relative, "UTF-8")).getCanonicalFile();
        String top = file.getPath().startsWith(root.getPath() + File.separator)
                ? file.getPath().substring(root.getPath().length() + 1).split(Pattern.quote(File.separator))[0] : "";
        if (!file.isFile() || !(top.equals("app") || top.equals("covers") || top.equals("firmware") || top.equals("tutorials"))) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        // A download that resumes (or probes) asks for a range: "bytes=FROM-" or "bytes=FROM-TO".
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)")
                .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (range.matches() && Long.parseLong(range.group(1)) < data.length) {
            int from = Integer.parseInt(range.group(1));
            int to = range.group(2).isEmpty() ? data.length - 1 : (int) Math.min(Long.parseLong(range.group(2)), data.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            send(ex, 206, "application/octet-stream", Arrays.copyOfRange(data, from, to + 1));
            return;
        }
        send(ex, 200, file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", data);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(data);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
