/*
 * Loads images into ImageViews through Glide from a URL string, a resource id or a file, and crops
 * a bitmap into a circle by hand. The public URL overloads all end in the private seven-argument
 * load, which takes separate placeholder and error drawables. The resource, file and listener
 * variants build their own requests. Every loader returns without doing anything when a required
 * argument is null or the Context is an Activity that is finishing. Boolean flags choose whether
 * disk caching is turned off and whether CircleTransform is applied.
 */
package com.zalmevik.conference.img;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ImgUtil {

    /**
     * The same drawable serves as placeholder and error image, and the caching flag is false, so
     * Glide's default disk cache strategy stays in use.
     */
    public static void loadCircle(Context context, String imageUrl, ImageView imageView, int res) {
        load(context, imageUrl, imageView, res, false, true);
    }

    /**
     * Lets the error drawable differ from the placeholder by calling the private load directly.
     */
    public static void loadCircle(Context context, String imageUrl, ImageView imageView, int res, int errorres) {
        load(context, imageUrl, imageView, res, errorres, false, true);
    }

    public static void loadCircle(Context context, int imgRes, ImageView imageView, int res) {
        load(context, imgRes, imageView, res, false, true);
    }

    /**
     * Attaches the listener with the caching flag false and no circle crop.
     */
    public static void loadCallback(Context context, String imageUrl, ImageView imageView, int res, RequestListener<Drawable> listener) {
        loadCallback(context, imageUrl, imageView, res, false, listener);
    }

    public static void load(Context context, String imageUrl, ImageView imageView, int res) {
        load(context, imageUrl, imageView, res, false, false);
    }

    /**
     * Passes true for the flag that sets DiskCacheStrategy.NONE, so the image is neither read from
     * nor written to Glide's disk cache; the memory cache is left as it is.
     */
    public static void loadWithOutCache(Context context, String imageUrl, ImageView imageView, int res) {
        load(context, imageUrl, imageView, res, true, false);
    }

    /**
     * Uses res for both the placeholder and the error drawable.
     */
    public static void load(Context context, String imageUrl, ImageView imageView, int res, boolean isCache, boolean isCircle) {
        load(context, imageUrl, imageView, res, res, isCache, isCircle);
    }


    private static void load(Context context, String imageUrl, ImageView imageView, int res, int errorres, boolean caching, boolean isCircle) {
        // A null URL returns here, before toLowerCase would throw.
        if (context == null || imageUrl == null || imageView == null) {
            return;
        }

        // Skipping a finishing Activity keeps Glide from starting a request bound to a screen that
        // is closing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        RequestBuilder requestBuilder;

        // The extension test ignores case, so "a/B.GIF" goes through asGif. A URL with text after
        // .gif, such as a query string, does not match and loads as a plain drawable.
        String lowerUrl = imageUrl.toLowerCase();
        if (lowerUrl.endsWith(".gif")) {
            requestBuilder = Glide.with(context).asGif().load(Uri.parse(imageUrl));
        } else {
            requestBuilder = Glide.with(context).load(Uri.parse(imageUrl));
        }

        // True here means no disk caching; false leaves Glide's default strategy.
        if (caching) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        if (isCircle) {
            requestOptions.transform(new CircleTransform());
        }

        // Options are applied after the builder is chosen, so the GIF path and the plain path
        // share them.
        requestOptions.placeholder(res).error(errorres);
        requestBuilder.apply(requestOptions).into(imageView);

    }

    public static void load(Context context, int imageResId, ImageView imageView, int res, boolean caching, boolean isCircle) {
        if (context == null || imageView == null) {
            return;
        }


        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        // The resource id is not checked; Glide receives it as given.
        RequestBuilder<Drawable> builder = Glide.with(context).load(imageResId);

        RequestOptions requestOptions = new RequestOptions();

        if (caching) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        if (isCircle) {
            requestOptions.transform(new CircleTransform());
        }

        // Unlike the URL path, placeholder and error are always the same drawable here.
        requestOptions.placeholder(res).error(res);
        builder.apply(requestOptions).into(imageView);

    }


    public static void loadFile(Context context, File file, ImageView imageView, int res) {
        if (context == null || file == null || imageView == null) {
            return;
        }

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        // Files get no circle crop and no caching option.
        Glide.with(context).load(file).placeholder(res).error(res).into(imageView);
    }

    public static void loadCallback(Context context, String imageUrl, ImageView imageView, int res, boolean caching, RequestListener<Drawable> requestListener) {
        if (context == null || imageView == null || imageUrl == null) {
            return;
        }

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        // The builder is a raw type, so each chained option call below has its result cast back to
        // RequestBuilder.
        RequestBuilder builder = Glide.with(context).load(Uri.parse(imageUrl));
        if (caching) {
            builder = (RequestBuilder) builder.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        // The listener hears about success or failure before Glide sets the drawable, and its
        // return value decides whether Glide still sets it.
        builder = ((RequestBuilder) ((RequestBuilder) builder.placeholder(res)).error(res)).listener(requestListener);

        builder.into(imageView);
    }

    /**
     * Crops to the largest square and masks it to a circle: a filled circle is drawn first, then
     * the bitmap is drawn over it with SRC_IN so only pixels inside the circle stay. Landscape
     * input is cropped from the centre: for 300x200, clip is 50, src is (50,0,250,200) and the
     * output is 200x200 with radius 100. Portrait or square input keeps the top square: 200x300
     * gives src (0,0,200,200).
     */
    public static Bitmap getRoundBitmap(Bitmap bitmap) {
        float roundPx;
        float left, top, right, bottom, dstLeft, dstTop, dstRight, dstBottom;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (width <= height) {
            roundPx = width;
            left = 0;
            top = 0;
            right = width;
            bottom = width;
            height = width;
            dstLeft = 0;
            dstTop = 0;
            dstRight = roundPx;
            dstBottom = roundPx;
        } else {
            roundPx = height;
            float clip = (width - height) / 2.0f;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dstLeft = 0;
            dstTop = 0;
            dstRight = roundPx;
            dstBottom = roundPx;
        }

        final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dstLeft, (int) dstTop, (int) dstRight, (int) dstBottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // Starts from a fully transparent canvas, so the corners outside the circle keep alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // corner radius of half the side turns the square into a circle
        canvas.drawRoundRect(rectF, roundPx / 2.0f, roundPx / 2.0f, paint);

        // SRC_IN draws the source only where the circle already has alpha, so the circle acts as
        // the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }


}
