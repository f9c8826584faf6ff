/*
 * Checks that a Location survives serialize and deserialize, and how deserialize handles an empty
 * string and coordinates that are not finite numbers.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The LOC endpoint property that location sharing publishes and reads. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void serializedLocationReadsBackWithTimeToTheSecond() {
        // The time has no sub-second part, so equality holds even if the serialized time keeps
        // only whole seconds.
        Location fix = Location.builder()
                .latitude(59.3293)
                .longitude(18.0686)
                .altitude(25.5)
                .speed(1.5f)
                .time(1_700_000_000_000L)
                .build();

        Location read = Location.deserialize(fix.serialize());

        assertEquals(fix, read);
    }

    @Test
    public void emptyIsNoneAndUnreadableCoordinatesAreNoLocation() {
        // An empty string gives the shared NONE instance, checked by identity. A latitude that is
        // not a number, or an infinite longitude, gives null instead.
        assertSame(Location.NONE, Location.deserialize(""));
        assertNull(Location.deserialize("lo=18.0,la=north"));
        assertNull(Location.deserialize("lo=Infinity,la=59.0"));
    }
}
