package ChatClient;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

// the notification sound
public class Notify {

    Clip clip;

    public void notifySound() {
        try {
            closeSound();
            clip = play(getClass().getResourceAsStream("notify.wav"));
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
        }
    }

    public void closeSound() {
        if (clip != null) {
            clip.close();
        }
    }

    static Clip play(InputStream in) throws Exception {
        Clip c = AudioSystem.getClip();
        c.open(AudioSystem.getAudioInputStream(new BufferedInputStream(in)));
        c.start();
        return c;
    }
}
