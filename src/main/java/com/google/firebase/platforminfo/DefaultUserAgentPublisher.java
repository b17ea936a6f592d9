/*
 * Builds a user-agent string of name/version pairs. The container's LibraryVersion set is joined
 * once at construction, and each getUserAgent call appends whatever the global registrar holds at
 * that moment. component declares the dependency and hands construction to the shared
 * UserAgentPublisherFactory, which supplies both inputs.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public final class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final String librariesUserAgent;
    private final GlobalLibraryVersionRegistrar registrar;

    /**
     * Registers the UserAgentPublisher component; it depends on the LibraryVersion components and is built
     * by the UserAgentPublisherFactory.
     */
    public static Component<UserAgentPublisher> component() {
        // The factory is the one shared stateless instance, so every container that uses this
        // component builds its publisher through the same object.
        return Component.builder(UserAgentPublisher.class).add(new Dependency(LibraryVersion.class, 2)).factory(UserAgentPublisherFactory.getInstance()).build();
    }

    /**
     * The registered libraries are joined once here, while the provider's set is read again on
     * every call.
     */
    DefaultUserAgentPublisher(Set<LibraryVersion> libraries, GlobalLibraryVersionRegistrar registrar) {
        this.librariesUserAgent = toUserAgent(libraries);
        this.registrar = registrar;
    }

    @Override
    public final String getUserAgent() {
        // Example: libraries {a/1, b/2} with extra {c/3} give "a/1 b/2 c/3"; with no extra there
        // is no trailing space.
        if (this.registrar.getRegisteredVersions().isEmpty()) {
            return this.librariesUserAgent;
        }
        // The registrar part is joined again on every call, so versions registered after
        // construction still appear, while the library part stays as it was built.
        return this.librariesUserAgent + " " + toUserAgent(this.registrar.getRegisteredVersions());
    }

    // Joins the entries as "name/version", separated by spaces.
    private static String toUserAgent(Set<LibraryVersion> set) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<LibraryVersion> it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion library = it.next();
            // Entries come out in the set's iteration order, so a LinkedHashSet keeps insertion
            // order and other sets may not.
            stringBuilder.append(library.getLibraryName()).append('/').append(library.getVersion());
            // The space goes only between entries, so an empty set yields "".
            if (it.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }
}
