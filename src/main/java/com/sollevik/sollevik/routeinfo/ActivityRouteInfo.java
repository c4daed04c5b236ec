package com.sollevik.sollevik.routeinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.ascentedit.ActivityAscentEdit;
import com.sollevik.sollevik.mainmap.ActivityMap;
import com.sollevik.sollevik.models.Ascent;
import com.sollevik.sollevik.models.Comment;
import com.sollevik.sollevik.models.Product;
import com.sollevik.sollevik.models.Route;
import com.sollevik.sollevik.models.RouteDetails;
import com.sollevik.sollevik.models.Video;
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.grade.ProductAdapter;
import app.database.AppDatabase;
import app.ascent.adapter.AscentAdapter;
import app.ascent.adapter.CommentsAdapter;
import app.ascent.adapter.EditCommentDialog;
import app.ascent.adapter.ImageChoiceAdapter;
import app.ascent.adapter.RouteInfoPresenter;
import app.ascent.adapter.VideoAdapter;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives comment edit and delete requests from CommentsAdapter rows and the edited text from
 * EditCommentDialog, and passes both on to the presenter.
 */
public class ActivityRouteInfo extends AppCompatActivityLokalised implements CommentsAdapter.CommentEditListener, EditCommentDialog.EditCommentListener {

    public Route route;

    public RouteInfoPresenter presenter;

    // Fields
    public String sectorName;

    /**
     * Public ascents are shown in pages. The first page holds 3, and each show-more click adds 10
     * (3, 13, 23, ...) until the whole list fits.
     */
    public int ascentsShownCount = 3;
    public CoordinatorLayout coordinatorLayout;
    public NestedScrollView nestedScrollView;
    public TextView routeName, routeDetails, infoText, premiumInfoText, addAscentButton, todoButton, toCommentButton, submitCommentButton, ascentsTitle,
            noVideosText, noAscentText, productTitle, localText;
    public ImageView star1, star2, star3;
    public View commentsDivider;
    public SimpleDraweeView routeImage;
    public RecyclerView premiumTagsRecyclerView, commentsRecyclerView, ascentsRecyclerView, videosRecyclerView, productsRecyclerView;
    public LinearLayout routeLayout, descriptionLayout, publicAscentsLayout, showMoreAscentsButton, videoBetaLayout, fetchingInfoLayout,
            productsLayout, commentsContainer, bottomActionBar;
    public EditText commentEditText;
    public List<Ascent> publicAscents;
    public int climberId;
    /**
     * Set by editComment and read by onCommentEdited, because the dialog's callback carries only
     * the new text.
     */
    public int editingCommentId;
    public CommentsAdapter commentAdapter;
    public AscentAdapter ascentAdapter;
    public ProductAdapter productAdapter;
    /**
     * True when the activity was launched with an intent action (the notification deep link). This
     * changes how the toolbar's up button leaves.
     */
    public boolean openedFromNotification = false;
    public HashMap<String, String> routeModifications = new HashMap<>();

    /**
     * Lets the anonymous TextWatcher reach the submit button through the activity instance.
     */
    public static TextView getSubmitButton(ActivityRouteInfo aRI) {
        return aRI.submitCommentButton;
    }

    /**
     * Passes the presenter's ascent for this route to the editor. Request code 123 is the value
     * onActivityResult checks to recognise the reply.
     */
    public final void startAscentEdit() {
        Intent intent = new Intent(this, ActivityAscentEdit.class);
        Ascent routeAscent = presenter.getAscentForRoute(route);
        intent.putExtra("ascent", routeAscent);
        startActivityForResult(intent, 123);
    }

    public final void scrollToCommentInput() {
        // Distance from the current visible bottom (scrollY + height) to the content's end (last
        // child's bottom + bottom padding). For example, bottom 2000, padding 0, scrollY 500,
        // height 1200 gives 300, which scrolls to the very end where the comment box sits. It is 0
        // when the view is already at the end.
        int diff = (nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1).getBottom() + nestedScrollView.getPaddingBottom()) - (nestedScrollView.getScrollY() + nestedScrollView.getHeight());
        nestedScrollView.smoothScrollBy(0, diff);
    }


    public final void setRouteResult() {
        // Without a route there is no id to report, so the caller's result is left untouched;
        // showRoute calls this again once the presenter has delivered the route.
        if (route == null) return;

        // A new result intent is built on each call, so the caller receives the current route id
        // together with the modifications map.
        Intent result = new Intent();
        result.putExtra("routeId", route.getId());
        result.putExtra("routeModifications", routeModifications);
        setResult(RESULT_OK, result);
    }

    /**
     * Must run after setContentView. Only listeners that need no route are attached here; the
     * route-dependent ones are attached in showRoute.
     */
    public final void bindViews() {
        // Assign all views to their respective labels
        coordinatorLayout = findViewById(R.id.activityRouteInfo_coordinator);
        nestedScrollView = findViewById(R.id.activityRouteInfo_nestedScrollView);
        routeLayout = findViewById(R.id.activityRouteInfo_route);
        routeName = findViewById(R.id.route_textView_routeName);
        routeDetails = findViewById(R.id.route_textView_routeDetails);
        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        routeImage = findViewById(R.id.route_draweeView_routeImage);
        descriptionLayout = findViewById(R.id.activityRouteInfo_linearLayout_routeDescription);
        infoText = findViewById(R.id.activityRouteInfo_textView_info);
        premiumInfoText = findViewById(R.id.activityRouteInfo_textView_premium_info);
        premiumTagsRecyclerView = findViewById(R.id.activityRouteInfo_recyclerView_premiumTags);
        addAscentButton = findViewById(R.id.activityRouteInfo_textView_addAscent);
        todoButton = findViewById(R.id.activityRouteInfo_textView_addTodo);
        toCommentButton = findViewById(R.id.activityRouteInfo_textView_toComment);
        // Focuses the comment box and opens the keyboard, as built in createCommentClickListener.
        toCommentButton.setOnClickListener(createCommentClickListener());

        commentsRecyclerView = findViewById(R.id.activityRouteInfo_recyclerView_comments);
        commentsContainer = findViewById(R.id.commentsContainer);
        commentsDivider = findViewById(R.id.commentsRecyclerViewDivider);
        ascentsTitle = findViewById(R.id.activityRouteInfo_textView_ascentsTitle);
        fetchingInfoLayout = findViewById(R.id.activityRouteInfo_fetchingAdditionalInfo);
        publicAscentsLayout = findViewById(R.id.activityRouteInfo_publicAscents);

        ascentsRecyclerView = findViewById(R.id.activityRouteInfo_recyclerView_ascents);
        noAscentText = findViewById(R.id.activityRouteInfo_textView_noAscent);


        videosRecyclerView = findViewById(R.id.activityRouteInfo_recyclerView_videos);
        productsRecyclerView = findViewById(R.id.activityRouteInfo_recyclerView_products);
        productsLayout = findViewById(R.id.activityRouteInfo_products);
        productTitle = findViewById(R.id.activityRouteInfo_textView_productTitle);
        noVideosText = findViewById(R.id.activityRouteInfo_textView_noVideos);
        showMoreAscentsButton = findViewById(R.id.activityRouteInfo_showMoreAscents);
        // Listener grows ascentsShownCount; the button itself only becomes visible in
        // showRouteDetails.
        showMoreAscentsButton.setOnClickListener(createShowMoreListener());

        commentEditText = findViewById(R.id.activityRouteInfo_editText_comment);
        commentEditText.setOnClickListener(view -> scrollToCommentInput());

        // The watcher keeps the submit button's enabled state tied to whether the box holds any
        // text.
        commentEditText.addTextChangedListener(createCommentWatcher());


        submitCommentButton = findViewById(R.id.activityRouteInfo_textView_submitComment);
        submitCommentButton.setEnabled(false); // enable when text is not empty


        videoBetaLayout = findViewById(R.id.activityRouteInfo_videoBeta);
        localText = findViewById(R.id.route_local_text);
        bottomActionBar = findViewById(R.id.bottom_action_bar);


    }

    /**
     * The adapter is created on first use only. Later calls hand the new list to the same adapter,
     * so paging through show-more keeps one adapter.
     */
    public final void updateAscents(List<Ascent> ascents) {
        if (ascentAdapter == null) {
            LinearLayoutManager llm = new LinearLayoutManager(this);
            ascentsRecyclerView.setLayoutManager(llm);
            ascentAdapter = new AscentAdapter(ascents, route, this);
            ascentsRecyclerView.setAdapter(ascentAdapter);
        } else {
            ascentAdapter.setAscents(ascents);
        }

    }

    /**
     * With no comments, commentAdapter stays null and only the divider is hidden. onCommentAdded
     * then creates the adapter when the first comment arrives.
     */
    public final void showComments(List<Comment> comments) {
        if (comments == null || comments.isEmpty()) {
            commentsDivider.setVisibility(View.GONE);
        } else {
            LinearLayoutManager commentsManager = new LinearLayoutManager(this);
            commentsRecyclerView.setLayoutManager(commentsManager);
            commentAdapter = new CommentsAdapter(comments, climberId, this);
            commentsRecyclerView.setAdapter(commentAdapter);
        }
    }

    public final void showVideos(List<Video> videos) {
        // The route image URL is handed to the adapter along with the videos. A tapped video link
        // opens in whatever app handles ACTION_VIEW, and a link that URLUtil rejects produces a
        // toast instead.
        VideoAdapter adapter = new VideoAdapter(videos, this, route.getImageUrl(), videoUrl -> {
            if (URLUtil.isValidUrl(videoUrl)) {
                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                videoIntent.setData(Uri.parse(videoUrl));
                startActivity(videoIntent);
            } else {
                String link = getString(R.string.link_broken);
                Toast.makeText(this, link, Toast.LENGTH_LONG).show();

            }

        });
        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        videosRecyclerView.setLayoutManager(llm);
        videosRecyclerView.setAdapter(adapter);
    }

    public void onCommentsLoaded(List<Comment> comments) {
        showComments(comments);
    }

    public void showSnackbar(int stringId) {
        Snackbar.make(coordinatorLayout, stringId, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Fills the header from route. details grows as "grade / genre", then " / height m" if height
     * is positive, then " / sector" if sectorName is set. For example, 6a, Sport, 25 and North
     * give "6a / Sport / 25 m / North". hasInfo decides whether the description block stays
     * visible.
     */
    public final void bindRouteInfo() {

        // Route image
        if (route.getImageUrl() != null) {
            // The full image URL wins over the thumbnail. With neither, the image view keeps
            // whatever it had.
            Uri uriImageUrl = Uri.parse(route.getImageUrl());
            routeImage.setImageURI(uriImageUrl);
        } else if (route.hasThumbnailUrl()) {
            Uri uriImageUrl = Uri.parse(route.getThumbnailUrl());
            routeImage.setImageURI(uriImageUrl);
        }

        // Route name
        routeName.setText(route.getName());

        // Route grade and genre
        String details = route.getGrade() + " / " + route.getGenre();


        // Route info
        boolean hasInfo = false;
        // Both a null and an empty info string hide the info text.
        if (route.getInfo() == null) {
            infoText.setVisibility(View.GONE);
        } else if (!route.getInfo().isEmpty()) {
            hasInfo = true;
            infoText.setText(route.getInfo());
        } else {
            infoText.setVisibility(View.GONE);
        }

        // Append height to the details, route setter / settingYear to the premium info
        if (route.height != null && route.height > 0) details += " / " + route.height + " m";

        // Each part is added with a leading ", ", and the first one is cut off below. For example,
        // ", S, Y" becomes "S, Y". A part is skipped when the setter is empty or the year is not
        // positive.
        String premiumInfo = "";
        if (route.routeSetter != null && !route.routeSetter.isEmpty())
            premiumInfo += (", " + route.routeSetter);
        if (route.settingYear != null && route.settingYear > 0)
            premiumInfo += (", " + route.settingYear);

        if (!premiumInfo.equals("")) {
            // remove ', ' in beginning
            premiumInfo = premiumInfo.substring(2);
            hasInfo = true;

            premiumInfoText.setVisibility(View.VISIBLE);
            premiumInfoText.setText(premiumInfo);
        }

        // Route details (Grade / Genre)
        if (sectorName != null)
            details += (" / " + sectorName);
        routeDetails.setText(details);
        // A route with logged ascents keeps the description block even without any info text.
        if (route.getAscentsDone() > 0) hasInfo = true;

        if (!hasInfo) descriptionLayout.setVisibility(View.GONE);
    }

    /**
     * Each click adds 10 to the page size. With 25 ascents, the list goes 3 → 13 → 23; the next
     * click gives 33 ≥ 25, which hides the button and shows all 25. This relies on publicAscents,
     * which showRouteDetails sets before it makes the button visible.
     */
    public final View.OnClickListener createShowMoreListener() {
        return (View view) -> {
                    ascentsShownCount += 10;
                    if (publicAscents.size() > ascentsShownCount) {
                        List<Ascent> someAscents = publicAscents.subList(0, ascentsShownCount);
                        updateAscents(someAscents);
                    } else {
                        showMoreAscentsButton.setVisibility(View.GONE);
                        updateAscents(publicAscents);
                    }
                }
                ;
    }

    /**
     * The product title is formatted with the route name. Disabling nested scrolling keeps this
     * horizontal list from taking part in the outer NestedScrollView's scrolling.
     */
    public final void showProducts(List<Product> products) {
        productsLayout.setVisibility(View.VISIBLE);
        productTitle.setText(getString(R.string.ai_recommended_gear_for, route.getName()));
        productAdapter = new ProductAdapter(products, productUrl -> {
            if (URLUtil.isValidUrl(productUrl)) {
                Intent productUrlIntent = new Intent(Intent.ACTION_VIEW);
                productUrlIntent.setData(Uri.parse(productUrl));
                startActivity(productUrlIntent);
            } else {
                String link = getString(R.string.link_broken);
                Toast.makeText(ActivityRouteInfo.this, link, Toast.LENGTH_LONG).show();
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        productsRecyclerView.setLayoutManager(llm);
        productsRecyclerView.setNestedScrollingEnabled(false);
        productsRecyclerView.setAdapter(productAdapter);
    }

    /**
     * Rounds the rating to half stars. All three stars start hidden. Star n (1 to 3) appears when
     * rating ≥ n − 0.75 and is full when rating ≥ n − 0.25. For example, 1.6 shows star1 full,
     * star2 half and star3 hidden. A rating below 0.25 shows no stars.
     */
    public final void updateStars() {
        float rating = route.getRating();

        star1.setVisibility(View.GONE);
        star2.setVisibility(View.GONE);
        star3.setVisibility(View.GONE);

        if (rating >= 0.25) {
            star1.setVisibility(View.VISIBLE);
            star1.setImageResource(rating < 0.75 ? R.drawable.star_half : R.drawable.star_filled);
        }
        if (rating >= 1.25) {
            star2.setVisibility(View.VISIBLE);
            star2.setImageResource(rating < 1.75 ? R.drawable.star_half : R.drawable.star_filled);
        }
        if (rating >= 2.25) {
            star3.setVisibility(View.VISIBLE);
            star3.setImageResource(rating < 2.75 ? R.drawable.star_half : R.drawable.star_filled);
        }
    }

    public void showRoute(Route route) {
        this.route = route;
        setRouteResult();
        routeLayout.setVisibility(View.VISIBLE);
        bindRouteInfo();
        int ascent_status = 0;

        if (route.getDone() != null) {
            if (route.getDone().equals("done"))
                ascent_status = 1;
            else if (route.getDone().equals("todo")) {
                ascent_status = 2;
            }
        }

        updateAscentButtons(ascent_status);
        updateStars();
        setupPremiumTags();

        addAscentButton.setOnClickListener(createAddAscentListener());
        todoButton.setOnClickListener(createTodoListener());

        // Listen to submit comment button
        submitCommentButton.setOnClickListener(view -> {
            // Posts whatever is in the box. onCommentAdded clears it once the comment has been
            // added.
            String comment = commentEditText.getText().toString();
            presenter.postComment(route, comment);

        });

        // Only routes with a positive server id fetch comments and details. Local routes hide the
        // loading indicator, the comments and the action bar, and show the local-route note
        // instead.
        if (route.getServerId() > 0) {
            presenter.loadComments(route);
            presenter.loadRouteDetails(route);
        } else {
            fetchingInfoLayout.setVisibility(View.GONE);
            commentsContainer.setVisibility(View.GONE);
            bottomActionBar.setVisibility(View.GONE);
            localText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loading indicator is hidden and both sections are shown even when details is null. In
     * that case the empty-state texts switch to the could-not-load messages.
     */
    public void showRouteDetails(RouteDetails routeDetails) {


        fetchingInfoLayout.setVisibility(View.GONE);
        publicAscentsLayout.setVisibility(View.VISIBLE);
        videoBetaLayout.setVisibility(View.VISIBLE);

        if (routeDetails != null)
        // ascent adapter
        {
            if (routeDetails.publicAscents != null && !routeDetails.publicAscents.isEmpty()) {
                noAscentText.setVisibility(View.GONE);
                ascentsRecyclerView.setVisibility(View.VISIBLE);
                publicAscents = routeDetails.publicAscents;
                // The title shows the full count, for example "label (25)", even while only part
                // of the list is displayed.
                String title = getString(R.string.ascents_public) + " (" + routeDetails.publicAscents.size() + ")";
                ascentsTitle.setText(title);

                // Only the first ascentsShownCount items are shown when there are more. For
                // example, 5 ascents with a count of 3 show 3 plus the show-more button. subList
                // returns a view backed by the details list.
                if (routeDetails.publicAscents.size() > ascentsShownCount) {
                    List<Ascent> someAscents = routeDetails.publicAscents.subList(0, ascentsShownCount);
                    showMoreAscentsButton.setVisibility(View.VISIBLE);
                    updateAscents(someAscents);
                } else {
                    updateAscents(routeDetails.publicAscents);
                }
            }
            // video adapter
            if (routeDetails.betaVideos != null && !routeDetails.betaVideos.isEmpty()) {
                noVideosText.setVisibility(View.GONE);
                videosRecyclerView.setVisibility(View.VISIBLE);
                showVideos(routeDetails.betaVideos);
            } else if (routeDetails.offline) {
                noVideosText.setText(R.string.could_not_load_videos);
            }
            // Product -shop- adapter
            if (routeDetails.products != null && !routeDetails.products.isEmpty()) {
                showProducts(routeDetails.products);
            }
        } else {
            noAscentText.setText(R.string.could_not_load_ascents);
            noVideosText.setText(R.string.could_not_load_videos);
        }
    }

    /**
     * Builds two parallel lists: index 0 holds the genre icon and name, and each premium tag
     * follows in map iteration order. The int the adapter passes to the click callback is used as
     * an index into text, so both lists must stay the same length and order.
     */
    public final void setupPremiumTags() {
        // Set genre image and name
        ArrayList<Integer> imageResources = new ArrayList<>();
        imageResources.add(route.getGenreResId());
        ArrayList<String> text = new ArrayList<>();
        text.add(route.getGenre());

        for (Map.Entry<String, Integer> tag : route.getPremiumTags().entrySet()) {
            text.add(tag.getKey());
            imageResources.add(tag.getValue());
        }

        ImageChoiceAdapter premiumTagsAdapter = new ImageChoiceAdapter(this, imageResources, (view, tag) -> {
            // Create the tooltip
            Tooltip.Builder tooltip = new Tooltip.Builder();

            // Add config to the tooltip
            tooltip.anchor(view, Tooltip.Gravity.BOTTOM);
            // The tooltip closes on touches inside or outside it. 2000 ms is given to closePolicy
            // as its timeout.
            Tooltip.ClosePolicy config = new Tooltip.ClosePolicy();
            config.insidePolicy(true, false);
            config.outsidePolicy(true, false);
            tooltip.closePolicy(config, 2000L);

            // Set some setters for the tooltip
            tooltip.text(text.get(tag));
            tooltip.withArrow(true);
            tooltip.withOverlay(false);
            // Create the tooltip
            tooltip.build();

            // Show the tooltip
            Tooltip.make(this, tooltip).show();
        });
        premiumTagsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        premiumTagsRecyclerView.setAdapter(premiumTagsAdapter);
    }

    public final void updateAscentButtons(int mode_int) {
        // mode_int: 0: default, 1: done, 2: todo
        switch (mode_int) {
            case 1: {
                addAscentButton.setText(R.string.edit_ascent);
                todoButton.setVisibility(View.GONE);
                addAscentButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.details_tick_sel, 0, 0, 0);

                break;
            }
            case 2: {
                todoButton.setText(R.string.remove_todo);
                todoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.todo_sel, 0, 0, 0);
                addAscentButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.details_tick, 0, 0, 0);

                break;
            }
            default: {
                todoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.match_22, 0, 0, 0);
                addAscentButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.details_tick, 0, 0, 0);
                todoButton.setVisibility(View.VISIBLE);
                todoButton.setText(R.string.add_todo);
                addAscentButton.setText(R.string.add_ascent);
                break;
            }
        }
    }

    /**
     * Scrolls to the comment box, asks the input manager to show the keyboard for the focused
     * view, then moves focus to the comment box.
     */
    public final View.OnClickListener createCommentClickListener() {
        return (View view) -> {
            scrollToCommentInput();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
            commentEditText.requestFocus();
        };
    }

    public void toggleTodo() {
        if (route.getDone() == null || route.getDone().isEmpty()) {
            todoButton.setText(R.string.remove_todo);
            todoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.todo_sel, 0, 0, 0);
            route.setDone("todo");
            routeModifications.put("ascentStatus", "todo");
        } else {
            todoButton.setText(R.string.add_todo);
            todoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.match_22, 0, 0, 0);
            route.setDone(null);
            routeModifications.put("ascentStatus", null);
        }
    }

    /**
     * Asks for confirmation first; only the positive button sends the delete to the presenter, and
     * cancel just closes the dialog. The button colours are set in the show listener because
     * AlertDialog.getButton returns the buttons only once the dialog has been created and shown.
     */
    @Override
    public void deleteComment(int commentId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_comment))
                .setPositiveButton(R.string.delete, (dialogInterface, i) -> presenter.deleteComment(commentId, route.getId()))
                .setNegativeButton(R.string.cancel, null);
        // styling the delete/cancel buttons
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener((dialogInterface) -> {
            Button deleteButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            deleteButton.setTextColor(ContextCompat.getColor(this, R.color.ascentRedpoint));
            Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            cancelButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        });
        dialog.show();
    }

    @Override
    public void editComment(int commentId, String text) {
        editingCommentId = commentId;
        // The id is stored so onCommentEdited, called later by the dialog, knows which
        // comment to update.
        EditCommentDialog.newInstance(text).show(getSupportFragmentManager(), "EditComment");
    }

    /**
     * Adding and editing go through the same screen; startAscentEdit passes any existing ascent.
     */
    public final View.OnClickListener createAddAscentListener() {
        return (View view) -> startAscentEdit();
    }

    /**
     * Creates an empty adapter when no comments were shown before, then appends the comment.
     * Clearing the text makes the watcher disable the submit button again. The keyboard is hidden
     * only if some view has focus, since hideSoftInputFromWindow needs its window token.
     */
    public void onCommentAdded(Comment comment) {
        // creates the adapter for the first comment
        if (commentAdapter == null) {
            commentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            commentAdapter = new CommentsAdapter(new ArrayList<>(), climberId, this);
            commentsRecyclerView.setAdapter(commentAdapter);
        }
        commentAdapter.addComment(comment);
        // clears the edit text field
        commentEditText.setText("");

        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // save if it is first added comment
        if (commentAdapter.getCommentCount() == 1)
            routeModifications.put("hasComments", "1");
    }

    public final View.OnClickListener createTodoListener() {
        return (View view) -> {
            todoButton.setText(R.string.wait);
            presenter.toggleAscent(route);
        };
    }

    /**
     * Removes the comment the adapter has marked as selected. A count of 0 afterwards tells the
     * caller the route no longer has comments.
     */
    public void onCommentDeleted() {
        commentAdapter.deleteSelectedComment();
        // save if it is last comment
        if (commentAdapter.getCommentCount() == 0)
            routeModifications.put("hasComments", "0");

    }

    /**
     * Replaces the text of the adapter's selected comment, which is the one the edit dialog was
     * opened for.
     */
    public void showCommentText(String text) {
        commentAdapter.updateSelectedComment(text);
    }

    /**
     * Only afterTextChanged does work. The button is enabled for any length above 0, so a comment
     * of only spaces can be submitted.
     */
    public final TextWatcher createCommentWatcher() {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // enable button when text length > 0
                if (s.length() > 0) {
                    getSubmitButton(ActivityRouteInfo.this).setEnabled(true);
                } else
                    getSubmitButton(ActivityRouteInfo.this).setEnabled(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
    }

    /**
     * Handles only request 123. A cancelled result changes nothing. Result code 2 means the ascent
     * was deleted: its id is read (default 0), it is removed from the list and the status stays
     * null. Any other code, such as RESULT_OK, counts as saved: the list is refreshed and the
     * status becomes "done". The status then drives the buttons (1 or 0), the snackbar and the
     * "ascentStatus" entry.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            // save this if user add/delete/edit his ascent
            String routeStatus = null;
            if (resultCode != RESULT_CANCELED) {
                int ascentsModifyTextResId;
                if (resultCode != 2) {
                    if (ascentAdapter != null) {

                        ascentAdapter.updateAscent(presenter.getAscentForRoute(route));
                    }
                    routeStatus = "done";
                    ascentsModifyTextResId = R.string.ascent_saved;
                } else {
                    // ascent deleted
                    int ascentId = data.getIntExtra("ascentId", 0);
                    if (ascentAdapter != null) {
                        ascentAdapter.removeAscent(ascentId);
                    }
                    ascentsModifyTextResId = R.string.ascent_deleted;
                }

                // update route status and remove the 'todo' remove button, update button images
                route.setDone(routeStatus);
                // just updating the buttons
                updateAscentButtons(routeStatus != null ? 1 : 0);
                // notify the user that operation is successful
                Snackbar.make(coordinatorLayout, ascentsModifyTextResId, Snackbar.LENGTH_LONG).show();
                routeModifications.put("ascentStatus", routeStatus);
            }
        }
    }

    /**
     * Two launch paths. An intent with an action is the notification deep link, and everything
     * else uses extras. For the deep link, path segment 1 is the crag server id and the last
     * segment is the route server id; for example, segments [x, 12, 345] give crag 12 and route
     * 345. Extras default to routeId 0, routeServerId 0 and cragId -1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_info);
        bindViews();

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();


        if (action != null) {
            // assign firebase analytics event.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Logs the notification launch with no parameters.
            firebaseAnalytics.logEvent("route_from_notification", null);

            // Read crag and route server ids from the Uri
            openedFromNotification = true;
            int cragServerId = Integer.parseInt(data.getPathSegments().get(1));
            int routeServerId = Integer.parseInt(data.getLastPathSegment());
            presenter = new RouteInfoPresenter(this);
            presenter.loadRouteByServerId(cragServerId, routeServerId);

            Toolbar toolbar =  findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The title is set only if route is already filled in at this point.
                if (route != null)
                    actionBar.setTitle(route.getName());
            }

        }

        if (!openedFromNotification) {
            presenter = new RouteInfoPresenter(this);
            // Handle route and its data
            sectorName = getIntent().getStringExtra("sectorName"); // null if no sector.
            // sectorName is read before the load so bindRouteInfo can append it to the details
            // line.
            presenter.loadRoute(
                    getIntent().getIntExtra("routeId", 0),
                    getIntent().getIntExtra("routeServerId", 0),
                    getIntent().getIntExtra("cragId", -1)
            );
            Toolbar toolbar =  findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getIntent().getStringExtra("routeName"));
            }

        }
        // expecting situations where route ascend status can be called back to (opener) activity
        setRouteResult();

        // Climber id
        climberId = AppDatabase.climbers.getApiToken().climberId;

    }

    /**
     * Every item returns true as handled. Home from a notification starts the map as a fresh task
     * with the old one cleared, so up leads to the app's main screen; otherwise it just finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (openedFromNotification) {
                Intent intent = new Intent(this, ActivityMap.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                finish();
            }

        }
        return true;
    }

    /**
     * Pairs the new text with the comment id stored by editComment and with the route id.
     */
    @Override
    public void onCommentEdited(String comment) {
        presenter.editComment(editingCommentId, route.getId(), comment);
    }


}
