package com.zaldetor.torlenor.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The distance rules behind every "米/公里" label: GetDistance (longitude first) and roundDistance. */
public class GeoUtilsTest {

    @Test
    public void roundDistanceShowsMetresBelowAKilometreAndWholeKilometresFromThere() {
        assertEquals("0米", GeoUtils.roundDistance(0));
        assertEquals("999米", GeoUtils.roundDistance(999.9));
        assertEquals("1公里", GeoUtils.roundDistance(1000));
        assertEquals("1公里", GeoUtils.roundDistance(1999.9));
        assertEquals("12公里", GeoUtils.roundDistance(12345));
    }

    @Test
    public void distanceTakesLongitudeBeforeLatitude() {
        // 0.0045 degrees of latitude is about 500 m anywhere
        assertEquals(500.4, GeoUtils.GetDistance(116.4551, 39.9375, 116.4551, 39.9420), 1);
        // one degree of longitude at latitude 60 is half a degree of latitude's length
        assertEquals(55597, GeoUtils.GetDistance(0, 60, 1, 60), 5);
        assertEquals(0, GeoUtils.GetDistance(121.49, 31.24, 121.49, 31.24), 0);
    }
}
