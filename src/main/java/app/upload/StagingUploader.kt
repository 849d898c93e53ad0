package app.upload

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor

import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.internal.Utility

import java.io.File
import java.io.FileNotFoundException

object StagingUploader {
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun uploadImage(accessToken: AccessToken?, imageUri: Uri, callback: GraphRequest.Callback?): GraphRequest =
        imageUri.path.let { imagePath ->
            if (Utility.isFileUri(imageUri) && imagePath != null) {
                // The URI's path is used directly as the filesystem path of the image.
                val file = File(imagePath)
                return uploadFile(accessToken, file, callback)
            } else if (Utility.isContentUri(imageUri)) {
                val imageParcelDescriptor = GraphRequest.ParcelableResourceWithMimeType(imageUri, "image/png")
                val parameters = Bundle(1)
                parameters.putParcelable("file", imageParcelDescriptor)
                return GraphRequest(
                    accessToken, "me/staging_resources", parameters, HttpMethod.POST, callback,
                )
            } else {
                throw FacebookException("The image Uri must be either a file:// or content:// Uri")
            }
        }

    /**
     * ParcelFileDescriptor.open throws FileNotFoundException when the file cannot be opened; it
     * propagates to the caller, including through uploadImage.
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun uploadFile(accessToken: AccessToken?, file: File?, callback: GraphRequest.Callback?): GraphRequest {
        // The file is opened read-only and handed over as a descriptor.
        val imageParcelDescriptor =
            GraphRequest.ParcelableResourceWithMimeType(
                ParcelFileDescriptor.open(
                    file,
                    ParcelFileDescriptor.MODE_READ_ONLY,
                ), "image/png",
            )
        val parameters = Bundle(1)
        parameters.putParcelable("file", imageParcelDescriptor)
        return GraphRequest(accessToken, "me/staging_resources", parameters, HttpMethod.POST, callback)
    }
}
