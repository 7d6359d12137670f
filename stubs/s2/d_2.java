package s2;

import android.content.Context;
import android.widget.ImageView;

import coil.Coil;
import coil.request.ImageRequest;

/**
 * Stand-in for an image loader kept under an obfuscated name: B(context) starts a request, p(url)
 * names the image, i1(view) loads it into the view. It hands on to Coil.
 */
public class d_2 {
    private final Context context;
    private String url;

    private d_2(Context context) {
        this.context = context;
    }

    public static d_2 B(Context context) {
        return new d_2(context);
    }

    public d_2 p(String url) {
        this.url = url;
        return this;
    }

    public void i1(ImageView view) {
        Coil.imageLoader(context).enqueue(new ImageRequest.Builder(context).data(url).target(view).build());
    }
}
