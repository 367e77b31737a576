/*
 * Stand-in for the app's server (a server that commands other machines, not rebuilt here). It speaks the app's wire
 * protocol over TLS: 7-byte frames [cmd u8][msgId u16][len u32], status replies (cmd 0, the u32 is the code), zlib
 * bodies for the binary replies. It keeps accounts and one profile per account (a copy of the JSON file given at
 * start), takes the app's changes to it, keeps the last pin values and the time-stamped history of numeric ones
 * (answered to graph data requests 10 and 60, cleared by "del" and 61), prints the app's pin writes, and pushes a pin
 * value to the app for each line typed on standard input such as "1-0 vw 5 120" (also "1-0 online" / "1-0 offline",
 * "1-0 property 5 label Hot").
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    static final int OK = 200, USER_NOT_REGISTERED = 3, USER_ALREADY_REGISTERED = 4, USER_NOT_AUTHENTICATED = 5,
            NOT_ALLOWED = 6, NO_ACTIVE_DASHBOARD = 8, ILLEGAL_COMMAND_BODY = 11, NO_DATA = 17;

    static final class Account {
        final String email;
        String hash;
        final JsonObject profile;
        final Set<Integer> active = ConcurrentHashMap.newKeySet();
        /** target ("pid-did") + "\0" + pin type and pin ("v5") -> last value */
        final Map<String, String> values = new ConcurrentHashMap<>();
        final Set<String> online = ConcurrentHashMap.newKeySet();
        /** the energy balance: GetEnergy (36) reads it, AddEnergy (37) adds to it */
        volatile int energy = 2000;
        /** the same keys as values -> the numeric values seen, as {time stamp ms, value}, oldest first */
        final Map<String, List<double[]>> history = new ConcurrentHashMap<>();
        /** project id -> the push token the app registered for it (AddPush 27) */
        final Map<String, String> pushTokens = new ConcurrentHashMap<>();

        /** Keeps a pin's last value and, when it is a number, adds it to the pin's history. */
        void record(String key, String value) {
            values.put(key, value);
            try {
                double number = Double.parseDouble(value.split("\0")[0]);
                history.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(new double[]{System.currentTimeMillis(), number});
            } catch (NumberFormatException e) {
                // not a number: no graph point
            }
        }

        Account(String email, String hash, JsonObject profile) {
            this.email = email;
            this.hash = hash;
            this.profile = profile;
        }
    }

    private final String profileTemplate;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> resetTokens = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final ServerSocket serverSocket;
    /** The last action taken as done without a reply of its own: "command body", the body's fields joined by spaces. */
    private volatile String lastAction;

    public StandInServer(int port, String profileJson) throws Exception {
        this.profileTemplate = profileJson;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandInServer.class.getResourceAsStream("server.p12")) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        serverSocket = context.getServerSocketFactory().createServerSocket(port);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The energy balance the server keeps for an account. */
    public int energyOf(String email) {
        return accounts.get(email).energy;
    }

    /** The profile the server keeps for an account, or null; the server changes it while holding its lock. */
    public JsonObject profileOf(String email) {
        Account account = accounts.get(email);
        return account == null ? null : account.profile;
    }

    /** Accepts app connections on a daemon thread. */
    public StandInServer start() {
        Thread thread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Session session = new Session(serverSocket.accept());
                    sessions.add(session);
                    Thread t = new Thread(session, "standin-session");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-accept");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Session session : sessions) {
            session.close();
        }
    }

    /** A line as typed on standard input: "pid-did vw pin value", "pid-did online" or "pid-did offline". */
    public void command(String line) {
        String[] parts = line.trim().split("\\s+");
        if (parts.length >= 4 && parts[1].length() == 2 && parts[1].charAt(1) == 'w') {
            String value = String.join("\0", Arrays.copyOfRange(parts, 3, parts.length)); // fields after the pin, as hardware sends them
            String body = join(parts[0], parts[1], parts[2], value);
            for (Account account : accounts.values()) {
                account.record(parts[0] + "\0" + parts[1].charAt(0) + parts[2], value);
            }
            push((byte) 20, body);
        } else if (parts.length == 2 && ("online".equals(parts[1]) || "offline".equals(parts[1]))) {
            boolean online = "online".equals(parts[1]);
            for (Account account : accounts.values()) {
                if (online) {
                    account.online.add(parts[0]);
                } else {
                    account.online.remove(parts[0]);
                }
            }
            push(online ? (byte) 4 : (byte) 71, parts[0]);
        } else if (parts.length >= 5 && "property".equals(parts[1])) { // hardware sets a property of the widgets on a virtual pin
            push((byte) 19, join(parts[0], parts[2], parts[3], String.join(" ", Arrays.copyOfRange(parts, 4, parts.length))));
        } else {
            System.out.println("? expected: <pid>-<did> vw <pin> <value> | <pid>-<did> online|offline | <pid>-<did> property <pin> <name> <value>");
        }
    }

    /** The last value the account's project has for a pin ("1-0", "v5"), or null. */
    public String value(String email, String target, String pin) {
        Account account = accounts.get(email);
        return account == null ? null : account.values.get(target + "\0" + pin);
    }

    /** The push token the account registered for the project, or null. */
    public String pushToken(String email, int projectId) {
        Account account = accounts.get(email);
        return account == null ? null : account.pushTokens.get(String.valueOf(projectId));
    }

    public String lastAction() {
        return lastAction;
    }

    /** A device that was given this token joined the network: it shows online. */
    public void deviceConnected(String token) {
        for (Account account : accounts.values()) {
            for (JsonElement p : array(account.profile, "projects")) {
                for (JsonElement d : array(p.getAsJsonObject(), "devices")) {
                    JsonObject device = d.getAsJsonObject();
                    if (device.has("token") && token.equals(device.get("token").getAsString())) {
                        device.addProperty("status", "ONLINE");
                        command(p.getAsJsonObject().get("id").getAsInt() + "-" + device.get("id").getAsInt() + " online");
                        return;
                    }
                }
            }
        }
    }

    private void push(byte command, String body) {
        for (Session session : sessions) {
            if (session.account != null) {
                session.send(command, 0, body.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    final class Session implements Runnable {
        private final Socket socket;
        private DataOutputStream out;
        volatile Account account;

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                int first = in.readUnsignedByte();
                if (first == 'P') { // the HTTP API on the same port: "POST /<device token>/write/<pin>"
                    http(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                    return;
                }
                for (int command = first; ; command = in.readUnsignedByte()) {
                    int messageId = in.readUnsignedShort();
                    int length = in.readInt();
                    byte[] body = new byte[length];
                    in.readFully(body);
                    handle((byte) command, messageId, new String(body, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // the app closed the connection
            } finally {
                close();
            }
        }

        /** A pin write of a device, named by its token, with the form field "value". */
        private void http(BufferedReader in) throws IOException {
            String[] path = in.readLine().split(" ")[1].split("/");
            int length = 0;
            for (String header; !(header = in.readLine()).isEmpty(); ) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            char[] body = new char[length];
            for (int read = 0; read < length; ) {
                read += in.read(body, read, length - read);
            }
            String value = null;
            for (String field : new String(body).split("&")) {
                if (field.startsWith("value=")) {
                    value = java.net.URLDecoder.decode(field.substring(6), "UTF-8");
                }
            }
            String target = null;
            Account owner = null;
            for (Account account : accounts.values()) {
                for (JsonElement p : array(account.profile, "projects")) {
                    for (JsonElement d : array(p.getAsJsonObject(), "devices")) {
                        JsonObject device = d.getAsJsonObject();
                        if (path.length == 4 && device.has("token") && path[1].equals(device.get("token").getAsString())) {
                            target = p.getAsJsonObject().get("id").getAsInt() + "-" + device.get("id").getAsInt();
                            owner = account;
                        }
                    }
                }
            }
            String status = "200 OK";
            if (owner == null || !"write".equals(path[2]) || value == null) {
                status = "400 Bad Request";
            } else {
                owner.values.put(target + "\0" + path[3], value);
                System.out.println("pin write (http) " + target + " " + path[3] + " " + value.replace('\0', ' '));
            }
            out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        synchronized void send(byte command, int messageId, byte[] body) {
            try {
                ByteBuffer frame = ByteBuffer.allocate(7 + body.length);
                frame.put(command).putShort((short) messageId).putInt(body.length).put(body);
                out.write(frame.array());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        /** A status frame: the code travels in the length field. */
        void reply(int messageId, int code) {
            synchronized (this) {
                try {
                    ByteBuffer frame = ByteBuffer.allocate(7);
                    frame.put((byte) 0).putShort((short) messageId).putInt(code);
                    out.write(frame.array());
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void text(byte command, int messageId, String body) {
            send(command, messageId, body.getBytes(StandardCharsets.UTF_8));
        }

        void zipped(byte command, int messageId, String body) {
            zipped(command, messageId, body.getBytes(StandardCharsets.UTF_8));
        }

        void zipped(byte command, int messageId, byte[] body) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DeflaterOutputStream zip = new DeflaterOutputStream(bytes)) {
                zip.write(body);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            send(command, messageId, bytes.toByteArray());
        }

        void handle(byte command, int id, String body) {
            String[] f = body.split("\0", -1);
            switch (command) {
                case 1: { // register: email, hash, app name
                    String email = f[0].trim().toLowerCase();
                    if (accounts.containsKey(email)) {
                        reply(id, USER_ALREADY_REGISTERED);
                    } else {
                        accounts.put(email, new Account(email, f.length > 1 ? f[1] : "",
                                new JsonParser().parse(profileTemplate).getAsJsonObject()));
                        System.out.println("registered " + email);
                        reply(id, OK);
                    }
                    return;
                }
                case 2: { // login: email, hash, OS, version, app name
                    Account found = accounts.get(f[0].trim().toLowerCase());
                    if (found == null) {
                        reply(id, USER_NOT_REGISTERED);
                    } else if (f.length < 2 || !found.hash.equals(f[1])) {
                        reply(id, USER_NOT_AUTHENTICATED);
                    } else {
                        account = found;
                        System.out.println("logged in " + found.email);
                        reply(id, OK);
                    }
                    return;
                }
                case 81: { // reset password: start, email, app | verify, token | reset, token, hash
                    if ("start".equals(f[0]) && f.length > 1 && accounts.containsKey(f[1].trim().toLowerCase())) {
                        String token = UUID.randomUUID().toString().replace("-", "");
                        resetTokens.put(token, f[1].trim().toLowerCase());
                        System.out.println("reset token for " + f[1] + ": " + token);
                        reply(id, OK);
                    } else if ("verify".equals(f[0]) && f.length > 1 && resetTokens.containsKey(f[1])) {
                        reply(id, OK);
                    } else if ("reset".equals(f[0]) && f.length > 2 && resetTokens.containsKey(f[1])) {
                        accounts.get(resetTokens.remove(f[1])).hash = f[2];
                        reply(id, OK);
                    } else {
                        reply(id, "start".equals(f[0]) ? USER_NOT_REGISTERED : NOT_ALLOWED);
                    }
                    return;
                }
                case 6: // ping
                    reply(id, OK);
                    return;
                default:
            }
            Account a = account;
            if (a == null) {
                reply(id, USER_NOT_AUTHENTICATED);
                return;
            }
            synchronized (a.profile) {
                handleLoggedIn(a, command, id, body, f);
            }
        }

        private void handleLoggedIn(Account a, byte command, int id, String body, String[] f) {
            switch (command) {
                case 24: { // load profile (all, or one project)
                    int pid = body.isEmpty() ? -1 : Integer.parseInt(f[0]);
                    JsonObject project = pid == -1 ? null : find(array(a.profile, "projects"), pid);
                    zipped(command, id, (project != null ? project : a.profile).toString());
                    return;
                }
                case 27: // add push: pid, device uid, push token
                    a.pushTokens.put(f[0], f.length > 2 ? f[2] : "");
                    System.out.println("push token for project " + f[0] + ": " + (f.length > 2 ? f[2] : ""));
                    reply(id, OK);
                    return;
                case 36: // energy
                    text(command, id, String.valueOf(a.energy));
                    return;
                case 37: // add energy: amount, transaction id
                    a.energy += Integer.parseInt(f[0]);
                    System.out.println("energy added " + f[0] + " (" + (f.length > 1 ? f[1] : "") + ")");
                    reply(id, OK);
                    return;
                case 7: // activate
                    a.active.add(Integer.parseInt(f[0]));
                    reply(id, OK);
                    return;
                case 8: // deactivate
                    a.active.remove(Integer.parseInt(f[0]));
                    reply(id, OK);
                    return;
                case 25: { // sync: the last values of the project
                    String pid = f[0];
                    for (Map.Entry<String, String> e : a.values.entrySet()) {
                        String[] key = e.getKey().split("\0");
                        if (key[0].equals(pid) || key[0].startsWith(pid + "-")) {
                            text((byte) 25, id, join(key[0], key[1].charAt(0) + "w", key[1].substring(1), e.getValue()));
                        }
                    }
                    reply(id, OK);
                    return;
                }
                case 20: { // hardware: target, d|a|v w|r, pin[, value]
                    String target = f[0];
                    int pid = Integer.parseInt(target.split("-")[0]);
                    if (!a.active.contains(pid)) {
                        reply(id, NO_ACTIVE_DASHBOARD);
                        return;
                    }
                    if (f.length > 3 && f[1].endsWith("w")) {
                        StringBuilder value = new StringBuilder(f[3]);
                        for (int i = 4; i < f.length; i++) {
                            value.append('\0').append(f[i]);
                        }
                        a.record(target + "\0" + f[1].charAt(0) + f[2], value.toString());
                        System.out.println("pin write " + target + " " + f[1] + " " + f[2] + " " + value.toString().replace('\0', ' '));
                    } else if (f.length > 3 && f[1].endsWith("u")) { // a device selector now points at that device
                        System.out.println("selector update " + target + " " + f[2] + " " + f[3]);
                    } else if (f.length > 2 && f[1].endsWith("r")) {
                        String value = a.values.get(target + "\0" + f[1].charAt(0) + f[2]);
                        if (value != null) {
                            text((byte) 20, id, join(target, f[1].charAt(0) + "w", f[2], value));
                        }
                    }
                    return;
                }
                case 45: { // devices of a project, with their status
                    JsonObject project = find(array(a.profile, "projects"), Integer.parseInt(f[0]));
                    JsonArray devices = project == null ? new JsonArray() : array(project, "devices");
                    for (JsonElement d : devices) {
                        JsonObject device = d.getAsJsonObject();
                        device.addProperty("status", a.online.contains(f[0] + "-" + device.get("id").getAsInt()) ? "ONLINE" : "OFFLINE");
                    }
                    text(command, id, devices.toString());
                    return;
                }
                case 42: // create device: pid, device
                case 74: { // provision token: pid, device
                    JsonObject project = find(array(a.profile, "projects"), Integer.parseInt(f[0]));
                    if (project == null || f.length < 2) {
                        reply(id, ILLEGAL_COMMAND_BODY);
                        return;
                    }
                    JsonObject device = new JsonParser().parse(f[1]).getAsJsonObject();
                    JsonArray devices = array(project, "devices");
                    if (command == 42 || !device.has("id") || find(devices, device.get("id").getAsInt()) != null) {
                        device.addProperty("id", nextId(devices));
                    }
                    device.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                    device.addProperty("status", "OFFLINE");
                    devices.add(device);
                    text(command, id, device.toString());
                    return;
                }
                case 43: { // update device: pid, device
                    JsonObject project = find(array(a.profile, "projects"), Integer.parseInt(f[0]));
                    JsonObject device = new JsonParser().parse(f[1]).getAsJsonObject();
                    JsonObject old = project == null ? null : find(array(project, "devices"), device.get("id").getAsInt());
                    if (old == null) {
                        reply(id, ILLEGAL_COMMAND_BODY);
                        return;
                    }
                    for (Map.Entry<String, JsonElement> e : device.entrySet()) {
                        old.add(e.getKey(), e.getValue());
                    }
                    text(command, id, old.toString());
                    return;
                }
                case 5: // get token: pid, did
                case 9: { // refresh token: pid, did
                    JsonObject project = find(array(a.profile, "projects"), Integer.parseInt(f[0]));
                    JsonObject device = project == null ? null : find(array(project, "devices"), Integer.parseInt(f[1]));
                    if (device == null) {
                        reply(id, ILLEGAL_COMMAND_BODY);
                        return;
                    }
                    if (command == 9 || !device.has("token")) {
                        device.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                    }
                    text(command, id, device.get("token").getAsString());
                    return;
                }
                case 39: { // assign token: pid, scanned token; the project's first device without a token takes it
                    JsonObject project = find(array(a.profile, "projects"), Integer.parseInt(f[0]));
                    JsonObject free = null;
                    for (JsonElement p : array(a.profile, "projects")) {
                        for (JsonElement d : array(p.getAsJsonObject(), "devices")) {
                            JsonObject device = d.getAsJsonObject();
                            if (device.has("token") && device.get("token").getAsString().equals(f.length > 1 ? f[1] : "")) {
                                reply(id, NOT_ALLOWED);
                                return;
                            }
                            if (free == null && p == project && !device.has("token")) {
                                free = device;
                            }
                        }
                    }
                    if (free == null || f.length < 2 || f[1].isEmpty()) {
                        reply(id, NOT_ALLOWED);
                        return;
                    }
                    free.addProperty("token", f[1]);
                    reply(id, OK);
                    return;
                }
                case 44: { // delete device: pid, did; its tiles and its place in the tile templates go with it
                    JsonObject project = find(array(a.profile, "projects"), Integer.parseInt(f[0]));
                    for (JsonElement w : project == null ? new JsonArray() : array(project, "widgets")) {
                        if (w.getAsJsonObject().has("tiles")) {
                            for (Iterator<JsonElement> t = array(w.getAsJsonObject(), "tiles").iterator(); t.hasNext(); ) {
                                if (t.next().getAsJsonObject().get("deviceId").getAsString().equals(f[1])) {
                                    t.remove();
                                }
                            }
                        }
                        for (JsonElement template : w.getAsJsonObject().has("templates") ? array(w.getAsJsonObject(), "templates") : new JsonArray()) {
                            array(template.getAsJsonObject(), "deviceIds").remove(new JsonPrimitive(Integer.parseInt(f[1])));
                        }
                    }
                    remove(f[0], "devices", f[1]);
                    reply(id, OK);
                    return;
                }
                case 21: { // create project
                    JsonObject project = new JsonParser().parse(body).getAsJsonObject();
                    JsonArray projects = array(a.profile, "projects");
                    if (!project.has("id") || find(projects, project.get("id").getAsInt()) != null) {
                        project.addProperty("id", nextId(projects));
                    }
                    projects.add(project);
                    text(command, id, project.toString());
                    return;
                }
                case 22: { // save project
                    JsonObject project = new JsonParser().parse(body).getAsJsonObject();
                    JsonArray projects = array(a.profile, "projects");
                    JsonObject old = find(projects, project.get("id").getAsInt());
                    if (old != null) {
                        projects.remove(old);
                    }
                    projects.add(project);
                    reply(id, OK);
                    return;
                }
                case 23: { // delete project
                    JsonArray projects = array(a.profile, "projects");
                    JsonObject old = find(projects, Integer.parseInt(f[0]));
                    if (old != null) {
                        projects.remove(old);
                    }
                    reply(id, OK);
                    return;
                }
                case 33: // create widget: pid, widget
                case 34: { // update widget: pid, widget
                    JsonObject project = find(array(a.profile, "projects"), Integer.parseInt(f[0]));
                    if (project == null || f.length < 2) {
                        reply(id, ILLEGAL_COMMAND_BODY);
                        return;
                    }
                    JsonObject widget = new JsonParser().parse(f[1]).getAsJsonObject();
                    JsonArray widgets = array(project, "widgets");
                    JsonObject old = widget.has("id") ? find(widgets, widget.get("id").getAsInt()) : null;
                    JsonArray owner = old == null && widget.has("id") ? templateWidgets(project, widget.get("id").getAsInt()) : null;
                    if (owner != null) { // a widget of a device tiles template
                        widgets = owner;
                        old = find(owner, widget.get("id").getAsInt());
                    }
                    if (old != null) {
                        widgets.remove(old);
                        for (String kept : new String[] {"templates", "tiles"}) { // a device tiles update leaves them out
                            if (old.has(kept) && !widget.has(kept)) {
                                widget.add(kept, old.get(kept));
                            }
                        }
                    }
                    widgets.add(widget);
                    System.out.println("widget " + f[0] + " " + widget);
                    reply(id, OK);
                    return;
                }
                case 68: { // update device tiles template: pid, widget id, template (without its widgets)
                    JsonObject project = find(array(a.profile, "projects"), Integer.parseInt(f[0]));
                    JsonObject tiles = project == null || f.length < 3 ? null : find(array(project, "widgets"), Integer.parseInt(f[1]));
                    JsonObject template = new JsonParser().parse(f.length < 3 ? "{}" : f[2]).getAsJsonObject();
                    JsonObject old = tiles == null || !template.has("id") ? null : find(array(tiles, "templates"), template.get("id").getAsInt());
                    if (old == null) {
                        reply(id, ILLEGAL_COMMAND_BODY);
                        return;
                    }
                    for (Map.Entry<String, JsonElement> e : template.entrySet()) {
                        old.add(e.getKey(), e.getValue());
                    }
                    for (JsonElement deviceId : array(old, "deviceIds")) { // a tile for each template device that has none
                        boolean tiled = false;
                        for (JsonElement t : array(tiles, "tiles")) {
                            tiled |= t.getAsJsonObject().get("deviceId").equals(deviceId);
                        }
                        if (!tiled) {
                            JsonObject tile = new JsonObject();
                            tile.add("deviceId", deviceId);
                            tile.add("templateId", old.get("id"));
                            if (old.has("pin")) {
                                tile.add("pin", old.get("pin").deepCopy());
                            }
                            array(tiles, "tiles").add(tile);
                        }
                    }
                    text(command, id, old.toString());
                    return;
                }
                case 78: // update report: pid, report
                case 79: // delete report: pid, report id
                case 80: { // export report now: pid, report id
                    JsonObject project = find(array(a.profile, "projects"), Integer.parseInt(f[0]));
                    JsonObject widget = null;
                    for (JsonElement w : project == null ? new JsonArray() : array(project, "widgets")) {
                        if ("REPORT".equals(w.getAsJsonObject().get("type").getAsString())) {
                            widget = w.getAsJsonObject();
                        }
                    }
                    JsonObject sent = command == 78 && f.length > 1 ? new JsonParser().parse(f[1]).getAsJsonObject() : null;
                    int reportId = sent != null ? sent.get("id").getAsInt() : f.length > 1 ? Integer.parseInt(f[1]) : -1;
                    JsonObject report = widget == null ? null : find(array(widget, "reports"), reportId);
                    if (report == null) {
                        reply(id, ILLEGAL_COMMAND_BODY);
                    } else if (command == 79) {
                        array(widget, "reports").remove(report);
                        reply(id, OK);
                    } else {
                        if (sent != null) {
                            array(widget, "reports").remove(report);
                            array(widget, "reports").add(report = sent);
                        } else {
                            report.addProperty("lastReportAt", System.currentTimeMillis());
                            System.out.println("report " + reportId + " sent");
                        }
                        text(command, id, report.toString());
                    }
                    return;
                }
                case 35: // delete widget: pid, widget id
                    remove(f[0], "widgets", f[1]);
                    reply(id, OK);
                    return;
                case 70: { // get widget: pid, widget id
                    JsonObject project = find(array(a.profile, "projects"), Integer.parseInt(f[0]));
                    JsonObject widget = project == null ? null : find(array(project, "widgets"), Integer.parseInt(f[1]));
                    if (widget == null) {
                        reply(id, ILLEGAL_COMMAND_BODY);
                    } else {
                        text(command, id, widget.toString());
                    }
                    return;
                }
                case 10: { // graph data: target, then per pin type, pin, count, granularity | target, type, pin, "del"
                    String target = f[0].contains("-") ? f[0] : f[0] + "-0";
                    if (f.length == 4 && "del".equals(f[3])) {
                        a.history.remove(target + "\0" + f[1] + f[2]);
                        reply(id, OK);
                        return;
                    }
                    List<String> keys = new ArrayList<>();
                    List<long[]> spans = new ArrayList<>();
                    for (int i = 1; i + 3 < f.length; i += 4) {
                        keys.add(target + "\0" + f[i] + f[i + 1]);
                        long unit = GRANULARITY.get(f[i + 3].charAt(0));
                        spans.add(new long[]{Long.parseLong(f[i + 2]) * unit, unit});
                    }
                    graphData(a, (byte) 11, id, keys, spans, 0);
                    return;
                }
                case 60: { // enhanced graph data: target, widget id, period tag[, page]
                    String[] target = f[0].split("-");
                    JsonObject project = find(array(a.profile, "projects"), Integer.parseInt(target[0]));
                    JsonObject widget = project == null ? null : find(array(project, "widgets"), Integer.parseInt(f[1]));
                    if (widget == null || !PERIODS.containsKey(f[2])) {
                        reply(id, ILLEGAL_COMMAND_BODY);
                        return;
                    }
                    List<String> keys = new ArrayList<>();
                    List<long[]> spans = new ArrayList<>();
                    for (JsonElement e : array(widget, "dataStreams")) {
                        JsonObject stream = e.getAsJsonObject();
                        JsonObject pin = stream.has("pin") ? stream.getAsJsonObject("pin") : new JsonObject();
                        int device = target.length > 1 ? Integer.parseInt(target[1]) : stream.has("targetId") ? stream.get("targetId").getAsInt() : 0;
                        keys.add(pin.has("pinType") && pin.has("pin") ? target[0] + "-" + device + "\0"
                                + pin.get("pinType").getAsString().toLowerCase().charAt(0) + pin.get("pin").getAsInt() : "");
                        spans.add(PERIODS.get(f[2]));
                    }
                    graphData(a, command, id, keys, spans, f.length > 3 ? Integer.parseInt(f[3]) : 0);
                    return;
                }
                case 61: { // clear enhanced graph data: target, widget id
                    JsonObject project = find(array(a.profile, "projects"), Integer.parseInt(f[0].split("-")[0]));
                    JsonObject widget = project == null ? null : find(array(project, "widgets"), Integer.parseInt(f[1]));
                    for (JsonElement e : widget == null ? new JsonArray() : array(widget, "dataStreams")) {
                        JsonObject stream = e.getAsJsonObject();
                        JsonObject pin = stream.has("pin") ? stream.getAsJsonObject("pin") : new JsonObject();
                        if (pin.has("pinType") && pin.has("pin")) {
                            String device = f[0].contains("-") ? f[0].split("-")[1] : stream.has("targetId") ? stream.get("targetId").getAsString() : "0";
                            a.history.remove(f[0].split("-")[0] + "-" + device + "\0" + pin.get("pinType").getAsString().toLowerCase().charAt(0) + pin.get("pin").getAsInt());
                        }
                    }
                    reply(id, OK);
                    return;
                }
                default: // everything else is taken as done
                    lastAction = command + " " + body.replace('\0', ' ');
                    System.out.println("action " + lastAction);
                    reply(id, OK);
            }
        }

        /**
         * Replies with the points of each key within its span ({span, unit} in ms) before now (page 1 is the span
         * before that), one point per unit: the mean of the values in it, at the unit's start. Zlib binary,
         * big-endian: int stream count, then per stream an int point count and per point a double value and a long
         * time stamp; NO_DATA when no stream has a point.
         */
        private void graphData(Account a, byte command, int id, List<String> keys, List<long[]> spans, int page) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            long now = System.currentTimeMillis();
            boolean any = false;
            try {
                data.writeInt(keys.size());
                for (int i = 0; i < keys.size(); i++) {
                    long span = spans.get(i)[0], unit = spans.get(i)[1];
                    long end = now - span * page, start = end - span;
                    Map<Long, double[]> units = new TreeMap<>(); // unit start -> {sum, count}
                    for (double[] point : a.history.getOrDefault(keys.get(i), new ArrayList<>())) {
                        if (point[0] > start && point[0] <= end) {
                            double[] sum = units.computeIfAbsent((long) point[0] / unit * unit, k -> new double[2]);
                            sum[0] += point[1];
                            sum[1]++;
                        }
                    }
                    any |= !units.isEmpty();
                    data.writeInt(units.size());
                    for (Map.Entry<Long, double[]> point : units.entrySet()) {
                        data.writeDouble(point.getValue()[0] / point.getValue()[1]);
                        data.writeLong(point.getKey());
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            if (any) {
                zipped(command, id, bytes.toByteArray());
            } else {
                reply(id, NO_DATA);
            }
        }

        private void remove(String pid, String list, String id) {
            JsonObject project = find(array(account.profile, "projects"), Integer.parseInt(pid));
            JsonObject old = project == null ? null : find(array(project, list), Integer.parseInt(id));
            if (old != null) {
                array(project, list).remove(old);
            }
        }
    }

    /** Graph granularity letters -> ms, and the app's graph period tags -> {span, unit} in ms (LIVE: the last minute). */
    static final Map<Character, Long> GRANULARITY = new HashMap<>();
    static final Map<String, long[]> PERIODS = new HashMap<>();

    static {
        GRANULARITY.put('s', 1000L);
        GRANULARITY.put('m', 60 * 1000L);
        GRANULARITY.put('h', 60 * 60 * 1000L);
        GRANULARITY.put('d', 24 * 60 * 60 * 1000L);
        String[] periods = {"LIVE 60 s", "FIFTEEN_MINUTES 15 m", "THIRTY_MINUTES 30 m", "ONE_HOUR 60 m", "THREE_HOURS 180 m",
                "SIX_HOURS 360 m", "TWELVE_HOURS 720 m", "N_DAY 24 h", "DAY 1440 m", "TWO_DAYS 48 h", "N_THREE_DAYS 72 h",
                "THREE_DAYS 72 h", "N_WEEK 7 d", "WEEK 168 h", "N_TWO_WEEKS 14 d", "TWO_WEEKS 336 h", "N_MONTH 30 d",
                "MONTH 720 h", "N_THREE_MONTHS 90 d", "THREE_MONTHS 2160 h", "SIX_MONTHS 180 d", "ONE_YEAR 360 d", "ALL 8640 h"};
        for (String period : periods) {
            String[] p = period.split(" ");
            PERIODS.put(p[0], new long[]{Long.parseLong(p[1]) * GRANULARITY.get(p[2].charAt(0)), GRANULARITY.get(p[2].charAt(0))});
        }
    }

    static JsonArray array(JsonObject parent, String name) {
        if (!parent.has(name) || !parent.get(name).isJsonArray()) {
            parent.add(name, new JsonArray());
        }
        return parent.getAsJsonArray(name);
    }

    /** The widget list of the device tiles template that holds the widget, or null. */
    static JsonArray templateWidgets(JsonObject project, int widgetId) {
        for (JsonElement w : array(project, "widgets")) {
            for (JsonElement t : w.getAsJsonObject().has("templates") ? array(w.getAsJsonObject(), "templates") : new JsonArray()) {
                if (find(array(t.getAsJsonObject(), "widgets"), widgetId) != null) {
                    return array(t.getAsJsonObject(), "widgets");
                }
            }
        }
        return null;
    }

    public static JsonObject find(JsonArray items, int id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().has("id") && item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    static int nextId(JsonArray items) {
        int max = -1;
        for (JsonElement item : items) {
            if (item.getAsJsonObject().has("id")) {
                max = Math.max(max, item.getAsJsonObject().get("id").getAsInt());
            }
        }
        return max + 1;
    }

    static String join(String... parts) {
        return String.join("\0", parts);
    }

    /**
     * Arguments: [port] [profile.json] [device port]; the profile defaults to the profile.json beside this class. Also starts a device stand-in in access-point mode (default port
     * 8080, as the app's device_ap_url). Lines on standard input are pushed to the app (see {@link #command}).
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        byte[] profile = args.length > 1 ? Files.readAllBytes(new File(args[1]).toPath())
                : Files.readAllBytes(new File(StandInServer.class.getResource("profile.json").toURI()).toPath());
        StandInServer server = new StandInServer(port, new String(profile, StandardCharsets.UTF_8)).start();
        int devicePort = args.length > 2 ? Integer.parseInt(args[2]) : 8080;
        new StandInDevice(devicePort, "ESP8266", server).start();
        System.out.println("stand-in server on port " + server.getPort() + ", device stand-in on port " + devicePort);
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = stdin.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                server.command(line);
            }
        }
    }
}
