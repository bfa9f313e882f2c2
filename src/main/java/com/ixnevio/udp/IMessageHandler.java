package com.ixnevio.udp;

import com.ixnevio.io.UDPByteBuffer;

import java.io.IOException;

/**
 * Handles one type of received datagram. The buffer is positioned after the type.
 * 
 */
public interface IMessageHandler {

	void read(UDPConnect connect, UDPByteBuffer buffer) throws IOException;
}
