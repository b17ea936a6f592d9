// Stand-in for Realm's configuration: the database file's name and the schema module.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final String name;
    final Object module;
    final boolean deleteIfMigrationNeeded;
    File directory;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        module = builder.module;
        deleteIfMigrationNeeded = builder.deleteIfMigrationNeeded;
    }

    /**
     * Can be built before Realm.init, which the library's Builder constructor rejects; here
     * setDefaultConfiguration makes that check instead.
     */
    public static class Builder {
        private String name = "default.realm";
        private Object module;
        private boolean deleteIfMigrationNeeded;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteIfMigrationNeeded = true;
            return this;
        }

        public Builder modules(Object module) {
            this.module = module;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
