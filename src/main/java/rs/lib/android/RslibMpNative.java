/*
 * Declares the JNI methods that the native library rslibMp implements, behind one singleton
 * instance. loadLibrary has to succeed before any native method is called; a call made after a
 * failed load throws UnsatisfiedLinkError. The methods fall into four groups: uploading float or
 * short arrays into GL buffers, editing image pixels held in byte arrays, loading images from an
 * asset, memory or a path, and driving skeletons, which are addressed by int id and rendered
 * through an MpPixiRenderer. Most of them implement NativeApi, so callers can go through that
 * interface.
 */
package rs.lib.android;

import android.content.res.AssetManager;

import app.support.AppLog;
import app.support.NativeApi;

import rs.lib.mp.pixi.MpPixiRenderer;

public final class RslibMpNative implements NativeApi {
   public static final RslibMpNative INSTANCE = new RslibMpNative();

   private RslibMpNative() {
   }

   /**
    * Returns false and logs the error instead of throwing, which lets the caller carry on without
    * the native library.
    */
   public final boolean loadLibrary() {
      boolean loaded;
      try {
         System.loadLibrary("rslibMp");
         loaded = true;
      } catch (UnsatisfiedLinkError e) {
         AppLog.logSevere("rslibMp: " + e.getMessage());
         loaded = false;
      }

      return loaded;
   }

   /**
    * Takes size as a long, next to the data array and the usage flag.
    */
   public final native void glBufferDataF(int target, long size, float[] data, int usage);

   public final native void glBufferDataS(int target, long size, short[] data, int usage);

   @Override
   public native void imgBlend(byte[] target, byte[] source, int[] size, int mode);

   @Override
   public native void imgCopyChannel(byte[] target, byte[] source, int width, int sourceChannel, int targetChannel);

   @Override
   public native void imgGaussianBlur(byte[] pixels, int[] size, int radius, int channels);

   @Override
   public native void imgInvert(byte[] pixels);

   @Override
   public native byte[] imgResize(byte[] pixels, int[] size, int width, int height, int channels, boolean smooth);

   @Override
   public native void imgSetTransparentColor(byte[] pixels, int channels, long color);

   public final native byte[] loadFromAsset(AssetManager assets, String path, int[] size);

   @Override
   public native byte[] loadFromMemory(byte[] bytes, int[] size);

   @Override
   public native byte[] loadFromPath(String path, int[] size);

   public native void onTextureLoad(int textureId, int width, int height, int format);

   @Override
   public native int spineFreeSkeleton(int skeletonId);

   @Override
   public native void spineGetBounds(int skeletonId, float[] bounds);

   /**
    * Takes the renderer, the asset URL and the atlas and data bytes for the skeleton with the
    * given id.
    */
   @Override
   public native int spineLoadSkeleton(int skeletonId, MpPixiRenderer renderer, String assetUrl, byte[] atlasBytes, byte[] data);

   @Override
   public native void spinePause(int skeletonId);

   @Override
   public native void spinePlay(int skeletonId);

   @Override
   public native int spineRenderSkeleton(int skeletonId);

   @Override
   public native void spineSetAnimation(int skeletonId, int track, String name, float mix, float timeScale, boolean loop, boolean add);

   @Override
   public native void spineSetAttachment(int skeletonId, String slotName, String value);

   @Override
   public native void spineSetColor(int skeletonId, float[] light, float[] dark);

   @Override
   public native void spineSetColorForSlot(int skeletonId, String slotName, float[] light, float[] dark);

   @Override
   public native void spineSetDefaultMix(int skeletonId, float duration);

   @Override
   public native void spineSetEmptyAnimation(int skeletonId, int track, boolean add, float mixDuration);

   @Override
   public native void spineSetMix(int skeletonId, String from, String to, float duration);
}
