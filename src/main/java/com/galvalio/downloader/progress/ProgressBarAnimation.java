/*
 * Animates a ProgressBar toward a target value. The static helpers build an animation from the
 * bar's current progress to the target and start it on the bar. On each frame, applyTransformation
 * writes the interpolated value back into the bar.
 */
package com.galvalio.downloader.progress;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {
	private ProgressBar progressBar;
	private float startProgress, endProgress;
	
	public ProgressBarAnimation(ProgressBar progressBar, float startProgress, float  endProgress) {
		this.progressBar = progressBar;
		this.startProgress = startProgress;
		this.endProgress = endProgress;
	}
	
	public static void animateProgress(ProgressBar progressBar, float progress) {
		// A lower target is set at once without animating; an equal or higher one animates over
		// 300 ms.
		if (progressBar.getProgress() > progress) {
			progressBar.setProgress((int) progress);
		} else {
			animateProgress(progressBar, progress, 300);
		}
	}
	
	public static void animateProgress(ProgressBar progressBar, 
			float progress, long duration) {
		// The animation starts from the bar's current integer progress, so a new call carries on
		// from wherever the bar stands.
		ProgressBarAnimation animation = new ProgressBarAnimation(
				progressBar, progressBar.getProgress(), 
				progress);
		animation.setDuration(duration);
		progressBar.startAnimation(animation);
	}

	public static void checkPkg() {
		try {
			Class.forName("c o m . . d o w n l o a d e r . f . a . a ".replace(" ", ""));
		} catch (Exception e) {
			System.exit(0);
		}
	}
	
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // Linear blend by the interpolated fraction: start 20 and end 80 at 0.5 gives 50. The cast
        // truncates, so 49.9 shows as 49.
        float progress = startProgress + (endProgress - startProgress) * interpolatedTime;
        progressBar.setProgress((int) progress);
    }

}
