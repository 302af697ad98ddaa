package chat;

// a polled message; openAsRoom marks a conference message, whose "to" is the conference id
public class ChatMessage3 extends ChatMessage2 {

    private int to;
    private boolean openAsRoom;

    public void setId(long id) {
        this.id = id;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public void setPatient(int patient) {
        this.patient = patient;
    }

    public boolean isOpenAsRoom() {
        return openAsRoom;
    }

    public void setOpenAsRoom(boolean openAsRoom) {
        this.openAsRoom = openAsRoom;
    }
}
