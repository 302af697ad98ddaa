package chat;

public class F {

    // 0 for what is not a number
    public static int fixInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
