// Stand-in for the native tun2socks packet engine, which can't be had here: it forwards nothing.
// run() reads the tun on the caller's thread and counts the bytes it reads, until stop() or until
// reading the tun fails.
package tun2socks;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public final class Tun2Socks {
    private final FileDescriptor tun;
    private final String proxyUrl;
    private volatile boolean stopped;
    private volatile long txBytes;

    public Tun2Socks(FileDescriptor tun, String proxyUrl) {
        this.tun = tun;
        this.proxyUrl = proxyUrl;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    public void run() {
        // The stream is not closed: the tun belongs to the caller.
        FileInputStream in = new FileInputStream(tun);
        byte[] packet = new byte[32767];
        try {
            while (!stopped) {
                int count = in.read(packet);
                if (count > 0) {
                    txBytes += count;
                } else {
                    Thread.sleep(20);
                }
            }
        } catch (IOException | InterruptedException e) {
            // The tun is gone, so the engine ends.
        }
    }

    public void stop() {
        stopped = true;
    }

    // Bytes sent to the proxy; the stand-in forwards nothing, so none come back.
    public long getRxBytes() {
        return 0L;
    }

    public long getTxBytes() {
        return txBytes;
    }
}
