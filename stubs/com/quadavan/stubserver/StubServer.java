/*
 * Every request runs through handle, which routes by path. Paths ending in .html and files/ paths
 * are read from the data folder, and any other path is parsed as a JSON body, recorded under its
 * endpoint and answered by answer. keep and getRequests share the requests map under the object's
 * lock, and getRequests hands out copies, so tests can read while the server thread writes.
 * Failures map by exception type: SecurityException gives 403, FileNotFoundException gives 404,
 * and anything else, such as a missing required field, gives 400. grades counts previously
 * recorded responses, so its counts depend on what was posted before.
 */
package com.quadavan.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the SDK's backend server: JSON POSTs to
 * <base><endpoint>, replies {"status":0,"data":{...}}, refusals non-2xx {"status":1,"error":"..."}.
 * Tests start it in-process on a free loopback port; main(port appId ownerId [dataDir]) runs it alone.
 * It keeps every request it receives, per endpoint, and serves from a data folder (stubs/server-data):
 * activities/*.json (the activity rows, {{base}} replaced by the base URL) and files/NAME/ (served zipped as
 * files/NAME.zip; a .html file in it is also served as it is).
 */
public class StubServer {
    private final String appId;
    private final String ownerId;
    private final File dataDir;
    private final Map<String, List<JSONObject>> requests = new HashMap<>();
    private HttpServer server;

    private StubServer(String appId, String ownerId, File dataDir) {
        this.appId = appId;
        this.ownerId = ownerId;
        this.dataDir = dataDir;
    }

    /** Starts a server on a free loopback port that accepts only this app id and owner id. */
    public static StubServer start(String appId, String ownerId, File dataDir) throws IOException {
        return start(0, appId, ownerId, dataDir);
    }

    public static StubServer start(int port, String appId, String ownerId, File dataDir) throws IOException {
        StubServer stub = new StubServer(appId, ownerId, dataDir);
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        File dataDir = new File(args.length > 3 ? args[3] : "stubs/server-data");
        System.out.println("Serving " + start(Integer.parseInt(args[0]), args[1], args[2], dataDir).getBaseUrl());
    }

    /** http://127.0.0.1:PORT/ — what AppSessionState.serverUrl must hold. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies received on an endpoint, oldest first; a files/NAME GET is kept under "files" as {"name":NAME}. */
    public synchronized List<JSONObject> getRequests(String endpoint) {
        List<JSONObject> list = requests.get(endpoint);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    private synchronized void keep(String endpoint, JSONObject body) {
        List<JSONObject> list = requests.get(endpoint);
        if (list == null) {
            requests.put(endpoint, list = new ArrayList<>());
        }
        list.add(body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(1);
        int code = 200;
        String type = "application/json";
        byte[] reply;
        try {
            if (endpoint.endsWith(".html") && !endpoint.contains("..")) {
                // a web page (a mini game's), served as it is
                reply = read(endpoint).getBytes(UTF_8);
                type = "text/html";
            } else if (endpoint.startsWith("files/")) {
                String name = endpoint.substring(6);
                keep("files", new JSONObject().put("name", name));
                File folder = new File(dataDir, "files/" + name.replaceFirst("\\.zip$", ""));
                if (name.contains("..") || !folder.isDirectory()) {
                    throw new FileNotFoundException(name);
                }
                reply = zip(folder);
                type = "application/zip";
            } else {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                keep(endpoint, body);
                reply = new JSONObject().put("status", 0).put("data", answer(endpoint, body)).toString().getBytes(UTF_8);
            }
        } catch (Exception e) {
            code = e instanceof SecurityException ? 403 : e instanceof FileNotFoundException ? 404 : 400;
            reply = ("{\"status\":1,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private JSONObject answer(String endpoint, JSONObject body) throws JSONException, IOException {
        JSONObject data = new JSONObject();
        switch (endpoint) {
            case "auth":
                if (!appId.equals(body.optString("bkApplicationID")) || !ownerId.equals(body.optString("bkApplicationOwnerID"))) {
                    throw new SecurityException("unknown application id or owner id");
                }
                break;
            case "userinfo":
                body.getString("appuid");
                body.getJSONArray("fields");
                break;
            case "userstate":
                body.getString("appuid");
                body.getInt("state");
                break;
            case "event":
                break;
            case "response":
                // a trivia answer carries its score, which grades count per activity
                if (body.has("score")) {
                    body.getString("activityId");
                }
                break;
            case "activities":
                data.put("activities", activities(body.optString("type"), body.optString("messageId", null)));
                break;
            case "grades":
                data.put("grades", grades(body.getString("activityId"), body.optString("appuid")));
                break;
            default:
                throw new FileNotFoundException(endpoint);
        }
        return data;
    }

    /** The activity rows with this messageId, else with ActType == type (all rows for type -1). */
    private JSONArray activities(String type, String messageId) throws JSONException, IOException {
        JSONArray rows = rows();
        JSONArray found = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (messageId != null ? messageId.equals(row.optString("messageId"))
                    : "-1".equals(type) || type.equals(row.optString("ActType"))) {
                found.put(row);
            }
        }
        return found;
    }

    /**
     * The "grades" object of the activity's trivia.txt (in the folder its data.filename names). Each
     * object with rangeStart/rangeEnd in its arrays (trivia: "options") gets "count", the number of
     * kept scores in the range of other users than appuid (whose own score the trivia screen adds).
     */
    private JSONObject grades(String activityId, String appuid) throws JSONException, IOException {
        JSONArray rows = rows();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (!activityId.equals(row.optString("ActID"))) {
                continue;
            }
            Object rowData = row.get("data");
            JSONObject record = rowData instanceof JSONObject ? (JSONObject) rowData : new JSONObject(rowData.toString());
            String folder = record.getString("filename").replaceFirst("\\.zip$", "");
            JSONObject grades = new JSONObject(read("files/" + folder + "/trivia.txt")).getJSONObject("grades");
            for (Iterator<String> keys = grades.keys(); keys.hasNext(); ) {
                JSONArray ranges = grades.optJSONArray(keys.next());
                for (int j = 0; ranges != null && j < ranges.length(); j++) {
                    JSONObject range = ranges.optJSONObject(j);
                    if (range != null && range.has("rangeStart")) {
                        range.put("count", countScores(activityId, appuid, range.getDouble("rangeStart"), range.getDouble("rangeEnd")));
                    }
                }
            }
            return grades;
        }
        throw new FileNotFoundException("activity " + activityId);
    }

    /** How many kept trivia answers (responses with a score) to the activity, of users other than appuid, scored from..to. */
    private int countScores(String activityId, String appuid, double from, double to) {
        int count = 0;
        for (JSONObject kept : getRequests("response")) {
            double score = kept.optDouble("score");
            if (kept.has("score") && activityId.equals(kept.optString("activityId"))
                    && !appuid.equals(kept.optString("appuid")) && score >= from && score <= to) {
                count++;
            }
        }
        return count;
    }

    /** The activity rows of every activities/*.json file (each a JSON array), in file-name order, with {{base}} filled in. */
    private JSONArray rows() throws JSONException, IOException {
        JSONArray rows = new JSONArray();
        File[] files = new File(dataDir, "activities").listFiles((dir, name) -> name.endsWith(".json"));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                JSONArray part = new JSONArray(read("activities/" + file.getName()).replace("{{base}}", getBaseUrl()));
                for (int i = 0; i < part.length(); i++) {
                    rows.put(part.get(i));
                }
            }
        }
        return rows;
    }

    private String read(String path) throws IOException {
        File file = new File(dataDir, path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        return new String(Files.readAllBytes(file.toPath()), UTF_8);
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }
}
