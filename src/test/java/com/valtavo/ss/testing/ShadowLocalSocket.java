/*
 * Backs Android's LocalSocket in tests with a JVM unix-domain SocketChannel: connect opens the
 * channel at the endpoint's name, taken as a filesystem path, getOutputStream writes to that
 * channel, and close shuts it.
 */
package com.valtavo.ss.testing;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import java.io.*;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

/** A filesystem LocalSocket over the JVM's unix-domain channel; descriptors cannot travel. */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private SocketChannel channel;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        channel = SocketChannel.open(UnixDomainSocketAddress.of(endpoint.getName()));
    }

    /**
     * Descriptors are dropped, since the JVM channel cannot pass them; the peer gets only the
     * written bytes.
     */
    @Implementation
    protected void setFileDescriptorsForSend(FileDescriptor[] fds) {
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return Channels.newOutputStream(channel);
    }

    @Implementation
    protected void close() throws IOException {
        // Closing before connect does nothing.
        if (channel != null) channel.close();
    }
}
