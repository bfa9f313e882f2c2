/*
 * Exercises UDPConnect and UDPByteBuffer against a plain DatagramSocket peer on 127.0.0.1. The
 * tests cover reading fields back in the order they were written, the exact byte layout, and
 * dispatch of received datagrams to handlers by their first byte. Each test gets a fresh peer and
 * connection, both closed in tearDown.
 */
package com.ixnevio.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixnevio.io.UDPByteBuffer;
import com.ixnevio.udp.UDPConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.EOFException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UdpFramingTest {

    private DatagramSocket peer;
    private UDPConnect connect;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port. The 5000 ms timeout makes receive throw instead of
        // hanging if nothing arrives.
        peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        peer.setSoTimeout(5000);
        connect = new UDPConnect("127.0.0.1", peer.getLocalPort());
        connect.connect();
    }

    @After
    public void tearDown() {
        connect.close();
        peer.close();
    }

    /**
     * Each int is cast to one byte, so 200 is sent as (byte) -56. All values go out as a single
     * datagram to the connection's local port.
     */
    private void toConnect(int... values) throws Exception {
        byte[] datagram = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            datagram[i] = (byte) values[i];
        }
        peer.send(new DatagramPacket(datagram, datagram.length, InetAddress.getByName("127.0.0.1"), connect.getLocalPort()));
    }

    @Test
    public void sentBufferReadsBackFieldByFieldAndStopsAtTheDatagramEnd() throws Exception {
        UDPByteBuffer out = new UDPByteBuffer();
        // readUDPNumber must return 200, so the type byte is read back as unsigned.
        out.writeUDPByte(200);
        out.writeUDPLong(-1234567890123L);
        out.writeUDPUTF("稟報主公！");
        out.writeUDPUTF("");
        connect.send(out);

        DatagramPacket packet = new DatagramPacket(new byte[100], 100);
        peer.receive(packet);
        // Only packet.getLength() bytes are wrapped, so reading past the last field must throw
        // EOFException rather than return leftover zeros from the 100-byte array.
        UDPByteBuffer in = new UDPByteBuffer(packet.getData(), packet.getOffset(), packet.getLength());
        assertEquals(200, in.readUDPNumber());
        assertEquals(-1234567890123L, in.readUDPLong());
        assertEquals("稟報主公！", in.readUDPUTF());
        assertEquals("", in.readUDPUTF());
        try {
            in.readUDPNumber();
            fail("read past the datagram");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void layoutIsTypeByteTextWithTwoByteLengthAndLongHighByteFirst() throws Exception {
        UDPByteBuffer out = new UDPByteBuffer();
        out.writeUDPByte(1);
        out.writeUDPUTF("aé");
        out.writeUDPLong(258);
        // Expected bytes: type 1; then length 0,3 for "aé", whose UTF-8 form is 'a', 0xC3, 0xA9;
        // then 258 = 0x0102 as eight bytes, high byte first.
        assertArrayEquals(new byte[] {1, 0, 3, 'a', (byte) 0xc3, (byte) 0xa9, 0, 0, 0, 0, 0, 0, 1, 2}, out.toArray());
    }

    @Test
    public void eachDatagramGoesToTheFirstHandlerOfItsTypeOthersAreDropped() throws Exception {
        final List<String> got = new ArrayList<>();
        connect.setHandler(2, (c, b) -> got.add("2:" + b.readUDPLong() + ":" + b.readUDPUTF()));
        // A second handler registered for type 2 must never run.
        connect.setHandler(2, (c, b) -> got.add("second handler"));
        connect.setHandler(200, (c, b) -> got.add("200:" + b.readUDPUTF()));

        // A type 2 datagram holding long 5 and the two-byte text "m1" yields "2:5:m1".
        toConnect(2, 0, 0, 0, 0, 0, 0, 0, 5, 0, 2, 'm', '1');
        // Type 9 has no handler, so this datagram must add nothing.
        toConnect(9, 0, 1, 'x');
        // A type 2 datagram too short for its long must add nothing.
        toConnect(2, 0, 0);
        toConnect(200, 0, 1, 'y');
        for (int i = 0; i < 4; i++) {
            // One recive call per datagram sent.
            connect.recive();
        }
        assertEquals(Arrays.asList("2:5:m1", "200:y"), got);
    }
}
