/*
 * Holds a battery level and a charging flag; setCapacity clamps the level into 0..100, so 120
 * becomes 100 and -5 becomes 0.
 */
package com.soldalio.dtv.player;

public class  CBatteryStatus
{
	
	private  int      mCapacity = 0;    //0~100
	private  boolean  mCharging = false;
	
	CBatteryStatus(){}
	
	
	public void setCapacity(int value)
	{
		mCapacity = value;
		if(mCapacity < 0)
			mCapacity = 0;
		if(mCapacity > 100)
			mCapacity = 100;
	}
	
	public  void   setCharging(boolean value)
	{
		mCharging = value;
	}
	
	public  int getCapacity()
	{
		return  mCapacity;
	}
	
	public  boolean getCharging()
	{
		return  mCharging;
	}
	
}
