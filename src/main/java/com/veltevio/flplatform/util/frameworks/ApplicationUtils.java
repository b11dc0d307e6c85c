/*
 * Holds a static Application reference, null until assigned, which SharedPreferencesCenter needs.
 */
package com.veltevio.flplatform.util.frameworks;

import android.app.Application;

public class ApplicationUtils
{

    public static Application mApplication = null;
}
