/*
 * Named ARGB colour values stored as ints; every one has alpha 0xff, so all are fully opaque. They
 * are public static and not final, so any code can reassign them.
 */
package hk.com.valvator.common;

public class CColor {
	public static int White = 0xffffffff;
	public static int Grey = 0xffcccccc;
	public static int Grey2 = 0xffd9d9d9;
	public static int Orange = 0xffff7f00;
	public static int Orange2 = 0xffd96d00;
	public static int Blue = 0xff0000b2;
	public static int LightBlue = 0xff66b2ff;

	public static int PureGreen = 0xff00ff00;
	public static int Green = 0xff2e8b57;
	public static int GreenGrey = 0xff556b2f;

	public static int Indigo = 0xff6a5acd;
	public static int IndigoDark = 0xff0a0a6e;
	public static int IndigoLight = 0xff5050aa;

}
