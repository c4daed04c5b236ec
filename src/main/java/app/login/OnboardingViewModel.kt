/*
 * Backs the onboarding screen for the current climber. On creation it shows the stored climber,
 * asks ClimberAuthManager to fetch the climber, and re-reads the record from AppDatabase when that
 * request reports a status. saveClimber and savePreferences turn the current LiveData values into
 * form-style parameters, send them through updateClimber, and report the result in saveStatus,
 * which both methods share.
 */
package app.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.api.service.ClimberAuthManager
import app.database.AppDatabase
import com.sollevik.sollevik.models.Climber
import java.util.Locale

class OnboardingViewModel(application: Application): AndroidViewModel(application) {

	enum class RequestState {
		PENDING, SUCCESS, REJECTED
	}

	/**
	 * Filled from the local database at once, so the screen has data before the fetch started in
	 * init replies.
	 */
	val climber = MutableLiveData<Climber>().apply { value = AppDatabase.climbers.getClimber() }
	/**
	 * Starts as PENDING because init always starts a fetch.
	 */
	val loadStatus = MutableLiveData<RequestState>().apply { value = RequestState.PENDING }
	/**
	 * Holds no value until the first save starts.
	 */
	val saveStatus = MutableLiveData<RequestState>()
	val promotionalEmails = MutableLiveData<Boolean>(true)
	val showActivity = MutableLiveData<Boolean>(true)
	/**
	 * Read once at construction and sent as app_lang, so a later locale change is not picked up.
	 */
	val language: String = Locale.getDefault().language

	init {
		ClimberAuthManager(getApplication(), object: ClimberAuthManager.AuthCallback {
			override fun onStatus(status: String?) {
				// The status string is ignored; any status counts as success, and the climber is
				// re-read from the database rather than taken from the callback.
				climber.value = AppDatabase.climbers.getClimber()
				loadStatus.value = RequestState.SUCCESS
			}

			override fun onError(code: Int, errors: List<String>?) {
				loadStatus.value = RequestState.REJECTED
			}

		}).fetchClimber()
	}

	fun saveClimber() {
		// With no climber loaded, nothing is sent and saveStatus stays as it was.
		climber.value?.let { climber ->
			val params = mapOf<String, String?>(
					"climber[grading_system_boulder]" to climber.gradingSystemBoulder,
					"climber[grading_system_sport]" to climber.gradingSystemSport,
					"climber[grading_system_trad]" to climber.gradingSystemTrad,
					"climber[terms_accepted]" to "true",
					"climber[privacy_accepted]" to "true",
					"climber[onboarding_2021]" to "true",
					"climber[app_lang]" to language
			)
			ClimberAuthManager(getApplication(), object: ClimberAuthManager.AuthCallback {
				override fun onStatus(status: String?) {
					saveStatus.value = RequestState.SUCCESS
					this@OnboardingViewModel.climber.value = AppDatabase.climbers.getClimber()
				}
				override fun onError(code: Int, errors: List<String>?) {
					// For errors ["a", "b"] the message is "- a\n- b"; a null or empty list sets
					// no message.
					errors?.takeIf { it.isNotEmpty() }?.joinToString(prefix = "- ", separator = "\n- ")?.let { setErrorMessage(it) }
					saveStatus.value = RequestState.REJECTED
				}
			}).updateClimber(params.filterValues { it != null })
			// Set after the request is started, so a callback that fires synchronously inside
			// updateClimber would be overwritten back to PENDING.
			saveStatus.value = RequestState.PENDING
		}
	}

	fun savePreferences() {
		// The climber only gates the request here. A null LiveData value becomes the string "null"
		// through toString, so filterValues never drops these entries.
		climber.value?.let { climber ->
			val params = mapOf(
					"climber[promotional_emails]" to promotionalEmails.value.toString(),
					"climber[show_ticks]" to showActivity.value.toString(),
					"climber[show_todos]" to showActivity.value.toString()
			)
			ClimberAuthManager(getApplication(), object: ClimberAuthManager.AuthCallback {
				override fun onStatus(status: String?) {
					saveStatus.value = RequestState.SUCCESS
					this@OnboardingViewModel.climber.value = AppDatabase.climbers.getClimber()
				}
				override fun onError(code: Int, errors: List<String>?) {
					errors?.takeIf { it.isNotEmpty() }?.joinToString(prefix = "- ", separator = "\n- ")?.let { setErrorMessage(it) }
					saveStatus.value = RequestState.REJECTED
				}
			}).updateClimber(params.filterValues { it != null })
			saveStatus.value = RequestState.PENDING
		}
	}

	fun setErrorMessage(message: String) {
		// TODO error message not implemented for onboarding activity
	}
}
