package com.google.firebase.e;

final class c_2 implements com.google.firebase.components.g {
    private static final c_2 a = new c_2();

    private c_2() {
    }

    public static com.google.firebase.components.g a() {
        return a;
    }

    /**
     * Stateless shared factory; each call builds a new b_2 from the container's f set.
     */
    @Override
    public final Object a(com.google.firebase.components.e container) {
        return new b_2(container.b(f.class), d.b());
    }
}
