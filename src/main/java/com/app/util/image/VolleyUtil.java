/*
 * Builds Volley ImageLoader listeners that put a loaded bitmap onto any View: as the image of an
 * ImageView, or as the background of any other view. The overloads only fill in defaults before
 * delegating to the four-argument Bitmap version. Transition defaults to on, placeholder and error
 * images default to none, and resource ids are decoded to bitmaps first. The returned listener
 * skips a result whose request URL differs from a String tag on the view. It fades in bitmaps that
 * were not delivered immediately from cache. isEquals is the null-safe comparison used for that
 * tag check.
 */
package com.app.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.app.BaseApplication;
import com.app.util.string.StringUtils;

/**
 * Covers View.setBackgroundDrawable and the resource-less BitmapDrawable(Bitmap) constructor used
 * in setImage.
 */
@SuppressWarnings("deprecation")
public class VolleyUtil {

    /**
     * No placeholder and no error image, so a null bitmap or a failed load leaves the view
     * unchanged; the fade is on.
     */
    public static ImageLoader.ImageListener getImageListener(final View view) {
        return getImageListener(view, null, null, true);

    }

    public static ImageLoader.ImageListener getImageListener(final View view, boolean isTransition) {
        return getImageListener(view, null, null, isTransition);

    }

    public static ImageLoader.ImageListener getImageListener(final View view, final int defaultImageResId,
            final int errorImageResId) {
        return getImageListener(view, defaultImageResId, errorImageResId, true);
    }

    /**
     * Both resources are decoded through the application context on the calling thread when the
     * listener is built, not when the response arrives.
     */
    public static ImageLoader.ImageListener getImageListener(final View view, final int defaultImageResId,
            final int errorImageResId, boolean isTransition) {
        final Context context = BaseApplication.getInstance();
        return getImageListener(view, BitmapFactory.decodeResource(context.getResources(),
                defaultImageResId), BitmapFactory.decodeResource(context.getResources(), errorImageResId), isTransition);
    }

    public static ImageLoader.ImageListener getImageListener(final View view, final Bitmap defaultImage,
            final Bitmap errorImage) {
        return getImageListener(view, defaultImage, errorImage, true);
    }

    public static ImageLoader.ImageListener getImageListener(final View view, final Bitmap defaultImage,
            final Bitmap errorImage, final boolean isTransition) {

        // Holds no state of its own; the view, images and flag are captured from the enclosing
        // call, so one listener serves one view.
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImage != null) {
                    setImage(view, errorImage);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                // Volley's ImageLoader can call onResponse first with a null bitmap while the
                // network fetch is pending; that call lands here and shows the default image, if
                // any.
                if (bitmap != null) {
                    // A non-empty String tag marks which URL the view now expects. A view recycled
                    // for another URL tags itself anew, so a late response for the old URL fails
                    // the equality check and is dropped.
                    String imageUrlTag = (String) view.getTag();
                    if (!StringUtils.isEmpty(imageUrlTag)) {
                        if (isEquals(imageUrlTag, response.getRequestUrl())) {
                            // isImmediate is true when the bitmap came straight from cache during
                            // the request, so only slower deliveries get the fade.
                            if (!isImmediate && isTransition) {
                                setTransition(view, bitmap);
                            } else {
                                setImage(view, bitmap);
                            }
                        }
                    } else {
                        if (!isImmediate && isTransition) {
                            setTransition(view, bitmap);
                        } else {
                            setImage(view, bitmap);
                        }
                    }
                } else if (defaultImage != null) {
                    setImage(view, defaultImage);
                }

            }

            // Non-ImageView views get the bitmap as a filtered background drawable instead of
            // content.
            private void setImage(View view, Bitmap bmp) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(bmp);
                } else {
                    BitmapDrawable drawable = new BitmapDrawable(bmp);
                    drawable.setFilterBitmap(true);
                    view.setBackgroundDrawable(drawable);
                }

            }

            // Cross-fades from whatever the view shows now to the new bitmap. If setup throws, the
            // bitmap is set directly instead.
            private void setTransition(View view, Bitmap bmp) {
                TransitionDrawable td = null;
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    try {
                        // TransitionDrawable needs two layers, so an empty ColorDrawable stands in
                        // when the view has no current drawable.
                        td = new TransitionDrawable(new Drawable[]{
                                imageView.getDrawable() != null ? imageView.getDrawable() : new ColorDrawable(),
                                new BitmapDrawable(view.getResources(), bmp)});
                        td.setFilterBitmap(true);
                        imageView.setImageDrawable(td);
                    } catch (Exception e) {
                        imageView.setImageBitmap(bmp);
                    }

                } else {
                    try {
                        td = new TransitionDrawable(new Drawable[]{
                                view.getBackground() != null ? view.getBackground() : new ColorDrawable(),
                                new BitmapDrawable(view.getResources(), bmp)});
                        td.setFilterBitmap(true);
                        view.setBackgroundDrawable(td);
                    } catch (Exception e) {
                        view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bmp));
                    }
                }
                if (td != null) {
                    // Runs the fade from the first layer to the bitmap over 500 ms.
                    td.startTransition(500);
                }

            }
        };
    }

    /**
     * Null-safe equality: two nulls are equal, and a null against a non-null is not. For example,
     * isEquals("a", "a") is true and isEquals(null, "a") is false.
     */
    public static boolean isEquals(Object actual, Object expected) {
        return actual == expected || (actual == null ? expected == null : actual.equals(expected));
    }

}
