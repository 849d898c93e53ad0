package app.animation

/** Error details returned by Flutter in reply to a message. */
class AnimationScaleException(
  val code: String,
  override val message: String?,
  val details: Any?,
) : Throwable()
