/*
 * Simulates a Wireless Messaging API connection that creates text or binary messages and fakes
 * sending them by printing progress and pausing. No message ever arrives on it.
 */
package velvero;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public class MessageConnectionImpl implements MessageConnection {

	/**
	 * 消息类型
	 */
	private final String type;
	private MessageListener listener;

	/**
	 * Milliseconds each send pauses before reporting completion.
	 */
	private static final long TIMER_LENGTH = 500;

	public MessageConnectionImpl(String type) {
		this.type = type;
		this.listener = null;
	}

	@Override
	public Message newMessage(String type) {
		// Only "text" and "binary" are recognised; any other type, including null, yields null
		// rather than an exception.
		if("text".equals(type))
            return new TextMessageImpl(type, null);
		else if ("binary".equals(type))
            return new BinaryMessageImpl(type, null);
		else
		    return null;
	}

	@Override
	public Message newMessage(String type, String address) {
		// The address is set only when a message was created, so an unknown type returns null
		// instead of failing.
		Message msg = newMessage(type);
		if (msg != null) {
			msg.setAddress(address);
		}
		return msg;
	}

	/**
	 * This connection only sends; no message ever arrives on it.
	 */
	@Override
	public Message receive() throws IOException, InterruptedIOException {
		throw new IOException("no incoming " + type + " messages");
	}

	/**
	 * send passes every message in one piece, so a message is one segment; null can't be sent.
	 */
	@Override
	public int numberOfSegments(Message msg) {
		return msg == null ? 0 : 1;
	}

	@Override
	public void send(Message msg) throws IOException, InterruptedIOException {
		// Null is rejected before the pause with an unchecked exception, not an IOException.
		if (msg == null) {
            throw new IllegalArgumentException("parameter can not be null");
        }
		System.out.println("开始发送短信,请等待" + TIMER_LENGTH + "毫秒...");
		// An interrupt ends the wait early and is swallowed, so send still prints completion and
		// returns normally.
		try {
			Thread.sleep(TIMER_LENGTH);
		} catch (InterruptedException consumed) {
        }
		System.out.println("发送完毕，请查看模拟器所显示的结果");
	}

	@Override
	public void setMessageListener(MessageListener listener) throws IOException {
		this.listener = listener;
	}

	@Override
	public void close() throws IOException {

	}
}
