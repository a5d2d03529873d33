/*
 * Checks that GeocodeDao finds a stored address by the grid cell a point falls in, where a cell is
 * given by latitude and longitude in degrees × 10000, truncated to int.
 */
package com.calvilia.qiji.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.calvilia.qiji.db.dao.GeocodeDao;
import com.calvilia.qiji.db.entity.GeocodeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeocodeDaoTest {

    @Test
    public void findsTheAddressOfTheCellAPointFallsIn() {
        Context context = RuntimeEnvironment.getApplication();
        GeocodeDao dao = new GeocodeDao(context);
        // stored as GeocodeRequest stores it: degrees × 10000, truncated
        GeocodeEntity entity = new GeocodeEntity();
        // 39.90876 × 10000 = 399087.6, which truncates to 399087, and -116.39741 × 10000 =
        // -1163974.1, which truncates toward zero to -1163974.
        entity.setLatitude((int) (39.90876 * 10000));
        entity.setLongitude((int) (-116.39741 * 10000));
        entity.setAddress("天安门");
        dao.create(entity);

        // Under the same truncation, 39.90871 gives 399087 and -116.39749 gives -1163974, so this
        // point is in the stored cell.
        assertEquals("天安门", dao.find(39.90871, -116.39749).getAddress());
        // 39.90886 gives 399088, one cell north, so nothing is found. Likewise, -116.39731 below
        // gives -1163973, one cell over in longitude.
        assertNull(dao.find(39.90886, -116.39741));
        assertNull(dao.find(39.90876, -116.39731));
    }
}
