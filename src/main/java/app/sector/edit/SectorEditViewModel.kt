/*
 * Keeps the editing state of one sector of a crag: the name and position LiveData fields, plus a
 * `valid` flag that is recomputed whenever the name, position, `saving` or `submitting` changes.
 * `loadCragAndSector` must run first, because `crag` and `sector` are `lateinit` and `canSave`,
 * `getSectors` and `saveSector` read them. `saveSector` writes the input back through
 * `AppDatabase`, marks the row with `syncRequired = 1` and renumbers the given topos into the
 * sector. `positionText` mirrors `position` as display text.
 */
package app.sector.edit

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.database.AppDatabase
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.Sector
import com.sollevik.sollevik.models.Topo
import com.mapbox.mapboxsdk.geometry.LatLng
import java.util.Locale

class SectorEditViewModel : ViewModel() {
  lateinit var sector: Sector
  lateinit var crag: Crag
  val saving = MutableLiveData<Boolean>()
  val submitting = MutableLiveData<Boolean>(false)
  val name = MutableLiveData<String?>()
  val position = MutableLiveData<Pair<LatLng, LatLng?>>()
  /**
   * Copied from the stored sector on load; `syncPending` is true only when the stored
   * `syncRequired` is 2.
   */
  var deletable = false
  var syncPending = false

  /**
   * Each of the four sources calls `updateValid`, and MediatorLiveData only forwards source
   * changes while `valid` has an active observer.
   */
  val valid = MediatorLiveData<Boolean>().apply {
    addSource(name, ::onInputChanged)
    addSource(position, ::onInputChanged)
    addSource(saving, ::onInputChanged)
    addSource(submitting, ::onInputChanged)
  }

  fun loadCragAndSector(cragId: Int, sectorId: Int) {
    crag = AppDatabase.crags.getCragById(cragId)!!
    loadSector(sectorId)
    // Counts the photos of the whole crag, not only this sector's.
    topoCount = AppDatabase.topos.getPhotosByCrag(cragId).size
  }

  fun loadSector(sectorId: Int) {
    // An id of 0 or less starts a new, empty Sector and leaves `name` and `position` untouched.
    if (sectorId > 0) {
      val sector = AppDatabase.sectors.getSector(sectorId)!!
      name.value = sector.name
      position.value = Pair(sector.mapBoxPosition, sector.mapBoxEndPosition)
      deletable = sector.deletable
      syncPending = sector.syncRequired == 2
      this.sector = sector
    } else {
      this.sector = Sector()
    }
  }

  private fun onInputChanged(dummy: Any?) {
    updateValid()
  }

  var topoCount = 0

  fun updateValid() {
    // For example, a stored sector loaded with nothing edited and no save pending gives `canSave`
    // false, so `valid` is false even though the name and position are set.
    valid.value = !name.value.isNullOrEmpty() && position.value != null && canSave()
  }

  // true when the input differs from the stored sector or an operation is pending
  fun canSave(): Boolean {
    // The end point is compared only when the stored sector already has one.
    return name.value != sector.name
        || !sector.hasPosition()
        || position.value?.first != sector.mapBoxPosition
            || sector.hasEndPosition() && position.value?.second != sector.mapBoxEndPosition
            || saving.value == true
            || submitting.value == true
  }

  fun getSectors() = AppDatabase.sectors.loadSectorsByCrag(crag.id)

  fun deleteSector() {
    AppDatabase.sectors.clearSyncRequired(sector.id)
  }

  /**
   * Returns true when the sector has a server id and is flagged for sync, or false when its row is
   * deleted locally.
   */
  fun removeSector() = if (AppDatabase.sectors.findServerIdById(sector.id) != null) {
    // sync remove
    AppDatabase.sectors.markSyncRequired(sector.id)
    true
  } else {
    // local only remove
    AppDatabase.sectors.deleteRow(sector.id)
    false
  }

  fun saveSector(topos: List<Topo>?): Boolean? {
    // Without a position nothing is written and the result is null.
    val position = position.value ?: return null
    // Reloading the stored row keeps fields this screen doesn't edit; a new row gets the crag id
    // and both flags.
    val sector = AppDatabase.sectors.getSector(this.sector.id) ?: Sector().apply {
      cragId = crag.id
      editable = true
      deletable = true
    }
    sector.name = name.value
    sector.kind = if (position.second != null) "sector" else "boulder"
    sector.setPosition(position.first!!.latitude, position.first!!.longitude)
    if (position.second != null) {
      sector.setEndPosition(position.second!!.latitude, position.second!!.longitude)
    }
    sector.syncRequired = 1
    // A failed save returns null before any topo is touched.
    val saved = AppDatabase.sectors.saveSector(sector) ?: return null
    sector.id = saved
    this.sector = sector

    // renumber the given topos into this sector; unsynced removed ones are deleted
    topos?.forEachIndexed { index, topo ->
      if (topo.serverId == 0 && topo.syncRequired == 2) {
        AppDatabase.topos.deleteRow(topo.id)
      } else {
        // Positions follow the list index, so deleted entries leave gaps; for example [A, removed
        // B, C] gives A=1 and C=3.
        topo.position = index + 1
        topo.sectorId = sector.id
        topo.syncRequired = if (topo.syncRequired == 2) 2 else 1
        AppDatabase.topos.save(topo)
      }
    }
    // True when the crag itself has a server id.
    return AppDatabase.crags.findServerIdById(crag.id) != null
  }

  object PositionFormatter : Function<Pair<LatLng, LatLng?>, String> {
    override fun apply(value: Pair<LatLng, LatLng?>): String {
      // Locale.ENGLISH keeps a dot as the decimal separator; for example (1.5, 2.0) with no end
      // gives "1.500000, 2.000000", and with an end the text gets a "start: " prefix and an
      // "\nend: " line.
      return (if (value.second != null) "start: " else "") +
          String.format(Locale.ENGLISH, "%.6f", value.first!!.latitude) +
          ", " + String.format(Locale.ENGLISH, "%.6f", value.first!!.longitude) +
          if (value.second == null) "" else
            "\nend: " +
                String.format(Locale.ENGLISH, "%.6f", value.second?.latitude) +
                ", " + String.format(Locale.ENGLISH, "%.6f", value.second?.longitude)
    }
  }

  val positionText: LiveData<String> = Transformations.map(position, PositionFormatter)
}
