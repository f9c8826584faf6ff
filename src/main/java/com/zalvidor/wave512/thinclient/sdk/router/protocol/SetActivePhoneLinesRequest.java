/*
 * Value type that carries the phone lines a set-active-phone-lines request should make active.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.List;

@AutoValue
public
abstract class SetActivePhoneLinesRequest
{
	/**
	 * An empty line list, shared by every use of this constant.
	 */
	public static final SetActivePhoneLinesRequest DEACTIVATE_ALL =
			new AutoValue_SetActivePhoneLinesRequest( new ArrayList<String>() );

	public abstract List<String> phoneLines();
}
