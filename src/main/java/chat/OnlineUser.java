/*
 * Bean for one contact, holding id, name, status and cellphone, each with a getter and a setter.
 * It is Serializable with a fixed serialVersionUID. USCellRenderer reads the name and status, and
 * draws status 1 with the green icon.
 */
package chat;

import java.io.Serializable;

// a contact of the contact list; status 1 = online, 0 = offline
public class OnlineUser implements Serializable {

    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private int status;
    private String cellphone;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }
}
