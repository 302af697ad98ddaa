package ChatClient;

import java.awt.BorderLayout;
import java.net.URLEncoder;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

import com.swabunga.spell.engine.SpellDictionary;

import chat.ChatUser;

// a patient's log; Main keeps it in main.loglist
public class PatLog extends JFrame {

    int id;
    String session_id = "";
    Main main;
    ChatUser user;
    JEditorPane entries = new JEditorPane("text/html", "");
    JTextField txt = new JTextField();

    public PatLog(int id, String pname, int pid, ChatUser user, Main main, SpellDictionary sd) {
        super(Main.ceegname + " - " + pname);
        this.id = pid;
        this.main = main;
        this.user = user;
        entries.setEditable(false);
        add(new JScrollPane(entries), BorderLayout.CENTER);
        JButton addb = new JButton("Add");
        addb.addActionListener(e -> add());
        txt.addActionListener(e -> add());
        JPanel p = new JPanel(new BorderLayout());
        p.add(txt, BorderLayout.CENTER);
        p.add(addb, BorderLayout.EAST);
        add(p, BorderLayout.SOUTH);
        setSize(520, 420);
        setLocationByPlatform(true);
        // what others add shows while the log is open
        new Timer(5000, e -> {
            if (isVisible()) {
                main.es2.submit(() -> getPatLog(main));
            }
        }).start();
        main.loglist.add(this);
    }

    void add() {
        String t = txt.getText().trim();
        if (!t.isEmpty()) {
            txt.setText("");
            main.es2.submit(() -> postchat(t, 0, false));
        }
    }

    public void openLog() {
        setVisible(true);
        toFront();
        getPatLog(main);
    }

    // (re)loads this patient's log entries from the server
    public void getPatLog(Main m) {
        try {
            JSONObject o = new JSONObject(Main.chatUtils.readURL("encrypt/getpatlog.jsp?id=" + user.getWebID() + "&pid=" + id
                    + "&pass=" + URLEncoder.encode(Main.passEnc)));
            JSONArray ar = o.getJSONArray("log");
            String html = "<html><body><table width='100%'>";
            for (int i = 0; i < ar.length(); i++) {
                JSONObject e = ar.getJSONObject(i);
                html += "<tr><td><b>" + e.getString("n") + "</b> @ " + e.getString("t") + "</td></tr><tr><td>" + e.getString("m") + "</td></tr>";
            }
            final String text = html + "</table></body></html>";
            SwingUtilities.invokeLater(() -> {
                setTitle(Main.ceegname + " - " + o.getString("name"));
                entries.setText(text);
            });
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
        }
    }

    // adds the entry to the log; user "to" (if any) gets it as an automatic chat message
    public void postchat(String msg, int to, boolean b) {
        Main.chatUtils.readURL("encrypt/addpatlog.jsp?id=" + user.getWebID() + "&pid=" + id + "&to=" + to + "&session="
                + URLEncoder.encode(session_id) + "&pass=" + URLEncoder.encode(Main.passEnc) + "&m=" + URLEncoder.encode(msg));
        getPatLog(main);
    }
}
