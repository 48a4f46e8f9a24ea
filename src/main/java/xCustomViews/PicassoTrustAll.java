package xCustomViews;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

/**
 * The app's one Picasso, built from a context; its OkHttp downloader checks server certificates and
 * host names as usual.
 */
public class PicassoTrustAll {

    private static Picasso mInstance = null;

    private PicassoTrustAll() {
    }

    /**
     * synchronized so only one instance is ever built. The first caller's application context is
     * kept, and later contexts are ignored.
     */
    public static synchronized Picasso getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttp3Downloader(new OkHttpClient()))
                    .build();
        }
        return mInstance;
    }
}
