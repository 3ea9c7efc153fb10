/*
 * Plots live power readings and a base-load line that the user can move, and collects the readings
 * of a measurement run for a cost calculation. Outside a run, updateChartView appends each reading
 * and keeps only a short sliding window. After startMeasuring, each reading is also kept in
 * messwerte, checked against the minimum and maximum, and paired with a base-load point.
 * updateBasisLast turns a touch Y position into watts and moves the whole base-load line. The two
 * state methods carry everything across a Bundle and rebuild the points with X positions starting
 * at 0, and showKostenrechner passes the average and the elapsed time to PowerCalculatorActivity.
 */
package com.bravara.isz.androidcockpit.power;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.Toast;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointCollection;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.Types.ChartTypes;
import com.bravara.isz.androidcockpit.R;

import java.util.ArrayList;

public class PowerChartView extends ChartView {
	
	/**
	 * True between startMeasuring and stopMesuring or resetChartView; it switches off window
	 * trimming and switches on reading collection in updateChartView.
	 */
	private boolean isMeasuring;
	
	/**
	 * X position of the next point; it also counts readings since the last reset, so during a run
	 * it equals messwerte.size().
	 */
	private int chartPointsCounter;
	/**
	 * Trimming starts once the counter exceeds this, so a chart updated from a reset without
	 * measuring settles at 11 points: calls with counter 0 to 10 only add, and from counter 11
	 * each call adds one point and removes the oldest.
	 */
	private static final int MAX_CHART_POINTS = 10;
	
	/**
	 * Base load in watts; set to the first reading of a run, then moved by updateBasisLast, and
	 * returned by updateChartView.
	 */
	private double basisLast;

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both must use the same
     * key for a value.
     */
    private static final String SAVE_MESSWERTE = "saveMesswerte";
    private static final String SAVE_CHARTPOINTS = "saveChartPoints";
    private static final String SAVE_ISMEASURING = "saveIsMeasureing";
    private static final String SAVE_BASISLAST = "saveBasislast";
    private static final String SAVE_MINVALUE = "saveMinValue";
    private static final String SAVE_MAXVALUE = "saveMaxValue";
    private static final String SAVE_CHART_POINT_COUNTER = "saveChartPointCounter"; 
  	
	/**
	 * Point collections of the power series and the base-load series, taken in the constructor;
	 * the other methods add to, trim and clear the chart through them.
	 */
	private ChartPointCollection chartPoints;
	private ChartPointCollection markerPoints;
	
	/**
	 * Smallest and largest reading of the current run, used to clamp the base load; both start at
	 * the run's first reading.
	 */
	private int minValue;
	private int maxValue;
	/**
	 * All readings of the current run, or null before its first reading; being static, it is
	 * shared by every instance of this view.
	 */
	private static ArrayList<Integer> messwerte;
	
	
	
	// ----------------------
	// Functions
	// ----------------------
	

	public PowerChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		ChartSeries chartLeistungSerie = new ChartSeries("Leistungwert", ChartTypes.FastLine);
		chartLeistungSerie.setBackColor(getResources().getColor(R.color.power_leistung));
		chartLeistungSerie.setLineWidth(4);
		
		ChartSeries basisLastSerie = new ChartSeries("Basislast", ChartTypes.FastLine);
		basisLastSerie.setBackColor(getResources().getColor(R.color.power_baseload));
		basisLastSerie.setLineWidth(4);
		
		getSeries().add(chartLeistungSerie);
		getSeries().add(basisLastSerie);
		
		ChartArea chartArea1 = new ChartArea();
		chartArea1.getDefaultXAxis().getScale().setMargin(0.0);
		chartArea1.getDefaultXAxis().getScale().setIntervalType(ChartAxisScale.IntervalType.Seconds);
		chartArea1.getDefaultXAxis().setTitle(getResources().getString(R.string.power_chart_xaxis));
		// Y starts at 0 so that pixelToWatt can map the bottom edge of the plot to 0 watts.
		chartArea1.getDefaultYAxis().getScale().setMinimum(0.0);
		chartArea1.getDefaultYAxis().setTitle(getResources().getString(R.string.power_chart_yaxis));
		this.getAreas().add(chartArea1);
		
		chartPoints = chartLeistungSerie.getPoints();
		markerPoints = basisLastSerie.getPoints();
	}

    public void onSaveInstanceState(Bundle outState) {   
    	outState.putIntegerArrayList(SAVE_MESSWERTE, messwerte);     	
    	
    	// Only Y values are saved; X positions are rebuilt on restore as 0, 1, 2 and so on.
    	double[] chartArray = new double[chartPoints.size()]; 
    	for (int i=0; i < chartPoints.size(); i++) {
    		chartArray[i] = chartPoints.get(i).getY(0);
    	}
    	outState.putDoubleArray(SAVE_CHARTPOINTS, chartArray);
    	
        outState.putDouble(SAVE_BASISLAST, basisLast);
        outState.putBoolean(SAVE_ISMEASURING, isMeasuring);
        outState.putInt(SAVE_MINVALUE, minValue);
        outState.putInt(SAVE_MAXVALUE, maxValue);
        outState.putInt(SAVE_CHART_POINT_COUNTER, chartPointsCounter);
    }   
   
    public void onRestoreInstanceState(Bundle inState) {   
    	messwerte = inState.getIntegerArrayList(SAVE_MESSWERTE);
    	
    	double[] chartArray = inState.getDoubleArray(SAVE_CHARTPOINTS);
        
        basisLast = inState.getDouble(SAVE_BASISLAST);
        isMeasuring = inState.getBoolean(SAVE_ISMEASURING);
        minValue = inState.getInt(SAVE_MINVALUE);
        maxValue = inState.getInt(SAVE_MAXVALUE);
        chartPointsCounter = inState.getInt(SAVE_CHART_POINT_COUNTER);
         
        // During a run the full reading list is the source, because nothing was trimmed since the
        // reset, and the restored counter already equals its size.
        if (isMeasuring) {
        	// Messung gestartet, aber noch kein Messwert empfangen
        	if (messwerte != null) {
        		int i = 0;
        		for (int value : messwerte) {
        			chartPoints.add(new ChartPoint(i, (double) value));
    				markerPoints.add(new ChartPoint(i, basisLast));
    				i++;
        		}
        	}
        }
        
        else {
        	// Outside a run the saved window is replayed, and base-load points are redrawn only if
        	// a finished run's readings still exist.
        	int i = 0;
        	for (double value : chartArray) {
        		chartPoints.add(new ChartPoint(i, value));
        		if (messwerte != null) {
        			markerPoints.add(new ChartPoint(i, basisLast));
        		}
        		i++;
        	}
        	// The next reading follows the renumbered points instead of the old count.
        	chartPointsCounter = i;
        }
    }   
    
    /**
     * Zeichnet neue ChartPoints
     */
    public Double updateChartView(int value) {
    
    	// ChartPoint zeichnen
    	
    	ChartPoint newChartPoint = new ChartPoint(chartPointsCounter, (double) value);
    	chartPoints.add(newChartPoint);
    	
    	// Trimming is skipped during a run so that every reading of the run stays on the chart.
    	if (chartPointsCounter > MAX_CHART_POINTS && isMeasuring == false) {
    		chartPoints.removeAt(0);
    	}    	
    	
    	if (isMeasuring) {
        	// The first reading of a run creates the list and seeds base load, minimum and
        	// maximum, so the base line starts at that reading.
        	if (messwerte == null) {
    			messwerte = new ArrayList<Integer>();
        		basisLast = value;
  	          	minValue = value;
   	          	maxValue = value;
        	}
        	
        	messwerte.add(value);
        	
        	if (value > maxValue)
        		maxValue = value;
        	if (value < minValue) 
        		minValue = value;
        	
        	ChartPoint newMarkerPoint = new ChartPoint(chartPointsCounter, basisLast);
        	markerPoints.add(newMarkerPoint);
    	}
    	
    	chartPointsCounter++;
    	// Outside a run this returns the unchanged base load, which is 0 until a run or a restore
    	// sets it.
    	return basisLast;
    }
    
    /**
     * Rechnet eine Y-Position auf der ChartView in Watt um
     * @param y : y-Position
     */
    private double pixelToWatt(float y) {
    	
    	ChartAxisScale mchartScaleY = getAreas().get(0).getDefaultYAxis().getScale();
    	Rect mchartBounds = getAreas().get(0).getSeriesBounds();
    	
    	int top = mchartBounds.top;	// Pixel oben
        int bottom = mchartBounds.bottom;  // Pixel unten

    	double maxWatt = mchartScaleY.getVisibleMaximum(); // visibles Maximum
    	// Watts per pixel of plot height. Example: top 100, bottom 500 and visible maximum 2000
    	// give 5, so y = 300 maps to (300 - 500) × -5 = 1000 watts; the sign flip is needed
    	// because screen Y grows downwards.
    	double pixelFaktor = maxWatt / (bottom - top);
    	
    	double watt = (y-bottom) * (-pixelFaktor);
    	return watt;
    }
    
    public double updateBasisLast(float y) {
    	basisLast = pixelToWatt(y);
    	
    	// The clamp runs inside the loop, so with no base-load points the converted value is
    	// stored and returned unclamped. Example: readings from 80 to 400 and a touch worth 1000
    	// watts set every point to 400.
    	for (ChartPoint temp : markerPoints) {
    		if (basisLast < minValue) {  		
    			basisLast = minValue;
    		}        		
    		
    		else if (basisLast > maxValue)
    			basisLast = maxValue;
    		
    		temp.setY(basisLast);
    	}
    	return basisLast;
    }
    
	 public void startMeasuring() {   		
 		if (isMeasuring == false) {
 			// resetChartView clears isMeasuring, so the flag must be set after it; a second call
 			// during a run is ignored and keeps the collected readings.
 			resetChartView();  			
 			isMeasuring = true;
 			Toast.makeText(getContext(), R.string.power_starte_geraet, Toast.LENGTH_SHORT).show();
 		}
	 }
	 
	 public void stopMesuring() {
		 // Leaves messwerte and basisLast in place so that showKostenrechner can still use the
		 // finished run.
		 isMeasuring = false;
	 }
	 
	 public void showKostenrechner(int verstrichenSekunden) {
 		
		if (messwerte == null) {
			Toast.makeText(getContext(), "Keine Messwerte vorhanden", Toast.LENGTH_SHORT).show();
		}
		else {
 			int summeLeistung = 0;
       		for (int mess : messwerte) {
       			// Only readings at or above the base load are summed, but the sum is divided by
       			// the count of all readings. Example: 100, 200, 300 with base load 150 give 500 /
       			// 3 = 167 (rounded).
       			if (mess >= basisLast) {
       				summeLeistung = summeLeistung + mess;
       			}
    		}
       		
       		String actualPowerValue = String.valueOf(Math.round((double) summeLeistung / messwerte.size())); 
       		
       		// Umrechnung Sekunden zu Stunden:Minuten:Sekunden
       		int stunden = verstrichenSekunden/3600;
       		int restSekunden = verstrichenSekunden-stunden*3600;
       		int minuten = restSekunden/60;
       	    restSekunden = restSekunden-minuten*60;
       	    String actualTimeValue = stunden + ":" + minuten + ":" + restSekunden;
       	
       		// Both values go to PowerCalculatorActivity as strings under these extra keys.
       		Intent calculatorIntent = new Intent(getContext(), PowerCalculatorActivity.class);
       		calculatorIntent.putExtra("intex_leistung", actualPowerValue);
       		calculatorIntent.putExtra("intex_dauer", actualTimeValue);
       		getContext().startActivity(calculatorIntent);
		}
	}
	 
    
	 /**
	  * Setzt ChartView zurück
	  */
	 public void resetChartView() {
    	chartPoints.clear();
    	markerPoints.clear();
    	chartPointsCounter = 0;
    	isMeasuring = false;
    	// Clearing the list makes the next measured reading seed base load, minimum and maximum
    	// again.
    	messwerte = null;
	 }    
}
