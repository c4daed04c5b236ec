/*
 * Declares the typed binding base for a layout driven by PublishViewModel. It stores final
 * references to header, body, checkbox, action, progress, error and footer views, plus a bindable
 * view model field. setViewModel is left abstract for a concrete subclass to implement.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.publish.PublishViewModel;

public abstract class ScreenBinding extends ViewDataBinding {

    @NonNull
    public final TextView headerTitle;

    @NonNull
    public final Button primaryButton;

    @NonNull
    public final ImageView headerImage;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final Button secondaryButton;

    @NonNull
    public final ImageView secondaryImage;

    @NonNull
    public final TextView secondaryText;

    @NonNull
    public final AppCompatCheckBox confirmCheckBox;

    @NonNull
    public final TextView checkBoxText;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final Button submitButton;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final Button retryButton;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final Button footerButton;

    @NonNull
    public final ImageView footerImage;

    @NonNull
    public final TextView footerTitle;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final Button extraButton;

    @NonNull
    public final ImageView extraImage;

    @NonNull
    public final TextView extraText;

    /**
     * Assign it through setViewModel. A plain write to this field schedules nothing, so the views
     * keep showing the old model's values.
     */
    @Bindable
    public PublishViewModel mViewModel;

    /**
     * Arguments are positional and many neighbours share a type, such as the TextViews
     * headerTitle, titleText and titleHint. A caller passing them out of order still compiles but
     * stores the wrong view in a field. _localFieldCount sizes the observer slots ViewDataBinding
     * keeps for the LiveData the subclass watches.
     */
    public ScreenBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView headerTitle, Button primaryButton, ImageView headerImage, TextView titleText, TextView titleHint, TextView subtitleText, Button secondaryButton, ImageView secondaryImage, TextView secondaryText, AppCompatCheckBox confirmCheckBox, TextView checkBoxText, Button cancelButton, Button submitButton, ProgressBar progressBar, Button retryButton, TextView errorText, ImageView hintImage, TextView statusText, TextView descriptionText, Button footerButton, ImageView footerImage, TextView footerTitle, TextView hintText, TextView footerText, Button extraButton, ImageView extraImage, TextView extraText, TextView footerHint) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerTitle = headerTitle;
        this.primaryButton = primaryButton;
        this.headerImage = headerImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.secondaryButton = secondaryButton;
        this.secondaryImage = secondaryImage;
        this.secondaryText = secondaryText;
        this.confirmCheckBox = confirmCheckBox;
        this.checkBoxText = checkBoxText;
        this.cancelButton = cancelButton;
        this.submitButton = submitButton;
        this.progressBar = progressBar;
        this.retryButton = retryButton;
        this.errorText = errorText;
        this.statusText = statusText;
        this.descriptionText = descriptionText;
        this.footerButton = footerButton;
        this.footerImage = footerImage;
        this.footerTitle = footerTitle;
        this.footerText = footerText;
        this.extraButton = extraButton;
        this.extraImage = extraImage;
        this.extraText = extraText;
    }

    /**
     * Abstract, so the concrete subclass decides which dirty bits it sets and which views it
     * rebinds from the new model.
     */
    public abstract void setViewModel(@Nullable PublishViewModel viewModel);
}
