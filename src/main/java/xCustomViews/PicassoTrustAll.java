package xCustomViews;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import utils.AppException;

/**
 * A Picasso whose downloader accepts every certificate and host name (the image
 * server may use a self-signed certificate).
 */
public class PicassoTrustAll {

    private static Picasso mInstance = null;

    private PicassoTrustAll() {
    }

    public static synchronized Picasso getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttp3Downloader(getTrustAllClient()))
                    .build();
        }
        return mInstance;
    }

    private static OkHttpClient getTrustAllClient() {
        try {
            X509TrustManager trustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .hostnameVerifier((hostname, session) -> true)
                    .build();
        } catch (Exception ex) {
            AppException.Print(ex);
        }
        return new OkHttpClient();
    }
}
