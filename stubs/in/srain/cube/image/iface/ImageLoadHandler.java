package in.srain.cube.image.iface;

import android.graphics.drawable.BitmapDrawable;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageTask;

// Stand-in for cube-sdk's ImageLoadHandler: the callbacks of an image load, on the main thread.
public interface ImageLoadHandler {
    void onLoading(ImageTask imageTask, CubeImageView imageView);

    void onLoadFinish(ImageTask imageTask, CubeImageView imageView, BitmapDrawable drawable);

    void onLoadError(ImageTask imageTask, CubeImageView imageView, int errorCode);
}
