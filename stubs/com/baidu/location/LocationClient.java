/*
 * Stand-in for the Baidu Location SDK (com.baidu.location.LocationClient). It reports the position
 * that Android's LocationManager gives: start() asks for location updates (GPS when the option
 * opens it, and the network provider) every scanSpan ms, and a first fix from the last known
 * position; requestLocation() reports the last known position again. Each fix goes, on the main
 * thread, to the registered BDLocationListeners, with the address from Android's Geocoder when the
 * option asks for it. With a scanSpan below 1000 ms one fix is reported per start, as in the SDK.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final Context context;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	/** a report of the last known position is already queued */
	private boolean reportPending;

	private final LocationListener updateListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (!started)
				return;
			if (option.scanSpan < 1000)
				removeUpdates();
			deliver(location);
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started)
			return;
		started = true;
		if (locationManager != null) {
			for (String provider : providers()) {
				try {
					locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0,
							updateListener, Looper.getMainLooper());
				} catch (RuntimeException e) {
					// no permission or provider gone: no updates from it
				}
			}
		}
		reportLastKnown();
	}

	public void stop() {
		started = false;
		reportPending = false;
		removeUpdates();
	}

	/**
	 * @return 0 when a fix will be reported, 1 when the client is not started
	 */
	public int requestLocation() {
		if (!started)
			return 1;
		reportLastKnown();
		return 0;
	}

	private void reportLastKnown() {
		if (reportPending)
			return;
		final Location last = lastKnownLocation();
		if (last == null)
			return;
		reportPending = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!reportPending)
					return;
				reportPending = false;
				if (started)
					deliver(last);
			}
		});
	}

	private List<String> providers() {
		List<String> result = new ArrayList<String>();
		if (locationManager == null)
			return result;
		List<String> all = locationManager.getAllProviders();
		if (option.openGps && all.contains(LocationManager.GPS_PROVIDER))
			result.add(LocationManager.GPS_PROVIDER);
		if (all.contains(LocationManager.NETWORK_PROVIDER))
			result.add(LocationManager.NETWORK_PROVIDER);
		return result;
	}

	private Location lastKnownLocation() {
		if (locationManager == null)
			return null;
		List<String> candidates = providers();
		if (locationManager.getAllProviders().contains(LocationManager.PASSIVE_PROVIDER))
			candidates.add(LocationManager.PASSIVE_PROVIDER);
		Location best = null;
		for (String provider : candidates) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			} catch (RuntimeException e) {
				// no permission for this provider
			}
		}
		return best;
	}

	private void removeUpdates() {
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(updateListener);
			} catch (RuntimeException e) {
				// nothing registered
			}
		}
	}

	private void deliver(Location location) {
		String province = null, city = null, district = null, street = null, addrStr = null;
		if (option.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<android.location.Address> found = new Geocoder(context, Locale.CHINA)
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					android.location.Address a = found.get(0);
					province = a.getAdminArea();
					city = a.getLocality();
					district = a.getSubLocality();
					street = a.getThoroughfare();
					if (a.getMaxAddressLineIndex() >= 0) {
						addrStr = a.getAddressLine(0);
					} else {
						StringBuilder sb = new StringBuilder();
						for (String part : new String[] { province, city, district, street }) {
							if (part != null)
								sb.append(part);
						}
						addrStr = sb.length() > 0 ? sb.toString() : null;
					}
				}
			} catch (Exception e) {
				// no geocoder service: the fix is reported without an address
			}
		}
		int locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		BDLocation bdLocation = new BDLocation(locType, location.getLatitude(), location.getLongitude(),
				location.getAccuracy(), location.getBearing(),
				new Address(province, city, district, street), addrStr);
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
