/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapView): a plain android View that keeps
 * what is put on its BaiduMap and draws it without map tiles: lines and markers around the camera
 * centre at the camera zoom, the my-location point and the text of the shown info window. A tap
 * on a marker goes to the marker click listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
	}

	public BaiduMap getMap() {
		return map;
	}

	/** nothing runs in the background, so there is nothing to pause */
	public void onPause() {
	}

	public void onResume() {
		invalidate();
	}

	public void onDestroy() {
		map.clear();
	}

	private LatLng centre() {
		if (map.status.target != null)
			return map.status.target;
		if (map.myLocationData != null)
			return new LatLng(map.myLocationData.latitude, map.myLocationData.longitude);
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Marker && ((Marker) overlay).getPosition() != null)
				return ((Marker) overlay).getPosition();
		}
		return new LatLng(0, 0);
	}

	/** screen x, y of a coordinate: plain degrees around the centre, 256 px per 360 degrees at zoom 0 */
	private float[] toScreen(LatLng latLng) {
		LatLng centre = centre();
		double pxPerDegree = 256 * Math.pow(2, map.status.zoom) / 360;
		float x = (float) (getWidth() / 2 + (latLng.longitude - centre.longitude) * pxPerDegree);
		float y = (float) (getHeight() / 2 - (latLng.latitude - centre.latitude) * pxPerDegree);
		return new float[] { x, y };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : map.overlays) {
			if (overlay.options instanceof PolylineOptions) {
				PolylineOptions line = (PolylineOptions) overlay.options;
				if (line.points == null)
					continue;
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(line.color);
				paint.setStrokeWidth(line.width);
				for (int i = 1; i < line.points.size(); i++) {
					float[] a = toScreen(line.points.get(i - 1));
					float[] b = toScreen(line.points.get(i));
					canvas.drawLine(a[0], a[1], b[0], b[1], paint);
				}
			}
		}
		paint.setStyle(Paint.Style.FILL);
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Marker && ((Marker) overlay).getPosition() != null) {
				float[] p = toScreen(((Marker) overlay).getPosition());
				paint.setColor(Color.RED);
				canvas.drawCircle(p[0], p[1], 8 * density, paint);
			}
		}
		if (map.myLocationEnabled && map.myLocationData != null) {
			float[] p = toScreen(new LatLng(map.myLocationData.latitude, map.myLocationData.longitude));
			paint.setColor(Color.BLUE);
			canvas.drawCircle(p[0], p[1], 6 * density, paint);
		}
		if (map.infoWindow != null && map.infoWindow.position != null && map.infoWindow.view instanceof TextView) {
			float[] p = toScreen(map.infoWindow.position);
			String text = ((TextView) map.infoWindow.view).getText().toString();
			paint.setTextSize(14 * density);
			float width = paint.measureText(text);
			float bottom = p[1] + map.infoWindow.yOffset;
			paint.setColor(Color.WHITE);
			canvas.drawRect(p[0] - width / 2 - 4 * density, bottom - 20 * density, p[0] + width / 2 + 4 * density,
					bottom, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(text, p[0] - width / 2, bottom - 6 * density, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			return true;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
			if (map.onMarkerClickListener != null) {
				float slop = 24 * density;
				for (Overlay overlay : map.overlays) {
					if (overlay instanceof Marker && ((Marker) overlay).getPosition() != null) {
						float[] p = toScreen(((Marker) overlay).getPosition());
						if (Math.abs(p[0] - event.getX()) <= slop && Math.abs(p[1] - event.getY()) <= slop) {
							map.onMarkerClickListener.onMarkerClick((Marker) overlay);
							return true;
						}
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
