/*
 * Drives the client end to end against a local ChatServer. start logs in as the doctor with id 2,
 * after contacts 4 and 5 have polled, and waits for all six contacts. Each test opens chats
 * through Main on the event thread, types or clicks there, plays the other users through
 * Harness.send and Harness.poll, and waits for the server round trip with Harness.waitFor. All
 * tests share one Main and one server and run in name order, so earlier messages stay in the
 * server's history; counts are taken before and compared after instead of assumed.
 */
package ChatClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import chat.OnlineUser;

// Dr. Adam Young (2) chats; Bob (4, tech), Zoe (5, tech) and Carl (6) are played through the stub's calls
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {

    static Main m;

    @BeforeClass
    public static void start() throws Exception {
        // Polling as users 4 and 5 before login puts them online, so their windows open connected;
        // user 6 stays offline for the offline test.
        m = Harness.start();
        Harness.poll(4, "tech");
        Harness.poll(5, "tech");
        Harness.login("young@medwatch.example", "doctor");
        Harness.waitFor("contacts loaded", 10, () -> m.friList2.size() == 6);
    }

    /**
     * Finds a loaded contact by id, or null if there is none.
     */
    static OnlineUser contact(int id) {
        for (OnlineUser u : m.friList2) {
            if (u.getId() == id) {
                return u;
            }
        }
        return null;
    }

    static ChatBox open(int id) throws Exception {
        // invokeAndWait returns only after startChat has run on the event thread, so getChatBox
        // sees the window it opened.
        SwingUtilities.invokeAndWait(() -> m.startChat(contact(id)));
        return m.getChatBox(id);
    }

    static int count(String s, String part) {
        // Counts occurrences of part; the -1 limit keeps trailing empty pieces, so "a,b," split on
        // "," gives three pieces and a count of 2.
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    static void type(ChatBox box, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Setting the text and posting the action event is what pressing Enter does, so the
            // field's send action runs.
            box.txt.setText(text);
            box.txt.postActionEvent();
        });
    }

    @Test
    public void oneToOneMessagesReachBothSidesAndOpenTheReceiversWindow() throws Exception {
        ChatBox box = open(4);
        type(box, "hello Bob");
        // The own message must come back through polling, and user 4's poll must contain it, so it
        // reached the server for the recipient.
        Harness.waitFor("own message back", 10, () -> box.messages.getText().contains("hello Bob"));
        assertTrue(Harness.poll(4, "tech").contains("hello Bob"));
        Harness.send(4, "tech", 2, 0, "hi Adam");
        Harness.waitFor("reply shown", 10, () -> box.messages.getText().contains("hi Adam"));
        assertTrue(box.messages.getText().contains("Bob Zimmer"));
        // A message from a contact with no open window must open that window on its own and title
        // it with the contact's name.
        Harness.send(5, "tech", 2, 0, "are you there?");
        Harness.waitFor("Zoe's window opens by itself", 10, () -> m.getChatBox(5) != null && m.getChatBox(5).isVisible()
                && m.getChatBox(5).messages.getText().contains("are you there?"));
        assertEquals("Zoe Adams", m.getChatBox(5).name);
    }

    @Test
    public void typingIsSentMarksMisspelledWordsAndShowsTheOthersTyping() throws Exception {
        ChatBox box = open(4);
        // Setting the text fires the edit listener; the partial word typ must be the only
        // highlight.
        SwingUtilities.invokeAndWait(() -> box.txt.setText("I am typ"));
        assertEquals("the misspelled word is marked", 1, box.txt.getHighlighter().getHighlights().length);
        // The first call reports user 4 typing to user 2; after updateSateAll, the next reply must
        // carry state 1, and the window must show the other side typing.
        Harness.call("gettypestate.jsp?id=4&user=2&st2=1");
        m.updateSateAll();
        assertTrue(Harness.call("gettypestate.jsp?id=4&user=2&st2=0").contains("\"state\":1"));
        Harness.waitFor("is typing shown", 5, () -> box.typing.getText().contains("Bob Zimmer is typing ..."));
    }

    @Test
    public void offlineContactsWindowSaysSoUntilTheContactComesBack() throws Exception {
        ChatBox box = open(6);
        // Contact 6 has not polled, so its window opens disconnected with the offline notice; one
        // poll as 6 must clear both within 20 seconds.
        assertTrue(box.isDisconnected());
        assertEquals(" Carl Code is offline", box.offline.getText());
        Harness.poll(6, "code");
        Harness.waitFor("Carl back", 20, () -> !box.isDisconnected() && box.offline.getText().trim().isEmpty());
    }

    @Test
    public void conferenceMessagesReachEveryMember() throws Exception {
        // Adding a contact to conference 1 creates a new conference, whose id is above 1 and is
        // used to add the second member.
        SwingUtilities.invokeAndWait(() -> m.addToConference(1, contact(4)));
        ChatRoom room = m.rooms.get(0);
        int conf = room.id;
        assertTrue(conf > 1);
        SwingUtilities.invokeAndWait(() -> m.addToConference(conf, contact(5)));
        // The member line must list both added members, joined by a comma and a space in the order
        // they were added.
        room.updateList();
        assertEquals("Bob Zimmer, Zoe Adams", room.users);
        room.postchat("hello team");
        Harness.waitFor("room message back", 10, () -> room.messages.getText().contains("hello team"));
        assertTrue(Harness.poll(4, "tech").contains("hello team"));
        assertTrue(Harness.poll(5, "tech").contains("hello team"));
        // Contact 4 creates another conference with the doctor and posts to it with r=1; the
        // client must open that room by itself, listing only that member.
        int other = new org.json.JSONObject(Harness.call("encrypt/new_conf.jsp?id=0&new_id=2&myid=4&pass=" + Harness.pass("tech"))).getInt("id");
        Harness.call("encrypt/sendmessage.jsp?id=4&to=" + other + "&p=0&r=1&pass=" + Harness.pass("tech") + "&m=new+conference");
        Harness.waitFor("the new conference opens", 10, () -> m.getRoom(other) != null && m.getRoom(other).isVisible()
                && m.getRoom(other).messages.getText().contains("new conference"));
        assertEquals("Bob Zimmer", m.getRoom(other).users);
    }

    @Test
    public void viewScreenCodeEnablesTheScreenButtonThatShowsTheShotAndSendsTheConnectedMessageOnce() throws Exception {
        ChatBox box = open(4);
        // Taken first because earlier tests in name order may already have sent connected messages
        // to contact 4.
        int connected = count(Harness.poll(4, "tech"), "Dr. Adam Young is connected to the screen session");
        // A View Screen link carrying an id, sent about patient 101, must enable the screen
        // button, store the code and patient, fill the patient label and send the connected
        // message.
        Harness.send(4, "tech", 2, 101, "<a href='http://screen.example/view.jsp?id=ABC123&name=Bob'>View Screen</a>");
        Harness.waitFor("screen button enabled", 10, () -> box.screen.isEnabled() && box.sentConnected);
        assertEquals("ABC123", box.tech_code);
        assertEquals(101, box.patient);
        assertEquals(" John Doe - General Hospital", box.lbl_patient.getText());
        // A second message must not send the connected message again: the count grows by exactly
        // one.
        Harness.send(4, "tech", 2, 101, "ok");
        Harness.waitFor("next message shown", 10, () -> box.messages.getText().contains("ok"));
        assertEquals(connected + 1, count(Harness.poll(4, "tech"), "Dr. Adam Young is connected to the screen session"));
        // An uploaded shot must show in the shots view after the screen button is clicked, and the
        // server must record user 2 viewing user 4.
        Main.chatUtils.upload("upload.jsp?id=4&to=2&p=101&type=shot&name=shot.jpg", Main.class.getResourceAsStream("search.jpg").readAllBytes());
        SwingUtilities.invokeAndWait(() -> box.screen.doClick());
        assertTrue(box.getShots.isShowing() && box.getShots.shot.getIcon().getIconWidth() == 24);
        assertTrue(Harness.server.viewing.get("2>4"));
    }

    @Test
    public void autoSendChatLogUploadsTheLogFile() throws Exception {
        // This command text makes the client upload its log file and post a link naming it; the
        // file behind the link is then fetched and its content checked.
        Harness.send(5, "tech", 2, 0, "Auto Send Chat Log");
        Harness.waitFor("log link posted", 15, () -> {
            try {
                // A failing poll counts as not yet, so waitFor keeps retrying until the timeout.
                return Harness.poll(5, "tech").contains(Main.filen.getName() + "</a>");
            } catch (Exception e) {
                return false;
            }
        });
        String link = Harness.poll(5, "tech");
        // Cuts the last download link out of the poll text, up to the closing quote of its href.
        link = link.substring(link.lastIndexOf("download.jsp?n="));
        assertTrue(Harness.call(link.substring(0, link.indexOf('\''))).contains("chat version: 15.2"));
    }

    @Test
    public void tabbedModeKeepsTheChatsAndIsSentToTheServer() throws Exception {
        open(4);
        // Switching to tabbed mode must close the chat windows and move each chat, with its
        // messages, into a tab of the single window.
        SwingUtilities.invokeAndWait(() -> m.setSingleMode(true));
        assertTrue(m.boxes.isEmpty());
        SingleChatBox single = m.singleChatBox;
        assertTrue(single.isVisible());
        assertTrue(single.getButton(4).getMlist().size() > 0);
        // The mode change must reach the server, which records it by user id.
        Harness.waitFor("mode sent", 5, () -> Boolean.TRUE.equals(Harness.server.single.get(2)));
        Harness.send(4, "tech", 2, 0, "tabbed hello");
        Harness.waitFor("message in its tab", 10, () -> single.getButton(4).getMlist().stream().anyMatch(x -> x.getMessage().equals("tabbed hello")));
        SwingUtilities.invokeAndWait(() -> single.activateButton(single.getButton(4)));
        // With tab 4 active, contact 5 asks for the log, and the link must go back to 5, the tab
        // that asked, not to the active one.
        int links = count(Harness.poll(5, "tech"), Main.filen.getName() + "</a>");
        Harness.send(5, "tech", 2, 0, "Auto Send Chat Log");
        Harness.waitFor("the log goes to the tab that asked for it", 15, () -> {
            try {
                return count(Harness.poll(5, "tech"), Main.filen.getName() + "</a>") == links + 1;
            } catch (Exception e) {
                return false;
            }
        });
        // A View Screen link in a tab must send the connected message once, even though another
        // message follows.
        int connected = count(Harness.poll(4, "tech"), "Dr. Adam Young is connected to the screen session");
        Harness.send(4, "tech", 2, 101, "<a href='http://screen.example/join.jsp?id=SCR-1&name=x'>View Screen</a>");
        Harness.send(4, "tech", 2, 101, "still there");
        Harness.waitFor("next message in its tab", 10, () -> single.getButton(4).getMlist().stream().anyMatch(x -> x.getMessage().equals("still there")));
        assertEquals("the tab's connected message, once", connected + 1, count(Harness.poll(4, "tech"), "Dr. Adam Young is connected to the screen session"));
        // Leaving tabbed mode must hide the single window and bring back the chat window with the
        // tab's messages; choosing normal mode again must keep the tabbed option enabled, and
        // polling must go on.
        SwingUtilities.invokeAndWait(() -> m.setSingleMode(false));
        Harness.waitFor("mode sent", 5, () -> Boolean.FALSE.equals(Harness.server.single.get(2)));
        assertFalse(single.isVisible());
        Harness.waitFor("chat window back", 5, () -> m.getChatBox(4) != null && m.getChatBox(4).messages.getText().contains("tabbed hello"));
        SwingUtilities.invokeAndWait(() -> m.setSingleMode(false));
        assertTrue("choosing the active mode again keeps the other one", m.single_opt.isEnabled());
        Harness.send(4, "tech", 2, 0, "still polling");
        Harness.waitFor("polling goes on", 10, () -> m.getChatBox(4).messages.getText().contains("still polling"));
    }

    @Test
    public void automaticMessagesTurnGreenAndPostMetrics() throws Exception {
        ChatBox box = open(4);
        Harness.send(4, "tech", 2, 0, "<span style=\"color:#cd8b0d\">recording pending</span>");
        Harness.waitFor("pending shown", 10, () -> box.messages.getText().contains("recording pending"));
        // turn green must recolor the earlier pending message to the green color, and metrics must
        // show the value and post it back to contact 4.
        Harness.send(4, "tech", 2, 0, "*Automatic Chat:turn green");
        Harness.send(4, "tech", 2, 0, "*Automatic Chat:metrics: HR 72");
        Harness.waitFor("turned green", 10, () -> box.mlist.stream().anyMatch(x -> x.getMessage().contains("color:#198105")));
        Harness.waitFor("metrics posted back", 10, () -> box.messages.getText().contains("HR 72"));
        assertTrue(Harness.poll(4, "tech").contains("\n HR 72\n"));
    }
}
