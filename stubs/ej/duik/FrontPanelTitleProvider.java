/*
 * Stand-in for the interface through which the simulator's front panel asks for its window-title token.
 */
package ej.duik;

/**
 * Provides the token that the front panel puts in its window title.
 */
public interface FrontPanelTitleProvider {

	/**
	 * Returns the token of the front panel's window title.
	 *
	 * @return the title token.
	 */
	String provideFrontPanelTitleToken();
}
