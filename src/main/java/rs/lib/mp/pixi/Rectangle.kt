/*
 * Float rectangle with value equality, copy and destructuring from being a data class.
 */
package rs.lib.mp.pixi

data class Rectangle(val x: Float, val y: Float, val width: Float, val height: Float)
