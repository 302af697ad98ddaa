package ChatClient;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

// shows the latest screen shot of the technician of a chat
public class GetShots extends JFrame {

    ChatBox box;
    JLabel shot = new JLabel("No screen shot yet");

    public GetShots(ChatBox box) {
        super("Screen - " + box.name);
        this.box = box;
        add(new JScrollPane(shot));
        setSize(800, 600);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                setViewStat(false);
            }
        });
    }

    // tells the server that this user views the chat's screen or stops
    void setViewStat(boolean view) {
        Main.chatUtils.readURL("viewstat.jsp?id=" + Main.user.getWebID() + "&chat=" + box.id + "&v=" + (view ? 1 : 0));
        if (!view) {
            return;
        }
        try {
            shot.setIcon(new ImageIcon(Main.chatUtils.readBytes("getlatest.jsp?type=shot&from=" + box.id + "&to=" + Main.user.getWebID())));
            shot.setText(null);
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
        }
        setVisible(true);
    }
}
