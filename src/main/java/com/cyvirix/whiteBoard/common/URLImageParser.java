/*
 * Html calls getDrawable once per img tag and at once gets back an empty placeholder. When the
 * image loader finishes, the bitmap is wrapped and sized to its pixels. The TextView's text is
 * then set again so the layout is redone around the new bounds.
 */
package com.cyvirix.whiteBoard.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads each image of a stem's HTML and redraws the TextView once it is there.
 */
public class URLImageParser implements Html.ImageGetter {
    private final TextView textView;

    public URLImageParser(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final URLDrawable drawable = new URLDrawable();
        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                drawable.image = new BitmapDrawable(textView.getResources(), loadedImage);
                drawable.image.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                // The text span holds this placeholder, so its bounds, not the inner drawable's,
                // decide how much space the image takes.
                drawable.setBounds(drawable.image.getBounds());
                textView.setText(textView.getText());
            }
        });
        return drawable;
    }

    /** Stands in the text for an image until it has loaded. */
    public static class URLDrawable extends BitmapDrawable {
        private Drawable image;

        public Drawable getImage() {
            return image;
        }

        @Override
        public void draw(Canvas canvas) {
            // Draws nothing until the image has loaded.
            if (image != null) {
                image.draw(canvas);
            }
        }
    }
}
