/*
 * Binds nine on/off switches to nine Boolean LiveData of a RouteFilter in both directions.
 * executeBindings reads each LiveData, registers it in its own observation slot and sets the
 * matching switch. Nine inverse listeners write a switch's checked state back into the same
 * LiveData when the user flips it. The switches and the viewModel field come from
 * RouteFilterBindingBase; this class adds the root layout, the dirty-bit bookkeeping shared under
 * a lock on this, and the listener wiring done on a full refresh.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.sollevik.sollevik.R;

import app.crag.core.filter.RouteFilter;

public class SwitchSettingsBinding extends RouteFilterBindingBase  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids of views without binding expressions, placed in slots 10 to 14 of the bindings array;
     * slots 0 to 9 go to the root layout and the nine switches whose tags the constructor clears.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 10);
        sViewsWithIds.put(R.id.header_types, 11);
        sViewsWithIds.put(R.id.free_text, 12);
        sViewsWithIds.put(R.id.free_subtitle, 13);
        sViewsWithIds.put(R.id.header_services, 14);
    }
    // views
    public final LinearLayout rootLayout;
    // listeners
    public InverseBindingListener firstSwitchListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            // Despite its name, this local holds the switch's checked state, not a null test.
            boolean sectorSwitchJavaLangObjectNull = sectorSwitch.isChecked();
            // routeFilter != null
            boolean routeFilterJavaLangObjectNull = false;
            // routeFilter.getSector()
            MutableLiveData<Boolean> routeFilterSector = null;
            // routeFilter
            RouteFilter routeFilter = viewModel;
            routeFilterJavaLangObjectNull = (routeFilter) != (null);
            if (routeFilterJavaLangObjectNull) {
                routeFilterSector = routeFilter.getAccommodation();
                routeFilterJavaLangObjectNull = (routeFilterSector) != (null);
                if (routeFilterJavaLangObjectNull) {
                    routeFilterSector.setValue(sectorSwitchJavaLangObjectNull);
                }
            }
        }
    };
    /**
     * Writes genreSwitch's state into getBoulder, the LiveData observed in slot 2 (bit 0x4).
     */
    public InverseBindingListener secondSwitchListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            boolean genreSwitchJavaLangObjectNull = genreSwitch.isChecked();
            // routeFilter != null
            boolean routeFilterJavaLangObjectNull = false;
            MutableLiveData<Boolean> routeFilterSector = null;
            // routeFilter
            RouteFilter routeFilter = viewModel;
            routeFilterJavaLangObjectNull = (routeFilter) != (null);
            if (routeFilterJavaLangObjectNull) {
                routeFilterSector = routeFilter.getBoulder();
                routeFilterJavaLangObjectNull = (routeFilterSector) != (null);
                if (routeFilterJavaLangObjectNull) {
                    routeFilterSector.setValue(genreSwitchJavaLangObjectNull);
                }
            }
        }
    };
    /**
     * Writes gradeSwitch's state into getDws, the LiveData observed in slot 8 (bit 0x100).
     */
    public InverseBindingListener thirdSwitchListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            boolean gradeSwitchJavaLangObjectNull = gradeSwitch.isChecked();
            // routeFilter != null
            boolean routeFilterJavaLangObjectNull = false;
            MutableLiveData<Boolean> routeFilterSector = null;
            // routeFilter
            RouteFilter routeFilter = viewModel;
            routeFilterJavaLangObjectNull = (routeFilter) != (null);
            if (routeFilterJavaLangObjectNull) {
                routeFilterSector = routeFilter.getDws();
                routeFilterJavaLangObjectNull = (routeFilterSector) != (null);
                if (routeFilterJavaLangObjectNull) {
                    routeFilterSector.setValue(gradeSwitchJavaLangObjectNull);
                }
            }
        }
    };
    /**
     * Writes holdsSwitch's state into getFree, the LiveData observed in slot 1 (bit 0x2).
     */
    public InverseBindingListener fourthSwitchListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            boolean holdsSwitchJavaLangObjectNull = holdsSwitch.isChecked();
            // routeFilter != null
            boolean routeFilterJavaLangObjectNull = false;
            MutableLiveData<Boolean> routeFilterSector = null;
            // routeFilter
            RouteFilter routeFilter = viewModel;
            routeFilterJavaLangObjectNull = (routeFilter) != (null);
            if (routeFilterJavaLangObjectNull) {
                routeFilterSector = routeFilter.getFree();
                routeFilterJavaLangObjectNull = (routeFilterSector) != (null);
                if (routeFilterJavaLangObjectNull) {
                    routeFilterSector.setValue(holdsSwitchJavaLangObjectNull);
                }
            }
        }
    };
    /**
     * Writes styleSwitch's state into getGuides, the LiveData observed in slot 4 (bit 0x10).
     */
    public InverseBindingListener fifthSwitchListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            boolean styleSwitchJavaLangObjectNull = styleSwitch.isChecked();
            // routeFilter != null
            boolean routeFilterJavaLangObjectNull = false;
            MutableLiveData<Boolean> routeFilterSector = null;
            // routeFilter
            RouteFilter routeFilter = viewModel;
            routeFilterJavaLangObjectNull = (routeFilter) != (null);
            if (routeFilterJavaLangObjectNull) {
                routeFilterSector = routeFilter.getGuides();
                routeFilterJavaLangObjectNull = (routeFilterSector) != (null);
                if (routeFilterJavaLangObjectNull) {
                    routeFilterSector.setValue(styleSwitchJavaLangObjectNull);
                }
            }
        }
    };
    /**
     * Writes steepnessSwitch's state into getGyms, the LiveData observed in slot 3 (bit 0x8).
     */
    public InverseBindingListener sixthSwitchListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            boolean steepnessSwitchJavaLangObjectNull = steepnessSwitch.isChecked();
            // routeFilter != null
            boolean routeFilterJavaLangObjectNull = false;
            MutableLiveData<Boolean> routeFilterSector = null;
            // routeFilter
            RouteFilter routeFilter = viewModel;
            routeFilterJavaLangObjectNull = (routeFilter) != (null);
            if (routeFilterJavaLangObjectNull) {
                routeFilterSector = routeFilter.getGyms();
                routeFilterJavaLangObjectNull = (routeFilterSector) != (null);
                if (routeFilterJavaLangObjectNull) {
                    routeFilterSector.setValue(steepnessSwitchJavaLangObjectNull);
                }
            }
        }
    };
    /**
     * Writes otherSwitch's state into getShops, the LiveData observed in slot 0 (bit 0x1).
     */
    public InverseBindingListener seventhSwitchListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            boolean otherSwitchJavaLangObjectNull = otherSwitch.isChecked();
            // routeFilter != null
            boolean routeFilterJavaLangObjectNull = false;
            MutableLiveData<Boolean> routeFilterSector = null;
            // routeFilter
            RouteFilter routeFilter = viewModel;
            routeFilterJavaLangObjectNull = (routeFilter) != (null);
            if (routeFilterJavaLangObjectNull) {
                routeFilterSector = routeFilter.getShops();
                routeFilterJavaLangObjectNull = (routeFilterSector) != (null);
                if (routeFilterJavaLangObjectNull) {
                    routeFilterSector.setValue(otherSwitchJavaLangObjectNull);
                }
            }
        }
    };
    /**
     * Writes routeSetterSwitch's state into getSport, the LiveData observed in slot 6 (bit 0x40).
     */
    public InverseBindingListener eighthSwitchListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            boolean routeSetterSwitchJavaLangObjectNull = routeSetterSwitch.isChecked();
            // routeFilter != null
            boolean routeFilterJavaLangObjectNull = false;
            MutableLiveData<Boolean> routeFilterSector = null;
            // routeFilter
            RouteFilter routeFilter = viewModel;
            routeFilterJavaLangObjectNull = (routeFilter) != (null);
            if (routeFilterJavaLangObjectNull) {
                routeFilterSector = routeFilter.getSport();
                routeFilterJavaLangObjectNull = (routeFilterSector) != (null);
                if (routeFilterJavaLangObjectNull) {
                    routeFilterSector.setValue(routeSetterSwitchJavaLangObjectNull);
                }
            }
        }
    };
    /**
     * Writes settingYearSwitch's state into getTrad, the LiveData observed in slot 5 (bit 0x20).
     */
    public InverseBindingListener ninthSwitchListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            boolean settingYearSwitchJavaLangObjectNull = settingYearSwitch.isChecked();
            // routeFilter != null
            boolean routeFilterJavaLangObjectNull = false;
            MutableLiveData<Boolean> routeFilterSector = null;
            // routeFilter
            RouteFilter routeFilter = viewModel;
            routeFilterJavaLangObjectNull = (routeFilter) != (null);
            if (routeFilterJavaLangObjectNull) {
                routeFilterSector = routeFilter.getTrad();
                routeFilterJavaLangObjectNull = (routeFilterSector) != (null);
                if (routeFilterJavaLangObjectNull) {
                    routeFilterSector.setValue(settingYearSwitchJavaLangObjectNull);
                }
            }
        }
    };
    /**
     * Bits 0x1 to 0x100 stand for LiveData slots 0 to 8 (bit = 1 << slot), 0x200 for a new
     * RouteFilter and 0x400 for a full refresh. Starting at -1 keeps everything pending until the
     * constructor's invalidateAll sets it to 0x400.
     */
    public long mDirtyFlags = -1L;

    public SwitchSettingsBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a 15-entry array, one entry per slot 0 to 14 used in the next
        // constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    public SwitchSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The nine Switch casts use slots 1 to 9 in the order RouteFilterBindingBase's parameters
        // expect, so reordering them changes which parameter receives which switch.
        super(bindingComponent, root, 9
            , (TextView) bindings[13]
            , (TextView) bindings[12]
            , (TextView) bindings[14]
            , (TextView) bindings[11]
            , (Switch) bindings[6]
            , (Switch) bindings[1]
            , (Switch) bindings[4]
            , (Switch) bindings[5]
            , (Switch) bindings[8]
            , (Switch) bindings[9]
            , (Switch) bindings[7]
            , (Switch) bindings[2]
            , (Switch) bindings[3]
            , (View) bindings[10]
            );
        // Clearing the binding tags on the root and every switch and tagging the root lets the
        // binding be found from its root view. invalidateAll then queues the first full bind,
        // which sets every switch and attaches every listener.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.sectorSwitch.setTag(null);
        this.genreSwitch.setTag(null);
        this.gradeSwitch.setTag(null);
        this.holdsSwitch.setTag(null);
        this.styleSwitch.setTag(null);
        this.steepnessSwitch.setTag(null);
        this.otherSwitch.setTag(null);
        this.routeSetterSwitch.setTag(null);
        this.settingYearSwitch.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(RouteFilter variable) {
        this.viewModel = variable;
        synchronized(this) {
            // 0x200 is part of every per-switch mask (0x601 to 0x680 and 0x700), so a new
            // RouteFilter re-reads and re-registers all nine LiveData on the next pass.
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void invalidateAll() {
        synchronized(this) {
            // Assigned rather than ORed; 0x400 is also in every mask, so the full refresh covers
            // any bits it overwrites.
            mDirtyFlags = 0x400;
        }
        requestRebind();
    }
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeData0((MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeData1((MutableLiveData<Boolean>) object, fieldId);
            case 2 :
                return onChangeData2((MutableLiveData<Boolean>) object, fieldId);
            case 3 :
                return onChangeData3((MutableLiveData<Boolean>) object, fieldId);
            case 4 :
                return onChangeData4((MutableLiveData<Boolean>) object, fieldId);
            case 5 :
                return onChangeData5((MutableLiveData<Boolean>) object, fieldId);
            case 6 :
                return onChangeData6((MutableLiveData<Boolean>) object, fieldId);
            case 7 :
                return onChangeData7((MutableLiveData<Boolean>) object, fieldId);
            case 8 :
                return onChangeData8((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Each onChangeDataN sets bit 1 << N, and only for fieldId 0, the whole-value change. For slot
     * 7 that is 0x80, which mask 0x680 routes to sectorSwitch.
     */
    public final boolean onChangeData7(MutableLiveData<Boolean> data, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2 sets 0x4, which mask 0x604 routes to genreSwitch.
     */
    public final boolean onChangeData2(MutableLiveData<Boolean> data, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 8 sets 0x100; its mask is 0x700 (0x100|0x200|0x400) and it refreshes gradeSwitch.
     */
    public final boolean onChangeData8(MutableLiveData<Boolean> data, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1 sets 0x2, which mask 0x602 routes to holdsSwitch.
     */
    public final boolean onChangeData1(MutableLiveData<Boolean> data, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4 sets 0x10, which mask 0x610 routes to styleSwitch.
     */
    public final boolean onChangeData4(MutableLiveData<Boolean> data, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 3 sets 0x8, which mask 0x608 routes to steepnessSwitch.
     */
    public final boolean onChangeData3(MutableLiveData<Boolean> data, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 0 sets 0x1, which mask 0x601 routes to otherSwitch.
     */
    public final boolean onChangeData0(MutableLiveData<Boolean> data, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 6 sets 0x40, which mask 0x640 routes to routeSetterSwitch.
     */
    public final boolean onChangeData6(MutableLiveData<Boolean> data, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 5 sets 0x20, which mask 0x620 routes to settingYearSwitch.
     */
    public final boolean onChangeData5(MutableLiveData<Boolean> data, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing under the lock leaves bits set during this pass for the next one
            // rather than losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These hold each switch's target state. They stay false for switches whose bits are
        // clear, but those switches are also skipped below, so the default never reaches a view.
        boolean dataGetValue10 = false;
        boolean dataGetValue50 = false;
        boolean dataGetValue70 = false;
        boolean dataGetValue20 = false;
        boolean dataGetValue60 = false;
        boolean dataGetValue80 = false;
        boolean dataGetValue00 = false;
        boolean dataGetValue40 = false;
        boolean dataGetValue30 = false;
        // routeFilter
        RouteFilter routeFilter = viewModel;
        // routeFilter.getSector()
        MutableLiveData<Boolean> routeFilterSector = null;
        // routeFilter.getGenre()
        MutableLiveData<Boolean> routeFilterGenre = null;
        // routeFilter.getGrade()
        MutableLiveData<Boolean> routeFilterGrade = null;
        // routeFilter.getHolds()
        MutableLiveData<Boolean> routeFilterHolds = null;
        // routeFilter.getStyle()
        MutableLiveData<Boolean> routeFilterStyle = null;
        // routeFilter.getSteepness()
        MutableLiveData<Boolean> routeFilterSteepness = null;
        // routeFilter.getOther()
        MutableLiveData<Boolean> routeFilterOther = null;
        // routeFilter.getRouteSetter()
        MutableLiveData<Boolean> routeFilterRouteSetter = null;
        // routeFilter.getSettingYear()
        MutableLiveData<Boolean> routeFilterSettingYear = null;

        // 0x7ff covers all eleven bits in use, so any pending work enters this block.
        if ((dirtyFlags & 0x7ffL) != 0) {


            // Worked example: 0x601 is slot 0's bit 0x1 plus 0x200 and 0x400. If only getShops
            // changed, dirtyFlags is 0x1; 0x1&0x601 is 1, so otherSwitch is refreshed, while
            // 0x1&0x602 is 0, so holdsSwitch is skipped.
            if ((dirtyFlags & 0x601L) != 0) {

                    if (routeFilter != null) {
                        // read routeFilter.getOther()
                        routeFilterOther = routeFilter.getShops();
                    }
                    // Registering in the same slot replaces the LiveData observed there; passing
                    // null when the model is null drops the old observation.
                    updateLiveDataRegistration(0, routeFilterOther);


                    // safeUnbox turns a null Boolean, or the null used when there is no LiveData,
                    // into false, so an unset filter shows as unchecked.
                    dataGetValue80 = ViewDataBinding.safeUnbox((routeFilterOther != null) ? routeFilterOther.getValue() : null);
            }
            if ((dirtyFlags & 0x602L) != 0) {

                    if (routeFilter != null) {
                        // read routeFilter.getHolds()
                        routeFilterHolds = routeFilter.getFree();
                    }
                    updateLiveDataRegistration(1, routeFilterHolds);


                    dataGetValue00 = ViewDataBinding.safeUnbox((routeFilterHolds != null) ? routeFilterHolds.getValue() : null);
            }
            if ((dirtyFlags & 0x604L) != 0) {

                    if (routeFilter != null) {
                        // read routeFilter.getGenre()
                        routeFilterGenre = routeFilter.getBoulder();
                    }
                    updateLiveDataRegistration(2, routeFilterGenre);


                    dataGetValue30 = ViewDataBinding.safeUnbox((routeFilterGenre != null) ? routeFilterGenre.getValue() : null);
            }
            if ((dirtyFlags & 0x608L) != 0) {

                    if (routeFilter != null) {
                        // read routeFilter.getSteepness()
                        routeFilterSteepness = routeFilter.getGyms();
                    }
                    updateLiveDataRegistration(3, routeFilterSteepness);


                    dataGetValue60 = ViewDataBinding.safeUnbox((routeFilterSteepness != null) ? routeFilterSteepness.getValue() : null);
            }
            if ((dirtyFlags & 0x610L) != 0) {

                    if (routeFilter != null) {
                        // read routeFilter.getStyle()
                        routeFilterStyle = routeFilter.getGuides();
                    }
                    updateLiveDataRegistration(4, routeFilterStyle);


                    dataGetValue70 = ViewDataBinding.safeUnbox((routeFilterStyle != null) ? routeFilterStyle.getValue() : null);
            }
            if ((dirtyFlags & 0x620L) != 0) {

                    if (routeFilter != null) {
                        // read routeFilter.getSettingYear()
                        routeFilterSettingYear = routeFilter.getTrad();
                    }
                    updateLiveDataRegistration(5, routeFilterSettingYear);


                    dataGetValue50 = ViewDataBinding.safeUnbox((routeFilterSettingYear != null) ? routeFilterSettingYear.getValue() : null);
            }
            if ((dirtyFlags & 0x640L) != 0) {

                    if (routeFilter != null) {
                        // read routeFilter.getRouteSetter()
                        routeFilterRouteSetter = routeFilter.getSport();
                    }
                    updateLiveDataRegistration(6, routeFilterRouteSetter);


                    dataGetValue10 = ViewDataBinding.safeUnbox((routeFilterRouteSetter != null) ? routeFilterRouteSetter.getValue() : null);
            }
            if ((dirtyFlags & 0x680L) != 0) {

                    if (routeFilter != null) {
                        // read routeFilter.getSector()
                        routeFilterSector = routeFilter.getAccommodation();
                    }
                    updateLiveDataRegistration(7, routeFilterSector);


                    dataGetValue20 = ViewDataBinding.safeUnbox((routeFilterSector != null) ? routeFilterSector.getValue() : null);
            }
            // Slot 8's bit is 0x100, so its mask is 0x700 rather than the 0x6xx pattern of the
            // others.
            if ((dirtyFlags & 0x700L) != 0) {

                    if (routeFilter != null) {
                        // read routeFilter.getGrade()
                        routeFilterGrade = routeFilter.getDws();
                    }
                    updateLiveDataRegistration(8, routeFilterGrade);


                    dataGetValue40 = ViewDataBinding.safeUnbox((routeFilterGrade != null) ? routeFilterGrade.getValue() : null);
            }
        }
        // The view updates repeat the masks of the reads above, so a switch is set only in a pass
        // that also read its value.
        if ((dirtyFlags & 0x680L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.sectorSwitch, dataGetValue20);
        }
        if ((dirtyFlags & 0x400L) != 0) {
            // listeners are attached once, on the first full binding

            CompoundButtonBindingAdapter.setListeners(this.sectorSwitch, null, firstSwitchListener);
            // The null second argument adds no change listener of the app's own; only the inverse
            // listener is attached.
            CompoundButtonBindingAdapter.setListeners(this.genreSwitch, null, secondSwitchListener);
            CompoundButtonBindingAdapter.setListeners(this.gradeSwitch, null, thirdSwitchListener);
            CompoundButtonBindingAdapter.setListeners(this.holdsSwitch, null, fourthSwitchListener);
            CompoundButtonBindingAdapter.setListeners(this.styleSwitch, null, fifthSwitchListener);
            CompoundButtonBindingAdapter.setListeners(this.steepnessSwitch, null, sixthSwitchListener);
            CompoundButtonBindingAdapter.setListeners(this.otherSwitch, null, seventhSwitchListener);
            CompoundButtonBindingAdapter.setListeners(this.routeSetterSwitch, null, eighthSwitchListener);
            CompoundButtonBindingAdapter.setListeners(this.settingYearSwitch, null, ninthSwitchListener);
        }
        if ((dirtyFlags & 0x604L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.genreSwitch, dataGetValue30);
        }
        if ((dirtyFlags & 0x700L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.gradeSwitch, dataGetValue40);
        }
        if ((dirtyFlags & 0x602L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.holdsSwitch, dataGetValue00);
        }
        if ((dirtyFlags & 0x610L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.styleSwitch, dataGetValue70);
        }
        if ((dirtyFlags & 0x608L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.steepnessSwitch, dataGetValue60);
        }
        // 0x601 pairs otherSwitch with slot 0, getShops, the same LiveData the seventh listener
        // writes.
        if ((dirtyFlags & 0x601L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.otherSwitch, dataGetValue80);
        }
        if ((dirtyFlags & 0x640L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.routeSetterSwitch, dataGetValue10);
        }
        if ((dirtyFlags & 0x620L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.settingYearSwitch, dataGetValue50);
        }
    }

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			// Any bit still set means executeBindings has work left.
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}


}
