package com.google.firebase.e;

final class a_2 extends f {
    private final String libraryName;
    private final String version;

    /**
     * Both values are required; a null for either throws NullPointerException naming the field, so
     * equals and hashCode never see null.
     */
    a_2(String libraryName, String version) {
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
    public final String a() {
        return this.libraryName;
    }

    @Override
    public final String b() {
        return this.version;
    }

    @Override
    public final String toString() {
        return new StringBuilder(50 + String.valueOf(this.libraryName).length() + String.valueOf(this.version).length()).append("LibraryVersion{").append("libraryName=").append(this.libraryName).append(", version=").append(this.version).append("}").toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any f with the same name and version is equal, compared through its accessors, whatever
        // its class.
        if (obj instanceof f) {
            f other = (f) obj;
            if (!(this.libraryName.equals(other.a()) && this.version.equals(other.b()))) {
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
