/*
 * Shows a crag's sectors, boulders, parking spots and approach trails on a Mapbox map inside this
 * fragment, and turns taps on those annotations into selections on activity-scoped view models.
 * The fragment forwards its lifecycle callbacks to the MapView. When the map is ready it loads a
 * style, creates a SymbolManager and a LineManager, and only after that registers the LiveData
 * observers that draw. Drawn symbols and lines are kept in id-keyed sparse arrays, each paired
 * with the Sector it stands for; click handlers, highlighting and zoom-to-fit all read these
 * arrays. A simple mode, read from a layout attribute, turns off gestures, clicks and location,
 * and draws from the edit view models instead of the selection streams.
 */
package com.sollevik.sollevik.topo.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.util.forEach
import androidx.core.util.valueIterator
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.ApproachPath
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.Sector
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.Line
import com.mapbox.mapboxsdk.plugins.annotation.LineManager
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import app.crag.CragViewHolder
import app.crag.ViewIds
import app.crag3.CragEditViewModel
import app.sector.edit.SectorEditViewModel
import app.crag2.CragViewModel
import app.trails.sheet.TrailsBottomSheet
import app.grade.MapHelpers
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import java.util.ArrayList

class MapFragment : Fragment() {

    /**
     * Implemented by the host activity, which onAttach enforces. The crag detail card calls it
     * with the first sector of the shown crag.
     */
    interface MapFragmentListener {
        fun onSectorSelected(sector: Sector)
    }

    /**
     * Taken from the host context in onAttach.
     */
    private var listener: MapFragmentListener? = null
    /**
     * Assigned in onMapReady and cleared in onDestroyView. Camera code checks it for null, so
     * callbacks that arrive without a map do nothing.
     */
    private var mapboxMap: MapboxMap? = null
    /**
     * Created once per view in the style-loaded callback. The drawing methods dereference it with
     * !!, so they must run after that callback; observeViewModels is called last there to ensure
     * this.
     */
    private var annotationManager: SymbolManager? = null
    private var lineManager: LineManager? = null
    /**
     * Read from the SectorMap styleable in onInflate when the fragment is declared in a layout;
     * otherwise it stays false.
     */
    private var simpleMode = false

    //viewModels
    private val cragViewModel: CragViewModel by activityViewModels()
    private val sectorEditViewModel: SectorEditViewModel by activityViewModels()
    private val cragEditViewModel: CragEditViewModel by activityViewModels()

    /**
     * Maps each Symbol id to the symbol and its Sector. A line sector adds three entries (start,
     * end, text). A boulder or icon adds one. A parking marker adds one entry with a placeholder
     * Sector of id 0 and kind "parking".
     */
    private var sectorMarkers = LongSparseArray<Pair<Symbol, Sector>>()
    /**
     * Maps each sector line id to the line and its sector, so polylineClickListener can resolve a
     * tapped line.
     */
    private var sectorLines = LongSparseArray<Pair<Line, Sector>>()
    /**
     * Symbols currently showing an active icon. markSectorActive fills this list and
     * clearActiveMarkers resets it.
     */
    private val activeMarkers = ArrayList<Symbol>()
    /**
     * Ids of the text symbols of line sectors. markSectorActive skips them, so a label never gets
     * a marker icon.
     */
    private var hiddenMarkerIds = ArrayList<Long>()
    /**
     * Approach-path lines, kept apart from sector lines so drawTrails can replace them without
     * touching sector annotations.
     */
    private var trailLines = ArrayList<Line>()

    /**
     * Zoom used for the first camera move and for animateCamera. It is updated whenever the camera
     * goes idle, so later animations keep the user's zoom.
     */
    private var zoomLevel = 15.0


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireView().findViewById<View>(ViewIds.map_view) as MapView).onCreate(savedInstanceState)
        (requireView().findViewById<View>(ViewIds.map_view) as MapView).getMapAsync(this::onMapReady)

        // In simple mode the location button is hidden and the trails button gets no listener.
        if (simpleMode) {
            requireView().findViewById<ImageView>(ViewIds.map_location_button).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(ViewIds.map_location_button).also {
                it.setOnClickListener {
                    centerOnUserLocation()
                }
            }
            requireView().findViewById<ImageView>(ViewIds.trails_button).also {
                it.setOnClickListener {
                    // Both arrays are built from the current approachPaths value, so index i in
                    // names and in visibility refers to the same path.
                    val names = getTrailNamesArray()
                    val visibility = getTrailVisibilityArray()
                    val trailsBottomSheet = TrailsBottomSheet.newInstance(visibility, names)
                    trailsBottomSheet.show(childFragmentManager, trailsBottomSheet.tag)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any context that does not implement MapFragmentListener makes attach fail with a
        // RuntimeException.
        if (context is MapFragmentListener){
            listener = context;
        } else {
            throw RuntimeException(context.toString() + " must implement MapFragmentListener");
        }
    }

    override fun onInflate(context: Context, attrs: AttributeSet, savedInstanceState: Bundle?) {
        super.onInflate(context, attrs, savedInstanceState)
        // Only index 0 of the SectorMap styleable is read, defaulting to false. The TypedArray is
        // recycled right after.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.SectorMap)
        simpleMode = ta.getBoolean(0, false)
        ta.recycle()
    }

    /**
     * Map lifecycle method overrides
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // This override and the ones below forward each Fragment lifecycle callback to the
        // MapView, which the Mapbox SDK needs to run and release its renderer.
        super.onSaveInstanceState(outState)
        (requireView().findViewById<View>(ViewIds.map_view) as MapView).onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        (requireView().findViewById<View>(ViewIds.map_view) as MapView).onPause()
    }

    override fun onStop() {
        super.onStop()
        (requireView().findViewById<View>(ViewIds.map_view) as MapView).onStop()
    }

    override fun onResume() {
        super.onResume()
        (requireView().findViewById<View>(ViewIds.map_view) as MapView).onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The managers are destroyed and set to null so the next view creates fresh ones bound to
        // its own MapView and style. The tracking collections are cleared because their symbols
        // belonged to the destroyed managers.
        lineManager?.onDestroy()
        annotationManager?.onDestroy()
        lineManager = null
        annotationManager = null
        mapboxMap = null
        sectorMarkers.clear()
        sectorLines.clear()
        activeMarkers.clear()
        hiddenMarkerIds.clear()
        trailLines.clear()
        (requireView().findViewById<View>(ViewIds.map_view) as MapView).onDestroy()
    }

    override fun onStart() {
        super.onStart()
        (requireView().findViewById<View>(ViewIds.map_view) as MapView).onStart()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        (requireView().findViewById<View>(ViewIds.map_view) as MapView).onLowMemory()
    }

    /**
     * Map
     */
    private fun onMapReady(map: MapboxMap) {
        // Keeps the map, then loads the style. Everything that needs a Style (camera, location,
        // annotation managers and observers) happens in the style-loaded callback.
        mapboxMap = map
        val styleBuilder = Style.Builder()
        styleBuilder.fromUri("mapbox://styles/example-account/example-style-id")
        map.setStyle(styleBuilder, object : Style.OnStyleLoaded {
            override fun onStyleLoaded(style: Style) {
                //set map center and zoom
                val cragPosition = cragViewModel.crag?.position
                // Without a crag position the camera stays at its default. zoomToFitSectors
                // adjusts it later, once markers exist.
                if (cragPosition != null) {
                    val camera = CameraPosition.Builder()
                            .target(LatLng(cragPosition.latitude, cragPosition.longitude))
                            .zoom(zoomLevel)
                            .build()
                    val cameraUpdate = CameraUpdateFactory.newCameraPosition(camera)
                    map.moveCamera(cameraUpdate)
                }

                if (simpleMode) {
                    // Simple mode is a static preview: all gestures are off and no click listeners
                    // are added.
                    map.uiSettings.setAllGesturesEnabled(false)
                } else {
                    // mapClickListener returns false, so the click is not marked as consumed.
                    map.addOnMapClickListener(this@MapFragment::mapClickListener)

                    map.addOnCameraIdleListener(object : MapboxMap.OnCameraIdleListener {
                        override fun onCameraIdle() {
                            // Keeps zoomLevel matched to the zoom the user last settled on.
                            zoomLevel = map.cameraPosition.zoom
                        }
                    })

                    // The request result arrives in onRequestPermissionsResult with request code 1,
                    // which activates location there.
                    if (hasLocationPermission()) {
                        activateLocation(style)
                    } else {
                        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION), 1)
                    }
                }

                //create line manager
                if (lineManager == null) {
                    // The null checks keep one manager per view even if the style callback runs
                    // again. Click listeners are attached only outside simple mode.
                    lineManager = LineManager(requireView().findViewById<MapView>(ViewIds.map_view), map, style)
                    if (!simpleMode) {
                        lineManager?.addClickListener(this@MapFragment::polylineClickListener)
                    }
                }
                //create annotation manager
                if (annotationManager == null) {
                    annotationManager = SymbolManager(requireView().findViewById<MapView>(ViewIds.map_view), map, style)
                    // Overlap is allowed so nearby markers and labels are all drawn instead of
                    // being dropped by collision checks.
                    annotationManager?.setIconAllowOverlap(true)
                    annotationManager?.setTextAllowOverlap(true)
                    if (!simpleMode) {
                        annotationManager?.addClickListener(this@MapFragment::markerClickListener)
                    }
                }

                //LiveData observers setup
                observeViewModels()
            }
        })
    }

    @SuppressLint("MissingPermission")
    private fun activateLocation(style: Style) {
        // Does nothing before the map is ready. The component is activated in any case, but it is
        // enabled only when both location permissions are granted.
        mapboxMap?.let {
            val locationComponentOptions = LocationComponentOptions.builder(requireContext())
                    .build()
            val locationComponentActivationOptions = LocationComponentActivationOptions.builder(requireContext(), style)
                    .useDefaultLocationEngine(true).locationComponentOptions(locationComponentOptions).build()
            it.locationComponent.apply {
                activateLocationComponent(locationComponentActivationOptions)
                if (hasLocationPermission()) setLocationComponentEnabled(true)
                setRenderMode(4) //compass render mode
            }
        }
    }

    /**
     * Observers are tied to the view lifecycle. The crag stream is observed in both modes. The
     * overview, trail and selection streams are observed only in normal mode. The edit and
     * crag-list streams are observed only in simple mode.
     */
    private fun observeViewModels() {
        // Drawing waits for the map through getMapAsync so the annotation managers exist before
        // markers are added.
        cragViewModel.cragLiveData.observe(viewLifecycleOwner, Observer { crag ->
            //crag loaded
            requireView().findViewById<MapView>(ViewIds.map_view).getMapAsync {
                //draws the crag, then zooms to fit everything
                drawCrag(crag)
                // Fitting after drawing means the bounds come from the newly drawn markers.
                zoomToFitSectors()
            }
        })
        if (!simpleMode) {
            //selectedCrag
            cragViewModel.cragOverview.observe(viewLifecycleOwner, Observer { crag ->
                mapboxMap?.let {
                    // Any previous highlight is reset before the new selection is applied.
                    clearActiveMarkers()
                    // Only the first sector of the overview crag is used. If its id is above 0,
                    // that single sector is selected: its markers get active icons, the detail
                    // card opens, and the camera animates to MapHelpers.centroid of its start
                    // position and, when present, its end position. Otherwise the whole crag is
                    // fitted.
                    val sector = crag.sectors[0]
                    if (sector.id > 0) {
                        //select single sector
                        markSectorActive(sector)
                        showCragDetail(crag)
                        val centroid = MapHelpers.centroid(*listOfNotNull(sector.mapBoxPosition, sector.mapBoxEndPosition).toTypedArray())
                        animateCamera(it, centroid)
                    } else {
                        //select a crag: zoom to fit everything
                        zoomToFitSectors()
                    }
                }
            })
            //approach paths
            cragViewModel.approachPaths.observe(viewLifecycleOwner, Observer(this::drawTrails))
            //Sector selection
            cragViewModel.sectorSelection.observe(viewLifecycleOwner, Observer { sectorData ->
                val sector = sectorData.second
                // The sector is redrawn from the selection's start and optional end, replacing its
                // old annotations, and then the camera is refitted.
                updateSector(sector.id, sector.name, sector.mapBoxPosition to sector.mapBoxEndPosition)
                zoomToFitSectors()
            })
        } else {
            sectorEditViewModel.apply {
                //draw the edited sector
                position.observe(viewLifecycleOwner, Observer {
                    // The observed value is the start and optional end position. Id and name come
                    // from the edit view model, and the name's current value is cast to String.
                    val id = sectorEditViewModel.sector.id
                    val name = sectorEditViewModel.name.value as String
                    updateSector(id, name, it)
                    zoomToFitSectors()
                })
            }
            cragEditViewModel.apply {
                //camera position
                coordinates.observe(viewLifecycleOwner, Observer {
                    mapboxMap?.let { map ->
                        val position = CameraPosition.Builder()
                                .target(it)
                                .zoom(12.0)
                                .build()
                        // The camera jumps to the coordinates at a fixed zoom of 12, without
                        // animation.
                        map.setCameraPosition(position)
                    }
                })
            }
            // Each list entry becomes a pseudo-sector of one synthetic Crag, with
            // mapBoxIconResource as its kind. drawCrag picks each marker's type from that kind,
            // and in simple mode it adds no parking markers.
            cragViewModel.cragList.observe(viewLifecycleOwner, Observer { crags ->
                val c = Crag()
                c.sectors = crags.mapTo(ArrayList()) {
                    val sec = Sector()
                    sec.id = it.id
                    sec.name = it.name
                    sec.setPosition(it.latitude.toDouble(), it.longitude.toDouble())
                    sec.kind = it.mapBoxIconResource
                    sec
                }
                drawCrag(c)
            })
        }
    }

    /**
     * Redraws the markers of a single sector
     */
    private fun updateSector(id: Int, name: String, positionData: Pair<LatLng, LatLng?>) {
        val sector = Sector()
        sector.id = id
        sector.name = name
        // The kind comes only from whether an end position exists. For example, (start, null)
        // gives "boulder" and a single boulder marker, while (start, end) gives "sector" with
        // start, end, text and line.
        sector.kind = if (positionData.second != null) "sector" else "boulder"
        //remove the old marker
        val toRemove = mutableListOf<Long>()
        // Ids are collected first and removed after the loop, so the sparse array is not changed
        // while it is being iterated. Every symbol of the sector is removed, which is up to three.
        for (marker in sectorMarkers.valueIterator()) {
            if (marker.second.id == id) {
                annotationManager!!.delete(marker.first)
                toRemove.add(marker.first.id)
            }
        }
        toRemove.forEach { sectorMarkers.remove(it) }
        // Drawing adds one line per sector, so the loop stops at the first match. The removal
        // comes right before the break, so the iterator does not advance after the change.
        for (line in sectorLines.valueIterator()) {
            if (line.second.id == id) {
                lineManager!!.delete(line.first)
                sectorLines.removeAt(sectorLines.indexOfValue(line))
                break
            }
        }
        //add the new marker
        if (positionData.second != null) {
            val markers = MapHelpers.createSectorSymbols(annotationManager!!, lineManager!!, positionData.first, positionData.second!!, name)
            sectorMarkers.put(markers.start.id, markers.start to sector)
            sectorMarkers.put(markers.end.id, markers.end to sector)
            sectorMarkers.put(markers.text.id, markers.text to sector)
            sectorLines.put(markers.line.id, markers.line to sector)
            // The label is recorded as hidden so highlighting leaves it alone.
            hiddenMarkerIds.add(markers.text.id)
        } else {
            val marker = MapHelpers.createBoulderMarker(annotationManager!!, positionData.first, name)
            sectorMarkers.put(marker.id, marker to sector)
        }
    }

    /**
     * Draws the crag (clears the map first)
     */
    private fun drawCrag(crag: Crag) {
        //clear the map
        sectorMarkers.forEach { _, v ->
            annotationManager!!.delete(v.first)
        }
        sectorLines.forEach { _, v ->
            lineManager!!.delete(v.first)
        }
        // Annotations are deleted from the managers before the collections are reset, so later
        // clicks and highlights cannot match ids of deleted symbols. trailLines is not touched, so
        // approach paths survive a crag redraw.
        sectorMarkers.clear()
        sectorLines.clear()
        hiddenMarkerIds.clear()
        activeMarkers.clear()

        //draw the new stuff
        if (crag.sectors.size > 0) {
            crag.sectors.forEach {
                // Kind "boulder" gives one boulder marker. Kind "sector" with an end position
                // gives start, end and text symbols plus a line. Any other case, including
                // "sector" without an end, gives one icon marker that uses the kind string as its
                // icon.
                if (it.kind == "boulder") {
                    val marker = MapHelpers.createBoulderMarker(annotationManager!!, it.mapBoxPosition, it.name)
                    sectorMarkers.put(marker.id, marker to it)
                } else if (it.kind == "sector" && it.hasEndPosition()) {
                    val markers = MapHelpers.createSectorSymbols(annotationManager!!, lineManager!!, it.mapBoxPosition, it.mapBoxEndPosition, it.name)
                    sectorMarkers.put(markers.start.id, markers.start to it)
                    sectorMarkers.put(markers.end.id, markers.end to it)
                    sectorMarkers.put(markers.text.id, markers.text to it)
                    sectorLines.put(markers.line.id, markers.line to it)
                    hiddenMarkerIds.add(markers.text.id)
                } else {
                    val marker = MapHelpers.createIconMarker(annotationManager!!, it.mapBoxPosition, it.name, it.kind!!)
                    sectorMarkers.put(marker.id, marker to it)
                }
            }
        }
        // Simple mode draws no parking markers.
        if (simpleMode) return
        crag.mapMarkers.forEach {
            val marker = annotationManager!!.create(
                    SymbolOptions()
                            .withLatLng(it.mapBoxLatLng)
                            .withIconImage("map_marker_parking_space")
            ) as Symbol
            // The placeholder Sector lets the click handler recognise parking by kind "parking",
            // and it carries the marker's info text in name.
            val pSector = Sector()
            pSector.id = 0
            pSector.name = it.info
            pSector.kind = "parking" //used to indicate a parking space
            sectorMarkers.put(marker.id, marker to pSector)
        }
    }

    private fun markSectorActive(sector: Sector) {
        sectorMarkers.let {
            // Scans every symbol and switches those with the sector's id to an active icon,
            // skipping labels. The choice between the boulder and sector icon uses the passed
            // sector's kind.
            for (i in 0 until sectorMarkers.size()) {
                val entry = sectorMarkers.valueAt(i)
                if (entry.second.id == sector.id) {
                    val marker = entry.first
                    if (!hiddenMarkerIds.contains(marker.id)) {
                        activeMarkers.add(marker)
                        if (sector.kind == "boulder") {
                            marker.setIconImage("map_marker_boulder_active")
                        } else {
                            marker.setIconImage("map_marker_sector_active")
                        }
                        annotationManager!!.update(marker)
                    }
                }
            }
        }
    }

    private fun clearActiveMarkers() {
        if (!activeMarkers.isEmpty()) {
            // The kind of the first active marker's entry decides the reset. For "sector", every
            // active symbol gets the plain sector icon. For "boulder", only the first does, since
            // a boulder has one symbol. If the entry is gone or has another kind, no icon changes,
            // but the list is still emptied.
            val activeEntry = sectorMarkers.get(activeMarkers[0].id)
            if (activeEntry != null) {
                if (activeEntry.second.kind == "sector") {
                    activeMarkers.forEach {
                        it.setIconImage("map_marker_sector")
                        annotationManager!!.update(it)
                    }
                } else if (activeEntry.second.kind == "boulder") {
                    activeMarkers[0].setIconImage("map_marker_boulder")
                    annotationManager!!.update(activeMarkers[0])
                }
            }
            activeMarkers.clear()
        }

    }

    private fun getTrailNamesArray(): Array<String> {
        // Gives an empty array while approachPaths has no value.
        return cragViewModel.approachPaths.value?.map {
            it.name
        }?.toTypedArray() ?: arrayOf()
    }

    private fun getTrailVisibilityArray(): BooleanArray {
        return cragViewModel.approachPaths.value?.map {
            it.visible
        }?.toBooleanArray() ?: booleanArrayOf()
    }

    private fun zoomToFitSectors() {
        // Gathers the positions of all tracked symbols, including labels and parking markers, and
        // fits them with a padding of 90. With exactly one symbol the camera stays where it is.
        // The position is computed from the bounds and applied without animation; a null result
        // leaves the camera unchanged.
        mapboxMap?.let {
            val coordinates = mutableListOf<LatLng>()
            for (markerPair in sectorMarkers.valueIterator()) {
                coordinates.add(markerPair.first.latLng)
            }
            if (coordinates.isNotEmpty()) {
                //a single marker leaves the camera as it is
                if (coordinates.size != 1) {
                    val latLngBounds = LatLngBounds.Builder().includes(coordinates).build()
                    val cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 90).getCameraPosition(it)
                    cameraUpdate?.let(it::setCameraPosition)
                }
            }
        }
    }

    /**
     * Signals and Interfaces
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Code 1 is the code used by onMapReady and centerOnUserLocation. Only the first result is
        // checked, which is fine location, the first permission requested. A denial hides the
        // location button.
        when (requestCode) {
            1 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // getStyle waits for the loaded style, then activates location and centers on
                    // the user.
                    mapboxMap?.getStyle {
                        activateLocation(it)
                        centerOnUserLocation()
                    }
                } else {
                    requireView().findViewById<ImageView>(ViewIds.map_location_button).visibility = View.GONE
                }
            }
            else -> {
            }
        }
    }

    /**
     * Utility Methods
     */

    private fun mapClickListener(point: LatLng): Boolean {
        // A tap on the map closes the detail panel and resets highlighted markers. Returning false
        // leaves the click unconsumed.
        requireView().findViewById<FrameLayout>(ViewIds.crag_detail_frame).run {
            removeAllViewsInLayout()
            visibility = View.GONE
        }
        clearActiveMarkers()
        return false
    }

    /**
     * Both fine and coarse location must be granted for this to be true.
     */
    private fun hasLocationPermission(): Boolean {
        //user has accepted permissions for ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION
        return (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)

    }

    private fun centerOnUserLocation() {
        if (hasLocationPermission()) {
            //Center camera on user location
            mapboxMap?.let {
                // Returns from the whole method, without moving the camera, when there is no known
                // fix yet.
                val lastLocation = it.locationComponent.lastKnownLocation ?: return
                val position = LatLng(lastLocation.latitude, lastLocation.longitude)
                animateCamera(it, position)
            }
        } else {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION), 1)
        }
    }

    /**
     * Keeps the current zoomLevel and animates over 1000 ms.
     */
    private fun animateCamera(mapboxMap: MapboxMap, position: LatLng) {
        val cameraPosition = CameraPosition.Builder()
                .target(position)
                .zoom(zoomLevel)
                .build()
        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000)
    }

    private fun openNavigation(marker: Symbol, markerName: String) {
        // The geo: URI queries the marker's coordinates and adds the URI-encoded name as a label.
        // For example, 59.1, 10.2 and "P 1" give geo:0,0?q=59.1,10.2(P%201).
        val gmmIntentUri = Uri.parse("geo:0,0?q=" + marker.latLng.latitude + "," + marker.latLng.longitude + "(" + Uri.encode(markerName) + ")")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        startActivity(mapIntent)
    }

    //draws the visible approach paths
    private fun drawTrails(approachPaths: List<ApproachPath>) {
        if (simpleMode) return
        lineManager?.run {
            // The trails button is shown once paths exist; an empty list does not hide it again.
            if (!approachPaths.isEmpty()) {
                requireView().findViewById<ImageView>(ViewIds.trails_button).visibility = View.VISIBLE
            }
            // Old trail lines are deleted before drawing, so each update redraws from scratch.
            // Only visible paths are drawn, in their own color or red when none is set.
            trailLines.forEach(this@run::delete)
            trailLines.clear()
            approachPaths.forEach {
                if (it.visible) {
                    val option = LineOptions()
                            .withLatLngs(it.path)
                            .withLineWidth(3.0f)
                            .withLineColor(it.color ?: "#ff0000")
                    trailLines.add(this@run.create(option))
                }
            }
        }
    }

    private fun showCragDetail(crag: Crag) {
        requireView().findViewById<FrameLayout>(ViewIds.crag_detail_frame).run {
            removeAllViewsInLayout()
            visibility = View.VISIBLE
        }
        // With attachToRoot set to true, inflate returns the frame itself, so the click handling
        // and CragViewHolder apply to the whole frame.
        val cragDetailView = layoutInflater.inflate(R.layout.fragment_cragdetail,
                requireView().findViewById<FrameLayout>(ViewIds.crag_detail_frame), true)
        cragDetailView.apply {
            isClickable = true
            setOnClickListener {
                listener?.onSectorSelected(crag.sectors[0])
                val sec = crag.sectors[0]
                // The listener is told in every case, but the view model selects the sector only
                // when it reports a sector image.
                if (sec?.hasSectorImg() == true)
                    cragViewModel.selectSector(crag.sectors[0].id)
            }
        }
        CragViewHolder(cragDetailView, resources.displayMetrics.density + 0.5f).bindSector(crag, requireContext())
    }

    private fun markerClickListener(marker: Symbol) {
        // Symbols not found in sectorMarkers are ignored.
        val selectedSector = sectorMarkers[marker.id]?.second;
        if (selectedSector != null) {
            // For a non-parking marker, the sector is selected along with the tab of its first
            // topo. For example, topos with sectorIds [3, 7, 7] give index 1 when sector 7 is
            // tapped. Sector 9 runs the index to 3, which becomes -1.
            if (selectedSector.kind != "parking") {
                //sector selected: select it and its topo tab
                val id = selectedSector.id
                cragViewModel.apply {
                    selectSector(id)
                    var index = 0
                    crag!!.run {
                        for (topo in allTopos) {
                            if (topo.sectorId == id) {
                                break
                            }
                            index++
                        }
                        if (index >= allTopos.size) {
                            index = -1
                        }
                    }
                    setSelectedTab(index)
                }
            } else {
                // With dataLoaded, navigation starts right away and the activity finishes.
                // Otherwise a panel with the name and a navigate action opens, but only if the
                // name is not blank.
                if (cragViewModel.dataLoaded) {
                    openNavigation(marker, selectedSector.name)
                    activity?.finish()
                } else {
                    val markerName = selectedSector.name
                    if (!markerName.isNullOrBlank()) {
                        //parking marker with text clicked: show parking info
                        requireView().findViewById<FrameLayout>(ViewIds.crag_detail_frame).run {
                            removeAllViewsInLayout()
                            visibility = View.VISIBLE
                        }
                        val parkingInfoView = layoutInflater.inflate(R.layout.fragment_parking_info,
                                requireView().findViewById(ViewIds.crag_detail_frame), true)
                        parkingInfoView.run {
                            isClickable = true
                            findViewById<TextView>(R.id.textView).text = selectedSector.name
                            findViewById<TextView>(R.id.navigate_icon).setOnClickListener {
                                openNavigation(marker, selectedSector.name)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun polylineClickListener(line: Line) {
        // Only lines stored in sectorLines respond, so tapping a trail line does nothing. The tab
        // index follows the same rule as in markerClickListener.
        sectorLines.get(line.id)?.second?.let { sector ->
            cragViewModel.apply {
                selectSector(sector.id)

                var index = 0
                crag!!.run {
                    for (topo in allTopos) {
                        if (topo.sectorId == sector.id) {
                            break
                        }
                        index++
                    }
                    if (index >= allTopos.size) {
                        index = -1
                    }
                }
                setSelectedTab(index)
            }
        }
    }
}
