/*
 * Binds a RouteFormViewModel to a form layout. Nine LiveData string values are read into text
 * views, and six edit fields also write their text back. Changes arrive through onFieldChange or
 * setViewModel, which set bits in mDirtyFlags and request a rebind. executeBindings then snapshots
 * and clears those bits, re-reads and re-registers only the dirty LiveData slots, and writes only
 * the matching views. The three display-only views, titleText, subtitleText and errorText, show a
 * select prompt when their value is null, and the edit-field watchers are attached only on a full
 * rebind.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.sollevik.sollevik.R;

import app.route.form.RouteFormViewModel;

public class RouteFilterBindingImpl extends RouteFormBinding {

    /**
     * Null because mapBindings is given no included layouts.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view IDs to slots 11 through 30 of the array that mapBindings fills. Slots 0 through 10
     * are not listed here; they hold the views the constructor casts into the bound edit and text
     * fields.
     */
    public static final SparseIntArray sViewsWithIds;
    /**
     * Taken from bindings[1] in the constructor; it is the only view this class assigns itself
     * rather than passing to the superclass.
     */
    public final LinearLayout contentLayout;
    // Two-way binding: each listener copies the edited text back into the view model
    public InverseBindingListener sectorListener =
            new InverseBindingListener() {
                @Override
                public void onChange() {
                    // Reads nameInput and writes into the view model's getBeta LiveData, the same
                    // LiveData that executeBindings shows in nameInput, so the field round-trips.
                    // If the view model or that LiveData is null, the edit is dropped.
                    String callbackArg_0 = TextViewBindingAdapter.getTextString(nameInput);
                    MutableLiveData<String> sectorNameText = null;
                    RouteFormViewModel viewModel2 = RouteFilterBindingImpl.this.mViewModel;
                    boolean sectorNameTextJavaLangObjectNull = false;
                    boolean viewModel2JavaLangObjectNull = false;

                    // Both the view model and its LiveData are checked, because setViewModel
                    // accepts null and a getter may return null.
                    viewModel2JavaLangObjectNull = (viewModel2) != (null);
                    if (viewModel2JavaLangObjectNull) {

                        sectorNameText = viewModel2.getBeta();

                        sectorNameTextJavaLangObjectNull = (sectorNameText) != (null);
                        if (sectorNameTextJavaLangObjectNull) {

                            // LiveData.setValue must run on the main thread, which holds here
                            // because the call comes from the edit field's text watcher. The new
                            // value then reaches onFieldChange through slot 6, registered in
                            // executeBindings.
                            sectorNameText.setValue(((String) (callbackArg_0)));
                        }
                    }
                }
            };
    public InverseBindingListener genreListener =
            new InverseBindingListener() {
                @Override
                public void onChange() {
                    // Writes descriptionInput's text into getGradeInfo, the LiveData registered in
                    // slot 4 and shown in descriptionInput.
                    String callbackArg_0 = TextViewBindingAdapter.getTextString(descriptionInput);
                    RouteFormViewModel viewModel2 = RouteFilterBindingImpl.this.mViewModel;
                    MutableLiveData<String> nameText = null;
                    boolean nameTextJavaLangObjectNull = false;
                    boolean viewModel2JavaLangObjectNull = false;

                    viewModel2JavaLangObjectNull = (viewModel2) != (null);
                    if (viewModel2JavaLangObjectNull) {

                        nameText = viewModel2.getGradeInfo();

                        nameTextJavaLangObjectNull = (nameText) != (null);
                        if (nameTextJavaLangObjectNull) {

                            nameText.setValue(((String) (callbackArg_0)));
                        }
                    }
                }
            };
    public InverseBindingListener gradeListener =
            new InverseBindingListener() {
                @Override
                public void onChange() {
                    // Writes gradeInput's text into getInfo, the LiveData registered in slot 2 and
                    // shown in gradeInput.
                    String callbackArg_0 = TextViewBindingAdapter.getTextString(gradeInput);
                    RouteFormViewModel viewModel2 = RouteFilterBindingImpl.this.mViewModel;
                    MutableLiveData<String> descriptionText = null;
                    boolean descriptionTextJavaLangObjectNull = false;
                    boolean viewModel2JavaLangObjectNull = false;

                    viewModel2JavaLangObjectNull = (viewModel2) != (null);
                    if (viewModel2JavaLangObjectNull) {

                        descriptionText = viewModel2.getInfo();

                        descriptionTextJavaLangObjectNull = (descriptionText) != (null);
                        if (descriptionTextJavaLangObjectNull) {

                            descriptionText.setValue(((String) (callbackArg_0)));
                        }
                    }
                }
            };
    public InverseBindingListener holdsListener =
            new InverseBindingListener() {
                @Override
                public void onChange() {
                    // Writes genreInput's text into getName, the LiveData registered in slot 1 and
                    // shown in genreInput.
                    String callbackArg_0 = TextViewBindingAdapter.getTextString(genreInput);
                    MutableLiveData<String> gradeText = null;
                    RouteFormViewModel viewModel2 = RouteFilterBindingImpl.this.mViewModel;
                    boolean gradeTextJavaLangObjectNull = false;
                    boolean viewModel2JavaLangObjectNull = false;

                    viewModel2JavaLangObjectNull = (viewModel2) != (null);
                    if (viewModel2JavaLangObjectNull) {

                        gradeText = viewModel2.getName();

                        gradeTextJavaLangObjectNull = (gradeText) != (null);
                        if (gradeTextJavaLangObjectNull) {

                            gradeText.setValue(((String) (callbackArg_0)));
                        }
                    }
                }
            };
    public InverseBindingListener styleListener =
            new InverseBindingListener() {
                @Override
                public void onChange() {
                    // Writes ratingInput's text into getRouteSetter, the LiveData registered in
                    // slot 3 and shown in ratingInput.
                    String callbackArg_0 = TextViewBindingAdapter.getTextString(ratingInput);
                    RouteFormViewModel viewModel2 = RouteFilterBindingImpl.this.mViewModel;
                    boolean genreTextJavaLangObjectNull = false;
                    MutableLiveData<String> genreText = null;
                    boolean viewModel2JavaLangObjectNull = false;

                    viewModel2JavaLangObjectNull = (viewModel2) != (null);
                    if (viewModel2JavaLangObjectNull) {

                        genreText = viewModel2.getRouteSetter();

                        genreTextJavaLangObjectNull = (genreText) != (null);
                        if (genreTextJavaLangObjectNull) {

                            genreText.setValue(((String) (callbackArg_0)));
                        }
                    }
                }
            };
    public InverseBindingListener lengthListener =
            new InverseBindingListener() {
                @Override
                public void onChange() {
                    // Writes lengthInput's text into getSettingYear, the LiveData registered in
                    // slot 8 and shown in lengthInput.
                    String callbackArg_0 = TextViewBindingAdapter.getTextString(lengthInput);
                    RouteFormViewModel viewModel2 = RouteFilterBindingImpl.this.mViewModel;
                    boolean ratingTextJavaLangObjectNull = false;
                    MutableLiveData<String> ratingText = null;
                    boolean viewModel2JavaLangObjectNull = false;

                    viewModel2JavaLangObjectNull = (viewModel2) != (null);
                    if (viewModel2JavaLangObjectNull) {

                        ratingText = viewModel2.getSettingYear();

                        ratingTextJavaLangObjectNull = (ratingText) != (null);
                        if (ratingTextJavaLangObjectNull) {

                            ratingText.setValue(((String) (callbackArg_0)));
                        }
                    }
                }
            };

    static {
        sIncludes = null;
        // Assigns slots 11 to 30 by view ID. The constructor passes these views straight to the
        // superclass; for example, slot 18 is cast to RecyclerView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scroll_view, 11);
        sViewsWithIds.put(R.id.required_header, 12);
        sViewsWithIds.put(R.id.sector_title, 13);
        sViewsWithIds.put(R.id.genre_title, 14);
        sViewsWithIds.put(R.id.grade_title, 15);
        sViewsWithIds.put(R.id.route_features_header, 16);
        sViewsWithIds.put(R.id.holds_title, 17);
        sViewsWithIds.put(R.id.holds_recycler, 18);
        sViewsWithIds.put(R.id.style_title, 19);
        sViewsWithIds.put(R.id.style_recycler, 20);
        sViewsWithIds.put(R.id.steepness_title, 21);
        sViewsWithIds.put(R.id.steepness_recycler, 22);
        sViewsWithIds.put(R.id.other_title, 23);
        sViewsWithIds.put(R.id.other_recycler, 24);
        sViewsWithIds.put(R.id.info_header, 25);
        sViewsWithIds.put(R.id.grade_info_title, 26);
        sViewsWithIds.put(R.id.route_info_title, 27);
        sViewsWithIds.put(R.id.beta_title, 28);
        sViewsWithIds.put(R.id.route_setter_title, 29);
        sViewsWithIds.put(R.id.route_setting_year_title, 30);
    }

    /**
     * Pending-work bit set. Bits 0x1 to 0x100 mark LiveData slots 0 to 8, 0x200 marks a new view
     * model and 0x400 marks a full rebind. It starts as -1, with every bit set, and the
     * constructor's invalidateAll narrows it to 0x400. All reads and writes happen under
     * synchronized(this).
     */
    public long mDirtyFlags = -1L;

    /**
     * mapBindings walks root and returns an array of 31 views, one per slot 0 to 30, which the
     * other constructor casts into place.
     */
    public RouteFilterBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(
                bindingComponent,
                root,
                mapBindings(
                        bindingComponent,
                        root,
                        31,
                        sIncludes,
                        sViewsWithIds));
    }

    public RouteFilterBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {
        // The 9 is the count of observable slots, matching the nine cases of onFieldChange and the
        // nine updateLiveDataRegistration calls. Each bindings index must match the type it is
        // cast to in the superclass argument order; a wrong index fails with ClassCastException.
        super(
                bindingComponent,
                root,
                9,
                (AppCompatEditText) bindings[8],
                (TextView) bindings[28],
                (CoordinatorLayout) bindings[0],
                (TextView) bindings[4],
                (TextView) bindings[14],
                (TextView) bindings[5],
                (AppCompatEditText) bindings[6],
                (TextView) bindings[26],
                (TextView) bindings[15],
                (RecyclerView) bindings[18],
                (TextView) bindings[17],
                (TextView) bindings[25],
                (RecyclerView) bindings[24],
                (TextView) bindings[23],
                (TextView) bindings[12],
                (TextView) bindings[16],
                (AppCompatEditText) bindings[7],
                (TextView) bindings[27],
                (AppCompatEditText) bindings[2],
                (AppCompatEditText) bindings[9],
                (TextView) bindings[29],
                (AppCompatEditText) bindings[10],
                (TextView) bindings[30],
                (ScrollView) bindings[11],
                (TextView) bindings[3],
                (TextView) bindings[13],
                (RecyclerView) bindings[22],
                (TextView) bindings[21],
                (RecyclerView) bindings[20],
                (TextView) bindings[19]);
        // The tags of the mapped views are cleared here. Each one, apart from coordinatorRoot and
        // contentLayout, is a view that executeBindings writes to.
        this.nameInput.setTag(null);
        this.coordinatorRoot.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.descriptionInput.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.gradeInput.setTag(null);
        this.genreInput.setTag(null);
        this.ratingInput.setTag(null);
        this.lengthInput.setTag(null);
        this.errorText.setTag(null);
        // Records this binding on the root view so the view can be mapped back to it.
        setRootTag(root);
        // Sets 0x400 so that the first executeBindings reads all nine values and installs the text
        // watchers.
        invalidateAll();
    }

    @Override
    public void setViewModel(RouteFormViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x400 rather than OR-ing it drops pending slot bits. The next pass still
            // reads everything, because 0x400 is in every slot mask, and 0x400 is also the only
            // bit that installs the watchers.
            mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeSectorText((MutableLiveData<String>) object, fieldId);
            case 1:
                return onChangeStyleText((MutableLiveData<String>) object, fieldId);
            case 2:
                return onChangeGenreText((MutableLiveData<String>) object, fieldId);
            case 3:
                return onChangeLengthText((MutableLiveData<String>) object, fieldId);
            case 4:
                return onChangeGradeText((MutableLiveData<String>) object, fieldId);
            case 5:
                return onChangeNameText((MutableLiveData<String>) object, fieldId);
            case 6:
                return onChangeLevelText((MutableLiveData<String>) object, fieldId);
            case 7:
                return onChangeOtherText((MutableLiveData<String>) object, fieldId);
            case 8:
                return onChangeSteepnessText((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }

    /**
     * Slot 0 uses bit 0x1, which re-reads getGrade into subtitleText. The handler acts only on
     * fieldId 0 and then returns true to report a change needing a rebind; any other fieldId
     * returns false.
     */
    public final boolean onChangeSectorText(MutableLiveData<String> SectorText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 1 uses bit 0x2, which re-reads getName into genreInput.
     */
    public final boolean onChangeStyleText(MutableLiveData<String> StyleText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 2 uses bit 0x4, which re-reads getInfo into gradeInput.
     */
    public final boolean onChangeGenreText(MutableLiveData<String> GenreText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 3 uses bit 0x8, which re-reads getRouteSetter into ratingInput.
     */
    public final boolean onChangeLengthText(MutableLiveData<String> LengthText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 4 uses bit 0x10, which re-reads getGradeInfo into descriptionInput.
     */
    public final boolean onChangeGradeText(MutableLiveData<String> GradeText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 5 uses bit 0x20, which re-reads getGenre into titleText.
     */
    public final boolean onChangeNameText(MutableLiveData<String> NameText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 6 uses bit 0x40, which re-reads getBeta into nameInput.
     */
    public final boolean onChangeLevelText(MutableLiveData<String> levelText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 7 uses bit 0x80, which re-reads getSectorName into errorText.
     */
    public final boolean onChangeOtherText(MutableLiveData<String> OtherText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 8 uses bit 0x100, which re-reads getSettingYear into lengthInput.
     */
    public final boolean onChangeSteepnessText(MutableLiveData<String> SteepnessText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        RouteFormViewModel viewModel = this.mViewModel;
        String subtitle;
        String genre;
        String rating;
        String description;
        String title;
        boolean titleMissing;
        String name;
        boolean errorMissing;
        String length;
        String grade;
        boolean subtitleMissing;
        String error;

        // 0x7ff covers the nine slot bits plus 0x200 and 0x400. With none of them set, nothing is
        // read and every value stays null or false.
        if ((dirtyFlags & 0x7ffL) != 0L) {
            // 0x601 is 0x400 | 0x200 | 0x1: a full rebind, a new view model or a slot 0 change.
            // For example, if only slot 0 changed, dirtyFlags is 0x1, so 0x1 & 0x601 is 0x1 and
            // getGrade is read again. Meanwhile 0x602 and the other masks give 0, and those views
            // are left untouched.
            long subtitleFlags = dirtyFlags & 0x601L;
            if (subtitleFlags != 0L) {
                LiveData data;
                if (viewModel != null) {
                    data = viewModel.getGrade();
                } else {
                    data = null;
                }
                // Re-registering keeps slot 0 observing the current view model's LiveData. Passing
                // null when there is no view model stops that observation.
                updateLiveDataRegistration(0, data);
                if (data != null) {
                    subtitle = (String) data.getValue();
                } else {
                    subtitle = null;
                }
                // A null value, including the no-view-model case, is noted so that the select
                // prompt is used below.
                subtitleMissing = subtitle == null;
                if (subtitleFlags != 0L) {
                    dirtyFlags |= subtitleMissing ? 0x1000L : 0x800L;
                }
            } else {
                // Not dirty, so subtitleText is not written in this pass and the value is not
                // needed.
                subtitleMissing = false;
                subtitle = null;
            }
            // Slot 1: getName, shown in genreInput.
            if ((dirtyFlags & 0x602L) != 0L) {
                LiveData data;
                if (viewModel != null) {
                    data = viewModel.getName();
                } else {
                    data = null;
                }
                updateLiveDataRegistration(1, data);
                if (data != null) {
                    genre = (String) data.getValue();
                } else {
                    genre = null;
                }
            } else {
                genre = null;
            }
            // Slot 2: getInfo, shown in gradeInput.
            if ((dirtyFlags & 0x604L) != 0L) {
                LiveData data;
                if (viewModel != null) {
                    data = viewModel.getInfo();
                } else {
                    data = null;
                }
                updateLiveDataRegistration(2, data);
                if (data != null) {
                    grade = (String) data.getValue();
                } else {
                    grade = null;
                }
            } else {
                grade = null;
            }
            // Slot 3: getRouteSetter, shown in ratingInput.
            if ((dirtyFlags & 0x608L) != 0L) {
                LiveData data;
                if (viewModel != null) {
                    data = viewModel.getRouteSetter();
                } else {
                    data = null;
                }
                updateLiveDataRegistration(3, data);
                if (data != null) {
                    rating = (String) data.getValue();
                } else {
                    rating = null;
                }
            } else {
                rating = null;
            }
            // Slot 4: getGradeInfo, shown in descriptionInput.
            if ((dirtyFlags & 0x610L) != 0L) {
                LiveData data;
                if (viewModel != null) {
                    data = viewModel.getGradeInfo();
                } else {
                    data = null;
                }
                updateLiveDataRegistration(4, data);
                if (data != null) {
                    description = (String) data.getValue();
                } else {
                    description = null;
                }
            } else {
                description = null;
            }
            // Slot 5: getGenre, shown in titleText, with the same null check as slot 0.
            long titleFlags = dirtyFlags & 0x620L;
            if (titleFlags != 0L) {
                LiveData data;
                if (viewModel != null) {
                    data = viewModel.getGenre();
                } else {
                    data = null;
                }
                updateLiveDataRegistration(5, data);
                if (data != null) {
                    title = (String) data.getValue();
                } else {
                    title = null;
                }
                titleMissing = title == null;
                if (titleFlags != 0L) {
                    dirtyFlags |= titleMissing ? 0x4000L : 0x2000L;
                }
            } else {
                title = null;
                titleMissing = false;
            }
            // Slot 6: getBeta, shown in nameInput.
            if ((dirtyFlags & 0x640L) != 0L) {
                LiveData data;
                if (viewModel != null) {
                    data = viewModel.getBeta();
                } else {
                    data = null;
                }
                updateLiveDataRegistration(6, data);
                if (data != null) {
                    name = (String) data.getValue();
                } else {
                    name = null;
                }
            } else {
                name = null;
            }
            // Slot 7: getSectorName, shown in errorText, with the same null check as slot 0.
            long errorFlags = dirtyFlags & 0x680L;
            if (errorFlags != 0L) {
                LiveData data;
                if (viewModel != null) {
                    data = viewModel.getSectorName();
                } else {
                    data = null;
                }
                updateLiveDataRegistration(7, data);
                if (data != null) {
                    error = (String) data.getValue();
                } else {
                    error = null;
                }
                errorMissing = error == null;
                if (errorFlags != 0L) {
                    dirtyFlags |= errorMissing ? 0x10000L : 0x8000L;
                }
            } else {
                error = null;
                errorMissing = false;
            }
            // Slot 8: getSettingYear, shown in lengthInput.
            if ((dirtyFlags & 0x700L) != 0L) {
                LiveData data;
                if (viewModel != null) {
                    data = viewModel.getSettingYear();
                } else {
                    data = null;
                }
                updateLiveDataRegistration(8, data);
                if (data != null) {
                    length = (String) data.getValue();
                } else {
                    length = null;
                }
            } else {
                length = null;
            }
        } else {
            // No relevant bit is set, so each value is null. Every write below is guarded by a
            // mask that is also 0 here, so no view changes.
            length = null;
            error = null;
            grade = null;
            genre = null;
            subtitleMissing = false;
            rating = null;
            title = null;
            titleMissing = false;
            description = null;
            name = null;
            subtitle = null;
            errorMissing = false;
        }

        // Empty selections fall back to the "select" prompt
        long subtitleFlags = dirtyFlags & 0x601L;
        // Only null triggers the prompt; a non-null value is shown as it is. The prompt string is
        // taken from each view's own resources.
        if (subtitleFlags != 0L) {
            if (subtitleMissing) {
                subtitle = subtitleText.getResources().getString(R.string.select);
            }
        } else {
            // Set to null but never shown, because the setText for this view checks the same mask.
            subtitle = null;
        }
        long titleFlags = dirtyFlags & 0x620L;
        if (titleFlags != 0L) {
            if (titleMissing) {
                title = titleText.getResources().getString(R.string.select);
            }
        } else {
            title = null;
        }
        long errorFlags = dirtyFlags & 0x680L;
        if (errorFlags != 0L) {
            if (errorMissing) {
                error = errorText.getResources().getString(R.string.select);
            }
        } else {
            error = null;
        }

        // nameInput is refreshed on a full rebind, a new view model or a slot 6 change.
        if ((dirtyFlags & 0x640L) != 0L) {
            TextViewBindingAdapter.setText(this.nameInput, name);
        }
        // Watchers are attached only on a full rebind, so each edit field gets its inverse
        // listener from the constructor's invalidateAll or a later invalidateAll. A setViewModel
        // call alone leaves the existing watchers in place.
        if ((dirtyFlags & 0x400L) != 0L) {
            TextViewBindingAdapter.setTextWatcher(this.nameInput, null, null, null, sectorListener);
            TextViewBindingAdapter.setTextWatcher(this.descriptionInput, null, null, null, genreListener);
            TextViewBindingAdapter.setTextWatcher(this.gradeInput, null, null, null, gradeListener);
            TextViewBindingAdapter.setTextWatcher(this.genreInput, null, null, null, holdsListener);
            TextViewBindingAdapter.setTextWatcher(this.ratingInput, null, null, null, styleListener);
            TextViewBindingAdapter.setTextWatcher(this.lengthInput, null, null, null, lengthListener);
        }
        // titleFlags was computed after the fallback, so titleText receives either the value or
        // the select prompt.
        if (titleFlags != 0L) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
        if (subtitleFlags != 0L) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }
        // Each edit field is written only when its own slot bit, 0x200 or 0x400 is set. This
        // avoids overwriting text in fields whose value has not changed.
        if ((dirtyFlags & 0x610L) != 0L) {
            TextViewBindingAdapter.setText(this.descriptionInput, description);
        }
        if ((dirtyFlags & 0x604L) != 0L) {
            TextViewBindingAdapter.setText(this.gradeInput, grade);
        }
        if ((dirtyFlags & 0x602L) != 0L) {
            TextViewBindingAdapter.setText(this.genreInput, genre);
        }
        if ((dirtyFlags & 0x608L) != 0L) {
            TextViewBindingAdapter.setText(this.ratingInput, rating);
        }
        if ((dirtyFlags & 0x700L) != 0L) {
            TextViewBindingAdapter.setText(this.lengthInput, length);
        }
        // errorText shows the getSectorName value, or the select prompt when that value is null.
        if (errorFlags != 0L) {
            TextViewBindingAdapter.setText(this.errorText, error);
        }
    }
}
