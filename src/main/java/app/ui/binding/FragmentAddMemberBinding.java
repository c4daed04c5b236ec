/*
 * Abstract binding for the fragment_add_member layout. It holds the recycler and search field that
 * subclasses such as ClimbersListBinding pass in. It inflates that layout through the data binding
 * runtime, and inflate supplies the default binding component. The cast in inflateWithComponent
 * relies on the layout's binding class extending this one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.climber.addmember.CragMaintainerViewModel;

import com.sollevik.sollevik.R;

public abstract class FragmentAddMemberBinding extends ViewDataBinding  {
    public final RecyclerView recyclerView;
    public final AppCompatEditText searchView;

    public FragmentAddMemberBinding( Object _b, View _root,  int _l,  RecyclerView recyclerView,  AppCompatEditText searchView) {
        super( _b, _root,  _l);
        this.recyclerView = (RecyclerView) recyclerView;
        this.searchView = (AppCompatEditText) searchView;
    }

    public static FragmentAddMemberBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentAddMemberBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object _b) {
        // inflateInternal inflates the layout and creates its binding. attachToRoot decides
        // whether the result is added to root.
        return (FragmentAddMemberBinding) inflateInternal(inflater, R.layout.fragment_add_member, root, attachToRoot, _b);
    }

    /**
     * Each subclass decides what setting the CragMaintainerViewModel does.
     */
    public abstract void setAddMemberModel(CragMaintainerViewModel addMemberModel);
}
