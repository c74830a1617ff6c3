package in.srain.cube.image;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// Stand-in for cube-sdk's ImageTask: one image load; its file cache key names the downloaded file
// in the disk cache folder.
public class ImageTask {
    private String mOriginUrl;
    private ImageLoadRequest mRequest;

    public void setOriginUrl(String url) {
        mOriginUrl = url;
    }

    public void renewForRequest(ImageLoadRequest request) {
        mRequest = request;
    }

    /** MD5 hex of the request address (or the origin address without a request). */
    public String getFileCacheKey() {
        String url = mRequest != null ? mRequest.getUrl() : mOriginUrl;
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
