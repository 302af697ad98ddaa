/*
 * With the primary address down, login is expected to switch to chat.url2, reject a wrong code,
 * accept the stub's code and then show the update notice, in that dialog order.
 */
package ChatClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.Supplier;

import org.junit.Test;

public class TwoFactorTest {

    @Test
    public void loginFallsBackToTheAlternateAddressAndAsksAgainForAWrongCode() throws Exception {
        Harness.primaryDown = true;
        Main m = Harness.start();
        Harness.answers.add("000000");
        // The code is read only when the client asks for it, because the stub creates it during
        // login.
        Harness.answers.add((Supplier<String>) () -> Harness.server.codes.get(7));
        Harness.login("olga@medwatch.example", "otp");
        assertEquals(System.getProperty("chat.url2"), Main.chatUtils.urlStr);
        assertEquals("Please enter the code sent to your e-mail", Harness.dialogs.get(0));
        assertTrue(Harness.dialogs.get(1).startsWith("Code is wrong, please re-enter"));
        assertEquals("   Welcome, Olga Otp", m.lbl_title.getText());
        assertTrue(Harness.dialogs.get(2).contains("There is a new version"));
    }
}
