package com.syrovio.sketch_board

import android.content.Context
import android.net.Uri

class FileUtils {

    /**
     * The delegate only hands in file: URIs of the output files in cacheDir, whose path is the file.
     */
    fun getPathFromUri(context: Context, uri: Uri): String {
        return uri.path!!
    }
}
