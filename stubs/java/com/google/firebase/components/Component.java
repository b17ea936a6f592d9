// Stand-in for Firebase's component description: the interface it provides, its dependencies and factory.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;

public final class Component<T> {
    public final Class<T> type;
    public final List<Dependency> dependencies;
    public final ComponentFactory factory;

    private Component(Class<T> type, List<Dependency> dependencies, ComponentFactory factory) {
        this.type = type;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type);
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private final List<Dependency> dependencies = new ArrayList<>();
        private ComponentFactory factory;

        Builder(Class<T> type) {
            this.type = type;
        }

        /**
         * No check that the dependency's type differs from the component's own, which the library
         * rejects with IllegalArgumentException.
         */
        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory factory) {
            this.factory = factory;
            return this;
        }

        public Component<T> build() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new Component<>(type, dependencies, factory);
        }
    }
}
