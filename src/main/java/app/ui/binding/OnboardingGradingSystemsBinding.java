/*
 * Declares the typed binding for the fragment_onboarding_grading_systems layout, with a bindable
 * OnboardingViewModel and static inflate helpers. OnboardingGradingSystemsBindingImpl keeps its
 * own references to the root and to the three grade texts.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.login.OnboardingViewModel;

import com.sollevik.sollevik.R;

public abstract class OnboardingGradingSystemsBinding extends ViewDataBinding {

    /**
     * Assign it through setViewModel so the change marks the binding dirty and schedules a rebind.
     */
    @Bindable
    public OnboardingViewModel mViewModel;

    public OnboardingGradingSystemsBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView boulderGradeText, TextView boulderText, Button gradingSystemsContinueButton, RelativeLayout onboardingGradingSystemBoulder, RelativeLayout onboardingGradingSystemSport, RelativeLayout onboardingGradingSystemTrad, TextView sportGradeText, TextView sportText, View toolbar, TextView tradGradeText, TextView tradText) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setViewModel(@Nullable OnboardingViewModel viewModel);

    @NonNull
    public static OnboardingGradingSystemsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static OnboardingGradingSystemsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates fragment_onboarding_grading_systems and returns the binding made for it,
        // attached to root only when attachToRoot is true.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_onboarding_grading_systems, root, attachToRoot, component);
    }
}
