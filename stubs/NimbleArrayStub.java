/*
 * A stand-in for the HPE Nimble array, not the array: an HTTPS server on this machine that answers the library's
 * calls from an in-memory store seeded from a JSON file.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NimbleArrayStub {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final ObjectNode store;
    private final Set<String> tokens = new HashSet<>();
    private final HttpsServer server;

    public NimbleArrayStub(int port, String seedFile) throws Exception {
        store = (ObjectNode) MAPPER.readTree(new File(seedFile));
        store.forEach(collection -> collection.forEach(object -> ((ObjectNode) object).put("id", newId())));
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream("stubs/stub.p12"), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/v1/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("port " + new NimbleArrayStub(Integer.parseInt(args[0]), args[1]).getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void forgetTokens() {
        tokens.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/v1/".length()).split("/");
        String method = exchange.getRequestMethod();
        JsonNode data = MAPPER.readTree(exchange.getRequestBody()).path("data");
        ArrayNode collection = (ArrayNode) store.get(path[0]);
        if (path[0].equals("tokens")) {
            for (JsonNode user : store.get("users")) {
                if (user.get("name").equals(data.get("username"))
                        && user.get("password").equals(data.get("password"))) {
                    String token = newId();
                    tokens.add(token);
                    reply(exchange, 201, MAPPER.createObjectNode().put("session_token", token)
                            .put("username", user.get("name").asText())
                            .put("creation_time", System.currentTimeMillis() / 1000));
                    return;
                }
            }
            reply(exchange, 401, null);
        } else if (!tokens.contains(exchange.getRequestHeaders().getFirst("X-Auth-Token"))) {
            reply(exchange, 401, null);
        } else if (method.equals("POST")) {
            ObjectNode object = ((ObjectNode) data.deepCopy()).put("id", newId()).put("online", true);
            collection.add(object);
            reply(exchange, 201, object);
        } else if (path.length == 1 || path[1].equals("detail")) {
            String query = exchange.getRequestURI().getQuery();
            ArrayNode found = MAPPER.createArrayNode();
            for (JsonNode object : collection) {
                if (query == null || object.path(query.split("=")[0]).asText().equals(query.split("=")[1])) {
                    found.add(object);
                }
            }
            reply(exchange, 200, found);
        } else {
            handleObject(exchange, method, collection, path[1], data);
        }
    }

    private void handleObject(HttpExchange exchange, String method, ArrayNode collection, String id, JsonNode data)
            throws IOException {
        for (int index = 0; index < collection.size(); index++) {
            ObjectNode object = (ObjectNode) collection.get(index);
            if (!object.get("id").asText().equals(id)) {
                continue;
            }
            if (method.equals("PUT")) {
                object.setAll((ObjectNode) data);
            } else if (method.equals("DELETE")) {
                if (object.path("online").asBoolean()) {
                    reply(exchange, 409, null);
                    return;
                }
                collection.remove(index);
            }
            reply(exchange, 200, object);
            return;
        }
        reply(exchange, 404, null);
    }

    private static void reply(HttpExchange exchange, int status, JsonNode data) throws IOException {
        ObjectNode answer = MAPPER.createObjectNode();
        if (data != null) {
            answer.set("data", data);
        }
        byte[] body = MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
