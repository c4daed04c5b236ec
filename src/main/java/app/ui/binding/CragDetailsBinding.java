/*
 * Abstract view holder for the crag details layout. The constructor receives every view in the
 * layout but keeps as fields only those whose text, visibility, checked state or click listener a
 * subclass sets. It passes the binding component, root and observed-field count on to
 * ViewDataBinding. A subclass implements setViewModel and reads mViewModel when it refreshes the
 * views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import app.crag3.CragEditViewModel;

public abstract class CragDetailsBinding extends ViewDataBinding {
    @NonNull
    public final TextView coordinatesValue;
    @NonNull
    public final CoordinatorLayout coordinatorRoot;
    @NonNull
    public final AppCompatEditText cragNameInput;
    @NonNull
    public final TextView coordinatesEditButton;
    @NonNull
    public final TextView locationEditButton;
    @NonNull
    public final Group locationGroup;
    @NonNull
    public final TextView teamEditButton;
    @NonNull
    public final RadioButton demoRadio;
    @NonNull
    public final RadioButton publicRadio;
    @NonNull
    public final RadioButton teamRadio;
    @NonNull
    public final TextView locationValue;
    /**
     * Model the views show. It is null until setViewModel is called, and the subclass then falls
     * back to placeholder values such as the select text.
     */
    public CragEditViewModel mViewModel;

    /**
     * Title, header, map, overlay, radio-group and visibility-group views are accepted but not
     * stored, since no binding touches them. Several parameters share a type, so swapping two
     * arguments still compiles but puts the wrong view in a field.
     */
    public CragDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView coordinatesValue, TextView coordinatesTitle, CoordinatorLayout coordinatorRoot
        , AppCompatEditText cragNameInput, TextView cragNameHeader, TextView coordinatesEditButton
        , FragmentContainerView fragmentMap, CardView fragmentMapContainer, View fragmentOverlay
        , TextView locationEditButton, Group groupCragVisibility, Group locationGroup
        , TextView locationHeader, TextView teamEditButton, RadioButton demoRadio
        , RadioButton publicRadio, RadioButton teamRadio, RadioGroup radioButtons, TextView teamHeader
        , TextView locationValue, TextView teamTitle, TextView visibilityTitle) {
        // _localFieldCount tells ViewDataBinding how many observable slots the subclass will
        // register.
        super(_bindingComponent, _root, _localFieldCount);
        this.coordinatesValue = coordinatesValue;
        this.coordinatorRoot = coordinatorRoot;
        this.cragNameInput = cragNameInput;
        this.coordinatesEditButton = coordinatesEditButton;
        this.locationEditButton = locationEditButton;
        this.locationGroup = locationGroup;
        this.teamEditButton = teamEditButton;
        this.demoRadio = demoRadio;
        this.publicRadio = publicRadio;
        this.teamRadio = teamRadio;
        this.locationValue = locationValue;
    }

    public abstract void setViewModel(@Nullable CragEditViewModel viewModel);
}
