/*
 * Stand-in for the hidden-string runtime. The app's own strings stay hidden: decode hands its first
 * argument back unchanged and decodes nothing.
 */
package protect.strings.runtime.core.codec.internal;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String value, String key) {
        return value;
    }
}
