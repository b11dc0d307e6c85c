/*
 * Empty abstract class that declares no members.
 */
package com.veltevio.flplatform.h5.widget.web;

public abstract class WebViewBase {

}
