package ChatClient;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JButton;

import chat.ChatMessage2;

// a chat's tab in the tabbed chat window
public class ChatUserButton extends JButton {

    String userName;
    int id;
    int pid;
    ArrayList<ChatMessage2> mlist = new ArrayList<>();
    String joinmeCode;
    boolean sentConnected;
    boolean unread;
    SingleChatBox singleChatBox;

    public ChatUserButton(String name, int id, int pid) {
        super(name);
        this.userName = name;
        this.id = id;
        this.pid = pid;
        addActionListener(e -> singleChatBox.activateButton(this));
    }

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public ArrayList<ChatMessage2> getMlist() {
        return mlist;
    }

    public void setMlist(ArrayList<ChatMessage2> mlist) {
        this.mlist = mlist;
    }

    public void setJoinmeCode(String code) {
        this.joinmeCode = code;
    }

    public void setSingleChatBox(SingleChatBox box) {
        this.singleChatBox = box;
    }

    // marked until the tab is activated
    public void notifyNewMsgs() {
        unread = true;
        setBackground(Color.orange);
        singleChatBox.received(this);
    }

    void read() {
        unread = false;
        setBackground(null);
    }

    public void online() {
        setForeground(new Color(0, 128, 0));
    }

    public void offline() {
        setForeground(Color.gray);
    }
}
