// Stand-in for the IPTV panel (player_api.php and live streams), which cannot be had here;
// used by the tests and the start.
package panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class PanelServer {
    private static final Path DIR = Path.of("stubs/panel");
    private final HttpServer server;
    private final JsonObject data;

    private PanelServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    public static PanelServer start() throws IOException {
        String text = Files.readString(DIR.resolve("data.json"), StandardCharsets.UTF_8);
        JsonObject data = new JsonParser().parse(text).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        PanelServer panel = new PanelServer(server, data);
        server.createContext("/", panel::handle);
        server.start();
        return panel;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String username() {
        return data.get("username").getAsString();
    }

    public String password() {
        return data.get("password").getAsString();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/player_api.php")) {
                api(ex);
            } else if (path.startsWith("/live/")) {
                live(ex, path.substring(6).split("/"));
            } else if (path.equals("/icon.png")) {
                send(ex, 200, "image/png", Files.readAllBytes(DIR.resolve("icon.png")));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        if (!username().equals(q.get("username")) || !password().equals(q.get("password"))) {
            json(ex, 401, "{\"user_info\":{\"auth\":0}}");
            return;
        }
        String action = String.valueOf(q.get("action"));
        if (action.equals("get_live_categories")) {
            json(ex, 200, data.get("categories").toString());
        } else if (action.equals("get_live_streams")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("streams")) {
                JsonObject s = e.getAsJsonObject().deepCopy();
                s.addProperty("stream_icon", url() + s.get("stream_icon").getAsString());
                out.add(s);
            }
            json(ex, 200, out.toString());
        } else if (action.equals("get_short_epg")) {
            json(ex, 200, epg(q.get("stream_id")).toString());
        } else {
            json(ex, 400, "{}");
        }
    }

    /**
     * A real panel returns the channel's scheduled programmes, but this stub invents them: each
     * title listed for the stream gets one hour in turn, starting at the current local hour. For
     * example, three titles at 14:25 cover 14:00 to 17:00, and an unknown or missing stream_id
     * gives an empty epg_listings.
     */
    private JsonObject epg(String streamId) {
        JsonArray list = new JsonArray();
        JsonElement titles = streamId == null ? null : data.getAsJsonObject("epg").get(streamId);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long start = c.getTimeInMillis();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JsonElement t : titles == null ? new JsonArray() : titles.getAsJsonArray()) {
            long end = start + 3600_000L;
            JsonObject p = new JsonObject();
            p.addProperty("title", Base64.getEncoder().encodeToString(
                    t.getAsString().getBytes(StandardCharsets.UTF_8)));
            p.addProperty("start", fmt.format(new Date(start)));
            p.addProperty("end", fmt.format(new Date(end)));
            p.addProperty("start_timestamp", start / 1000);
            p.addProperty("stop_timestamp", end / 1000);
            list.add(p);
            start = end;
        }
        JsonObject out = new JsonObject();
        out.add("epg_listings", list);
        return out;
    }

    private void live(HttpExchange ex, String[] parts) throws IOException {
        JsonObject stream = null;
        if (parts.length == 3 && parts[0].equals(username()) && parts[1].equals(password())
                && parts[2].contains(".")) {
            String id = parts[2].substring(0, parts[2].lastIndexOf('.'));
            for (JsonElement e : data.getAsJsonArray("streams")) {
                if (e.getAsJsonObject().get("stream_id").getAsString().equals(id)) {
                    stream = e.getAsJsonObject();
                }
            }
        }
        if (stream == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        // Instead of the channel's real stream, this stub sends an endless 8 kHz mono 16-bit WAV
        // sine tone for any file extension. Its pitch is 200 Hz plus 10 Hz per channel num, so num
        // 3 gives 230 Hz, and it goes out as 800 samples every 100 ms.
        double freq = 200 + 10 * stream.get("num").getAsInt();
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(0x7FFFFFF0)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(0x7FFFFFF0 - 36);
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            out.write(head.array());
            long n = 0;
            while (true) {
                ByteBuffer chunk = ByteBuffer.allocate(1600).order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < 800; i++, n++) {
                    chunk.putShort((short) (8000 * Math.sin(2 * Math.PI * freq * n / 8000)));
                }
                out.write(chunk.array());
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private static void json(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }
}
