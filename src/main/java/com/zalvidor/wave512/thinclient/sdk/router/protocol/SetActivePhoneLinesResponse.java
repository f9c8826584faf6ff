/*
 * Value type that holds the single error code returned for a set-active-phone-lines request.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
public
abstract class SetActivePhoneLinesResponse
{
	public abstract ErrorCode error();

	public static
	SetActivePhoneLinesResponse create( ErrorCode error )
	{
		return new AutoValue_SetActivePhoneLinesResponse( error );
	}
}
