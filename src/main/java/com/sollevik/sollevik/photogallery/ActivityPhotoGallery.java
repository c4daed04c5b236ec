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

import androidx.viewpager.widget.ViewPager;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Photo;
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ortiz.touchview.TouchImageView;

import app.grade.MapHelpers;
import app.photogallery.PhotoGalleryPresenter;
import e.c.a0.c_2;
import e.c.a0.e_2;
import e.c.g0.e.h_2;

import h.o_2;

import java.util.List;

/**
 * Full-screen pager over a crag's photos, with delete and set-as-front-page actions. Setting
 * RESULT_OK after either action lets the caller reload its photos.
 */
public class ActivityPhotoGallery extends AppCompatActivityLokalised {
    public PhotoPagerAdapter adapter;
    public PhotoGalleryPresenter photoManager;
    public ViewPager viewPager;
    public List<Photo> photos;
    public int cragId;
    public int frontPagePhotoId;
    public int photoIndex;
    public boolean editable;

    public int screenWidth;
    public int screenHeight;

    public ProgressBar progressBar;
    public ImageView deleteIcon;
    public ImageView frontPageIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
            // The page index is read when the icon is tapped, so the confirmed action works on the
            // photo that was showing then, even if the pager moves while the dialog is open.
            final int index = viewPager.getCurrentItem();

            MapHelpers.showConfirmDialog(this,
                    getString(R.string.delete_photo),
                    getString(R.string.delete),
                    R.color.ascentRedpoint,
                    () -> {
                        progressBar.setVisibility(View.VISIBLE);
                        photoManager.deletePhoto(photos.get(index).getId(), deleted -> {
                            progressBar.setVisibility(View.GONE);
                            if (deleted) {
                                // Removing by index is valid only while the list still has the
                                // same order as when the dialog opened. The adapter then reports
                                // position none, so every page is re-created without the deleted
                                // photo.
                                photos.remove(index);
                                adapter.l();
                                setResult(RESULT_OK);
                            } else {
                                Toast.makeText(this,
                                        getString(R.string.error_deleting_photo),
                                        Toast.LENGTH_LONG).show();
                            }

                            return o_2.a;
                        });

                        return o_2.a;
                    },
                    () -> o_2.a);
        });

        frontPageIcon.setOnClickListener(view -> {
            final int index = viewPager.getCurrentItem();

            MapHelpers.showConfirmDialog(this,
                    getString(R.string.set_crag_front_page_photo),
                    getString(R.string.set),
                    R.color.colorPrimary,
                    () -> {
                        progressBar.setVisibility(View.VISIBLE);
                        photoManager.setFrontPhoto(photos.get(index).getServerId(), cragId, success -> {
                            progressBar.setVisibility(View.GONE);
                            if (success) {
                                // The id is stored so that the page-change listener keeps the icon
                                // hidden for this photo when the user swipes back to it.
                                frontPagePhotoId = photos.get(index).getServerId();
                                frontPageIcon.setVisibility(View.GONE);
                                setResult(RESULT_OK);
                            } else {
                                Toast.makeText(this,
                                        getString(R.string.error_saving_front_page_photo),
                                        Toast.LENGTH_LONG).show();
                            }

                            return o_2.a;
                        });

                        return o_2.a;
                    },
                    () -> o_2.a);
        });

        final Intent intent = getIntent();
        // All extras fall back to -1 or false, so a missing "editable" flag hides the front-page
        // action entirely.
        cragId = intent.getIntExtra("cragId", -1);
        frontPagePhotoId = intent.getIntExtra("frontPagePhotoId", -1);
        photoIndex = intent.getIntExtra("photoIndex", -1);
        editable = intent.getBooleanExtra("editable", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading happens on every resume, not only once in onCreate. The pager is rebuilt each
        // time, and photoIndex restores the page.
        photoManager.showGallery(cragId);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The current page is saved here so that the rebuild on the next resume reopens the same
        // photo.
        photoIndex = viewPager.getCurrentItem();
    }

    /**
     * Called with the loaded photos. At least one photo is required, because entry 0 is read
     * directly and an empty list would throw.
     */
    public void showPhotos(List<Photo> photos) {
        this.photos = photos;

        adapter = new PhotoPagerAdapter(getApplicationContext());
        viewPager.setAdapter(adapter);
        viewPager.c(new ViewPager.i_2() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void c(int position) {
                // Icon visibility is recomputed for every page, since each photo has its own
                // deletable flag and only non-front photos can be promoted.
                Photo photo = ActivityPhotoGallery.this.photos.get(position);
                deleteIcon.setVisibility(photo.getDeletable() ? View.VISIBLE : View.GONE);
                frontPageIcon.setVisibility(editable && photo.getServerId() != frontPagePhotoId ? View.VISIBLE : View.GONE);
            }

            @Override
            public void b(int state) {

            }
        });

        // The page-change callback does not fire for the first page shown, so icons for photo 0
        // are set here. This only ever turns them on, never off.
        if (photos.get(0).getDeletable()) {
            deleteIcon.setVisibility(View.VISIBLE);
        }

        if (editable && photos.get(0).getServerId() != frontPagePhotoId) {
            frontPageIcon.setVisibility(View.VISIBLE);
        }

        // With the default index of -1, the pager stays on the first page. The icons above match
        // that page, but if photoIndex selects another page, the listener updates them.
        viewPager.setCurrentItem(photoIndex);
    }

    public class PhotoPagerAdapter extends c.c0.a.a {
        public final Context context;

        public PhotoPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int e() {
            return photos.size();
        }

        @Override
        public boolean k(View view, Object object) {
            return view == object;
        }

        @Override
        public Object j(ViewGroup container, int position) {
            // The page layout is inflated without attaching it, and it is added to the container
            // only after binding. destroyItem removes the same view.
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.gallery_crag_photo, container, false);
            TouchImageView imageView = layout.findViewById(R.id.galleryCragPhoto_touchImageView);

            FrameLayout infoFrame = layout.findViewById(R.id.infoFrame);
            TextView photoText = layout.findViewById(R.id.photoText);
            String caption = photos.get(position).getCaption();
            // Null and empty captions both hide the info frame, so no blank strip overlays the
            // photo.
            if (caption == null || caption.isEmpty()) {
                infoFrame.setVisibility(View.GONE);
            } else {
                photoText.setText(photos.get(position).getCaption());
                infoFrame.setVisibility(View.VISIBLE);
            }

            // Shows the decoded bitmap once loaded, or a placeholder on failure
            e.c.a0.b_2 subscriber = new e.c.a0.b_2<e.c.z.p.a<e.c.g0.j.a>>() {
                @Override
                public void f(c_2<e.c.z.p.a<e.c.g0.j.a>> dataSource) {
                    // Results that are not yet final are ignored; only a finished load updates the
                    // page.
                    if (!dataSource.d()) {
                        return;
                    }

                    e.c.z.p.a<e.c.g0.j.a> reference = dataSource.b();

                    if (reference != null) {
                        e.c.z.p.a<e.c.g0.j.a> imageReference = reference.f_5();
                        try {
                            e.c.g0.j.a bitmap = imageReference.p();
                            Bitmap actualBitmap = bitmap.m();
                            // A recycled or absent bitmap is not shown, and the progress bar stays
                            // visible in that case.
                            if (actualBitmap != null && !actualBitmap.isRecycled()) {
                                imageView.setImageBitmap(actualBitmap);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        } finally {
                            // Both the original and the cloned references are closed after use.
                            // The ImageView keeps the Bitmap, which is not released through these
                            // references.
                            reference.close();
                            imageReference.close();
                        }
                    }
                }

                @Override
                public void e(c_2 dataSource) {
                    imageView.setImageResource(R.drawable.photo_missing);
                }
            };

            loadImage(Uri.parse(photos.get(position).getHugeUrl()), subscriber);

            container.addView(layout);
            return layout;
        }

        public final void loadImage(Uri uri, e_2 subscriber) {
            h_2 imagePipeline = e.c.d0.b.a.c_2.a();
            ImageRequestBuilder builder = ImageRequestBuilder.r(uri);
            // The decode size is limited to the screen size, so the very large source is not
            // decoded at full resolution.
            builder.B(new e.c.g0.d.e_2(screenWidth, screenHeight));
            // The activity is passed as the caller context, and the callbacks run on the executor
            // given here.
            imagePipeline.d(builder.a(), ActivityPhotoGallery.this)
                    .g(subscriber, e.c.z.j.e_2.g());
        }

        @Override
        public void b(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int f(Object object) {
            // Position none: pages are re-created after the data changes
            return -2;
        }

        @Override
        public CharSequence g(int position) {
            return photos.get(position).getCaption();
        }
    }
}
