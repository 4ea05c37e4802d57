/*
 * ImageView that draws its bitmap clipped to a circle centred in the view, with an optional ring
 * drawn on top. Drawables that are not bitmaps are drawn the normal way.
 */
package org.minotra.edu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.minotra.edu.android.R;

/**
 * 圆形头像，可带边框（属性 border_width、border_color）
 */
public class CircleImageView extends ImageView {
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// The border width defaults to 0, meaning no ring, and the colour defaults to white when
		// the attributes are absent.
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Non-bitmap drawables and bitmap drawables without a bitmap fall back to normal ImageView
		// drawing.
		if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// The circle fits the shorter side of the view.
		float size = Math.min(getWidth(), getHeight());
		// The radius is reduced by the border so the ring stays inside the view. For a 100x100
		// view with a border of 4, the radius is 46, and a stroke centred at 48 with width 4
		// covers 46 to 50.
		float radius = size / 2f - borderWidth;
		// CLAMP repeats the edge pixels if the circle reaches past the scaled bitmap.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Scaling by the bitmap's shorter side makes it cover the circle: a 200x300 bitmap in a
		// 100-pixel view scales by 0.5 to 100x150. The shader is anchored at the view's top-left
		// corner, so the extra length falls past the right or bottom edge.
		float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, bitmapPaint);
		if (borderWidth > 0) {
			// The stroke is centred on radius + borderWidth/2, so the ring sits just outside the
			// image circle.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius + borderWidth / 2f, borderPaint);
		}
	}
}
