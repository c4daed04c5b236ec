/*
 * Abstract base for sector bindings. It stores the views that subclasses pass in, along with the
 * CragSectorViewModel variable that SectorPhotosBinding sets in setViewModel and reads in
 * executeBindings. Subclasses implement setViewModel, which is expected to mark the binding dirty
 * so that a rebind follows.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import app.sector.manage.CragSectorViewModel;

public abstract class ViewModelBinding extends ViewDataBinding  {
    // views
    public final TextView titleText;
    public final CoordinatorLayout coordinatorLayout;
    public final LinearLayout containerLayout;
    public final TextView subtitleText;
    // variables
    public CragSectorViewModel viewModel;

    public ViewModelBinding( Object _b, View _root,  int _l,  TextView titleText,  CoordinatorLayout coordinatorLayout,  LinearLayout containerLayout,  FragmentContainerView photosFragment,  TextView subtitleText,  TextView sectorTitle) {
        super( _b, _root,  _l);
        this.titleText = (TextView) titleText;
        this.coordinatorLayout = (CoordinatorLayout) coordinatorLayout;
        this.containerLayout = (LinearLayout) containerLayout;
        this.subtitleText = (TextView) subtitleText;
    }

    public abstract void setViewModel(CragSectorViewModel viewModel);
}
