/*
 * Rounds a WebView's corners by painting a CLEAR transfer mode over everything outside a rounded
 * rectangle after the page has drawn. onSizeChanged stores the size and reads the corner radius
 * from a dimension resource, and onDraw builds the path from those fields. Before the first size
 * change, width, height and radius are all zero.
 */
package com.zaldetra.funnysdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.zaldetra.funnysdk.R;

/*
 * 类名称: FunnyRoundedWebView
 * 描述：圆角WebView
 */
public class FunnyRoundedWebView extends WebView {
    private final Path path = new Path();
    private final Paint paint = new Paint();
    private final RectF rectF = new RectF();
    private int radius;
    private int width;
    private int height;
    private Context context;

    // 构造函数
    public FunnyRoundedWebView(Context context) {
        super(context);
        initialize(context);
    }

    // 构造函数
    public FunnyRoundedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    // 构造函数
    public FunnyRoundedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    // 私有初始化配置Paint
    private Paint createPorterDuffClearPaint() {
        // The one shared paint field is set up again on each draw and returned, so no new Paint is
        // allocated per frame.
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return paint;
    }

    // 初始化属性
    private void initialize(Context context) {
        // The context is kept only for the resource lookup in onSizeChanged.
        this.context = context;
    }

    // 绘制圆角
    @Override
    protected void onDraw(Canvas canvas) {
        // The page is drawn first so that the clearing below lands on top of it.
        super.onDraw(canvas);

        path.reset();
        // INVERSE_WINDING fills everything outside the rounded rectangle, so only the area beyond
        // the corners is cleared.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        // The canvas is offset by the scroll position during drawing, so adding getScrollY keeps
        // the rectangle on the visible area. For example, scrolled 300 with height 800, it spans y
        // 300 to 1100.
        rectF.set(0, getScrollY(), width, getScrollY() + height);
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        canvas.drawPath(path, createPorterDuffClearPaint());
    }


    // 监听尺寸改变
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // getDimension returns pixels as a float, truncated here, and the radius is read again on
        // every size change.
        radius = (int) context.getResources().getDimension(R.dimen.login_webview_corner);
    }
}
