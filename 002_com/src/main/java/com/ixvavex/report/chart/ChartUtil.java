package com.ixvavex.report.chart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
 * Chart rendering: the chart as JPEG bytes (the reports insert them as JPEG pictures).
 */
public class ChartUtil {

	public static byte[] GenerateChartAsBytesImage(float quality, JFreeChart chart, int width, int height,
			ChartRenderingInfo info) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ChartUtilities.writeChartAsJPEG(out, quality, chart, width, height, info);
		return out.toByteArray();
	}
}
