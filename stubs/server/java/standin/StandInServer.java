/*
 * Stands in for the app's web services (the readings, notes, FAQ and topics feeds, the library
 * service and its files, the account service, the search service) on this machine. It is not the
 * real service: it serves the small data set under stubs/server/data and keeps accounts in memory.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

/**
 * One HTTP server for every path the app asks for once `server.url` points it here: the feeds under
 * /xmlexport/4/, the library under /libraryservice/5/library and /files/, the account service
 * under /accountservice/ and the search service under /searchservice/.
 */
public final class StandInServer {

    private static final String RESTORE_PASSWORD = "!!--need_to_restore--!!";
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH).withZone(ZoneOffset.UTC);
    private static final Pattern DATED_FEED = Pattern.compile("/xmlexport/4/(readings|notes)/(\\d{8})");
    private static final Map<String, String> FILE_TYPES = Map.of(
            "pdf", "application/pdf", "fb2", "application/x-fictionbook+xml", "epub", "application/epub+zip",
            "mobi", "application/x-mobipocket-ebook", "svg", "image/svg+xml");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One request; header names are matched without regard to case. */
    private record Request(String method, String path, Map<String, String> headers, byte[] body) {}

    /** One reply; header names are sent exactly as given. */
    private record Reply(int status, Map<String, String> headers, byte[] body) {}

    private final ServerSocket mSocket;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Path mData;
    private final StandInSearch mSearch;
    /** Account records by lower-cased e-mail, with the md5 password hash under "password". */
    private final Map<String, JsonObject> mAccounts = new ConcurrentHashMap<>();

    /**
     * A plain socket server rather than com.sun.net.httpserver: that one rewrites header names
     * ("Last-modified"), and the JVM's HttpURLConnection, which the app uses, looks them up by
     * exact case ("Last-Modified", "BC-Content-Length").
     */
    private StandInServer(int port, Path data, Path bible) throws IOException {
        mData = data;
        mSearch = new StandInSearch(data, bible);
        mSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        mExecutor.execute(() -> {
            while (!mSocket.isClosed()) {
                try {
                    Socket socket = mSocket.accept();
                    mExecutor.execute(() -> serve(socket));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    /**
     * Starts a server on the given port (0 picks a free one). Data comes from stubs/server/data and
     * the Bible from src/main/assets/encrypted, both relative to the working directory, unless the
     * system properties standin.data or standin.bible name other folders.
     */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port,
                Paths.get(System.getProperty("standin.data", "stubs/server/data")),
                Paths.get(System.getProperty("standin.bible", "src/main/assets/encrypted")));
    }

    public int getPort() {
        return mSocket.getLocalPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        try {
            mSocket.close();
        } catch (IOException e) {
            // already closed
        }
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.getBaseUrl());
    }

    /** Reads one HTTP/1.1 request, answers it and closes the connection. */
    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String[] requestLine = line(in).split(" ");
            if (requestLine.length < 2) {
                return;
            }
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                headers.put(header.substring(0, header.indexOf(':')).trim(), header.substring(header.indexOf(':') + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            Request request = new Request(requestLine[0], URI.create(requestLine[1]).getPath(), headers, body);
            Reply reply;
            try {
                reply = handle(request);
            } catch (DateTimeParseException | NoSuchFileException e) {
                reply = new Reply(404, Map.of(), new byte[0]);
            } catch (Exception e) {
                e.printStackTrace();
                reply = new Reply(500, Map.of(), new byte[0]);
            }
            byte[] content = request.method().equals("HEAD") ? new byte[0] : reply.body();
            StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.status() + (reply.status() == 200 ? " OK" : " Error") + "\r\n");
            reply.headers().forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
            head.append("Content-Length: ").append(content.length).append("\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(content);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private Reply handle(Request request) throws Exception {
        String path = request.path();
        String base = "http://" + request.headers().getOrDefault("Host", "127.0.0.1:" + getPort());
        Matcher dated = DATED_FEED.matcher(path);
        if (dated.matches()) {
            LocalDate day = LocalDate.parse(dated.group(2), DateTimeFormatter.BASIC_ISO_DATE);
            Path file = poolDay(mData, day).resolve(dated.group(1) + ".xml");
            Instant dayStart = day.atStartOfDay(ZoneOffset.UTC).toInstant();
            Instant modified = modified(file).isAfter(dayStart) ? modified(file) : dayStart;
            return feed(request, read(file).replace("@DATE@", day.toString()).getBytes(StandardCharsets.UTF_8),
                    "text/xml; charset=utf-8", modified);
        } else if (path.equals("/xmlexport/4/faq") || path.equals("/xmlexport/4/topics")) {
            Path file = mData.resolve(path.substring(13) + ".xml");
            return feed(request, Files.readAllBytes(file), "text/xml; charset=utf-8", modified(file));
        } else if (path.equals("/libraryservice/5/library")) {
            Path file = mData.resolve("library.json");
            return feed(request, library(file, base).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8",
                    modified(file));
        } else if (path.matches("/files/[\\w-]+\\.\\w+")) {
            Path file = mData.resolve(path.substring(1));
            return new Reply(200, Map.of("Last-Modified", HTTP_DATE.format(modified(file)), "Content-Type",
                    FILE_TYPES.getOrDefault(path.substring(path.lastIndexOf('.') + 1), "application/octet-stream")),
                    Files.readAllBytes(file));
        } else if (path.matches("/accountservice/((create|update)/?)?")) {
            return json(account(path.replaceAll("^/accountservice/?|/$", ""), readJson(request)));
        } else if (path.matches("/searchservice/?")) {
            JsonObject search = readJson(request);
            return json(search == null ? error("Некорректный запрос") : mSearch.search(search, base));
        }
        return new Reply(404, Map.of(), new byte[0]);
    }

    /** The pool folder for a date: the day number modulo the pool size, so every date has one. */
    static Path poolDay(Path data, LocalDate day) throws IOException {
        List<Path> pool = pool(data);
        return pool.get((int) Math.floorMod(day.toEpochDay(), (long) pool.size()));
    }

    /** The folders under data/days, each holding one day's readings.xml and notes.xml. */
    static List<Path> pool(Path data) throws IOException {
        try (Stream<Path> days = Files.list(data.resolve("days"))) {
            return days.filter(Files::isDirectory).sorted().toList();
        }
    }

    private static String read(Path file) throws IOException {
        return Files.readString(file, StandardCharsets.UTF_8);
    }

    private static Instant modified(Path file) throws IOException {
        return Files.getLastModifiedTime(file).toInstant().truncatedTo(ChronoUnit.SECONDS);
    }

    /** The library list with this server's address and each file's real size in KB. */
    private String library(Path file, String base) throws IOException {
        JsonArray items = JsonParser.parseString(read(file).replace("@BASE@", base)).getAsJsonArray();
        for (JsonElement item : items) {
            for (Map.Entry<String, JsonElement> format : item.getAsJsonObject().getAsJsonObject("data").entrySet()) {
                JsonObject info = format.getValue().getAsJsonObject();
                long bytes = Files.size(mData.resolve(info.get("link").getAsString().substring(1)));
                info.addProperty("size", (bytes + 1023) / 1024);
            }
        }
        return GSON.toJson(items);
    }

    /**
     * The body with its Last-Modified date (HEAD gets the headers only), gzipped when the client
     * accepts it, with BC-Content-Length giving the unzipped length for the app's progress bar.
     */
    private static Reply feed(Request request, byte[] body, String type, Instant modified) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", type);
        headers.put("Last-Modified", HTTP_DATE.format(modified));
        headers.put("BC-Content-Length", String.valueOf(body.length));
        String accept = request.headers().get("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            body = zipped.toByteArray();
            headers.put("Content-Encoding", "gzip");
        }
        return new Reply(200, headers, body);
    }

    private static Reply json(JsonObject reply) {
        String json = GSON.toJson(reply);
        return new Reply(200, Map.of("Content-Type", "application/json; charset=utf-8"),
                json.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject readJson(Request request) {
        try {
            return JsonParser.parseString(new String(request.body(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject error(String description) {
        JsonObject error = new JsonObject();
        error.addProperty("errorDescription", description);
        return error;
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    /**
     * Login (action ""), registration ("create") and profile save ("update", which also restores a
     * password and changes it). Replies carry the stored account, its md5 password hash included,
     * because the app sends that hash back with each later save.
     */
    private synchronized JsonObject account(String action, JsonObject request) {
        if (request == null) {
            return error("Некорректный запрос");
        }
        String email = text(request, "email");
        String password = text(request, "password");
        String newPassword = text(request, "newPassword");
        JsonObject account = mAccounts.get(email.toLowerCase(Locale.ROOT));
        if (action.equals("create")) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return error("Некорректный адрес e-mail");
            }
            if (account != null) {
                JsonObject exists = error("Пользователь с таким e-mail уже зарегистрирован");
                exists.addProperty("email", email);
                return exists;
            }
            String hash = newPassword.isEmpty() ? password : newPassword;
            if (hash.isEmpty() || hash.equals(RESTORE_PASSWORD)) {
                return error("Не задан пароль");
            }
            account = new JsonObject();
            account.addProperty("email", email);
            account.addProperty("password", hash);
            account.addProperty("deliveryFormat", "HTML");
            account.addProperty("mailHour", 7);
            account.addProperty("turnOff", true);
            account.add("readings", new JsonArray());
            JsonObject bookmarks = new JsonObject();
            bookmarks.addProperty("time", System.currentTimeMillis());
            bookmarks.add("bookmarks", new JsonArray());
            account.add("bookmarks", bookmarks);
            saveProfile(account, request);
            mAccounts.put(email.toLowerCase(Locale.ROOT), account);
            return account.deepCopy();
        }
        if (account == null) {
            return error("Пользователь с таким e-mail не найден");
        }
        if (action.isEmpty()) {
            return password.equals(text(account, "password")) ? account.deepCopy() : error("Неверный e-mail или пароль");
        }
        if (password.equals(RESTORE_PASSWORD)) {
            // The stand-in sends no mail; it answers as the service does once the letter is out.
            System.out.println("stand-in: password restore requested for " + email);
            JsonObject reply = new JsonObject();
            reply.addProperty("email", text(account, "email"));
            reply.addProperty("name", text(account, "name"));
            JsonObject bookmarks = new JsonObject();
            bookmarks.addProperty("time", 0);
            bookmarks.add("bookmarks", new JsonArray());
            reply.add("bookmarks", bookmarks);
            return reply;
        }
        // After a password change the app keeps sending the old hash with the new one beside it.
        String stored = text(account, "password");
        if (!password.equals(stored) && !newPassword.equals(stored)) {
            return error("Неверный пароль");
        }
        saveProfile(account, request);
        if (!newPassword.isEmpty()) {
            account.addProperty("password", newPassword);
        }
        return account.deepCopy();
    }

    /** Copies the profile fields the request carries; bookmarks keep the time the app stamped. */
    private static void saveProfile(JsonObject account, JsonObject request) {
        for (String key : new String[]{"name", "mailHour", "deliveryFormat", "turnOff", "readings", "bookmarks"}) {
            JsonElement value = request.get(key);
            if (value != null && !value.isJsonNull()) {
                account.add(key, value.deepCopy());
            }
        }
    }
}
