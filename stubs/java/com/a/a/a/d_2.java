// Stand-in for the Play install-referrer details: the bundle a holds install_referrer.
package com.a.a.a;

import android.os.Bundle;

public final class d_2 {
    public final Bundle a;

    d_2(Bundle bundle) {
        a = bundle;
    }
}
