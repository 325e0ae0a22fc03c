// Stand-in for Baidu Frontia's FrontiaApplication: the application base class, a plain Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
