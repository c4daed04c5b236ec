/*
 * Binds a list of ascents into RecyclerView cards showing the date, a colored ascent type, route,
 * grade, crag, optional details and up to three stars. An empty or null list is drawn as a single
 * placeholder row instead. The placeholder is chosen by view type 0 together with an item count of
 * at least one. Taps on a card and on its edit icon are forwarded by adapter position to the
 * OnAscentClickListener, which decides what each one means. The showOnlyTodos flag only changes
 * the placeholder text.
 */
package app.profile.ascents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Ascent;

import java.util.List;

public class AscentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference as passed in; null is handled the same as an empty list.
     */
    private List<Ascent> ascents;
    private Context context;
    private boolean showOnlyTodos;
    private OnAscentClickListener listener;

    public class AscentViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout card;
        public TextView dateView;
        public TextView ascentTypeView;
        public TextView routeNameView;
        public TextView routeInfoView;
        public TextView detailsView;
        public ImageView editButton;
        public ImageView star1, star2, star3;
        public FrameLayout verticalDivider;

        public AscentViewHolder(View view) {
            super(view);
            card = (LinearLayout) view;
            // The position is read at click time, so a recycled card reports the row it currently
            // shows.
            card.setOnClickListener(v -> listener.onAscentClick(getAdapterPosition()));
            dateView = view.findViewById(R.id.cardAscent_textView_date);
            ascentTypeView = view.findViewById(R.id.cardAscent_textView_ascentType);
            routeNameView = view.findViewById(R.id.cardAscent_textView_routeName);
            routeInfoView = view.findViewById(R.id.cardAscent_textView_routeInfo);
            detailsView = view.findViewById(R.id.cardAscent_textView_details);
            star1 = view.findViewById(R.id.star1);
            star2 = view.findViewById(R.id.star2);
            star3 = view.findViewById(R.id.star3);
            editButton = view.findViewById(R.id.cardAscent_imageView_edit);
            editButton.setOnClickListener(view1 -> listener.onEditClick(getAdapterPosition()));
            verticalDivider = view.findViewById(R.id.cardAscent_verticalDivider);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder{
        public EmptyViewHolder(View itemView) {
            super(itemView);

            if (showOnlyTodos) {
                TextView emptyView = (TextView) itemView;
                emptyView.setText(R.string.no_todos);
            }
        }
    }

    public AscentsAdapter(List<Ascent> ascents, Context context, boolean showOnlyTodos, OnAscentClickListener listener) {
        this.ascents = ascents;
        this.context = context;
        this.listener = listener;
        this.showOnlyTodos = showOnlyTodos;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 0 is returned only for an empty or null list, so placeholder and real cards
        // never appear together.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_ascent_empty, parent, false);
            return new EmptyViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_ascent, parent, false);
        return new AscentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Placeholder holders have nothing to bind.
        if (viewHolder instanceof AscentViewHolder) {
            AscentViewHolder holder = (AscentViewHolder) viewHolder;
            Ascent item = ascents.get(i);
            holder.dateView.setText(item.getDate());
            // An empty ascent type hides both the label and its divider. Holders are recycled, so
            // a non-empty type makes them visible again.
            if (!item.getAscentType().equals("")){
                holder.ascentTypeView.setVisibility(View.VISIBLE);
                holder.verticalDivider.setVisibility(View.VISIBLE);
                holder.ascentTypeView.setTextColor(ContextCompat.getColor(context, getAscentTypeColor(item.getAscentType())));
                holder.ascentTypeView.setText(item.getAscentType());
            }
            else {
                holder.ascentTypeView.setVisibility(View.GONE);
                holder.verticalDivider.setVisibility(View.GONE);
            }
            // For example, route "Arete" with grade "6a" gives "Arete, 6a".
            String gradeText = item.getRouteName() + ", " + item.getConvertedRouteGrade();
            holder.routeNameView.setText(gradeText);
            String infoText = item.getRouteGenre() + ", " + item.getCragName();
            holder.routeInfoView.setText(infoText);
            // Details are hidden when null or empty; visibility is set on every bind because
            // holders are reused.
            holder.detailsView.setVisibility(item.getDetails() != null && !item.getDetails().isEmpty() ? View.VISIBLE : View.GONE);
            holder.detailsView.setText(item.getDetails());
            int rating = item.getRating();
            // Each star shows when the rating reaches its rank. A rating of 2 shows star1 and
            // star2 and hides star3, and a rating of 0 or less hides all three.
            int starToTint = R.drawable.ic_star_black_18dp;
            if (rating >= 1) {
                holder.star1.setVisibility(View.VISIBLE);
                holder.star1.setImageResource(starToTint);
            }
            else
                holder.star1.setVisibility(View.GONE);
            if (rating >= 2) {
                holder.star2.setVisibility(View.VISIBLE);
                holder.star2.setImageResource(starToTint);
            }
            else
                holder.star2.setVisibility(View.GONE);
            if (rating >= 3) {
                holder.star3.setVisibility(View.VISIBLE);
                holder.star3.setImageResource(starToTint);
            }
            else
                holder.star3.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position){
        // An empty or null list gives type 0 for the placeholder; any non-empty list gives type 1
        // for every row.
        return ascents == null || ascents.size() == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // There is at least one row, so an empty list still shows the placeholder: 0 ascents give
        // 1 row, 5 give 5.
        return ascents == null || ascents.size() == 0 ? 1 : ascents.size();

    }

    private int getAscentTypeColor(String ascentType){
        // Maps the four known type labels to their colors by exact, case-sensitive match; any
        // other text, such as a lowercase label, uses the primary color.
        switch (ascentType){
            case "Redpoint":
                return R.color.ascentRedpoint;
            case "Flash":
                return R.color.ascentFlash;
            case "Onsight":
                return R.color.ascentOnsight;
            case "Toprope":
                return R.color.ascentToprope;
            default:
                return R.color.colorPrimary;
        }
    }

    /**
     * Positions are adapter positions into the same list the adapter was built with.
     */
    public interface OnAscentClickListener{
        void onAscentClick(int position);
        void onEditClick(int position);
    }
}
