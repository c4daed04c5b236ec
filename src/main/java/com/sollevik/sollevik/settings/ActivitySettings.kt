/*
 * Binds the edit-profile layout to a ProfileViewModel and edits its climber LiveData in place.
 * Each dialog changes a field of the current climber and assigns it back, so the bound views
 * refresh. Nothing reaches the server until the toolbar's done action calls saveClimber, whose
 * outcome arrives through saveState as a toast. Photos take a longer path: takePhoto opens the
 * camera into a file, a permission grant retries it, and onActivityResult reads the file back,
 * gives its base64 to the view model for the next save and shows the picture at once.
 */
package com.sollevik.sollevik.settings

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.grade.GradeTable
import app.profile2.CameraUtil
import app.profile2.ProfileViewModel
import app.ui.binding.EditProfileBinding
import com.facebook.drawee.view.SimpleDraweeView
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.GradeSystem
import com.sollevik.sollevik.utilities.DrawerActivity
import kotlinx.coroutines.launch

/**
 * The climber's settings: name, email, home town, gender, disciplines, grading systems, public
 * profile, password and the profile and background photos, saved to the server with the toolbar
 * action.
 */
class ActivitySettings : DrawerActivity() {

    /**
     * viewModels() keeps the same view model across configuration changes, so unsaved edits
     * survive a rotation.
     */
    private val viewModel: ProfileViewModel by viewModels()

    private lateinit var binding: EditProfileBinding

    /**
     * The file the camera writes to, and which photo it is for (request code 1 profile, 2
     * background).
     */
    private var photoUri: Uri? = null
    /**
     * Remembered so that a photo taken after the permission prompt still goes to the right image.
     */
    private var photoRequestCode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings)
        // Needed so the layout's LiveData expressions update the views.
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)
        title = getString(R.string.settings)

        viewModel.photoUrl.observe(this, Observer { url ->
            if (url != null) findViewById<SimpleDraweeView>(R.id.profile_image).setImageURI(url)
        })
        viewModel.backgroundUrl.observe(this, Observer { url ->
            if (url != null) findViewById<SimpleDraweeView>(R.id.background_image).setImageURI(url)
        })
        viewModel.saveState.observe(this, Observer { state ->
            when (state) {
                ProfileViewModel.SubmitState.SUCCESS ->
                    Toast.makeText(this, R.string.profile_saved, Toast.LENGTH_SHORT).show()
                ProfileViewModel.SubmitState.REJECTED ->
                    Toast.makeText(this, viewModel.errorMessage.ifEmpty { getString(R.string.something_went_wrong) }, Toast.LENGTH_LONG).show()
                else -> {}
            }
        })

        findViewById<android.view.View>(R.id.gender).setOnClickListener { chooseGender() }
        findViewById<android.view.View>(R.id.genres).setOnClickListener { chooseDisciplines() }
        // Loaded before any of the grading system dialogs below asks for its list.
        GradeTable.loadGradeTables()
        findViewById<android.view.View>(R.id.grading_system_boulder).setOnClickListener {
            // The lambda names the climber field that the chosen system is written to.
            chooseGradingSystem(R.string.boulder, GradeTable.getBoulderSystems()) { climber, name -> climber.gradingSystemBoulder = name }
        }
        findViewById<android.view.View>(R.id.grading_system_sport).setOnClickListener {
            chooseGradingSystem(R.string.sport, GradeTable.getSportSystems()) { climber, name -> climber.gradingSystemSport = name }
        }
        findViewById<android.view.View>(R.id.grading_system_trad).setOnClickListener {
            chooseGradingSystem(R.string.trad, GradeTable.getTradSystems()) { climber, name -> climber.gradingSystemTrad = name }
        }
        findViewById<android.view.View>(R.id.profile_camera).setOnClickListener { takePhoto(1) }
        findViewById<android.view.View>(R.id.background_camera).setOnClickListener { takePhoto(2) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_settings, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_done) {
            // Only this action sends the climber; the dialogs just set the view model's climber.
            viewModel.saveClimber()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun chooseGender() {
        // Values and labels share indices, so the localized label is shown and the fixed value is
        // stored. Example: picking the second label stores female. With no climber loaded, the
        // choice is dropped.
        val values = arrayOf("male", "female", "other")
        val labels = arrayOf(getString(R.string.gender_male), getString(R.string.gender_female), getString(R.string.gender_other))
        AlertDialog.Builder(this)
            .setTitle(R.string.gender_title)
            .setItems(labels) { _, which ->
                viewModel.climber.value?.let {
                    it.sex = values[which]
                    viewModel.climber.value = it
                }
            }
            .show()
    }

    private fun chooseDisciplines() {
        // Without a climber, the dialog does not open.
        val climber = viewModel.climber.value ?: return
        // The boxes start from the climber's flags. Ticks only change this array until OK copies
        // it back, so cancel discards them.
        val checked = booleanArrayOf(climber.isBoulders, climber.isSport, climber.isTrad)
        AlertDialog.Builder(this)
            .setTitle(R.string.genres_title)
            .setMultiChoiceItems(arrayOf(getString(R.string.boulder), getString(R.string.sport), getString(R.string.trad)), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(R.string.ok) { _, _ ->
                climber.isBoulders = checked[0]
                climber.isSport = checked[1]
                climber.isTrad = checked[2]
                viewModel.climber.value = climber
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun chooseGradingSystem(title: Int, systems: List<GradeSystem>, set: (com.sollevik.sollevik.models.Climber, String) -> Unit) {
        // Built once so that the index from the dialog picks the name that was shown.
        val names = systems.map { it.name }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle(title)
            .setItems(names) { _, which ->
                viewModel.climber.value?.let {
                    set(it, names[which])
                    viewModel.climber.value = it
                }
            }
            .show()
    }

    private fun takePhoto(requestCode: Int) {
        photoRequestCode = requestCode
        // CameraUtil returns the file the camera writes to, and onActivityResult reads it back
        // from photoUri.
        photoUri = CameraUtil.openCamera(this, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The camera permission is asked with request code 4 by CameraUtil.
        if (requestCode == 4 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // After the grant, the photo is taken for the remembered request code, and photoUri is
            // replaced with the new file.
            photoUri = CameraUtil.takePhoto(this, photoRequestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Copied to a local value so the null check still holds inside the coroutine.
        val uri = photoUri
        // Results are ignored unless the result is OK, a file exists, and the request was for the
        // profile (1) or background (2) photo.
        if (resultCode != Activity.RESULT_OK || uri == null || (requestCode != 1 && requestCode != 2)) return
        lifecycleScope.launch {
            // If the file cannot be opened, nothing changes.
            val inputStream = contentResolver.openInputStream(uri) ?: return@launch
            val base64 = CameraUtil.convertToBase64(inputStream)
            if (requestCode == 1) {
                // Only kept in the view model; it goes to the server with the next save.
                viewModel.photoBase64 = base64
                // Shown from the local file at once, before any upload.
                findViewById<SimpleDraweeView>(R.id.profile_image).setImageURI(uri, null)
            } else {
                viewModel.backgroundBase64 = base64
                findViewById<SimpleDraweeView>(R.id.background_image).setImageURI(uri, null)
            }
        }
    }
}
