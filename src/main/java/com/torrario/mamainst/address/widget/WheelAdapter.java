package com.torrario.mamainst.address.widget;

/**
 * Simple wheel adapter interface
 */
public interface WheelAdapter {
	
	//Gets items count
	public int getItemsCount();

	//Gets a wheel item by index.
	public String getItem(int index);

	//获取Item的最大长度
	public int getMaximumLength();
	
}
