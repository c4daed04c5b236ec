/*
 * Holds the topo list being edited for one sector, loaded from AppDatabase, and tracks whether it
 * differs from what was loaded. loadCrag sets the crag, the sector and the image limit, and
 * loadTopos then reads the sector's topos; both should run before photos are added or moved.
 * Deleted topos stay in the list flagged SYNC_DELETED. Positions coming from the screen count only
 * the other topos, so they are mapped through a filtered view.
 */
package app.crag.topos

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.database.AppDatabase
import com.sollevik.sollevik.models.Topo
import java.util.Collections
import java.util.LinkedList

private const val SYNC_NEW = 1
private const val SYNC_DELETED = 2

class TopoViewModel : ViewModel() {
    var cragId: Int = 0
        private set
    private var sectorId: Int = 0
    val topos: MutableLiveData<List<Topo>> = MutableLiveData(emptyList())
    private var initialTopos: List<Topo> = emptyList()
    private var topoImageLimit: Int? = null
    private var existingCount = 0

    val hasChanges = MutableLiveData<Boolean>(false)

    fun addPhoto(contentUri: Uri) {
        val topoList = topos.value ?: emptyList()

        val topo = Topo()
        topo.sectorId = sectorId
        topo.contentUri = contentUri.toString()
        topo.syncRequired = SYNC_NEW
        topo.ours = true

        if(topoImageLimit != null){
            // Only entries that are not deleted and not among the loaded objects, compared by
            // identity, are counted, which leaves the photos added in this session.
            val countInList = topos.value?.count { t -> t.syncRequired != SYNC_DELETED && initialTopos.none { it === t } } ?: 0

            // Counts stored topos plus ones added to the list, e.g. 3 stored and 1 added under
            // a limit of 5 gives public.
            topo.isPublic = (existingCount + countInList) < topoImageLimit as Int
        }

        topos.value = topoList + topo
    }

    fun getTopoItemCount(topoId: Int) = AppDatabase.topoItems.getByTopo(topoId).size

    fun loadCrag(cragId: Int, sectorId: Int) {
        this.cragId = cragId
        this.sectorId = sectorId

        val crag = AppDatabase.crags.getCragById(cragId)
        topoImageLimit = crag?.topoImageLimit

        existingCount = AppDatabase.topos.countByCrag(cragId)
    }

    fun swapTopos(from: Int, to: Int) {
        val fullList = topos.value

        // from and to index the non-deleted entries; each is mapped back to its index in the full
        // list before the in-place swap.
        fullList?.let { list ->
            Collections.swap(list,
                fullList.indexOf( fullList.filter { it.syncRequired != SYNC_DELETED }[from]),
                fullList.indexOf( fullList.filter { it.syncRequired != SYNC_DELETED }[to]))
        }

        val hasChanged = topos.value?.let{ it != initialTopos }

        hasChanges.value = hasChanged
    }

    fun markDeleted(position: Int) {
        val list = topos.value!!
        val toDelete = list.filter { it.syncRequired != SYNC_DELETED }[position]

        // The list is rebuilt rather than changed in place so that setting the value notifies
        // observers.
        val updated = mutableListOf<Topo>()

        list.forEach {
            if (it == toDelete)
                it.syncRequired = SYNC_DELETED

            updated.add(it)
        }

        topos.value = updated
    }

    fun setSectorId(id: Int) {
        this.sectorId = id

        topos.value?.forEach {
            it.sectorId = sectorId
        }
    }

    fun loadTopos() {
        val existing = AppDatabase.topos.getBySector(sectorId).filter { it.syncRequired != SYNC_DELETED }
        val newList = mutableListOf<Topo>()

        existing.forEachIndexed { i, it ->
            it.position = i + 1
            newList.add(it)
        }

        initialTopos = LinkedList(newList)

        this.topos.value = LinkedList(newList)
    }
}
