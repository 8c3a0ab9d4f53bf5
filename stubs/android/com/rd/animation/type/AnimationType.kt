// Stand-in for PageIndicatorView's animation types (not served by Maven Central); the stand-in
// indicator draws every type the same way.
package com.rd.animation.type

/**
 * Only THIN_WORM exists here; the library defines several more types.
 */
enum class AnimationType { THIN_WORM }
