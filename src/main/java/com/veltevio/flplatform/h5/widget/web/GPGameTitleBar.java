/*
 * Compound view inflated from a fixed layout. Each setter looks up its part by id and sets content
 * and click listener together, replacing the previous listener.
 */
package com.veltevio.flplatform.h5.widget.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.ztk.R;

/**
 * Title bar: a back image on the left, the title in the middle, a text button on the right.
 */
public class GPGameTitleBar extends FrameLayout {

    public GPGameTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing attachToRoot as true puts the layout's views under this FrameLayout, which the
        // setters' findViewById calls rely on.
        LayoutInflater.from(context).inflate(R.layout.fla_game_widget_titlebar, this, true);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.mid_title)).setText(title);
    }

    public void setLeftImageRes(int resId, View.OnClickListener listener) {
        ImageView leftImg = findViewById(R.id.left_img);
        leftImg.setImageResource(resId);
        leftImg.setOnClickListener(listener);
    }

    public void setRightText(String text, View.OnClickListener listener) {
        TextView rightText = findViewById(R.id.right_text);
        rightText.setText(text);
        rightText.setOnClickListener(listener);
    }
}
