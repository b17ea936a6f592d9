// Stand-in for Play services' app-indexing Action: a type, an object and a status.
package com.google.android.gms.appindexing;

public final class Action {
    public final String type;
    public final Thing object;
    public final String status;

    Action(String type, Thing object, String status) {
        this.type = type;
        this.object = object;
        this.status = status;
    }

    public static final class Builder {
        private final String type;
        private Thing object;
        private String status;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String status) {
            this.status = status;
            return this;
        }

        /**
         * No check that setObject was called, whereas the library's build() throws when the object
         * is missing.
         */
        public Action build() {
            return new Action(type, object, status);
        }
    }
}
