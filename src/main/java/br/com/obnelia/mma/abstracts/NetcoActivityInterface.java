/*
 * Hooks each screen supplies: content view, ribbon menu id and analytics page name.
 */
package br.com.obnelia.mma.abstracts;

public interface NetcoActivityInterface {
	public void setContentView();
	public int getRibbonMenuId();
	public String getGoogleAnalyticsPageName();
}
