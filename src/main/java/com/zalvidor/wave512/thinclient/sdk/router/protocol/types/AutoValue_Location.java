/*
 * Immutable holder for one position fix: a timestamp, three coordinates as doubles, speed, bearing
 * and confidence as floats, and a satellite count. Instances are created only by the nested
 * Builder. Its boxed fields stay null until set, and buildInternal checks that all eight were set
 * before it calls the private constructor. equals and hashCode both work on the raw bit patterns
 * of the floating-point fields, so the two stay consistent.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_Location extends Location {

  private final long time;

  private final double latitude;

  private final double longitude;

  private final double altitude;

  private final float speed;

  private final float bearing;

  private final float confidence;

  private final int satelliteCount;

  /**
   * Private, so the Builder below is the only place in this file that creates instances; no
   * argument checks are needed because primitives cannot be null.
   */
  private AutoValue_Location(
      long time,
      double latitude,
      double longitude,
      double altitude,
      float speed,
      float bearing,
      float confidence,
      int satelliteCount) {
    this.time = time;
    this.latitude = latitude;
    this.longitude = longitude;
    this.altitude = altitude;
    this.speed = speed;
    this.bearing = bearing;
    this.confidence = confidence;
    this.satelliteCount = satelliteCount;
  }

  @Override
  public long time() {
    return time;
  }

  @Override
  public double latitude() {
    return latitude;
  }

  @Override
  public double longitude() {
    return longitude;
  }

  @Override
  public double altitude() {
    return altitude;
  }

  @Override
  public float speed() {
    return speed;
  }

  @Override
  public float bearing() {
    return bearing;
  }

  @Override
  public float confidence() {
    return confidence;
  }

  @Override
  public int satelliteCount() {
    return satelliteCount;
  }

  @Override
  public String toString() {
    return "Location{"
        + "time=" + time + ", "
        + "latitude=" + latitude + ", "
        + "longitude=" + longitude + ", "
        + "altitude=" + altitude + ", "
        + "speed=" + speed + ", "
        + "bearing=" + bearing + ", "
        + "confidence=" + confidence + ", "
        + "satelliteCount=" + satelliteCount
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Location) {
      Location that = (Location) o;
      // Accepts any Location, not only this class, and reads the other side through its accessors.
      // Floating-point fields are compared by bit pattern rather than ==, so NaN equals NaN while
      // 0.0 and -0.0 are unequal, which matches hashCode.
      return this.time == that.time()
           && Double.doubleToLongBits(this.latitude) == Double.doubleToLongBits(that.latitude())
           && Double.doubleToLongBits(this.longitude) == Double.doubleToLongBits(that.longitude())
           && Double.doubleToLongBits(this.altitude) == Double.doubleToLongBits(that.altitude())
           && Float.floatToIntBits(this.speed) == Float.floatToIntBits(that.speed())
           && Float.floatToIntBits(this.bearing) == Float.floatToIntBits(that.bearing())
           && Float.floatToIntBits(this.confidence) == Float.floatToIntBits(that.confidence())
           && this.satelliteCount == that.satelliteCount();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and then XORs in
    // that field's hash, so the order of the fields affects the result.
    int h = 1;
    h *= 1000003;
    // Folds the 64-bit value into 32 bits by XORing its high half into its low half; for time =
    // 0x100000002 this gives 1 ^ 0x100000002, which casts to the int 3.
    h ^= (int) ((time >>> 32) ^ time);
    h *= 1000003;
    h ^= (int) ((Double.doubleToLongBits(latitude) >>> 32) ^ Double.doubleToLongBits(latitude));
    h *= 1000003;
    h ^= (int) ((Double.doubleToLongBits(longitude) >>> 32) ^ Double.doubleToLongBits(longitude));
    h *= 1000003;
    h ^= (int) ((Double.doubleToLongBits(altitude) >>> 32) ^ Double.doubleToLongBits(altitude));
    h *= 1000003;
    h ^= Float.floatToIntBits(speed);
    h *= 1000003;
    h ^= Float.floatToIntBits(bearing);
    h *= 1000003;
    h ^= Float.floatToIntBits(confidence);
    h *= 1000003;
    h ^= satelliteCount;
    return h;
  }

  static final class Builder extends Location.Builder {
    /**
     * Boxed types let null mean "not yet set", which buildInternal and the latitude and longitude
     * getters rely on.
     */
    private Long time;
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private Float speed;
    private Float bearing;
    private Float confidence;
    private Integer satelliteCount;
    Builder() {
    }
    /**
     * Each setter overwrites any earlier value and returns this, so calls can be chained.
     */
    @Override
    public Location.Builder time(long time) {
      this.time = time;
      return this;
    }
    @Override
    public Location.Builder latitude(double latitude) {
      this.latitude = latitude;
      return this;
    }
    @Override
    public Location.Builder longitude(double longitude) {
      this.longitude = longitude;
      return this;
    }
    @Override
    public Location.Builder altitude(double altitude) {
      this.altitude = altitude;
      return this;
    }
    @Override
    public Location.Builder speed(float speed) {
      this.speed = speed;
      return this;
    }
    @Override
    public Location.Builder bearing(float bearing) {
      this.bearing = bearing;
      return this;
    }
    @Override
    public Location.Builder confidence(float confidence) {
      this.confidence = confidence;
      return this;
    }
    @Override
    public Location.Builder satelliteCount(int satelliteCount) {
      this.satelliteCount = satelliteCount;
      return this;
    }
    /**
     * Reads back the pending latitude and throws IllegalStateException if it was never set,
     * instead of returning a default; longitude below works the same way.
     */
    @Override
    double latitude() {
      if (latitude == null) {
        throw new IllegalStateException("Property \"latitude\" has not been set");
      }
      return latitude;
    }
    @Override
    double longitude() {
      if (longitude == null) {
        throw new IllegalStateException("Property \"longitude\" has not been set");
      }
      return longitude;
    }
    @Override
    Location buildInternal() {
      // Collects the name of every unset property, each with a leading space, so one exception
      // lists them all; with only time and speed unset the message reads "Missing required
      // properties: time speed".
      String missing = "";
      if (time == null) {
        missing += " time";
      }
      if (latitude == null) {
        missing += " latitude";
      }
      if (longitude == null) {
        missing += " longitude";
      }
      if (altitude == null) {
        missing += " altitude";
      }
      if (speed == null) {
        missing += " speed";
      }
      if (bearing == null) {
        missing += " bearing";
      }
      if (confidence == null) {
        missing += " confidence";
      }
      if (satelliteCount == null) {
        missing += " satelliteCount";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Every field is non-null at this point, so unboxing them for the constructor cannot throw.
      return new AutoValue_Location(
          this.time,
          this.latitude,
          this.longitude,
          this.altitude,
          this.speed,
          this.bearing,
          this.confidence,
          this.satelliteCount);
    }
  }

}
