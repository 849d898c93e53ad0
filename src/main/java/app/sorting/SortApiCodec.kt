package app.sorting

import io.flutter.plugin.common.StandardMessageCodec

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** Message codec used by SortApi. */
object SortApiCodec : StandardMessageCodec() {
    /**
     * Both overrides only delegate to StandardMessageCodec and add no types of their own.
     */
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        return super.readValueOfType(type, buffer)
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        super.writeValue(stream, value)
    }
}
