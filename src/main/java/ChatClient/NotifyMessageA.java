package ChatClient;

// the notice of a technician's silent chat
public class NotifyMessageA extends NotifyMessage {

    public NotifyMessageA(Main main) {
        super(main);
    }
}
