// Stand-in for the crash reporter's Fabric, which no registry here serves: it takes the kits and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
