/*
 * Reads one environment variable by name, giving null when it is unset.
 */
package io.support;

final class EnvironmentLookup
{
    static String getEnv( String string )
    {
        String line = System.getenv().get( string );
        return line;
    }
}
