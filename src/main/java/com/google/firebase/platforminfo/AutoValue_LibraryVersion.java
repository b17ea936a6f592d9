/*
 * Immutable LibraryVersion value that holds a non-null library name and version. toString, equals
 * and hashCode depend only on those two strings, so instances built from equal strings act as one
 * key in sets such as the ones DefaultUserAgentPublisher joins.
 */
package com.google.firebase.platforminfo;

final class AutoValue_LibraryVersion extends LibraryVersion {
    private final String libraryName;
    private final String version;

    /**
     * Both values are required; a null for either throws NullPointerException naming the field, so
     * equals and hashCode never see null.
     */
    AutoValue_LibraryVersion(String libraryName, String version) {
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public final String getLibraryName() {
        return this.libraryName;
    }

    @Override
    public final String getVersion() {
        return this.version;
    }

    @Override
    public final String toString() {
        // Example: name a and version 1 print as LibraryVersion{libraryName=a, version=1}.
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any LibraryVersion with the same name and version is equal, compared through its accessors, whatever
        // its class.
        if (obj instanceof LibraryVersion) {
            LibraryVersion other = (LibraryVersion) obj;
            // The other object is read through its accessors. If one of them returns null,
            // String.equals gives false, so the result is false rather than an exception.
            if (!(this.libraryName.equals(other.getLibraryName()) && this.version.equals(other.getVersion()))) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes both fields with the multiplier 1000003, so equal name and version always give
        // equal hashes.
        return (this.version.hashCode() ^ ((this.libraryName.hashCode() ^ 1000003) * 1000003));
    }
}
