/*
 * Uploads crag photos and keeps their local files and rows in step, and also sends crag cover
 * photo and photo deletion requests to the server. uploadPhoto drives the upload path: it can copy
 * the picked image into a temp file from createPhotoUri, then shrink and rewrite it with
 * downscaleImage, and wrap it into multipart parts with createPhotoPart and createTextBody. It
 * then posts the parts and records a local photo row once the server accepts them. downscaleImage
 * uses getRotationDegrees and rotateBitmap to turn the shrunk bitmap upright before writing it
 * back over the same uri. Network results reach callers only through the given callback or lambda.
 */
package app.api.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import app.database.ApiClient
import app.database.AppDatabase
import app.grade.MapHelpers.toByteArray
import app.grade.RxSchedulers
import com.sollevik.sollevik.MyApplication
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.Photo
import com.sollevik.sollevik.models.gson.CragWrapper
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import timber.log.Timber

object PhotoUploader {

    interface UploadCallback {
        fun onPhotoUploaded(photo: Photo?)
    }

    /**
     * This handles uploading the photo asynchronously and calls the result callback
     * once completed.
     */
    @JvmStatic
    fun uploadPhoto(
            contentUri: Uri,
            caption: String,
            localCragId: Int,
            serverCragId: Int,
            copyToAppStorage: Boolean,
            callbacks: UploadCallback) {

        // When no copy is made, the later downscale writes back over the caller's own contentUri.
        var newUri = contentUri

        // Copying first means the downscale and the stored photo row both refer to the app-owned
        // file rather than the source uri.
        if (copyToAppStorage) {
            newUri = createPhotoUri(localCragId, MyApplication.getInstance())
            copyStream(contentUri, newUri)
        }

        downscaleImage(newUri)

        // filePart can be null when the resolver gives no content type or no stream for newUri.
        val filePart = createPhotoPart(newUri)
        val nameBody = createTextBody(caption)

        ApiClient.getDefaultService()
                .postCragPhoto(serverCragId, filePart, nameBody)
                .compose(RxSchedulers.applyCompletableSchedulers())
                .subscribe({
                    Timber.i("Photo uploaded")
                    // The local row is stored only after the server call completes, and it keeps
                    // newUri, so it points at the downscaled file; this row is what the callback
                    // receives.
                    val result = AppDatabase.photos.insertPhoto(localCragId, caption, newUri)

                    callbacks.onPhotoUploaded(result)
                }, {
                    Timber.e(it, "Photo upload failed")
                    // Every failure reaches the callback as a null photo, so callers cannot tell
                    // error kinds apart.
                    callbacks.onPhotoUploaded(null)
                })
    }

    /**
     * Makes the photo the crag's front page photo on the server asynchronously and calls the
     * callback once completed
     */
    fun updateCragPhoto(photoId: Int, cragServerId: Int, updatedAt: Int, result: (Crag?) -> Unit) {
        // Emits the crag from the server's wrapper on success and null on any error; nothing local
        // is changed here.
        ApiClient.getDefaultService()
                .updateCragPhoto(cragServerId, photoId, updatedAt)
                .compose(RxSchedulers.applySingleSchedulers<CragWrapper>())
                .subscribe({ wrapper ->
                    result.invoke(wrapper.crag)
                }) { throwable -> result.invoke(null) }
    }


    /**
     * This method creates a new temporary photo file in app storage
     *
     * @return the content uri of the new file
     */
    fun createPhotoUri(climberId: Int, context: Context): Uri {

        val path = context.filesDir
        // Files go under filesDir/photos/<id>, and the directories are created on first use; the
        // id is whatever the caller passes.
        val dirPath = File(path, "photos/$climberId")

        if (!dirPath.exists()) {
            dirPath.mkdirs()
        }

        val storageDir = dirPath
        // createTempFile puts a unique part between prefix and suffix, e.g. photo123456.jpg, so
        // repeated calls get separate files.
        val image = File.createTempFile(
                "photo",          /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        )

        // The authority string must match a FileProvider declared for this app, or getUriForFile
        // throws.
        return FileProvider.getUriForFile(
                context,
                "com.sollevik.sollevik.fileprovider",
                image)
    }

    /**
     * This deletes a photo from the server, and calls the result
     * once complete.
     */
    fun deletePhoto(localPhotoId: Int, result: (Boolean) -> Unit) {
        // Without a server id no request is sent and the result is false.
        val serverPhotoId = AppDatabase.photos.findServerIdById(localPhotoId)

        if (serverPhotoId == null) {
            result.invoke(false)
            return
        }

        ApiClient.getDefaultService()
                .deletePhoto(serverPhotoId)
                .compose(RxSchedulers.applyCompletableSchedulers())
                .subscribe({
                    // The local row is removed only after the server confirms the deletion, so a
                    // failed request leaves the row in place.
                    AppDatabase.photos.deleteRow(localPhotoId)
                    result.invoke(true)
                }) { e -> result.invoke(false) }

    }

    fun getRotationDegrees(uri: Uri): Int {

        val context = MyApplication.getInstance().baseContext
        // The path is built by appending the uri's path to filesDir; a file that cannot be read as
        // EXIF yields 0 degrees.
        val filePath = "${context.filesDir.path}/${uri.path}"
        var exif: ExifInterface? = null
        try {
            exif = ExifInterface(filePath)
        } catch (e: IOException) {
            Timber.e(e)
            return 0
        }

        // EXIF orientation tag, defaulting to "normal" (1)
        val or = exif!!.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        // Only the three plain rotation tags map to angles, e.g. ROTATE_270 gives 270; mirrored,
        // missing or unknown orientations give 0.
        return when (or) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }


    fun copyStream(inputUri: Uri, outputUri: Uri) {
        val context = MyApplication.getInstance()
        // A uri that opens no input stream leaves the target untouched; use closes both streams
        // even if copying throws.
        val inputStream = context.contentResolver.openInputStream(inputUri) ?: return
        inputStream.use { input ->
            context.contentResolver.openOutputStream(outputUri)?.use {
                input.copyTo(it)
            }
        }
    }

    fun createPhotoPart(fileUri: Uri): MultipartBody.Part? {
        val application = MyApplication.getInstance()
        val resolver = application.contentResolver
        // An unknown content type or an unopenable stream yields null; otherwise the whole file is
        // read into memory for the request body.
        val contentType = resolver.getType(fileUri) ?: return null

        try {
            val contentStream = resolver.openInputStream(fileUri) ?: return null
            val requestBody = RequestBody.create(MediaType.parse(contentType), contentStream.toByteArray())
            // The file name takes the MIME subtype, so image/jpeg becomes photo.jpeg under the
            // form field photo.
            val extension = ".${contentType.substringAfterLast("/")}"
            return MultipartBody.Part.createFormData("photo", "photo$extension", requestBody)
        } catch (e: FileNotFoundException) {
            Timber.e(e)
        }

        return null
    }

    fun createTextBody(text: String): RequestBody {
        // Sent as a multipart form text part; uploadPhoto uses it for the caption.
        return RequestBody.create(MultipartBody.FORM, text)
    }

    fun rotateBitmap(bitmap: Bitmap, degree: Int): Bitmap {

        // Zero returns the same bitmap instance; other angles produce a new filtered bitmap of the
        // whole rotated image.
        if (degree == 0)
            return bitmap

        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())

        return Bitmap.createBitmap(
                bitmap,
                0, 0,
                bitmap.width, bitmap.height,
                matrix, true
        )
    }

    /**
     * Many modern cameras will produce images much larger than the api database needs to
     * save, web can display, and bandwidth can handle in a reasonable amount of time, so photos
     * are down scaled to @maxImageDimension longest side before they are uploaded
     */
    fun downscaleImage(uri: Uri) {
        val application = MyApplication.getInstance()
        val cr = application.contentResolver

        // Get bitmap from URI
        var loadedBitmap: Bitmap? = null
        try {
            // A missing file is logged and handled like an undecodable image: the method returns
            // without changing anything.
            loadedBitmap = BitmapFactory.decodeStream(cr.openInputStream(uri))
        } catch (e: FileNotFoundException) {
            Timber.e(e)
        }

        if (loadedBitmap == null)
            return

        val maxImageDimension = 2048

        // Scale down bitmap
        if (loadedBitmap.width > maxImageDimension || loadedBitmap.height > maxImageDimension) {

            val width: Int
            val height: Int
            // The longer side becomes 2048 and the other is divided by the same ratio, e.g.
            // 4000x3000 gives ratio 1.953125 and 2048x1536; a square becomes 2048x2048; toInt
            // truncates.
            if (loadedBitmap.width > loadedBitmap.height) {
                val ratio = loadedBitmap.width.toFloat() / maxImageDimension
                width = maxImageDimension
                height = (loadedBitmap.height.toFloat() / ratio).toInt()
            } else if (loadedBitmap.height > loadedBitmap.width) {
                val ratio = loadedBitmap.height.toFloat() / maxImageDimension
                width = (loadedBitmap.width.toFloat() / ratio).toInt()
                height = maxImageDimension
            } else {
                width = maxImageDimension
                height = maxImageDimension
            }

            val scaledBitmap = Bitmap.createScaledBitmap(loadedBitmap, width, height, true)

            // Bitmap.compress writes no EXIF orientation, so the turn is put into the pixels
            // before the file is overwritten.
            val rotation = getRotationDegrees(uri)
            val rotatedBitmap = rotateBitmap(scaledBitmap, rotation)

            // The result overwrites the source uri as JPEG at quality 100; images no larger than
            // 2048 on both sides are left untouched.
            val os: OutputStream? = cr.openOutputStream(uri)

            if (os != null) {
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
                // close outputstream
                os.close()
            }
        }
    }
}
