/*
 * Draws a central bitmap scaled into a square at the view's center, ringed by one smaller bitmap
 * per list entry placed evenly around it. Each smaller bitmap has an outlined circle and a line
 * back to the center. setImgs supplies the bitmaps and triggers a redraw, and onDraw recomputes
 * the center from the current size on every pass. When a bitmap has been recycled,
 * OnImgRecycledGetDefaultListener supplies a replacement.
 */
package com.calledor.share.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.calledor.R;

import java.util.ArrayList;

public class UserPartakeView extends View {
    Paint paint = new Paint();
    /**
     * 中间层（用户）
     */
    private int bigRadius = 100;
    /**
     * 外层（参与用户）
     */
    private int minRadius = 70;
    /**
     * 中间层圆心
     */
    private int centerX;
    private int centerY;
    /**
     * 外层圆的数量
     */
    private int minCircleCount = 3;
    /**
     * 两层的距离
     */
    private int distance = 120;

    /**
     * Distance from the view's center to each outer circle's center, which leaves a gap of
     * distance between the two circles' edges. The constructor recomputes it because this
     * initializer uses the default radii.
     */
    private int bigCircle = bigRadius + minRadius + distance;

    private ArrayList<Bitmap> mIcons;
    private Bitmap mIcon;
    private OnImgRecycledGetDefaultListener mListener;

    public UserPartakeView(Context context) {
        this(context, null);
    }

    public UserPartakeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserPartakeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.userPartakeView);
        // Absent attributes read as 0 and replace the field defaults.
        bigRadius = typedArray.getDimensionPixelSize(R.styleable.userPartakeView_bigRadius, 0);
        minRadius = typedArray.getDimensionPixelSize(R.styleable.userPartakeView_minRadius, 0);
        distance = typedArray.getDimensionPixelSize(R.styleable.userPartakeView_distance, 0);
        // Recomputed here because the field initializer ran with the values that were just
        // replaced.
        bigCircle = bigRadius + minRadius + distance;
        typedArray.recycle();
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
    }

    public void setImgs(Bitmap icon, ArrayList<Bitmap> bitmaps) {
        mIcon = icon;
        mIcons = bitmaps;
        // One outer circle is drawn per bitmap; an empty list draws none.
        minCircleCount = mIcons.size();
        invalidate();
    }

    /**
     * Keeps whatever central bitmap was set before.
     */
    public void setImgs(ArrayList<Bitmap> bitmaps) {
        mIcons = bitmaps;
        minCircleCount = mIcons.size();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a central bitmap has been set.
        if(mIcon == null || mIcon == null) {
            return;
        }

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        paint.setColor(getResources().getColor(R.color.color_button));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < minCircleCount; i++) {
            canvas.save();
            Matrix matrix = getMatrix();
            matrix.reset();
            // Rotates the point straight above the center clockwise by an equal share of 360
            // degrees. With four icons and bigCircle 290, the second point maps from (cx, cy-290)
            // to (cx+290, cy).
            matrix.postRotate(360.0F / minCircleCount * i, centerX, centerY);//矩阵旋转
            float[] ori = new float[]{centerX, centerY - (bigCircle)};
            matrix.mapPoints(ori);
            canvas.drawCircle(ori[0], ori[1], minRadius, paint);
            // 绘制connection
            canvas.drawLine(centerX, centerY, ori[0], ori[1], paint);
            Bitmap icon = mIcons.get(i);

            // Square of side 2*minRadius centered on the outer circle; the whole bitmap is scaled
            // into it.
            RectF rectf = new RectF();
            rectf.left = ori[0] - minRadius;
            rectf.right = rectf.left + minRadius * 2;
            rectf.top = ori[1] - minRadius;
            rectf.bottom = rectf.top + minRadius * 2;

            // The replacement applies to this pass only, because the list still holds the recycled
            // bitmap, so the listener is asked again on every draw. Without a listener, the
            // recycled bitmap is passed on as it is.
            if(icon.isRecycled() && mListener != null) {
                icon = mListener.getDefault();
            }

            canvas.drawBitmap(icon, null, rectf, paint);
            canvas.restore();
        }

        // Drawn after the loop so that the central bitmap covers the inner ends of the connecting
        // lines.
        canvas.drawCircle(centerX, centerY, bigRadius, paint);

        RectF rectf = new RectF();
        rectf.left = centerX - bigRadius;
        rectf.right = rectf.left + bigRadius * 2;
        rectf.top = centerY - bigRadius;
        rectf.bottom = rectf.top + bigRadius * 2;

        // Unlike the outer bitmaps, the replacement is stored in mIcon, so later draws reuse it.
        if(mIcon.isRecycled() && mListener != null) {
            mIcon = mListener.getDefault();
        }

        canvas.drawBitmap(mIcon, null, rectf, paint);

    }

    public interface OnImgRecycledGetDefaultListener {
        Bitmap getDefault();
    }

    public void setOnImgRecycledGetDefaultListener(OnImgRecycledGetDefaultListener listener) {
        mListener = listener;
    }
}
