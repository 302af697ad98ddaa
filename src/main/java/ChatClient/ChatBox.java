package ChatClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.dnd.DropTarget;
import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.DefaultHighlighter;

import com.swabunga.spell.engine.SpellDictionary;

import chat.ChatMessage2;
import chat.ChatUser;
import chat.Patient2;

// a one-to-one chat window; its messages come back through Main's polling
public class ChatBox extends JFrame {

    int id;
    String name;
    int patient;
    int temp_pid;
    long last_id, lastGet, lastSaveScreen;
    long lastActive = System.currentTimeMillis();
    long lastchatAtive = System.currentTimeMillis();
    int minactive = 1000;
    int last_len;
    boolean sentConnected, alertCode, chatroom, dissconnetednow;
    String tech_code = "";
    ArrayList<ChatMessage2> mlist = new ArrayList<>();
    JEditorPane messages = new JEditorPane("text/html", "");
    JScrollPane pane = new JScrollPane(messages);
    JLabel typing = new JLabel("  ");
    JLabel lbl_patient = new JLabel(" ");
    JLabel medicare = new JLabel("medicare");
    JLabel offline = new JLabel(" ");
    JLabel nopat = new JLabel(" ");
    JTextField txt = new JTextField();
    JButton screen = new JButton("Screen");
    JButton patbtn = new JButton("Select Patient");
    MyDragDropListener myDragDropListener;
    GetShots getShots;
    ScreenConnect screenConnect = new ScreenConnect();
    Main main;
    ChatUser user;
    SpellDictionary sd;
    ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    public ChatBox(int id, String name, int patient, ChatUser user, Main main, SpellDictionary sd) {
        super(name);
        this.id = id;
        this.name = name;
        this.patient = patient;
        this.user = user;
        this.main = main;
        this.sd = sd;
        chatroom = this instanceof ChatRoom;
        getShots = new GetShots(this);
        messages.setEditable(false);
        medicare.setForeground(Color.red);
        medicare.setVisible(false);
        offline.setForeground(Color.gray);
        nopat.setForeground(Color.red);
        JPanel top = new JPanel(new GridLayout(3, 1));
        JPanel pl = new JPanel(new BorderLayout());
        pl.add(patbtn, BorderLayout.WEST);
        pl.add(lbl_patient, BorderLayout.CENTER);
        pl.add(medicare, BorderLayout.EAST);
        top.add(pl);
        top.add(offline);
        top.add(nopat);
        add(top, BorderLayout.NORTH);
        add(pane, BorderLayout.CENTER);
        JComboBox<Object> canned = new JComboBox<>(main.canned_text != null ? main.canned_text.toArray() : new Object[0]);
        canned.addActionListener(e -> {
            if (canned.getSelectedIndex() > 0) {
                txt.setText(canned.getSelectedItem().toString());
            }
        });
        JButton send = new JButton("Send");
        send.addActionListener(e -> send());
        txt.addActionListener(e -> send());
        screen.setEnabled(false);
        screen.addActionListener(e -> getShots.setViewStat(true));
        patbtn.addActionListener(e -> selectPatient());
        JPanel buttons = new JPanel(new GridLayout(1, 2));
        buttons.add(send);
        buttons.add(screen);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(typing, BorderLayout.NORTH);
        bottom.add(canned, BorderLayout.CENTER);
        bottom.add(txt, BorderLayout.SOUTH);
        JPanel south = new JPanel(new BorderLayout());
        south.add(bottom, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.EAST);
        add(south, BorderLayout.SOUTH);
        onEdit(txt, this::typed);
        openLinks(messages, main);
        myDragDropListener = new MyDragDropListener() {
            int to() {
                return ChatBox.this.id;
            }

            int patient() {
                return ChatBox.this.patient;
            }

            void post(int to, int patient, String msg) {
                postchat(msg);
            }
        };
        new DropTarget(messages, myDragDropListener);
        new DropTarget(txt, myDragDropListener);
        updateButtonSate(patient);
        setSize(new Dimension(420, 420));
        setLocationByPlatform(true);
        setAlwaysOnTop(Main.ontop);
        if (!chatroom) {
            main.boxes.add(this);
        }
        setVisible(true);
    }

    // sends a message to this chat; it shows when Main's poll brings it back
    static void send(int to, int patient, boolean room, String msg) {
        Main.chatUtils.readURL("encrypt/sendmessage.jsp?id=" + Main.user.getWebID() + "&to=" + to + "&p=" + patient + "&r="
                + (room ? 1 : 0) + "&pass=" + URLEncoder.encode(Main.passEnc) + "&m=" + URLEncoder.encode(msg));
    }

    public void postchat(String msg) {
        lastchatAtive = System.currentTimeMillis();
        send(id, patient, chatroom, msg);
    }

    void send() {
        String t = txt.getText().trim();
        if (!t.isEmpty()) {
            txt.setText("");
            postchat(t);
        }
    }

    // runs r whenever the field's text changes
    static void onEdit(JTextField txt, Runnable r) {
        txt.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                r.run();
            }

            public void removeUpdate(DocumentEvent e) {
                r.run();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    // a click on a link in the messages opens it in the browser
    static void openLinks(JEditorPane messages, Main main) {
        messages.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                main.browse(e.getDescription());
            }
        });
    }

    // typing counts as activity, and misspelled words are marked
    void typed() {
        lastActive = System.currentTimeMillis();
        main.restActive();
        markMisspelled(txt, sd);
    }

    // marks the field's misspelled words
    static void markMisspelled(JTextField txt, SpellDictionary sd) {
        txt.getHighlighter().removeAllHighlights();
        if (sd == null) {
            return;
        }
        String t = txt.getText();
        Matcher m = Pattern.compile("[A-Za-z']+").matcher(t);
        while (m.find()) {
            if (!sd.isCorrect(m.group())) {
                try {
                    txt.getHighlighter().addHighlight(m.start(), m.end(), new DefaultHighlighter.DefaultHighlightPainter(Color.pink));
                } catch (Exception e) {
                    e.printStackTrace(Main.logwri);
                }
            }
        }
    }

    // picks the patient of this chat from the server's list
    void selectPatient() {
        JDialog d = new JDialog(this, "Select Patient", true);
        JList<Object> list = new JList<>();
        main.updatePatientList(list, 3, this);
        list.addListSelectionListener(e -> {
            Patient2 p = (Patient2) list.getSelectedValue();
            if (p != null && !e.getValueIsAdjusting()) {
                minactive = p.minIdle;
                updateButtonSate(p.getId());
                d.dispose();
            }
        });
        d.add(new JScrollPane(list));
        d.setSize(500, 300);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    public void showSaveShotDialog() {
        main.saveTechScren.showFor(this);
    }

    public void updatePnameDo() {
        PatInfoNew info = main.getPat(patient, tech_code);
        lbl_patient.setText(" " + info.name + (info.hospital.isEmpty() ? "" : " - " + info.hospital));
    }

    public void scrollDown() {
        messages.setCaretPosition(messages.getDocument().getLength());
    }

    public void cancellTimers() {
        timer.shutdownNow();
    }

    public boolean isDisconnected() {
        return dissconnetednow;
    }

    public void closeDisconnect() {
        dissconnetednow = false;
        offline.setText(" ");
    }

    public void notifyDisconnect(ChatBox box) {
        dissconnetednow = true;
        offline.setText(" " + name + " is offline");
    }

    // plays this chat's latest sound message
    public void getAndPlay() {
        new Thread(() -> {
            try {
                Notify.play(new ByteArrayInputStream(Main.chatUtils.readBytes("getlatest.jsp?type=sound&from=" + id + "&to=" + user.getWebID())));
            } catch (Exception e) {
                e.printStackTrace(Main.logwri);
            }
        }).start();
    }

    // the message's patient becomes this chat's patient
    public void updateButtonSate(int pid) {
        if (pid > 0 && pid != patient) {
            patient = pid;
            updatePnameDo();
        }
        patbtn.setText(patient > 0 ? "Patient #" + patient : "Select Patient");
    }

    // archives a shot of a technician's chat with a patient, when the server's session type allows it
    public void scheduleSaveScreen() {
        if (patient <= 0) {
            return;
        }
        lastSaveScreen = System.currentTimeMillis();
        timer.execute(() -> {
            if (chatroom ? main.enableArchiverR(patient) : main.enableArchiver(patient)) {
                saveShot();
            }
        });
    }

    boolean saveShot() {
        try {
            Main.chatUtils.upload("upload.jsp?id=" + user.getWebID() + "&to=" + id + "&p=" + patient + "&type=shot&name=shot.jpg",
                    main.screenCapture.capture());
            return true;
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
            return false;
        }
    }

    public void notifyVisual(ChatBox box) {
        if (!isFocused()) {
            setVisible(true);
            toFront();
        }
    }

    public void stopNoPAlert() {
        nopat.setText(" ");
    }

    public void nopatientAlert() {
        nopat.setText(" No patient is selected for this chat");
    }

    // a View Screen code arrived: the screen button is highlighted and the connected message sent
    public void alertCodeChange() {
        if (!alertCode) {
            return;
        }
        screen.setEnabled(true);
        screen.setBackground(Color.orange);
        screenConnect.session_id = tech_code;
        main.sendConnectedMessage(this);
    }
}
