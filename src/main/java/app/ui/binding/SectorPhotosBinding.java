/*
 * Shows a sector's name from a CragSectorViewModel in the subtitle text and keeps it current.
 * setViewModel, the constructor's invalidateAll and the sector-name observer each set a bit in
 * dirtyFlags. executeBindings takes and clears those bits, re-registers the observer on the
 * current model's LiveData, and writes either the name or the select text. The other views are
 * only located and handed to the ViewModelBinding base.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.sector.manage.CragSectorViewModel;

import com.sollevik.sollevik.R;

public class SectorPhotosBinding extends ViewModelBinding  {
    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Id-mapped views fill slots 3 to 6; slots 0 to 2 hold the root coordinator, the sector layout
     * and the subtitle text.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.limit_banner, 3);
        sViewsWithIds.put(R.id.banner_button, 4);
        sViewsWithIds.put(R.id.sector_title, 5);
        sViewsWithIds.put(R.id.photos_fragment, 6);
    }
    // views
    public final LinearLayout sectorLayout;
    // dirty flag
    public long dirtyFlags = 0xffffffffffffffffL;

    public SectorPhotosBinding(DataBindingComponent bindingComponent,  View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, INCLUDES, sViewsWithIds));
    }
    public SectorPhotosBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the single observed slot, the sector name. Views are passed by position, so
        // titleText receives the view mapped from R.id.banner_button and containerLayout receives
        // the one from R.id.limit_banner.
        super(bindingComponent,root,1
            , (TextView) bindings[4]
            , (CoordinatorLayout) bindings[0]
            , (LinearLayout) bindings[3]
            , (FragmentContainerView) bindings[6]
            , (TextView) bindings[2]
            , (TextView) bindings[5]
        );
        this.coordinatorLayout.setTag(null);
        this.sectorLayout = (LinearLayout) bindings[1];
        this.sectorLayout.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 0x4 lies inside mask 0x7, so the first pass writes the subtitle even with no model set.
     * The LiveData is then null, the value is null, and the select text is shown.
     */
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Bit 0x2 causes a pass that re-registers slot 0 on the new model's sector-name LiveData and
     * rewrites the subtitle.
     */
    @Override
    public void setViewModel(CragSectorViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit has been set since executeBindings last zeroed the field.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed LiveData; any other slot returns false and requests no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onSectorNameChanged((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 sets bit 0x1; other ids return false.
     */
    public final boolean onSectorNameChanged(MutableLiveData<String> ViewModelSectorName, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Copying and zeroing under the lock keeps bits that arrive during the pass for a later
        // pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CragSectorViewModel viewModel = this.viewModel;
        boolean viewModelSectorNameNull = false;
        String viewModelSectorNameJavaLangObjectNullViewModelSectorName = null;
        String viewModelSectorNameValue = null;

        // 0x7 covers a name change, a new model and invalidateAll; higher bits only mark branches.
        if ((dirtyFlags & 0x7L) != 0) {
                LiveData<String> viewModelSectorName = null;
                if (viewModel != null) {
                    viewModelSectorName = viewModel.getSectorName();
                }
                // Passing null, when there is no model or no LiveData, removes any earlier
                // observer from slot 0.
                updateLiveDataRegistration(0, viewModelSectorName);
                if (viewModelSectorName != null) {
                    viewModelSectorNameValue = viewModelSectorName.getValue();
                }
                viewModelSectorNameNull = viewModelSectorNameValue == null;

                if ((dirtyFlags & 0x7L) != 0) {
                        // 0x10 or 0x8 records only which branch was taken, and goes into the local
                        // copy.
                        dirtyFlags |= viewModelSectorNameNull ? 0x10L : 0x8L;
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
                // falls back to the "select" text while no sector name is set
                viewModelSectorNameJavaLangObjectNullViewModelSectorName = viewModelSectorNameNull ? subtitleText.getResources().getString(R.string.select) : viewModelSectorNameValue;
        }
        if ((dirtyFlags & 0x7L) != 0) {
                TextViewBindingAdapter.setText(this.subtitleText, viewModelSectorNameJavaLangObjectNullViewModelSectorName);
        }
    }
}
