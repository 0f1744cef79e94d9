package cgn.xci.core.Asn1.Csta3;

public class CstaVersion {
	
	/**
	 * Holds a bit mask, so several versions can be combined, e.g. versionTwo | versionThree gives
	 * 0x6000.
	 */
	public int value;
	
	/**
	 * Each version is a single bit of a 16-bit mask, highest bit first: 0x8000 is version 1 and
	 * 0x0001 is version 16.
	 */
	public final static int versionOne = 0x8000;
	public final static int versionTwo = 0x4000;
	public final static int versionThree = 0x2000;
	public final static int versionFour = 0x1000;
	public final static int versionFive = 0x0800;
	public final static int versionSix = 0x0400;
	public final static int versionSeven = 0x0200;
	public final static int versionEight = 0x0100;
	public final static int versionNine = 0x0080;
	public final static int versionTen = 0x0040;
	public final static int versionEleven = 0x0020;
	public final static int versionTwelve = 0x0010;
	public final static int versionThirteen = 0x0008;
	public final static int versionFourteen = 0x0004;
	public final static int versionFifteen = 0x0002;
	public final static int versionSixteen = 0x0001;

//  
//  0x8000 - Version 1
//  0x4000 - Version 2
//  0x2000 - Version 3
//  0x1000 - Version 4
//  0x0800 - Version 5
//  0x0400 - Version 6
//  0x0200 - Version 7
//  0x0100 - Version 8
//  0x0080 - Version 9
//  0x0040 - Version 10
//  0x0020 - Version 11
//  0x0010 - Version 12
//  0x0008 - Version 13
//  0x0004 - Version 14
//  0x0002 - Version 15
//  0x0001 - Version 16
//  
	
}
