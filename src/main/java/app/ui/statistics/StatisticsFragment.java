/*
 * Shows the ascent statistics line chart with a spinner for choosing the ascent type. onCreate
 * creates a ChartPresenterImpl with this fragment as its view. onViewCreated fills the spinner,
 * restores the last chosen type from the app cache, and either requests data or redraws data kept
 * from before. Each spinner selection requests new data and stores the choice. The presenter
 * delivers results through showItems, which styles and draws the chart.
 */
package app.ui.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.utilities.ChartMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

import app.database.AppDatabase;
import app.profile.AscentsPresenter;
import app.profile.DataView;
import app.ui.format.SportFormatter;
import app.ui.format.WholeOrDecimalFormatter;

public class StatisticsFragment extends Fragment implements DataView<LineData> {

    public LineChart chart;
    public LineData statisticsData;
    public AscentsPresenter presenter;
    public Spinner typeSpinner;

    public final AdapterView.OnItemSelectedListener createItemSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {


                // The presenter is set in onCreate, so it is normally present; the guard skips the
                // request and the cache write otherwise.
                if (presenter != null) {
                    presenter.loadAscents(new String[]{Integer.toString(pos)});
                    // Remember the selected ascent type for the next visit
                    AppDatabase.cache.setAscentListType(Integer.toString(pos));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        };
    }

    @Override
    public void showItems(LineData statisticsData) {
        // An empty result clears the chart but leaves the previous statisticsData in place, so a
        // rebuilt view redraws that earlier data.
        if(statisticsData.getDataSetCount() == 0){
            chart.clear();
            return;
        }
        // Kept so onViewCreated can redraw after view recreation without a new request.
        this.statisticsData = statisticsData;
        chart.setData(statisticsData);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        // Must follow setData, since getLineData returns the data just set.
        chart.getLineData().setDrawValues(false);
        chart.setDescription("");
        chart.setMarkerView(new ChartMarkerView(getContext(), R.layout.chart_marker));
        // Taps within 25 units of a point highlight it and show the marker layout.
        chart.setMaxHighlightDistance(25);

        YAxis leftAxis = chart.getAxisLeft();
        // Y labels are spaced at least 50 apart and formatted by SportFormatter on both axes.
        leftAxis.setGranularity(50f);
        leftAxis.setValueFormatter(new SportFormatter());

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setGranularity(50f);
        rightAxis.setValueFormatter(new SportFormatter());

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        // A granularity of 1 keeps x labels on whole steps, matching the year values used as x.
        xAxis.setGranularity(1);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new WholeOrDecimalFormatter());

        Legend legend = chart.getLegend();
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);
        legend.setEnabled(true);
        legend.setXEntrySpace(10f);
        legend.setFormToTextSpace(2f);
        // Forces a redraw with the new data and settings.
        chart.invalidate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter cancel its pending summary request.
        presenter.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        chart = view.findViewById(R.id.statistics_chart);
        typeSpinner = view.findViewById(R.id.statistics_spinner_type);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(), R.array.ascent_types_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        // The cached type must be a numeric string, since it is parsed for the selection and also
        // sent as the position to loadAscents.
        final String ascentType = AppDatabase.cache.getAscentListType();
        final int selection = Integer.parseInt(ascentType);
        typeSpinner.setSelection(selection);
        typeSpinner.setOnItemSelectedListener(createItemSelectedListener());

        TextView textView = view.findViewById(R.id.statistics_textView_type);
        // Tapping the label opens the spinner's dropdown.
        textView.setOnClickListener((View v) -> typeSpinner.performClick());

        // statisticsData is null only until the first non-empty result reaches this fragment
        // instance.
        if (statisticsData == null) {
            String[] searchParam = {ascentType};
            presenter.loadAscents(searchParam);

        } else {
            showItems(statisticsData);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment itself is the DataView the presenter reports back to.
        presenter = new ChartPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the layout is not attached here; the fragment manager attaches the
        // returned view.
        return inflater.inflate(R.layout.fragment_statistics, container, false);
    }
}
