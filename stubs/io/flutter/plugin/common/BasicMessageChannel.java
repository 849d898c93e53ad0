/*
 * Stand-in for Flutter's BasicMessageChannel under its own name. The Flutter engine is not served;
 * see README. It is the same channel as k9.a_2, the name the rest of the app's code uses.
 */
package io.flutter.plugin.common;

public class BasicMessageChannel<T> extends k9.a_2<T> {
	public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
		super(messenger, name, codec);
	}

	/** Sets the handler of this channel's messages; null removes it. */
	public void setMessageHandler(MessageHandler<T> handler) {
		e(handler == null ? null : (message, reply) -> handler.onMessage(message, value -> reply.a(value)));
	}

	public interface MessageHandler<T> {
		void onMessage(T message, Reply<T> reply);
	}

	public interface Reply<T> {
		void reply(T reply);
	}
}
