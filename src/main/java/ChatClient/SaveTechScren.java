package ChatClient;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

// saves a screen shot of a chat's patient now
public class SaveTechScren extends JDialog {

    ChatBox box;
    JLabel label = new JLabel(" Save a screen shot for this patient now? ");

    public SaveTechScren(Main main, boolean modal) {
        super(main, "Save Screen Shot", modal);
        JButton save = new JButton("Save");
        save.addActionListener(e -> label.setText(box.saveShot() ? " Screen shot saved " : " Screen shot failed "));
        add(label, BorderLayout.CENTER);
        add(save, BorderLayout.SOUTH);
        setSize(300, 120);
    }

    void showFor(ChatBox box) {
        this.box = box;
        setTitle("Save Screen Shot - " + box.name);
        label.setText(" Save a screen shot for this patient now? ");
        setVisible(true);
    }
}
