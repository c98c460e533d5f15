/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BaiduMap): the map controller of a MapView.
 * It keeps what is put on the map (overlays and markers, the shown info window, the my-location
 * point and its configuration), the camera status and the marker click listener, and asks its
 * MapView to redraw after each change.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	MapStatus status = new MapStatus(null, MapStatusUpdate.DEFAULT_ZOOM);
	InfoWindow infoWindow;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	MyLocationConfiguration myLocationConfiguration;
	OnMarkerClickListener onMarkerClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		mapView.invalidate();
		return overlay;
	}

	/** removes every overlay and the info window */
	public void clear() {
		overlays.clear();
		infoWindow = null;
		mapView.invalidate();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
		mapView.invalidate();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		mapView.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		mapView.invalidate();
	}

	/** no animation: the camera moves at once */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		mapView.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		mapView.invalidate();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
		mapView.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}
}
