package ChatClient;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.json.JSONArray;
import org.json.JSONObject;

import com.swabunga.spell.engine.SpellDictionary;

import chat.ChatUser;
import chat.OnlineUser;
import chat.OnlineUser2;

// a conference; its id is the conference id, and Main keeps it in main.rooms
public class ChatRoom extends ChatBox {

    String users = "";
    ArrayList<OnlineUser2> members = new ArrayList<>();
    DefaultListModel<String> model = new DefaultListModel<>();

    public ChatRoom(int id, String name, int patient, ChatUser user, Main main, SpellDictionary sd) {
        super(id, name, patient, user, main, sd);
        JScrollPane sp = new JScrollPane(new JList<>(model));
        sp.setPreferredSize(new Dimension(120, 100));
        add(sp, BorderLayout.EAST);
        validate();
    }

    // false when the user is a member already
    public boolean addUserToList(OnlineUser u) {
        if (getUser(u.getId()) != null) {
            return false;
        }
        OnlineUser2 m = new OnlineUser2();
        m.setId(u.getId());
        m.setName(u.getName());
        m.setStatus(u.getStatus());
        members.add(m);
        updateUsers();
        return true;
    }

    // the members, from the server
    public void updateList() {
        try {
            JSONArray ar = new JSONArray(Main.chatUtils.readURL("getconfusers.jsp?id=" + id));
            ArrayList<OnlineUser2> list = new ArrayList<>();
            for (int i = 0; i < ar.length(); i++) {
                JSONObject o = ar.getJSONObject(i);
                OnlineUser2 m = getUser(o.getInt("id"));
                if (m == null) {
                    m = new OnlineUser2();
                    m.setId(o.getInt("id"));
                    m.setName(o.getString("name"));
                }
                list.add(m);
            }
            members = list;
            updateUsers();
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
        }
    }

    // the other members' names
    public void updateUsers() {
        StringBuilder sb = new StringBuilder();
        model.clear();
        for (OnlineUser2 m : members) {
            if (m.getId() != user.getWebID()) {
                sb.append(sb.length() > 0 ? ", " : "").append(m.getName());
                model.addElement(m.getName());
            }
        }
        users = sb.toString();
        setTitle(name + (users.isEmpty() ? "" : ": " + users));
    }

    public OnlineUser2 getUser(int id) {
        for (OnlineUser2 m : members) {
            if (m.getId() == id) {
                return m;
            }
        }
        return null;
    }

    // shows the conference without taking the focus
    public void showN() {
        setVisible(true);
        setFocusableWindowState(true);
    }
}
