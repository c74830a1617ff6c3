package in.srain.cube.image;

// Stand-in for cube-sdk's ImageLoadRequest: the address (and wanted size) of one image load.
public class ImageLoadRequest {
    private final String mUrl;

    public ImageLoadRequest(String url, int specifiedWidth, int specifiedHeight, int index, Object imageReuseInfo) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
