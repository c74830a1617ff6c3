package in.srain.cube.image.impl;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageTask;
import in.srain.cube.image.iface.ImageLoadHandler;

// Stand-in for cube-sdk's DefaultImageLoadHandler: clears the view while loading, then shows the
// image, or the error resource/colour on failure.
public class DefaultImageLoadHandler implements ImageLoadHandler {
    private final Context mContext;
    private int mErrorRes;
    private Integer mErrorColor;

    public DefaultImageLoadHandler(Context context) {
        mContext = context;
    }

    public void setErrorResources(int resId) {
        mErrorRes = resId;
    }

    public void setErrorColorDrawable(int color) {
        mErrorColor = color;
    }

    @Override
    public void onLoading(ImageTask imageTask, CubeImageView imageView) {
        // Shows nothing while loading; this stub has no loading image or fade-in setting, both of
        // which the library's handler offers.
        if (imageView != null) imageView.setImageDrawable(null);
    }

    @Override
    public void onLoadFinish(ImageTask imageTask, CubeImageView imageView, BitmapDrawable drawable) {
        if (imageView != null && drawable != null) imageView.setImageDrawable(drawable);
    }

    @Override
    public void onLoadError(ImageTask imageTask, CubeImageView imageView, int errorCode) {
        if (imageView == null) return;
        if (mErrorRes != 0) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(mErrorRes));
        } else if (mErrorColor != null) {
            imageView.setImageDrawable(new ColorDrawable(mErrorColor));
        }
    }
}
