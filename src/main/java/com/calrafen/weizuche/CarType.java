/*
 * Car-type filter enum whose toString gives each constant a digit code, ALL "0" through JEEP "3".
 */
package com.calrafen.weizuche;

public enum CarType {
	// 0-所有，1-经济，2-商务，3-越野
	ALL, CAR, MVP, JEEP;
	public String toString() {
		if (this.equals(ALL))
			return "0";
		else if (this.equals(CAR))
			return "1";
		else if (this.equals(MVP))
			return "2";
		else if (this.equals(JEEP))
			return "3";

		return null;
	};
};
