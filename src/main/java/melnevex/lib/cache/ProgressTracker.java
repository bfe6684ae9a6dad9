/*
 * Turns a progress count and a maximum into a ratio and a percent text, recomputed whenever either
 * is set.
 */
package melnevex.lib.cache;

import java.text.DecimalFormat;

import melnevex.lib.logging.AppLog;

public class ProgressTracker {
	
	private static final DecimalFormat FORMAT = new DecimalFormat("#.0%");
	
	private double ratio=0;
	private String percentText = "0%";
	private double progress;
	private double max;
	
	private void update()
	{
		// capped at 99%
		double per = progress > max ? 0.99 : progress / max;
		// Example: progress 50 and max 200 give 0.25, shown as "25.0%"; progress equal to max
		// gives 1.0, which becomes 0.99.
		if (per >= 1) per = 0.99;
		AppLog.debug("Dao.progress", "c= "+progress+" max = "+max+" "+per);
		percentText = FORMAT.format(per);
		this.ratio = per;
	}
	
	public void setProgress(double pro)
	{
		progress = pro;
		update();
	}
	
	public void setMax(double max)
	{
		this.max = max;
		update();
	}
}
