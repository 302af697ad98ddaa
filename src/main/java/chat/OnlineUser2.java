package chat;

// a technician of the assigned list, or a member of a conference
public class OnlineUser2 extends OnlineUser {

    private static final long serialVersionUID = 1L;
    private String time;
    private int type;
    // notify on this member's conference messages
    public boolean allown = true;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }
}
