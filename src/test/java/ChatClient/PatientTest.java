/*
 * Starts the client with a patient id, patient name, session id and login address, then acts as
 * user 4 through direct stub calls. The tests cover patient logs, the patient lookup, invitations,
 * the assigned-technician list and remote setup. All tests share the client and run in name order,
 * and start() seeds a log entry for patient 103 that b expects to find.
 */
package ChatClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Tina Tester (1), started with patient arguments; Bob (4, tech) is played through the stub's calls
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PatientTest {

    static Main m;

    @BeforeClass
    public static void start() throws Exception {
        m = Harness.start("101", "John Doe", "S77", "tester@medwatch.example");
        Harness.poll(4, "tech");
        // With to=0 the stub only stores the log entry and queues no chat message.
        Harness.call("encrypt/addpatlog.jsp?id=4&pid=103&to=0&pass=" + Harness.pass("tech") + "&m=Electrodes+placed");
        Harness.login("tester@medwatch.example", "YOUR_PASSWORD");
    }

    /**
     * Linear search of the client's open logs, giving null until that log opens, which the waits
     * below rely on.
     */
    static PatLog log(int pid) {
        for (PatLog l : m.loglist) {
            if (l.id == pid) {
                return l;
            }
        }
        return null;
    }

    /**
     * Selects the row, then sends one click 2 pixels inside its cell, so both the selection and
     * the click point name the same row.
     */
    static void click(JList<?> list, int index) {
        list.setSelectedIndex(index);
        java.awt.Rectangle r = list.getCellBounds(index, index);
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, false));
    }

    @Test
    public void a_startWithPatientArgumentsOpensThatLog() throws Exception {
        PatLog log = log(101);
        assertEquals("S77", log.session_id);
        Harness.waitFor("log shown", 5, () -> log.isShowing() && log.getTitle().equals("MedWatch Control Log - John Doe"));
    }

    @Test
    public void b_lookupListsPatientsFiltersAssignedAndOpensTheLog() throws Exception {
        // invokeLater keeps the test thread free while the click's work runs; waitFor then polls
        // for the dialog and the stub's three patients.
        SwingUtilities.invokeLater(() -> m.getp.doClick());
        Harness.waitFor("lookup shown", 10, () -> Harness.window(JDialog.class, "Lookup Patient") != null && m.patient_list.getModel().getSize() == 3);
        JDialog d = Harness.window(JDialog.class, "Lookup Patient");
        assertEquals("Peter Pan - Hip replacement - General Hospital", m.patient_list.getModel().getElementAt(2).toString());
        // The stub marks a patient assigned when its assigned list holds the caller's id, and this
        // box is expected to keep only those. The second click restores all three.
        SwingUtilities.invokeAndWait(() -> Harness.find(d.getContentPane(), JCheckBox.class).doClick());
        assertEquals(1, m.patient_list.getModel().getSize());
        SwingUtilities.invokeAndWait(() -> Harness.find(d.getContentPane(), JCheckBox.class).doClick());
        SwingUtilities.invokeLater(() -> click(m.patient_list, 2));
        Harness.waitFor("log of Peter Pan open", 10, () -> log(103) != null && log(103).entries.getText().contains("Electrodes placed"));
        assertTrue(Harness.dialogs.contains("Are you sure you want to open MedWatch Control Log for the patient: Peter Pan?"));
        assertEquals("MedWatch Control Log - Peter Pan", log(103).getTitle());
    }

    @Test
    public void c_invitationAcceptedOpensTheLogAndTellsTheInviter() throws Exception {
        // With to=1 the stub also queues a message to user 1 that starts with "*Automatic Chat:",
        // which the client is expected to treat as an invitation.
        Harness.call("encrypt/addpatlog.jsp?id=4&pid=102&to=1&pass=" + Harness.pass("tech") + "&m="
                + "Invitation%3A+Tina+Tester+are+invited+to+MedWatch+Control+Log+-+Mary+Major");
        Harness.waitFor("log of Mary Major open", 10, () -> log(102) != null && log(102).isShowing()
                && log(102).entries.getText().contains("Invitation Accepted"));
        assertTrue(Harness.dialogs.stream().anyMatch(s -> s.startsWith("Invitation: You are invited to MedWatch Control Log - Mary Major")));
        // Only the stub's addpatlog adds that prefix, so this shows the client replied through
        // addpatlog addressed to user 4.
        assertTrue(Harness.poll(4, "tech").contains("*Automatic Chat:Invitation Accepted"));
    }

    @Test
    public void d_assignedTechniciansListStartsAChat() throws Exception {
        SwingUtilities.invokeLater(() -> m.showAssignedTech());
        Harness.waitFor("technicians listed", 10, () -> Harness.window(JDialog.class, "My Assigned Technicians") != null
                && m.tech_list.getModel().getSize() == 2);
        assertEquals("Zoe Adams", ((chat.OnlineUser) m.tech_list.getModel().getElementAt(1)).getName());
        SwingUtilities.invokeLater(() -> click(m.tech_list, 0));
        Harness.waitFor("chat with Bob", 5, () -> m.getChatBox(4) != null && m.getChatBox(4).isShowing());
    }

    @Test
    public void e_remoteSetupSendsTheChosenClient() throws Exception {
        JButton r = Harness.find(m.getContentPane(), JButton.class, b -> "Remote Control Log Setup".equals(b.getToolTipText()));
        SwingUtilities.invokeAndWait(() -> r.doClick());
        RemoteC rc = Harness.window(RemoteC.class, "Remote Control Log Setup");
        assertEquals(2, rc.list.getModel().getSize());
        // One event-thread task, so that setup reads index 1. The stub accepts only an id from the
        // user's own clients and records it under the user's id.
        SwingUtilities.invokeAndWait(() -> {
            rc.list.setSelectedIndex(1);
            rc.setup.doClick();
        });
        assertEquals("Remote control log set up for City Clinic", rc.answer.getText());
        assertEquals("c2", Harness.server.remoteSetups.get(1));
    }
}
