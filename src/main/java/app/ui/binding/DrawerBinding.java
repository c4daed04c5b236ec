/*
 * Abstract data-binding holder for a drawer layout tied to a ProfileViewModel. A subclass passes
 * in the views it finds, the constructor keeps three of them, and the subclass implements
 * setViewModel.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import app.profile2.ProfileViewModel;

public abstract class DrawerBinding extends ViewDataBinding {

    // views
    public final TextView statusText;
    public final DrawerLayout drawerLayout;

    public final Switch toggleSwitch;
    // variables
    public ProfileViewModel viewModel;

    /**
     * Of the many views received, only statusText, drawerLayout and toggleSwitch are stored; the
     * frames, photo views and relative-layout containers are accepted and dropped.
     */
    public DrawerBinding(Object bindingComponent, View root,
            int localFieldCount, FrameLayout contentFrame, SimpleDraweeView contentFrameBackground,
            CoordinatorLayout contentFrameContainer, DrawerLayout drawerLayout,
            RelativeLayout logoutButton, RelativeLayout profile,
            RelativeLayout profileCardContainer, RelativeLayout profileInnerContainer,
            RelativeLayout profileUserContainer, RelativeLayout profilePhoto, Switch toggleSwitch,
            FrameLayout drawerLayoutContainer, SimpleDraweeView drawerUserPhoto, TextView statusText
            ) {
        super(bindingComponent, root, localFieldCount);
        this.statusText = statusText;
        this.drawerLayout = drawerLayout;
        this.toggleSwitch = toggleSwitch;
    }
    /**
     * The base class declares no dirty flags of its own, so storing the model and scheduling any
     * rebind is left entirely to the subclass.
     */
    public abstract void setViewModel(ProfileViewModel variable);


}
