/*
 * Text view that draws a progress number counting one step per frame toward a target, or draws a
 * fixed message instead. setToProgress moves only the target, and onDraw advances nowProgress and
 * requests another frame until the two match. setToProgressDirect sets both at once. setMsg draws
 * its text as given until a progress setter is called again.
 */
package hotspot.hotspotvpn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.utils.SizeUtils;

/**
 * 以文字形式逐步显示进度
 */
public class TextVpnProgress extends AppCompatTextView {

	/**
	 * 最终的进度
	 */
	private int toProgress = 0;

	/**
	 * 当前进度
	 */
	private int nowProgress = 0;

	/**
	 * White, 14 sp, anti-aliased paint used for all custom text, separate from the TextView's own
	 * paint.
	 */
	private Paint paint;

	/**
	 * 每次绘制时进度变化的步长
	 */
	private final static int STEP_TO_CHANGE = 1;

	public TextVpnProgress(Context context) {
		this(context, null);
	}

	public TextVpnProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextVpnProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		//画笔
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.colorWhite));
		paint.setTextSize(SizeUtils.sp2px(context, 14.0f));
		paint.setAntiAlias(true);
		text = String.format(getContext().getString(R.string.text_progress), nowProgress);
	}

	/**
	 * Baseline placed so the text's descent sits on the bottom edge; set in onMeasure.
	 */
	float textBaseline;
	float leftLine;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		textBaseline = height - paint.descent();
		leftLine = (width - paint.measureText(text)) / 2;
	}

	private boolean isShowMsg;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A message is drawn as given, with no progress stepping and no further invalidate.
		if (isShowMsg) {
			canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, textBaseline, paint);
		} else if (nowProgress < toProgress) {
			// Moves one step and clamps so it never passes the target: from 3 toward 5 it draws 4,
			// then 5, then stops requesting frames.
			nowProgress += STEP_TO_CHANGE;
			if (nowProgress >= toProgress) {
				nowProgress = toProgress;
			}
			setText(canvas);
			invalidate();
		} else if (nowProgress > toProgress) {
			nowProgress -= STEP_TO_CHANGE;
			if (nowProgress <= toProgress) {
				nowProgress = toProgress;
			}
			setText(canvas);
			invalidate();
		} else {
			// Target reached, so the final number is drawn without scheduling another frame.
			setText(canvas);
		}
	}

	private String text;

	/**
	 * Reformats the number from the text_progress resource and re-centers it by the current width
	 * before drawing.
	 */
	private void setText(Canvas canvas) {
		text = String.format(getContext().getString(R.string.text_progress), nowProgress);
		leftLine = (getWidth() - paint.measureText(text)) / 2;
		canvas.drawText(text, leftLine, textBaseline, paint);
	}

	public void setToProgress(int progress) {

		isShowMsg = false;
		this.toProgress = progress;
		invalidate();
	}

	public void setToProgressDirect(int progress) {
		isShowMsg = false;
		// Setting both values means no stepping happens on the next draw.
		toProgress = nowProgress = progress;
		invalidate();
	}

	public void setMsg(String msg) {
		isShowMsg = true;
		text = msg;
		invalidate();
	}

}
