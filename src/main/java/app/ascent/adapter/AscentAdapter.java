/*
 * RecyclerView adapter listing the public ascents of one route, each row showing the climber's
 * photo and name, details, date, an ascent type label, a star rating and a grade opinion. The
 * route is shared by every row: its genre is copied onto each ascent and its grade is the
 * reference for colouring opinions. The list is changed in place by removeAscent, updateAscent and
 * setAscents, each sending the matching item notification.
 */
package app.ascent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Ascent;
import com.sollevik.sollevik.models.Route;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class AscentAdapter extends RecyclerView.Adapter<AscentAdapter.AscentViewHolder> {

    /**
     * May be null, which getItemCount treats as an empty list.
     */
    public List<Ascent> ascents;
    public Context context;
    public Route route;


    public AscentAdapter(List<Ascent> ascents, Route route, Context context) {
        this.ascents = ascents;
        this.route = route;
        this.context = context;
    }

    /**
     * Removes only the first ascent with this server id; the break is needed because removing from
     * the list inside a for-each would throw ConcurrentModificationException on the next step. An
     * unknown id changes nothing.
     */
    public void removeAscent(int serverId) {
        for (Ascent ascent : ascents) {
            if (ascent.getServerId() == serverId) {
                int position = ascents.indexOf(ascent);
                ascents.remove(ascent);
                notifyItemRemoved(position);
                break;
            }
        }
    }

    /**
     * Matches by server id and copies date, type, rating, grade opinion and details onto the
     * existing object instead of replacing it, then refreshes only that row.
     */
    public void updateAscent(Ascent ascentUpdated) {
        for (Ascent ascent : ascents) {
            if (ascent.getServerId() == ascentUpdated.getServerId()) {
                ascent.setDate(ascentUpdated.getDate());
                ascent.setAscentType(ascentUpdated.getAscentType());
                ascent.setRating(ascentUpdated.getRating());
                ascent.setGradeOpinion(ascentUpdated.getGradeOpinion());
                ascent.setDetails(ascentUpdated.getDetails());
                notifyItemChanged(ascents.indexOf(ascent));
                break;
            }
        }
    }

    // Binds the ascent at the given position to the holder
    @Override
    public void onBindViewHolder(final AscentViewHolder holder, int position) {
        // The flag is true only for position 0, the top row.
        holder.bindAscent(ascents.get(position), position == 0);
    }

    // Number of ascents shown
    @Override
    public int getItemCount() {
        return ascents == null ? 0 : ascents.size();
    }

    /**
     * Treats the new list as the old one with items appended: for 10 old and 15 new entries it
     * notifies 5 insertions starting at position 10. The current list must not be null, since its
     * size is read first.
     */
    public void setAscents(List<Ascent> ascents) {
        int oldSize = this.ascents.size();
        int sizeDiff = ascents.size() - this.ascents.size();
        this.ascents = ascents;
        notifyItemRangeInserted(oldSize, sizeDiff);
    }

    // Creates a holder for a public ascent row
    @Override
    public AscentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_ascent_row, parent, false);

        return new AscentViewHolder(view);
    }

    /**
     * Holds the views of one row and binds an ascent into them using the enclosing adapter's route
     * and context.
     */
    public class AscentViewHolder extends RecyclerView.ViewHolder {

        public TextView climberName;
        public TextView infoText;
        public TextView ascentTypeText;
        public TextView dateText;
        public ImageView firstStar, secondStar, thirdStar;
        public TextView gradeOpinionText;
        public View topDivider;
        public SimpleDraweeView climberPhoto;

        /**
         * Looks up every view once so that binding does not search the layout again.
         */
        public AscentViewHolder(View view) {
            super(view);
            climberName = view.findViewById(R.id.ascentRow_textView_climber);
            infoText = view.findViewById(R.id.ascentRow_textView_info);
            ascentTypeText = view.findViewById(R.id.ascentRow_textView_type);
            dateText = view.findViewById(R.id.ascentRow_textView_date);
            firstStar = view.findViewById(R.id.star1);
            secondStar = view.findViewById(R.id.star2);
            thirdStar = view.findViewById(R.id.star3);
            gradeOpinionText = view.findViewById(R.id.ascentRow_textView_gradeOpinion);
            topDivider = view.findViewById(R.id.ascentRow_topDivider);
            climberPhoto = view.findViewById(R.id.ascentRow_simpleDraweeView_climber);
        }

        public void bindAscent(Ascent ascent, boolean isFirst) {
            // Copies the route's genre onto the ascent before its text is read.
            ascent.setRouteGenre(route.getGenre());
            climberPhoto.setImageURI(ascent.getClimberPhotoUrl());
            climberName.setText(ascent.getClimber(false));

            if (ascent.getDetails() != null && !ascent.getDetails().isEmpty()) {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(ascent.getDetails());
            } else {
                infoText.setVisibility(View.GONE);
            }

            ascentTypeText.setText(ascent.getAscentType());
            dateText.setText(ascent.getRelativeDate());

            gradeOpinionText.setText(ascent.getGradeOpinion());

            //Grade opinion colors
            String routeGrade = route.getGrade();
            String climberGrade = ascent.getGradeOpinion();
            int intRouteGrade = route.getGradeInt();
            // A missing numeric opinion counts as 0.
            int intClimberGrade = ascent.getGradeOpinionInt() != null ? (int) ascent.getGradeOpinionInt() : 0;

            // Hidden when there is no opinion, when it is "?", or when it matches the route grade;
            // otherwise it is shown.
            gradeOpinionText.setVisibility(View.VISIBLE);
            if (climberGrade == null || climberGrade.isEmpty() || climberGrade.equals("?") || climberGrade.equals(routeGrade)) {
                gradeOpinionText.setVisibility(View.GONE);
            } else if (intClimberGrade > intRouteGrade) {
                gradeOpinionText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_grade_harder), null, null, null);
                gradeOpinionText.setTextColor(context.getResources().getColor(R.color.gradeHard));
            } else if (intClimberGrade < intRouteGrade) {
                gradeOpinionText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_grade_easier), null, null, null);
                gradeOpinionText.setTextColor(context.getResources().getColor(R.color.gradeEasy));
            }

            //Ascents other than the first one have no margin at the top, instead of this they have a divider on top
            if (isFirst) {
                topDivider.setVisibility(View.GONE);
            }

            showStars(ascent.getRating());
            applyAscentTypeStyle(ascent.getAscentType());
        }

        /**
         * Matches the lower-cased type, so "Flash" and "flash" look the same, and any type other
         * than onsight, flash or redpoint gets the toprope label. The localized label replaces the
         * raw type text set in bindAscent, and only onsight uses white text. The type must not be
         * null.
         */
        public final void applyAscentTypeStyle(String ascentType) {
            int drawable;
            String typeText;
            switch(ascentType.toLowerCase()) {
                case "onsight" :
                    drawable = R.drawable.ascent_label_onsight;
                    typeText = getContext(AscentAdapter.this).getString(R.string.onsight);
                    ascentTypeText.setTextColor(Color.WHITE);
                    break;

                case "flash" :
                    drawable = R.drawable.ascent_label_flash;
                    typeText = getContext(AscentAdapter.this).getString(R.string.flash);
                    ascentTypeText.setTextColor(Color.BLACK);
                    break;

                case "redpoint" :
                    drawable = R.drawable.ascent_label_redpoint;
                    typeText = getContext(AscentAdapter.this).getString(R.string.redpoint);
                    ascentTypeText.setTextColor(Color.BLACK);
                    break;

                default :
                    drawable = R.drawable.ascent_label_toprope;
                    typeText = getContext(AscentAdapter.this).getString(R.string.toprope);
                    ascentTypeText.setTextColor(Color.BLACK);
            }

            ascentTypeText.setBackground(ContextCompat.getDrawable(getContext(AscentAdapter.this), drawable));
            ascentTypeText.setText(typeText);
        }

        /**
         * Stars up to the rating are filled and the rest empty, so a recycled row shows its own
         * rating. For example, rating 1 fills the first star and empties the second and third.
         */
        public final void showStars(int number) {
            if (number < 3)
                thirdStar.setImageResource(R.drawable.ic_star_border_black_18dp);
            else
                thirdStar.setImageResource(R.drawable.ic_star_black_18dp);

            if (number < 2)
                secondStar.setImageResource(R.drawable.ic_star_border_black_18dp);
            else
                secondStar.setImageResource(R.drawable.ic_star_black_18dp);

            if (number < 1)
                firstStar.setImageResource(R.drawable.ic_star_border_black_18dp);
            else
                firstStar.setImageResource(R.drawable.ic_star_black_18dp);
        }
    }

    /**
     * Static accessors for the adapter's route and context; the holder reaches the context through
     * getContext.
     */
    public static Route getRoute(AscentAdapter adapter) {
        return adapter.route;
    }

    public static Context getContext(AscentAdapter adapter) { return adapter.context; }

}
