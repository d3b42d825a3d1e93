package app.math

/**
 * Examples: 100 gives 64 and 64 stays 64; 1, 0 and negatives give 1.
 */
object MathUtil {
    /**
     * The largest power of two not above n; 1 below 2.
     */
    fun roundToPowerOfTwo(n: Int): Int = if (n < 2) 1 else Integer.highestOneBit(n)
}
