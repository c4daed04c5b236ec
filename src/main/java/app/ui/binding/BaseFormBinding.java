/*
 * Abstract data-binding holder for an edit form tied to a SectorEditViewModel. A subclass finds
 * the layout's views and hands them all to the constructor, which keeps seven of them as public
 * final fields. The subclass implements setViewModel and fills the viewModel field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import app.sector.edit.SectorEditViewModel;

public abstract class BaseFormBinding extends ViewDataBinding {

    // views
    public final TextView subtitleText;

    public final TextView locationText;
    public final CoordinatorLayout rootCoordinator;
    public final TextView titleText;

    public final View divider;
    public final LinearLayout footerLayout;

    public final AppCompatEditText nameEditText;
    // variables
    public SectorEditViewModel viewModel;

    /**
     * Views are stored by parameter, not by name: titleText is filled from the freeText argument,
     * divider from fragmentOverlay and footerLayout from limitBanner. The titleText argument and
     * the map, photo, topo and title-subtitle views are accepted but not kept.
     */
    public BaseFormBinding(Object bindingComponent, View root,
            int localFieldCount, TextView subtitleText, TextView locationText, TextView titleText,
            CoordinatorLayout rootCoordinator, TextView freeText,
            FragmentContainerView fragmentMap, CardView fragmentMapContainer, View fragmentOverlay,
            FragmentContainerView fragmentPhotos, TextView titleSubtitle, TextView topoName,
            TextView topoLocation,
            TextView topoImages, LinearLayout limitBanner, AppCompatEditText nameEditText) {
        super(bindingComponent, root, localFieldCount);
        this.subtitleText = subtitleText;
        this.locationText = locationText;
        this.titleText = freeText;
        this.rootCoordinator = rootCoordinator;
        this.divider = fragmentOverlay;
        this.footerLayout = limitBanner;
        this.nameEditText = nameEditText;
    }
    public abstract void setViewModel(SectorEditViewModel variable);


}
