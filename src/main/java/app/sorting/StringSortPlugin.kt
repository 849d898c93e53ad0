/*
 * Implements SortApi with java.text.Collator, registering itself on the engine's messenger on
 * attach and removing its handlers on detach.
 */
package app.sorting

import io.flutter.embedding.engine.plugins.FlutterPlugin

import java.text.Collator

class StringSortPlugin : FlutterPlugin, SortApi {

    override fun sort(strings: List<String>, localeIdentifier: String): List<String> {
        val collator = collatorFor(localeIdentifier)
        return strings.sortedWith(collator)
    }

    override fun caseInsensitiveSort(strings: List<String>, localeIdentifier: String): List<String> {
        // PRIMARY strength ignores case and accent differences, so "apple" and "Apple" compare
        // equal and, because sortedWith is stable, keep their input order.
        val collator = collatorFor(localeIdentifier).apply {
            strength = Collator.PRIMARY
        }
        return strings.sortedWith(collator)
    }

    /** Returns a collator for the first available locale whose language matches, else the default one. */
    fun collatorFor(localeIdentifier: String): Collator {
        // Only the language code is compared: "de" picks the first available German locale, while
        // "de_DE" matches no language code and falls back to the default locale's collator.
        val locale = Collator.getAvailableLocales()
            .find { locale -> locale.language == localeIdentifier }
        return locale?.let { Collator.getInstance(it) } ?: Collator.getInstance()
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        SortApi.setUp(binding.binaryMessenger, this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        SortApi.setUp(binding.binaryMessenger, null)
    }
}
