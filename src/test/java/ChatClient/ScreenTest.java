/*
 * Logs the client in as user 4 and has users 2 and 5 message it about patients 101 and 102. It
 * then checks screenshot archiving, the save-now dialog, the overlap label and the idle notices on
 * those two chat boxes. The stub's upload list lasts the whole class, so the shot counts add up
 * across the tests in name order.
 */
package ChatClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Bob Zimmer (4, tech) chats with Dr. Adam Young (2) about John Doe (101) and Zoe (5) about Mary Major (102)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreenTest {

    static Main m;
    static ChatBox adam, zoe;

    @BeforeClass
    public static void start() throws Exception {
        m = Harness.start();
        Harness.poll(2, "doctor");
        Harness.poll(5, "tech");
        Harness.login("zimmer@medwatch.example", "tech");
        Harness.send(2, "doctor", 4, 101, "please start the recording");
        Harness.send(5, "tech", 4, 102, "hello");
        Harness.waitFor("both chats open", 15, () -> m.getChatBox(2) != null && m.getChatBox(5) != null
                && m.getChatBox(2).patient == 101 && m.getChatBox(5).patient == 102);
        adam = m.getChatBox(2);
        zoe = m.getChatBox(5);
    }

    /**
     * Counts the stub uploads whose type parameter is shot.
     */
    static int shots() {
        return (int) Harness.server.uploads.stream().filter(u -> u.getString("type").equals("shot")).count();
    }

    @Test
    public void a_aTechniciansChatWithAPatientArchivesAShotWhenTheSessionAllowsIt() throws Exception {
        Harness.waitFor("shot archived", 15, () -> shots() == 1);
        // getlatest returns the newest upload for this type, sender and receiver. 0xFF 0xD8 is the
        // JPEG start marker, and & 0xff maps the signed byte to the range 0 to 255.
        byte[] jpeg = Main.chatUtils.readBytes("getlatest.jsp?type=shot&from=4&to=2");
        assertEquals(0xff, jpeg[0] & 0xff);
        assertEquals(0xd8, jpeg[1] & 0xff);
        assertTrue(zoe.lastSaveScreen > 0);
        // The pause gives any shot from the second chat time to arrive before the count is checked
        // again.
        Thread.sleep(1000);
        assertEquals("Mary Major's session type 1 archives nothing", 1, shots());
    }

    @Test
    public void b_saveNowUploadsAShot() throws Exception {
        SwingUtilities.invokeLater(() -> adam.showSaveShotDialog());
        Harness.waitFor("dialog shown", 5, () -> m.saveTechScren.isShowing());
        SwingUtilities.invokeAndWait(() -> Harness.find(m.saveTechScren.getContentPane(), JButton.class).doClick());
        assertEquals(" Screen shot saved ", Harness.find(m.saveTechScren.getContentPane(), JLabel.class).getText());
        assertEquals(2, shots());
        SwingUtilities.invokeAndWait(() -> m.saveTechScren.setVisible(false));
    }

    @Test
    public void c_overlappingPatientShowsTheMedicareLabel() throws Exception {
        // The stub returns the patients whose overlap list holds the reader's id.
        m.checkMedicare();
        Harness.waitFor("label shown", 5, () -> adam.medicare.isVisible());
        assertFalse(zoe.medicare.isVisible());
    }

    @Test
    public void d_idleAlertsShowTheirNotices() throws Exception {
        // A zero-minute limit makes the first chat overdue at once, while a fresh activity time
        // keeps the second chat quiet.
        adam.minactive = 0;
        zoe.lastchatAtive = System.currentTimeMillis();
        m.alertIdle2();
        NotifyMessageA n = (NotifyMessageA) java.util.Arrays.stream(java.awt.Window.getWindows())
                .filter(w -> w instanceof NotifyMessageA && w.isShowing()).findFirst().get();
        assertTrue(n.label.getText().contains("at least every 0 <br/>  minutes with your chat with Dr. Adam Young"));
        // Zero makes the last activity as old as possible, so alertIdle shows the idle dialog; its
        // button is expected to reset the time to now.
        m.lastAtive = 0;
        SwingUtilities.invokeAndWait(() -> m.alertIdle());
        assertTrue(m.idle.isShowing());
        SwingUtilities.invokeAndWait(() -> Harness.find(m.idle.getContentPane(), JButton.class).doClick());
        assertFalse(m.idle.isShowing());
        assertTrue(System.currentTimeMillis() - m.lastAtive < 5000);
    }
}
