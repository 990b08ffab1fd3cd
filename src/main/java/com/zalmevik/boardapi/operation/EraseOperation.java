/*
 * Models a timed eraser stroke. The constructor sizes a rectangular erase area and a scaled cursor
 * image from the touch's major axis, and claims a free entry in a class-wide slot table. Each
 * update extends the path, unions interpolated boxes into the region and moves the image. When
 * status is WAIT, finish schedules a 100 ms delayed stop that frees the slot, recycles the bitmap
 * and reports the id; in any other status it rewinds the path at once.
 */
package com.zalmevik.boardapi.operation;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalmevik.boardapi.paint.HSPath;
import com.zalmevik.boardapi.paint.OperationManager;
import com.zalmevik.boardapi.paint.PaintElement;
import com.zalmevik.boardapi.paint.SerializablePointF;
import com.zalmevik.boardapi.paint.TouchPoint;
import com.zalmevik.boardapi.util.Constant;

import java.util.ArrayList;
import java.util.List;

public final class EraseOperation extends EmptyOperation {

    /**
     * Shared by all instances; -1 marks a free slot and 0 a taken one, so at most 32 erasers hold
     * distinct slots at once.
     */
    private static int[] usedSlots = new int[] { -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1 };
    private Constant.OpertationType type = Constant.OpertationType.GERA;
    public int id = -1;
    private int slot = 0;
    private Constant.EraserStatus status = Constant.EraserStatus.NONE;

    public int radius;
    public HSPath path;
    public Region region;

    private PaintElement image = null;
    private OperationManager.OperationIdListener callback;

    DelayHandler handler = new DelayHandler();

    public EraseOperation(TouchPoint event, int id, OperationManager.OperationIdListener l,Bitmap bitmap) {

        path = new HSPath(event);

        // Size is touchMajor times 1.5, with an extra 1920/1080 factor when orientation is not
        // exactly 0 (Float.compare treats -0.0 as nonzero). touchMajor 80 gives 120 upright or 213
        // otherwise. The result is clamped to 100..300.
        int major = 0;
        int flag = Float.compare(0,event.orientation);
        if(flag == 0){
            major = (int)(event.touchMajor * 1.5);
        }else {
            major = (int)(event.touchMajor * 1920f / 1080f * 1.5);
        }
        if (major > 300) {
            major = 300;
        }else if (major < 100){
            major = 100;
        }

        // The initial region is a box about radius/1.55 wide and radius tall, centered on the
        // touch; with major 120 it spans about 77 by 120 px.
        float cx = event.x - major / 3.1f;
        float cy = event.y - (float) (major / 2);
        region = new Region((int)cx,(int)cy,(int)(event.x + major/3.1f),(int)(event.y + major/2));

        this.radius = major;
        this.id = id;

        // If every slot is taken, the loop claims none and slot stays 0.
        for (int i = 0; i < 32; i++) {
            if (usedSlots[i] == -1) {
                usedSlots[i] = 0;
                slot = i;
                break;
            }
        }

        float w = major/1.55f;
        // The cursor bitmap is scaled to the erase box's width and height and placed at its
        // top-left corner.
        Bitmap b = Bitmap.createScaledBitmap(bitmap,(int)w,major,false);
        cx = event.x - major/3.1f;
        cy = event.y - (float)(major/2);
        image = new PaintElement(b,cx, cy);
        this.callback = l;
    }

    /**
     * Halves the gap from s toward e until it is at most radius/1.55, doubling num each time. It
     * then stamps num boxes evenly from e toward s, skipping e and ending at s. With radius 155
     * and a 350 px gap the limit is 100 and num becomes 4, so a 100 by 154 px box falls every 87.5
     * px.
     */
    private static void addInterpolatedRegions(SerializablePointF s, SerializablePointF e, Region r, int radius){

        float x = s.x;
        float y = s.y;
        int num = 1;
        while(Math.sqrt(Math.pow(x - e.x, 2) + Math.pow(y - e.y, 2)) > radius/1.55f){
            x = (x + e.x) / 2f;
            y = (y + e.y) / 2f;
            num *= 2;
        }
        List<PointF> list = new ArrayList<>();
        for(int i = 1; i <= num; i++){
            PointF p = new PointF();
            p.x = (e.x + i*1.0f/num*(s.x - e.x));
            p.y = (e.y + i*1.0f/num*(s.y - e.y));
            list.add(p);
        }

        Region region1 = new Region();
        for (int i = 0; i < list.size(); i++) {
            Region r1 = new Region();
            r1.set((int)(list.get(i).x - radius/3.1f),(int)list.get(i).y - radius/2,(int)(radius/3.1f) + (int)list.get(i).x,radius/2 + (int)list.get(i).y);
            region1.op(r1, Region.Op.UNION);
        }
        r.op(region1,Region.Op.UNION);
    }

    @Override
    public Constant.OpertationType getType() {
        return this.type;
    }

    /**
     * Removing message 0 before posting leaves only the latest finish pending; any other status
     * cancels the pending stop and rewinds the path at the event point immediately.
     */
    @Override
    public void finish(TouchPoint event) {
        Log.i("gesturetest","........stop..........."+status);
        if(this.status == Constant.EraserStatus.WAIT){
            android.os.Message message = new android.os.Message();
            message.obj = event;
            message.what = 0;
            handler.removeMessages(0);
            handler.sendMessageDelayed(message, 100);
        }else {
            handler.removeMessages(0);
            if(this.path != null){
                this.path.rewind(event.x, event.y);
            }
        }
    }
    @Override
    public void setStatus(Constant.EraserStatus status) {
        this.status = status;
    }

    @Override
    public void release() {
        image = null;
    }

    @Override
    public boolean update(TouchPoint event) {
        if(this.path != null ){

            SerializablePointF last = this.path.getPointFs().get(path.getPointFs().size() - 1);
            float x1 = last.x;
            float y1 = last.y;
            float dx = Math.abs(event.x - x1);
            float dy = Math.abs(event.y - y1);
            if (dx >= 3 || dy >= 3) {
                float cx = (event.x + x1)/2;
                float cy = (event.y + y1)/2;
                path.quadTo(x1, y1, cx, cy);
                path.addPointF(event.x, event.y);

                Region r = new Region();
                addInterpolatedRegions(new SerializablePointF(event.x, event.y), last, r, radius);

                this.region.op(r,Region.Op.UNION);
                float cx2 = event.x - radius/3.1f;
                float cy2 = event.y - (float)(radius/2);
                if(image != null){
                    image.x = cx2;
                    image.y = cy2;
                }
                return false;
            } else{
                return false;
            }
        }else {
            return false;
        }
    }

    final class DelayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                TouchPoint event = (TouchPoint) msg.obj;
                status = Constant.EraserStatus.STOP;
                if(path != null){
                    path.rewind(event.x, event.y);
                }
                // Frees the slot for a later eraser; the try absorbs the NullPointerException
                // raised when release() has already cleared image.
                usedSlots[slot] = -1;
                try{
                    image.bitmap.recycle();
                }catch (Exception e){
                }
                image = null;
                // Reached only from the delayed stop, not directly from finish.
                if (callback != null) {
                    callback.onOperationId(id);
                }
            }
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
    public SerializablePointF getLastPoint() {
        if(this.path.getPointFs().size() > 0){
            return path.getPointF(path.getPointFs().size() - 1);
        }else {
            return null;
        }
    }

    @Override
    public boolean isEraser() {
        return true;
    }

    @Override
    public Constant.EraserStatus getStatus() {
        return this.status;
    }

    @Override
    public PaintElement getImage() {
        return this.image;
    }
}
