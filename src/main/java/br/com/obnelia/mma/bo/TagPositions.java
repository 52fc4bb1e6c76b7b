/*
 * Mutable group and child index pair, both -1 until assigned.
 */
package br.com.obnelia.mma.bo;

public class TagPositions {
	
	public int groupPosition = -1;
	public int childPosition = -1;
	
	public TagPositions() {
		
	}

}
