/*
 * Starts a client and checks its login window: the title, the version label, the prefilled user
 * name and the logo.
 */
package ChatClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheLoginForm() throws Exception {
        Main m = Harness.start();
        assertEquals("MedWatch Control Log", m.getTitle());
        assertTrue(m.isShowing() && m.loginpanel.isShowing());
        assertEquals("MedWatch Control Log V 15.2", m.version.getText());
        assertEquals("tester@medwatch.example", m.username.getText());
        assertTrue(m.lbl_logo.getIcon() != null);
    }
}
