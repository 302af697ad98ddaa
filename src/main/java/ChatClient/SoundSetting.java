/*
 * Shows three checkboxes loaded from chatsettings.properties in the working folder. On Save it
 * writes them back as 1 or 0, copies them into Main's static hideDis, eventSound and ontop flags,
 * and hides the dialog. Reading goes through mode, which counts only an exact "1" as on, so a
 * missing file, a missing key or any other value reads as off.
 */
package ChatClient;

import java.awt.GridLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

// the tray menu's Settings, saved in chatsettings.properties in the working folder
public class SoundSetting extends JDialog {

    Main main;
    File file = new File("chatsettings.properties");
    JCheckBox dis = new JCheckBox("Hide disconnection notices");
    JCheckBox event = new JCheckBox("Sound on events");
    JCheckBox top = new JCheckBox("Always on top");

    public SoundSetting(Main main, boolean modal) {
        super(main, "Settings", modal);
        this.main = main;
        setLayout(new GridLayout(4, 1));
        dis.setSelected(getDisMode() == 1);
        event.setSelected(getEventMode() == 1);
        top.setSelected(getAlwysOnTopMode() == 1);
        add(dis);
        add(event);
        add(top);
        JButton save = new JButton("Save");
        save.addActionListener(e -> save());
        add(save);
        pack();
    }

    void save() {
        Properties p = new Properties();
        p.setProperty("dis", dis.isSelected() ? "1" : "0");
        p.setProperty("event", event.isSelected() ? "1" : "0");
        p.setProperty("top", top.isSelected() ? "1" : "0");
        // A failed write is logged, but the flags below are still applied for the rest of the
        // session.
        try (FileOutputStream out = new FileOutputStream(file)) {
            p.store(out, "chat settings");
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
        }
        Main.hideDis = dis.isSelected();
        Main.eventSound = event.isSelected();
        Main.ontop = top.isSelected();
        setVisible(false);
    }

    // through Main's own properties reader; this runs while Main is still being built
    int mode(String name) {
        // The file is checked first, so a missing file gives 0 without calling Main's reader.
        return file.exists() && "1".equals(main.getPropertity(file, name)) ? 1 : 0;
    }

    public int getDisMode() {
        return mode("dis");
    }

    public int getEventMode() {
        return mode("event");
    }

    public int getAlwysOnTopMode() {
        return mode("top");
    }
}
