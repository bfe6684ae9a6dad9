/*
 * Text helpers that Log2 uses to turn log arguments into strings. stringify is the central method:
 * it reads streams and readers to the end, joins arrays and collections with ", ", and otherwise
 * falls back to toString. join and the read methods call back into it, so nested arrays are
 * flattened recursively. I/O errors surface as RuntimeException rather than as checked exceptions.
 */
package app.log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public final class TextUtils2 {

    /**
     * null becomes "" and counts as blank, as does text made only of whitespace.
     */
    public static boolean isNotBlank(Object o) {
        return stringify(o).trim().length() != 0;
    }

    /**
     * The first element is kept even when blank, and later blank ones are skipped, so join(",",
     * "", "a", " ", "b") gives ",a,b". An empty or null collection gives "".
     */
    public static <T> String join(String s, Collection<T> c) {
        if (c == null || c.isEmpty()) {
            return "";
        }
        Iterator<T> cIt = c.iterator();
        StringBuilder buf = new StringBuilder(stringify(cIt.next()));
        while (cIt.hasNext()) {
            T e = cIt.next();
            if (isNotBlank(e)) {
                buf.append(s).append(stringify(e));
            }
        }
        return buf.toString();
    }

    public static <T> String join(String s, T... a) {
        return join(s, Arrays.asList(a));
    }

    /**
     * Decodes the stream as UTF-8 and reads to the end; the stream is not closed here.
     */
    public static String readStream(InputStream in) {
        StringWriter writer = new StringWriter();
        copy(new InputStreamReader(in, Charset.forName("UTF-8")), writer);
        return writer.toString();
    }

    public static String readText(Reader reader) {
        StringWriter writer = new StringWriter();
        copy(reader, writer);
        return writer.toString();
    }

    /**
     * Returns -1 instead of a truncated count when more than Integer.MAX_VALUE chars were copied;
     * the text itself is still copied in full.
     */
    public static int copy(Reader input, Writer output) {
        long count = copyLong(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * Copies in 4096-char chunks until read returns -1. Any IOException is rethrown wrapped in a
     * RuntimeException.
     */
    public static long copyLong(Reader input, Writer output) {
        try {
            char[] buffer = new char[1024 * 4];
            long count = 0;
            int n = 0;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
                count += n;
            }
            return count;
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    public static String stringify(Object o) {
        return stringify(o, "");
    }

    /**
     * Streams and readers are consumed by this call, so stringifying the same one a second time
     * reads nothing more and gives "".
     */
    public static String stringify(Object o, String defaultString) {
        String s = defaultString;
        if (o != null) {
            if (o instanceof InputStream) {
                s = readStream((InputStream) o);
            } else if (o instanceof Reader) {
                s = readText((Reader) o);
            } else if (o instanceof Object[]) {
                s = join(", ", (Object[]) o);
            } else if (o instanceof Collection<?>) {
                s = join(", ", (Collection<?>) o);
            } else {
                s = o.toString();
            }
        }
        return s;
    }
}
