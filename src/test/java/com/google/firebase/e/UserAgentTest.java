package com.google.firebase.e;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.LinkedHashSet;
import java.util.Set;

public class UserAgentTest {

    @Test
    public void userAgent_joinsTheLibraries_thenTheGlobalOnes() {
        Set<f> libraries = new LinkedHashSet<>();
        libraries.add(new a_2("a", "1"));
        libraries.add(new a_2("b", "2"));
        d.b().a().clear();
        b_2 publisher = new b_2(libraries, d.b());
        assertEquals("a/1 b/2", publisher.a());
        d.b().a().add(new a_2("c", "3"));
        assertEquals("a/1 b/2 c/3", publisher.a());
        d.b().a().clear();
    }
}
