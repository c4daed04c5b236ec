/*
 * Binds a sector edit form to a SectorEditViewModel in both directions. LiveData from the model
 * drives the location text and the name field, and text typed into the name field flows back into
 * the model's name LiveData through an inverse listener. The change callbacks, setViewModel and
 * invalidateAll only set bits in mDirtyFlags under a lock on this. executeBindings later takes and
 * clears those bits and rewrites only the views whose bits are set.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.sector.edit.SectorEditViewModel;

import com.sollevik.sollevik.R;

public class SectorDetailBinding extends BaseFormBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to slots of the bindings array that mapBindings fills; slots 0 to 3 hold the
     * views whose binding tags the constructor clears, so numbering here starts at 4.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.limit_banner, 4);
        sViewsWithIds.put(R.id.banner_button, 5);
        sViewsWithIds.put(R.id.header_sector_name, 6);
        sViewsWithIds.put(R.id.header_sector_location, 7);
        sViewsWithIds.put(R.id.fragment_map_container, 8);
        sViewsWithIds.put(R.id.fragment_map, 9);
        sViewsWithIds.put(R.id.fragment_overlay, 10);
        sViewsWithIds.put(R.id.coordinates_title, 11);
        sViewsWithIds.put(R.id.header_topo_images, 12);
        sViewsWithIds.put(R.id.fragment_photos, 13);
        sViewsWithIds.put(R.id.header_sector_delete, 14);
        sViewsWithIds.put(R.id.delete_button, 15);
    }
    // listeners
    public InverseBindingListener nameTextListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            // name
            MutableLiveData<String> name = null;
            // TextViewBindingAdapter.getTextString(nameInput)
            String nameInputGetTextString = null;
            nameInputGetTextString = TextViewBindingAdapter.getTextString(nameEditText);
            // viewModel
            SectorEditViewModel viewModel = SectorDetailBinding.this.viewModel;
            // viewModel != null, then name != null
            boolean nameJavaLangObjectNull = false;
            nameJavaLangObjectNull = (viewModel) != (null);
            if (nameJavaLangObjectNull) {


                name = viewModel.getName();

                nameJavaLangObjectNull = (name) != (null);
                if (nameJavaLangObjectNull) {




                    name.setValue(((String) (nameInputGetTextString)));
                }
            }
        }
    };
    /**
     * Bit 0x1 marks a change of the LiveData registered in slot 0, 0x2 the one in slot 1, 0x4 a
     * new view model and 0x8 a full refresh. Starting at -1 keeps every bit pending until the
     * constructor's invalidateAll replaces it with 0x8.
     */
    public long mDirtyFlags = -1L;
    // views
    public final LinearLayout rootLayout;

    public SectorDetailBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    public SectorDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot indices must match sViewsWithIds and the layout's binding tags; slot 15 ends up in
        // the titleText field through the base constructor's freeText parameter.
        super(bindingComponent, root, 2
            , (TextView) bindings[5]
            , (TextView) bindings[3]
            , (TextView) bindings[11]
            , (CoordinatorLayout) bindings[0]
            , (TextView) bindings[15]
            , (FragmentContainerView) bindings[9]
            , (CardView) bindings[8]
            , (View) bindings[10]
            , (FragmentContainerView) bindings[13]
            , (TextView) bindings[14]
            , (TextView) bindings[7]
            , (TextView) bindings[6]
            , (TextView) bindings[12]
            , (LinearLayout) bindings[4]
            , (AppCompatEditText) bindings[2]
            );
        // Clearing the binding tags and tagging the root lets the binding be found from its root
        // view; invalidateAll then queues the first full bind.
        this.locationText.setTag(null);
        this.rootCoordinator.setTag(null);
        this.rootLayout = (LinearLayout) bindings[1];
        this.rootLayout.setTag(null);
        this.nameEditText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(SectorEditViewModel variable) {
        this.viewModel = variable;
        synchronized(this) {
            // Bit 0x4 lies in both the location mask 0xd and the name mask 0xe, so a new model
            // re-registers both LiveData and refreshes both views.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x8;
        }
        requestRebind();
    }
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 is the position-text
        // LiveData and 1 the name LiveData; any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeNameData((LiveData<String>) object, fieldId);
            case 1 :
                return onChangeSubtitleData((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeSubtitleData(MutableLiveData<String> data, int fieldId) {
        // fieldId 0 is a whole-value change of the LiveData; only that sets bit 0x2, which reaches
        // the name field through mask 0xe.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeNameData(LiveData<String> data, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a change arriving during the bind sets fresh
            // bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // sectors
        LiveData<String> sectors = null;
        // name
        MutableLiveData<String> name = null;
        // sectors.getValue()
        String sectorsValue = null;
        // name.getValue()
        String nameValue = null;
        // sectors.getValue() == null
        boolean sectorsValueJavaLangObjectNull = false;
        // viewModel
        SectorEditViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0xfL) != 0) {


                // 0xd is 0x1|0x4|0x8. Re-registering slot 0 replaces the previously observed
                // LiveData, or drops it when the model is null.
                if ((dirtyFlags & 0xdL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.getSectors()
                            sectors = viewModel.getPositionText();
                        }
                        updateLiveDataRegistration(0, sectors);

                        if (sectors != null) {
                            // read sectors.getValue()
                            sectorsValue = sectors.getValue();
                        }
                        sectorsValueJavaLangObjectNull = (sectorsValue) == (null);
                    // Bits 0x10 and 0x20 exist only in this local copy to record the null check's
                    // outcome; they are never written back to mDirtyFlags.
                    if ((dirtyFlags & 0xdL) != 0) {
                        if (sectorsValueJavaLangObjectNull) {
                                dirtyFlags |= 0x20L;
                        }
                        else {
                                dirtyFlags |= 0x10L;
                        }
                    }
                }

            // 0xe is 0x2|0x4|0x8. Example: a name update sets only 0x2; 0x2&0xd is 0, so the
            // location text is left alone, while 0x2&0xe is 2, so the name field is rewritten.
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getName()
                        name = viewModel.getName();
                    }
                    updateLiveDataRegistration(1, name);

                    if (name != null) {
                        // read name.getValue()
                        nameValue = name.getValue();
                    }
            }
        }

        if ((dirtyFlags & 0xdL) != 0) {
                // nothing selected yet: show the placeholder text
                if (sectorsValueJavaLangObjectNull) {
                    // A missing view model also lands here, since sectorsValue then stays null.
                    sectorsValue = locationText.getResources().getString(R.string.select);
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {

            TextViewBindingAdapter.setText(this.locationText, sectorsValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            TextViewBindingAdapter.setText(this.nameEditText, nameValue);
        }
        // Bit 0x8 is set only by invalidateAll, so the text watcher feeding nameTextListener is
        // attached on full refreshes, not on every value change.
        if ((dirtyFlags & 0x8L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.nameEditText, null, null, null, nameTextListener);
        }
    }

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}


}
