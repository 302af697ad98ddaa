package ChatClient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

// a small always-on-top notice near the screen's corner; a click hides it
public class NotifyMessage extends JWindow {

    JLabel label = new JLabel();

    public NotifyMessage(Main main) {
        super(main);
        label.setBorder(BorderFactory.createLineBorder(Color.red, 2));
        label.setOpaque(true);
        label.setBackground(new Color(255, 255, 225));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                closeIt();
            }
        });
        add(label);
        setAlwaysOnTop(true);
    }

    public void showNotify(String html) {
        label.setText(html);
        pack();
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(d.width - getWidth() - 10, d.height - getHeight() - 50);
        setVisible(true);
    }

    public void closeIt() {
        setVisible(false);
    }
}
