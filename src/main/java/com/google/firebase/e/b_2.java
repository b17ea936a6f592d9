package com.google.firebase.e;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

public final class b_2 implements h {
    private final String a;
    private final d b;

    /**
     * Registers the h component; it depends on the f components and is built by the c_2 factory.
     */
    public static com.google.firebase.components.b_2<h> b() {
        return com.google.firebase.components.b_2.a(h.class).a(new n(f.class, 2)).a(c_2.a()).a();
    }

    /**
     * The registered libraries are joined once here, while the provider's set is read again on
     * every call.
     */
    b_2(Set<f> libraries, d provider) {
        this.a = a(libraries);
        this.b = provider;
    }

    @Override
    public final String a() {
        // Example: libraries {a/1, b/2} with extra {c/3} give "a/1 b/2 c/3"; with no extra there
        // is no trailing space.
        if (this.b.a().isEmpty()) {
            return this.a;
        }
        String libraries = this.a;
        String separator = " ";
        String extra = a(this.b.a());
        return new StringBuilder(((String.valueOf(libraries).length() + 0) + String.valueOf(separator).length()) + String.valueOf(extra).length()).append(libraries).append(separator).append(extra).toString();
    }

    // Joins the entries as "name/version", separated by spaces.
    private static String a(Set<f> set) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<f> it = set.iterator();
        while (it.hasNext()) {
            f library = it.next();
            stringBuilder.append(library.a()).append('/').append(library.b());
            // The space goes only between entries, so an empty set yields "".
            if (it.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }
}
