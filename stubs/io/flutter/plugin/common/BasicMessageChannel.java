/*
 * Stand-in for Flutter's BasicMessageChannel (io.flutter.plugin.common.BasicMessageChannel). The
 * Flutter engine is not served; see README.
 */
package io.flutter.plugin.common;

/** A named channel on a messenger whose messages its codec encodes. */
public class BasicMessageChannel<T> {
	private final BinaryMessenger messenger;
	private final String name;
	private final MessageCodec<T> codec;

	public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
		this.messenger = messenger;
		this.name = name;
		this.codec = codec;
	}

	/** Sends message; callback gets the decoded reply (null when nothing handles the channel). */
	public void send(T message, Reply<T> callback) {
		messenger.send(name, codec.encodeMessage(message),
				callback == null ? null : reply -> callback.reply(codec.decodeMessage(reply)));
	}

	/** Sets the handler of this channel's messages; null removes it. */
	public void setMessageHandler(MessageHandler<T> handler) {
		messenger.setMessageHandler(name, handler == null ? null
				: (message, reply) -> handler.onMessage(codec.decodeMessage(message),
						value -> reply.reply(codec.encodeMessage(value))));
	}

	public interface MessageHandler<T> {
		void onMessage(T message, Reply<T> reply);
	}

	/** The reply to one message. */
	public interface Reply<T> {
		void reply(T reply);
	}
}
