/*
 * Passes photo gallery actions to PhotoUploader and AppDatabase, and returns results through the
 * view or boolean callbacks.
 */
package app.photogallery

import app.api.service.PhotoUploader
import app.database.AppDatabase
import com.sollevik.sollevik.photogallery.ActivityPhotoGallery

class PhotoGalleryPresenter(private val view: ActivityPhotoGallery) {

	fun deletePhoto(photoId: Int, result: (Boolean) -> Unit) {
		PhotoUploader.deletePhoto(photoId, result)
	}

	fun showGallery(cragId: Int) {
		view.showPhotos(AppDatabase.photos.getPhotosByCrag(cragId))
	}

	fun setFrontPhoto(photoId: Int, cragId: Int, result: (Boolean) -> Unit) {
		// If the crag is missing locally, the result is false and the server is never contacted.
		AppDatabase.crags.getCragById(cragId)?.let {
			// On a non-null reply, the local row stores the new photo id and the server's
			// updatedAt.
			PhotoUploader.updateCragPhoto(photoId, it.serverId, it.updatedAt) { cragResult ->
				if (cragResult != null) {
					AppDatabase.crags.updateRow(cragId, mapOf("FrontPagePhotoId" to photoId.toString(), "UpdatedAt" to cragResult.updatedAt.toString()))
					result(true)
				} else {
					result(false)
				}
			}
		} ?: result(false)
	}


}
