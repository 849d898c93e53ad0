package pelvelix

internal object PelveLixConstants {
    val viewType: String = "PelveLix"
}
