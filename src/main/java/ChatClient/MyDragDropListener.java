package ChatClient;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;

// uploads a file dropped on a chat window (or the chat log) and posts a link to it
public abstract class MyDragDropListener extends DropTargetAdapter {

    // the chat the file goes to
    abstract int to();

    abstract int patient();

    // posts the link to the chat the file went to
    abstract void post(int to, int patient, String msg);

    @Override
    public void drop(DropTargetDropEvent e) {
        try {
            e.acceptDrop(DnDConstants.ACTION_COPY);
            for (Object f : (List<?>) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)) {
                uploadFile((File) f);
            }
            e.dropComplete(true);
        } catch (Exception ex) {
            ex.printStackTrace(Main.logwri);
        }
    }

    // the chat is the one to() gives when the upload starts
    public void uploadFile(File f) {
        int to = to(), patient = patient();
        new Thread(() -> {
            try {
                String ret = Main.chatUtils.upload("upload.jsp?id=" + Main.user.getWebID() + "&to=" + to + "&p=" + patient
                        + "&type=file&name=" + URLEncoder.encode(f.getName()), Files.readAllBytes(f.toPath()));
                post(to, patient, "<a href='" + Main.chatUtils.urlStr + new JSONObject(ret).getString("url") + "'>" + f.getName() + "</a>");
            } catch (Exception ex) {
                ex.printStackTrace(Main.logwri);
            }
        }).start();
    }
}
