package app.upload

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor

import f2.a_2
import f2.i0_2
import f2.o0_2
import f2.r_2

import java.io.File
import java.io.FileNotFoundException

import v2.m0_2

object StagingUploader {
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun uploadImage(accessToken: a_2?, imageUri: Uri, callback: i0_2.b_2?): i0_2 =
        imageUri.path.let { imagePath ->
            if (m0_2.b0(imageUri) && imagePath != null) {
                // A null path skips this branch and falls through to the next check.
                val file = File(imagePath)
                return uploadFile(accessToken, file, callback)
            } else if (m0_2.Y(imageUri)) {
                val imageParcelDescriptor = i0_2.g_2(imageUri, "image/png")
                // Capacity 1, since the request carries only the "file" entry.
                val parameters = Bundle(1)
                parameters.putParcelable("file", imageParcelDescriptor)
                return i0_2(
                    accessToken, "me/staging_resources", parameters, o0_2.POST, callback,
                )
            } else {
                // Any Uri that passes neither check ends here, including one whose path is null.
                throw r_2("The image Uri must be either a file:// or content:// Uri")
            }
        }

    /**
     * ParcelFileDescriptor.open throws FileNotFoundException when the file cannot be opened, hence
     * the declaration.
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun uploadFile(accessToken: a_2?, file: File?, callback: i0_2.b_2?): i0_2 {
        // The file is opened read-only and handed over as a descriptor.
        val imageParcelDescriptor =
            i0_2.g_2(
                android.os.ParcelFileDescriptor.open(
                    file,
                    ParcelFileDescriptor.MODE_READ_ONLY,
                ), "image/png",
            )
        // Same "file" key and "me/staging_resources" POST as the second branch of uploadImage.
        val parameters = Bundle(1)
        parameters.putParcelable("file", imageParcelDescriptor)
        return i0_2(accessToken, "me/staging_resources", parameters, o0_2.POST, callback)
    }
}
