/*
 * Downloads an image from a URL off the main thread. onPostExecute then shows the decoded bitmap
 * on the UI thread, in the ImageView given at construction.
 */
package com.qualavex.hhpartner.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    ImageView imageView;

    public ImageDownloadTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {

        // Only the first URL passed to execute is used.
        String urldisplay = urls[0];
        Bitmap iconImg = null;
        try {
            InputStream in = new URL(urldisplay).openStream();
            iconImg = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure leaves null here, and onPostExecute then sets null, which clears the view's
        // image.
        return iconImg;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        imageView.setImageBitmap(result);
    }
}
