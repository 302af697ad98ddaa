/*
 * Holds one chat message: its id, sender, patient, time and text. Only time and text have setters
 * here; the fields are package-private so subclasses in the package can set the rest.
 */
package chat;

public class ChatMessage2 {

    long id;
    int from;
    int patient;
    long time;
    String message;

    public long getId() {
        return id;
    }

    public int getFrom() {
        return from;
    }

    public int getPatient() {
        return patient;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
