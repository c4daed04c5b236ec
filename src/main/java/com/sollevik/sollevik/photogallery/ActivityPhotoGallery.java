/*
 * Full-screen activity that pages through a crag's photos, starting from the crag id, front-page
 * photo id, start index and editable flag passed in the launching intent. The presenter is created
 * in onCreate and asked in onResume to show the gallery. showPhotos takes the photo list, installs
 * a new pager adapter and sets up the delete and front-page icons. Both icons act on the page that
 * was current when tapped, ask for confirmation, call the presenter and set RESULT_OK on success.
 * Each page fetches its image through Fresco resized to the screen, and keeps a cloned bitmap
 * reference in its tag until destroyItem closes it.
 */
package com.sollevik.sollevik.photogallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Photo;
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ortiz.touchview.TouchImageView;

import app.grade.MapHelpers;
import app.photogallery.PhotoGalleryPresenter;

import kotlin.Unit;

import java.util.List;

public class ActivityPhotoGallery extends AppCompatActivityLokalised {
    public PhotoPagerAdapter adapter;
    public PhotoGalleryPresenter photoManager;
    public ViewPager viewPager;
    public List<Photo> photos;
    public int cragId;
    /**
     * Server id of the crag's current front-page photo, or -1 if the intent has none. A photo
     * whose server id matches it gets no front-page icon.
     */
    public int frontPagePhotoId;
    /**
     * Page to open in showPhotos. It comes from the intent and defaults to -1, which ViewPager
     * clamps to the first page. onStop overwrites it so the reload in onResume returns to the same
     * page.
     */
    public int photoIndex;
    public boolean editable;

    /**
     * Screen size in pixels, used as the resize target when each photo is decoded, so bitmaps are
     * not decoded larger than the screen.
     */
    public int screenWidth;
    public int screenHeight;

    public ProgressBar progressBar;
    public ImageView deleteIcon;
    public ImageView frontPageIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo_gallery);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        photoManager = new PhotoGalleryPresenter(this);

        ImageView closeButton = findViewById(R.id.close_icon);
        closeButton.setOnClickListener(view -> onBackPressed());

        progressBar = findViewById(R.id.progressBar);
        viewPager = findViewById(R.id.photoGallery_extendedViewPager);
        deleteIcon = findViewById(R.id.delete_icon);
        frontPageIcon = findViewById(R.id.front_page_photo_icon);
        deleteIcon.setOnClickListener(view -> {
            // The index is captured at tap time, so the confirm callback deletes the photo that
            // was on screen when the icon was tapped.
            final int index = viewPager.getCurrentItem();

            MapHelpers.showConfirmDialog(this,
                    getString(R.string.delete_photo),
                    getString(R.string.delete),
                    R.color.ascentRedpoint,
                    () -> {
                        progressBar.setVisibility(View.VISIBLE);
                        // Deletion goes by the photo's local id, while the front-page call below
                        // uses its server id.
                        photoManager.deletePhoto(photos.get(index).getId(), deleted -> {
                            progressBar.setVisibility(View.GONE);
                            if (deleted) {
                                photos.remove(index);
                                // Because getItemPosition returns POSITION_NONE, this rebuilds
                                // every page from the shortened list.
                                adapter.notifyDataSetChanged();
                                setResult(RESULT_OK);
                                if (photos.isEmpty()) {
                                    deleteIcon.setVisibility(View.GONE);
                                    frontPageIcon.setVisibility(View.GONE);
                                } else {
                                    // The current position may not change after a removal, for
                                    // example deleting index 2 of 5 leaves the pager on 2. In that
                                    // case onPageSelected does not fire, so the icons are
                                    // refreshed here for the photo now shown.
                                    showIconsFor(photos.get(viewPager.getCurrentItem()));
                                }
                            } else {
                                Toast.makeText(this,
                                        getString(R.string.error_deleting_photo),
                                        Toast.LENGTH_LONG).show();
                            }

                            return Unit.INSTANCE;
                        });

                        return Unit.INSTANCE;
                    },
                    () -> Unit.INSTANCE);
        });

        frontPageIcon.setOnClickListener(view -> {
            final int index = viewPager.getCurrentItem();

            MapHelpers.showConfirmDialog(this,
                    getString(R.string.set_crag_front_page_photo),
                    getString(R.string.set),
                    R.color.colorPrimary,
                    () -> {
                        progressBar.setVisibility(View.VISIBLE);
                        // On success the stored front-page id is updated, so showIconsFor keeps
                        // the icon hidden for this photo on later page changes.
                        photoManager.setFrontPhoto(photos.get(index).getServerId(), cragId, success -> {
                            progressBar.setVisibility(View.GONE);
                            if (success) {
                                frontPagePhotoId = photos.get(index).getServerId();
                                frontPageIcon.setVisibility(View.GONE);
                                setResult(RESULT_OK);
                            } else {
                                Toast.makeText(this,
                                        getString(R.string.error_saving_front_page_photo),
                                        Toast.LENGTH_LONG).show();
                            }

                            return Unit.INSTANCE;
                        });

                        return Unit.INSTANCE;
                    },
                    () -> Unit.INSTANCE);
        });

        final Intent intent = getIntent();
        // Any missing extra falls back to -1, or to false for editable.
        cragId = intent.getIntExtra("cragId", -1);
        frontPagePhotoId = intent.getIntExtra("frontPagePhotoId", -1);
        photoIndex = intent.getIntExtra("photoIndex", -1);
        editable = intent.getBooleanExtra("editable", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the activity reloads the photos and rebuilds the
        // adapter.
        photoManager.showGallery(cragId);
    }

    @Override
    public void onDestroy() {
        // Removing the adapter destroys the remaining pages, which closes their image references.
        viewPager.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the current page for the reload triggered by the next onResume.
        photoIndex = viewPager.getCurrentItem();
    }

    /**
     * Called with the loaded photos. With an empty list, as after deleting the last photo, no
     * icon is shown.
     */
    public void showPhotos(List<Photo> photos) {
        this.photos = photos;

        // The listener reads the photos field rather than this parameter, so it always looks up
        // the most recently shown list.
        adapter = new PhotoPagerAdapter(getApplicationContext());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showIconsFor(ActivityPhotoGallery.this.photos.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // These checks only make icons visible, and only for the first photo. If photoIndex is
        // above 0, setCurrentItem below fires onPageSelected, and showIconsFor recomputes both
        // icons for that page. For example, photoIndex 3 leads to showIconsFor(photos.get(3)).
        if (!photos.isEmpty() && photos.get(0).getDeletable()) {
            deleteIcon.setVisibility(View.VISIBLE);
        }

        if (editable && !photos.isEmpty() && photos.get(0).getServerId() != frontPagePhotoId) {
            frontPageIcon.setVisibility(View.VISIBLE);
        }

        viewPager.setCurrentItem(photoIndex);
    }

    /**
     * Shows the delete icon when the photo is deletable. Shows the front-page icon only in
     * editable mode and when the photo is not already the front page.
     */
    private void showIconsFor(Photo photo) {
        deleteIcon.setVisibility(photo.getDeletable() ? View.VISIBLE : View.GONE);
        frontPageIcon.setVisibility(editable && photo.getServerId() != frontPagePhotoId ? View.VISIBLE : View.GONE);
    }

    public class PhotoPagerAdapter extends PagerAdapter {
        public final Context context;

        public PhotoPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the outer photos field, which showPhotos assigns before the adapter is set.
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object for a page is the page's root view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without attaching it, and is added to the container once its
            // image load has started.
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.gallery_crag_photo, container, false);
            TouchImageView imageView = layout.findViewById(R.id.galleryCragPhoto_touchImageView);

            FrameLayout infoFrame = layout.findViewById(R.id.infoFrame);
            TextView photoText = layout.findViewById(R.id.photoText);
            String caption = photos.get(position).getCaption();
            // A null or empty caption hides the caption frame.
            if (caption == null || caption.isEmpty()) {
                infoFrame.setVisibility(View.GONE);
            } else {
                photoText.setText(photos.get(position).getCaption());
                infoFrame.setVisibility(View.VISIBLE);
            }

            // Shows the decoded bitmap once loaded, or a placeholder on failure
            BaseDataSubscriber subscriber = new BaseDataSubscriber<CloseableReference<CloseableBitmap>>() {
                @Override
                public void onNewResultImpl(DataSource<CloseableReference<CloseableBitmap>> dataSource) {
                    // Intermediate results are ignored. Only the finished result is shown.
                    if (!dataSource.isFinished()) {
                        return;
                    }

                    CloseableReference<CloseableBitmap> reference = dataSource.getResult();

                    if (reference != null) {
                        // The clone adds its own reference, so the bitmap stays valid after the
                        // original reference is closed in the finally block.
                        CloseableReference<CloseableBitmap> imageReference = reference.clone();
                        boolean shown = false;
                        try {
                            CloseableBitmap bitmap = imageReference.get();
                            Bitmap actualBitmap = bitmap.getUnderlyingBitmap();
                            if (actualBitmap != null && !actualBitmap.isRecycled()) {
                                imageView.setImageBitmap(actualBitmap);
                                // The progress bar is shared by the whole activity, so the first
                                // page to load hides it.
                                progressBar.setVisibility(View.INVISIBLE);
                                // The page tag is where destroyItem finds the reference to close.
                                layout.setTag(imageReference);
                                shown = true;
                            }
                        } finally {
                            // The original reference is closed after use. The clone stays open
                            // while the ImageView shows the Bitmap and is closed in destroyItem.
                            reference.close();
                            if (!shown) {
                                imageReference.close();
                            }
                        }
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    imageView.setImageResource(R.drawable.photo_missing);
                }
            };

            loadImage(Uri.parse(photos.get(position).getHugeUrl()), subscriber);

            container.addView(layout);
            return layout;
        }

        public final void loadImage(Uri uri, DataSubscriber subscriber) {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
            builder.setResizeOptions(new ResizeOptions(screenWidth, screenHeight));
            // Results are delivered on the UI thread, so the subscriber can touch views directly.
            imagePipeline.fetchDecodedImage(builder.build(), ActivityPhotoGallery.this)
                    .subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The tag is cleared before closing, so a later pass over the same view cannot close
            // the reference twice.
            Object tag = ((View) object).getTag();
            if (tag instanceof CloseableReference) {
                ((View) object).setTag(null);
                CloseableReference.closeSafely((CloseableReference<?>) tag);
            }
        }

        /**
         * With this value, notifyDataSetChanged destroys every page through destroyItem and
         * instantiates fresh ones. Stale pages never show a removed photo, and their references
         * are closed.
         */
        @Override
        public int getItemPosition(Object object) {
            // Position none: pages are re-created after the data changes
            return -2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The page title is the photo caption, which may be null.
            return photos.get(position).getCaption();
        }
    }
}
