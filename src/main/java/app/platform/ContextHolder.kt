package app.platform

interface ContextHolder {

    companion object {
        /** No instance is provided; always returns null. */
        fun get(): ContextHolder? {
            return null
        }
    }
}
