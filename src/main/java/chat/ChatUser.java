/*
 * Holds the logged-in user's web id, name and category. They are set once in the constructor and
 * there are no setters. It is Serializable, with a fixed serialVersionUID so serialized forms stay
 * compatible.
 */
package chat;

import java.io.Serializable;

// the logged-in user, sent by the server in the login reply
public class ChatUser implements Serializable {

    private static final long serialVersionUID = 1L;
    private int webID;
    private String name;
    private String category;

    public ChatUser(int webID, String name, String category) {
        this.webID = webID;
        this.name = name;
        this.category = category;
    }

    public int getWebID() {
        return webID;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }
}
