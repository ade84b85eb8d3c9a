/*
 * Writes the listed files into one flat zip archive.
 */
package ru.lornera.android.utils.android

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object FileUtils {

    /**
     * Packs the files (paths) into zipFile, each under its own name.
     */
    @Throws(IOException::class)
    fun zip(files: List<String>, zipFile: String) {
        // use closes the archive even if a read throws.
        ZipOutputStream(FileOutputStream(zipFile)).use { out ->
            for (path in files) {
                val file = File(path)
                // The directory part is dropped, so equal names in two paths throw a
                // duplicate-entry ZipException.
                out.putNextEntry(ZipEntry(file.name))
                FileInputStream(file).use { it.copyTo(out) }
                out.closeEntry()
            }
        }
    }
}
