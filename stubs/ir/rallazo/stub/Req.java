package ir.rallazo.stub;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One parsed request: query string and form fields (urlencoded or multipart) plus uploaded files. */
final class Req {
    static final int MAX_BODY = 8 * 1024 * 1024;
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern BOUNDARY = Pattern.compile(";\\s*boundary=(\"[^\"]+\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE);

    /** A file part of a multipart body. */
    record Part(String filename, String type, byte[] data) {}

    final String token;
    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, Part> files = new HashMap<>();

    private Req(String token) {
        this.token = token == null ? "" : token.trim();
    }

    static Req read(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestHeaders().getFirst("X-Token"));
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r.fields);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readNBytes(MAX_BODY + 1);
            if (body.length > MAX_BODY) {
                in.transferTo(OutputStream.nullOutputStream());
                throw new ApiStub.Fail(413, "حجم درخواست بیش از حد مجاز است");
            }
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.fields);
        } else if (lower.startsWith("multipart/form-data")) {
            Matcher m = BOUNDARY.matcher(type);
            if (!m.find()) throw new ApiStub.Fail(400, "multipart بدون boundary");
            r.parseMultipart(body, m.group(1).replace("\"", ""));
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            into.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ApiStub.Fail(400, "کدگذاری نامعتبر در درخواست");
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw new ApiStub.Fail(400, "بدنهٔ multipart نامعتبر است");
        pos += delim.length;
        while (true) {
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') return;
            if (pos + 1 >= body.length || body[pos] != '\r' || body[pos + 1] != '\n') {
                throw new ApiStub.Fail(400, "بدنهٔ multipart نامعتبر است");
            }
            int he = indexOf(body, headEnd, pos + 2);
            int end = he < 0 ? -1 : indexOf(body, next, he + 4);
            if (end < 0) throw new ApiStub.Fail(400, "بدنهٔ multipart ناقص است");
            String name = null, filename = null, type = "application/octet-stream";
            for (String line : new String(body, pos + 2, he - pos - 2, StandardCharsets.UTF_8).split("\r\n")) {
                String l = line.toLowerCase(Locale.ROOT);
                if (l.startsWith("content-disposition:")) {
                    Matcher n = NAME.matcher(line), f = FILENAME.matcher(line);
                    if (n.find()) name = n.group(1);
                    if (f.find()) filename = f.group(1);
                } else if (l.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            byte[] data = Arrays.copyOfRange(body, he + 4, end);
            if (name != null) {
                if (filename != null) files.put(name, new Part(filename, type, data));
                else fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = end + next.length;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The field's value, trimmed; "" when absent. */
    String str(String k) {
        String v = fields.get(k);
        return v == null ? "" : v.trim();
    }

    /** An integer field; the default when absent or empty, 400 when not a number. */
    int num(String k, int def) {
        String v = str(k);
        if (v.isEmpty()) return def;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new ApiStub.Fail(400, "مقدار «" + k + "» باید عدد باشد");
        }
    }

    /** A required integer field. */
    int need(String k) {
        if (str(k).isEmpty()) throw new ApiStub.Fail(400, "«" + k + "» لازم است");
        return num(k, 0);
    }

    boolean flag(String k) {
        String v = str(k);
        return v.equals("1") || v.equalsIgnoreCase("true");
    }

    /** Comma-separated ids, or null when the field is absent. */
    List<Integer> ids(String k) {
        if (str(k).isEmpty()) return null;
        List<Integer> out = new ArrayList<>();
        for (String s : str(k).split(",")) {
            try {
                if (!s.isBlank()) out.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                throw new ApiStub.Fail(400, "«" + k + "» باید فهرست شناسه‌ها باشد");
            }
        }
        return out;
    }

    Part file(String k) {
        Part p = files.get(k);
        return p == null || p.data().length == 0 ? null : p;
    }
}
