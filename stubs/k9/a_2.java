/*
 * Stand-in for Flutter's BasicMessageChannel (io.flutter.plugin.common.BasicMessageChannel),
 * under the names the app's code uses for it. The Flutter engine is not served; see README.
 */
package k9;

/** A named channel on a messenger whose messages its codec encodes. */
public class a_2<T> {
	private final b_2 messenger;
	private final String name;
	private final h_2<T> codec;

	public a_2(b_2 messenger, String name, h_2<T> codec) {
		this.messenger = messenger;
		this.name = name;
		this.codec = codec;
	}

	/** Sends message; callback gets the decoded reply (null when nothing handles the channel). */
	public void d(T message, e_2 callback) {
		messenger.send(name, codec.encodeMessage(message),
				callback == null ? null : reply -> callback.a(codec.decodeMessage(reply)));
	}

	/** Sets the handler of this channel's messages; null removes it. */
	@SuppressWarnings("unchecked")
	public void e(MessageHandler<T> handler) {
		messenger.setMessageHandler(name, handler == null ? null
				: (message, reply) -> handler.onMessage(codec.decodeMessage(message),
						value -> reply.reply(codec.encodeMessage((T) value))));
	}

	public interface MessageHandler<T> {
		void onMessage(T message, e_2 reply);
	}

	/** The reply to one message. */
	public interface e_2 {
		void a(Object reply);
	}
}
