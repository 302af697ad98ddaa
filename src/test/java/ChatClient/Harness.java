/*
 * Starts a ChatServer and points the client's chat.url and chat.url2 properties at it, then calls
 * Main.main and keeps the resulting Main. A daemon thread answers option panes every 200 ms from
 * the answers queue and records their messages in dialogs, so modal dialogs do not stall the
 * tests. The other helpers look up components and windows, wait for a condition with a timeout,
 * and call the server as another user, with passwords encrypted by the client's own chatUtils.
 */
package ChatClient;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.json.JSONArray;

import chatserver.ChatServer;

// starts the stub server and the client as Main.main does, answers option panes, plays the other users
class Harness {

    static ChatServer server;
    static Main main;
    static List<String> dialogs = Collections.synchronizedList(new ArrayList<>());
    // answers for the next option panes: an input text, an option, a JOptionPane value, or a Supplier of one
    static Deque<Object> answers = new ConcurrentLinkedDeque<>();

    /**
     * When set before start, the primary URL points at port 1 on localhost, so only chat.url2
     * reaches the server.
     */
    static boolean primaryDown;

    static Main start(String... args) throws Exception {
        server = new ChatServer(0, new File("stubs/chatdata.json"));
        server.start();
        String url = "http://localhost:" + server.getPort() + "/chat/";
        System.setProperty("chat.url", primaryDown ? "http://localhost:1/chat/" : url);
        System.setProperty("chat.url2", url);
        // The answering thread is a daemon, so it does not keep the JVM alive; it starts first so
        // that dialogs opened while Main.main runs are answered too.
        Thread t = new Thread(Harness::answerDialogs);
        t.setDaemon(true);
        t.start();
        Main.main(args);
        // The Main instance is read from Main's static field after Main.main returns.
        main = Main.main;
        return main;
    }

    static void login(String user, String password) throws Exception {
        // Fills the login fields and clicks Login on the event thread, returning once the click
        // handler has run.
        SwingUtilities.invokeAndWait(() -> {
            main.username.setText(user);
            main.password.setText(password);
            main.login.doClick();
        });
    }

    static void answerDialogs() {
        while (true) {
            try {
                Thread.sleep(200);
                // Scans on the event thread, so panes are read and set without racing Swing.
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        JOptionPane p = w.isShowing() && w instanceof JDialog ? find(w, JOptionPane.class) : null;
                        // UNINITIALIZED_VALUE means the pane is still waiting; a pane already
                        // answered is skipped, so each pane takes one answer from the queue.
                        if (p != null && p.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                            dialogs.add(String.valueOf(p.getMessage()));
                            Object a = answers.poll();
                            // A Supplier lets a test compute its answer only when the dialog
                            // appears.
                            a = a instanceof Supplier ? ((Supplier<?>) a).get() : a;
                            // Input panes get the answer as their text plus OK; option panes get
                            // the answer or, with none queued, their last option; plain panes get
                            // the answer or YES.
                            if (p.getWantsInput()) {
                                p.setInputValue(a);
                                p.setValue(JOptionPane.OK_OPTION);
                            } else if (p.getOptions() != null) {
                                p.setValue(a != null ? a : p.getOptions()[p.getOptions().length - 1]);
                            } else {
                                p.setValue(a != null ? a : JOptionPane.YES_OPTION);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Errors are printed and the loop goes on.
                e.printStackTrace();
            }
        }
    }

    static <T> T find(Component c, Class<T> type) {
        return find(c, type, t -> true);
    }

    // the first component of that type that the test accepts
    static <T> T find(Component c, Class<T> type, Predicate<T> test) {
        // Depth first, testing a component before its children, so the first match in that order
        // is returned.
        if (type.isInstance(c) && test.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                T t = find(k, type, test);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static <T extends Window> T window(Class<T> type, String title) {
        for (Window w : Window.getWindows()) {
            // Frames and dialogs hold their titles in different classes, so the cast depends on
            // the kind; String.valueOf turns a null title into "null" instead of failing.
            if (type.isInstance(w) && w.isShowing() && String.valueOf(w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle()
                    : ((java.awt.Dialog) w).getTitle()).contains(title)) {
                return type.cast(w);
            }
        }
        return null;
    }

    static void waitFor(String what, int seconds, BooleanSupplier c) throws Exception {
        // The condition is checked once more after the loop, so one that turns true right at the
        // deadline still passes, and the failure message names what was awaited.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue(what, c.getAsBoolean());
    }

    // a call to the stub as another user would make it
    static String call(String rel) throws Exception {
        // Requests a path under the client's base URL and decodes the reply as UTF-8.
        return new String(new URL(Main.chatUtils.urlStr + rel).openStream().readAllBytes(), "UTF-8");
    }

    static String pass(String password) throws Exception {
        // Encrypts with the client's own routine, then URL-encodes the result for a query string.
        return URLEncoder.encode(Main.chatUtils.encrypt(password), "UTF-8");
    }

    // the other user polls (so it is online) and gets the text of its messages, a line each
    static String poll(int id, String password) throws Exception {
        // With last and last_r at 0 the reply covers earlier messages again, which is why ChatTest
        // compares counts taken before and after.
        JSONArray ar = new JSONArray(call("encrypt/new2/getnewmessagesr.jsp?id=" + id + "&last=0&last_r=0&login_id=0&pass=" + pass(password)));
        String s = "";
        for (int i = 0; i < ar.length(); i++) {
            s += ar.getJSONObject(i).getString("m") + "\n";
        }
        return s;
    }

    static String send(int id, String password, int to, int patient, String msg) throws Exception {
        // Sends as user id to the recipient about the given patient, with r=0 for a one-to-one
        // message; the text is URL-encoded.
        return call("encrypt/sendmessage.jsp?id=" + id + "&to=" + to + "&p=" + patient + "&r=0&pass=" + pass(password)
                + "&m=" + URLEncoder.encode(msg, "UTF-8"));
    }
}
