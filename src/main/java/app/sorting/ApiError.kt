package app.sorting

/** Error carrying a code, a message and details for an error reply to Flutter. */
class ApiError : Throwable() {
    override var message: String? = null
    /**
     * lateinit, so reading code before it is assigned throws.
     */
    lateinit var code: String
    var details: Any? = null

}
