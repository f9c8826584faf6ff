/*
 * Pairs two required strings, a secure value and a clear value, as an immutable value whose
 * equality, hash and text form depend on both.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_EncryptionSpec extends EncryptionSpec {
  private final String secureValue;
  private final String clearValue;

  /**
   * Both values are checked in the constructor itself, so an instance can never hold null; the
   * NullPointerException names the first missing value.
   */
  AutoValue_EncryptionSpec(
      String secureValue,
      String clearValue) {
    if (secureValue == null) {
      throw new NullPointerException("Null secureValue");
    }
    this.secureValue = secureValue;
    if (clearValue == null) {
      throw new NullPointerException("Null clearValue");
    }
    this.clearValue = clearValue;
  }

  @Override
  public String clearValue() {
    return clearValue;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EncryptionSpec) {
      EncryptionSpec that = (EncryptionSpec) o;
      return (this.secureValue.equals(that.secureValue()))
           && (this.clearValue.equals(that.clearValue()));
    }
    return false;
  }

  /**
   * Starts at 1, multiplies by 1000003 and XORs in the secureValue hash, then repeats the multiply
   * and XOR for clearValue, the same order that equals uses.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.secureValue.hashCode();
    h *= 1000003;
    h ^= this.clearValue.hashCode();
    return h;
  }

  @Override
  public String secureValue() {
    return secureValue;
  }

  @Override
  public String toString() {
    return "EncryptionSpec{"
         + "secureValue=" + secureValue + ", "
         + "clearValue=" + clearValue
        + "}";
  }

}
