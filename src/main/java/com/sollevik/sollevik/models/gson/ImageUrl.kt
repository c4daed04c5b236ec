package com.sollevik.sollevik.models.gson

/**
 * One rendition of a photo, as found under the photo's "styles" map, e.g. {"small": {"url": ...}}.
 */
data class ImageUrl(val url: String?)
