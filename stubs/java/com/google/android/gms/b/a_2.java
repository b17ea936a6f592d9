// Stand-in for Play services' app-indexing Action: a type, an object and a status.
package com.google.android.gms.b;

public final class a_2 {
    public final String type;
    public final d object;
    public final String status;

    a_2(String type, d object, String status) {
        this.type = type;
        this.object = object;
        this.status = status;
    }

    public static final class a_3 {
        private final String type;
        private d object;
        private String status;

        public a_3(String type) {
            this.type = type;
        }

        public a_3 a(d object) {
            this.object = object;
            return this;
        }

        public a_3 a(String status) {
            this.status = status;
            return this;
        }

        public a_2 a() {
            return new a_2(type, object, status);
        }
    }
}
