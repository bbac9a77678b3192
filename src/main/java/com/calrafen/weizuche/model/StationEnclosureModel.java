package com.calrafen.weizuche.model;

/**
 * A station's return area (one element of the data of /location/stationEnclosure). type is "1"
 * (polygon of four points), "2" (circle) or "3" (polygon of any number of points); coords is JSON
 * text: an array of {lat,lng} for a polygon, one {lat,lng,r} for a circle.
 */
public class StationEnclosureModel {
	private String type;
	private String coords;

	public String getType() {
		return type;
	}

	public String getCoords() {
		return coords;
	}

	/**
	 * A point; r is the radius of a circle in metres.
	 */
	public static class ChildCoords {
		private Double lat;
		private Double lng;
		private String r;

		public Double getLat() {
			return lat;
		}

		public Double getLng() {
			return lng;
		}

		public String getR() {
			return r;
		}

		@Override
		public String toString() {
			return "ChildCoords [lat=" + lat + ", lng=" + lng + ", r=" + r + "]";
		}
	}
}
