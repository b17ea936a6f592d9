/*
 * One eagerly created, stateless factory is shared by every registration. create takes the
 * LibraryVersion set from the given container and pairs it with the global registrar to build a
 * new publisher on each call.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class UserAgentPublisherFactory implements ComponentFactory {
    private static final UserAgentPublisherFactory instance = new UserAgentPublisherFactory();

    private UserAgentPublisherFactory() {
    }

    public static ComponentFactory getInstance() {
        return instance;
    }

    /**
     * Stateless shared factory; each call builds a new DefaultUserAgentPublisher from the container's
     * LibraryVersion set.
     */
    @Override
    public final Object create(ComponentContainer container) {
        return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
    }
}
