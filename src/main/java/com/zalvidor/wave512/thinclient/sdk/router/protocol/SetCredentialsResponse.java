/*
 * Value type for the reply to a set-credentials request. It carries the available profiles,
 * channels, phone lines, capabilities and configuration entries, along with an index that marks
 * which profile, if any, is selected. isProfileSelected and getSelectedProfile interpret that
 * index against the profiles list.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;

import java.util.List;
import java.util.Map;

@AutoValue
public
abstract class SetCredentialsResponse
{
	/**
	 * Sentinel index meaning no profile is selected; the byte -1 sign-extends to the int -1, so
	 * the comparison matches it.
	 */
	private
	static final int SELECTED_PROFILE_NONE = -1;

	/**
	 * Either SELECTED_PROFILE_NONE or a position in profiles().
	 */
	public abstract byte selectedProfile();
	public abstract List<ProfileInfo> profiles();
	public abstract List<ChannelInfo> channels();
	public abstract List<String> phoneLines();
	public abstract List<String> capabilities();
	public abstract Map<String,String> configurationInfo();

	public
	boolean isProfileSelected()
	{
		return selectedProfile() != SELECTED_PROFILE_NONE;
	}

	public
	ProfileInfo getSelectedProfile()
	{
		// Any other value is used as a list index. For example, 2 with three profiles returns the
		// third one, while an index past the end, or a negative value other than -1, makes
		// List.get throw IndexOutOfBoundsException.
		if ( !isProfileSelected() ) throw new IllegalStateException( "getSelectedProfile() called when none selected" );
		return profiles().get( selectedProfile() );
	}

	public
	SetCredentialsResponse withProfiles( List<ProfileInfo> newProfileList )
	{
		// The selected index is carried over unchanged, so it now points into newProfileList.
		return new AutoValue_SetCredentialsResponse(
				selectedProfile(),
				newProfileList,
				channels(),
				phoneLines(),
				capabilities(),
				configurationInfo() );
	}

	public static
	SetCredentialsResponse create( byte selectedProfile, List<ProfileInfo> profiles,
			List<ChannelInfo> channels, List<String> phoneLines, List<String> capabilities,
			Map<String, String> configurationInfo)
	{
		return new AutoValue_SetCredentialsResponse( selectedProfile, profiles, channels,
				phoneLines, capabilities,configurationInfo );
	}
}
