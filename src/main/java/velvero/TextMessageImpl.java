package velvero;

import javax.wireless.messaging.TextMessage;

/**
 * 文本短信: a text message made by MessageConnectionImpl.newMessage, holding its address and text.
 */
public class TextMessageImpl implements TextMessage {

	private String address;
	private String text;

	public TextMessageImpl(String type, String address) {
		// Only the address is kept; the text is null until setPayloadText.
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPayloadText() {
		return text;
	}

	public void setPayloadText(String data) {
		this.text = data;
	}
}
