package com.ixnevio.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The bytes of one datagram. A byte and a number take one byte (the number is read unsigned), a
 * long eight bytes, high byte first, and a text two bytes of length followed by its UTF-8 bytes
 * (as DataOutputStream.writeUTF writes them).
 * 
 */
public class UDPByteBuffer {

	private ByteArrayOutputStream bytes;

	private DataOutputStream out;

	private DataInputStream in;

	/**
	 * empty buffer to write into
	 */
	public UDPByteBuffer() {
		this.bytes = new ByteArrayOutputStream();
		this.out = new DataOutputStream(bytes);
	}

	/**
	 * buffer to read length bytes of data from offset
	 */
	public UDPByteBuffer(byte[] data, int offset, int length) {
		this.in = new DataInputStream(new ByteArrayInputStream(data, offset,
				length));
	}

	public void writeUDPByte(int b) throws IOException {
		out.writeByte(b);
	}

	public void writeUDPLong(long l) throws IOException {
		out.writeLong(l);
	}

	public void writeUDPUTF(String s) throws IOException {
		out.writeUTF(s);
	}

	public int readUDPNumber() throws IOException {
		return in.readUnsignedByte();
	}

	public long readUDPLong() throws IOException {
		return in.readLong();
	}

	public String readUDPUTF() throws IOException {
		return in.readUTF();
	}

	public byte[] toArray() {
		return bytes.toByteArray();
	}
}
