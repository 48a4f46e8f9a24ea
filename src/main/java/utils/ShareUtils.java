/*
 * execute assembles one ACTION_SEND intent: the title and link always go as text, and the image
 * goes along only when saveImage writes the ImageView's bitmap to a cached PNG and gets a content
 * URI for it; otherwise the share is plain text. The intent is first aimed at the chosen app's
 * package, with the system chooser as fallback. Every failure is logged, so a failed share shows
 * nothing.
 */
package utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shares the image shown in an ImageView with a title and a link, to the chosen app when it is
 * installed, else through the system chooser. The image goes through the FileProvider
 * "<package>.fileprovider" (res/xml/file_paths.xml: the cache folder "share").
 */
public class ShareUtils {

    public enum ShareChooser {
        WHATSAPP("com.whatsapp"),
        FACEBOOK("com.facebook.katana"),
        INSTAGRAM("com.instagram.android"),
        LINKEDIN("com.linkedin.android"),
        PRINTESERT("com.pinterest"),
        TWITEER("com.twitter.android");

        public final String packageName;

        ShareChooser(String packageName) {
            this.packageName = packageName;
        }
    }

    private final String title;
    private final String postURL;
    private final String imagePath;
    private final ShareChooser chooser;
    private final ImageView imageView;

    public ShareUtils(String title, String postURL, String imagePath, ShareChooser chooser, ImageView imageView) {
        this.title = title;
        this.postURL = postURL;
        this.imagePath = imagePath;
        this.chooser = chooser;
        this.imageView = imageView;
    }

    public void execute() {
        try {
            Context context = imageView.getContext();
            Intent intent = new Intent(Intent.ACTION_SEND);
            // E.g. title "Join" and a link give "Join" with the link on the next line.
            intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + postURL);
            Uri imageUri = saveImage(context);
            if (imageUri != null) {
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // Lets the receiving app read the FileProvider URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            try {
                // Only a copy gets the package, so the fallback hands the chooser the unrestricted
                // intent and every matching app can be listed.
                context.startActivity(new Intent(intent).setPackage(chooser.packageName));
            } catch (ActivityNotFoundException e) {
                // Thrown when no activity of that package takes the intent, e.g. the app is not
                // installed.
                context.startActivity(Intent.createChooser(intent, "Share via"));
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    private Uri saveImage(Context context) {
        try {
            Drawable drawable = imageView.getDrawable();
            // Only bitmap drawables can be written; a missing or other drawable gives null and a
            // text-only share.
            if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null)
                return null;
            File dir = new File(context.getCacheDir(), "share");
            if (!dir.exists() && !dir.mkdirs())
                return null;
            // The name comes from imagePath's hash, so sharing the same path overwrites the same
            // file; a null path hashes the string "null".
            File file = new File(dir, "refer_" + Math.abs(String.valueOf(imagePath).hashCode()) + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // A file outside the provider's configured paths makes getUriForFile throw, and the
            // catch then returns null.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            AppException.Print(e);
        }
        return null;
    }
}
