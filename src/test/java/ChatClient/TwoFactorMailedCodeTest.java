/*
 * Logs in user 6, whose code the stub keeps in codes, and checks that the stub accepted the code
 * and removed it.
 */
package ChatClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.function.Supplier;

import org.junit.Test;

// Carl (6) gets his code by e-mail; the login reply also carries it
public class TwoFactorMailedCodeTest {

    @Test
    public void theServerChecksTheMailedCode() throws Exception {
        Main m = Harness.start();
        // The lambda runs when the client asks for the code, after login has stored it. The cast
        // gives it a type, because answers also takes strings.
        Harness.answers.add((Supplier<String>) () -> Harness.server.codes.get(6));
        Harness.login("carl@medwatch.example", "code");
        assertEquals("   Welcome, Carl Code", m.lbl_title.getText());
        assertNull("the server took the code", Harness.server.codes.get(6));
    }
}
