package ChatClient;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class HTTPCall {

    // prints the reply of a call to the log
    public static void print_content(HttpURLConnection con) {
        if (con == null) {
            return;
        }
        try (InputStream in = con.getInputStream()) {
            Main.logwri.println(new String(in.readAllBytes(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
        }
    }
}
