package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.WaveUtils;

/**
 * <p>Holds data for a private multimedia response/alert.
 */
public class WtcpPrivateMultimediaResponseUnsolicited implements IWtcpReceivable
{
	// Server properties
	int serverTime;
	WtcpParticipantList participantList;
	String conversationID;
	WtcpKeyValueList messageMetadata;
	String conversationTopic;
	
	// Alert specific information
	String sourceUsername;
	String sourceDisplayName;
	WtcpKeyValueList sourceEndpointProperties;
	
	// Text specific information
	String mimeType;
	int length;
	String data;
	
	public WtcpPrivateMultimediaResponseUnsolicited(@NonNull IWtcMemoryStream memStream)
	{
		loadNetworkToHostOrder(memStream);
	}
	
	/**
	 * 
	 * @return The conversation ID for this alert.
	 */
	public String getConversationID()
	{
		return conversationID;
	}
	
	/**
	 * 
	 * @return Returns the conversation topic.
	 */
	public String getConversationTopic()
	{
		return conversationTopic;
	}
	
	/**
	 * 
	 * @return The message data.
	 */
	public String getData()
	{
		return data;
	}
	
	/**
	 * 
	 * @return The length of the alert message.
	 */
	public int getLength()
	{
		return length;
	}
	
	/**
	 * 
	 * @return Returns key/values pairs that are sent with the message.
	 */
	public WtcpKeyValueList getMessageMetadata()
	{
		return messageMetadata;
	}
	
	/**
	 * 
	 * @return Type of multimedia message that was sent.
	 */
	public String getMimeType()
	{
		return mimeType;
	}

	public WtcpParticipantList getParticipantList()
	{
		return participantList;
	}
	
	/**
	 * @return The server time as an integer value.
	 */
	public int getServerTime()
	{
		return serverTime;
	}
	
	/**
	 * 
	 * @return The display name of the alert sender.
	 */
	public String getSourceDisplayName()
	{
		return sourceDisplayName;
	}
	
	/**
	 * 
	 * @return Key value pairs that contain additional information about the sender.
	 */
	public WtcpKeyValueList getSourceEndpointProperties()
	{
		return sourceEndpointProperties;
	}
	
	/**
	 * 
	 * @return User type of the source of the alert.
	 */
	public String getSourceUserType()
	{		
		return WtcpUserType.getUserTypeForValue(sourceEndpointProperties.get("Type"));
	}
	
	/**
	 * 
	 * @return The username of the alert sender.
	 */
	public String getSourceUsername()
	{
		return sourceUsername;		
	}
	
	/**
	 * Attempts to retrieve the phone number from the source endpoint properties.
	 * @return The phone number of whoever sent the alert. Will be null if the key value pairs don't contain a call alias.
	 */
	public String getSourcePhoneNumber()
	{
		if (null == sourceEndpointProperties)
		{
			return null;
		}
		return sourceEndpointProperties.get("CallAlias");
	}
	
	@Override
	public void loadNetworkToHostOrder(@NonNull IWtcMemoryStream memStream)
	{
		conversationID = memStream.readString();
		conversationTopic = memStream.readString();
		sourceUsername = memStream.readString();
		sourceDisplayName = memStream.readString();
		participantList = new WtcpParticipantList(memStream);
		serverTime = memStream.readInt32();
		messageMetadata = new WtcpKeyValueList(memStream);
		sourceEndpointProperties = new WtcpKeyValueList(memStream);
		mimeType = memStream.readString();
		length = memStream.readInt32();
		byte[] raw = new byte[length];
		memStream.read(raw, 0, length);
		data = new String(raw, java.nio.charset.StandardCharsets.UTF_8);
        
        // Take the text alert prefix off the front of the string
        data = WaveUtils.removeTextAlertPrefix(data);
	}	
	
	@Override 
	public String toString()
	{
		return "WtcpPrivateMultimediaResponseUnsolicited:[ConversationID=" + conversationID + ", ConversationTopic=" + conversationTopic + 
				", SourceUsername=" + sourceUsername + ", SourceDisplayName=" + sourceDisplayName + ", ParticipantList=" + participantList +  
				", ServerTime" + serverTime + ", Message MetaData=" + messageMetadata + ", SourceEndpointProperties=" + sourceEndpointProperties +
				", MimeType=" + mimeType + ", Length=" + length + ", Data=" + data + "]";
	}
}
