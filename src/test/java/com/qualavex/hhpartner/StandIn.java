/*
 * Keeps one server process on PORT for the whole test JVM. ensureRunning starts the bash script
 * only when a socket connect to the port fails, then polls until the port answers. fresh stops the
 * process recorded under KEY, waits for the port to go quiet and starts a new process, which
 * brings the seed's state back. The Process is stored in the system properties because every
 * Robolectric sandbox sees them, while each sandbox has its own copy of this class's statics.
 */
package com.qualavex.hhpartner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stand-in server (stubs/server) for the tests when nothing answers on its port yet, and
 * stops it when the test JVM ends. The process is kept in a system property, since each
 * Robolectric sandbox loads this class anew.
 */
public final class StandIn {

    public static final int PORT = 18080;
    private static final String KEY = "hhpartner.standin.process";

    private StandIn() {
    }

    public static synchronized void ensureRunning() throws IOException, InterruptedException {
        if (answers()) {
            return;
        }
        Process server = new ProcessBuilder("bash", "stubs/server/run.sh")
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stand-in-server.log")))
                .start();
        System.getProperties().put(KEY, server);
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Up to 600 polls 100 ms apart, about a minute; running out does not throw, so the first
        // request fails instead.
        for (int i = 0; i < 600 && !answers(); i++) {
            if (!server.isAlive()) {
                throw new IOException("stand-in server stopped; see target/stand-in-server.log");
            }
            Thread.sleep(100);
        }
    }

    /** A server started from its seed again, so that a test sees the seed's state. */
    public static synchronized void fresh() throws IOException, InterruptedException {
        Host.closeAll();
        // A server that this JVM did not start, one that already answered, is not stopped and
        // keeps its state.
        Object started = System.getProperties().get(KEY);
        if (started instanceof Process) {
            ((Process) started).destroy();
            ((Process) started).waitFor();
            System.getProperties().remove(KEY);
            while (answers()) {
                Thread.sleep(50);
            }
        }
        ensureRunning();
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
