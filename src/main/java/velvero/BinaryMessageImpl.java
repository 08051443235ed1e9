package velvero;

import javax.wireless.messaging.BinaryMessage;

/**
 * 二进制短信: a binary message made by MessageConnectionImpl.newMessage, holding its address and
 * bytes.
 */
public class BinaryMessageImpl implements BinaryMessage {

	private String address;
	private byte[] data;

	public BinaryMessageImpl(String type, String address) {
		// Only the address is kept; the payload is null until setPayloadData.
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public byte[] getPayloadData() {
		// Returns the array itself, not a copy.
		return data;
	}

	public void setPayloadData(byte[] data) {
		this.data = data;
	}
}
