package ChatClient;

// a chat's patient, as getpatinfo.jsp describes it
public class PatInfoNew {

    String name = "";
    String proc = "";
    String surgeon = "";
    String hospital = "";
    boolean control;
}
