package b.b.b.a.a;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad library's ad request (d) and its builder (d.a): the request holds the extras
 * given to the builder for each adapter class.
 */
public class d {

    /** The extras of each adapter class, as given to the builder. */
    public final Map<Class<?>, Bundle> networkExtras;

    private d(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    /** Builder of a request. */
    public static class a {

        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        /** Adds the extras that go with one adapter class. */
        public a a(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        /** Builds the request. */
        public d a() {
            return new d(new HashMap<>(networkExtras));
        }
    }
}
