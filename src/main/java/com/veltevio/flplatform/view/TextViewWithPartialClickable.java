/*
 * A ClickableSpan that draws its text range in a fixed colour, with an optional underline, and
 * passes taps on to a supplied listener. AppActivity uses it for the consent dialog's links.
 */
package com.veltevio.flplatform.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class TextViewWithPartialClickable extends ClickableSpan
{
    private int mColor;
    private boolean mNeedUnderLine;
    private View.OnClickListener mListener;

    public TextViewWithPartialClickable(int _color,boolean _bUnderLine, View.OnClickListener _listener)
    {
        super();
        mColor = _color;
        mNeedUnderLine = _bUnderLine;
        mListener = _listener;
    }

    @Override
    public void onClick(View widget)
    {
        // Clears the tap highlight on the hosting TextView before the listener runs. With a null
        // listener, the span only colours its text.
        if(widget instanceof TextView)
        {
            ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
        }
        if (mListener != null)
        {
            mListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        //设置文本的颜色
        ds.setColor(mColor);
        //设置是否显示下划线
        ds.setUnderlineText(mNeedUnderLine);
    }
}
