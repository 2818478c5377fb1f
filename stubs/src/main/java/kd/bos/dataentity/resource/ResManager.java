// Stand-in for the Kingdee Cosmic platform (host): the multi-language resource manager (Chinese only).
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {

    private ResManager() {
    }

    /**
     * Gives back the Chinese text. With arguments, fills its placeholders: {0}-style through
     * MessageFormat, otherwise %s-style through String.format. Without arguments the text is
     * returned as it is, so callers can format it themselves.
     */
    public static String loadKDString(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        if (text.matches("(?s).*\\{\\d+[^}]*}.*")) {
            return MessageFormat.format(text, args);
        }
        if (text.indexOf('%') >= 0) {
            return String.format(text, args);
        }
        return text;
    }
}
