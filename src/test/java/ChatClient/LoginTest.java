/*
 * Drives one client, started once for the class, through login, the contact list, status,
 * connection loss, the database-site hand-off and saved settings against the stub server held in
 * Harness.server. The tests share that client and server and run in name order, not declaration
 * order, so each builds on the last: a and b leave the login form up, c logs in, and f swaps in a
 * fresh stub that g then talks to. Checked entries are removed from Harness.dialogs so that later
 * checks see only newer dialogs.
 */
package ChatClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import chat.OnlineUser;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

    static Main m;

    @BeforeClass
    public static void start() throws Exception {
        m = Harness.start();
    }

    @Test
    public void a_emptyPasswordDoesNothing() throws Exception {
        Harness.login("tester@medwatch.example", "");
        assertTrue(m.loginpanel.isShowing());
        assertTrue(Harness.dialogs.isEmpty());
    }

    @Test
    public void b_wrongPasswordIsRefused() throws Exception {
        Harness.login("tester@medwatch.example", "wrong");
        // remove(0) takes the refusal off the list so that c's remove(0) reaches the next dialog.
        // The stub's login answers "fail" when no user matches both the address and the password.
        assertTrue(Harness.dialogs.remove(0).startsWith("User name and/or password is incorrect"));
        assertTrue(m.loginpanel.isShowing());
    }

    @Test
    public void c_loginOpensTheContactWindowAndOffersTheNewVersion() throws Exception {
        // The stub's Version call answers true, plus its own number, when that number is above the
        // one the client sends. Here that is expected to raise the update notice, since the
        // client's label shows 15.2.
        Harness.login("tester@medwatch.example", "YOUR_PASSWORD");
        assertEquals("   Welcome, Tina Tester", m.lbl_title.getText());
        assertTrue(m.lbl_title.isShowing() && !m.loginpanel.isShowing());
        assertTrue(Harness.dialogs.remove(0).contains("There is a new version of MedWatch Control Log V15.3"));
    }

    /**
     * Joins the names with a ";" after each, so two users give "A;B;" and an empty model gives "".
     * Every element must be an OnlineUser or the cast throws.
     */
    static String names(ListModel<?> model) {
        String s = "";
        for (int i = 0; i < model.getSize(); i++) {
            s += ((OnlineUser) model.getElementAt(i)).getName() + ";";
        }
        return s;
    }

    @Test
    public void d_contactsShowOnlineUsersSortedWithTheirPhone() throws Exception {
        // Polling as user 5 makes the stub's online() count that user for 10 seconds, so that user
        // is the only contact listed until the checkbox adds offline users. The status-1 check
        // below depends on the same window.
        Harness.poll(5, "tech");
        Harness.waitFor("Zoe comes online", 20, () -> names(m.friendlist.getModel()).equals("Zoe Adams;"));
        SwingUtilities.invokeAndWait(() -> m.chbox.doClick());
        // This is the stub's unsorted data-file order, because it sorts only for a mode above 0.
        // The caller is absent because contacts skips its own id.
        Harness.waitFor("offline users shown", 5, () -> names(m.friendlist.getModel()).equals("Dr. Adam Young;Rita Brown;Bob Zimmer;Zoe Adams;Carl Code;Olga Otp;"));
        m.getFriendList(2);
        // For mode 2 the stub sorts on the last word of each name.
        Harness.waitFor("by last name", 10, () -> names(m.friendlist.getModel()).equals("Zoe Adams;Rita Brown;Carl Code;Olga Otp;Dr. Adam Young;Bob Zimmer;"));
        m.getFriendList(1);
        // For mode 1 it sorts on the first word after dropping a leading "Dr. ", so the doctor's
        // entry comes first.
        Harness.waitFor("by first name", 10, () -> names(m.friendlist.getModel()).equals("Dr. Adam Young;Bob Zimmer;Carl Code;Olga Otp;Rita Brown;Zoe Adams;"));
        OnlineUser zoe = (OnlineUser) m.friendlist.getModel().getElementAt(5);
        assertEquals("Zoe Adams", zoe.getName());
        assertEquals(1, zoe.getStatus());
        // The event point lies 2 pixels inside row 5's cell, so the tooltip is expected to be that
        // row's phone from the stub's contact data.
        java.awt.Rectangle r = m.friendlist.getCellBounds(5, 5);
        assertEquals("555-0501", m.friendlist.getToolTipText(new MouseEvent(m.friendlist, 0, 0, 0, r.x + 2, r.y + 2, 0, false)));
    }

    @Test
    public void e_invisibleStatusIsSentAndGreysTheTitle() throws Exception {
        SwingUtilities.invokeAndWait(() -> m.status.setSelectedItem("Invisible"));
        assertEquals(Color.gray, m.lbl_title.getForeground());
        assertTrue(Harness.server.invisible.contains(1));
        SwingUtilities.invokeAndWait(() -> m.status.setSelectedItem("Available"));
        assertFalse(Harness.server.invisible.contains(1));
    }

    @Test
    public void h_settingsAreReadBackAtTheNextStart() throws Exception {
        new File("chatsettings.properties").delete();
        SwingUtilities.invokeAndWait(() -> {
            m.soundSetting.dis.setSelected(true);
            m.soundSetting.top.setSelected(true);
            m.soundSetting.save();
        });
        // A second SoundSetting has to get its values from the saved file: 1 for the two boxes
        // set, 0 for the one left alone.
        SoundSetting next = new SoundSetting(m, false);
        assertEquals(1, next.getDisMode());
        assertEquals(0, next.getEventMode());
        assertEquals(1, next.getAlwysOnTopMode());
        assertTrue(next.dis.isSelected() && Main.hideDis);
        new File("chatsettings.properties").delete();
    }

    @Test
    public void g_databaseSiteGetsAnAuthCodeThatItAcceptsOnce() throws Exception {
        // The stub's GetAuthCode stores a random UUID only when the id and password check. Because
        // f ran first with a fresh stub, exactly one code is expected.
        SwingUtilities.invokeAndWait(() -> Harness.find(m.getContentPane(), JButton.class, b -> "Launch MedWatch Database".equals(b.getText())).doClick());
        assertEquals(1, Harness.server.authCodes.size());
        String url = Main.chatUtils.getDomain() + "/db/users/securelogin.jsp?id=1&auth=" + Harness.server.authCodes.keySet().iterator().next();
        // The stub removes the code on its first use, so the same URL works once and then answers
        // Login failed.
        assertTrue(new String(new URL(url).openStream().readAllBytes()).contains("Welcome, Tina Tester"));
        assertTrue(new String(new URL(url).openStream().readAllBytes()).contains("Login failed"));
    }

    @Test
    public void f_lostConnectionIsShownUntilTheServerReturns() throws Exception {
        int port = Harness.server.getPort();
        Harness.server.stop();
        Harness.waitFor("gray and notice", 20, () -> m.label.getIcon() == m.gray && m.nm.isShowing());
        assertTrue(m.nm.label.getText().contains("It appears that you lost connection to http://localhost:" + port));
        // The new stub starts with empty memory and reuses the old port. Its poll has no login id
        // to compare, so it does not answer "login" to the client's old one.
        Harness.server = new chatserver.ChatServer(port, new File("stubs/chatdata.json"));
        Harness.server.start();
        Harness.waitFor("green again", 20, () -> m.label.getIcon() == m.green && !m.nm.isShowing());
    }
}
