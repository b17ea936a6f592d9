// Stand-in for Play services' app-indexing Thing: a name and a URL.
package com.google.android.gms.b;

import android.net.Uri;

public final class d {
    public final String name;
    public final Uri url;

    d(String name, Uri url) {
        this.name = name;
        this.url = url;
    }

    public static final class a_2 {
        private String name;
        private Uri url;

        public a_2 b(String name) {
            this.name = name;
            return this;
        }

        public a_2 a(Uri url) {
            this.url = url;
            return this;
        }

        public d b() {
            return new d(name, url);
        }
    }
}
