/*
 * Immutable pair of a non-null id and name, subclassing Frequency; the constructor throws
 * NullPointerException when either is null. equals accepts any Frequency and compares id, then
 * name, through its accessors. hashCode combines the same two fields in that order, so equal
 * objects hash alike.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_Frequency extends Frequency {

  private final String id;
  private final String name;

  AutoValue_Frequency(
      String id,
      String name) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String toString() {
    return "Frequency{"
        + "id=" + id + ", "
        + "name=" + name
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Frequency) {
      Frequency that = (Frequency) o;
      return (this.id.equals(that.id()))
           && (this.name.equals(that.name()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplying by 1000003 before each XOR makes field order matter, so swapping id and name
    // usually changes the hash.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.name.hashCode();
    return h;
  }

}
