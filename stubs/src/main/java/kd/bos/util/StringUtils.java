// Stand-in for the Kingdee Cosmic platform (host): string helpers of kd.bos.util.
package kd.bos.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StringUtils {

    private StringUtils() {
    }

    /** Reads the whole stream as text in the given charset; a null stream gives null. */
    public static String fromInputStream(InputStream in, String charset) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), charset);
    }
}
