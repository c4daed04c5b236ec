/*
 * Helpers for taking a profile photo with the device camera and for turning image bytes into
 * Base64 text. openCamera checks the CAMERA permission and calls takePhoto only when that
 * permission is already granted. takePhoto has createImageFile make an empty JPEG under the app's
 * files directory and exposes it as a FileProvider content URI. It then launches the capture
 * intent with that URI as the output. The caller keeps the returned URI and reads the image once
 * its activity gets the result for requestCode.
 */
package app.profile2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.util.Base64OutputStream
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

class CameraUtil {

    /**
     * Being a companion, these functions are called on the class itself, with no CameraUtil
     * instance needed.
     */
    companion object ImageHelper {

        /**
         * Encode from inputStream to Base64
         */
        suspend fun convertToBase64(inputStream: InputStream): String {
            // Reading and encoding run on the IO dispatcher, so a caller on the main thread only
            // suspends and does not block.
            return withContext(Dispatchers.IO) {
                // The inner use block must close the Base64OutputStream before toString runs,
                // because closing flushes the last partial group and its padding; reading earlier
                // could lose the final characters. NO_WRAP keeps the whole result on one line.
                ByteArrayOutputStream().use { byteOutput ->
                    Base64OutputStream(byteOutput, Base64.NO_WRAP).use { base64Output ->
                        inputStream.copyTo(base64Output)
                    }
                    byteOutput.toString()
                }
            }

        }


        /**
         * Creates image file to take photo for climber profile
         */
        @Throws(IOException::class)
        fun createImageFile(activity: Activity): File? {
            // The timestamp is only a prefix, because createTempFile adds its own unique
            // characters, so two photos taken in the same second still get different files.
            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val imageFileName = "${timeStamp}_"

            val imageDirectory = File(activity.filesDir, "photos/climber")

            if( ! imageDirectory.exists()) {
                var wasSuccessful = imageDirectory.mkdirs()

                // If the directory cannot be created, the method returns null instead of throwing,
                // so callers must handle both a null result and an IOException.
                if(!wasSuccessful){
                    return null
                }
            }

            return File.createTempFile(
                imageFileName,
                ".jpg",
                imageDirectory
            )
        }

        /**
         * Open camera for taking profile photo and return the uri of the image file
         */
        fun takePhoto(activity: Activity, requestCode: Int): Uri? {

            Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
                // Ensure that there's a camera activity to handle the intent

                if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
                    // Create the File where the photo should go
                    val photoFile  =  try {
                        createImageFile(activity)
                    } catch (ex: IOException) {
                        // Error occurred while creating the File
                        Toast.makeText(activity, ex.message, Toast.LENGTH_SHORT).show()
                        null
                    }

                    // Without a file, nothing is launched and control falls through to the final
                    // return null.
                    photoFile?.also { file ->
                        val imageUri: Uri =
                            FileProvider.getUriForFile(
                                activity,
                                "com.sollevik.sollevik.fileprovider",
                                file)

                        // EXTRA_OUTPUT makes the camera app write the full-size image to this URI,
                        // so callers read the photo from the returned URI rather than from the
                        // result intent.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                        activity.startActivityForResult(takePictureIntent, requestCode)

                        return imageUri
                    }
                }
            }
            return null
        }

        /**
         * Checks for permissions or requests them in case they are not granted,
         * otherwise takes the photo
         */
        fun openCamera(activity: Activity, requestCode: Int): Uri? {

            val missingPermissions: MutableList<String> = mutableListOf()

            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.CAMERA
                ) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                missingPermissions.add(Manifest.permission.CAMERA)
            }

            // If permission is missing, the request uses its own fixed code rather than
            // requestCode and the camera is not opened, so null is returned. The caller must call
            // openCamera again after the permission is granted.
            if (missingPermissions.size > 0) {
                ActivityCompat.requestPermissions(
                    activity,
                    missingPermissions.toTypedArray(),
                    4
                )
            } else {
                return takePhoto(activity, requestCode)
            }

            return null
        }

    }

}
