/*
 * Shows the client's name and customer number, the accounts total, and a line chart of values by
 * date. Two background tasks feed it: GetAccountsSummary, started through Refresh from onCreate,
 * delivers the total, and GetAccountsTotalRemainReport delivers the date-to-value map for the
 * chart. The report is started when a view is built without chart data, or from the refresh button
 * that a long press on the chart reveals. chartData, yVals, dataLoaded and totalDebit live on the
 * fragment rather than the view, so a recreated view redraws from them without fetching again.
 * isAttached, kept by onAttach and onDetach, gates drawing and the marker setup.
 */
package com.valdelix.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valdelix.helpers.LogHelper;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.utilities.GlobalVar;
import com.valdelix.utilities.MyMarkerView;
import com.valdelix.utilities.Utility;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class AccountSummaryFragment extends Fragment implements OnChartGestureListener, ServiceHelper.GetAccountsTotalRemainReportListener, ServiceHelper.GetAccountsSummaryListener {
    public static final String TAG = AccountSummaryFragment.class.getSimpleName();
    /**
     * Length in milliseconds of the Y-axis entry animation.
     */
    private static final int CHART_ANIMATION_DURATION = 1000;
    private LineChart chart;
    /**
     * Date-sorted copy of the last successful report, also given to the marker view. It is null
     * until the first report arrives, which is what makes initializeComponents fetch.
     */
    private TreeMap<Date, Long> chartData;
    private ServiceHelper.GetAccountsTotalRemainReport getAccountsTotalRemainReportTask;
    private ServiceHelper.GetAccountsSummary getAccountsSummaryTask;
    private TextView txtLoading;
    private Button btnRefresh;
    private boolean isAttached;
    /**
     * Set true by the first non-null report. A view built afterwards then hides the loading text
     * and shows the chart at once.
     */
    private boolean dataLoaded;
    private TextView lblTotalDebit;
    /**
     * Stays 0 until the summary task reports back.
     */
    private long totalDebit;
    /**
     * One chart entry per date in chartData order, with the x value equal to the entry's index.
     */
    private ArrayList<Entry> yVals;

    private void initialize() {
        // The summary task exists only when a client is set. Otherwise Refresh finds it null and
        // does nothing.
        if (GlobalVar.getClient() != null) {
            getAccountsSummaryTask = new ServiceHelper.GetAccountsSummary(this, (int) GlobalVar.getClientId());
        }

        // A total of zero also counts as not loaded, so Refresh is attempted.
        if (totalDebit == 0) {
            Refresh();
        }
    }

    public AccountSummaryFragment() {
        // Required empty public constructor
    }

    private void initializeComponents(final View container) {
        TextView lblClientFullName = (TextView) container.findViewById(R.id.lblClientFullName);
        TextView lblCustomerNo = (TextView) container.findViewById(R.id.lblCustomerNo);
        lblTotalDebit = (TextView) container.findViewById(R.id.lblTotalDebit);
        chart = (LineChart) container.findViewById(R.id.chart);
        txtLoading = (TextView) container.findViewById(R.id.txt_loading);
        btnRefresh = (Button) container.findViewById(R.id.btn_refresh);

        if (GlobalVar.getClient() != null) {
            lblClientFullName.setText(GlobalVar.getClient().getFullName());
            lblCustomerNo.setText(GlobalVar.getClient().getCustomerNo());
        }

        // The button hides itself and fetches the chart data again. onChartLongPressed is what
        // makes it visible.
        btnRefresh.setOnClickListener(v -> {
            btnRefresh.setVisibility(View.GONE);
            RefreshChart();
        });

        if (dataLoaded) {
            txtLoading.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
        }

        // Shows the stored total, which is 0 if the summary has not arrived yet.
        // onGetAccountsSummaryFinished updates the label later.
        lblTotalDebit.setText(Utility.numberToMoneyFormat(totalDebit, false));

        chart.setOnChartGestureListener(this);
        // Without data, a fetch starts and the chart is drawn when it returns. With data, the
        // chart is redrawn from yVals straight away.
        if (chartData == null) {
            dataLoaded = false;
            RefreshChart();
        } else {
            chartDraw();
        }

        // Only takes effect when attached with data loaded. Otherwise
        // onGetAccountsTotalRemainReportFinished installs the marker once the data arrives.
        setMarkerView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_acount_summary, container, false);
        initializeComponents(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttached = true;
    }

    private void chartDraw() {

        LineData data = getData();

        chart.setData(data);
        setupChart(chart, data, getResources().getColor(R.color.lcGray));
    }

    private LineData getData() {
        // Builds the set from yVals, which is assigned together with chartData in the report
        // callback, so it is present whenever chartDraw runs.
        LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_turquise);

        set1.setLineWidth(1.75f);
        set1.setCircleRadius(3f);
        set1.setColor(getResources().getColor(R.color.turquoise));
        set1.setCircleColor(getResources().getColor(R.color.turquoise));
        set1.setHighLightColor(Color.WHITE);
        set1.setDrawValues(false);
        set1.setFillDrawable(drawable);
        set1.setCircleColorHole(getResources().getColor(R.color.turquoise));
        set1.setDrawFilled(true);
        // Draws a smoothed curve with a gradient fill and no value labels, while still allowing a
        // touched point to be highlighted for the marker.
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setHighlightEnabled(true);

        LineData data = new LineData(set1);

        return data;
    }

    private void setupChart(LineChart chart, LineData data, int color) {

        // no description text
        chart.getDescription().setEnabled(false);

        // no grid background
        chart.setDrawGridBackground(false);

        // enable touch gestures, scaling and dragging
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);
        chart.setBackgroundColor(color);

        // no offsets around the chart content
        chart.setViewPortOffsets(0, 0, 0, 0);

        // hide the legend
        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.getAxisLeft().setEnabled(false);
        // Even with the axis hidden, 40 percent of the value range is kept as space above and
        // below, so the curve and fill keep clear of the chart edges.
        chart.getAxisLeft().setSpaceTop(40);
        chart.getAxisLeft().setSpaceBottom(40);
        chart.getAxisRight().setEnabled(false);

        chart.getXAxis().setEnabled(false);

        // animate calls invalidate()...
        chart.animateY(CHART_ANIMATION_DURATION, Easing.EasingOption.EaseInCubic);
    }

    /**
     * Sets up the MarkerView that shows the value of the pressed data set on the chart.
     */
    private void setMarkerView() {
        if (isAttached && dataLoaded) {
            // The marker is given chartData so it can show the value behind a touched point.
            MyMarkerView mv = new MyMarkerView(getContext(), R.layout.custome_marker_view_layout, chartData);

            mv.setChartView(chart); // For bounds control
            chart.setMarker(mv); // Set the marker to the chart
        }
    }


    /**
     * Fetches the accounts total again unless a fetch is still running.
     */
    public void Refresh() {
        // A finished task is replaced, so each refresh fetches the total again. A running one is
        // left to finish.
        if (getAccountsSummaryTask != null) {
            if (getAccountsSummaryTask.getStatus() == AsyncTask.Status.FINISHED)
                getAccountsSummaryTask = new ServiceHelper.GetAccountsSummary(this, (int) GlobalVar.getClientId());
            // A task that was just created, or was never run, is PENDING and gets started. A
            // RUNNING task is left alone.
            if (getAccountsSummaryTask.getStatus() == AsyncTask.Status.PENDING) {
                getAccountsSummaryTask.execute();
            }
        }
    }

    /*
        calls {@code GetAccountsTotalRemainReport} to set up chart data
     */
    private void RefreshChart() {
        // With no client, the request is skipped with a warning, and the loading text stays
        // visible.
        if (GlobalVar.getClient() == null) {
            LogHelper.w(TAG, "Accounts chart refreshing canceled because client is null");
        } else {
            // Unlike Refresh, this creates the report task on first use. It starts a new one only
            // when none exists or the last one has finished, so repeated taps during a fetch do
            // not start a second request.
            if (getAccountsTotalRemainReportTask == null || getAccountsTotalRemainReportTask.getStatus() == AsyncTask.Status.FINISHED) {
                getAccountsTotalRemainReportTask = new ServiceHelper.GetAccountsTotalRemainReport(AccountSummaryFragment.this, (int) GlobalVar.getClientId());
                getAccountsTotalRemainReportTask.execute();
            }

        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // un highlight values after the gesture is finished and no single-tap
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            chart.highlightValues(null);
    }


    @Override
    public void onChartLongPressed(MotionEvent me) {
        // A long press is the only place in this class that shows the refresh button.
        btnRefresh.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
    }

    @Override
    public void onGetAccountsTotalRemainReportStart() {

    }

    @Override
    public void onGetAccountsTotalRemainReportFinished(Map<Date, Long> result) {
        // The loading text is hidden even when the result is null. In that case the chart stays
        // hidden and nothing else is shown.
        txtLoading.setVisibility(View.GONE);
        if (result != null) {
            dataLoaded = true;
            // Copying into a TreeMap sorts the dates in ascending order, so entry 0 is the
            // earliest date. For example, three dates yield entries at x = 0, 1 and 2 in date
            // order.
            chartData = new TreeMap<>(result);
            yVals = new ArrayList<>();

            Object[] keyArrays = chartData.keySet().toArray();

            for (int i = 0; i < chartData.size(); i++) {
                // Each long value is converted through BigDecimal to the float that the chart
                // entry stores.
                BigDecimal val = BigDecimal.valueOf(chartData.get(keyArrays[i]));
                yVals.add(new Entry(i, val.floatValue()));
            }

            // Installs the marker here for the case where the view was built before the data
            // arrived.
            setMarkerView();
        }

        // Draws only while attached. When detached, the data stays stored and the next view draws
        // it in initializeComponents.
        if (isAttached && result != null) {
            chart.setVisibility(View.VISIBLE);
            chartDraw();
        }
    }

    @Override
    public void onGetAccountSummaryStart() {

    }

    @Override
    public void onGetAccountsSummaryFinished(long result) {
        // Without a view yet, the total is only stored; initializeComponents shows it.
        if (lblTotalDebit != null)
            lblTotalDebit.setText(Utility.numberToMoneyFormat(result, false));
        // The total is kept even when the label exists, so a view recreated later shows it through
        // initializeComponents.
        totalDebit = result;
    }
}
