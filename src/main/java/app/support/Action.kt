/*
 * A no-argument callback; as a fun interface it takes a lambda.
 */
package app.support

fun interface Action {
    fun run()
}
