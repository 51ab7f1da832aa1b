package app.http.image

import I3.h_2

/**
 * Carries the encoded image alongside the message so handlers can inspect it.
 */
public class EncodedImageException(
  message: String?,
  public val encodedImage: h_2,
) : RuntimeException(message)
