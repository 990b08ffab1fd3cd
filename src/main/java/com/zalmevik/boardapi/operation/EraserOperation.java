/*
 * Models a continuous eraser stroke whose region starts empty, with an unscaled cursor image
 * offset by the given radius. Each update that moves at least 3 px extends the path, unions
 * fixed-size boxes interpolated between the previous and current point into the region, and moves
 * the image with the finger. finish rewinds the path at the event point. release rewinds it at the
 * start point and drops the image.
 */
package com.zalmevik.boardapi.operation;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Region;

import com.zalmevik.boardapi.paint.HSPath;
import com.zalmevik.boardapi.paint.PaintElement;
import com.zalmevik.boardapi.paint.SerializablePointF;
import com.zalmevik.boardapi.paint.TouchPoint;
import com.zalmevik.boardapi.util.Constant;

import java.util.ArrayList;
import java.util.List;

public final class EraserOperation extends EmptyOperation{
    private Constant.OpertationType type = Constant.OpertationType.ERA;
    private int id = -1;
    private int radius = -1;
    private PaintElement image = null;
    private HSPath path;
    private Region region;
    /**
     * Starting touch point, kept so release can rewind the path there.
     */
    float lastX,lastY;

    public EraserOperation(TouchPoint event,int id, int r, Bitmap bitmap) {

        path = new HSPath(event);
        region = new Region();
        this.lastX = event.x;
        this.lastY = event.y;
        this.id = id;
        this.radius = r;

        // The image's top-left sits radius/3.1 left of and radius/2 (integer division) above the
        // touch, the same offset update applies later; radius 155 gives 50 and 77 px.
        float cx = event.x - r / 3.1f;
        float cy = event.y - (float)(r / 2);
        image = new PaintElement(bitmap, cx, cy);
    }
    @Override
    public Constant.OpertationType getType() {
        return type;
    }

    @Override public void finish(TouchPoint event) {
        if(path != null){
            path.rewind(event.x,event.y);
        }
    }

    @Override
    public void release() {
        if(path != null){
            path.rewind(lastX,lastY);
        }
        image = null;
    }

    /**
     * Moves under 3 px on both axes leave the path and region unchanged; every branch returns
     * false.
     */
    @Override public boolean update(TouchPoint event) {
        if(path != null){
            SerializablePointF last = path.getPointF(path.getPointFs().size() - 1);
            float x1 = last.x;
            float y1 = last.y;
            float dx = Math.abs(event.x - x1);
            float dy = Math.abs(event.y - y1);
            if (dx >= 3 || dy >= 3) {
                float cx = (event.x + x1)/2;
                float cy = (event.y + y1)/2;
                path.quadTo(x1, y1, cx, cy);
                path.addPointF(event.x, event.y);

                // 在上一点与当前点之间插值，按固定大小的矩形并入擦除区域
                float x = event.x;
                float y = event.y;
                int num = 1;
                // Halves the step until it is within both radius/1.55 and the 50 px stamp width, so
                // num is a power of two. With radius 155 the limit is 50, and a 350 px move gives
                // num 8, which means a stamp every 43.75 px.
                while(Math.sqrt(Math.pow(x - last.x, 2) + Math.pow(y - last.y, 2)) > Math.min(radius/1.55f, 50f)){
                    x = (x + last.x) / 2f;
                    y = (y + last.y) / 2f;
                    num *= 2;
                }
                List<PointF> list = new ArrayList<>();
                // t runs from 1/num to 1, so the previous point gets no box here and the current
                // point always does.
                for(int i = 1; i <= num; i++){
                    PointF p = new PointF();
                    float t = (float) i / num;
                    p.x = (event.x - last.x) * t + last.x;
                    p.y = t * (event.y - last.y) + last.y;
                    list.add(p);
                }
                Region r = new Region();
                for (int i = 0; i < list.size(); i++) {
                    Region r1 = new Region();
                    // Each box is 50 by 72 px whatever the radius, so radius affects only the step
                    // limit and the image offset.
                    r1.set((int)list.get(i).x - 25,(int)list.get(i).y - 36,(int)list.get(i).x + 25,(int)list.get(i).y + 36);
                    r.op(r1, Region.Op.UNION);
                }

                this.region.op(r, Region.Op.UNION);
                float cx2 = event.x - radius / 3.1f;
                float cy2 = event.y - (float)(radius / 2);
                if(image != null){
                    image.x = cx2;
                    image.y = cy2;
                }
                return false;
            } else {
                return false;
            }
        }else {
            return false;
        }
    }

    @Override
    public Region getRegion() {
        return this.region;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public boolean isEraser() {
        return true;
    }

    @Override
    public PaintElement getImage() {
        return this.image;
    }
}
