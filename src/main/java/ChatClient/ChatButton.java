package ChatClient;

import java.awt.Insets;

import javax.swing.JButton;

// a flat icon button
public class ChatButton extends JButton {

    public ChatButton() {
        setMargin(new Insets(2, 2, 2, 2));
        setFocusPainted(false);
    }
}
