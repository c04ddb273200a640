package b.b.b.a.e.a;

import android.content.Context;

/**
 * Stand-in for the ad library's start-up entry point: a() gives the one instance, and
 * a(Context, String, Object) would start the library for an app id. Here nothing is started or
 * sent.
 */
public class ay1 {

    private static final ay1 instance = new ay1();

    public static ay1 a() {
        return instance;
    }

    public void a(Context context, String appId, Object listener) {
    }
}
