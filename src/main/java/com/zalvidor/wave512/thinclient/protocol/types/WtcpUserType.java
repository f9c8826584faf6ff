/*
 * Maps raw user-type codes from the protocol onto four normalized category strings, then tests or
 * labels those categories. Results from getUserTypeForValue are what isRadioUser and toString
 * expect.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WtcpUserType
{
    /**
     * Source retention means only lint checks these values; at runtime any string passes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
        WtcpUserTypes.THIN_CLIENT,
        WtcpUserTypes.THICK_CLIENT,
        WtcpUserTypes.RADIO,
        WtcpUserTypes.PHONE
    })
    public @interface WtcpUserTypes {
        String THIN_CLIENT = "0";
        String THICK_CLIENT = "1";
        String RADIO = "2";
        String PHONE = "3";
    }

	public static final String RADIO_SUBSCRIBER = "2";	
	public static final String WAVE_MOBILE_COMMUNICATOR = "1";	
	
	private static final String PHONE_E164 = "3";
	private static final String WTC56 = "14";
	private static final String WRG = "13";
    private static final String WDC = "10";

	/**
	 * Null and unrecognized codes, including "13", fall back to radio "2"; for example "14" yields
	 * "0" and "10" yields "1".
	 */
	public static @WtcpUserTypes String getUserTypeForValue(String value)
	{
		if (value == null)
		{
			return RADIO_SUBSCRIBER;
		}
		else
		{
			switch(value)
			{
				// Raw "1" here means thin client while normalized "1" means thick client, so
				// results must not be passed back through this method.
				case WAVE_MOBILE_COMMUNICATOR:
				case WTC56:
					return WtcpUserTypes.THIN_CLIENT;
				case PHONE_E164:
					return WtcpUserTypes.PHONE;
                case WDC:
					return WtcpUserTypes.THICK_CLIENT;
				case RADIO_SUBSCRIBER:
				case WRG:
				default:
					return RADIO_SUBSCRIBER;
			}
		}
	}
	
	public static boolean isRadioUser(@WtcpUserTypes String userType)
	{
		// Works on normalized values because RADIO_SUBSCRIBER and WtcpUserTypes.RADIO are both
		// "2"; null gives false.
		return (RADIO_SUBSCRIBER.equals(userType));
	}
	
	public static String toString(@WtcpUserTypes String userType)
	{
		if (WtcpUserTypes.THIN_CLIENT.equals(userType))
		{
			return "THIN_CLIENT";
		}
		else if (WtcpUserTypes.THICK_CLIENT.equals(userType))
		{
			return "THICK_CLIENT";
		}
		else if (WtcpUserTypes.PHONE.equals(userType))
		{
			return "PHONE";
		}
		else
		{
			// Any unmatched value, null included, is labelled RADIO.
			return "RADIO";
		}
	}
}
