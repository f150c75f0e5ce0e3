/*
 * Draws a horizontal dark-gray dashed line along the top edge of the view. The line is fixed to
 * the width the view has on its first draw.
 */
package com.sg.drareto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 
 * 类名称：MyDashedLineView.
 * 类描述： 虚线效果的View
 */
public class MyDashedLineView extends View{

    private PathEffect effects;
    private Path path;
    private Paint paint = new Paint();
    // 判断是否获取了控件宽度
    private boolean isGetWidth = false;
 
    public MyDashedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        path = new Path();
        // Dashes are 5 pixels on and 5 off, starting 1 pixel into the pattern.
        effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
        path.moveTo(0, 0);
        paint.setPathEffect(effects);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isGetWidth) {
            isGetWidth = true;
            // The line end is added only on the first draw, so the path is not extended again on
            // redraws. A later width change does not move it.
            path.lineTo(getWidth(), 0);
        }
        canvas.drawPath(path, paint);
    }

}
