/*
 * Adds setters for the inherited id and name, plus lookup fields: assignment, archiver interval,
 * screen sharing, extra text and time. Of these, only assigned and extra can be read back here.
 * warning and minIdle are public and are set directly.
 */
package chat;

// a patient of the lookup list
public class Patient2 extends Patient {

    private boolean assigned;
    private int archiverInterval;
    private boolean screenShare;
    private String extra;
    private String time;
    public String warning;
    public int minIdle;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAssigned() {
        return assigned;
    }

    public void setAssigned(boolean assigned) {
        this.assigned = assigned;
    }

    public void setArchiverInterval(int archiverInterval) {
        this.archiverInterval = archiverInterval;
    }

    public void setScreenShare(boolean screenShare) {
        this.screenShare = screenShare;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
