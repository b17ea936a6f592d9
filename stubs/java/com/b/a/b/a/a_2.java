// Stand-in for the bundled JSON library's entry: a(features) makes the value writer.
package com.b.a.b.a;

import com.b.a.b.a.a.h;
import com.b.a.b.a.a.j;

public class a_2 {
    public h a(int features) {
        return new h(features, j.a(features), null);
    }
}
