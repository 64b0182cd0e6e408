package com.dorleria.jgapp.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** WGS-84 to BD-09, as WebViewActivity sends it to the pages. */
public class CoordinateConverterTest {

    @Test
    public void wgs84PointInChinaShiftsToBd09InLongitudeLatitudeOrder() {
        // the published WGS-84 -> GCJ-02 vector (116.404, 39.915) -> (116.41024449916938, 39.91640428150164),
        // then GCJ-02 -> BD-09 of that point
        double[] bd = CoordinateConverter.wgs84ToBd09(116.404, 39.915);
        assertEquals(116.416627, bd[0], 1e-6);
        assertEquals(39.922700, bd[1], 1e-6);
    }

    @Test
    public void pointsOutsideChinaStayAsTheyAre() {
        assertArrayEquals(new double[]{2.3522, 48.8566}, CoordinateConverter.wgs84ToBd09(2.3522, 48.8566), 0);
        assertArrayEquals(new double[]{139.6917, 35.6895}, CoordinateConverter.wgs84ToBd09(139.6917, 35.6895), 0);
    }
}
