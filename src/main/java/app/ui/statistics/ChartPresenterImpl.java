/*
 * Turns an ascents summary from AscentRepository into chart line data for a DataView. loadAscents
 * maps a spinner position to a type name and requests the summary with a callback. The callback
 * builds one styled line per ascent type and hands the result to the view. onDestroy cancels the
 * pending summary request. The view is cast to Fragment to get a context, so it must be a
 * Fragment.
 */
package app.ui.statistics;

import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.gson.AscentsWrapper;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import app.crag.loader.AscentRepository;
import app.profile.AscentsPresenter;
import app.profile.DataView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChartPresenterImpl implements AscentsPresenter {

    public AscentRepository repository;
    public Map<Integer, String> typeNames;
    public DataView<LineData> view;

    public ChartPresenterImpl(DataView<LineData> view) {
        this.view = view;
        repository = new AscentRepository();
    }

    /**
     * Returns a color resource id, not a resolved color; any type other than the four listed falls
     * back to colorPrimary.
     */
    public final int colorForAscentType(String type) {

        switch (type) {
            case "redpoint":
                return R.color.ascentRedpoint;

            case "onsight":
                return R.color.ascentOnsight;

            case "flash":
                return R.color.ascentFlash;

            case "toprope":
                return R.color.ascentToprope;
        }

        return R.color.colorPrimary;
    }

    // Maps the spinner position to the ascent type sent to the server
    public final void initTypeNames() {
        // Built lazily on the first loadAscents call. A position outside 0 to 5 maps to null.
        typeNames = new HashMap<>();
        typeNames.put(0, "all");
        typeNames.put(1, "routes");
        typeNames.put(2, "sport");
        typeNames.put(3, "traditional");
        typeNames.put(4, "boulder");
        typeNames.put(5, "etc");
    }

    public AscentRepository.AscentsCallback buildCallback() {
        return (AscentsWrapper ascentsWrapper) -> {

            // Years line up with each points array by index. For points {10, null, 30}, two
            // entries are made, at years.get(0) and years.get(2). The null is left out rather than
            // plotted as zero.
            final List<Integer> years = ascentsWrapper.getSummary().getYears();
            final List<ILineDataSet> dataSets = new ArrayList<>();

            // With no points map, an empty LineData is still sent, and the fragment then clears
            // its chart.
            if (ascentsWrapper.getSummary().getPoints() != null) {
                final Iterator<Map.Entry<String, Integer[]>> it = ascentsWrapper.getSummary().getPoints().entrySet().iterator();

                while (it.hasNext()) {
                    final Map.Entry<String, Integer[]> pair = it.next();

                    final List<Entry> entries = new ArrayList<>();
                    final Integer[] points = pair.getValue();
                    for (int i = 0; i < points.length; i++) {
                        if (points[i] != null) {
                            entries.add(new Entry(years.get(i), points[i]));
                        }
                    }
                    // The map key serves as the legend label and selects the line color.
                    LineDataSet dataSet = new LineDataSet(entries, pair.getKey());
                    final int color = colorForAscentType(pair.getKey());

                    dataSet.setColors(new int[]{color}, ((Fragment) view).getContext());
                    dataSet.setCircleColor(color);
                    dataSet.setCircleColorHole(Color.parseColor("#ffffff"));
                    dataSet.setCircleColors(new int[]{color}, ((Fragment) view).getContext());
                    dataSet.setCircleHoleRadius(3f);
                    dataSet.setCircleRadius(5f);
                    dataSet.setLineWidth(2f);
                    dataSet.setDrawHighlightIndicators(false);
                    dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    dataSets.add(dataSet);
                }
            }
            view.showItems(new LineData(dataSets));
        };
    }

    @Override
    public void onDestroy() {
        // Stops a summary request still in flight, so its callback does not push data to a
        // destroyed view.
        repository.cancelSummaryRequest();
    }

    @Override
    public void loadAscents(String[] searchParam) {
        if (typeNames == null) {
            initTypeNames();
        }
        // searchParam[0] must be a numeric position, or parseInt throws NumberFormatException.
        repository.fetchAscentsSummary(typeNames.get(Integer.parseInt(searchParam[0])), buildCallback());
    }
}
