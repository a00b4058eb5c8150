// Stand-in for the app's backend, which cannot be had: a small in-memory server of the music items
// of music.json beside this file, their likes per user, their comments, and a generated audio file
// for each track URL and image for each image URL. Run it from the project's root:
// java stubs/backend/Backend.java PORT
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend implements HttpHandler {

    public static final String DATA = "stubs/backend/music.json";

    private final List<Object> music;
    private final Map<String, Object> likes;
    private final Map<String, Object> comments;
    private final List<String> tracks = new ArrayList<>();
    private final List<String> images = new ArrayList<>();
    private int at;
    private String src;

    @SuppressWarnings("unchecked")
    private Backend(String json) {
        src = json;
        final Map<String, Object> data = (Map<String, Object>) read();
        music = (List<Object>) data.get("music");
        likes = (Map<String, Object>) data.get("likes");
        comments = (Map<String, Object>) data.get("comments");
        for (Object item : music) {
            tracks.add("/" + ((Map<String, Object>) item).get("music_url"));
            if (((Map<String, Object>) item).containsKey("image")) {
                images.add("/" + ((Map<String, Object>) item).get("image"));
            }
        }
    }

    /**
     * Serves the data of music.json on the port of this machine (0: a free one).
     */
    public static HttpServer start(int port) throws Exception {
        final String json = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new Backend(json));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        final HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(HttpExchange exchange) {
        try {
            final String path = exchange.getRequestURI().getPath();
            final String query = exchange.getRequestURI().getQuery();
            final boolean post = "POST".equals(exchange.getRequestMethod());
            final String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Object answer = null;
            synchronized (this) {
                if (path.equals("/music")) {
                    answer = music;
                } else if (path.startsWith("/likes/") && query != null && query.startsWith("user=")) {
                    final String key = path.substring("/likes/".length());
                    final String user = query.substring("user=".length());
                    List<Object> users = (List<Object>) likes.get(key);
                    if (users == null) {
                        users = new ArrayList<>();
                        likes.put(key, users);
                    }
                    if (post && !users.remove(user)) {
                        users.add(user);
                    }
                    final Map<String, Object> count = new LinkedHashMap<>();
                    count.put("count", users.size());
                    count.put("liked", users.contains(user));
                    answer = count;
                } else if (path.startsWith("/comments/")) {
                    final String key = path.substring("/comments/".length());
                    List<Object> list = (List<Object>) comments.get(key);
                    if (list == null) {
                        list = new ArrayList<>();
                        comments.put(key, list);
                    }
                    if (post && !body.trim().isEmpty()) {
                        list.add(body.trim());
                    }
                    answer = list;
                }
            }
            final byte[] bytes = answer != null ? write(answer).getBytes(StandardCharsets.UTF_8)
                    : tracks.contains(path) ? audio() : images.contains(path) ? image() : null;
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            if (bytes != null) {
                final OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        } catch (Exception e) {
            // The client left mid-answer.
        } finally {
            exchange.close();
        }
    }

    /**
     * Twelve seconds of a 440 Hz tone, 16-bit mono WAV at 8000 Hz: 192044 bytes.
     */
    private static byte[] audio() {
        final int rate = 8000, samples = rate * 12, size = samples * 2;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeText(out, "RIFF");
        writeInt(out, 36 + size, 4);
        writeText(out, "WAVEfmt ");
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, rate, 4);
        writeInt(out, rate * 2, 4);
        writeInt(out, 2, 2);
        writeInt(out, 16, 2);
        writeText(out, "data");
        writeInt(out, size, 4);
        for (int i = 0; i < samples; i++) {
            writeInt(out, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)), 2);
        }
        return out.toByteArray();
    }

    /**
     * A 64 x 64 24-bit BMP: a solid orange disc on deep blue.
     */
    private static byte[] image() {
        final int side = 64, size = side * side * 3;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeText(out, "BM");
        writeInt(out, 54 + size, 4);
        writeInt(out, 0, 4);
        writeInt(out, 54, 4);
        writeInt(out, 40, 4);
        writeInt(out, side, 4);
        writeInt(out, side, 4);
        writeInt(out, 1, 2);
        writeInt(out, 24, 2);
        writeInt(out, 0, 4);
        writeInt(out, size, 4);
        writeInt(out, 2835, 4);
        writeInt(out, 2835, 4);
        writeInt(out, 0, 8);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                final boolean disc = (x - 32) * (x - 32) + (y - 32) * (y - 32) < 24 * 24;
                writeInt(out, disc ? 0xFF8C00 : 0x1A237E, 3);
            }
        }
        return out.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        out.write(text.getBytes(StandardCharsets.US_ASCII), 0, text.length());
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * Reads the JSON value at the current position: objects, arrays, strings, and other words kept
     * as they are written.
     */
    private Object read() {
        skipSpace();
        final char c = src.charAt(at);
        if (c == '{' || c == '[') {
            final Map<String, Object> object = new LinkedHashMap<>();
            final List<Object> array = new ArrayList<>();
            at++;
            while (skipSpace() != (c == '{' ? '}' : ']')) {
                if (c == '{') {
                    final String key = (String) read();
                    skipSpace();
                    at++;
                    object.put(key, read());
                } else {
                    array.add(read());
                }
                if (skipSpace() == ',') {
                    at++;
                }
            }
            at++;
            return c == '{' ? object : array;
        }
        if (c == '"') {
            final StringBuilder text = new StringBuilder();
            for (at++; src.charAt(at) != '"'; at++) {
                char ch = src.charAt(at);
                if (ch == '\\') {
                    ch = src.charAt(++at);
                    if (ch == 'u') {
                        ch = (char) Integer.parseInt(src.substring(at + 1, at + 5), 16);
                        at += 4;
                    } else if (ch == 'n') {
                        ch = '\n';
                    }
                }
                text.append(ch);
            }
            at++;
            return text.toString();
        }
        final int start = at;
        while (",}] \n\r\t".indexOf(src.charAt(at)) == -1) {
            at++;
        }
        return new Word(src.substring(start, at));
    }

    private char skipSpace() {
        while (Character.isWhitespace(src.charAt(at))) {
            at++;
        }
        return src.charAt(at);
    }

    @SuppressWarnings("unchecked")
    private static String write(Object value) {
        final StringBuilder json = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                json.append(json.length() == 0 ? "{" : ",").append(write(entry.getKey())).append(':').append(write(entry.getValue()));
            }
            return json.length() == 0 ? "{}" : json.append('}').toString();
        }
        if (value instanceof List) {
            for (Object item : (List<Object>) value) {
                json.append(json.length() == 0 ? "[" : ",").append(write(item));
            }
            return json.length() == 0 ? "[]" : json.append(']').toString();
        }
        if (value instanceof String) {
            json.append('"');
            for (char ch : ((String) value).toCharArray()) {
                json.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < ' ' ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
            }
            return json.append('"').toString();
        }
        return String.valueOf(value);
    }

    /**
     * A JSON number, true, false or null, written back as it was read.
     */
    private static class Word {
        private final String word;

        Word(String word) {
            this.word = word;
        }

        @Override
        public String toString() {
            return word;
        }
    }
}
