package ChatClient;

import java.awt.BorderLayout;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.json.JSONObject;

import chat.KeyValue;

// Remote Control Log Setup: sends the chosen client's setup to the server
public class RemoteC extends JFrame {

    JList<KeyValue> list;
    JTextArea answer = new JTextArea(" ");
    JButton setup = new JButton("Set Up");

    public RemoteC(ArrayList<KeyValue> clients) {
        list = new JList<>(clients.toArray(new KeyValue[0]));
        add(new JLabel(" Choose the client to set up:"), BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
        answer.setLineWrap(true);
        answer.setWrapStyleWord(true);
        answer.setEditable(false);
        answer.setOpaque(false);
        setup.addActionListener(e -> setup());
        JPanel p = new JPanel(new BorderLayout());
        p.add(setup, BorderLayout.NORTH);
        p.add(answer, BorderLayout.SOUTH);
        add(p, BorderLayout.SOUTH);
        setSize(300, 300);
    }

    void setup() {
        KeyValue kv = list.getSelectedValue();
        if (kv == null) {
            return;
        }
        String ret = Main.chatUtils.readURL("api/setremote.jsp?web_id=" + Main.user.getWebID() + "&pass="
                + URLEncoder.encode(Main.passEnc) + "&client=" + URLEncoder.encode(kv.getKey()));
        try {
            answer.setText(new JSONObject(ret).getString("m"));
        } catch (Exception e) {
            answer.setText("Setup failed");
            e.printStackTrace(Main.logwri);
        }
    }
}
