// Replacement for the maker's utility library class tonpeUtils.JtangImageHelper: loads images through Picasso.
// "drawable://<resId>" shows that resource; an empty url shows the default image (or nothing).
package tonpeUtils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class JtangImageHelper {
    private static final JtangImageHelper INSTANCE = new JtangImageHelper();
    private static final String DRAWABLE = "drawable://";
    private static final int THUMBNAIL_SIZE = 200;
    private Context mContext;

    public static JtangImageHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void loadImageWithUrl(String url, ImageView view) {
        load(url, view, 0, false);
    }

    public void loadImageWithUrlAndDefaultImage(String url, ImageView view, int defaultRes) {
        load(url, view, defaultRes, false);
    }

    public void loadImageWithUrlAndDefaultImageThumbnail(String url, ImageView view, int defaultRes) {
        load(url, view, defaultRes, true);
    }

    private void load(String url, ImageView view, int defaultRes, boolean thumbnail) {
        Picasso picasso = Picasso.with(mContext);
        if (TextUtils.isEmpty(url) || url.startsWith(DRAWABLE)) {
            picasso.cancelRequest(view);
            int res = TextUtils.isEmpty(url) ? defaultRes : Integer.parseInt(url.substring(DRAWABLE.length()));
            if (res != 0) {
                view.setImageResource(res);
            } else {
                view.setImageDrawable(null);
            }
            return;
        }
        RequestCreator request = picasso.load(url);
        if (defaultRes != 0) {
            request.placeholder(defaultRes).error(defaultRes);
        }
        if (thumbnail) {
            request.resize(THUMBNAIL_SIZE, THUMBNAIL_SIZE).centerInside().onlyScaleDown();
        }
        request.into(view);
    }
}
