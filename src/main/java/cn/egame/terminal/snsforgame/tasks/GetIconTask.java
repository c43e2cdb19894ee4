/*
 * Loads one bitmap off the UI thread and sets it on an ImageView. A non-empty url is downloaded
 * through HttpConnect. An empty or null url loads the drawable resource named egame_default_avatar
 * from the context's package instead, so the two-argument constructor suits only non-empty urls.
 * Any failure is logged, and the view is left unchanged.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.io.InputStream;

/**
 * GetIconTask is responsible for getting icons and displaying them
 * asynchronously.
 */
public class GetIconTask extends AsyncTask<String, Integer, Bitmap> {
    private static final String TAG = "GetIconTask";
    private ImageView            imageView;
    /**
     * url of the image shown in imageView
     */
    private String               url;
    private Context              context;

    public GetIconTask(ImageView imageView, String url) {
        this.imageView = imageView;
        this.url = url;
    }

    /**
     * The context is used to load the default avatar when the url is empty.
     * 
     * @param imageView
     * @param url
     * @param context
     */
    public GetIconTask(ImageView imageView, String url, Context context) {
        this.imageView = imageView;
        this.url = url;
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(String... arg0) {
        try {
            // TextUtils.isEmpty treats both null and "" as empty.
            if (!TextUtils.isEmpty(this.url)) {
                return HttpConnect.getHttpBitmap(this.url);
            }
            else {
                // get local resources
                InputStream is = this.context.getResources()
                        .openRawResource(
                        this.context.getResources().getIdentifier("egame_default_avatar",
                                "drawable", this.context.getPackageName()));
                BitmapDrawable bmpDraw = new BitmapDrawable(is);
                // The bitmap is already decoded here, so closing the stream does not affect it.
                is.close();
                return bmpDraw.getBitmap();
            }
        } catch (Exception e) {
            Trace.w(TAG, e.getLocalizedMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // A null bitmap means loading failed, and the view keeps what it already showed.
        if (bitmap != null) {
            try {
                this.imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
            }

        }
    }

}
