/*
 * Draws a round progress ring with a count and a fixed label below it, and animates the ring from
 * zero to a target. Callers set the total with setMaxStepNum and then call animateProgress. Each
 * animation frame updates percent, sweepAngle and currentNum and requests a layout; onMeasure
 * scales every size from a 500-unit design square, and onDraw paints the stored values.
 */
package com.albetia.youguang.view.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.albetia.youguang.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 圆形进度条
 */
public class CircleProgressBar extends View {
	private Paint shadowPaint;
	private Paint progressPaint;
	private Paint trackPaint;// 进度条底
	private Paint percentPaint;
	private Paint countPaint;
	private Paint labelPaint;// 打卡人数
	private SweepGradient sweepGradient;
	private float strokeWidth;
	private float percent;// 百分比
	private int progress;
	private int currentNum;// 当前打卡人数
	private float arcPadding;
	private ProgressAnimation animation;
	private RectF arcBounds = new RectF();
	private float sweepAngle;
	private int maxStepNum;// 总人数
	private float countBaseline;
	private float labelBaseline;
	/**
	 * Formats to one decimal with US symbols, so the result always uses a dot and parses back with
	 * Float.parseFloat; for example, 23.333 becomes 23.3.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.0",
			new DecimalFormatSymbols(Locale.US));
	/**
	 * Static, so it is shared by every instance and holds the final percentage of whichever
	 * animation finished last.
	 */
	public static String percentText;

	public CircleProgressBar(Context context) {
		super(context);
		initPaints(null, 0);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(attrs, 0);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(attrs, defStyle);
	}

	/**
	 * 初始化画笔
	 */
	private void initPaints(AttributeSet attrs, int defStyle) {
		progressPaint = new Paint();
		progressPaint.setColor(Color.rgb(100, 113, 205));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setAntiAlias(true);

		// 轨迹
		trackPaint = new Paint();
		trackPaint.setColor(Color.rgb(243, 243, 243));
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);
		trackPaint.setAntiAlias(true);

		// 阴影
		shadowPaint = new Paint();
		shadowPaint.setColor(Color.rgb(127, 127, 127));
		shadowPaint.setStyle(Paint.Style.STROKE);
		shadowPaint.setStrokeCap(Paint.Cap.ROUND);
		shadowPaint.setAntiAlias(true);

		// 百分比
		percentPaint = new Paint();
		percentPaint.setAntiAlias(true);
		percentPaint.setColor(Color.BLACK);

		countPaint = new Paint();
		countPaint.setAntiAlias(true);
		countPaint.setColor(Color.BLACK);

		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(getResources().getColor(R.color.text_black3));

		animation = new ProgressAnimation();
	}

	private SweepGradient getSweepGradient() {
		initSweepGradient();
		return sweepGradient;
	}

	/**
	 * 获取百分比
	 */
	public float getPercent() {
		return percent;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// 旋转画布，变成从12点钟方向顺时针画圆
		canvas.rotate(-91, getWidth() / 2, getHeight() / 2);
		canvas.drawArc(arcBounds, 0, 359, false, shadowPaint);
		canvas.drawArc(arcBounds, 0, 359, false, trackPaint);
		canvas.drawArc(arcBounds, 3, sweepAngle, false, progressPaint);
		canvas.rotate(91, getWidth() / 2, getHeight() / 2);

		// 绘制打卡进度
		String progressText = currentNum + "/" + maxStepNum;
		canvas.drawText("" + progressText, arcBounds.centerX()
				- countPaint.measureText(String.valueOf(progressText)) / 2,
				countBaseline, countPaint);

		getPercent();

		// 绘制打卡人数标签
		canvas.drawText("打卡人数",
				arcBounds.centerX() - labelPaint.measureText("打卡人数") / 2,
				labelBaseline, labelPaint);
		// The gradient is attached after the arcs are drawn, so it colors the progress arc from
		// the next draw on.
		progressPaint.setShader(getSweepGradient());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredHeight = getSuggestedMinimumHeight();
		desiredHeight = getDefaultSize(desiredHeight, heightMeasureSpec);

		int desiredWidth = getSuggestedMinimumWidth();
		desiredWidth = getDefaultSize(desiredWidth, widthMeasureSpec);
		int size = Math.min(desiredWidth, desiredHeight);

		setMeasuredDimension(size, size);

		float _size = (float) size;

		// With size 1000, stroke is 50 and padding 20, so the arc bounds run from 70 to 930 on
		// both axes.
		strokeWidth = scaleToSize(25f, _size);
		arcPadding = scaleToSize(10f, _size);
		arcBounds.set(strokeWidth + arcPadding, strokeWidth + arcPadding, _size
				- strokeWidth - arcPadding, _size - strokeWidth - arcPadding);
		percentPaint.setTextSize(scaleToSize(60f, _size));
		countPaint.setTextSize(scaleToSize(70f, _size));
		labelPaint.setTextSize(scaleToSize(40f, _size));

		scaleToSize(170f, _size);
		// Baselines at 250 and 330 of 500 put the count at the vertical middle and the label below
		// it.
		countBaseline = scaleToSize(250f, _size);
		labelBaseline = scaleToSize(330f, _size);

		progressPaint.setStrokeWidth(strokeWidth);
		trackPaint.setStrokeWidth(strokeWidth);
		shadowPaint.setStrokeWidth(strokeWidth - scaleToSize(2f, _size));
		shadowPaint.setShadowLayer(scaleToSize(10f, _size), 0.0f, 0.0f,
				Color.rgb(127, 127, 127));
		// Builds the gradient on the first measure only; later size changes keep the center found
		// then, because initSweepGradient returns early once the gradient exists.
		initSweepGradient();

	}

	public float scaleToSize(float val, float target) {
		float base = 500f;
		// Maps a length from the 500-unit design square to the real side; for example, 40 at side
		// 300 gives 24.
		return val / base * target;
	}

	/**
	 * 初始化渐变
	 */
	private void initSweepGradient() {
		if (sweepGradient == null) {
			sweepGradient = new SweepGradient(arcBounds.centerX(),
					arcBounds.centerY(), new int[]{
							getResources().getColor(R.color.progressGradientColor1),
							getResources().getColor(R.color.progressGradientColor2)}, null);
		}
	}

	/**
	 * 设置动画持续时间
	 */
	public void setAnimationTime(int duration) {

		if (maxStepNum <= 0) {
			return;
		}
		// Scales the time by the share of the total reached, so every run sweeps at the same
		// angular speed; for example, duration 2000 with progress 15 of 30 gives 1000 ms.
		animation.setDuration(progress * duration / maxStepNum);
	}

	/**
	 * 设置颜色
	 */
	public void setColor(int color) {

		progressPaint.setColor(color);
		countPaint.setColor(color);
	}

	/**
	 * 设置最大步数
	 */
	public void setMaxStepNum(int maxStepNum) {
		this.maxStepNum = maxStepNum;
		String.valueOf(maxStepNum);
	}

	/**
	 * 动画
	 */
	public class ProgressAnimation extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			if (interpolatedTime < 1.0f) {
				// Mid-animation values grow linearly with interpolatedTime. Progress 7 of 30 at
				// time 0.5 gives percent 11.7, sweepAngle 42 and currentNum 3.
				percent = Float.parseFloat(decimalFormat.format(progress
						* interpolatedTime * 100 / maxStepNum));
				sweepAngle = progress * interpolatedTime * 360 / maxStepNum;
				currentNum = (int) (progress * interpolatedTime);
			} else {
				// The last frame uses the exact targets, caps percent at 100 and publishes it to
				// percentText. The angle uses integer division, so progress 1 of 7 gives 51
				// degrees, not 51.4.
				percent = Float.parseFloat(decimalFormat.format(progress * 100.0f
						/ maxStepNum));
				if (percent > 100) {
					percent = 100;
				}
				percentText = String.valueOf(percent);
				sweepAngle = progress * 360 / maxStepNum;
				currentNum = progress;
			}
			requestLayout();
		}
	}

	/**
	 * 设置动画进度
	 */
	public void animateProgress(int progress, int duration) {
		this.progress = progress;

		// With no positive total the animation is skipped, which keeps the frame code from
		// dividing by zero.
		if (maxStepNum <= 0) {
			requestLayout();
		} else {
			animation.setDuration(duration);
			setAnimationTime(duration);
			startAnimation(animation);
		}
	}

}
