package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the way to the public host that the debug panel's cover-COP request names
 * (common.example): an HTTPS tunnelling proxy on 127.0.0.1, the port that the runs' and tests' JVM
 * sends HTTPS to (https.proxyHost/https.proxyPort in pom.xml). It takes CONNECT common.example:443,
 * ends TLS with a certificate for that name (stubs/standin/common-example.p12, which the JVM trusts
 * through javax.net.ssl.trustStore=stubs/standin/truststore.p12) and hands the request on to
 * GameServer. Every other host is refused.
 */
public class TunnelProxy {
    public static final int PORT = 18609;
    private static final String HOST = "common.example:443";
    private static final char[] PASSWORD = "standin".toCharArray();
    private static ServerSocket server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        SSLContext tls;
        try (InputStream in = Files.newInputStream(Paths.get("stubs/standin/common-example.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    daemon(() -> serve(client, tls));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "TunnelProxy");
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(Socket client, SSLContext tls) {
        Socket game = null;
        try {
            String head = readHead(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (!head.startsWith("CONNECT " + HOST + " ")) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                close(client);
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, "common.example", 443, true);
            secure.setUseClientMode(false);
            secure.startHandshake();
            game = new Socket(InetAddress.getByName("127.0.0.1"), GameServer.PORT);
            Socket toGame = game;
            daemon(() -> copy(secure, toGame));
            copy(toGame, secure);
        } catch (IOException e) {
            close(client);
            close(game);
        }
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private static void copy(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // One side has gone; the other is closed below.
        }
        close(from);
        close(to);
    }

    /** The request line and headers, up to the empty line. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        for (int b; matched < 4 && (b = in.read()) != -1; ) {
            head.write(b);
            matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return head.toString(StandardCharsets.US_ASCII);
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Already closed.
        }
    }
}
