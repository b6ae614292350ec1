// Stand-in for Fresco, React Native's image library (the published one needs Android-only native
// code): its image pipeline fetches an image for real and decodes it with BitmapFactory.
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.core.ImagePipeline;

public class Fresco {
  private static final ImagePipeline sImagePipeline = new ImagePipeline();

  public static ImagePipeline getImagePipeline() {
    return sImagePipeline;
  }
}
