package rs.lib.android.bitmap;

import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class TextureUtil {
   private TextureUtil() {
   }

   /**
    * Reads the image's width and height without decoding its pixels.
    */
   public static int[] readImageSize(InputStream stream) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // With this flag, decodeStream returns no bitmap and only fills outWidth and outHeight.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(stream, null, options);
      // If the stream holds no decodable image, both values stay -1. The stream is read but left
      // open.
      return new int[]{options.outWidth, options.outHeight};
   }
}
