package app.bitmap.android

import app.bitmap.BitmapData

class AndroidBitmapData : BitmapData() {
    /**
     * Decodes an encoded image (JPEG, PNG and the like); bad data throws IllegalStateException.
     */
    fun decode(bytes: ByteArray) {
        // loadFromMemory fills this with width, then height. A null result means the bytes didn't
        // decode.
        val size = IntArray(2)
        val decoded = native.loadFromMemory(bytes, size) ?: throw IllegalStateException("Can't decode the image")
        setPixels(decoded, size[0], size[1])
    }
}
