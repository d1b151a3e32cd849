/*
 * Shows a client's loan totals and a line chart of the total remaining over dates. Creating the
 * fragment starts a loans request, and its callback sums every loan's amount and remainder into
 * two labels. Building the view starts a separate report request, and its callback turns the
 * date-to-amount map into chart entries and into the marker's date map. Results are cached in
 * fields, so a rebuilt view redraws from them without fetching again, while isAttached and
 * dataLoaded decide when the marker can be set. Both requests use the global client id and are
 * skipped when there is no global client.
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
import android.widget.TextView;

import com.valdelix.helpers.LogHelper;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Loan;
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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LoanSummaryFragment extends Fragment implements
        ServiceHelper.GetUserLoansListener,
        ServiceHelper.GetLoansTotalRemainReportListener,
OnChartGestureListener{


    private static final int CHART_ANIMATION_DURATION = 1000;
    public static final String TAG = LoanSummaryFragment.class.getSimpleName();

    /**
     * Chart points: x is a date's position in sorted order and y is the negated report amount.
     */
    private ArrayList<Entry> yVals;
    /**
     * The same negated amounts keyed by date, in date order. They are handed to the marker view,
     * and a null value here means the report has not been received.
     */
    private TreeMap<Date, Long> chartData;
    /**
     * Set by onAttach and onDetach, and checked before the callbacks draw the chart or attach a
     * marker.
     */
    private boolean isAttached;
    /**
     * True once a non-null report has arrived; it decides whether the chart replaces the loading
     * text when the view is rebuilt.
     */
    private boolean dataLoaded;
    private long totalLoanRemain;
    private long totalLoanAmount;

    private ServiceHelper.GetUserLoans getUserLoansTask;
    private ServiceHelper.GetLoansTotalRemainReport getLoansTotalRemainReportTask;


    private TextView lblTotalLoanRemain;
    private LineChart chart;
    private TextView txtLoading;
    private TextView lblTotalLoanAmount;

    public LoanSummaryFragment() {
        // Required empty public constructor
    }

    /**
     * An AsyncTask runs only once, so each creation makes a new loans task, and Refresh runs it
     * only while it is still PENDING. The zero check skips the request when the totals are already
     * held in the fields.
     */
    private void initialize() {
        if(GlobalVar.getClient() != null)
            getUserLoansTask = new ServiceHelper.GetUserLoans(this, (int)GlobalVar.getClientId());

        if(totalLoanAmount == 0)
            Refresh();
    }

    private void initializeComponents(View view) {

        TextView lblClientFullName = (TextView) view.findViewById(R.id.lblClientFullName);
        lblTotalLoanAmount = (TextView) view.findViewById(R.id.lblTotalDebit);
        lblTotalLoanRemain = (TextView) view.findViewById(R.id.lblCustomerNo);
        chart = (LineChart) view.findViewById(R.id.chart);
        txtLoading = (TextView) view.findViewById(R.id.txt_loading);

        if(GlobalVar.getClient() != null)
            lblClientFullName.setText(GlobalVar.getClient().getFullName());

        // Both labels show 0 until onGetUserLoansFinished has summed the loans.
        lblTotalLoanRemain.setText(Utility.numberToMoneyFormat(totalLoanRemain, false));
        lblTotalLoanAmount.setText(Utility.numberToMoneyFormat(totalLoanAmount, false));

        // Without loaded data the layout's own visibility stays as it is, and the loading text
        // remains until the report callback hides it.
        if (dataLoaded){
            txtLoading.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
        }
        chart.setOnChartGestureListener(this);

        // No cached chart data means the report was never received, so it is requested; otherwise
        // the cached entries are drawn straight away.
        if(chartData == null){
            dataLoaded = false;
            RefreshChart();
        }
        else
            chartDraw();

        // This covers data that arrived before this view existed; the report callback covers the
        // opposite order.
        setMarkerView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_loan_summary, container, false);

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

    /**
     * Builds the data set from yVals, so it needs yVals filled by the report callback first.
     */
    private void chartDraw(){
        LineData data = getData();

        chart.setData(data);

        int lcGray = getResources().getColor(R.color.lcGray);

        setupChart(chart, data, lcGray);
    }

    private LineData getData() {

        LineDataSet set1;

        // create a dataset and give it a type
        set1 = new LineDataSet(yVals, "DataSet 1");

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
        // Cubic mode smooths the line between points. Values are not drawn, so a point's detail
        // shows only through the highlight and the marker.
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setHighlightEnabled(true);

        LineData data = new LineData(set1);

        return data;
    }

    private void setupChart(LineChart chart, LineData data, int color) {

        // no description text
        chart.getDescription().setEnabled(false);

        chart.setDrawGridBackground(false);

        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        chart.setBackgroundColor(color);

        // Zero offsets, together with the disabled axes and legend, let the filled curve run to
        // the view's edges.
        chart.setViewPortOffsets(0, 0, 0, 0);

        // get the legend (only possible after setting data)
        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.getAxisLeft().setEnabled(false);
        // These space values are percentages of the axis range and keep the curve away from the
        // top and bottom edges.
        chart.getAxisLeft().setSpaceTop(40);
        chart.getAxisLeft().setSpaceBottom(40);
        chart.getAxisRight().setEnabled(false);

        chart.getXAxis().setEnabled(false);

        // animate calls invalidate()...
        chart.animateY(CHART_ANIMATION_DURATION, Easing.EasingOption.EaseInCubic);
    }

    /**
     * Needs both an attached fragment and loaded data. When either is missing it does nothing, and
     * the other path calls it later.
     */
    private void setMarkerView(){
        if(isAttached && dataLoaded) {
            MyMarkerView mv = new MyMarkerView(getContext(), R.layout.custome_marker_view_layout, chartData);
            mv.setChartView(chart);
            chart.setMarker(mv);
        }
    }

    /**
     * Public so a caller can retry, but it acts only once per task, because execute is skipped
     * after the task has started.
     */
    public void Refresh(){
        if(getUserLoansTask != null && getUserLoansTask.getStatus() == AsyncTask.Status.PENDING)
            getUserLoansTask.execute();
    }

    /**
     * A new request starts only when there is no task yet or the previous one has FINISHED, so
     * repeated view rebuilds do not stack requests.
     */
    private void RefreshChart() {
        if(GlobalVar.getClient() == null)
            LogHelper.w(TAG, "Loans chart refreshing canceled because client is null");
        else if(getLoansTotalRemainReportTask == null || getLoansTotalRemainReportTask.getStatus() == AsyncTask.Status.FINISHED){
            getLoansTotalRemainReportTask
                    = new ServiceHelper.GetLoansTotalRemainReport(this, (int)GlobalVar.getClientId());

            getLoansTotalRemainReportTask.execute();
        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Any gesture except a single tap clears the highlight, so the marker stays after a tap
        // but disappears after dragging or scaling.
        if(lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            chart.highlightValues(null);
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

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
    public void onGetUserLoansFinished(List<Loan> result) {
        // A null result leaves the earlier totals untouched. Otherwise both sums restart at zero,
        // so a repeated callback does not add twice. For example, loans with amounts 1000 and 500
        // and remainders 400 and 0 give totals of 1500 and 400.
        if(result != null){
            totalLoanAmount = 0;
            totalLoanRemain = 0;

            for (Loan loan : result) {
                totalLoanAmount += loan.getLoanAmount();
                totalLoanRemain += loan.getRemain();
            }

            // The labels do not exist yet when this callback comes before onCreateView; in that
            // case initializeComponents shows the stored totals.
            if(lblTotalLoanRemain != null){
                lblTotalLoanRemain.setText(Utility.numberToMoneyFormat(totalLoanRemain, false));
                lblTotalLoanAmount.setText(Utility.numberToMoneyFormat(totalLoanAmount, false));
            }
        }
    }

    @Override
    public void onGetLoansTotalRemainReportStart() {

    }

    @Override
    public void onGetLoansTotalRemainReportFinished(Map<Date, Long> result) {
        // The loading text is hidden whether or not a result came back; on a null result the chart
        // is not shown here.
        txtLoading.setVisibility(View.GONE);

        if(result != null)
        {
            dataLoaded = true;
            yVals = new ArrayList<>();
            chartData = new TreeMap<>();

            // The x value is the key's position in date order, not its date, so points are
            // evenly spaced whatever the date gaps and match the marker's dates.
            Object[] keyArrays = new TreeMap<>(result).keySet().toArray();

            // Example: the report {Feb 1: -300, Jan 1: -500} is sorted to Jan 1, Feb 1. It gives
            // the entries (0, 500) and (1, 300), and chartData maps Jan 1 to 500 and Feb 1 to 300.
            for(int i=0; i < result.size(); i++){
                if(keyArrays[i] != null ) {
                    BigDecimal val = BigDecimal.valueOf(result.get(keyArrays[i]));
                    chartData.put((Date)keyArrays[i], -result.get(keyArrays[i]));
                    yVals.add(new Entry(i, -val.floatValue()));
                }
            }

            setMarkerView();
        }

        // Drawing needs a context for its resources and drawables, hence the attach check.
        if(isAttached && result != null){
            chart.setVisibility(View.VISIBLE);
            chartDraw();
        }
    }
}
