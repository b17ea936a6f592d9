// Stand-in for Realm's configuration: the database file's name and the schema module.
package io.realm;

import java.io.File;

public class v {
    final String name;
    final Object module;
    final boolean deleteIfMigrationNeeded;
    File directory;

    private v(a_2 builder) {
        name = builder.name;
        module = builder.module;
        deleteIfMigrationNeeded = builder.deleteIfMigrationNeeded;
    }

    public static class a_2 {
        private String name = "default.realm";
        private Object module;
        private boolean deleteIfMigrationNeeded;

        /** File name. */
        public a_2 a(String name) {
            this.name = name;
            return this;
        }

        /** Delete the data when the schema changes. */
        public a_2 a() {
            deleteIfMigrationNeeded = true;
            return this;
        }

        /** Schema module. */
        public a_2 a(Object module) {
            this.module = module;
            return this;
        }

        /** Builds the configuration. */
        public v b() {
            return new v(this);
        }
    }
}
