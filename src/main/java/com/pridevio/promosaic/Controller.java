/*
 * A package-private contract for starting, pausing and resetting, plus visibility and active
 * switches; it fixes neither behaviour nor call order.
 */
package com.pridevio.promosaic;

interface Controller {
	
	public void start();
	
	public void pause();
	
	public void reset();

	public void setVisible(boolean visible);
	
	public void setActive(boolean active);

}
