package app.i18n

/**
 * The project has no translations: texts stay as they are.
 */
object I18n {
    /**
     * Returns the given text unchanged, including an empty string.
     */
    fun translate(text: String): String = text
}
