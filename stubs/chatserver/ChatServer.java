package chatserver;

// STUB: a small working stand-in for the chat server, which can't be had here.
// Plain JDK HTTP server plus org.json. It serves every call the client makes under /chat/
// (and the database site's /db/users/securelogin.jsp) from its data file, stubs/chatdata.json,
// which it reads again whenever the file changes; everything else is kept in memory.
// Start: java chatserver.ChatServer [port] [data file]   (port 8080, data stubs/chatdata.json)

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import chat.ChatUser;
import chat.OnlineUser;

public class ChatServer {

    HttpServer server;
    File dataFile;
    long dataTime;
    JSONObject data;
    Random random = new Random();
    int loginSeq = 0;
    long msgSeq = 0;
    int confSeq = 100;
    Map<Integer, Integer> loginIds = new HashMap<>();
    Map<Integer, Long> lastPoll = new HashMap<>();
    public Set<Integer> invisible = new HashSet<>();
    public Map<Integer, Boolean> single = new HashMap<>();
    List<JSONObject> messages = new ArrayList<>();
    Map<Integer, Set<Integer>> confs = new HashMap<>();
    Map<String, Long> typing = new HashMap<>();
    Map<Integer, JSONArray> patlogs = new HashMap<>();
    public List<JSONObject> uploads = new ArrayList<>();
    List<byte[]> files = new ArrayList<>();
    public Map<String, Integer> authCodes = new HashMap<>();
    // the last two-factor code issued to each user (the stand-in for the e-mail that carries it)
    public Map<Integer, String> codes = new HashMap<>();
    public Map<String, Boolean> viewing = new HashMap<>();
    public Set<String> closedSessions = new HashSet<>();
    public Map<Integer, String> remoteSetups = new HashMap<>();
    public List<String> actions = new ArrayList<>();

    public ChatServer(int port, File dataFile) throws Exception {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws Exception {
        ChatServer s = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/chatdata.json"));
        s.server.start();
        System.out.println("chat server stub at http://localhost:" + s.getPort() + "/chat/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    static String sha(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // the data file, read again when it changed
    JSONObject data() throws Exception {
        if (dataFile.lastModified() != dataTime) {
            dataTime = dataFile.lastModified();
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        }
        return data;
    }

    JSONObject user(int id) throws Exception {
        return find("users", id);
    }

    JSONObject find(String list, int id) throws Exception {
        JSONArray ar = data().getJSONArray(list);
        for (int i = 0; i < ar.length(); i++) {
            if (ar.getJSONObject(i).getInt("id") == id) {
                return ar.getJSONObject(i);
            }
        }
        return null;
    }

    // pass= is the SHA-256 of the password, or the password itself on the old calls
    boolean auth(Map<String, String> q, String idKey) throws Exception {
        JSONObject u = user(num(q, idKey));
        String p = q.getOrDefault("pass", "");
        return u != null && (p.equals(sha(u.getString("password"))) || p.equals(u.getString("password")));
    }

    static int num(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (Exception e) {
            return 0;
        }
    }

    boolean online(int id) {
        Long t = lastPoll.get(id);
        return t != null && System.currentTimeMillis() - t < 10000 && !invisible.contains(id);
    }

    static Map<String, String> query(String qs) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (qs != null) {
            for (String kv : qs.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Object reply;
            synchronized (this) {
                if (path.equals("/db/users/securelogin.jsp")) {
                    Integer id = authCodes.remove(q.getOrDefault("auth", ""));
                    reply = id != null && id == num(q, "id") ? "<html><body>Welcome, " + user(id).getString("name") + "</body></html>"
                            : "<html><body>Login failed</body></html>";
                } else if (path.startsWith("/chat/")) {
                    reply = call(path.substring(6), q, ex);
                } else {
                    reply = null;
                }
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
            } else if (reply instanceof byte[]) {
                ex.sendResponseHeaders(200, ((byte[]) reply).length);
                ex.getResponseBody().write((byte[]) reply);
            } else {
                byte[] b = reply.toString().getBytes("UTF-8");
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception e2) {
            }
        }
        ex.close();
    }

    // answers one call; a byte[] is sent as it is, anything else as text
    Object call(String name, Map<String, String> q, HttpExchange ex) throws Exception {
        if (name.startsWith("encrypt/new2/getnewmessages")) {
            return poll(q);
        }
        switch (name) {
            case "encrypt/seclogin.jsp":
                return login(new ObjectInputStream(ex.getRequestBody()));
            case "UsersAllStatusCompress": {
                new ObjectInputStream(ex.getRequestBody()).readObject();
                Hashtable<Integer, Boolean> st = new Hashtable<>();
                JSONArray us = data().getJSONArray("users");
                for (int i = 0; i < us.length(); i++) {
                    st.put(us.getJSONObject(i).getInt("id"), online(us.getJSONObject(i).getInt("id")));
                }
                return serialize(st, true);
            }
            case "SecUsersAll2Com":
                return contacts(new ObjectInputStream(ex.getRequestBody()));
            case "Version": {
                ObjectInputStream in = new ObjectInputStream(ex.getRequestBody());
                double v = in.readDouble();
                double mine = data().getDouble("version");
                return serialize(out -> {
                    out.writeBoolean(mine > v);
                    if (mine > v) {
                        out.writeDouble(mine);
                    }
                });
            }
            case "GetAuthCode": {
                ObjectInputStream in = new ObjectInputStream(ex.getRequestBody());
                int id = in.readInt();
                q.put("id", "" + id);
                q.put("pass", (String) in.readObject());
                String code = null;
                if (auth(q, "id")) {
                    code = UUID.randomUUID().toString();
                    authCodes.put(code, id);
                }
                return serialize(code, false);
            }
            case "sec/SecChatMode": {
                ObjectInputStream in = new ObjectInputStream(ex.getRequestBody());
                int id = in.readInt();
                boolean mode = in.readInt() == 1;
                q.put("id", "" + id);
                q.put("pass", (String) in.readObject());
                if (auth(q, "id")) {
                    single.put(id, mode);
                }
                return serialize(out -> {
                });
            }
            case "OverLabed": {
                int reader = new ObjectInputStream(ex.getRequestBody()).readInt();
                ArrayList<Integer> ps = new ArrayList<>();
                JSONArray ar = data().getJSONArray("patients");
                for (int i = 0; i < ar.length(); i++) {
                    if (ar.getJSONObject(i).getJSONArray("overlap").toList().contains(reader)) {
                        ps.add(ar.getJSONObject(i).getInt("id"));
                    }
                }
                return serialize(ps, false);
            }
            case "update_remind.jsp":
                return new JSONObject().put("r", 0);
            case "multichat2.jsp":
                return new JSONObject().put("r", 1).put("e", 1).put("enablem", 0).put("vs", 0).put("me", 1).put("ignore", 0);
            case "log_action.jsp":
                actions.add(q.get("web_id") + ":" + q.get("pid") + ":" + q.get("action"));
                return new JSONObject().put("s", 1);
            case "con_message.jsp": {
                String code = q.getOrDefault("code", "");
                return code.isEmpty() || code.equals("null") ? new JSONObject().put("s", 0)
                        : new JSONObject().put("s", 1).put("m", user(num(q, "web_id")).getString("name") + " is connected to the screen session");
            }
            case "getsessiontype.jsp":
            case "getsessiontype2.jsp": {
                JSONObject p = find("patients", num(q, "id"));
                return new JSONObject().put("type", p == null ? 0 : p.getInt("session"));
            }
            case "encrypt/getpatinfo.jsp": {
                JSONObject p = find("patients", num(q, "pid"));
                if (!auth(q, "id") || p == null) {
                    return "";
                }
                return new JSONObject().put("name", p.getString("name")).put("proc", p.getString("proc"))
                        .put("surgeon", p.getString("surgeon")).put("hospital", p.getString("hospital")).put("control", true);
            }
            case "encrypt/getpatlist_r.jsp":
            case "encrypt/getpatlist.jsp":
                return patients(q);
            case "getmytechlist.jsp":
            case "encrypt/getmytechlist.jsp":
                return techs(q);
            case "new_conf.jsp":
            case "encrypt/new_conf.jsp": {
                if (!auth(q, "myid")) {
                    return "";
                }
                int id = num(q, "id");
                Set<Integer> members = confs.get(id);
                if (members == null) {
                    id = ++confSeq;
                    members = new HashSet<>();
                    members.add(num(q, "myid"));
                    confs.put(id, members);
                }
                members.add(num(q, "new_id"));
                return new JSONObject().put("id", id);
            }
            case "getconfusers.jsp": {
                JSONArray ar = new JSONArray();
                for (int id : confs.getOrDefault(num(q, "id"), new HashSet<>())) {
                    ar.put(new JSONObject().put("id", id).put("name", user(id).getString("name")));
                }
                return ar;
            }
            case "getusername.jsp": {
                JSONObject u = user(num(q, "id"));
                return u == null ? "" : new JSONObject().put("name", u.getString("name"));
            }
            case "api/eeg_c.jsp":
                return new JSONObject().put("ar", auth(q, "web_id") ? user(num(q, "web_id")).optJSONArray("clients", new JSONArray()) : new JSONArray());
            case "api/regions.jsp":
                return new JSONObject().put("r", auth(q, "web_id") ? data().getJSONArray("regions") : new JSONArray());
            case "api/setremote.jsp": {
                JSONArray cs = auth(q, "web_id") ? user(num(q, "web_id")).optJSONArray("clients", new JSONArray()) : new JSONArray();
                for (int i = 0; i < cs.length(); i++) {
                    if (cs.getJSONObject(i).getString("id").equals(q.get("client"))) {
                        remoteSetups.put(num(q, "web_id"), q.get("client"));
                        return new JSONObject().put("s", 1).put("m", "Remote control log set up for " + cs.getJSONObject(i).getString("name"));
                    }
                }
                return new JSONObject().put("s", 0).put("m", "Unknown client");
            }
            case "encrypt/validotp.jsp": {
                boolean ok = auth(q, "web_id") && q.getOrDefault("opt", "").equals(codes.get(num(q, "web_id")));
                if (ok) {
                    codes.remove(num(q, "web_id"));
                }
                return new JSONObject().put("s", ok);
            }
            case "ver.jsp":
                return new JSONObject().put("v", data().getDouble("version"));
            case "gettypestate.jsp":
                return typing(q);
            case "setstate.jsp":
            case "encrypt/setstate.jsp":
                if (!auth(q, "id")) {
                    return "error";
                }
                if (num(q, "state") == 1) {
                    invisible.add(num(q, "id"));
                } else {
                    invisible.remove(num(q, "id"));
                }
                return "state " + q.get("state");
            case "encrypt/sendmessage.jsp":
                if (!auth(q, "id")) {
                    return "error";
                }
                return new JSONObject().put("id", message(num(q, "id"), num(q, "to"), num(q, "p"), num(q, "r"), q.getOrDefault("m", ""), true));
            case "encrypt/getpatlog.jsp": {
                JSONObject p = find("patients", num(q, "pid"));
                if (!auth(q, "id") || p == null) {
                    return "";
                }
                return new JSONObject().put("name", p.getString("name")).put("log", patlogs.getOrDefault(p.getInt("id"), new JSONArray()));
            }
            case "encrypt/addpatlog.jsp": {
                if (!auth(q, "id") || find("patients", num(q, "pid")) == null) {
                    return "error";
                }
                int pid = num(q, "pid");
                patlogs.computeIfAbsent(pid, k -> new JSONArray()).put(new JSONObject().put("n", user(num(q, "id")).getString("name"))
                        .put("t", new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date())).put("m", q.getOrDefault("m", ""))
                        .put("session", q.getOrDefault("session", "")));
                if (num(q, "to") > 0) {
                    message(num(q, "id"), num(q, "to"), pid, 0, "*Automatic Chat:" + q.getOrDefault("m", ""), false);
                }
                return new JSONObject().put("s", 1);
            }
            case "upload.jsp": {
                files.add(ex.getRequestBody().readAllBytes());
                JSONObject u = new JSONObject(q).put("n", files.size() - 1);
                uploads.add(u);
                return new JSONObject().put("url", "download.jsp?n=" + (files.size() - 1));
            }
            case "download.jsp":
                return num(q, "n") < files.size() ? files.get(num(q, "n")) : null;
            case "getlatest.jsp":
                for (int i = uploads.size() - 1; i >= 0; i--) {
                    JSONObject u = uploads.get(i);
                    if (u.getString("type").equals(q.get("type")) && u.getString("id").equals(q.get("from")) && u.getString("to").equals(q.get("to"))) {
                        return files.get(u.getInt("n"));
                    }
                }
                return null;
            case "viewstat.jsp":
                viewing.put(q.get("id") + ">" + q.get("chat"), num(q, "v") == 1);
                return new JSONObject().put("s", 1);
            case "closesession.jsp":
                closedSessions.add(q.get("code"));
                return new JSONObject().put("s", 1);
            default:
                return null;
        }
    }

    interface Writer {
        void write(ObjectOutputStream out) throws Exception;
    }

    static byte[] serialize(Writer w) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(b);
        w.write(out);
        out.close();
        return b.toByteArray();
    }

    static byte[] serialize(Object o, boolean gzip) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        OutputStream os = gzip ? new GZIPOutputStream(b) : b;
        ObjectOutputStream out = new ObjectOutputStream(os);
        out.writeObject(o);
        out.close();
        return b.toByteArray();
    }

    long message(int from, int to, int patient, int room, String m, boolean echo) {
        messages.add(new JSONObject().put("id", ++msgSeq).put("f", from).put("t", to).put("p", patient).put("r", room).put("m", m).put("echo", echo));
        return msgSeq;
    }

    Object login(ObjectInputStream in) throws Exception {
        String email = (String) in.readObject();
        String password = (String) in.readObject();
        JSONObject u = null;
        JSONArray us = data().getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            if (us.getJSONObject(i).getString("email").equalsIgnoreCase(email) && us.getJSONObject(i).getString("password").equals(password)) {
                u = us.getJSONObject(i);
            }
        }
        if (u == null) {
            return serialize("fail", false);
        }
        int id = u.getInt("id");
        loginIds.put(id, ++loginSeq);
        lastPoll.put(id, System.currentTimeMillis());
        int twof = u.optInt("twof");
        String code = String.valueOf(100000 + random.nextInt(900000));
        if (twof > 0) {
            codes.put(id, code);
            System.out.println("two-factor code for " + u.getString("email") + ": " + code);
        }
        final JSONObject user = u;
        Vector<String> canned = new Vector<>(List.of("Please call me.", "The patient is ready.", "I will be there in 5 minutes."));
        return serialize(out -> {
            out.writeObject("success");
            out.writeObject(new ChatUser(id, user.getString("name"), user.getString("category")));
            out.writeInt((int) msgSeq);
            out.writeObject(canned);
            out.writeObject(new ArrayList<String>());
            out.writeInt(10);
            out.writeObject("");
            out.writeObject("");
            out.writeInt(12);
            out.writeInt(50);
            out.writeInt(50);
            out.writeBoolean(single.getOrDefault(id, user.optBoolean("single")));
            out.writeInt((int) msgSeq);
            out.writeBoolean(true);
            out.writeInt(loginIds.get(id));
            out.writeBoolean(twof > 0);
            out.writeInt(twof == 1 ? Integer.parseInt(code) : 0);
            out.writeObject("Please enter the code sent to your e-mail");
            out.writeInt(twof);
        });
    }

    Object poll(Map<String, String> q) throws Exception {
        int id = num(q, "id");
        JSONObject u = user(id);
        if (u == null || !q.getOrDefault("pass", "").equals(sha(u.getString("password")))) {
            return "error";
        }
        if (loginIds.containsKey(id) && num(q, "login_id") != loginIds.get(id)) {
            return "login";
        }
        lastPoll.put(id, System.currentTimeMillis());
        long last = Long.parseLong(q.getOrDefault("last", "0"));
        long lastR = Long.parseLong(q.getOrDefault("last_r", "0"));
        JSONArray ar = new JSONArray();
        for (JSONObject m : messages) {
            boolean mine = m.getInt("r") == 1 ? m.getLong("id") > lastR && confs.getOrDefault(m.getInt("t"), new HashSet<>()).contains(id)
                    : m.getLong("id") > last && (m.getInt("t") == id || m.getInt("f") == id && m.getBoolean("echo"));
            if (mine) {
                ar.put(m);
            }
        }
        return ar;
    }

    static String word(String name, boolean first) {
        String[] w = name.replaceFirst("^Dr\\. ", "").split(" ");
        return first ? w[0] : w[w.length - 1];
    }

    Object contacts(ObjectInputStream in) throws Exception {
        int id = in.readInt();
        Map<String, String> q = new HashMap<>();
        q.put("id", "" + id);
        q.put("pass", (String) in.readObject());
        int mode = in.readInt();
        ArrayList<OnlineUser> list = new ArrayList<>();
        JSONArray us = data().getJSONArray("users");
        for (int i = 0; auth(q, "id") && i < us.length(); i++) {
            JSONObject o = us.getJSONObject(i);
            if (o.getInt("id") != id) {
                OnlineUser u = new OnlineUser();
                u.setId(o.getInt("id"));
                u.setName(o.getString("name"));
                u.setStatus(online(u.getId()) ? 1 : 0);
                u.setCellphone(o.getString("phone"));
                list.add(u);
            }
        }
        if (mode > 0) {
            list.sort(Comparator.comparing(u -> word(u.getName(), mode == 1)));
        }
        return serialize(list, true);
    }

    Object patients(Map<String, String> q) throws Exception {
        if (!auth(q, "id")) {
            return "";
        }
        JSONArray ar = new JSONArray();
        JSONArray ps = data().getJSONArray("patients");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject p = ps.getJSONObject(i);
            ar.put(new JSONObject().put("p", p.getInt("id")).put("n", p.getString("name")).put("a", 200)
                    .put("s", p.getInt("session") == 1).put("e", p.getString("name") + " - " + p.getString("proc") + " - " + p.getString("hospital"))
                    .put("assigned", p.getJSONArray("assigned").toList().contains(num(q, "id"))).put("t", "")
                    .put("w", "").put("mi", p.getInt("minIdle")));
        }
        return ar;
    }

    Object techs(Map<String, String> q) throws Exception {
        if (!auth(q, "id")) {
            return "";
        }
        JSONArray ar = new JSONArray();
        JSONArray ts = user(num(q, "id")).optJSONArray("techs", new JSONArray());
        for (int i = 0; i < ts.length(); i++) {
            JSONObject t = user(ts.getInt(i));
            Long seen = lastPoll.get(t.getInt("id"));
            ar.put(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name"))
                    .put("time", seen == null ? "" : new SimpleDateFormat("HH:mm").format(new Date(seen)))
                    .put("status", online(t.getInt("id")) ? 1 : 0).put("phone", t.getString("phone")).put("type", 1));
        }
        return ar;
    }

    // stores who types to whom (st=1: the text changed since the last call) and answers the others' state
    Object typing(Map<String, String> q) {
        int me = num(q, "id");
        JSONArray ar = new JSONArray();
        for (String key : q.keySet()) {
            if (key.startsWith("st")) {
                int other = Integer.parseInt(key.substring(2));
                if (num(q, key) == 1) {
                    typing.put(me + ">" + other, System.currentTimeMillis());
                } else {
                    typing.remove(me + ">" + other);
                }
                Long t = typing.get(other + ">" + me);
                ar.put(new JSONObject().put("id", other).put("state", t != null && System.currentTimeMillis() - t < 15000 ? 1 : 0));
            }
        }
        return ar;
    }
}
