package engineering.provider.astros;

import engineering.provider.caddb.CADDBQuery;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import sorcer.vfe.util.Table;

/**
 * The sweep of an IDRAG POLAR query: its ALTITUDE (ft), MACH and NZ conditions give one row per
 * altitude, Mach number and load factor, altitude slowest. dpT holds mach, qdp and nz, where the
 * dynamic pressure (lb/ft^2) comes from the standard atmosphere; mqAltT holds altitude, mach and
 * qdp of the same rows.
 */
public class SweepVarInfo {

	public Table dpT = new Table(Arrays.asList("mach", "qdp", "nz"), 0);
	public Table mqAltT = new Table(Arrays.asList("altitude", "mach", "qdp"), 0);
	public int numAlt;
	public int numMach;
	public int numNz;

	public SweepVarInfo(CADDBQuery query, File scratchDir) {
		List<Object> altitudes = query.getCondAttrValue("ALTITUDE");
		List<Object> machs = query.getCondAttrValue("MACH");
		List<Object> nzs = query.getCondAttrValue("NZ");
		numAlt = altitudes.size();
		numMach = machs.size();
		numNz = nzs.size();
		// Rows nest altitude, then Mach, then nz, so row index = (a·numMach + m)·numNz + n.
		for (Object altitude : altitudes) {
			for (Object mach : machs) {
				// The values must be Numbers, so these conditions need type INT or REAL; a
				// string-typed value throws ClassCastException here.
				double m = ((Number) mach).doubleValue();
				// q = 0.7·p·M². For example, 35,000 ft and Mach 0.8 give 0.7 · 497.96 · 0.64 ≈
				// 223.08 lb/ft^2. The value is computed once per altitude and Mach and repeated
				// for every nz.
				Double qdp = 0.7 * pressure(((Number) altitude).doubleValue()) * m * m;
				for (Object nz : nzs) {
					dpT.addRow(Arrays.asList(mach, qdp, nz));
					mqAltT.addRow(Arrays.asList(altitude, mach, qdp));
				}
			}
		}
	}

	/** static pressure (lb/ft^2) of the standard atmosphere, up to 65,617 ft */
	static double pressure(double altitude) {
		// Above 36,089 ft, the exponential of the isothermal layer applies; there is no upper
		// bound check.
		if (altitude <= 36089.0)
			return 2116.22 * Math.pow(1.0 - 6.87559e-6 * altitude, 5.25588);
		return 472.68 * Math.exp(-4.80634e-5 * (altitude - 36089.0));
	}

}
