/*
 * Checks the user-agent join. Two libraries in insertion order give a/1 b/2, and a global
 * registration added afterwards appears on the next call without rebuilding the publisher.
 */
package com.google.firebase.platforminfo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.LinkedHashSet;
import java.util.Set;

public class UserAgentTest {

    @Test
    public void userAgent_joinsTheLibraries_thenTheGlobalOnes() {
        Set<LibraryVersion> libraries = new LinkedHashSet<>();
        libraries.add(new AutoValue_LibraryVersion("a", "1"));
        libraries.add(new AutoValue_LibraryVersion("b", "2"));
        // The registrar is shared process state, so it is cleared before and after the test to
        // keep other tests' entries out.
        GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().clear();
        DefaultUserAgentPublisher publisher = new DefaultUserAgentPublisher(libraries, GlobalLibraryVersionRegistrar.getInstance());
        assertEquals("a/1 b/2", publisher.getUserAgent());
        GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().add(new AutoValue_LibraryVersion("c", "3"));
        assertEquals("a/1 b/2 c/3", publisher.getUserAgent());
        GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().clear();
    }
}
