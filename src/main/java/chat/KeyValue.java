/*
 * Pairs a key with a display value. toString returns the value, so list views show it; code is
 * stored but never read here.
 */
package chat;

public class KeyValue {

    private String key;
    private String value;
    private String code;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return value;
    }
}
