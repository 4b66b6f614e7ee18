/*
 * Stand-in for the app's backend (GlobalUrl.SERVER_BASE), which can't be had here: a small HTTP
 * server on loopback (the JDK's com.sun.net.httpserver) serving the paths of ApiController that
 * the app calls, with the servers of stubs/host/servers.csv and each cuid's left time in memory.
 */
package hotspot.hotspotvpn.host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import hotspot.hotspotvpn.utils.EnyUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    /** The left time a new cuid starts with. */
    public static final int START_TIME = 3600;

    private final HttpServer server;
    private final List<String[]> servers = new ArrayList<>();
    private final Map<String, Integer> leftTimes = new ConcurrentHashMap<>();
    private final Map<String, Integer> connects = new ConcurrentHashMap<>();
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    /**
     * Serves the servers of the given file (server_id,country,address_name,proxy URL per line)
     * on loopback at the port of the base URL.
     */
    public BackendServer(String baseUrl, String serverFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(serverFile))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                servers.add(line.split(",", 4));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
        server.createContext("/getssUrl", handler(this::getSsUrl));
        server.createContext("/getServerAddress", handler(this::getServerAddress));
        server.createContext("/reduceVpnTime", handler(this::reduceVpnTime));
        server.createContext("/setunreadtimestotime", handler(q -> leftTimes.getOrDefault(q.get("cuid"), 0)));
        server.createContext("/addNewConnectSuccessTimes", handler(this::addConnect));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public Integer getLeftTime(String cuid) {
        return leftTimes.get(cuid);
    }

    /**
     * How many requests a path such as "/setunreadtimestotime" has had.
     */
    public int getRequests(String path) {
        return requests.getOrDefault(path, 0);
    }

    public int getConnects(String cuid) {
        return connects.getOrDefault(cuid, 0);
    }

    /**
     * The chosen server, or the first one for "-1" or an unknown id. A cuid seen for the first
     * time gets START_TIME and is_new_user 1.
     */
    private Object getSsUrl(Map<String, String> query) {
        String cuid = query.get("cuid");
        boolean isNewUser = leftTimes.putIfAbsent(cuid, START_TIME) == null;
        String[] chosen = servers.get(0);
        for (String[] row : servers) {
            if (row[0].equals(query.get("server_id"))) {
                chosen = row;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ssUrl", EnyUtils.xorPass(cuid, chosen[3]));
        data.put("left_time", leftTimes.get(cuid));
        data.put("server_id", chosen[0]);
        data.put("address_name", chosen[2]);
        data.put("country", chosen[1]);
        data.put("is_need_update", false);
        data.put("is_new_user", isNewUser ? 1 : 0);
        data.put("enjoy_unread_times", 0);
        return data;
    }

    private Object getServerAddress(Map<String, String> query) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String[] row : servers) {
            Map<String, String> detail = new LinkedHashMap<>();
            detail.put("server_id", row[0]);
            detail.put("country", row[1]);
            detail.put("address_name", row[2]);
            detail.put("ssurl", EnyUtils.xorPass(query.get("cuid"), row[3]));
            list.add(detail);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("serverList", list);
        return data;
    }

    private Object addConnect(Map<String, String> query) {
        connects.merge(query.get("cuid"), 1, Integer::sum);
        return true;
    }

    /**
     * Stores the time only when secret is the one EnyUtils.getSecretStr builds from cuid and time.
     */
    private Object reduceVpnTime(Map<String, String> query) {
        String cuid = query.get("cuid");
        int time = Integer.parseInt(query.get("time"));
        boolean valid = EnyUtils.getSecretStr(cuid, time).equals(query.get("secret"));
        if (valid) {
            leftTimes.put(cuid, time);
        }
        return valid;
    }

    interface Answer {
        Object data(Map<String, String> query);
    }

    /**
     * Answers the envelope BaseAppResponse reads: {errCode, errMsg, data}.
     */
    private HttpHandler handler(final Answer answer) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.merge(exchange.getHttpContext().getPath(), 1, Integer::sum);
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    query.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
                }
                Map<String, Object> envelope = new LinkedHashMap<>();
                envelope.put("errCode", "0");
                envelope.put("errMsg", "");
                envelope.put("data", answer.data(query));
                byte[] body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        };
    }
}
