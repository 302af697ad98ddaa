/*
 * Opens a small window and, on a separate thread, reads 8 kHz mono signed 8-bit audio from the
 * default capture line, showing the loudest sample of each chunk in a progress bar. The loop runs
 * while the window is visible; on any failure the error is logged and the label reports that no
 * microphone was found.
 */
package ChatClient;

import java.awt.BorderLayout;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

// Test Microphone: a level window fed by the microphone
public class visualize {

    public static void main(String[] args) {
        JFrame f = new JFrame("Test Microphone");
        JLabel label = new JLabel(" Speak into the microphone");
        // The range 0 to 128 covers the largest absolute value of a signed byte, 128 for a sample
        // of -128.
        JProgressBar level = new JProgressBar(0, 128);
        f.add(label, BorderLayout.NORTH);
        f.add(level, BorderLayout.CENTER);
        f.setSize(300, 100);
        f.setVisible(true);
        new Thread(() -> {
            try {
                AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
                TargetDataLine line = AudioSystem.getTargetDataLine(format);
                line.open(format);
                line.start();
                // 800 bytes is a tenth of a second at 8000 one-byte samples per second.
                byte[] buf = new byte[800];
                while (f.isVisible()) {
                    int n = line.read(buf, 0, buf.length);
                    int max = 0;
                    for (int i = 0; i < n; i++) {
                        max = Math.max(max, Math.abs(buf[i]));
                    }
                    final int m = max;
                    // The bar is updated on the event thread, not on this reading thread.
                    SwingUtilities.invokeLater(() -> level.setValue(m));
                }
                line.close();
            } catch (Exception e) {
                e.printStackTrace(Main.logwri);
                SwingUtilities.invokeLater(() -> label.setText(" No microphone was found"));
            }
        }).start();
    }
}
