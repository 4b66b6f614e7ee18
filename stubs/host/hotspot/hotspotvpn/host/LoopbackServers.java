/*
 * Starts one external process per row of the server file that AppHost also hands to BackendServer,
 * choosing ss-server or tinyproxy by the URL's scheme. Each process goes into a shared list under
 * the class lock. start() then tries to connect to the port up to 101 times, 50 ms apart, before
 * rethrowing the last failure. The echo threads are daemons, so they never keep the JVM alive.
 */
package hotspot.hotspotvpn.host;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * What a run or test reaches on loopback: Debian's ss-server and tinyproxy as the VPN servers, and
 * an echo server as a destination. Each start returns its port once it accepts connections; the
 * processes end with stopAll() or with the JVM.
 */
public class LoopbackServers {
    private static final List<Process> processes = new ArrayList<>();

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(LoopbackServers::stopAll));
    }

    /**
     * The VPN servers that the backend stand-in's server file names: ss-server for each ss://
     * URL, tinyproxy for each http:// URL.
     */
    public static void startServersOf(String serverFile) throws Exception {
        for (String line : Files.readAllLines(Paths.get(serverFile))) {
            if (!line.startsWith("#")) {
                URI url = URI.create(line.split(",", 4)[3]);
                if ("ss".equals(url.getScheme())) {
                    String[] methodPassword = url.getUserInfo().split(":", 2);
                    startShadowsocks(url.getPort(), methodPassword[0], methodPassword[1]);
                } else {
                    startTinyproxy(url.getPort());
                }
            }
        }
    }

    public static int startShadowsocks(int port, String method, String password) throws Exception {
        return start(port, "ss-server", "-s", "127.0.0.1", "-p", "" + port, "-m", method, "-k", password);
    }

    public static int startTinyproxy(int port) throws Exception {
        File conf = File.createTempFile("tinyproxy", ".conf");
        conf.deleteOnExit();
        Files.write(conf.toPath(), ("Port " + port + "\nListen 127.0.0.1\nAllow 127.0.0.1\nLogLevel Error\n").getBytes());
        return start(port, "tinyproxy", "-d", "-c", conf.getPath());
    }

    /**
     * Echoes every connection's bytes back until the peer closes.
     */
    public static int startEcho() throws Exception {
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                final Socket socket = server.accept();
                daemon(() -> {
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    socket.close();
                });
            }
        });
        return server.getLocalPort();
    }

    public static synchronized void stopAll() {
        for (Process process : processes) {
            process.destroy();
        }
        processes.clear();
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private static synchronized int start(int port, String... command) throws Exception {
        processes.add(new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start());
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 1000);
                return port;
            } catch (Exception e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    interface Task {
        void run() throws Exception;
    }

    private static void daemon(final Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (Exception ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
