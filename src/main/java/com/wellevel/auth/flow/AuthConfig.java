/*
 * Holds mutable static defaults for authorization; AuthManager reads retryLimit once, when its
 * singleton is created.
 */
package com.wellevel.auth.flow;

public final class AuthConfig {
    public static int timeoutSeconds=3;
    public static int retryLimit=3;
}
