/*
 * Stand-in for the UDP push server that the push client (PushNoticeClient) logs in to. Listens on
 * 127.0.0.1 only and keeps its users in memory.
 * Each datagram starts with its type byte. From the client: 0 ping; 1 login: text sign, long time,
 * text user, sign = md5(time + user); 2 ack: text sign, long time, long uid, text messageId,
 * sign = md5(time + uid + messageId). From the server: 0 ping answer; 1 login answer: byte 0 = logged
 * in, 1 = refused; 2 message: long uid, text messageId, text content. Texts are a two-byte length and
 * UTF-8 (DataOutputStream.writeUTF), longs eight bytes, high byte first.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushServer {

    private final DatagramSocket socket;
    private final Map<String, SocketAddress> addresses = new HashMap<>();
    private final Map<String, Long> uids = new HashMap<>();
    /** messageId -> uid of the messages pushed and not yet acknowledged */
    private final Map<String, Long> pending = new HashMap<>();
    private final List<String> acks = new ArrayList<>();
    private long nextMessage = 1;

    private PushServer(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "push-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the server on port (0 = a free port). */
    public static PushServer start(int port) throws IOException {
        return new PushServer(port);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    public synchronized boolean isLoggedIn(String user) {
        return addresses.containsKey(user);
    }

    /** Sends content to a logged-in user; returns the message id, or null when the user is not logged in. */
    public synchronized String push(String user, String content) throws IOException {
        SocketAddress address = addresses.get(user);
        if (address == null) {
            return null;
        }
        long uid = uids.get(user);
        String messageId = "m" + nextMessage++;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(2);
        out.writeLong(uid);
        out.writeUTF(messageId);
        out.writeUTF(content);
        pending.put(messageId, uid);
        send(bytes.toByteArray(), address);
        System.out.println("PushServer push " + messageId + " to " + user + ": " + content);
        return messageId;
    }

    /** The message ids acknowledged so far, in order. */
    public synchronized List<String> getAcks() {
        return new ArrayList<>(acks);
    }

    private void serve() {
        byte[] buffer = new byte[65500];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                handle(new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength())),
                        packet.getSocketAddress());
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.out.println("PushServer bad datagram: " + e);
                }
            }
        }
    }

    private synchronized void handle(DataInputStream in, SocketAddress from) throws IOException {
        int type = in.readUnsignedByte();
        if (type == 0) {
            send(new byte[] {0}, from);
        } else if (type == 1) {
            String sign = in.readUTF();
            long time = in.readLong();
            String user = in.readUTF();
            boolean ok = sign.equals(md5(time + user));
            if (ok) {
                addresses.put(user, from);
                if (!uids.containsKey(user)) {
                    uids.put(user, (long) uids.size() + 1);
                }
            }
            System.out.println("PushServer login " + user + (ok ? " ok" : " refused"));
            send(new byte[] {1, (byte) (ok ? 0 : 1)}, from);
        } else if (type == 2) {
            String sign = in.readUTF();
            long time = in.readLong();
            long uid = in.readLong();
            String messageId = in.readUTF();
            Long to = pending.get(messageId);
            if (sign.equals(md5("" + time + uid + messageId)) && to != null && to == uid) {
                pending.remove(messageId);
                acks.add(messageId);
                System.out.println("PushServer ack " + messageId);
            }
        }
    }

    private void send(byte[] data, SocketAddress to) throws IOException {
        socket.send(new DatagramPacket(data, data.length, to));
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
