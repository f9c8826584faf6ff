/*
 * Immutable four-part version number (major, minor, build, revision), subclassing VersionString.
 * equals matches any VersionString whose four accessors return the same ints. hashCode folds the
 * fields in that same order. toString is not overridden here, so the text form comes from
 * VersionString or Object.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_VersionString extends VersionString {

  private final int major;
  private final int minor;
  private final int build;
  private final int revision;

  AutoValue_VersionString(
      int major,
      int minor,
      int build,
      int revision) {
    this.major = major;
    this.minor = minor;
    this.build = build;
    this.revision = revision;
  }

  @Override
  public int major() {
    return major;
  }

  @Override
  public int minor() {
    return minor;
  }

  @Override
  public int build() {
    return build;
  }

  @Override
  public int revision() {
    return revision;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof VersionString) {
      VersionString that = (VersionString) o;
      return (this.major == that.major())
           && (this.minor == that.minor())
           && (this.build == that.build())
           && (this.revision == that.revision());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Int overflow wraps silently during these multiplications. For example, major 1 makes h
    // 1000003, then 1000003 XOR 1 gives 1000002 before minor is folded in.
    int h = 1;
    h *= 1000003;
    h ^= this.major;
    h *= 1000003;
    h ^= this.minor;
    h *= 1000003;
    h ^= this.build;
    h *= 1000003;
    h ^= this.revision;
    return h;
  }

}
