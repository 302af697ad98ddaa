/*
 * Takes a screenshot of main.rect with Robot and encodes it as a JPEG byte array. Quality is set
 * explicitly from main.compression, read as a percentage: 75 becomes 0.75.
 */
package screen;

import java.awt.Robot;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import ChatClient.Main;

// captures main.rect of the screen as a JPEG at main.compression quality
public class ScreenCapture {

    Main main;

    public ScreenCapture(Main main) {
        this.main = main;
    }

    public byte[] capture() throws Exception {
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpg").next();
        ImageWriteParam p = w.getDefaultWriteParam();
        p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        p.setCompressionQuality(main.compression / 100f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is closed before toByteArray, so all buffered output is flushed into out.
        try (ImageOutputStream io = ImageIO.createImageOutputStream(out)) {
            w.setOutput(io);
            w.write(null, new IIOImage(new Robot().createScreenCapture(main.rect), null, null), p);
        }
        // Frees the writer; a fresh one is fetched on each call.
        w.dispose();
        return out.toByteArray();
    }
}
