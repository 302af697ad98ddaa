/*
 * Keeps several chats in one window: each open chat is a ChatUserButton tab in openChats, and
 * activateButton makes one tab current and renders its message list as an HTML table in the
 * messages pane. Text typed with Enter or Send goes through ChatBox.send to the current tab's
 * contact and patient. A file dropped on the pane is uploaded to the current tab, while
 * myDragDropListener targets lastIn, the tab that last received a message, which received sets.
 * received also sends a one-time connected message for a tab that carries a screen code.
 */
package ChatClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.dnd.DropTarget;
import java.util.ArrayList;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.json.JSONObject;

import com.swabunga.spell.engine.SpellDictionary;

import chat.ChatMessage2;
import chat.ChatUser;

// the tabbed chat window: one ChatUserButton a chat
public class SingleChatBox extends JFrame {

    /**
     * Id of the current tab's contact, copied from the tab in activateButton.
     */
    int id;
    long lastGet, last_id;
    JLabel typing = new JLabel("  ");
    JLabel nopat = new JLabel(" ");
    /**
     * Tabs in the order they were added; addButton refuses a second tab for the same id, so
     * getButton finds at most one match.
     */
    ArrayList<ChatUserButton> openChats = new ArrayList<>();
    JPanel tabs = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JEditorPane messages = new JEditorPane("text/html", "");
    JTextField txt = new JTextField();
    MyDragDropListener myDragDropListener;
    /**
     * Tab whose chat is shown and which gets typed text; activateButton sets it.
     */
    ChatUserButton current;
    ChatUserButton lastIn; // the tab the latest message from the other side came to
    Main main;

    public SingleChatBox(int id, String name, int patient, ChatUser user, Main main, SpellDictionary sd) {
        super("Tabbed Chat Box");
        this.main = main;
        messages.setEditable(false);
        nopat.setForeground(Color.red);
        JPanel top = new JPanel(new BorderLayout());
        top.add(tabs, BorderLayout.CENTER);
        top.add(nopat, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(messages), BorderLayout.CENTER);
        JButton send = new JButton("Send");
        send.addActionListener(e -> send());
        txt.addActionListener(e -> send());
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(typing, BorderLayout.NORTH);
        bottom.add(txt, BorderLayout.CENTER);
        bottom.add(send, BorderLayout.EAST);
        add(bottom, BorderLayout.SOUTH);
        // Runs ChatBox's misspelling marker on each edit of the input field, checking against the
        // dictionary passed in.
        ChatBox.onEdit(txt, () -> ChatBox.markMisspelled(txt, sd));
        ChatBox.openLinks(messages, main);
        // the chat log goes to the tab that asked for it, a dropped file to the current tab
        myDragDropListener = uploadTo(() -> lastIn);
        // Both listeners take a Supplier rather than a tab, so each upload goes to whichever tab
        // is lastIn or current at that moment, not the one at construction.
        new DropTarget(messages, uploadTo(() -> current));
        // The list starts empty, so the first tab is always added and getButton(id) returns that
        // same button to activate.
        addButton(new ChatUserButton(name, id, patient));
        activateButton(getButton(id));
        setSize(480, 420);
        setLocationByPlatform(true);
        setAlwaysOnTop(Main.ontop);
        setVisible(true);
    }

    /**
     * Builds a drop listener that reads the recipient and patient from the supplied tab on every
     * call and posts the resulting message through ChatBox.send.
     */
    MyDragDropListener uploadTo(Supplier<ChatUserButton> tab) {
        return new MyDragDropListener() {
            int to() {
                return tab.get().getId();
            }

            int patient() {
                return tab.get().getPid();
            }

            void post(int to, int patient, String msg) {
                ChatBox.send(to, patient, false, msg);
            }
        };
    }

    // a message from the other side came to the tab; a new View Screen code gets the connected message once,
    // from readers and doctors, as Main.sendConnectedMessage sends it for a chat window
    void received(ChatUserButton cub) {
        // Set before the early return, so every tab that receives a message becomes
        // myDragDropListener's target, even one that sends nothing here.
        lastIn = cub;
        // Goes on only when the tab has a screen code, has not yet sent its connected message, and
        // the user's name starts with Dr. or the category contains reader.
        if (cub.joinmeCode == null || cub.sentConnected
                || (!Main.user.getName().trim().startsWith("Dr.") && !Main.user.getCategory().toLowerCase().contains("reader"))) {
            return;
        }
        try {
            // The server answers with s equal to 1 when it has connected text, which comes in m.
            // sentConnected is set before sending, so later messages to the tab do not send it
            // again. A failure is logged and leaves sentConnected false, so the next incoming
            // message tries again.
            JSONObject obj = new JSONObject(Main.chatUtils.readURL("con_message.jsp?web_id=" + Main.user.getWebID() + "&l=" + main.login_id
                    + "&id=" + cub.getId() + "&code=" + cub.joinmeCode));
            if (obj.getInt("s") == 1) {
                cub.sentConnected = true;
                ChatBox.send(cub.getId(), cub.getPid(), false, obj.getString("m"));
            }
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
        }
    }

    void send() {
        // Blank or whitespace-only input sends nothing and leaves the field unchanged.
        String t = txt.getText().trim();
        if (!t.isEmpty()) {
            txt.setText("");
            ChatBox.send(current.getId(), current.getPid(), false, t);
        }
    }

    public void addButton(ChatUserButton cub) {
        // A tab whose contact id is already open is ignored, so each contact has at most one tab.
        if (getButton(cub.getId()) != null) {
            return;
        }
        openChats.add(cub);
        // Links the button back to this window before it joins the tab strip; revalidate lays out
        // the new button.
        cub.setSingleChatBox(this);
        tabs.add(cub);
        tabs.revalidate();
    }

    public ChatUserButton getButton(int id) {
        for (ChatUserButton b : openChats) {
            if (b.getId() == id) {
                return b;
            }
        }
        return null;
    }

    // shows the tab's chat; what is typed goes to it
    public void activateButton(ChatUserButton cub) {
        current = cub;
        id = cub.getId();
        cub.read();
        // A patient id of 0 means no patient and shows the red notice above the pane.
        nopat.setText(cub.getPid() == 0 ? " No patient is selected for this chat" : " ");
        // Rebuilds the whole pane from the tab's message list each time: three messages give one
        // table holding the three rows formatMessage returns, at main.getFontWith() pixels.
        String msgs = "<html><body><table width='100%' style='font-size:" + main.getFontWith() + "px;'>";
        for (ChatMessage2 m : cub.getMlist()) {
            msgs += main.formatMessage(m, null, cub.getUserName());
        }
        messages.setText(msgs + "</table></body></html>");
        // Moves the caret to the end so the newest message is in view.
        messages.setCaretPosition(messages.getDocument().getLength());
        setTitle("Tabbed Chat Box - " + cub.getUserName());
    }

    public void activateButton() {
        // Shows the current tab again, or the first tab if none has been made current yet.
        activateButton(current != null ? current : openChats.get(0));
    }

    public void stopNoPAlert() {
        // Resets the notice to the single space it starts with.
        nopat.setText(" ");
    }
}
