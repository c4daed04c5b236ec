/*
 * Shows the photos of a topo in a horizontal list backed by the activity-scoped TopoViewModel, and
 * lets the user add photos from the camera or the gallery, preview them, delete them and reorder
 * them by dragging. Adding a photo goes from the add button to showPickDialog, then through a
 * permission check (request codes 1 and 2), then to captureImage or pickFromGallery (activity
 * results 3 and 4), and ends in onActivityResult, which calls addTopoPhoto or copyImageAndAdd.
 * pendingImageUri carries the camera's target file from captureImage over to onActivityResult.
 * Every add, delete and swap is applied to both the view model and the adapter, so that their
 * lists keep the same indexes.
 */
package com.sollevik.sollevik.topomaker.topophotos

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.crag.ViewIds
import app.crag.topos.PhotoMoveCallback
import app.crag.topos.TopoPhotoAdapter
import app.crag.topos.TopoViewModel
import app.grade.MapHelpers
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.Topo
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import java.io.File
import java.io.IOException

class FragmentTopoPhotos : Fragment() {
    /**
     * Assigned in onViewCreated; addTopoPhoto and the delete action use it, so they must not run
     * before the view has been created.
     */
    private lateinit var photosAdapter: TopoPhotoAdapter
    /**
     * Content URI of the private file that the camera writes into; onActivityResult reads it for
     * request code 3. copyImageAndAdd also overwrites it.
     */
    private var pendingImageUri: Uri? = null

    /**
     * Shared with the host activity, so the photo list outlives this fragment's view.
     */
    private val viewModel: TopoViewModel by activityViewModels()

    /**
     * The request codes here match the ones passed to requestPermissions in showPickDialog.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> { // camera permission handling from showPickDialog
                // CAMERA is pre-set to denied, so a result that omits CAMERA (for example an
                // empty array from a cancelled request) shows the denied message.
                val permissionResults = hashMapOf(
                    Manifest.permission.CAMERA to PackageManager.PERMISSION_DENIED,
                )
                // Pairs each requested permission with its result by position and overwrites the
                // denied default.
                permissions.indices.forEach {
                    permissionResults[permissions[it]] = grantResults[it]
                }
                if (permissionResults[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED) {
                    captureImage()
                } else {
                    Toast.makeText(requireContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show()
                }
            }
            // Only the first result is checked, because showPickDialog requests
            // READ_EXTERNAL_STORAGE alone; a denial here shows no message.
            2 -> { // read storage permission handling from showPickDialog
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickFromGallery()
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(ViewIds.add_button).setOnClickListener {
            showPickDialog()
        }

        // Shows the full-size image in a transparent dialog, decoded at screen width by 400dp
        // tall. At density 2.0 the height is (800 + 0.5).toInt() = 800 px.
        val previewDialogAction: (Topo) -> Unit = { topo: Topo ->
            val builder = AlertDialog.Builder(requireContext(), R.style.TransparentDialog)
            val layout = layoutInflater.inflate(R.layout.drawee_view, null)
            val photo = layout.findViewById<SimpleDraweeView>(R.id.image)
            val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(topo.hugeUrl))
                .setResizeOptions(ResizeOptions(photo.getResources().getDisplayMetrics().widthPixels,
                        (400 * photo.getResources().getDisplayMetrics().density + 0.5f).toInt()))
                .build()
            photo.controller = Fresco.newDraweeControllerBuilder()
                .setOldController(photo.controller)
                .setImageRequest(request)
                .build()
            builder.setView(layout)
            builder.show()
        }

        // Builds the confirmation text and adds a plural note when routes are drawn on this photo.
        // With 3 routes, the note uses the plural form for 3.
        val deleteAction: (Int, Topo) -> Unit = { index: Int, topo: Topo ->
            val removeTopoMessage = getString(R.string.delete_image)
            val sb = StringBuilder(removeTopoMessage)
            val topoItemCount = viewModel.getTopoItemCount(topo.id)
            if (topoItemCount > 0) {
                sb.append(" ${resources.getQuantityString(R.plurals.has_x_routes_drawn, topoItemCount, topoItemCount)}")
            }
            MapHelpers.showConfirmDialog(requireContext(), sb.toString(), getString(R.string.delete), R.color.ascentRedpoint, {
                // Only a topo with id 0 and a content URI has its underlying file removed through
                // the content resolver; any other topo is only marked as deleted.
                if (topo.id == 0 && topo.contentUri != null) {
                    requireContext().contentResolver.delete(Uri.parse(topo.contentUri), null, null)
                }
                // The view model is updated first, with the same index, so that it and the adapter
                // stay aligned.
                viewModel.markDeleted(index)
                photosAdapter.removeTopo(index)
            })
        }

        // The adapter is seeded with the current value of viewModel.topos; later changes reach it
        // only through the calls in this fragment.
        photosAdapter = TopoPhotoAdapter(requireContext(), viewModel.topos.value, previewDialogAction, deleteAction)
        val recycler = requireView().findViewById<RecyclerView>(ViewIds.recycler)
        recycler.layoutManager = LinearLayoutManager(recycler.context, LinearLayoutManager.HORIZONTAL, false)
        recycler.adapter = photosAdapter

        // Each drag move in the adapter is mirrored as a swap in the view model, so that saved
        // order matches displayed order.
        val ith = ItemTouchHelper(PhotoMoveCallback(photosAdapter) { position1, position2 ->
            viewModel.swapTopos(position1, position2)
        })
        ith.attachToRecyclerView(recycler)
    }

    // adds a stored photo to the view model and the list, then scrolls to it
    fun addTopoPhoto(uri: Uri) {
        // The view model records the URI. The adapter gets a fresh Topo that has only contentUri
        // set, so its id stays at the Topo default.
        viewModel.addPhoto(uri)
        val topo = Topo().apply { contentUri = uri.toString() }
        photosAdapter.addTopo(topo)
        val recycler = requireView().findViewById<RecyclerView>(ViewIds.recycler)
        // Scrolls to the new last item. If the adapter is missing, the fallback count of 1 gives
        // position 0.
        recycler.smoothScrollToPosition((recycler.adapter?.itemCount ?: 1) - 1)
    }

    /**
     * Creates an image file for camera to capture into
     *
     * @return file
     * @throws IOException if the file can't be created
     */
    @Throws(IOException::class)
    fun createImageFile() : File {
        // save to internal storage under the crag's folder
        val storageDir = File(requireContext().filesDir, "photos/${viewModel.cragId.toString()}")
        // Creates the crag folder under filesDir when it does not exist yet, so that
        // createTempFile has a directory to write into.
        if (!(storageDir?.exists() ?: true)) {
            storageDir?.mkdirs()
        }
        // eg TOPO_18789384040506070.jpg
        return File.createTempFile("TOPO_", ".jpg", storageDir)
    }

    /**
     * Does nothing unless some installed app can handle ACTION_IMAGE_CAPTURE and the fragment has
     * an activity.
     */
    fun captureImage() {
        val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        activity?.packageManager?.also {
            pictureIntent.resolveActivity(it)?.also {
                // Create the File where the photo should go
                val tempFile = try {
                    createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    Toast.makeText(requireContext(), ex.message, Toast.LENGTH_SHORT).show()
                    // A null here skips the launch, so no camera is opened without a target file.
                    null
                }
                // Continue only if the File was successfully created
                tempFile?.also { tf ->
                    pendingImageUri = FileProvider.getUriForFile(requireContext(), "com.sollevik.sollevik.fileprovider", tf)
                    pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingImageUri)
                    // The camera writes straight into the file; request code 3 is handled in
                    // onActivityResult.
                    startActivityForResult(pictureIntent, 3)
                }
            }
        }
    }

    /**
     * Copies a gallery image into a new private file and adds that copy, so the topo does not
     * depend on the gallery entry. "image/jpeg" and "image/png" match the regex; "image/gif" or an
     * unknown type shows the only_jpeg_png toast.
     */
    fun copyImageAndAdd(context: Context, uri: Uri) {
        val mimeType = context.contentResolver.getType(uri)
        if (mimeType != null && Regex("jpeg|png").containsMatchIn(mimeType)) {
            val loc = try {
                createImageFile()
            } catch (ioex: IOException) {
                Toast.makeText(requireContext(), ioex.message, Toast.LENGTH_SHORT).show()
                null
            }
            // A failed createImageFile leaves pendingImageUri null, which replaces any earlier
            // value.
            pendingImageUri = loc?.let {
                FileProvider.getUriForFile(requireContext(), "com.sollevik.sollevik.fileprovider", it)
            }
            // If createImageFile failed, pendingImageUri is null, so nothing is copied or added.
            pendingImageUri?.let { target ->
                context.contentResolver.openInputStream(uri)?.use { inp ->
                    context.contentResolver.openOutputStream(target)?.use { out ->
                        inp.copyTo(out)
                    }
                }
                // The photo is added even if either stream could not be opened and nothing was
                // copied.
                addTopoPhoto(target)
            }
        } else {
            Toast.makeText(context, R.string.only_jpeg_png, Toast.LENGTH_LONG).show()
        }

    }

    /**
     * The request codes listed below are shared with onRequestPermissionsResult and
     * onActivityResult.
     */
    fun showPickDialog() {
        // 1 camera permission
        // 2 read storage permission
        // 3 process result from camera
        // 4 process result from gallery
        val onOptionSelected = { context: Context ->
            val optionsView = AlertDialog.Builder(context)
            optionsView.setTitle(this.getString(R.string.pick_image_from))
            val options = arrayOf(this.getString(R.string.camera), this.getString(R.string.gallery))
            optionsView.setItems(options) { _, index ->
                when (index) {
                    // Index 0 is the camera entry, the first item in options.
                    0 -> {
                        // check whether permission to use the camera is granted and capture the image if yes
                        val requiredPermission = arrayOf(Manifest.permission.CAMERA)
                        // Without permission, the flow continues in onRequestPermissionsResult
                        // with code 1.
                        if (ContextCompat.checkSelfPermission(context, requiredPermission[0]) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(requiredPermission, 1)
                        } else {
                            captureImage()
                        }
                    }
                    // Index 1 is the gallery entry.
                    1 -> {
                        // check whether permission to access storage is granted and pick the image if yes
                        val requiredPermission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                        if (ContextCompat.checkSelfPermission(context, requiredPermission[0]) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(requiredPermission, 2)
                        } else {
                            pickFromGallery()
                        }
                    }
                }
            }
            val ad = optionsView.create()
            ad.show()
        }
        // The dialog is shown only while the fragment is attached; otherwise the tap is ignored.
        val context = this.context
        if (context != null) {
            onOptionSelected(context)
        }
    }

    fun pickFromGallery() {
        val openGalleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Limits the picker to JPEG and PNG where EXTRA_MIME_TYPES is supported; copyImageAndAdd
        // still checks the type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            openGalleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, listOf("image/jpeg", "image/png").toTypedArray())
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // With multiple selection, results can come back in clipData instead of data.data.
            openGalleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        startActivityForResult(openGalleryIntent, 4)
    }

    /**
     * Adds the camera photo, or copies the images from the content URIs provided by the gallery and adds them
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results, and results that arrive after the fragment has detached,
        // are ignored.
        if (resultCode != Activity.RESULT_OK) return
        val context = context ?: return
        when (requestCode) {
            3 -> {
                // No copy is needed, because the camera already wrote into the private file behind
                // pendingImageUri.
                pendingImageUri?.let { addTopoPhoto(it) }
            }
            4 -> {
                // this can be a single image provided as getData or multiple images provide by clipData.getItemAt(x).uri
                if (data?.data != null) {
                    // A single pick takes precedence; clipData is read only when data.data is
                    // null.
                    copyImageAndAdd(context, data.data!!)
                } else {
                    // if no single image put in data.data look in clipData for a list of image Uris
                    if (data?.clipData != null) {
                        // Each selected image is copied and added in selection order; items
                        // without a URI are skipped.
                        for (i in 0 until data.clipData!!.itemCount) {
                            val item = data.clipData?.getItemAt(i)
                            if (item?.uri != null) {
                                copyImageAndAdd(context, item.uri)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // onViewCreated looks up ViewIds.add_button and ViewIds.recycler in this inflated layout.
        return inflater.inflate(R.layout.fragment_topo_photos, container, false)
    }

}
