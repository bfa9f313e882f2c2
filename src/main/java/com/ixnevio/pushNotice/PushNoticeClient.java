/*
 * Keeps one UDP push connection per process. init creates the singleton and sets the username, and
 * login starts a receive loop and a ping loop and then sends a signed login datagram. backMessage
 * sends a signed type 2 datagram that carries a message ID and a user ID. Incoming datagrams reach
 * handlers registered with setHandler through UDPConnect. The shared isRun flag stops both loops;
 * close interrupts them and closes the socket, and reLogin is close followed by login.
 */
package com.ixnevio.pushNotice;

import android.util.Log;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.android.utl.Util;
import com.ixnevio.io.UDPByteBuffer;
import com.ixnevio.udp.IMessageHandler;
import com.ixnevio.udp.UDPConnect;

import java.net.SocketException;

/**
 * Java push client for UDP.
 *
 */
public class PushNoticeClient {

    private static PushNoticeClient pushNoticeClient;

    private static boolean isInit = false;

    /**
     * Both loops check this on each pass; setting it to false ends them after their current sleep.
     */
    public volatile boolean isRun = true;

    private UDPConnect connect;

    private static String username;

    private Thread thread;

    private Thread pingThread;

    private PushNoticeClient(String ip, int port) throws SocketException {
        this.connect = new UDPConnect(ip, port);
        this.connect.connect();
    }

    /**
     * A repeated init keeps the first connection and its address but replaces the username used by
     * later logins.
     */
    public static synchronized void init(String ip, int port, String username) throws SocketException {
        if (pushNoticeClient == null) {
            pushNoticeClient = new PushNoticeClient(ip, port);
        }
        PushNoticeClient.username = username;
        isInit = true;
    }

    public void setRun(boolean isRun) {
        this.isRun = isRun;
    }

    /**
     * Until init has run, this returns null and prints a message to stderr.
     */
    public static PushNoticeClient getIntence() {
        if (!isInit) {
            System.err.println("PushNoticeClient not init");
            return null;
        }
        return pushNoticeClient;
    }

    /**
     * connect creates a socket only when none exists, so after close this opens a fresh one. The
     * threads are started only when absent, so a repeated login sends another login packet without
     * adding more loops.
     */
    public synchronized void login() throws Exception {
        if (connect != null) {
            connect.connect();

            if (thread == null) {
                thread = new Thread(new UdpreciverRunnable(), "udpreciver");
                thread.start();
            }
            if (pingThread == null) {
                pingThread = new Thread(new UdpPingRunnable(), "udpping");
                pingThread.start();
            }

            // Login packet layout: type byte 1, then the MD5 of the millisecond time followed by
            // the username, then that same time, then the username; for example, time 1000 and
            // user bob sign the text 1000bob.
            long milli = System.currentTimeMillis();
            String md5str = milli + username;
            String sign = Util.md5(md5str);
            UDPByteBuffer buffer = new UDPByteBuffer();
            buffer.writeUDPByte(1);
            buffer.writeUDPUTF(sign);
            buffer.writeUDPLong(milli);
            buffer.writeUDPUTF(username);
            Log.d("udp", "1");
            Log.d("udp", sign);
            Log.d("udp", milli + "");
            Log.d("udp", username);
            connect.send(buffer);
        }
    }

    public void close() {
        if (connect != null)
            connect.close();
        if (thread != null)
            thread.interrupt();
        if (pingThread != null)
            pingThread.interrupt();
        // The interrupted threads end, so the next login starts new ones.
        thread = null;
        pingThread = null;
    }

    /**
     * 重连
     *
     * @throws Exception
     */
    public void reLogin() throws Exception {
        close();
        login();
    }

    public void setHandler(int messageId, IMessageHandler handler) {
        this.connect.setHandler(messageId, handler);
    }

    public void backMessage(String messageId, long uid) throws Exception {
        // When messageId is null or empty, or uid is 0, nothing is sent and both values are only
        // logged.
        if (messageId != null && !"".equals(messageId) && uid != 0) {
            long milli = System.currentTimeMillis();

            // The leading empty string makes this text concatenation rather than numeric addition
            // of milli and uid: milli 1000, uid 42 and ID m give 100042m, not 1042m.
            String md5str = "" + milli + uid + messageId;
            Log.d("udp", "md5str:" + md5str);
            String sign = Util.md5(md5str);
            Log.d("udp", "sign:" + sign);
            UDPByteBuffer buffer = new UDPByteBuffer();
            buffer.writeUDPByte(2);
            buffer.writeUDPUTF(sign);
            buffer.writeUDPLong(milli);
            buffer.writeUDPLong(uid);
            buffer.writeUDPUTF(messageId);

            connect.send(buffer);
            Log.d("udp", "backmessage:" + messageId);
            Log.d("udp", "backuserid:" + uid);
        } else {
            Log.d("udp", "backmessage:" + messageId);
            Log.d("udp", "backuserid:" + uid);
        }
    }

    class UdpreciverRunnable implements Runnable {
        @Override
        public void run() {
            while (isRun) {
                try {
                    // Sleeps one second between blocking receives. close closes the socket, so a
                    // pending receive fails inside recive, and the interrupt then ends this loop
                    // at the next sleep.
                    Thread.sleep(1000);
                    if (connect != null)
                        connect.recive();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    class UdpPingRunnable implements Runnable {
        @Override
        public void run() {
            while (isRun) {
                try {
                    // Sends a one-byte type 0 datagram every 20 seconds, but only while
                    // OnlineService.islogin is true; other exceptions are printed, so one failed
                    // send does not end the loop.
                    Thread.sleep(20000);
                    if (connect != null && OnlineService.islogin) {
                        UDPByteBuffer buffer = new UDPByteBuffer();
                        buffer.writeUDPByte(0x00);
                        connect.send(buffer);
                        Log.d("udp", "ping");
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
