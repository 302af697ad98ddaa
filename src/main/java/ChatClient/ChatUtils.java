package ChatClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

import javax.swing.JTextField;

// the chat server's address (system properties chat.url and chat.url2) and the calls to it
public class ChatUtils {

    static final String URL1 = System.getProperty("chat.url", "https://www.medwatch.example/chat/");
    static final String URL2 = System.getProperty("chat.url2", "https://www2.medwatch.example/chat/");
    String urlStr = URL1;
    String urlStrn = URL2;

    // scheme and host of an address
    static String domain(String url) {
        int i = url.indexOf('/', url.indexOf("//") + 2);
        return i > 0 ? url.substring(0, i) : url;
    }

    public static String getDomain2() {
        return domain(URL1);
    }

    public String getDomain() {
        return domain(urlStr);
    }

    public String readURL(String rel) {
        try {
            return new String(readBytes(rel), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
            return "";
        }
    }

    public byte[] readBytes(String rel) throws Exception {
        URLConnection con = new URL(urlStr + rel).openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(30000);
        try (InputStream in = con.getInputStream()) {
            return in.readAllBytes();
        }
    }

    // a POST connection for the Java-serialized calls
    public URLConnection getServletConnection(String name) throws Exception {
        URLConnection con = new URL(urlStr + name).openConnection();
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setRequestProperty("Content-Type", "application/x-java-serialized-object");
        return con;
    }

    public HttpURLConnection getHTTPConnection(String rel) {
        try {
            return (HttpURLConnection) new URL(urlStr + rel).openConnection();
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
            return null;
        }
    }

    // posts the bytes of a file, a screen shot or a sound message; returns the server's reply
    public String upload(String rel, byte[] data) throws Exception {
        URLConnection con = getServletConnection(rel);
        try (OutputStream out = con.getOutputStream()) {
            out.write(data);
        }
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    // the password form sent as pass= : SHA-256, hex
    public String encrypt(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public boolean isEmpty(JTextField f) {
        return f.getText() == null || f.getText().trim().isEmpty();
    }
}
