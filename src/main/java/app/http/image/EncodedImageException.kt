/*
 * Runtime exception that carries the encoded image tied to the failure.
 */
package app.http.image

import com.facebook.imagepipeline.image.EncodedImage

public class EncodedImageException(
  message: String?,
  public val encodedImage: EncodedImage,
) : RuntimeException(message)
