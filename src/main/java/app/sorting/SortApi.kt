/*
 * Exposes two locale-aware string sorts to Dart over Pigeon message channels. setUp creates one
 * BasicMessageChannel per method, both using SortApiCodec. Each handler unpacks a two-element
 * argument list (the strings, then the locale identifier) and calls the implementation. It replies
 * with a one-element list holding the result, or with the three-element list from ErrorWrapper if
 * the call throws. Calling setUp again with a null api removes both handlers.
 */
package app.sorting

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Sorting API that Flutter calls over Pigeon message channels. */
interface SortApi {

    fun sort(strings: List<String>, localeIdentifier: String): List<String>

    fun caseInsensitiveSort(strings: List<String>, localeIdentifier: String): List<String>

    companion object {
        /** The codec used by SortApi. */
        val codec: MessageCodec<Any?> by lazy {
            SortApiCodec
        }
        /** Sets up an instance of `SortApi` to handle messages through the `binaryMessenger`. */
        fun setUp(
            binaryMessenger: BinaryMessenger,
            api: SortApi?,
            messageChannelSuffix: String = ""
        ) {
            // With suffix "tablet" the channel names end in "sort.tablet" and
            // "caseInsensitiveSort.tablet"; an empty suffix keeps the bare names, so several
            // instances can register side by side on one messenger.
            val separatedMessageChannelSuffix =
                if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
            run {
                val channel = BasicMessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.wordfeud.StringSortApi.sort$separatedMessageChannelSuffix",
                    codec
                )
                if (api != null) {
                    channel.setMessageHandler { message, reply: BasicMessageChannel.Reply<Any?> ->
                        val args = message as List<Any?>
                        val stringsArg = args[0] as List<String>
                        val localeArg = args[1] as String
                        // Any Throwable from the implementation, ApiError or not, is caught and
                        // sent back as a reply instead of escaping the handler, so a failing sort
                        // still answers the Dart caller.
                        val wrapped: List<Any?> = try {
                            listOf(api.sort(stringsArg, localeArg))
                        } catch (exception: Throwable) {
                            ErrorWrapper.wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    // Passing null to setMessageHandler unregisters this channel, so messages stop
                    // reaching an implementation set up earlier; onDetachedFromEngine relies on
                    // this.
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.wordfeud.StringSortApi.caseInsensitiveSort$separatedMessageChannelSuffix",
                    codec
                )
                if (api != null) {
                    channel.setMessageHandler { message, reply: BasicMessageChannel.Reply<Any?> ->
                        val args = message as List<Any?>
                        val stringsArg = args[0] as List<String>
                        val localeArg = args[1] as String
                        val wrapped: List<Any?> = try {
                            listOf(api.caseInsensitiveSort(stringsArg, localeArg))
                        } catch (exception: Throwable) {
                            ErrorWrapper.wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
        }
    }
}
