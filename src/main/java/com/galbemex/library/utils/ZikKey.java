/*
 * Defines integer codes for controller buttons, triggers and stick directions, plus a lookup that
 * turns a stick-direction code back into its constant name. Button codes sit in 0 to 31 and stick
 * codes in 100 to 117, with 30 and 108 to 109 left unused. key2String only names the stick codes
 * and returns an empty string for every button code.
 */
package com.galbemex.library.utils;

/*
 *本类描述在不同设备上 支持的按键
 * */

public class ZikKey
{
	public static final String TAG = "ZikKey";
	
	//常用按键
	public static final int KEYCODE_MENU = 22;
	public static final int KEYCODE_HOME = 12;

	//方形按键的映射
	public static final int KEYCODE_A = 0;
	public static final int KEYCODE_B = 1;
	public static final int KEYCODE_C = 2;
	public static final int KEYCODE_X = 3;
	public static final int KEYCODE_Y = 4;
	public static final int KEYCODE_Z = 5;

	//左右扳机
	public static final int KEYCODE_L1 = 6;  //上
	public static final int KEYCODE_R1 = 7;
	public static final int KEYCODE_L2 = 8;  //下
	public static final int KEYCODE_R2 = 9;

	//start 和 select
	public static final int KEYCODE_SELECT = 10;  //index 10
	public static final int KEYCODE_START = 11;
	public static final int KEYCODE_MODE = 21;

	//定义media上下左右。   不是手机方向
	public static final int KEYCODE_LTHUMB = 13;
	public static final int KEYCODE_RTHUMB = 14;
	public static final int KEYCODE_RES = 15;
	public static final int KEYCODE_UP = 16;

	public static final int KEYCODE_DOWN = 17;
	public static final int KEYCODE_LEFT = 18;
	public static final int KEYCODE_RIGHT = 19;
	public static final int KEYCODE_BACK = 20;


	public static final int KEYCODE_M1 = 23;
	public static final int KEYCODE_M2 = 24;
	public static final int KEYCODE_M3 = 25;
	public static final int KEYCODE_M4 = 26;
	public static final int KEYCODE_M5 = 27;
	public static final int KEYCODE_M6 = 28;
	public static final int KEYCODE_M7 = 29;

	public static final int KEYCODE_POWER = 31;

	//摇杆的映射到上下左右按键。   不是手机方向，也不是按钮中心坐标。
	public static final int KEYCODE_LROCKER_UP = 100;
	public static final int KEYCODE_LROCKER_DOWN = 101;
	public static final int KEYCODE_LROCKER_LEFT = 102;
	public static final int KEYCODE_LROCKER_RIGHT = 103;

	public static final int KEYCODE_RROCKER_UP = 104;
	public static final int KEYCODE_RROCKER_DOWN = 105;
	public static final int KEYCODE_RROCKER_LEFT = 106;
	public static final int KEYCODE_RROCKER_RIGHT = 107;
	
	/**
	 * The diagonals use 110 to 117, with the left stick on 110 to 113 and the right on 114 to 117;
	 * 108 and 109 are left unused.
	 */
	public static final int KEYCODE_LROCKER_RIGHT_UP = 110;
	public static final int KEYCODE_LROCKER_RIGHT_DOWN = 111;
	public static final int KEYCODE_LROCKER_LEFT_UP = 112;
	public static final int KEYCODE_LROCKER_LEFT_DOWN = 113;

	public static final int KEYCODE_RROCKER_RIGHT_UP = 114;
	public static final int KEYCODE_RROCKER_RIGHT_DOWN = 115;
	public static final int KEYCODE_RROCKER_LEFT_UP = 116;
	public static final int KEYCODE_RROCKER_LEFT_DOWN = 117;

	/**
	 * Maps a stick-direction code to the name of its constant, for example 103 gives
	 * "KEYCODE_LROCKER_RIGHT" and 113 gives "KEYCODE_LROCKER_LEFT_DOWN".
	 */
	public static String key2String(int keyCode) {
		// Stays empty unless a case below matches, so button codes such as KEYCODE_A (0) and
		// unknown values return "".
		String keyString = "";

		// The case labels must be distinct constants, so giving two stick codes the same value
		// stops this switch from compiling.
		switch (keyCode) {
			case ZikKey.KEYCODE_LROCKER_UP:
				keyString = "KEYCODE_LROCKER_UP";
				break;

			case ZikKey.KEYCODE_LROCKER_DOWN:
				keyString = "KEYCODE_LROCKER_DOWN";
				break;

			case ZikKey.KEYCODE_LROCKER_LEFT:
				keyString = "KEYCODE_LROCKER_LEFT";
				break;

			case ZikKey.KEYCODE_LROCKER_RIGHT:
				keyString = "KEYCODE_LROCKER_RIGHT";
				break;

			case ZikKey.KEYCODE_RROCKER_UP:
				keyString = "KEYCODE_RROCKER_UP";
				break;

			case ZikKey.KEYCODE_RROCKER_DOWN:
				keyString = "KEYCODE_RROCKER_DOWN";
				break;

			case ZikKey.KEYCODE_RROCKER_LEFT:
				keyString = "KEYCODE_RROCKER_LEFT";
				break;

			case ZikKey.KEYCODE_RROCKER_RIGHT:
				keyString = "KEYCODE_RROCKER_RIGHT";
				break;

			case ZikKey.KEYCODE_LROCKER_RIGHT_UP:
				keyString = "KEYCODE_LROCKER_RIGHT_UP";
				break;

			case ZikKey.KEYCODE_LROCKER_RIGHT_DOWN:
				keyString = "KEYCODE_LROCKER_RIGHT_DOWN";
				break;

			case ZikKey.KEYCODE_LROCKER_LEFT_UP:
				keyString = "KEYCODE_LROCKER_LEFT_UP";
				break;

			case ZikKey.KEYCODE_LROCKER_LEFT_DOWN:
				keyString = "KEYCODE_LROCKER_LEFT_DOWN";
				break;

			case ZikKey.KEYCODE_RROCKER_RIGHT_UP:
				keyString = "KEYCODE_RROCKER_RIGHT_UP";
				break;

			case ZikKey.KEYCODE_RROCKER_RIGHT_DOWN:
				keyString = "KEYCODE_RROCKER_RIGHT_DOWN";
				break;

			case ZikKey.KEYCODE_RROCKER_LEFT_UP:
				keyString = "KEYCODE_RROCKER_LEFT_UP";
				break;

			case ZikKey.KEYCODE_RROCKER_LEFT_DOWN:
				keyString = "KEYCODE_RROCKER_LEFT_DOWN";
				break;
		
			// This also covers every button code from 0 to 31, which the method does not name.
			default:
				break;
		}
		return keyString;
	}
}
