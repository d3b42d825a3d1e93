/*
 * Stands in for GLES20 under Robolectric. It keeps a static list of text lines describing buffer
 * creation, deletion, binding, attribute setup and draws, which tests can compare against expected
 * sequences. Buffer ids come from one static counter that starts at 1 and grows with every
 * generated buffer.
 */
package mesh;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Records the buffer and draw calls that the mesh code makes, and hands out buffer ids.
 */
@Implements(GLES20.class)
public class RecordingGles20 extends ShadowGLES20 {
   /**
    * The list is shared and static; tests clear it themselves before comparing.
    */
   public static final List<String> calls = new ArrayList<>();
   /**
    * Never reset, so ids keep growing across tests and tests must read them from the recorded
    * "gen" line.
    */
   private static int nextBuffer = 1;

   @Implementation
   protected static void glGenBuffers(int n, int[] buffers, int offset) {
      // Only the slot at offset is filled, whatever n is.
      buffers[offset] = nextBuffer++;
      calls.add("gen " + buffers[offset]);
   }

   @Implementation
   protected static void glDeleteBuffers(int n, int[] buffers, int offset) {
      // Only the first id at offset is recorded.
      calls.add("delete " + buffers[offset]);
   }

   @Implementation
   protected static void glBindBuffer(int target, int buffer) {
      // Any target other than GL_ARRAY_BUFFER is recorded as "index".
      calls.add((target == GLES20.GL_ARRAY_BUFFER ? "bind array " : "bind index ") + buffer);
   }

   @Implementation
   protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
      calls.add("attrib " + index + " size " + size + " stride " + stride + " offset " + offset);
   }

   @Implementation
   protected static void glDisableVertexAttribArray(int index) {
      calls.add("disable " + index);
   }

   @Implementation
   protected static void glDrawArrays(int mode, int first, int count) {
      // Only the count is recorded, so mode and first do not show in the log.
      calls.add("drawArrays " + count);
   }

   @Implementation
   protected static void glDrawElements(int mode, int count, int type, int offset) {
      calls.add("drawElements " + count);
   }
}
