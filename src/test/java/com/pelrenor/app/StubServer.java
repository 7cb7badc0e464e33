package com.pelrenor.app;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

/**
 * Runs the stand-in of the app's server (node stubs/server/server.js) for a test class, on a free
 * port, and points the app at it through the system property pelrenor.server:
 * {@code @ClassRule public static final StubServer SERVER = new StubServer();} (or a {@code @Rule}
 * for a fresh server for each test). Each start gives a fresh server with the seed data only. Its
 * output goes to a temp file.
 */
public class StubServer extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    private static Process process;
    private static File log;

    public static synchronized void start() throws IOException, InterruptedException {
        stop();
        int port;
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();

        log = File.createTempFile("stub-server", ".log");
        ProcessBuilder pb = new ProcessBuilder("node", "stubs/server/server.js", String.valueOf(port));
        pb.redirectErrorStream(true);
        pb.redirectOutput(log);
        process = pb.start();

        // Wait (at most 15 s) until it accepts connections.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (IOException notYet) {
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    stop();
                    throw new IOException("stub server did not start, see " + log);
                }
                Thread.sleep(50);
            }
        }
        System.setProperty("pelrenor.server", "http://127.0.0.1:" + port);
    }

    public static synchronized void stop() {
        System.clearProperty("pelrenor.server");
        if (process == null) {
            return;
        }
        process.destroy();
        try {
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
        }
        process = null;
    }

    /** The base URL of the running server, e.g. http://127.0.0.1:40123 (null when stopped). */
    public static String url() {
        return System.getProperty("pelrenor.server");
    }
}
