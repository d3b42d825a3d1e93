/*
 * Singleton over GLES20 for the mesh code: getters return GL enum values, the other calls pass to
 * GLES20 on the current GL context, and the buffer uploads go through the native library. GL reads
 * a buffer only from the one bound to its target, so bindBuffer must come before uploads,
 * attribute pointers and indexed draws.
 */
package mesh;

import android.opengl.GLES20;

import app.support.NativeLibProvider;
import rs.lib.android.RslibMpNative;

/**
 * The GL calls of the mesh code: GLES20, with buffer uploads through the native library.
 */
public final class Gl {
   public static final Gl INSTANCE = new Gl();

   private Gl() {
      // Loads the native library that bufferDataF and bufferDataS need.
      NativeLibProvider.get();
   }

   public final int arrayBuffer() {
      return GLES20.GL_ARRAY_BUFFER;
   }

   public final int elementArrayBuffer() {
      return GLES20.GL_ELEMENT_ARRAY_BUFFER;
   }

   public final int staticDraw() {
      return GLES20.GL_STATIC_DRAW;
   }

   public final int floatType() {
      return GLES20.GL_FLOAT;
   }

   public final int unsignedShortType() {
      return GLES20.GL_UNSIGNED_SHORT;
   }

   public final int triangles() {
      return GLES20.GL_TRIANGLES;
   }

   /**
    * The array needs at least n slots from index 0.
    */
   public final void genBuffers(int n, int[] buffers) {
      GLES20.glGenBuffers(n, buffers, 0);
   }

   public final void deleteBuffers(int n, int[] buffers) {
      GLES20.glDeleteBuffers(n, buffers, 0);
   }

   public final void bindBuffer(int target, int buffer) {
      GLES20.glBindBuffer(target, buffer);
   }

   /**
    * Size is in bytes.
    */
   public final void bufferDataF(int target, int size, float[] data, int usage) {
      // Example: 6 floats need size 24, since each float is 4 bytes.
      RslibMpNative.INSTANCE.glBufferDataF(target, size, data, usage);
   }

   /**
    * Size is in bytes.
    */
   public final void bufferDataS(int target, int size, short[] data, int usage) {
      // Example: 6 shorts need size 12, at 2 bytes each.
      RslibMpNative.INSTANCE.glBufferDataS(target, size, data, usage);
   }

   public final void enableVertexAttribArray(int index) {
      GLES20.glEnableVertexAttribArray(index);
   }

   public final void disableVertexAttribArray(int index) {
      GLES20.glDisableVertexAttribArray(index);
   }

   /**
    * Offset is a byte offset into the buffer bound to GL_ARRAY_BUFFER, not into a client array.
    */
   public final void vertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
      GLES20.glVertexAttribPointer(index, size, type, normalized, stride, offset);
   }

   public final void drawArrays(int mode, int first, int count) {
      GLES20.glDrawArrays(mode, first, count);
   }

   public final void drawElements(int mode, int count, int type, int offset) {
      // Count is the number of indices, and offset is in bytes into the bound element buffer, so
      // starting at index 3 of unsigned shorts means offset 6.
      GLES20.glDrawElements(mode, count, type, offset);
   }
}
