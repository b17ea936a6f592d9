// Stand-in for Firebase's component description: the interface it provides, its dependencies and factory.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;

public final class b_2<T> {
    public final Class<T> type;
    public final List<n> dependencies;
    public final g factory;

    private b_2(Class<T> type, List<n> dependencies, g factory) {
        this.type = type;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    public static <T> Builder<T> a(Class<T> type) {
        return new Builder<>(type);
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private final List<n> dependencies = new ArrayList<>();
        private g factory;

        Builder(Class<T> type) {
            this.type = type;
        }

        /** Adds a dependency. */
        public Builder<T> a(n dependency) {
            dependencies.add(dependency);
            return this;
        }

        /** Sets the factory. */
        public Builder<T> a(g factory) {
            this.factory = factory;
            return this;
        }

        /** Builds the component. */
        public b_2<T> a() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new b_2<>(type, dependencies, factory);
        }
    }
}
