/*
 * Checks that WatchPositionResult returns the same Location it was built with.
 */
package com.dorbefen.locationmanager.location;

import static org.junit.Assert.assertSame;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchPositionResultTest {
    @Test
    public void carriesTheWatchedLocation() {
        Location location = new Location("gps");
        location.setLatitude(45.5);
        location.setLongitude(-73.6);

        // assertSame compares identity, so a copy with equal coordinates would fail.
        assertSame(location, new WatchPositionResult(location).getLocation());
    }
}
