/*
 * Subclasses FileProvider with no overrides, so it behaves exactly as FileProvider.
 */
package com.seltalia.joypark.utils

import androidx.core.content.FileProvider

class GDTFileProvider : FileProvider() {
}
