/*
 * Runs a screen for logging a new climbing ascent or editing an existing one. onCreate reads an
 * optional "ascent" extra; without one the screen shows a placeholder, and tapping it opens a
 * route search fragment whose selection goes to presenter.showAscent, while loadAscent takes a
 * ready ascent and fills the card. updateViews renders the ascent, and the dialogs opened from the
 * four buttons write the chosen values straight back into it. Done hands the ascent to
 * presenter.validateAndSave, delete to presenter.deleteAscent, and their outcomes come back
 * through onSaveErrors, onSaveSuccess and onDeleteResult, with the shared saving flag blocking
 * overlapping requests.
 */
package com.sollevik.sollevik.ascentedit;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Ascent;
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.crag.SearchFragment;
import app.ascent.edit.AscentEditPresenter;
import app.ascent.edit.AscentTypeAdapter;
import app.ascent.edit.DatePickerFragment;
import app.ascent.edit.RatingAdapter;
import app.grade.GradeTable;

import java.util.Calendar;
import java.util.List;

/**
 * Implements onDateChosen for the date picker and onResultSelected for the route search, so both
 * fragments report their choices back into this activity.
 */
public class ActivityAscentEdit extends AppCompatActivityLokalised implements DatePickerFragment.Callbacks, SearchFragment.SearchCallback {

    /**
     * Created in onCreate only after bindViews, because it is given this activity and the later
     * callbacks touch the bound views.
     */
    public AscentEditPresenter presenter;
    /**
     * Stays null until it comes from the intent or from loadAscent; setRating, setAscentType,
     * updateStars and onDateChosen all write to or read from it, so they need it to be non-null.
     */
    public Ascent ascent;
    /**
     * Chooses the edit title, prefilled fields and delete button in updateViews, and suppresses
     * the add_ascent analytics event in onSaveSuccess.
     */
    public boolean editMode;

    public LinearLayout routeCard;
    public RelativeLayout routePlaceholder;
    public ProgressBar progressBar;
    public TextView searchRouteHint;

    public SimpleDraweeView routeImage;
    public ImageView star1, star2, star3;

    public MenuItem doneItem, searchItem;
    public ActionBar actionBar;
    public CoordinatorLayout coordinatorLayout;
    public LinearLayout starsLayout;
    public FrameLayout deleteLayout;
    public RelativeLayout dateButton, ascentTypeButton, ratingButton, gradeOpinionButton;

    public TextView routeName, routeDetails, dateText, ascentTypeText, gradeOpinionText, commentsText;

    public SearchView searchView;
    public SearchFragment routeSearchFragment;
    /**
     * True while the search fragment sits on the back stack; it keeps the fragment from being
     * pushed twice and tells clearSearch whether there is an entry to pop.
     */
    public boolean searchShowing = false;
    /**
     * Shared by save and delete, so a delete tap is ignored while a save is pending and the
     * reverse.
     */
    public boolean saving;

    /**
     * Filled in updateViews by route genre; the ascent type dialog maps the tapped row index back
     * into this array.
     */
    public String[] ascentTypeOptions;
    public String[] gradeOpinionOptions;
    /**
     * Screen width in pixels, cached on first use; 0 means it has not been measured yet.
     */
    public int displayWidth = 0;
    public FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics= FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_ascent_edit);
        bindViews();
        presenter=new AscentEditPresenter(this);
        Intent intent = getIntent();
        // instanceof is false for a missing extra, so ascent stays null and editMode false, which
        // puts the screen into route search mode.
        if (intent.getSerializableExtra("ascent") instanceof Ascent) {
            ascent = (Ascent) intent.getSerializableExtra("ascent");
            editMode  = ascent != null && !(ascent.isTodo()) && ascent.getAscentType() != null;
        }
        updateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_ascent_edit, menu);
        searchItem  = menu.findItem(R.id.action_search);
        doneItem = menu.findItem(R.id.action_done);
        // The done item uses a custom action view, which takes the taps itself, so this listener
        // passes them on to onOptionsItemSelected.
        View view = doneItem.getActionView();
        view.setOnClickListener((v) -> onOptionsItemSelected(doneItem));

        // Only in search mode: both items start hidden; the placeholder tap shows search and
        // loadAscent shows done.
        if (ascent == null) {
            if (routeSearchFragment == null) {
                routeSearchFragment = SearchFragment.newInstance(true);
                routeSearchFragment.setMap(createMapController());
            }
            searchItem.setVisible(false);
            doneItem.setVisible(false);
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            // Integer.MAX_VALUE lets the expanded search view fill the whole toolbar width.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            routeSearchFragment.bindSearchView(searchView);
            setupSearchCloseButton();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (routeSearchFragment!=null) {
            routeSearchFragment.cancelSearch();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_search:
                // Tints the search view's close icon white and marks it selected.
                ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
                Drawable closeIcon = closeButton.getDrawable();
                closeIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP); //Set icon colour
                closeButton.setImageDrawable(closeIcon);
                closeButton.setSelected(true);
                return true;
            case android.R.id.home:
                // The home button shows a close icon (set in bindViews) and leaves without setting
                // a result.
                finish();
                return true;
            case R.id.action_done:
                // The saving flag stops a second tap from starting a second save. It is cleared
                // only by onDeleteResult(false) or onSaveErrors.
                if (!saving) {
                    saving=true;
                    doneItem = item;
                    // The comment field is read only here, so text typed in it reaches the ascent
                    // only when the user saves.
                    ascent.setDetails(commentsText.getText().toString());
                    doneItem.setEnabled(false);
                    ascent.setTodo(false);
                    // The callback only shows an indefinite "saving" snackbar. The outcome arrives
                    // later through onSaveErrors or onSaveSuccess.
                    presenter.validateAndSave(ascent, () -> {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.saving_ascent, Snackbar.LENGTH_INDEFINITE);
                        snackbar.show();
                        return kotlin.Unit.INSTANCE;
                    });
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override //Route search result selected
    public void onResultSelected(int routeId, int cragId) {
        clearSearch();
        clearSearch();
        // Shows the progress bar and the downloading hint while the route loads. Note that
        // showAscent takes the crag id first and the route id second.
        progressBar.setVisibility(View.VISIBLE);
        searchItem.setVisible(false);
        searchRouteHint.setText(R.string.downloading);
        presenter.showAscent(cragId,routeId);
    }

    /**
     * Uses doneItem, so it must run after onCreateOptionsMenu has created the menu.
     */
    public void loadAscent(Ascent ascent, Boolean editMode) {
        this.editMode =editMode;
        this.ascent = ascent;
        doneItem.setVisible(true);
        updateViews();
    }

    /**
     * Enables the comments field and sends each button's view id to showDialogForButton, which
     * picks the dialog for that id.
     */
    public final void setupClickListeners() {
        commentsText.setEnabled(true);
        dateButton.setOnClickListener(v -> showDialogForButton(v.getId()));
        ascentTypeButton.setOnClickListener(v -> showDialogForButton(v.getId()));
        ratingButton.setOnClickListener(v -> showDialogForButton(v.getId()));
        gradeOpinionButton.setOnClickListener(v -> showDialogForButton(v.getId()));
    }

    /**
     * Removes all views before adding new ones, so repeated calls don't stack stars. A rating of 0
     * leaves the row empty, and the value is also stored on the ascent.
     */
    public final void setRating(int rating) {
        starsLayout.removeAllViews();
        for (int i=0; i<rating; i++) {
            ImageView star = new ImageView(this);
            star.setImageResource(R.drawable.star_full_resource);
            star.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            starsLayout.addView(star);
        }
        ascent.setRating(rating);
    }

    /**
     * Matching ignores case, but the ascent stores the string exactly as given. Any unknown type
     * falls to the default and shows the toprope label in black. For example, "Onsight" gets the
     * onsight background and white text. A null type returns before any view or the ascent is
     * touched.
     */
    public final void setAscentType(String type) {
        if (type == null) return;
        String convertedType = null;
        int colorId = Color.BLACK;
        int drawableId = R.drawable.ascent_label_toprope;
        switch (type.toLowerCase()) {
            case "flash" :
                convertedType = getString(R.string.flash);
                drawableId = R.drawable.ascent_label_flash;
                break;
            case "redpoint" :
                convertedType = getString(R.string.redpoint);
                drawableId = R.drawable.ascent_label_redpoint;
                break;
            case "toprope" :
            default:
                convertedType = getString(R.string.toprope);
                break;
            case "onsight" :
                convertedType = getString(R.string.onsight);
                colorId = Color.WHITE;
                drawableId = R.drawable.ascent_label_onsight;
        }
        ascentTypeText.setBackground(ContextCompat.getDrawable(this, drawableId));
        ascentTypeText.setText(convertedType);
        ascentTypeText.setTextColor(colorId);
        ascent.setAscentType(type);
    }

    public final void setupSearchCloseButton() {
        searchShowing = false;
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener((v) -> clearSearch());
    }

    public final void updateViews() {
        if (ascent != null) {
            // The grade opinion choices depend on the route genre and fall back to "Sport" when
            // there is no ascent yet.
            gradeOpinionOptions = presenter.suggestGenres(ascent.getRouteGenre());
        } else {
            gradeOpinionOptions = presenter.suggestGenres("Sport");
        }
        if(ascent!=null) { //Existing ascent / route shown
            if (ascent.isTodo()) {
                ascent.setDetails(null);
            }
            routeCard.setVisibility(View.VISIBLE);
            routePlaceholder.setVisibility(View.GONE);
            setupClickListeners();
            // Boulders get only flash and redpoint; other genres get all four types. getRouteGenre
            // must not be null here.
            if (this.ascent.getRouteGenre().equals("Boulder")) {
                ascentTypeOptions = new String[]{"flash", "redpoint"};
            } else {
                ascentTypeOptions = new String[]{"onsight", "flash", "redpoint", "toprope"};
            }
            // The image is set only when a photo URL exists.
            if (ascent.getRoutePhotoUrl() != null) {
                Uri imageUri = Uri.parse(ascent.getRoutePhotoUrl());
                routeImage.setImageURI(imageUri);
            }
            String name = (ascent.getRouteName() + ", " + ascent.getConvertedRouteGrade());
            routeName.setText(name);
            String details = (ascent.getRouteGenre() + ", " + ascent.getCragName());
            routeDetails.setText(details);
            updateStars();
            // Edit mode fills every field from the stored ascent and shows delete. Add mode only
            // sets the date, leaving the type, rating and grade opinion as they are.
            if (editMode) {
                actionBar.setTitle(R.string.title_edit_ascent);
                dateText.setText(ascent.getDate());
                setAscentType(ascent.getAscentType());
                gradeOpinionText.setText(ascent.getGradeOpinion());
                commentsText.setText(ascent.getDetails());
                setRating(ascent.getRating());
                setupDeleteButton();
            } else {
                actionBar.setTitle(R.string.title_add_ascent);
                // Builds a yyyy-MM-dd string with zero padding. Calendar.MONTH counts from 0,
                // hence the +1: month index 2 becomes "03" and day 5 becomes "05".
                Calendar cal = Calendar.getInstance();
                String month;
                if (cal.get(Calendar.MONTH)+1<10) {
                    month = "0"+ (cal.get(Calendar.MONTH)+1);
                } else {
                    month =Integer.toString(cal.get(Calendar.MONTH)+1);
                }
                String day;
                if (cal.get(Calendar.DAY_OF_MONTH)<10) {
                    day = "0"+cal.get(Calendar.DAY_OF_MONTH);
                } else {
                    day =Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
                }
                String todaysDate = cal.get(Calendar.YEAR)+"-"+month+"-"+day;
                dateText.setText(todaysDate);
                // The date is stored on the ascent so a save has one even if the picker is never
                // opened.
                ascent.setDate(todaysDate);
            }
        } else { //No ascent yet, show placeholder
            routeCard.setVisibility(View.GONE);
            routePlaceholder.setVisibility(View.VISIBLE);
            // Shows and expands the search view. The fragment is pushed only when searchShowing is
            // false, so repeated taps add no extra back stack entries.
            routePlaceholder.setOnClickListener((v) -> {
                searchItem.setVisible(true);
                searchView.setIconified(false);
                if (!searchShowing) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content_frame, routeSearchFragment);
                    transaction.addToBackStack("search");
                    transaction.commit();
                    searchShowing = true;
                }
            });
        }
    }

    /**
     * Measures the screen once. The grade and rating dialogs are widened to 700 px, and the type
     * dialog to 1000 px, only when the screen is at least that wide; narrower screens keep the
     * default size.
     */
    public final void showDialogForButton(int id) {
        AlertDialog.Builder dialogBox;
        Dialog dialog;
        if (displayWidth == 0) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            displayWidth = size.x;
        }
        switch (id) {
            case R.id.ascentEdit_dateButton :
                DatePickerFragment datePicker = new DatePickerFragment();
                Bundle args = new Bundle();
                // The picker receives the currently shown date text so it opens on it; the chosen
                // date returns through onDateChosen.
                args.putString("date", dateText.getText().toString());
                datePicker.setArguments(args);
                datePicker.show(getSupportFragmentManager(), "datePicker");
                break;
            case R.id.ascentEdit_ascentGradeOpinionButton :
                dialogBox = new AlertDialog.Builder(this);
                dialogBox.setTitle(R.string.grade_opinion);
                dialogBox.setItems(gradeOpinionOptions, (dialog1, which) -> {
                    gradeOpinionText.setText(gradeOpinionOptions[which]);
                    // The label is shown as text, while the ascent stores the point value
                    // GradeTable gives for that label.
                    ascent.setGradeOpinionInt(GradeTable.INSTANCE.pointsForGrade(gradeOpinionOptions[which]));
                });
                dialog = dialogBox.create();
                dialog.show();
                if (displayWidth >= 700) {
                    dialog.getWindow().setLayout(700, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                break;
            case R.id.ascentEdit_ascentRatingButton :
                dialogBox = new AlertDialog.Builder(this);
                dialogBox.setTitle(R.string.rating);
                // The tapped row index is used directly as the rating, so row 0 means zero stars.
                dialogBox.setAdapter(new RatingAdapter(this, R.layout.dialog_item), (dialog1, which) -> setRating(which));
                dialog = dialogBox.create();
                dialog.show();
                if (displayWidth >= 700) {
                    dialog.getWindow().setLayout(700, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                break;
            case R.id.ascentEdit_ascentTypeButton :
                dialogBox = new AlertDialog.Builder(this);
                dialogBox.setTitle(R.string.ascent_type);

                dialogBox.setAdapter(new AscentTypeAdapter(this, R.layout.dialog_item, ascentTypeOptions), (dialog1, which) -> setAscentType(ascentTypeOptions[which]));
                dialog = dialogBox.create();
                dialog.show();
                if (displayWidth >= 1000) {
                    dialog.getWindow().setLayout(1000, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                break;
        }
    }

    /**
     * Must run before the presenter is built and before updateViews, since both use these views.
     * It also installs the toolbar as the action bar with a close icon for home.
     */
    public final void bindViews() {
        routeCard = findViewById(R.id.routeCard);
        routePlaceholder = findViewById(R.id.ascentEdit_routePlaceholder);
        progressBar = findViewById(R.id.ascentEdit_progressBar_routeDownloading);
        searchRouteHint = findViewById(R.id.ascentEdit_textView_searchRouteHint);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
        }
        coordinatorLayout = findViewById(R.id.ascentEdit_coordinator);
        routeImage = findViewById(R.id.route_draweeView_routeImage);
        routeName = findViewById(R.id.route_textView_routeName);
        routeDetails = findViewById(R.id.route_textView_routeDetails);
        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        dateText = findViewById(R.id.ascentEdit_textView_ascentDate);
        ascentTypeText = findViewById(R.id.ascentEdit_textView_ascentType);
        gradeOpinionText = findViewById(R.id.ascentEdit_textView_ascentGradeOpinion);
        commentsText = findViewById(R.id.ascentEdit_editText_ascentComments);
        starsLayout = findViewById(R.id.ascentEdit_stars);
        dateButton = findViewById(R.id.ascentEdit_dateButton);
        ascentTypeButton = findViewById(R.id.ascentEdit_ascentTypeButton);
        ratingButton = findViewById(R.id.ascentEdit_ascentRatingButton);
        gradeOpinionButton = findViewById(R.id.ascentEdit_ascentGradeOpinionButton);
        deleteLayout = findViewById(R.id.ascentEdit_deleteAscent);
    }

    /**
     * Rounds the route rating to half stars, up to three. For example, 1.6 gives star1 full (at
     * least 0.75), star2 half (at least 1.25 but under 1.75), and star3 hidden. Ratings below 0.25
     * show no stars.
     */
    public final void updateStars() {
        float stars = ascent.getRouteRating();
        star1.setVisibility(View.GONE);
        star2.setVisibility(View.GONE);
        star3.setVisibility(View.GONE);
        if (stars >= 0.25) {
            star1.setVisibility(View.VISIBLE);
            star1.setImageResource((stars >= .75) ? R.drawable.star_full_resource : R.drawable.star_half_resource);
        }
        if (stars >= 1.25) {
            star2.setVisibility(View.VISIBLE);
            star2.setImageResource((stars >= 1.75) ? R.drawable.star_full_resource : R.drawable.star_half_resource);
        }
        if (stars >= 2.25) {
            star3.setVisibility(View.VISIBLE);
            star3.setImageResource((stars >= 2.75) ? R.drawable.star_full_resource : R.drawable.star_half_resource);
        }
    }

    /**
     * Only called in edit mode. Taps are ignored while a save or delete is pending, and the delete
     * runs only after the confirmation dialog's positive button.
     */
    public final void setupDeleteButton() {
        deleteLayout.setVisibility(View.VISIBLE);
        deleteLayout.setOnClickListener((v) -> {
            if (!saving) {
                String dialogMessage = getString(R.string.delete_ascent) + "?";
                new AlertDialog.Builder(this)
                        .setMessage(dialogMessage)
                        .setPositiveButton(R.string.delete, (dialog, which) -> {
                            saving=true;
                            // The delete reports back through onDeleteResult; meanwhile the
                            // snackbar says the ascent is being deleted.
                            presenter.deleteAscent(ascent);
                            Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.deleting_ascent, Snackbar.LENGTH_INDEFINITE);
                            snackbar.show();
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
    }

    /**
     * A successful delete returns result code 2 with the ascent's server id. On failure the flag is
     * cleared so the user can retry.
     */
    public void onDeleteResult(boolean success) {
        if (success) {
            Intent intent = new Intent();
            intent.putExtra("ascentId", ascent.getServerId());
            setResult(2, intent);
            finish();
        } else {
            saving =false;
            String message = getString(R.string.something_went_wrong);
            Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a snackbar for each error, then clears saving and re-enables done so the user can
     * correct the ascent and try again.
     */
    public void onSaveErrors(List<String> errors) {
        for (String error : errors) {
            Snackbar.make(coordinatorLayout, error, Snackbar.LENGTH_SHORT).show();
        }
        saving=false;
        doneItem.setEnabled(true);
    }

    /**
     * Result code 1 tells the caller the ascent was saved. The analytics event is logged only for
     * new ascents, not for edits.
     */
    public void onSaveSuccess() {
        if (!editMode) {
            analytics.logEvent("add_ascent",null);
        }
        setResult(1);
        finish();
    }

    @Override
    public void onDateChosen(String date) {
        dateText.setText(date);
        ascent.setDate(date);
    }

    /**
     * Nothing is drawn on a map here. clearMap pushes the search fragment if it is not already
     * showing, in the same way as the placeholder tap.
     */
    public final SearchFragment.MapController createMapController() {
        return new SearchFragment.MapController() {

            @Override
            public void showOnMap(int zoom, double latitude, double longitude) {}

            @Override
            public void clearMap() {
                if (!searchShowing) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content_frame, routeSearchFragment);
                    transaction.addToBackStack("search");
                    transaction.commit();
                    searchShowing = true;
                }
            }
        };
    }

    /**
     * The query length is read before anything changes. A non-empty query is only cleared, so a
     * second call on the now-empty query collapses the search view. The fragment is popped only
     * when it was showing, and searchShowing is reset either way.
     */
    public final void clearSearch() {
        boolean searchIsCleared = (searchView.getQuery().length()==0);
        if (searchShowing) {
            getFragmentManager().popBackStack();
        }
        searchShowing = false;
        if (searchIsCleared)  {
            searchView.setIconified(true);
        } else {
            searchView.setQuery("",false);
        }
    }

}
