/*
 * Serializable holder for four double tax amounts, with TAG keys equal to the field names.
 * tax_total and taxtotal are separate fields with separate keys.
 */
package com.nordenia.wlbcommon.model;

import java.io.Serializable;

public class TaxModel implements Serializable {
	
	private static final long serialVersionUID = 5192822541469527092L;
	
	/**
	 * Values are binary floating point, so decimal amounts such as 0.1 are not represented
	 * exactly.
	 */
	public double taxprice;
	public double tax;
	public double tax_total;
	public double taxtotal;
	
	public interface TAG {
		public final static String TAXPRICE = "taxprice";
		public final static String TAX = "tax";
		public final static String TAX_TOTAL = "tax_total";
		public final static String TAXTOTAL = "taxtotal";
	}

}
