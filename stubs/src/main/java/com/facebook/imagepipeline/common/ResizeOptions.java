// Stand-in for Fresco's ResizeOptions (a type only here: no caller sets one).
package com.facebook.imagepipeline.common;

public class ResizeOptions {
}
