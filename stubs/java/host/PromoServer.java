// Stand-in for the promo server (https://api.example/), which can't be had here: a small HTTP
// server on this machine's loopback that serves the files of a folder (stubs/promo). In .json
// files, {base} is replaced by the server's own address, so icon links point back at it. The
// start and the tests run it and point ApiClient at it through the setting promo.base.url.
package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PromoServer {

    private final File root;
    private final ServerSocket socket;

    public PromoServer(File root) throws IOException {
        this.root = root;
        this.socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "promo-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** The base URL, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public void close() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (IOException e) {
                // the socket was closed, or the client went away
            }
        }
    }

    private void answer(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        StringBuilder head = new StringBuilder();
        int c;
        while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) {
            head.append((char) c);
        }
        String[] requestLine = head.toString().split("\r\n")[0].split(" ");
        String path = requestLine.length > 1 ? requestLine[1].split("\\?")[0] : "/";
        File file = new File(root, path).getCanonicalFile();
        OutputStream out = client.getOutputStream();
        if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String type = "application/octet-stream";
        if (file.getName().endsWith(".json")) {
            type = "application/json";
            body = new String(body, StandardCharsets.UTF_8).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        } else if (file.getName().endsWith(".png")) {
            type = "image/png";
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
