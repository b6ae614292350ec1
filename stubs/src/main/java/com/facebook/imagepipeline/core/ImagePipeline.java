// Stand-in for Fresco's image pipeline: reads the request's URI (http, https, file) and decodes it
// with BitmapFactory. Resize options are not applied.
package com.facebook.imagepipeline.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImagePipeline {
  public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest imageRequest, Object callerContext) {
    return new DataSource<>(() -> {
      try (InputStream in = new URL(imageRequest.getSourceUri().toString()).openStream()) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) throw new IOException("not an image: " + imageRequest.getSourceUri());
        return CloseableReference.of(new CloseableImage(bitmap));
      }
    });
  }
}
