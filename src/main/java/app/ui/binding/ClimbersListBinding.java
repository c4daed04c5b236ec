/*
 * Binds the add-member layout without observing any data. The constructor locates the root, search
 * field and recycler in the inflated tree and passes the last two to the FragmentAddMemberBinding
 * base. It then marks itself dirty so that one binding pass is scheduled. executeBindings only
 * clears that mark, so hasPendingBindings reports true from construction until the first pass and
 * again after each invalidateAll.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.climber.addmember.CragMaintainerViewModel;

import com.sollevik.sollevik.R;

public class ClimbersListBinding extends FragmentAddMemberBinding  {
    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Maps layout ids to slots in the array that mapBindings fills: slot 1 gets the search field
     * and slot 2 the recycler, while slot 0 holds the root constraint layout.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.search_view, 1);
        sViewsWithIds.put(R.id.climbers_recycler, 2);
    }
    // dirty flag
    public long dirtyFlags = 0xffffffffffffffffL;
    // views
    public final ConstraintLayout rootLayout;

    public ClimbersListBinding(DataBindingComponent bindingComponent,  View root) {
        // Three slots match indices 0 to 2, which the other constructor reads by position.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, INCLUDES, sViewsWithIds));
    }

    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value marks a pending pass; this assignment also replaces the
                // all-ones starting value, because the constructor calls this method.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public ClimbersListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the base that no observable fields are tracked, which matches onFieldChange
        // always returning false.
        super(bindingComponent,root,0
            , (RecyclerView) bindings[2]
            , (AppCompatEditText) bindings[1]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setAddMemberModel(CragMaintainerViewModel addMemberModel) {
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
