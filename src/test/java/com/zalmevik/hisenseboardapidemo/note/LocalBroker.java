package com.zalmevik.hisenseboardapidemo.note;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Debian's mosquitto MQTT broker, started on a free local port for the board tests.
 */
final class LocalBroker {
    private final Process process;
    final int port;

    LocalBroker() throws Exception {
        // Binding port 0 lets the OS pick a free port. The socket is closed at once so the broker
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Uses the absolute path when that file exists; otherwise the name is looked up on PATH.
        String binary = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
        process = new ProcessBuilder(binary, "-p", String.valueOf(port)).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Tries to connect every 50 ms for up to 10 seconds, and gives up early if the process has
        // already exited.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > deadline || !process.isAlive()) {
                    throw new IllegalStateException("mosquitto did not start", e);
                }
                Thread.sleep(50);
            }
        }
    }

    void stop() {
        process.destroy();
    }
}
