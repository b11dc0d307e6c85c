package com.veltevio.flplatform.h5.widget.web;

import android.content.Context;
import android.util.AttributeSet;

public class ExWebView extends ExBaseWebView {
    private static final String TAG = "ExWebView";

    public ExWebView(Context context) {
        super(context);
    }

    public ExWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every instance returns these same literals, so changing one changes what the base class
     * receives for all of them.
     */
    @Override
    protected String getProductVersion() {
        return "1.0.0.0";
    }

    @Override
    protected int getProductId() {
        return 0;
    }

    @Override
    protected String getExtraAgentString() {
        return "";
    }


}
