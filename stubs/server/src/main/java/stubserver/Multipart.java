// Stand-in server plumbing: reads multipart/form-data bodies (the uploads of the drive connector).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parts of a multipart/form-data body.
 */
public final class Multipart {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern FILENAME_STAR = Pattern.compile("filename\\*=(?:UTF-8|utf-8)''([^;]+)");

    /** One part: its field name, file name (null for plain fields), type and content. */
    public record Part(String name, String fileName, String contentType, byte[] content) {
        public String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    private final List<Part> _parts;

    private Multipart(final List<Part> parts) {
        _parts = parts;
    }

    public List<Part> parts(final String name) {
        return _parts.stream().filter(p -> name.equals(p.name())).toList();
    }

    public Part part(final String name) {
        return _parts.stream().filter(p -> name.equals(p.name())).findFirst()
                .orElseThrow(() -> new Exchange.Fail(400, "Part '" + name + "' is missing"));
    }

    public String field(final String name) {
        return _parts.stream().filter(p -> name.equals(p.name())).findFirst().map(Part::text).orElse(null);
    }

    static Multipart parse(final String contentType, final byte[] body) {
        final Matcher b = BOUNDARY.matcher(contentType);
        if (!b.find()) {
            throw new Exchange.Fail(400, "No boundary in " + contentType);
        }
        final byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        final List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineEnd(body, start);
            final int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            parts.add(part(Arrays.copyOfRange(body, start, end)));
            pos = next;
        }
        return new Multipart(parts);
    }

    private static Part part(final byte[] raw) {
        final int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        final int split = headerEnd >= 0 ? headerEnd : indexOf(raw, "\n\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        final int skip = headerEnd >= 0 ? 4 : 2;
        final String headerText = split < 0 ? "" : new String(raw, 0, split, StandardCharsets.UTF_8);
        final byte[] content = split < 0 ? raw : Arrays.copyOfRange(raw, split + skip, raw.length);
        final Map<String, String> headers = new LinkedHashMap<>();
        for (final String line : headerText.split("\r?\n")) {
            final int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        final String disposition = headers.getOrDefault("content-disposition", "");
        final Matcher name = NAME.matcher(disposition);
        final Matcher fileStar = FILENAME_STAR.matcher(disposition);
        final Matcher file = FILENAME.matcher(disposition);
        final String fileName = fileStar.find() ? Exchange.decode(fileStar.group(1)) : file.find() ? file.group(1) : null;
        return new Part(name.find() ? name.group(1) : null, fileName, headers.get("content-type"), content);
    }

    private static int skipLineEnd(final byte[] body, final int pos) {
        if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
            return pos + 2;
        }
        return pos < body.length && body[pos] == '\n' ? pos + 1 : pos;
    }

    private static int indexOf(final byte[] data, final byte[] pattern, final int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
