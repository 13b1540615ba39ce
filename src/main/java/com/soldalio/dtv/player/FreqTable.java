/*
 * Maps a frequency in Hz to a UHF channel on the 8 MHz raster starting at 474 MHz.
 */
package com.soldalio.dtv.player;

/**
 *  Frequency Table 
 */
public class FreqTable {

	
	public static int dvbUHFGetChannelNo8MHz(int freq){
		for(int i=0;i<48;i++)
		{
			// 474000000 gives channel 21 and 482000000 gives 22; a frequency not on the raster
			// returns 0xffff.
			if((474000000+8000000*i)== freq)
			{
				return 21+i;
			}
		}
		return 0xffff;
	}
	
}
