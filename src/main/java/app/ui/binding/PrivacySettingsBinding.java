/*
 * Declares the typed binding for the fragment_privacy_settings layout, with a bindable
 * OnboardingViewModel and static inflate helpers. PrivacySettingsBindingImpl keeps its own
 * references to the root and to the two switches.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.login.OnboardingViewModel;

import com.sollevik.sollevik.R;

public abstract class PrivacySettingsBinding extends ViewDataBinding {

    /**
     * Assign it through setViewModel so the switches are rebound from the new model.
     */
    @Bindable
    public OnboardingViewModel mViewModel;

    public PrivacySettingsBinding(Object _bindingComponent, View _root, int _localFieldCount, Button privacySettingsContinueButton, LinearLayout skipButton, TextView skipText) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setViewModel(@Nullable OnboardingViewModel viewModel);

    @NonNull
    public static PrivacySettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent held by DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PrivacySettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates fragment_privacy_settings and returns its binding, attaching it to root only
        // when attachToRoot is true.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_privacy_settings, root, attachToRoot, component);
    }
}
