/*
 * Full-screen image viewer. onCreate makes a tap on the image finish the screen. A background
 * thread then downloads and decodes the image and hands the bitmap to the UI thread. Until then,
 * or when loading fails, the ImageView keeps what the layout gave it.
 */
package com.veltevio.flplatform.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.ztk.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Shows the image at the URL-encoded "image_url" extra; a tap closes the screen.
 */
public class PreviewImageActivity extends Activity {
    private static final String TAG = "PreviewImageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previewimage);
        final ImageView imageView = findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra is decoded once before the URL is opened; this URLDecoder.decode overload uses
        // the platform's default charset.
        final String url = URLDecoder.decode(getIntent().getStringExtra("image_url"));
        // The image is read off the UI thread and shown on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream once decoding ends, before the bitmap is
                // posted.
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, a malformed URL included, is only logged.
                    LogUtil.log(TAG, "load image failed: " + e);
                }
            }
        }).start();
    }
}
