/*
 * Holds a patient's id and name; toString gives the name, for display in lists.
 */
package chat;

public class Patient {

    int id;
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
