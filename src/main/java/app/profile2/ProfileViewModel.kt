/*
 * Backs the profile screen with the climber stored in AppDatabase, exposing it and display strings
 * derived from it as LiveData. Construction starts a fetchClimber refresh, whose callback reloads
 * the climber and moves submitState out of PENDING. saveClimber turns the current climber and any
 * pending Base64 images into form fields and sends them with updateClimber. Its callback reports
 * through saveState and, on success, writes publicProfile to the cache, clears the images and
 * reloads the climber. Every mapped LiveData recomputes whenever climber.value is replaced.
 */
package app.profile2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.api.service.ClimberAuthManager
import app.database.AppDatabase
import com.sollevik.sollevik.models.Climber

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    enum class SubmitState { PENDING, SUCCESS, REJECTED }

    /**
     * The value is read synchronously from the database, so bindings have data before the refresh
     * started in init completes.
     */
    val climber = MutableLiveData<Climber>().apply {
        value = AppDatabase.climbers.climber
    }

    /**
     * A climber with a null sex gives a null label.
     */
    val sexLabel: LiveData<String> = Transformations.map(climber) { climber -> climber.sex?.capitalize() }

    val photoUrl: LiveData<String> = Transformations.map(climber) { climber ->
        climber.photo?.hugeUrl
    }
    val backgroundUrl: LiveData<String> = Transformations.map(climber) { climber ->
        climber.background?.hugeUrl
    }

    /**
     * A non-null value is sent with the next save and reset to null only after a successful one,
     * so a rejected save keeps it for another attempt.
     */
    var photoBase64: String? = null
    var backgroundBase64: String? = null

    val submitState = MutableLiveData<SubmitState>().apply {
        value = SubmitState.PENDING
    }

    /**
     * This has no value until saveClimber is called while a climber is loaded.
     */
    val saveState = MutableLiveData<SubmitState>()

    var errorMessage: String = ""

    /**
     * For boulders and sport without trad, the text is "Boulder, Sport, ", and cutting at the last
     * comma gives "Boulder, Sport". With no discipline set, there is no comma, so the empty string
     * is returned unchanged.
     */
    val disciplines: LiveData<String> = Transformations.map(climber) { climber ->
        ("" + (if (climber.isBoulders) "Boulder, " else "") +
                (if (climber.isSport) "Sport, " else "") +
                (if (climber.isTrad) "Trad, " else ""))
                .substringBeforeLast(",")
    }

    /**
     * The value mirrors AppDatabase.cache.isHighResToposEnabled when isLoggedIn is true and is
     * false otherwise. It is written back to the cache only after a successful save.
     */
    val publicProfile = MutableLiveData<Boolean>().apply {
        value = if (isLoggedIn()) {
            AppDatabase.cache.isHighResToposEnabled
        } else {
            false
        }
    }

    init {
        // refresh climber info
        ClimberAuthManager(
            getApplication<Application>(),
            object : ClimberAuthManager.AuthCallback {
                // The status text is ignored, and the climber is reread from AppDatabase.
                override fun onStatus(status: String) {
                    climber.value = AppDatabase.climbers.climber
                    submitState.value = SubmitState.SUCCESS
                }

                override fun onError(
                    statusCode: Int,
                    errors: List<String>?
                ) {
                    submitState.value = SubmitState.REJECTED
                }
            }
        ).fetchClimber()
    }

    fun saveClimber() {
        // With no climber loaded, the method does nothing and saveState keeps its previous value.
        val climberValue: Climber? = climber.value

        // map form parameters
        if (climberValue != null) {
            val params = mutableMapOf(
                "climber[first_name]" to climberValue.firstName,
                "climber[last_name]" to climberValue.lastName,
                "climber[email]" to climberValue.email,
                "climber[home_town]" to climberValue.homeTown,
                "climber[sex]" to climberValue.sex,
                "climber[boulders]" to (climberValue.isBoulders).toString(),
                "climber[sport]"  to (climberValue.isSport).toString(),
                "climber[trad]"  to (climberValue.isTrad).toString(),
                "climber[grading_system_boulder]"  to climberValue.gradingSystemBoulder,
                "climber[grading_system_sport]"  to climberValue.gradingSystemSport,
                "climber[grading_system_trad]"  to climberValue.gradingSystemTrad
            )

            // Password fields are sent only for a non-blank password. The confirmation and current
            // password default to empty strings so that the null filter below does not drop them.
            if (climberValue.password?.isNotBlank() == true)
                params.putAll(
                    mapOf(
                        "climber[password]" to climberValue.password,
                        "climber[password_confirmation]" to (climberValue.passwordConfirmation ?: ""),
                        "climber[current_password]" to (climberValue.currentPassword ?: "")
                    )
                )



            // Photos

            photoBase64?.let { photo ->
                params["climber[photo_base64]"] = photo
            }

            // Each image field is attached only while a new Base64 image is pending.
            backgroundBase64?.let { bg ->
                params["climber[background_base64]"] = bg
            }


            // Entries whose value is null are removed before the request, so those fields are left
            // out of the form instead of being sent empty.
            ClimberAuthManager(
                getApplication<Application>(),
                object : ClimberAuthManager.AuthCallback {
                    override fun onStatus(status: String) {

                        AppDatabase.cache.isHighResToposEnabled = publicProfile.value ?: false

                        // clear base64-strings:
                        photoBase64 = null

                        backgroundBase64 = null

                        saveState.value = SubmitState.SUCCESS
                        climber.value = AppDatabase.climbers.climber
                    }

                    override fun onError(
                        statusCode: Int,
                        errors: List<String>?
                    ) {
                        // The message is replaced only for a non-empty list, and otherwise the
                        // previous text stays. For example, errors "a" and "b" become the two
                        // lines "- a" and "- b".
                        if (errors != null) {
                            if (errors.isNotEmpty())
                                errorMessage = errors.joinToString(
                                    prefix = "- ",
                                    separator = "\n- "
                                )
                        }

                        saveState.value = SubmitState.REJECTED
                    }
                }
            ).updateClimber(params.filter { p -> p.value != null })

            saveState.value = SubmitState.PENDING
        }
    }

    fun isLoggedIn(): Boolean {
        // The climber counts as logged in only when updateSubscriptionStatus returns exactly 1.
        return AppDatabase.climbers.updateSubscriptionStatus() == 1
    }
}
