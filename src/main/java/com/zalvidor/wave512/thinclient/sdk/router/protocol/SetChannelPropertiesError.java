/*
 * Value type for the error reply to a set-channel-properties request, naming the channel and its
 * error code.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
public
abstract class SetChannelPropertiesError
{

	public abstract ChannelId channel();
	public abstract ErrorCode error();
}
