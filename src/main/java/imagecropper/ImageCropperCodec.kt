/*
 * Message codec for the crop channel. Both overrides defer unchanged to StandardMessageCodec, so
 * only its standard types are supported.
 */
package imagecropper

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Codec used for the messages of [ImageCropperApi].
 */
object ImageCropperCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return super.readValueOfType(type, buffer)
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    super.writeValue(stream, value)
  }
}
