/*
 * Renders every list entry by reusing this one label. The text is the contact's name, with the
 * time added after three spaces for an OnlineUser2, and the icon is main.green for status 1 and
 * main.gray for anything else.
 */
package ChatClient;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import chat.OnlineUser;
import chat.OnlineUser2;

// draws a contact with Main's green or gray icon, and a technician's time
public class USCellRenderer extends JLabel implements ListCellRenderer<Object> {

    Main main;

    public void setMainCaller(Main main) {
        this.main = main;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
        OnlineUser u = (OnlineUser) value;
        setText(u instanceof OnlineUser2 ? u.getName() + "   " + ((OnlineUser2) u).getTime() : u.getName());
        setIcon(u.getStatus() == 1 ? main.green : main.gray);
        // Opaque so that the background set below, for selection or not, is painted.
        setOpaque(true);
        setBackground(selected ? list.getSelectionBackground() : list.getBackground());
        setForeground(selected ? list.getSelectionForeground() : list.getForeground());
        return this;
    }
}
