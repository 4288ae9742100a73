/*
 * Stand-in for the app's movie server, which can't be had here. It listens on 127.0.0.1:8765, the
 * address that list_url, latest_url, coming_soon_url and category_url name, and computes each
 * answer at the request from stubs/server/movies.json; /poster.png is stubs/server/poster.png.
 * Run it alone from the project root: java stubs/server/com/syrorel/mobiapps/moviesapp/MovieServer.java
 */
package com.syrorel.mobiapps.moviesapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class MovieServer {

    public static final int PORT = 8765;
    static final Path DATA = Paths.get("stubs", "server");
    /** How many released movies the latest list holds. */
    static final int LATEST_COUNT = 6;

    private static final Pattern OBJECT = Pattern.compile("\\{([^{}]*)\\}");
    private static final Pattern MEMBER = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?[\\d.]+)");

    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Movie server on http://127.0.0.1:" + PORT + "/ (Ctrl-C stops it)");
    }

    /** Starts the server unless it already runs in this process. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", MovieServer::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        if (path.equals("/poster.png")) {
            body = Files.readAllBytes(DATA.resolve("poster.png"));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            String json = answer(path, movies(), LocalDate.now());
            if (json == null) {
                status = 404;
                json = "[]";
            }
            body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON answer for a path, or null where the path names no list. */
    static String answer(String path, List<Map<String, Object>> movies, LocalDate today) {
        switch (path) {
            case "/movies":
                return toJson(movies);
            case "/latest":
                return toJson(movies.stream()
                        .filter(m -> !releaseDate(m).isAfter(today))
                        .sorted(Comparator.comparing(MovieServer::releaseDate).reversed())
                        .limit(LATEST_COUNT)
                        .collect(Collectors.toList()));
            case "/coming_soon":
                return toJson(movies.stream()
                        .filter(m -> releaseDate(m).isAfter(today))
                        .collect(Collectors.toList()));
            case "/categories":
                return toJson(categories(movies));
            default:
                return null;
        }
    }

    /**
     * One entry per category: id is its number of movies, imdb_rating the average of their ratings
     * (an unrated "N/A" left out), run_time their average, release_date the newest release.
     */
    static List<Map<String, Object>> categories(List<Map<String, Object>> movies) {
        Map<String, List<Map<String, Object>>> byCategory = movies.stream()
                .collect(Collectors.groupingBy(m -> (String) m.get("category"), TreeMap::new, Collectors.toList()));
        List<Map<String, Object>> categories = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> entry : byCategory.entrySet()) {
            List<Map<String, Object>> members = entry.getValue();
            Map<String, Object> category = new LinkedHashMap<>();
            category.put("id", members.size());
            category.put("imdb_rating", String.format(Locale.ROOT, "%.1f", members.stream()
                    .map(m -> (String) m.get("imdb_rating")).filter(rating -> !rating.equals("N/A"))
                    .mapToDouble(Double::parseDouble).average().orElse(0)));
            category.put("category", entry.getKey());
            category.put("release_date", members.stream().map(MovieServer::releaseDate).max(Comparator.naturalOrder()).get().toString());
            category.put("run_time", Math.round(members.stream()
                    .mapToInt(m -> Integer.parseInt(((String) m.get("run_time")).replaceAll("\\D", ""))).average().getAsDouble()) + " min");
            categories.add(category);
        }
        return categories;
    }

    static LocalDate releaseDate(Map<String, Object> movie) {
        return LocalDate.parse((String) movie.get("release_date"));
    }

    /** Reads movies.json: an array of flat objects whose values are strings or numbers. */
    static List<Map<String, Object>> movies() throws IOException {
        String text = new String(Files.readAllBytes(DATA.resolve("movies.json")), StandardCharsets.UTF_8);
        List<Map<String, Object>> movies = new ArrayList<>();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            Map<String, Object> movie = new LinkedHashMap<>();
            Matcher member = MEMBER.matcher(object.group(1));
            while (member.find()) {
                movie.put(member.group(1), member.group(3) != null
                        ? member.group(3).replaceAll("\\\\(.)", "$1")
                        : Double.valueOf(member.group(2)).longValue());
            }
            movies.add(movie);
        }
        return movies;
    }

    static String toJson(List<Map<String, Object>> objects) {
        return objects.stream().map(object -> object.entrySet().stream()
                        .map(e -> "\"" + e.getKey() + "\": " + (e.getValue() instanceof String
                                ? "\"" + ((String) e.getValue()).replace("\\", "\\\\").replace("\"", "\\\"") + "\""
                                : e.getValue()))
                        .collect(Collectors.joining(", ", "{", "}")))
                .collect(Collectors.joining(",\n", "[\n", "\n]"));
    }
}
