/*
 * Holds one OpenGL vertex buffer and an optional index buffer, and draws them with an interleaved
 * float layout described by attribSizes. Buffer ids are created on the first draw call and are
 * zeroed by release, so the next draw creates them again. Arrays stored through setVertices and
 * setIndices take precedence over draw arguments. Stored arrays are uploaded only when their
 * buffer is created, while arrays passed as arguments are uploaded again on every call. Each draw
 * enables the attribute arrays and then disables them, and it unbinds its buffers before
 * returning.
 */
package mesh;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VertexBuffer {
   private float[] vertices;
   private short[] indices;
   private int vertexBuffer;
   private int indexBuffer;
   /**
    * Floats per attribute, in order. An attribute's position in the list is its attribute index.
    */
   private final List<Integer> attribSizes = new ArrayList<>();

   /**
    * genBuffers writes the new id into ids[0]. The index buffer is only created when indices are
    * given, so draw leaves indexBuffer at 0 for drawIndexed to fill in later.
    */
   private final void createBuffers(float[] vertices, short[] indices) {
      int[] ids = new int[]{0};
      Gl gl = Gl.INSTANCE;
      gl.genBuffers(1, ids);
      this.vertexBuffer = ids[0];
      this.uploadVertices(vertices);
      if (indices != null) {
         gl.genBuffers(1, ids);
         this.indexBuffer = ids[0];
         this.uploadIndices(indices);
      }

   }

   /**
    * The first pass sums the sizes into the stride and the second gives each attribute its running
    * offset, both multiplied by 4 bytes per float. Sizes [3, 2] give a 20-byte stride with offsets
    * of 0 and 12 bytes.
    */
   private final void setupAttributes() {
      int offset = 0;
      Iterator<Integer> iterator = this.attribSizes.iterator();

      int totalSize;
      for(totalSize = 0; iterator.hasNext(); totalSize += iterator.next()) {
      }

      iterator = this.attribSizes.iterator();

      int size;
      for(int index = 0; iterator.hasNext(); offset += size) {
         size = iterator.next();
         Gl gl = Gl.INSTANCE;
         gl.enableVertexAttribArray(index);
         gl.vertexAttribPointer(index, size, gl.floatType(), false, totalSize * 4, offset * 4);
         ++index;
      }

   }

   private final void uploadIndices(short[] indices) {
      Gl gl = Gl.INSTANCE;
      gl.bindBuffer(gl.elementArrayBuffer(), this.indexBuffer);
      // Two bytes per short. The buffer is bound first because bufferData writes to the bound
      // buffer.
      gl.bufferDataS(gl.elementArrayBuffer(), indices.length * 2, indices, gl.staticDraw());
   }

   private final void uploadVertices(float[] vertices) {
      Gl gl = Gl.INSTANCE;
      gl.bindBuffer(gl.arrayBuffer(), this.vertexBuffer);
      gl.bufferDataF(gl.arrayBuffer(), vertices.length * 4, vertices, gl.staticDraw());
   }

   /**
    * Zeroing the ids makes the next draw regenerate the buffers. OpenGL ignores id 0, so deleting
    * an index buffer that was never created does nothing.
    */
   public final void release() {
      Gl gl = Gl.INSTANCE;
      gl.deleteBuffers(1, new int[]{this.vertexBuffer});
      gl.deleteBuffers(1, new int[]{this.indexBuffer});
      this.vertexBuffer = 0;
      this.indexBuffer = 0;
   }

   /**
    * count is the number of vertices drawn as triangles. This throws when neither a stored nor a
    * passed vertex array exists.
    */
   public final void draw(float[] vertices, int count) {
      float[] ownVertices = this.vertices;
      if (ownVertices != null) {
         vertices = ownVertices;
      }

      if (vertices != null) {
         if (this.vertexBuffer == 0) {
            this.createBuffers(vertices, null);
         } else if (this.vertices == null) {
            this.uploadVertices(vertices);
         } else {
            Gl gl = Gl.INSTANCE;
            gl.bindBuffer(gl.arrayBuffer(), this.vertexBuffer);
         }

         this.setupAttributes();
         Gl gl = Gl.INSTANCE;
         gl.drawArrays(gl.triangles(), 0, count);
         int size = this.attribSizes.size();

         // Disables every attribute that setupAttributes enabled, so a later draw with a different
         // layout starts clean.
         for(int index = 0; index < size; ++index) {
            gl.disableVertexAttribArray(index);
         }

         gl.bindBuffer(gl.arrayBuffer(), 0);
      } else {
         throw new IllegalStateException("Required value was null.");
      }
   }

   /**
    * mode is the primitive type passed to drawElements. This throws when either the vertices or
    * the indices are missing from both the stored arrays and the arguments.
    */
   public final void drawIndexed(float[] vertices, short[] indices, int mode, int count) {
      float[] ownVertices = this.vertices;
      if (ownVertices != null) {
         vertices = ownVertices;
      }

      if (vertices != null) {
         short[] ownIndices = this.indices;
         if (ownIndices != null) {
            indices = ownIndices;
         }

         if (indices != null) {
            if (this.vertexBuffer == 0) {
               this.createBuffers(vertices, indices);
            } else {
               Gl bindGl;
               if (this.vertices == null) {
                  this.uploadVertices(vertices);
               } else {
                  bindGl = Gl.INSTANCE;
                  bindGl.bindBuffer(bindGl.arrayBuffer(), this.vertexBuffer);
               }

               // The buffer may have been created by draw, which makes no index buffer, so one is
               // generated here.
               if (this.indexBuffer == 0) {
                  int[] ids = new int[]{0};
                  bindGl = Gl.INSTANCE;
                  bindGl.genBuffers(1, ids);
                  this.indexBuffer = ids[0];
                  this.uploadIndices(indices);
               } else if (this.indices == null) {
                  this.uploadIndices(indices);
               } else {
                  bindGl = Gl.INSTANCE;
                  bindGl.bindBuffer(bindGl.elementArrayBuffer(), this.indexBuffer);
               }
            }

            // A negative count draws the whole index array. Six indices with count -1 draw 6.
            count = count < 0 ? indices.length : count;
            this.setupAttributes();
            Gl gl = Gl.INSTANCE;
            // The offset of 0 reads from the start of the bound element buffer. The unsigned short
            // type matches the shorts uploaded.
            gl.drawElements(mode, count, gl.unsignedShortType(), 0);
            int size = this.attribSizes.size();

            for(int index = 0; index < size; ++index) {
               gl.disableVertexAttribArray(index);
            }

            gl.bindBuffer(gl.arrayBuffer(), 0);
            gl.bindBuffer(gl.elementArrayBuffer(), 0);
         } else {
            throw new IllegalStateException("Required value was null.");
         }
      } else {
         throw new IllegalStateException("Required value was null.");
      }
   }

   // Default-argument entry point: a negative count (the default) draws the whole index array.
   public static void drawIndexed$default(VertexBuffer buffer, float[] vertices, short[] indices, int mode, int count, int mask, Object marker) {
      // Bit 8 marks count as not supplied.
      if ((mask & 8) != 0) {
         count = -1;
      }

      buffer.drawIndexed(vertices, indices, mode, count);
   }

   public final List<Integer> getAttribSizes() {
      return this.attribSizes;
   }

   public final void setVertices(float[] vertices) {
      this.vertices = vertices;
   }

   public final void setIndices(short[] indices) {
      this.indices = indices;
   }
}
