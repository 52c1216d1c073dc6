/*
 * Each test signs in, gives the shadowed LocationManager a last known fix, opens HomeActivity, and
 * reads the baseInfo JSON the test server received with a later checkUpdate request. fix sets the
 * device location and baseInfoSent makes that probe request. The second test also watches the fix
 * arrive through an attached LocationUpdate observer.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.app.api.RequestApiData;
import com.app.model.request.CheckUpdateRequest;
import com.app.ui.activity.HomeActivity;
import com.app.util.net.ResponeCallBack;
import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Location: opening HomeActivity starts the LocationClient (refreshLocation), the fix reaches every LocationUpdate
 * observer and is stored, and every request then carries the stored latitude and longitude as baseInfo.
 */
public class LocationTest extends AppTestCase {

	/** Gives the device a last known fix of the provider. */
	private static void fix(String provider, double latitude, double longitude) {
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Only the last known location of this provider is set; no location update is pushed.
		shadowOf(manager).setLastKnownLocation(provider, fix);
	}

	/** Makes a request as the app does and answers the baseInfo the server got with it. */
	private String baseInfoSent() {
		// A one-element array lets the anonymous callback record that an answer came.
		final boolean[] answered = new boolean[1];
		RequestApiData.getInstance().checkUpdate(new CheckUpdateRequest(), new ResponeCallBack() {
			public void onResponeStart(String apiName) {}
			public void onLoading(String apiName, long count, long current) {}
			public void onSuccess(String apiName, Object object) { answered[0] = true; }
			public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) { answered[0] = true; }
		});
		// Either outcome ends the wait, so the server's last baseInfo is read even when
		// checkUpdate fails.
		waitFor(() -> answered[0]);
		return server.getLastBaseInfo();
	}

	@Test
	public void openingTheHomeScreenStoresTheFixAndSendsItWithEveryRequest() {
		fix(LocationManager.GPS_PROVIDER, 31.25, 121.5);
		login("13800000001");
		Robolectric.buildActivity(HomeActivity.class).setup();
		// The fix reaches the stored preferences asynchronously, so the test waits for a nonzero
		// latitude before comparing.
		waitFor(() -> BasePreferences.getInstance().getLatitude() != 0);
		assertEquals("{\"lat\":31.25,\"lng\":121.5}", baseInfoSent());
	}

	@Test
	public void withoutAFixNothingIsStoredUntilTheHomeScreenOpensWithOne() {
		login("13800000001");
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Before any fix, the stored coordinates are 0 and are sent as 0.
		assertEquals("{\"lat\":0,\"lng\":0}", baseInfoSent());
		assertTrue(BaseApplication.getInstance().getLocationClient().isStarted());

		List<BDLocation> seen = new ArrayList<BDLocation>();
		// Attached before the second home screen opens, so the observer receives the network fix.
		BaseApplication.getInstance().attachLocationUpdate(seen::add);
		fix(LocationManager.NETWORK_PROVIDER, 39.75, 116.25);
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor(() -> !seen.isEmpty());
		// Delta 0 demands an exact match; 39.75 and the other coordinates used here are exact in
		// binary, so the JSON also prints them without rounding digits.
		assertEquals(39.75, seen.get(0).getLatitude(), 0);
		assertEquals("{\"lat\":39.75,\"lng\":116.25}", baseInfoSent());
	}
}
