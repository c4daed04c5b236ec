/*
 * Tracks which sector of a crag is selected and appends pending topos to the end of that sector.
 * `loadCrag` must run before `getSectors` or `selectSector`, since `crag` is `lateinit`.
 */
package app.sector.manage

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.database.AppDatabase
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.Topo

class CragSectorViewModel: ViewModel() {
  lateinit var crag: Crag
  var sectorId = 0
  var topoCount = 0
  val sectorName = MutableLiveData<String?>()
  val hasSelection = MediatorLiveData<Boolean>().apply {
    addSource(sectorName, ::onNameChanged)
  }

  fun loadCrag(cragId: Int, sectorId: Int) {
    this.crag = AppDatabase.crags.getCragById(cragId)!!
    val photos = AppDatabase.topos.getPhotosByCrag(cragId)
    topoCount = photos.size
    selectSector(sectorId)
  }

  private fun onNameChanged(dummy: Any?) {
    updateHasSelection()
  }

  fun updateHasSelection() {
    // Derived from `sectorId`, which `selectSector` sets before `sectorName`, so each name change
    // sees the new id.
    hasSelection.value = sectorId > 0
  }

  fun getSectors() = AppDatabase.sectors.loadSectorsByCrag(crag.id)

  fun selectSector(id: Int) {
    // With id 0 a sector is picked only when the crag has exactly one; otherwise the selection
    // stays as it was.
    if (id == 0) {
      val sectors = AppDatabase.sectors.loadSectorsByCrag(crag.id)
      if (sectors.size == 1) {
        sectorId = sectors[0].id
        sectorName.value = sectors[0].name
      }
    } else {
      sectorId = id
      val sector = AppDatabase.sectors.getSector(sectorId)
      // An id with no stored row still becomes `sectorId`, with a null name.
      sectorName.value = sector?.name
    }
  }

  fun saveTopoOrder(list: MutableList<Topo>?): Boolean {
    if (list == null) return false
    // pending topos are appended after the highest position in the sector
    var maxPosition = 0
    AppDatabase.topos.getBySector(sectorId).forEach { if (it.position > maxPosition) maxPosition = it.position }
    // Only topos with `syncRequired == 1` move; for example, with a highest position of 3 and two
    // such topos, they get 4 and 5.
    val saved = list.filter { it.syncRequired == 1 }.mapIndexed { index, topo ->
      topo.sectorId = sectorId
      topo.position = maxPosition + index + 1
      AppDatabase.topos.save(topo)
    }.filterNotNull()
    val synced = AppDatabase.sectors.findServerIdById(sectorId) != null
    // True only if at least one save returned non-null and the sector has a server id.
    return saved.isNotEmpty() && synced
  }
}
