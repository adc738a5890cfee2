/*
 * Stand-in for the Quizlet web API and its sign-in page, which can't be reached from here: a small
 * working replacement on the JDK's HttpServer, bound to the loopback address only. Users, sets,
 * images, sign-in codes and tokens are kept in memory. It answers only the calls the app makes:
 * the authorize page (redirecting with a code and the state it was given), the token call, a
 * user's sets and favourites, search with paging, a set by id, creating a set, uploading an
 * image, and a user's account type; the API calls answer 401 without a valid token.
 *
 * Start: mvn -q compile && mvn -q exec:java -Dexec.mainClass=com.pelrarel.stubs.quizlet.QuizletServer -Dexec.args=8080
 * then run the app with -Dquizlet.base=http://127.0.0.1:8080 (see QuizletAddress).
 */
package com.pelrarel.stubs.quizlet;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class QuizletServer {
    /** Sets per page of a search result. */
    public static final int PAGE_SIZE = 10;
    private static final long TOKEN_SECONDS = 3600;

    private final HttpServer server;
    private final String clientId;
    private final String secret;
    private final String redirectUri;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, StudySet> sets = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private int nextSetId = 1001;

    private static final class User {
        final String name;
        final String accountType;
        final List<Integer> sets = new ArrayList<>();
        final List<Integer> favorites = new ArrayList<>();

        User(String name, String accountType) {
            this.name = name;
            this.accountType = accountType;
        }
    }

    private static final class StudySet {
        int id;
        String title;
        String creator;
        final List<String[]> terms = new ArrayList<>(); // term, definition, image id or null
    }

    private static final class Token {
        final String user;
        final long expires;

        Token(String user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    /** Registers one client (the app's id, secret and redirect address) and listens on 127.0.0.1:port (0 picks a free port). */
    public QuizletServer(int port, String clientId, String secret, String redirectUri) throws IOException {
        this.clientId = clientId;
        this.secret = secret;
        this.redirectUri = redirectUri;
        // The Quizlet web API is served over HTTPS, while this replacement speaks plain HTTP on
        // the loopback address only.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Sample data to find, all of user "teacher": a set with a picture card (also the teacher's
     * favourite), then twelve "Cell biology" sets, so that searching "biology" or "cell" gives two pages.
     */
    public synchronized void seed() throws IOException {
        User teacher = user("teacher", "plus");
        BufferedImage picture = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = picture.createGraphics();
        graphics.setColor(Color.ORANGE);
        graphics.fillRect(0, 0, 32, 32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        String imageId = newId();
        images.put(imageId, png.toByteArray());
        StudySet pictures = addSet(teacher, "Plant cell in pictures", new String[][] {
                {"chloroplast", "where photosynthesis happens", imageId}, {"cell wall", "rigid layer around a plant cell", null}});
        teacher.favorites.add(pictures.id);
        for (int i = 1; i <= 12; i++) {
            addSet(teacher, "Cell biology " + i, new String[][] {
                    {"cell " + i, "smallest unit of life, part " + i, null},
                    {"membrane " + i, "boundary of the cell, part " + i, null}});
        }
    }

    private User user(String name, String accountType) {
        return users.computeIfAbsent(name, n -> new User(n, accountType));
    }

    private StudySet addSet(User owner, String title, String[][] terms) {
        StudySet set = new StudySet();
        set.id = nextSetId++;
        set.title = title;
        set.creator = owner.name;
        for (String[] term : terms) {
            set.terms.add(term);
        }
        sets.put(set.id, set);
        owner.sets.add(set.id);
        return set;
    }

    private String newId() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (path.equals("/authorize")) {
                if (post) {
                    authorize(exchange, params);
                } else {
                    signInPage(exchange, params);
                }
            } else if (path.equals("/oauth/token") && post) {
                token(exchange, params);
            } else if (path.startsWith("/i/") && images.containsKey(path.substring(3))) {
                send(exchange, 200, "image/png", images.get(path.substring(3)));
            } else if (path.startsWith("/2.0/")) {
                api(exchange, path.substring(5).split("/"), params, post);
            } else {
                error(exchange, 404, "not_found", "No such page");
            }
        } finally {
            exchange.close();
        }
    }

    private void signInPage(HttpExchange exchange, Map<String, String> p) throws IOException {
        if (!"code".equals(p.get("response_type")) || !clientId.equals(p.get("client_id"))) {
            send(exchange, 400, "text/html", "<html><body>Unknown client or response type</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The form asks only for a user name, with no password, and lets the user pick a free or
        // plus account, whereas Quizlet's own sign-in checks a password and takes the account type
        // from the account.
        String page = "<html><body><h1>Sign in to Quizlet</h1><form method=\"post\" action=\"/authorize\">"
                + "<input type=\"hidden\" name=\"client_id\" value=\"" + html(p.get("client_id")) + "\">"
                + "<input type=\"hidden\" name=\"state\" value=\"" + html(p.get("state")) + "\">"
                + "<p>User name <input name=\"username\"></p>"
                + "<p>Account <select name=\"account_type\"><option>free</option><option>plus</option></select></p>"
                + "<button name=\"answer\" value=\"allow\">Allow</button> <button name=\"answer\" value=\"deny\">Deny</button>"
                + "</form></body></html>";
        send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers the sign-in form with a redirect to the client's address, carrying a code (or an error) and the state. */
    private void authorize(HttpExchange exchange, Map<String, String> p) throws IOException {
        if (!clientId.equals(p.get("client_id"))) {
            error(exchange, 400, "invalid_client", "Unknown client");
            return;
        }
        String name = p.getOrDefault("username", "").trim();
        String state = p.get("state") == null ? "" : "&state=" + URLEncoder.encode(p.get("state"), StandardCharsets.UTF_8);
        String location;
        if (name.isEmpty() || !"allow".equals(p.get("answer"))) {
            location = redirectUri + "?error=access_denied" + state;
        } else {
            // Any non-blank name is accepted, and a new user is made for a name not seen before,
            // whereas Quizlet refuses a sign-in for an account that does not exist.
            user(name, "plus".equals(p.get("account_type")) ? "plus" : "free");
            String code = newId();
            codes.put(code, name);
            location = redirectUri + "?code=" + code + state;
        }
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/plain", new byte[0]);
    }

    private void token(HttpExchange exchange, Map<String, String> p) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString((clientId + ":" + secret).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(auth)) {
            error(exchange, 401, "invalid_client", "Client id or secret is wrong");
            return;
        }
        if (!"authorization_code".equals(p.get("grant_type"))) {
            error(exchange, 400, "unsupported_grant_type", "Only authorization_code is supported");
            return;
        }
        String user = codes.remove(p.getOrDefault("code", ""));
        if (user == null || (p.containsKey("redirect_uri") && !redirectUri.equals(p.get("redirect_uri")))) {
            error(exchange, 400, "invalid_grant", "The code is unknown, used or was issued for another address");
            return;
        }
        String token = newId();
        tokens.put(token, new Token(user, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("access_token", token);
        body.put("token_type", "bearer");
        body.put("expires_in", TOKEN_SECONDS);
        body.put("scope", "read write_set");
        body.put("user_id", user);
        json(exchange, 200, body);
    }

    private void api(HttpExchange exchange, String[] parts, Map<String, String> p, boolean post) throws IOException {
        Token token = tokens.get(p.getOrDefault("access_token", ""));
        User me = token != null && token.expires > System.currentTimeMillis() ? users.get(token.user) : null;
        boolean search = parts.length == 2 && parts[0].equals("search") && parts[1].equals("sets");
        if (me == null && !(search && clientId.equals(p.get("client_id")))) {
            error(exchange, 401, "invalid_access", "A valid access token is needed");
            return;
        }
        if (search && !post) {
            int page = Math.max(1, parseInt(p.getOrDefault("page", "1")));
            String query = p.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            List<Integer> found = new ArrayList<>();
            for (StudySet set : sets.values()) {
                if (matches(set, query)) {
                    found.add(set.id);
                }
            }
            json(exchange, 200, page(found, page, PAGE_SIZE));
        } else if (parts[0].equals("users") && parts.length >= 2 && users.containsKey(parts[1]) && !post) {
            User user = users.get(parts[1]);
            if (parts.length == 2) {
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("username", user.name);
                body.put("account_type", user.accountType);
                body.put("set_count", user.sets.size());
                json(exchange, 200, body);
            } else if (parts[2].equals("sets") || parts[2].equals("favorites")) {
                // A user's sets and favourites come whole, on one page.
                List<Integer> ids = parts[2].equals("sets") ? user.sets : user.favorites;
                json(exchange, 200, page(ids, 1, Math.max(1, ids.size())));
            } else {
                error(exchange, 404, "not_found", "No such call");
            }
        } else if (parts[0].equals("sets") && parts.length == 2 && !post) {
            StudySet set = sets.get(parseInt(parts[1]));
            if (set == null) {
                error(exchange, 404, "item_not_found", "No set with id " + parts[1]);
            } else {
                json(exchange, 200, setJson(exchange, set, true));
            }
        } else if (parts[0].equals("sets") && parts.length == 1 && post) {
            createSet(exchange, me, p);
        } else if (parts[0].equals("images") && parts.length == 1 && post) {
            uploadImage(exchange, me, p);
        } else {
            error(exchange, 404, "not_found", "No such call");
        }
    }

    private boolean matches(StudySet set, String query) {
        if (set.title.toLowerCase(Locale.ROOT).contains(query)) {
            return true;
        }
        for (String[] term : set.terms) {
            if ((term[0] + " " + term[1]).toLowerCase(Locale.ROOT).contains(query)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> page(List<Integer> ids, int page, int size) {
        List<Object> list = new ArrayList<>();
        int imageSets = 0;
        for (int i = 0; i < ids.size(); i++) {
            StudySet set = sets.get(ids.get(i));
            boolean hasImages = set.terms.stream().anyMatch(t -> t[2] != null);
            imageSets += hasImages ? 1 : 0;
            if (i >= (page - 1) * size && i < page * size) {
                list.add(setJson(null, set, false));
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("total_results", ids.size());
        body.put("total_pages", Math.max(1, (ids.size() + size - 1) / size));
        body.put("image_set_count", imageSets);
        body.put("page", page);
        body.put("sets", list);
        return body;
    }

    private Map<String, Object> setJson(HttpExchange exchange, StudySet set, boolean withTerms) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("id", set.id);
        body.put("title", set.title);
        body.put("created_by", set.creator);
        body.put("term_count", set.terms.size());
        if (withTerms) {
            List<Object> terms = new ArrayList<>();
            for (String[] term : set.terms) {
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("term", term[0]);
                t.put("definition", term[1]);
                if (term[2] != null) {
                    t.put("image", Map.of("url", host(exchange) + "/i/" + term[2]));
                }
                terms.add(t);
            }
            body.put("terms", terms);
        }
        return body;
    }

    private void createSet(HttpExchange exchange, User me, Map<String, String> p) throws IOException {
        String title = p.getOrDefault("title", "").trim();
        if (title.isEmpty() || !p.containsKey("terms[0]")) {
            error(exchange, 400, "invalid_request", "A set needs a title and terms");
            return;
        }
        List<String[]> terms = new ArrayList<>();
        for (int i = 0; p.containsKey("terms[" + i + "]"); i++) {
            String image = p.get("images[" + i + "]");
            terms.add(new String[] {p.get("terms[" + i + "]"), p.getOrDefault("definitions[" + i + "]", ""),
                    image != null && images.containsKey(image) ? image : null});
        }
        StudySet set = addSet(me, title, terms.toArray(new String[0][]));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("set_id", set.id);
        body.put("url", "/" + set.id);
        body.put("term_count", set.terms.size());
        json(exchange, 201, body);
    }

    /** Keeps the picture's bytes, sent as the multipart form field imageData[0]. */
    private void uploadImage(HttpExchange exchange, User me, Map<String, String> p) throws IOException {
        if (!"plus".equals(me.accountType)) {
            error(exchange, 403, "insufficient_account", "Image upload needs a plus account");
            return;
        }
        byte[] bytes = p.getOrDefault("imageData[0]", "").getBytes(StandardCharsets.ISO_8859_1);
        if (bytes.length == 0) {
            error(exchange, 400, "invalid_image", "No image data in the form");
            return;
        }
        String id = newId();
        images.put(id, bytes);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("id", id);
        body.put("imageUrl", host(exchange) + "/i/" + id);
        body.put("size", bytes.length);
        json(exchange, 201, body);
    }

    private String host(HttpExchange exchange) {
        return exchange == null ? base() : "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String query = exchange.getRequestURI().getRawQuery();
        if (type != null && type.startsWith("multipart/form-data")) {
            // Each part's name and its bytes, one char per byte.
            String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int start = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (start > 0 && name.find() && name.start() < start && part.endsWith("\r\n")) {
                    params.put(name.group(1), part.substring(start + 4, part.length() - 2));
                }
            }
        }
        for (String part : ((query == null ? "" : query) + "&" + (type != null && type.startsWith("application/x-www-form-urlencoded") ? body : "")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private void error(HttpExchange exchange, int status, String error, String description) throws IOException {
        json(exchange, status, Map.of("error", error, "error_description", description, "http_code", status));
    }

    private void json(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: port [client id, secret, redirect address]; the defaults are the app's placeholder values. */
    public static void main(String[] args) throws IOException {
        QuizletServer server = new QuizletServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "YOUR_QUIZLET_CLIENT_ID", args.length > 2 ? args[2] : "APP_SECRET_PLACEHOLDER",
                args.length > 3 ? args[3] : "flashcard-fun:/oath-callback");
        server.seed();
        System.out.println("Quizlet replacement listening on " + server.base());
    }
}
