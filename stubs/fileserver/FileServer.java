// Replacement for the chat's file server, which can't be had: a small HTTP server on 127.0.0.1.
// It takes the multipart POST to admin/file/save that MultipartRequest builds (the filename and
// filedir parts, the file part), stores the file under its root and answers {"path": ...}, the
// folder and the name joined by a backslash as the app reads it; a GET of base URL + path returns
// the file. The app finds it through the talvafen.fileserver property (ComposerActivity.BASE_URL).
package fileserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileServer {
    private final File root;
    private final ServerSocket socket;

    /** Serves root on 127.0.0.1 at the given port (0 for any free one). */
    public FileServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        this.root.mkdirs();
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "file-server");
        accept.setDaemon(true);
        accept.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public File root() {
        return root;
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread worker = new Thread(() -> serve(client), "file-server-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            byte[] body = readBody(in, headers);
            OutputStream out = c.getOutputStream();
            if (request[0].equals("POST") && request[1].equals("/admin/file/save")) {
                save(headers.get("content-type"), body, out);
            } else if (request[0].equals("GET")) {
                File file = resolve(URLDecoder.decode(request[1].substring(1), "UTF-8").replace('\\', '/'));
                if (file == null || !file.isFile()) {
                    respond(out, "404 Not Found", "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    respond(out, "200 OK", "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
            } else {
                respond(out, "405 Method Not Allowed", "text/plain", new byte[0]);
            }
        } catch (IOException | RuntimeException e) {
            // the client gave up or sent something this server doesn't read; its connection ends
        }
    }

    private void save(String contentType, byte[] body, OutputStream out) throws IOException {
        String boundary = contentType == null ? null : contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Map<String, byte[]> parts = boundary == null ? new HashMap<>() : parts(body, boundary);
        byte[] content = parts.get("file");
        String name = parts.containsKey("filename") ? new String(parts.get("filename"), StandardCharsets.UTF_8) : "";
        name = new File(name.replace('\\', '/')).getName();
        String dir = parts.containsKey("filedir") ? new String(parts.get("filedir"), StandardCharsets.UTF_8) : "";
        dir = dir.replace('\\', '/').replaceAll("^/+|/+$", "");
        File folder = resolve(dir);
        if (content == null || name.isEmpty() || folder == null) {
            respond(out, "400 Bad Request", "application/json", "{\"error\":\"file, filename\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        folder.mkdirs();
        try (FileOutputStream file = new FileOutputStream(new File(folder, name))) {
            file.write(content);
        }
        String path = (dir.isEmpty() ? "" : dir + "\\") + name;
        String json = "{\"path\":\"" + path.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        respond(out, "200 OK", "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The file under root at the relative path, or null when the path leaves root. */
    private File resolve(String relative) throws IOException {
        File file = new File(root, relative).getCanonicalFile();
        return file.getPath().equals(root.getPath()) || file.getPath().startsWith(root.getPath() + File.separator) ? file : null;
    }

    /** Form fields by name; each part's content between its blank line and the next boundary. */
    private static Map<String, byte[]> parts(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String partHeaders = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            String name = partHeaders.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            int contentStart = headersEnd + 4;
            byte[] content = new byte[Math.max(0, next - 2 - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            parts.put(name, content);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size = Integer.parseInt(readLine(in).trim(), 16); size > 0; size = Integer.parseInt(readLine(in).trim(), 16)) {
                copy(in, body, size);
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int length) throws IOException {
        byte[] buffer = new byte[8192];
        while (length > 0) {
            int read = in.read(buffer, 0, Math.min(buffer.length, length));
            if (read < 0) {
                throw new IOException("body cut short");
            }
            out.write(buffer, 0, read);
            length -= read;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
