/*
 * Abstract view holder for the route form layout. The constructor receives every view in a fixed
 * order. It keeps the text inputs, the four lists, the title, subtitle, error text, scroll
 * container and root as fields. It forwards the binding component, root and observed-field count
 * to ViewDataBinding. A subclass must implement setViewModel, and mViewModel holds the attached
 * model.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.route.form.RouteFormViewModel;

/**
 * Text inputs take the route's name, description, grade, genre, rating and length. Four
 * RecyclerViews hold the image, video, sector and topo lists.
 */
public abstract class RouteFormBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatEditText nameInput;
    @NonNull
    public final CoordinatorLayout coordinatorRoot;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final AppCompatEditText descriptionInput;
    @NonNull
    public final RecyclerView imagesList;
    @NonNull
    public final RecyclerView videosList;
    @NonNull
    public final AppCompatEditText gradeInput;
    @NonNull
    public final AppCompatEditText genreInput;
    @NonNull
    public final AppCompatEditText ratingInput;
    @NonNull
    public final AppCompatEditText lengthInput;
    @NonNull
    public final ScrollView scrollContainer;
    @NonNull
    public final TextView errorText;
    @NonNull
    public final RecyclerView sectorsList;
    @NonNull
    public final RecyclerView topoList;
    /**
     * Model attached through setViewModel; it is null until that call.
     */
    public RouteFormViewModel mViewModel;

    /**
     * Labels and headers are accepted but not stored, since nothing here reads them. Many
     * parameters share a type (TextView, AppCompatEditText, RecyclerView), so swapping two
     * arguments still compiles but stores the wrong view in a field.
     */
    public RouteFormBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatEditText nameInput, TextView nameLabel, CoordinatorLayout coordinatorRoot
        , TextView titleText, TextView titleLabel, TextView subtitleText
        , AppCompatEditText descriptionInput, TextView descriptionLabel
        , TextView imagesLabel, RecyclerView imagesList, TextView imagesHeader
        , TextView videosLabel, RecyclerView videosList, TextView videosHeader
        , TextView gradeHeader, TextView genreLabel, AppCompatEditText gradeInput
        , TextView gradeLabel, AppCompatEditText genreInput, AppCompatEditText ratingInput
        , TextView ratingLabel, AppCompatEditText lengthInput, TextView lengthLabel
        , ScrollView scrollContainer, TextView errorText, TextView sectorsLabel
        , RecyclerView sectorsList, TextView topoLabel, RecyclerView topoList
        , TextView topoHeader) {
        // _localFieldCount tells ViewDataBinding how many observable slots a subclass will
        // register.
        super(_bindingComponent, _root, _localFieldCount);
        this.nameInput = nameInput;
        this.coordinatorRoot = coordinatorRoot;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.descriptionInput = descriptionInput;
        this.imagesList = imagesList;
        this.videosList = videosList;
        this.gradeInput = gradeInput;
        this.genreInput = genreInput;
        this.ratingInput = ratingInput;
        this.lengthInput = lengthInput;
        this.scrollContainer = scrollContainer;
        this.errorText = errorText;
        this.sectorsList = sectorsList;
        this.topoList = topoList;
    }

    public abstract void setViewModel(@Nullable RouteFormViewModel viewModel);
}
