/*
 * Binds the crag publish screen's views to a PublishViewModel. It observes five LiveData sources
 * (publish status, loading flag, publish state, header text and status message) and reads the
 * model's crag and access flag, then turns them into texts, icons, visibilities and the enabled
 * state of the publish button. A new view model, a LiveData update, a toggle of the confirmation
 * checkbox or invalidateAll each marks a bit in mDirtyFlags and requests a rebind. executeBindings
 * later takes and clears those bits and recomputes only the value groups whose masks match them.
 * Clicks on the publish button come back through onItemClick, which calls publish on the model,
 * and the constructor must end with invalidateAll so that the first pass binds everything.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.publish.PublishViewModel;
import app.ui.click.ViewClickListener;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.models.PublishStatus;

import java.util.List;

public class CragPublishBindingImpl extends ScreenBinding implements ViewClickListener.ClickCallback {

    /**
     * The layout has no included layouts, so mapBindings receives null for them.
     */
    public static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps the IDs of views that have no binding expressions to their slots 23–28 in the bindings
     * array, so mapBindings can place them by ID.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.routes_title, 23);
        sViewsWithIds.put(R.id.routes_found_icon, 24);
        sViewsWithIds.put(R.id.topo_images_title, 25);
        sViewsWithIds.put(R.id.topo_items_title, 26);
        sViewsWithIds.put(R.id.access_title, 27);
        sViewsWithIds.put(R.id.ensure_climbing_allowed, 28);
    }

    // the checkbox state is read by the publish button's enabled state, so a change triggers a rebind
    public InverseBindingListener ensureClimbingAllowedCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            synchronized (CragPublishBindingImpl.this) {
                // Bit 0x40 is only part of mask 0xe1. Toggling the box therefore reruns the
                // checkbox and enabled-state logic without recomputing the status texts and icons
                // gated by 0xa1.
                mDirtyFlags |= 0x40L;
            }
            requestRebind();
        }
    };
    // binding flags
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final android.widget.FrameLayout mRootView;
    // variables
    @NonNull
    public final android.view.View.OnClickListener mClickCallback;

    /**
     * Builds a bindings array of 29 slots (indices 0–28) from the inflated view and hands it to
     * the array constructor.
     */
    public CragPublishBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 29, includes, sViewsWithIds));
    }

    /**
     * Stores the model, then sets bit 0x20, which every recompute mask contains. A new model
     * therefore refreshes all displayed values and re-registers every LiveData observer, and
     * notifyPropertyChanged(1) tells property listeners that the variable changed.
     */
    @Override
    public void setViewModel(@Nullable PublishViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Replaces the flags with 0x80 instead of OR-ing it in, which loses nothing because 0x80 is in
     * every mask executeBindings checks. Bit 0x80 alone also triggers attaching the checkbox
     * listener and the click listener.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * Reached through onFieldChange for local field 3, which executeBindings registers for the
     * model's header text. Bit 0x8 reruns only the header text group (mask 0xa8), and any fieldId
     * other than 0 returns false without marking anything.
     */
    public final boolean onDescriptionChanged(LiveData<Spanned> description, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }

    /**
     * Handles local field 0, the publish status LiveData. Bit 0x1 reruns both the status texts and
     * icons (0xa1) and the enabled-state logic (0xe1).
     */
    public final boolean onPublishStatusChanged(MutableLiveData<PublishStatus> publishStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    /**
     * Handles local field 1, which executeBindings registers for the model's isLoading LiveData.
     * Bit 0x2 reruns only the progress bar and publish button visibility (mask 0xa2).
     */
    public final boolean onEnsureAllowedChanged(MutableLiveData<Boolean> ensureAllowed, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    /**
     * Handles local field 2, the model's publish state. Bit 0x4 reruns only the topo items icon
     * group (mask 0xa4).
     */
    public final boolean onCountChanged(LiveData<Integer> count, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }

    /**
     * Handles local field 4, the status message. Bit 0x10 reruns only the status text (mask 0xb0).
     */
    public final boolean onStatusMessageChanged(LiveData<String> statusMessage, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
                return true;
            }
        }
        return false;
    }

    /**
     * The only click listener, created in the constructor with id 1, is attached to the publish
     * button, so sourceId is not checked. With no view model set, the click does nothing.
     */
    @Override
    public final void onItemClick(int sourceId, View view) {
        PublishViewModel viewModel = this.mViewModel;
        if (viewModel != null) {
            viewModel.publish();
        }
    }

    /**
     * Computes each value group whose mask meets the dirty bits, then writes to the views under
     * the same masks. Locals of groups that are not dirty keep placeholder defaults, and these are
     * never shown because their setters are skipped too.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Copying and zeroing the flags under the lock means a change that arrives mid-pass sets
        // fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        PublishViewModel viewModel = this.mViewModel;
        // The values 8 and 0 are View.GONE and View.VISIBLE. The description prompt starts hidden
        // and is shown only when the description turns out empty.
        int descriptionMissingVisibility = 8;
        boolean topoItemsStateOk;
        boolean descriptionIsNull;
        boolean accessInfoDone;
        String description;
        int progressVisibility;
        int publishButtonVisibility;
        int topoItemsState;
        String topoItemsToPublishText;
        Drawable accessIconDrawable;
        int topoItemsToHideVisibility;
        boolean readyToPublish;
        int accessMissingVisibility;
        int topoImagesToHideVisibility;
        String accessSubtitleText;
        Spanned headerText;
        String topoImagesToHideText;
        String statusMessage;
        String routesFoundText;
        Drawable topoImagesIconDrawable;
        String topoImagesToPublishText;
        Drawable publishButtonBackground;
        // 0xff covers every bit set from outside. Bits above 0xff are added only within this pass
        // to carry branch results to later steps.
        if ((dirtyFlags & 0xffL) != 0L) {
            // The status feeds both the status views (0xa1) and readyToPublish for the enabled
            // state, which the checkbox bit 0x40 also triggers, hence the wider mask 0xe1.
            if ((dirtyFlags & 0xe1L) != 0L) {
                LiveData<PublishStatus> publishStatusData;
                if (viewModel != null) {
                    publishStatusData = viewModel.getPublishStatus();
                } else {
                    publishStatusData = null;
                }
                // Registering at local field 0 on each pass moves the observer to the current
                // model's LiveData, and its changes return in onFieldChange case 0. With no model,
                // null is registered and nothing is observed.
                updateLiveDataRegistration(0, publishStatusData);
                PublishStatus status;
                if (publishStatusData != null) {
                    status = publishStatusData.getValue();
                } else {
                    status = null;
                }
                // Only the status views depend on the lists below, so a change that sets only the
                // checkbox bit 0x40 skips them.
                long statusFlags = dirtyFlags & 0xa1L;
                if (statusFlags != 0L) {
                    List<Integer> drawnRoutesToPublish;
                    List<Integer> topoImages;
                    List<Integer> topoImagesToHide;
                    List<Integer> topoImagesToPublish;
                    List<Integer> topoItemsToHide;
                    List<Integer> routesToPublish;
                    if (status != null) {
                        drawnRoutesToPublish = status.getDrawnRoutesToPublish();
                        topoImages = status.getTopoImages();
                        topoImagesToHide = status.getTopoImagesToHide();
                        topoImagesToPublish = status.getTopoImagesToPublish();
                        topoItemsToHide = status.getTopoItemsToHide();
                        routesToPublish = status.getRoutesToPublish();
                    } else {
                        drawnRoutesToPublish = null;
                        topoImages = null;
                        topoImagesToHide = null;
                        topoImagesToPublish = null;
                        topoItemsToHide = null;
                        routesToPublish = null;
                    }
                    // A null list counts as size 0 here and for every count below.
                    int drawnRoutesCount = drawnRoutesToPublish != null ? drawnRoutesToPublish.size() : 0;
                    int topoImagesCount;
                    if (topoImages != null) {
                        topoImagesCount = topoImages.size();
                    } else {
                        topoImagesCount = 0;
                    }
                    boolean topoImagesToHideEmpty;
                    int topoImagesToHideCount;
                    if (topoImagesToHide != null) {
                        topoImagesToHideEmpty = topoImagesToHide.isEmpty();
                        topoImagesToHideCount = topoImagesToHide.size();
                    } else {
                        // A null hide list is treated as not empty, so its rows stay visible with
                        // a count of 0.
                        topoImagesToHideEmpty = false;
                        topoImagesToHideCount = 0;
                    }
                    if (statusFlags != 0L) {
                        dirtyFlags |= topoImagesToHideEmpty ? 8192L : 4096L;
                    }
                    int topoImagesToPublishCount;
                    if (topoImagesToPublish != null) {
                        topoImagesToPublishCount = topoImagesToPublish.size();
                    } else {
                        topoImagesToPublishCount = 0;
                    }
                    boolean topoItemsToHideEmpty;
                    if (topoItemsToHide != null) {
                        topoItemsToHideEmpty = topoItemsToHide.isEmpty();
                    } else {
                        topoItemsToHideEmpty = false;
                    }
                    if ((dirtyFlags & 0xa1L) != 0L) {
                        dirtyFlags |= topoItemsToHideEmpty ? 134217728L : 67108864L;
                    }
                    int routesToPublishCount;
                    if (routesToPublish != null) {
                        routesToPublishCount = routesToPublish.size();
                    } else {
                        routesToPublishCount = 0;
                    }
                    // Hide rows appear only when there is something to hide; an empty list gives
                    // 8, which hides them.
                    if (topoImagesToHideEmpty) {
                        topoImagesToHideVisibility = 8;
                    } else {
                        topoImagesToHideVisibility = 0;
                    }
                    // The count selects the plural form and is also passed as the format argument,
                    // so the same number both picks the wording and appears in the text.
                    topoImagesToHideText = footerTitle.getResources()
                            .getQuantityString(R.plurals.topo_images_to_hide, topoImagesToHideCount,
                            Integer.valueOf(topoImagesToHideCount));
                    // Compares counts only. With 3 of 3 images to publish the icon is the green
                    // check, and with 2 of 3 it is the warning icon; two null lists give 0 == 0
                    // and also show the check.
                    boolean allTopoImagesPublished = topoImagesToPublishCount == topoImagesCount;
                    topoImagesToPublishText = descriptionText.getResources()
                            .getString(R.string.topo_images_to_publish, Integer.valueOf(topoImagesToPublishCount),
                            Integer.valueOf(topoImagesCount));
                    if (topoItemsToHideEmpty) {
                        topoItemsToHideVisibility = 8;
                    } else {
                        topoItemsToHideVisibility = 0;
                    }
                    routesFoundText = errorText.getResources()
                            .getQuantityString(R.plurals.routes_found, routesToPublishCount,
                            Integer.valueOf(routesToPublishCount));
                    // Formats drawn routes against routes to publish; for example, 4 drawn of 6
                    // routes passes 4 and 6 as the two arguments.
                    topoItemsToPublishText = footerText.getResources()
                            .getString(R.string.topo_items_to_publish, Integer.valueOf(drawnRoutesCount),
                            Integer.valueOf(routesToPublishCount));
                    if ((dirtyFlags & 0xa1L) != 0L) {
                        dirtyFlags |= allTopoImagesPublished ? 2097152L : 1048576L;
                    }
                    topoImagesIconDrawable = AppCompatResources.getDrawable(footerImage.getContext(),
                            allTopoImagesPublished ? R.drawable.ic_check_green : R.drawable.ic_warning_big);
                } else {
                    // Reached only when the checkbox bit changed without any status bit. These
                    // values are not written to views in that case.
                    topoImagesToHideVisibility = 0;
                    topoItemsToHideVisibility = 0;
                    topoImagesToHideText = null;
                    topoImagesIconDrawable = null;
                    topoItemsToPublishText = null;
                    topoImagesToPublishText = null;
                    routesFoundText = null;
                }
                if (status != null) {
                    // A missing status counts as not ready, which keeps the publish button
                    // disabled.
                    readyToPublish = status.getReadyToPublish();
                } else {
                    readyToPublish = false;
                }
                if ((dirtyFlags & 0xa1L) != 0L) {
                    dirtyFlags |= readyToPublish ? 8388608L : 4194304L;
                }
                if ((dirtyFlags & 0xe1L) != 0L) {
                    // Bit 0x80000000 is read further down to decide whether the checkbox state is
                    // consulted at all.
                    if (readyToPublish) {
                        dirtyFlags |= 0x80000000L;
                    } else {
                        dirtyFlags |= 0x40000000L;
                    }
                }
                if ((dirtyFlags & 0xa1L) != 0L) {
                    // A ready status gets the accent background and any other state the plain one;
                    // the drawable is resolved with the publish button's context.
                    publishButtonBackground = AppCompatResources.getDrawable(retryButton.getContext(),
                            readyToPublish ? R.drawable.round_button_accent : R.drawable.round_button);
                } else {
                    publishButtonBackground = null;
                }
            } else {
                // No status-related bit is dirty. These defaults are not written, because every
                // setter that uses them is gated by 0xa1 or 0xe1.
                readyToPublish = false;
                topoImagesToHideVisibility = 0;
                topoItemsToHideVisibility = 0;
                topoImagesToHideText = null;
                topoImagesIconDrawable = null;
                topoItemsToPublishText = null;
                topoImagesToPublishText = null;
                routesFoundText = null;
                publishButtonBackground = null;
            }
            // Local field 1 holds the model's isLoading LiveData, and safeUnbox turns a null value
            // into false.
            long publishingFlags = dirtyFlags & 0xa2L;
            if (publishingFlags != 0L) {
                LiveData<Boolean> publishingData;
                if (viewModel != null) {
                    publishingData = viewModel.isLoading();
                } else {
                    publishingData = null;
                }
                updateLiveDataRegistration(1, publishingData);
                boolean publishing = safeUnbox(publishingData != null ? publishingData.getValue() : null);
                if (publishingFlags != 0L) {
                    if (publishing) {
                        dirtyFlags = dirtyFlags | 0x200000000L | 34359738368L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x100000000L | 17179869184L;
                    }
                }
                // While loading, the progress bar shows and the publish button is hidden; when
                // idle it is the reverse.
                if (publishing) {
                    progressVisibility = 0;
                } else {
                    progressVisibility = 8;
                }
                if (publishing) {
                    publishButtonVisibility = 8;
                } else {
                    publishButtonVisibility = 0;
                }
            } else {
                publishButtonVisibility = 0;
                progressVisibility = 0;
            }
            // The publish state is an integer code. 0 counts as ok and later selects the green
            // check, 1 selects the warning icon, and any other value selects the alert icon.
            long topoItemsStateFlags = dirtyFlags & 0xa4L;
            if (topoItemsStateFlags != 0L) {
                LiveData<Integer> topoItemsStateData;
                if (viewModel != null) {
                    topoItemsStateData = viewModel.getPublishState();
                } else {
                    topoItemsStateData = null;
                }
                updateLiveDataRegistration(2, topoItemsStateData);
                topoItemsState = safeUnbox(topoItemsStateData != null ? topoItemsStateData.getValue() : null);
                topoItemsStateOk = topoItemsState == 0;
                if (topoItemsStateFlags != 0L) {
                    if (topoItemsStateOk) {
                        // Bit 0x10000 marks a state that is not ok, so the icon step after the
                        // description group chooses between the warning and alert icons.
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
            } else {
                topoItemsState = 0;
                topoItemsStateOk = false;
            }
            if ((dirtyFlags & 0xa8L) != 0L) {
                LiveData<Spanned> headerTextData;
                if (viewModel != null) {
                    headerTextData = viewModel.getHeaderText();
                } else {
                    headerTextData = null;
                }
                // Local field 3; the header text value is written to checkBoxText further down.
                updateLiveDataRegistration(3, headerTextData);
                if (headerTextData != null) {
                    headerText = headerTextData.getValue();
                } else {
                    headerText = null;
                }
            } else {
                headerText = null;
            }
            long cragFlags = dirtyFlags & 0xa0L;
            // getCrag and hasAccess are plain reads, not LiveData, so only a new view model or
            // invalidateAll (both in 0xa0) refreshes them.
            if (cragFlags != 0L) {
                Crag crag;
                if (viewModel != null) {
                    crag = viewModel.getCrag();
                    accessInfoDone = viewModel.hasAccess();
                } else {
                    crag = null;
                    accessInfoDone = false;
                }
                if (cragFlags != 0L) {
                    if (accessInfoDone) {
                        dirtyFlags = dirtyFlags | 0x8000L | 0x20000000L | 0x2000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x4000L | 0x10000000L | 0x1000000000L;
                    }
                }
                if (crag != null) {
                    description = crag.getDescription();
                } else {
                    description = null;
                }
                // When access is done, the row shows the green check and access_info_done and
                // hides the access prompt views. Otherwise it shows the alert icon and
                // access_info_not_done and leaves the prompt views visible.
                accessIconDrawable = AppCompatResources.getDrawable(headerImage.getContext(),
                        accessInfoDone ? R.drawable.ic_check_green : R.drawable.ic_alert_big);
                if (accessInfoDone) {
                    accessSubtitleText = headerTitle.getResources().getString(R.string.access_info_done);
                } else {
                    accessSubtitleText = headerTitle.getResources().getString(R.string.access_info_not_done);
                }
                accessMissingVisibility = accessInfoDone ? 8 : 0;
                // Kept for the description step after this block, which replaces a null
                // description with an empty string.
                descriptionIsNull = description == null;
                if ((dirtyFlags & 0xa0L) != 0L) {
                    dirtyFlags |= descriptionIsNull ? 524288L : 262144L;
                }
            } else {
                accessIconDrawable = null;
                accessSubtitleText = null;
                accessMissingVisibility = 0;
                description = null;
                accessInfoDone = false;
                descriptionIsNull = false;
            }
            if ((dirtyFlags & 0xb0L) != 0L) {
                LiveData<String> statusMessageData;
                if (viewModel != null) {
                    statusMessageData = viewModel.getStatusMessage();
                } else {
                    statusMessageData = null;
                }
                // Local field 4; the status message is written to extraText.
                updateLiveDataRegistration(4, statusMessageData);
                if (statusMessageData != null) {
                    statusMessage = statusMessageData.getValue();
                } else {
                    statusMessage = null;
                }
            } else {
                statusMessage = null;
            }
        } else {
            // No dirty bit is set at all. Every view write below is then skipped, so these
            // defaults are never shown.
            topoItemsToHideVisibility = 0;
            headerText = null;
            accessMissingVisibility = 0;
            accessIconDrawable = null;
            topoItemsState = 0;
            topoImagesIconDrawable = null;
            accessSubtitleText = null;
            readyToPublish = false;
            publishButtonBackground = null;
            routesFoundText = null;
            topoImagesToPublishText = null;
            topoImagesToHideVisibility = 0;
            statusMessage = null;
            publishButtonVisibility = 0;
            topoItemsToPublishText = null;
            topoImagesToHideText = null;
            description = null;
            topoItemsStateOk = false;
            accessInfoDone = false;
            descriptionIsNull = false;
            progressVisibility = 0;
        }
        // The description group depends only on the crag values read under mask 0xa0, so it uses
        // the same mask.
        long descriptionFlags = dirtyFlags & 0xa0L;
        String descriptionSubtitleText;
        Drawable descriptionIconDrawable;
        if (descriptionFlags != 0L) {
            // Null and empty descriptions are treated the same: null becomes an empty string, so
            // both show the warning icon, description_not_done and the prompt views.
            if (descriptionIsNull) {
                description = "";
            }
            boolean descriptionEmpty;
            if (description != null) {
                descriptionEmpty = description.isEmpty();
            } else {
                descriptionEmpty = false;
            }
            if (descriptionFlags != 0L) {
                if (descriptionEmpty) {
                    dirtyFlags = dirtyFlags | 0x800L | 0x8000000000L | 2199023255552L;
                } else {
                    dirtyFlags = dirtyFlags | 0x400L | 0x4000000000L | 1099511627776L;
                }
            }
            if (descriptionEmpty) {
                descriptionMissingVisibility = 0;
            }
            descriptionIconDrawable = AppCompatResources.getDrawable(secondaryImage.getContext(),
                    descriptionEmpty ? R.drawable.ic_warning_big : R.drawable.ic_check_green);
            if (descriptionEmpty) {
                descriptionSubtitleText = subtitleText.getResources().getString(R.string.description_not_done);
            } else {
                descriptionSubtitleText = subtitleText.getResources().getString(R.string.description_done);
            }
        } else {
            descriptionIconDrawable = null;
            descriptionMissingVisibility = 0;
            descriptionSubtitleText = null;
        }
        // Only a state that is not ok gets an icon here. State 1 shows the warning icon and any
        // other value shows the alert icon; for example, state 2 shows the alert icon.
        long topoItemsProblemFlags = dirtyFlags & 0x10000L;
        Drawable topoItemsIconDrawable;
        if (topoItemsProblemFlags != 0L) {
            boolean topoItemsWarning = topoItemsState == 1;
            if (topoItemsProblemFlags != 0L) {
                dirtyFlags |= topoItemsWarning ? 512L : 256L;
            }
            topoItemsIconDrawable = AppCompatResources.getDrawable(extraImage.getContext(),
                    topoItemsWarning ? R.drawable.ic_warning_big : R.drawable.ic_alert_big);
        } else {
            topoItemsIconDrawable = null;
        }
        boolean climbingAllowedChecked;
        // The checkbox is read only when the status says ready; otherwise it counts as unchecked.
        if ((dirtyFlags & 0x80000000L) != 0L) {
            climbingAllowedChecked = confirmCheckBox.isChecked();
        } else {
            climbingAllowedChecked = false;
        }
        // An ok state replaces the icon with the green check. When this group is not dirty, the
        // icon is cleared, since it will not be written.
        if ((dirtyFlags & 0xa4L) != 0L) {
            if (topoItemsStateOk) {
                topoItemsIconDrawable = AppCompatResources.getDrawable(extraImage.getContext(),
                        R.drawable.ic_check_green);
            }
        } else {
            topoItemsIconDrawable = null;
        }
        long readyFlags = dirtyFlags & 0xe1L;
        // Forces the box to count as unchecked when not ready, then records a checked box in bit
        // 0x2000000 for the access re-read below.
        if (readyFlags != 0L) {
            if (!readyToPublish) {
                climbingAllowedChecked = false;
            }
            if (readyFlags != 0L) {
                if (climbingAllowedChecked) {
                    dirtyFlags |= 0x2000000L;
                } else {
                    dirtyFlags |= 0x1000000L;
                }
            }
        } else {
            climbingAllowedChecked = false;
        }
        // On a checkbox-only change the crag block did not run and left accessInfoDone false.
        // hasAccess is therefore read again whenever the box counts as checked.
        if ((dirtyFlags & 0x2000000L) != 0L) {
            if (viewModel != null) {
                accessInfoDone = viewModel.hasAccess();
            }
            if ((dirtyFlags & 0xa0L) != 0L) {
                if (accessInfoDone) {
                    dirtyFlags = dirtyFlags | 0x8000L | 0x20000000L | 137438953472L;
                } else {
                    dirtyFlags = dirtyFlags | 0x4000L | 0x10000000L | 68719476736L;
                }
            }
        }
        long publishEnabledFlags = dirtyFlags & 0xe1L;
        // The button is enabled only if an enabled-state bit is dirty, the status is ready, the
        // box is checked and access info is done. For example, a ready status with a checked box
        // but hasAccess false leaves it disabled.
        boolean publishButtonEnabled = publishEnabledFlags != 0L ? climbingAllowedChecked ? accessInfoDone : false : false;
        // Writes the access and description rows, which depend only on the view model's plain
        // reads.
        if ((dirtyFlags & 0xa0L) != 0L) {
            TextViewBindingAdapter.setText(headerTitle, accessSubtitleText);
            primaryButton.setVisibility(accessMissingVisibility);
            ImageViewBindingAdapter.setImageDrawable(headerImage, accessIconDrawable);
            titleText.setVisibility(accessMissingVisibility);
            TextViewBindingAdapter.setText(subtitleText, descriptionSubtitleText);
            secondaryButton.setVisibility(descriptionMissingVisibility);
            ImageViewBindingAdapter.setImageDrawable(secondaryImage, descriptionIconDrawable);
            secondaryText.setVisibility(descriptionMissingVisibility);
        }
        // Listeners are attached only when 0x80 is set, which happens on invalidateAll (also
        // called by the constructor), not on every change.
        if ((0x80L & dirtyFlags) != 0L) {
            CompoundButtonBindingAdapter.setListeners(confirmCheckBox, null,
                    ensureClimbingAllowedCheckedAttrChanged);
            retryButton.setOnClickListener(mClickCallback);
        }
        if ((dirtyFlags & 0xa8L) != 0L) {
            TextViewBindingAdapter.setText(checkBoxText, headerText);
        }
        // Several views share one visibility value: the topo images hide rows use
        // topoImagesToHideVisibility, and the topo items hide rows use topoItemsToHideVisibility.
        if ((dirtyFlags & 0xa1L) != 0L) {
            cancelButton.setVisibility(topoItemsToHideVisibility);
            submitButton.setVisibility(topoImagesToHideVisibility);
            ViewBindingAdapter.setBackground(retryButton, publishButtonBackground);
            TextViewBindingAdapter.setText(errorText, routesFoundText);
            TextViewBindingAdapter.setText(descriptionText, topoImagesToPublishText);
            footerButton.setVisibility(topoImagesToHideVisibility);
            ImageViewBindingAdapter.setImageDrawable(footerImage, topoImagesIconDrawable);
            TextViewBindingAdapter.setText(footerTitle, topoImagesToHideText);
            footerTitle.setVisibility(topoImagesToHideVisibility);
            TextViewBindingAdapter.setText(footerText, topoItemsToPublishText);
            extraButton.setVisibility(topoItemsToHideVisibility);
        }
        // The progress bar and the publish button swap visibility while loading.
        if ((dirtyFlags & 0xa2L) != 0L) {
            progressBar.setVisibility(progressVisibility);
            retryButton.setVisibility(publishButtonVisibility);
        }
        // Uses the wider mask 0xe1, so a checkbox toggle alone updates the enabled state.
        if (publishEnabledFlags != 0L) {
            retryButton.setEnabled(publishButtonEnabled);
        }
        if ((dirtyFlags & 0xa4L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(extraImage, topoItemsIconDrawable);
        }
        if ((dirtyFlags & 0xb0L) != 0L) {
            TextViewBindingAdapter.setText(extraText, statusMessage);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onPublishStatusChanged((MutableLiveData<PublishStatus>) object, fieldId);
            case 1:
                return onEnsureAllowedChanged((MutableLiveData<Boolean>) object, fieldId);
            case 2:
                return onCountChanged((LiveData<Integer>) object, fieldId);
            case 3:
                return onDescriptionChanged((LiveData<Spanned>) object, fieldId);
            case 4:
                return onStatusMessageChanged((LiveData<String>) object, fieldId);
        }
        return false;
    }

    public CragPublishBindingImpl(DataBindingComponent bindingComponent, @NonNull View view,
                                  @NonNull Object[] bindings) {
        // Casts the mapped views by slot index and passes them to the superclass in the order its
        // constructor takes them. The value 5 matches the five local field ids used in
        // onFieldChange.
        super(bindingComponent, view, 5,
                (android.widget.TextView) bindings[18], (android.widget.Button) bindings[20],
                (android.widget.ImageView) bindings[17], (android.widget.TextView) bindings[19],
                (android.widget.TextView) bindings[27], (android.widget.TextView) bindings[14],
                (android.widget.Button) bindings[16], (android.widget.ImageView) bindings[13],
                (android.widget.TextView) bindings[15],
                (androidx.appcompat.widget.AppCompatCheckBox) bindings[28],
                (android.widget.TextView) bindings[1], (android.widget.Button) bindings[12],
                (android.widget.Button) bindings[7],
                (android.widget.ProgressBar) bindings[22], (android.widget.Button) bindings[21],
                (android.widget.TextView) bindings[2], (android.widget.ImageView) bindings[24],
                (android.widget.TextView) bindings[23], (android.widget.TextView) bindings[4],
                (android.widget.Button) bindings[6], (android.widget.ImageView) bindings[3],
                (android.widget.TextView) bindings[5], (android.widget.TextView) bindings[25],
                (android.widget.TextView) bindings[9], (android.widget.Button) bindings[11],
                (android.widget.ImageView) bindings[8], (android.widget.TextView) bindings[10],
                (android.widget.TextView) bindings[26]);
        // Clears the tags of the bound views now that mapping is done.
        this.headerTitle.setTag(null);
        this.primaryButton.setTag(null);
        this.headerImage.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.secondaryButton.setTag(null);
        this.secondaryImage.setTag(null);
        this.secondaryText.setTag(null);
        this.checkBoxText.setTag(null);
        this.cancelButton.setTag(null);
        this.submitButton.setTag(null);
        this.mRootView = (android.widget.FrameLayout) bindings[0];
        this.mRootView.setTag(null);
        this.progressBar.setTag(null);
        this.retryButton.setTag(null);
        this.errorText.setTag(null);
        this.descriptionText.setTag(null);
        this.footerButton.setTag(null);
        this.footerImage.setTag(null);
        this.footerTitle.setTag(null);
        this.footerText.setTag(null);
        this.extraButton.setTag(null);
        this.extraImage.setTag(null);
        this.extraText.setTag(null);
        setRootTag(view);
        // listeners
        mClickCallback = new ViewClickListener(this, 1);
        // Must run last, so the first binding pass finds every view and the click callback already
        // assigned.
        invalidateAll();
    }
}
