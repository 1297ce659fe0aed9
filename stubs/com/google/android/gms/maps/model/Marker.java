package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker on a Google map: the options it was added with.
 */
public final class Marker {
	public final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}
}
