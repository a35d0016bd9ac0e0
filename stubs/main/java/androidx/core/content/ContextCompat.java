// Stand-in for androidx.core's ContextCompat (an AAR that no registry here serves): the member the
// player library calls, doing the platform call.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
