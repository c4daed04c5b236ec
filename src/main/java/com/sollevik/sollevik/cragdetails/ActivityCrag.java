package com.sollevik.sollevik.cragdetails;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.models.Photo;
import com.sollevik.sollevik.photogallery.ActivityPhotoGallery;
import com.sollevik.sollevik.store.ActivityStore;
import com.sollevik.sollevik.topo.ActivityTopo;
import com.sollevik.sollevik.topomaker.addcrag.ActivityAddCrag;
import com.sollevik.sollevik.topomaker.publish.ActivityPublish;
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised;
import com.google.android.material.snackbar.Snackbar;

import app.access.status.AccessStatusList;
import app.access.status.AccessStatusNames;
import app.access.status.CragContentCounter;
import app.access.status.CragListAdapter;
import app.access.status.CragPresenter;
import app.access.status.LikesDialogFragment;
import app.access.status.PhotoAdapter;
import app.access.status.PublicAscentsDialogFragment;
import app.database.AppDatabase;
import app.profile2.CameraUtil;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

/**
 * The crag page: photos, likes, description and access, the crag's topos and its offline
 * download, run by CragPresenter. Opened with "cragId" (or "cragServerId" from the search) and
 * "cragName"; a changed crag goes back to the caller as "editCragId", a crag gone after a sync as
 * "deleteCragId".
 */
public class ActivityCrag extends AppCompatActivityLokalised implements PhotoAdapter.OnPhotoClickListener {

    public CragPresenter presenter;
    public Crag crag;
    public int cragId;
    public int likeCount;
    public boolean liked;
    public int downloadState;
    public Uri cameraUri;
    public PhotoAdapter photoAdapter;

    public CoordinatorLayout coordinatorLayout;
    public ProgressBar progressBar;
    public View contentLayout;
    public TextView nameText, countsText, likesText, likeButton, publicAscentsButton, toposButton,
            downloadButton, downloadStatusText, syncStatusText, descriptionText, accessStatusText,
            accessInfoText, addPhotoButton, noPhotosText, nearbyTitle;
    public RecyclerView photosRecycler, nearbyRecycler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crag);
        bindViews();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getIntent().getStringExtra("cragName"));
        }

        presenter = new CragPresenter(this, new CragContentCounter());
        presenter.registerReceiver();
        loadCrag(getIntent());
    }

    /**
     * The screen is single top: a notification or search for another crag reuses it.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadCrag(intent);
    }

    @Override
    public void onDestroy() {
        presenter.unregisterReceiver();
        super.onDestroy();
    }

    public final void bindViews() {
        coordinatorLayout = findViewById(R.id.coordinator);
        progressBar = findViewById(R.id.progressBar);
        contentLayout = findViewById(R.id.crag_content);
        nameText = findViewById(R.id.crag_name);
        countsText = findViewById(R.id.crag_counts);
        photosRecycler = findViewById(R.id.crag_recyclerView_photos);
        noPhotosText = findViewById(R.id.crag_noPhotos);
        addPhotoButton = findViewById(R.id.add_photo);
        likesText = findViewById(R.id.likes);
        likeButton = findViewById(R.id.like);
        publicAscentsButton = findViewById(R.id.ticks);
        toposButton = findViewById(R.id.crag_topos);
        downloadButton = findViewById(R.id.download);
        downloadStatusText = findViewById(R.id.crag_downloadStatus);
        syncStatusText = findViewById(R.id.sync_maintenance_view);
        descriptionText = findViewById(R.id.description_text);
        accessStatusText = findViewById(R.id.access_status);
        accessInfoText = findViewById(R.id.access_info);
        nearbyTitle = findViewById(R.id.more_crags_title);
        nearbyRecycler = findViewById(R.id.recycler_view_more_crags);

        toposButton.setOnClickListener(v -> startActivity(new Intent(this, ActivityTopo.class)
                .putExtra("cragId", cragId)
                .putExtra("fromCragDetails", true)));
        likeButton.setOnClickListener(v -> presenter.setLiked(likeCount, !liked));
        likesText.setOnClickListener(v -> {
            if (crag != null && likeCount > 0) {
                LikesDialogFragment.Companion.newInstance(cragId, crag.getName())
                        .show(getSupportFragmentManager(), "likes");
            }
        });
        publicAscentsButton.setOnClickListener(v -> PublicAscentsDialogFragment.Companion.newInstance(cragId)
                .show(getSupportFragmentManager(), "publicAscents"));
        downloadButton.setOnClickListener(v -> {
            // 0 downloads the crag for offline use, 1 removes it; a running download is left alone.
            if (downloadState == 0) {
                presenter.downloadCrag(true);
            } else if (downloadState == 1) {
                presenter.downloadCrag(false);
                setCragEdited();
            }
        });
        addPhotoButton.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle(R.string.pick_image_from)
                .setItems(new String[]{getString(R.string.camera), getString(R.string.gallery)}, (dialog, which) -> {
                    if (which == 0) {
                        // The camera writes into a file of ours (asking for the permission first).
                        cameraUri = CameraUtil.ImageHelper.openCamera(this, 7);
                        return;
                    }
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    pick.setType("image/*");
                    startActivityForResult(Intent.createChooser(pick, getString(R.string.pick_image_from)), 5);
                })
                .show());
        findViewById(R.id.description).setOnClickListener(v -> {
            if (crag == null) return;
            startActivityForResult(new Intent(this, ActivityCragDescription.class)
                    .putExtra("cragId", cragId)
                    .putExtra("cragName", crag.getName())
                    .putExtra("description", crag.description)
                    .putExtra("history", crag.history)
                    .putExtra("editable", crag.editable), 3);
        });
        findViewById(R.id.access).setOnClickListener(v -> {
            if (crag == null) return;
            startActivityForResult(new Intent(this, ActivityAccessInfo.class)
                    .putExtra("cragId", cragId)
                    .putExtra("accessInfo", crag.accessInfo)
                    .putExtra("accessStatus", crag.accessStatus)
                    .putExtra("editable", crag.editable), 2);
        });
    }

    /**
     * A local "cragId" loads the stored crag (downloading what is missing); a search hit that is
     * not stored yet only has "cragServerId" and is fetched from the server.
     */
    public final void loadCrag(Intent intent) {
        progressBar.setVisibility(View.VISIBLE);
        int localId = intent.getIntExtra("cragId", 0);
        if (localId > 0) {
            presenter.loadCrag(localId, false);
        } else {
            presenter.loadCragByServerId(intent.getIntExtra("cragServerId", 0));
        }
    }

    public void showCrag(Crag crag) {
        this.crag = crag;
        this.cragId = crag.getId();
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(crag.getName());
        }
        invalidateOptionsMenu();

        nameText.setText(crag.getName());
        countsText.setText(getString(R.string.crag_route_counts, crag.getSportCount(),
                crag.getTradCount(), crag.getBoulderCount(), crag.getDwsCount()));

        List<Photo> photos = crag.getPhotos() != null ? new ArrayList<>(crag.getPhotos()) : new ArrayList<>();
        photoAdapter = new PhotoAdapter(photos, this, this);
        photosRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        photosRecycler.setAdapter(photoAdapter);
        noPhotosText.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);

        updateLikes(crag.getFavCount(), presenter.hasLiked());

        descriptionText.setText(isBlank(crag.description) ? getString(R.string.no_description) : crag.description);
        accessStatusText.setText(accessStatusLabel(crag.accessStatus));
        accessInfoText.setText(isBlank(crag.accessInfo) ? getString(R.string.no_access_info) : crag.accessInfo);

        setDownloadState(crag.getOffline());
        showNearbyCrags(crag);
    }

    public final void showNearbyCrags(Crag crag) {
        List<Crag> nearby = new ArrayList<>();
        if (crag.hasCoordinates()) {
            List<Integer> ids = new ArrayList<>();
            for (int id : presenter.findNearbyCragIds(crag.getPosition())) {
                if (id != crag.getId()) ids.add(id);
            }
            nearby = AppDatabase.crags.getCragsByIds(ids);
            for (Crag c : nearby) {
                c.setPhotos(AppDatabase.photos.getPhotosByCrag(c.getId()));
            }
        }
        nearbyTitle.setVisibility(nearby.isEmpty() ? View.GONE : View.VISIBLE);
        nearbyRecycler.setVisibility(nearby.isEmpty() ? View.GONE : View.VISIBLE);
        nearbyRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        nearbyRecycler.setAdapter(new CragListAdapter(this, nearby, null, nearbyCrag -> {
            startActivity(new Intent(this, ActivityCrag.class)
                    .putExtra("cragId", nearbyCrag.getId())
                    .putExtra("cragName", nearbyCrag.getName()));
            return Unit.INSTANCE;
        }));
    }

    /**
     * The access status key is shown as its name and description from AccessStatusList.
     */
    public final String accessStatusLabel(String status) {
        for (int i = 0; i < AccessStatusNames.INSTANCE.getNAMES().length; i++) {
            if (AccessStatusNames.INSTANCE.getNAMES()[i].equals(status)) {
                String description = AccessStatusList.INSTANCE.getSTATUSES().get(i).getSecond();
                String name = status.substring(0, 1).toUpperCase() + status.substring(1);
                return description.isEmpty() ? name : name + ": " + description;
            }
        }
        return getString(R.string.access_status_unknown);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    @Override
    public void onPhotoClick(int index) {
        startActivityForResult(new Intent(this, ActivityPhotoGallery.class)
                .putExtra("cragId", cragId)
                .putExtra("frontPagePhotoId", crag != null && crag.frontPagePhotoServerId != null ? crag.frontPagePhotoServerId : -1)
                .putExtra("photoIndex", index)
                .putExtra("editable", crag != null && crag.editable), 4);
    }

    public void showError(String message, boolean photoUpload) {
        progressBar.setVisibility(View.GONE);
        String text = message != null ? message
                : getString(photoUpload ? R.string.photo_upload_failed : R.string.crag_download_error);
        Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_LONG).show();
    }

    public void showDownloadStarted() {
        setDownloadState(2);
    }

    public void showDownloadProgress(int progress) {
        downloadState = 2;
        downloadButton.setText(R.string.downloading);
        downloadStatusText.setVisibility(View.VISIBLE);
        downloadStatusText.setText(getString(R.string.download_progress, progress));
    }

    public void showDownloadSuccess() {
        setDownloadState(1);
        setCragEdited();
        Snackbar.make(coordinatorLayout, R.string.crag_downloaded, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * 0: not offline, 1: stored offline, 2: download running.
     */
    public void setDownloadState(int state) {
        downloadState = state;
        downloadStatusText.setVisibility(View.GONE);
        if (state == 1) {
            downloadButton.setText(R.string.remove_offline);
        } else if (state == 2) {
            downloadButton.setText(R.string.downloading);
        } else {
            downloadButton.setText(R.string.download_offline);
        }
    }

    public void showSubscriptionRequired() {
        setDownloadState(0);
        startActivityForResult(new Intent(this, ActivityStore.class), 6);
    }

    public void showSyncProgress(int remainingUpdates) {
        syncStatusText.setVisibility(View.VISIBLE);
        syncStatusText.setText(getResources().getQuantityString(R.plurals.updates_remaining, remainingUpdates, remainingUpdates));
    }

    public void showSyncComplete() {
        syncStatusText.setVisibility(View.GONE);
        setCragEdited();
        Snackbar.make(coordinatorLayout, R.string.crag_synced, Snackbar.LENGTH_SHORT).show();
        presenter.loadCrag(cragId, false);
    }

    public void showSyncError() {
        syncStatusText.setVisibility(View.GONE);
        Snackbar.make(coordinatorLayout, R.string.crag_sync_failed, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The crag was removed by the sync: the map is told to drop it.
     */
    public void showCragMissing() {
        setResult(Activity.RESULT_OK, new Intent().putExtra("deleteCragId", cragId));
        finish();
    }

    public void addPhoto(Photo photo) {
        if (photoAdapter != null) {
            photoAdapter.addPhoto(photo);
            photosRecycler.scrollToPosition(0);
        }
        noPhotosText.setVisibility(View.GONE);
        Snackbar.make(coordinatorLayout, R.string.photo_uploaded, Snackbar.LENGTH_SHORT).show();
    }

    public void updateLikes(int count, boolean liked) {
        this.likeCount = count;
        this.liked = liked;
        likesText.setText(getResources().getQuantityString(R.plurals.x_likes, count, count));
        likeButton.setText(liked ? R.string.unlike : R.string.like);
    }

    public final void setCragEdited() {
        setResult(Activity.RESULT_OK, new Intent().putExtra("editCragId", cragId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 2:
            case 3:
            case 4:
            case 6:
            case 8:
                // access info, description, photos, the crag itself or its publishing changed
                setCragEdited();
                presenter.loadCrag(cragId, false);
                break;
            case 5:
                Uri photoUri = data != null ? data.getData() : null;
                if (photoUri != null) {
                    askCaption(photoUri, true);
                }
                break;
            case 7:
                if (cameraUri != null) {
                    askCaption(cameraUri, false);
                }
                break;
        }
    }

    /**
     * The camera permission was asked by CameraUtil (request code 4); once granted the camera opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cameraUri = CameraUtil.ImageHelper.takePhoto(this, 7);
        }
    }

    /**
     * Asks for the photo's caption, then uploads it. A gallery photo is copied into the app's
     * storage first, since the upload downscales the file in place; a camera photo is ours already.
     */
    public final void askCaption(Uri photoUri, boolean copy) {
        EditText caption = new EditText(this);
        caption.setId(R.id.photoUpload_editText_caption);
        caption.setHint(R.string.photo_caption);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_photo)
                .setView(caption)
                .setPositiveButton(R.string.post, (dialog, which) -> {
                    Snackbar.make(coordinatorLayout, R.string.uploading_photo, Snackbar.LENGTH_SHORT).show();
                    presenter.uploadPhoto(photoUri, caption.getText().toString(), copy);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Editors of the crag may edit it and publish it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crag_menu, menu);
        boolean editable = crag != null && crag.editable;
        menu.findItem(R.id.action_edit).setVisible(editable);
        menu.findItem(R.id.action_publish).setVisible(editable);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_edit) {
            com.google.android.gms.maps.model.LatLng position = crag.getPosition();
            startActivityForResult(new Intent(this, ActivityAddCrag.class)
                    .putExtra("cragId", cragId)
                    .putExtra("cragName", crag.getName())
                    .putExtra("lat", position.latitude)
                    .putExtra("lng", position.longitude), 6);
            return true;
        }
        if (item.getItemId() == R.id.action_publish) {
            startActivityForResult(new Intent(this, ActivityPublish.class).putExtra("cragId", cragId), 8);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
