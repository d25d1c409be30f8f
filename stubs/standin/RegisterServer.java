/*
 * Stand-in for the application-register server that TransportClient.applicationRegister calls
 * (HttpClientProxy.sendGetRequest). It answers any GET with 200 and
 * {"ipAreaConfig":[{"ip":"...","area":"..."},...]} built from its own settings, and keeps the
 * query parameters of each request so a test can read them.
 */
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegisterServer implements HttpHandler, AutoCloseable {

    private final HttpServer server;
    private final byte[] body;
    private final List<Map<String, String>> params = new CopyOnWriteArrayList<Map<String, String>>();

    /** @param ipAreas ip range (e.g. 10.1.0.0/16) -> area, in the order given */
    public RegisterServer(int port, Map<String, String> ipAreas) throws IOException {
        List<Map<String, String>> config = new ArrayList<Map<String, String>>();
        for (Map.Entry<String, String> e : ipAreas.entrySet()) {
            Map<String, String> item = new LinkedHashMap<String, String>();
            item.put("ip", e.getKey());
            item.put("area", e.getValue());
            config.add(item);
        }
        body = new ObjectMapper().writeValueAsBytes(Collections.singletonMap("ipAreaConfig", config));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
    }

    /** The query parameters of each GET received, oldest first. */
    public List<Map<String, String>> getParams() {
        return params;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            Map<String, String> query = new HashMap<String, String>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
            params.add(query);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            ex.close();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
