/*
 * Compiles both shader stages and links them into one program at construction, throwing
 * IllegalStateException with the GL info log if either step fails. Bind then makes the program
 * current so that its uniforms can be set.
 */
package shader

import android.opengl.GLES20

/**
 * A GL program built from a vertex and a fragment shader.
 */
class Shader(vertexSource: String, fragmentSource: String) {
    private val program: Int = GLES20.glCreateProgram()

    init {
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource))
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource))
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        check(status[0] != 0) { "Shader link failed: " + GLES20.glGetProgramInfoLog(program) }
    }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        check(status[0] != 0) { "Shader compile failed: " + GLES20.glGetShaderInfoLog(shader) }
        return shader
    }

    fun bind() {
        GLES20.glUseProgram(program)
    }

    fun setUniformMatrix(name: String, matrix: FloatArray, count: Int) {
        // glUniform writes to the current program, so bind must come first; count is the number of
        // 4x4 matrices, needing 16 floats each, and an unknown name gives location -1, which GL
        // ignores.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, name), count, false, matrix, 0)
    }
}
