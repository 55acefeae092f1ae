/*
 * Checks that a fresh app start reports the device's last known GPS fix to the server. The test
 * places a fix in the shadow LocationManager, starts SplashAct, and takes the service intent the
 * splash started. It then runs LocationService by hand, since Robolectric does not run started
 * services itself. Finally it polls geo(), which reads the carer's stored location out of
 * BackendServer's private store by reflection, until the report has landed.
 */
package com.syvotix.cfph.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;
import com.syvotix.cfph.client.act.SplashAct;
import com.syvotix.cfph.client.http.LocationService;
import com.syvotix.cfph.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    /** The carer's last location in the server's store (no endpoint answers it). */
    static JSONObject geo(String careId) throws Exception {
        // store is a static field of BackendServer, so it is read with get(null); its object holds
        // a data field with the JSONObject whose "cares" array is scanned.
        Field store = BackendServer.class.getDeclaredField("store"), data;
        store.setAccessible(true);
        (data = store.getType().getDeclaredField("data")).setAccessible(true);
        // The store object's monitor is held for the whole scan of the cares array.
        synchronized (store.get(null)) {
            for (Object care : ((JSONObject) data.get(store.get(null))).getJSONArray("cares"))
                if (careId.equals(((JSONObject) care).getString("id")))
                    return ((JSONObject) care).getJSONObject("geo");
        }
        // A null result means either no care has that id or none has a geo yet. The waitFor below
        // relies on this null until the report arrives.
        return null;
    }

    @Test
    public void theStartReportsTheLastKnownLocation() throws Exception {
        Harness.signedIn();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // the next start: the splash starts the service, which reports where the carer is
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        Intent started = shadowOf(splash).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // Start id 1 stands for the first start of this service.
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        Harness.waitFor(() -> geo("u_care1") != null);
        // The coordinates come back as strings carrying the same digits that were set on the fix.
        assertEquals("121.4737", geo("u_care1").getString("longitude"));
        assertEquals("31.2304", geo("u_care1").getString("latitude"));
    }
}
