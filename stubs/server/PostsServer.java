// Stand-in for the app's posts server (its real backend can't be had here): in memory, on the JDK's HttpServer.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class PostsServer {
    private static HttpServer server;
    private static final Map<String, String> uids = new HashMap<>();
    private static final List<Map<String, String>> posts = new ArrayList<>();
    private static final Map<String, byte[]> images = new HashMap<>();
    private static int nextPostId = 1;

    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PostsServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        Map<String, String> body = "POST".equals(exchange.getRequestMethod())
                ? parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : new HashMap<>();
        int status = 200;
        String type = "application/json";
        byte[] out;
        synchronized (PostsServer.class) {
            if (path.equals("/login") && body.get("social_id") != null) {
                String uid = uids.computeIfAbsent(body.get("social_id"), k -> "u" + (uids.size() + 1));
                out = json(Map.of("uid", uid)).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/posts") && body.get("user_id") != null && body.get("image") != null) {
                String id = String.valueOf(nextPostId++);
                images.put(id, Base64.getMimeDecoder().decode(body.get("image")));
                Map<String, String> post = new HashMap<>();
                post.put("post_id", id);
                post.put("user_id", body.get("user_id"));
                post.put("image_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/" + id + ".png");
                post.put("image_app_url", body.getOrDefault("image_app_url", ""));
                post.put("likes", "0");
                posts.add(0, post);
                out = json(post).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/posts") && !"POST".equals(exchange.getRequestMethod())) {
                String userId = query != null && query.startsWith("user_id=") ? query.substring(8) : null;
                StringBuilder list = new StringBuilder("[");
                for (Map<String, String> post : posts) {
                    if (userId != null && !userId.equals(post.get("user_id"))) continue;
                    list.append(list.length() > 1 ? "," : "").append(json(post));
                }
                out = list.append("]").toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/posts/delete")) {
                Map<String, String> post = find(body.get("post_id"));
                boolean owner = post != null && post.get("user_id").equals(body.get("user_id"))
                        && post.get("user_id").equals(uids.get(body.get("social_id")));
                if (owner) {
                    posts.remove(post);
                    images.remove(post.get("post_id"));
                }
                status = owner ? 200 : 403;
                out = json(Map.of("deleted", String.valueOf(owner))).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/remove_background") && body.get("image") != null) {
                String image = Base64.getEncoder().encodeToString(removeBackground(Base64.getMimeDecoder().decode(body.get("image"))));
                out = json(Map.of("image", image)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/images/") && images.containsKey(path.substring(8).replace(".png", ""))) {
                type = "image/png";
                out = images.get(path.substring(8).replace(".png", ""));
            } else {
                status = path.startsWith("/images/") ? 404 : 400;
                out = json(Map.of("error", "bad request")).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** The pixels near the corner's colour become transparent. */
    private static byte[] removeBackground(byte[] png) throws IOException {
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(png));
        if (in == null) throw new IOException("not an image");
        BufferedImage result = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_ARGB);
        int corner = in.getRGB(0, 0);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int pixel = in.getRGB(x, y);
                int distance = Math.abs((pixel >> 16 & 255) - (corner >> 16 & 255))
                        + Math.abs((pixel >> 8 & 255) - (corner >> 8 & 255)) + Math.abs((pixel & 255) - (corner & 255));
                result.setRGB(x, y, distance < 60 ? 0 : pixel);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(result, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> find(String postId) {
        for (Map<String, String> post : posts) if (post.get("post_id").equals(postId)) return post;
        return null;
    }

    /** Flat JSON objects only: string and integer values. */
    private static Map<String, String> parse(String text) {
        Map<String, String> fields = new HashMap<>();
        int i = 0;
        while ((i = text.indexOf('"', i)) >= 0) {
            int keyEnd = text.indexOf('"', i + 1);
            String key = text.substring(i + 1, keyEnd);
            i = text.indexOf(':', keyEnd) + 1;
            while (Character.isWhitespace(text.charAt(i))) i++;
            StringBuilder value = new StringBuilder();
            if (text.charAt(i) == '"') {
                for (i++; text.charAt(i) != '"'; i++) {
                    char c = text.charAt(i);
                    if (c == '\\') c = text.charAt(++i) == 'n' ? '\n' : text.charAt(i);
                    value.append(c);
                }
                i++;
            } else {
                while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '-')) value.append(text.charAt(i++));
            }
            fields.put(key, value.toString());
        }
        return fields;
    }

    private static String json(Map<String, String> fields) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            boolean number = field.getKey().equals("likes");
            out.append(out.length() > 1 ? "," : "").append('"').append(field.getKey()).append("\":")
                    .append(number ? field.getValue() : '"' + field.getValue().replace("\\", "\\\\").replace("\"", "\\\"") + '"');
        }
        return out.append('}').toString();
    }
}
