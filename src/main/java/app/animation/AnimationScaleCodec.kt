package app.animation

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Adds no custom types; every value goes through the base codec.
 */
object AnimationScaleCodec : k9.p_2() {
  override fun g(type: Byte, buffer: ByteBuffer): Any? {
    return super.g(type, buffer)
  }

  override fun p(stream: ByteArrayOutputStream, value: Any?) {
    super.p(stream, value)
  }
}
