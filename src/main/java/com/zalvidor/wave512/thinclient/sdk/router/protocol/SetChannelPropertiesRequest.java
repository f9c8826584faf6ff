/*
 * Value type for a request that sets named string properties on one channel.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.Map;

@AutoValue
public
abstract class SetChannelPropertiesRequest
{
	public abstract ChannelId channel();

	public abstract Map<String, String> propertyNamesAndValues();
}
