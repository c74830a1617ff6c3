package in.srain.cube.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// Stand-in for cube-sdk's CubeImageView: an ImageView that an ImageLoader fills from an address.
public class CubeImageView extends ImageView {
    ImageTask mTask;

    public CubeImageView(Context context) {
        super(context);
    }

    public CubeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(ImageLoader imageLoader, String url) {
        imageLoader.load(this, url);
    }
}
