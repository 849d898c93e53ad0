package app.sorting

import k9.p_2

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** Message codec used by SortApi. */
object SortApiCodec : p_2() {
    /**
     * Both overrides only delegate to p_2 and add no types of their own.
     */
    override fun g(type: Byte, buffer: ByteBuffer): Any? {
        return super.g(type, buffer)
    }

    override fun p(stream: ByteArrayOutputStream, value: Any?) {
        super.p(stream, value)
    }
}
