/*
 * Crop overlay: it dims everything outside cropRect, draws a grid, a frame and thick corner marks
 * inside it, and lets one finger drag a corner or move the whole rectangle. updatePosition sets
 * the image bounds that drags are clamped to and resets the crop to them; setRatio then fits an
 * aspect ratio inside those bounds and makes later corner drags keep it. Every change to cropRect
 * goes through refreshPoints and postInvalidate, so corners and grid lines are rebuilt from it.
 */
package com.wellavio.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.common.utility.k;
import com.wellavio.android.common.R;

public class CropView extends View {

    private final RectF cropRect = new RectF();

    /**
     * Read by findTouchedHandle as four x,y pairs whose order must match dragHandle's handles:
     * top-left, top-right, bottom-right, bottom-left.
     */
    protected float[] corners; // 顶点，包括4个顶点
    protected float[] edgeMidpoints;

    private int dimmedColor;
    /**
     * Paint for drawing the border line
     */
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paint for drawing the grid
     */
    private Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paint for drawing the frame of the crop window
     */
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Drawn over the same rectangle as framePaint but clipped to the corners, with three times its
     * stroke width.
     */
    private Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * grid线
     */
    private float[] gridLines = null;
    /**
     * grid行数
     */
    private int gridRows = 2;
    /**
     * grid列数
     */
    private int gridCols = 2;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        useSoftwareLayer();
        initPaints();
    }

    /**
     * drawDimmedArea and the corner marks clip with Region.Op.DIFFERENCE, which
     * hardware-accelerated canvases below API 18 do not support, so those versions draw in
     * software.
     */
    protected void useSoftwareLayer() {
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public Bounds getCropInfo() {
        // Casting truncates each edge, so a left of 10.7 is reported as 10.
        Bounds b = new Bounds((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);

        return b;
    }

    private void refreshPoints() {
        corners = CropGeometry.getCorners(cropRect);
        edgeMidpoints = CropGeometry.getEdgeMidpoints(cropRect);

        gridLines = null;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Dimmed area first so the grid and the frame, whose stroke straddles the rectangle's
        // edge, are painted over it.
        drawDimmedArea(canvas);
        drawGridAndFrame(canvas);
    }

    protected void drawDimmedArea(final Canvas canvas) {
        canvas.save();

        // Restricts drawing to everything outside cropRect, so drawColor tints only the surround;
        // save and restore drop the clip before the grid is drawn.
        canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        canvas.drawColor(dimmedColor);

        canvas.restore();
    }

    protected void drawGridAndFrame(final Canvas canvas) {
        // draw grid lines
        if ((gridLines == null) && !cropRect.isEmpty()) {
            // Four floats (x0, y0, x1, y1) per line, row lines first. With 2 rows, top 100 and
            // height 300, the row lines sit at y = 100 + 300 / 3 = 200 and y = 100 + 600 / 3 =
            // 300.
            gridLines = new float[(gridRows * 4) + (gridCols * 4)];

            for (int i = 0, j = 0; i < gridRows; i++, j += 4) {
                gridLines[j] = cropRect.left;
                gridLines[j + 1] = cropRect.top + (((i + 1.0f) / (gridRows + 1)) * cropRect.height());
                gridLines[j + 2] = cropRect.right;
                gridLines[j + 3] = cropRect.top + (((i + 1.0f) / (gridRows + 1)) * cropRect.height());
            }

            for (int i = 0, j = 4 * gridRows; i < gridCols; i++, j += 4) {
                gridLines[j] = cropRect.left + (((i + 1.0f) / (gridCols + 1)) * cropRect.width());
                gridLines[j + 1] = cropRect.top;
                gridLines[j + 2] = cropRect.left + (((i + 1.0f) / (gridCols + 1)) * cropRect.width());
                gridLines[j + 3] = cropRect.bottom;
            }
        }

        if (gridLines != null) {
            canvas.drawLines(gridLines, gridPaint);
        }

        // draw frame lines
        canvas.drawRect(cropRect, framePaint);

        // The two DIFFERENCE clips cut a cross out of the border: the first hides the top and
        // bottom edges except cornerLineLength at each end, the second does the same for the
        // sides, so a length of 30 leaves only L-shaped marks 30 pixels long.
        canvas.save();
        tempRect.set(cropRect);
        tempRect.inset(cornerLineLength, -cornerLineLength);
        canvas.clipRect(tempRect, Region.Op.DIFFERENCE);
        tempRect.set(cropRect);
        tempRect.inset(-cornerLineLength, cornerLineLength);
        canvas.clipRect(tempRect, Region.Op.DIFFERENCE);

        // draw corner lines
        canvas.drawRect(cropRect, cornerPaint);

        canvas.restore();
    }

    private void initPaints() {
        dimmedColor = getResources().getColor(R.color.publish_size_dimmed_color);

        borderPaint.setColor(dimmedColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        initFramePaints();
        initGridPaint();
    }

    private void initFramePaints() {
        final int lineWidth = (int) k.b(getContext(), 2);
        final int lineColor = getContext().getResources().getColor(R.color.white);

        framePaint.setStrokeWidth(lineWidth);
        framePaint.setColor(lineColor);
        framePaint.setStyle(Paint.Style.STROKE);

        cornerPaint.setStrokeWidth(lineWidth * 3);
        cornerPaint.setColor(lineColor);
        cornerPaint.setStyle(Paint.Style.STROKE);
    }

    private void initGridPaint() {
        final int lineWidth = (int) k.b(getContext(), 1);
        final int lineColor = getContext().getResources().getColor(R.color.white);

        gridPaint.setStrokeWidth(lineWidth);
        gridPaint.setColor(lineColor);
    }

    /**
     * Scratch rectangle shared by drawGridAndFrame and dragHandle, both called on the UI thread,
     * so neither allocates per frame or move.
     */
    private final RectF tempRect = new RectF();
    /**
     * Radius in pixels within which a touch grabs a corner, taken from the corner touch threshold
     * dimension.
     */
    private int touchSlop;
    private int cornerLineLength;
    /**
     * Last pointer position of the current gesture, or -1 when none; the move handle offsets by
     * the change since it.
     */
    private float touchDownX = -1;
    private float touchDownY = -1;
    /**
     * -1 for no handle, 0 to 3 for the corners in dragHandle's order, 4 for moving the whole
     * rectangle.
     */
    private int activeHandle = -1;
    /**
     * 裁剪框所能支持的最小值
     */
    private int minSize;
    // 裁剪时的大小
    int drawableLeft=0;
    /**
     * With drawableLeft, the image bounds set by updatePosition; corner and move drags are clamped
     * against them.
     */
    int drawableTop=0;
    int drawableRight = 0;
    int drawableBottom = 0;
    int cropWidth = 0;
    int cropHeight = 0;
    /**
     * -1 means free aspect; otherwise height divided by width, as dragHandle derives y as ratio
     * times the width, so 0.5 keeps the crop twice as wide as tall.
     */
    float ratio = -1;


    /**
     * Fits the ratio to the drawable by keeping the full side that lets the other fit, and centring
     * the other. Example:
     * 400x300 with ratio 1 gives width 300, inset 50 on each side. Needs updatePosition first,
     * since the bounds start at 0.
     */
    public void setRatio(float ratio) {
        // Exactly -1 restores the full bounds. For 300 wide by 400 tall with ratio 1, 400 / 1
        // exceeds 300, so the else branch keeps width 300 and insets (400 - 300) / 2 = 50 at top
        // and bottom.
        this.ratio = ratio;
        int left;
        int top;
        int right;
        int bottom;
        if(ratio ==-1)
        {
            left = drawableLeft;
            top = drawableTop;
            right = drawableRight;
            bottom = drawableBottom;
        }else if(cropHeight / ratio <= cropWidth)  // 宽的可移动部分宽
        {
            int useWidth = cropHeight;
            int fixWidth = (int)(cropHeight/ratio);
            // Integer halving drops an odd remainder: 401 wide with fixWidth 300 insets 50 per
            // side and leaves 301.
            left = drawableLeft + (cropWidth-fixWidth)/2;
            top = drawableTop;
            right = drawableRight - (cropWidth-fixWidth)/2;
            bottom = drawableBottom;
        }else{
            int useHeight = cropWidth;
            int fixHeight = (int)(cropWidth*ratio);
            left = drawableLeft;
            top = drawableTop + (cropHeight-fixHeight)/2;
            right = drawableRight;
            bottom = drawableBottom - (cropHeight-fixHeight)/2;
        }

        cropRect.set(left, top, right, bottom);
        refreshPoints();
        postInvalidate();
    }

    /**
     * Resets cropRect to the full bounds but keeps ratio, so setRatio must be called again to
     * refit; later corner drags still follow the stored ratio.
     */
    public void updatePosition(int left,int top, int right, int bottom)
    {
        System.out.println("updatePosition drawableLeft: " + drawableLeft + " | " + left + " | drawableTop: " + drawableTop + " | top: " +
                top + " | drawableRight: " + drawableRight + " | right: " + right + " | drawableBottom: " + drawableBottom
                + " | bottom: " + bottom);
        drawableLeft = left;
        drawableTop = top;
        drawableRight = right;
        drawableBottom = bottom;
        cropWidth = drawableRight - drawableLeft;
        cropHeight = drawableBottom - drawableTop;
        cropRect.set(left,top,right,bottom);
        refreshPoints();
        postInvalidate();
    }
    public int getDrawableLeft() {
        return drawableLeft;
    }

    public int getDrawableTop() {
        return drawableTop;
    }

    public int getDrawableRight() {
        return drawableRight;
    }

    public int getDrawableBottom() {
        return drawableBottom;
    }

    /**
     * 是否允许手指拖动
     */
    boolean scaleEnabled = true;
    boolean dragEnabled = true;
    public void setEnableDrag(boolean dragEnabled)
    {
        // When false, onTouchEvent returns false at once and touches cannot change the crop.
        this.dragEnabled = dragEnabled;
    }
    {
        // minSize is the smallest width or height a corner drag may leave.
        minSize = getResources().getDimensionPixelSize(R.dimen.publish_edit_crop_rect_min_size);
        int touchZone = getResources().getDimensionPixelSize(R.dimen.publish_edit_crop_rect_corner_touch_threshold);

        touchSlop = touchZone;

        cornerLineLength = getResources().getDimensionPixelSize(R.dimen.publish_edit_crop_rect_corner_touch_area_line_length);
    }


    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returning false on ACTION_DOWN means the rest of that gesture is not delivered to this
        // view.
        if (!dragEnabled) {
            return false;
        }

        if (cropRect.isEmpty()) {
            return false;
        }

        final float x = event.getX();
        final float y = event.getY();

        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            activeHandle = findTouchedHandle(x, y);

            // True only when a corner or the inside was hit, so other touches reach the views
            // beneath.
            boolean ret = activeHandle != -1;
            if (!ret) {
                touchDownX = touchDownY = -1;
            } else if (touchDownX < 0) {
                touchDownX = x;
                touchDownY = y;
            }

            return ret;
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            // Only single-pointer moves with a grabbed handle drag; anything else is declined.
            if ((event.getPointerCount() == 1) && (activeHandle != -1)) {
                // Clamps to the padded content area: width 500 with right padding 20 caps x at
                // 480.
                float newX = Math.min(Math.max(x, getPaddingLeft()), getWidth() - getPaddingRight());
                float newY = Math.min(Math.max(y, getPaddingTop()), getHeight() - getPaddingBottom());
                dragHandle(newX, newY);
                touchDownX = newX;
                touchDownY = newY;
                return true;
            }

            return false;
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
            // reset
            touchDownX = touchDownY = -1;
            activeHandle = -1;
        }

        return false;
    }

    /**
     * Keeps the nearest corner closer than touchSlop, the first winning a tie; with slop 40 and
     * distances 30 and 35 to the top-left and top-right, 0 is chosen. Otherwise a touch inside the
     * rectangle gives 4, else -1.
     */
    private int findTouchedHandle(float x, float y) {
        int result = -1;
        double minDis = touchSlop;
        for (int i = 0; i < 8; i += 2) {
            double d = Math.sqrt(Math.pow(x - corners[i], 2) + Math.pow(y - corners[i + 1], 2));

            if (d < minDis) {
                minDis = d;
                result = i / 2;
            }
        }

        // move rect handle
        if ((result < 0) && cropRect.contains(x, y)) {
            return 4;
        }

        return result;
    }

    /**
     * Builds the candidate in tempRect, moving only the dragged corner and keeping the opposite
     * one fixed.
     */
    private void dragHandle(final float x, final float y) {
        tempRect.set(cropRect);

        switch (activeHandle) {
            case 0:
                // top-left
            {

                float newX = x;
                float newY = y;
                if(newX <drawableLeft)newX = drawableLeft;
                // With ratio 1, cropRect (100, 100, 300, 300) and x = 50, y becomes 300 - (300 -
                // 50) = 50; if drawableTop is 80, y is raised to 80 and x recomputed to 300 - 220
                // = 80.
                if(ratio != -1)
                {
                    newY = cropRect.bottom-ratio*(cropRect.right - newX);
                }
                if(newY < drawableTop)
                {
                    newY = drawableTop;
                    if(ratio != -1)newX = cropRect.right - (cropRect.bottom - newY) / ratio;
                }
                tempRect.set(newX, newY, cropRect.right, cropRect.bottom);
            }
            break;
            case 1:
                // top-right
            {
                float newX = x;
                float newY = y;
                if(ratio != -1)
                {
                    newY = cropRect.bottom - ratio * (newX - cropRect.left);
                }
                if(newX > drawableRight)newX = drawableRight;
                if(newY < drawableTop)newY = drawableTop;
                tempRect.set(cropRect.left, newY, newX, cropRect.bottom);
            }
            break;
            case 2:
                // bottom-right
            {
                float newX = x;
                float newY = y;
                if(ratio != -1)
                {
                    newY = ratio * (newX - cropRect.left) + cropRect.top;
                }
                if(newX > drawableRight)newX = drawableRight;
                if(newY > drawableBottom)newY = drawableBottom;
                tempRect.set(cropRect.left, cropRect.top, newX, newY);
            }
            break;
            case 3:
                // bottom-left
            {
                float newX = x;
                float newY = y;
                if(ratio != -1)
                {
                    newY = ratio*(cropRect.right-newX) + cropRect.top;
                }
                if(newX < drawableLeft)newX = drawableLeft;
                if(newY > drawableBottom)newY= drawableBottom;
                tempRect.set(newX, cropRect.top, cropRect.right, newY);
            }
            break;
            case 4:
            {
                // Offsets by the change since the last event, then shifts back inside the bounds
                // by whole pixels: a left of -12 with drawableLeft 0 moves right by 12.
                float dx = x - touchDownX;
                float dy = y - touchDownY;
                tempRect.offset(dx, dy);

                int dxOffset = 0;
                if (tempRect.left < drawableLeft) {
                    dxOffset = (int) (drawableLeft - tempRect.left);
                } else if (tempRect.right > drawableRight) {
                    dxOffset = (int) (drawableRight - tempRect.right);
                }

                int dyOffset = 0;
                if (tempRect.top < drawableTop) {
                    dyOffset = (int) (drawableTop - tempRect.top);
                } else if (tempRect.bottom > drawableBottom) {
                    dyOffset = (int) (drawableBottom - tempRect.bottom);
                }

                // 无法移动超过图片可视区域之外
                tempRect.offset(dxOffset, dyOffset);
                cropRect.set(tempRect);
                refreshPoints();
                postInvalidate();
                // Returns before the size check, since a move keeps the size.
                return; // 提前结束
            }
            default:
                break;
        }
        // Each axis is accepted separately: with minSize 100, a candidate 80 wide and 150 tall
        // updates only the top and bottom edges.
        boolean setWidth = false;
        boolean setHeight = false;

        // size check
        if (tempRect.height() >= minSize) {
            setHeight = true;
        }
        if (tempRect.width() >= minSize) {
            setWidth = true;
        }

        cropRect.set(setWidth ? tempRect.left : cropRect.left, setHeight ? tempRect.top : cropRect.top,
                setWidth ? tempRect.right : cropRect.right,
                setHeight ? tempRect.bottom : cropRect.bottom);

        if (setWidth || setHeight) {
            refreshPoints();
            postInvalidate();
        }
    }
}
