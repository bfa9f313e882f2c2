/*
 * Wraps one DatagramSocket aimed at a fixed server address. connect creates the socket and a
 * reusable receive packet, and send hands each payload to a short-lived thread. recive blocks for
 * one datagram and dispatches it, by its leading number, to the registered IMessageHandler.
 * connect must run before send or recive; close drops the socket, so the next connect opens a
 * fresh one.
 */
package com.ixnevio.udp;

import com.ixnevio.io.UDPByteBuffer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;

/**
 * All are Thread Unsafe
 * 
 */
public class UDPConnect {

	/**
	 * Default receive buffer size; DatagramSocket truncates longer datagrams to this length.
	 */
	public static int DEFAULT_RECIVE_LENGTH = 65500;

	public static int DEFAULT_RECIVE_TIMEOUT = 10000;

	/* Identification and message processing model */
	private HashMap<Integer, IMessageHandler> handlerMap = new HashMap<Integer, IMessageHandler>();

	private DatagramSocket ds;

	/**
	 * Created on the first send, with the address resolved at that point; later sends only replace
	 * its data, so ip and port stay fixed from then on.
	 */
	private DatagramPacket sendDP;

	private DatagramPacket reciveDP;

	private byte[] reciveBuffer;

	private String ip;

	private int port;

	private int reciveLength;

	/**
	 * use default max recive length
	 * 
	 * @param ip
	 * @param port
	 */
	public UDPConnect(String ip, int port) {
		this.ip = ip;
		this.port = port;
		this.reciveLength = DEFAULT_RECIVE_LENGTH;
		this.initReciveBuffer();
	}

	public UDPConnect(String ip, int port, int reciveLength) {
		this.ip = ip;
		this.port = port;
		this.reciveLength = reciveLength;
		this.initReciveBuffer();
	}

	public void connect() throws SocketException {
		if (this.ds == null)
			this.ds = new DatagramSocket();
		if (this.reciveDP == null)
			this.reciveDP = new DatagramPacket(reciveBuffer,
					reciveBuffer.length);
	}

	/**
	 * Sends share one packet, so they take turns; the other methods (receive, close) are unsafe.
	 * 
	 * @throws IOException
	 */
	public void send(final byte[] bytes, final int timeout) throws IOException {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Locking on the instance stops two send threads from swapping the shared
					// packet's data while another send is in progress; setData also resets the
					// length to the new array's length.
					synchronized (UDPConnect.this) {
						if (sendDP == null) {
							sendDP = new DatagramPacket(bytes, bytes.length,
									InetAddress.getByName(ip), port);
						} else {
							sendDP.setData(bytes);
						}
						ds.send(sendDP);
					}
				} catch (Exception e) {
				}
			}
		}, "udpsend").start();
	}

	public void send(byte[] bytes) throws IOException {
		this.send(bytes, DEFAULT_RECIVE_TIMEOUT);
	}

	public void send(UDPByteBuffer byteBuffer) throws IOException {
		this.send(byteBuffer.toArray(), DEFAULT_RECIVE_TIMEOUT);
	}

	/**
	 * Receives one datagram and passes it to the handler registered for its type.
	 */
	public void recive() {
		IMessageHandler handler = null;
		int type=0;
		try {
			// Blocks with no timeout until a datagram arrives; the reused packet's length is set
			// to the received size, and the wrapper reads only that slice.
			ds.receive(reciveDP);

			UDPByteBuffer bb = new UDPByteBuffer(reciveDP.getData(),
					reciveDP.getOffset(), reciveDP.getLength());

			// Datagrams whose type has no registered handler are read and dropped.
			type = bb.readUDPNumber();
			if (handlerMap.containsKey(type)) {
				handler = handlerMap.get(type);
				if (handler != null)
					handler.read(this, bb);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		this.ds.close();
		this.ds = null;
		this.sendDP = null;
		this.reciveDP = null;
	}

	public int getLocalPort() {
		// Returns 0 while no socket is open.
		if (this.ds == null)
			return 0;
		else
			return this.ds.getLocalPort();
	}

	/**
	 * The first handler registered for a type stays; later calls for the same type are ignored.
	 */
	public void setHandler(int type, IMessageHandler handler) {
		if (!handlerMap.containsKey(type))
			handlerMap.put(type, handler);
	}

	private void initReciveBuffer() {
		this.reciveBuffer = new byte[reciveLength];
	}
}
