package ChatClient;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

// tells the user of long inactivity; OK resets it
public class IdleForm extends JDialog {

    public IdleForm(Main main, boolean modal) {
        super(main, "Inactive", modal);
        add(new JLabel("<html>You have been inactive for a long time.<br/>Click OK to stay connected.</html>"), BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            main.restActive();
            dispose();
        });
        add(ok, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(main);
        setAlwaysOnTop(true);
    }
}
