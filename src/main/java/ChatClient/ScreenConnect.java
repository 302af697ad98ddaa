package ChatClient;

import java.net.URLEncoder;

// the chat's remote screen session (an outside service); closed on the server at exit
public class ScreenConnect {

    String session_id;

    void closeSession(String session) {
        if (session != null) {
            Main.chatUtils.readURL("closesession.jsp?id=" + Main.user.getWebID() + "&code=" + URLEncoder.encode(session));
        }
    }
}
