/*
 * Tests how the router pairs incoming messages with outstanding requests. Requests go out through
 * an AppGraph.Connection that keeps what is sent, so the test reads each transaction id from it. A
 * separate ProtocolAdapter plays the server: it encodes each answer, which is passed back through
 * onMessageReceived as if read off the wire. A message completes a request only when both its
 * transaction id and its class match, with response classes reaching getResponse and error classes
 * reaching getError. A state change to RECONNECTING fails whatever is still pending.
 */
package com.zalvidor.wave512.thinclient.sdk.router;

import static org.junit.Assert.assertEquals;

import com.zalvidor.wave512.thinclient.AppGraph;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.ProtocolAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ClearEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ClearEndpointFilterResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionError;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AudioType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;

import io.reactivex.observers.TestObserver;

import java.util.List;

import okio.Buffer;

import org.junit.Test;

/** Requests sent through the router are answered by the message with their transaction id and an expected class. */
public class MessageRouterImplTest {

    private final AppGraph.Connection connection = new AppGraph.Connection(); // numbers and keeps what is sent
    private final List<ControlMessage> sent = connection.sent;
    /**
     * Encodes the server's answers; it needs an adapter for each answer type and for ErrorCode and
     * VersionString, which those answers carry, all registered at the start of the test.
     */
    private final ProtocolAdapter server = new ProtocolAdapter();

    /**
     * One request object is reused for all three sends; each send still gets its own transaction
     * id.
     */
    private final OpenSessionRequest request = OpenSessionRequest.builder()
            .audioType(AudioType.OPUS_NB_VOICE).audioScale((byte) 2).sessionTimeout((byte) 120)
            .platformString("test").deviceId("device").build();

    @Test
    public void answersAreMatchedByTransactionIdAndClassAndErrorsReachTheErrorSide() throws Exception {
        Log.setLogger((level, tag, message, throwable) -> { });
        server.addAdapter(new OpenSessionResponseAdapter());
        server.addAdapter(new OpenSessionErrorAdapter());
        server.addAdapter(new ClearEndpointFilterResponseAdapter());
        server.addAdapter(new ErrorCode.Adapter());
        server.addAdapter(new VersionString.Adapter());
        MessageRouterImpl router = new MessageRouterImpl(connection);

        TestObserver<Response<OpenSessionResponse, OpenSessionError>> first =
                router.sendRequest(request, OpenSessionResponse.class, OpenSessionError.class).test();
        TestObserver<Response<OpenSessionResponse, OpenSessionError>> second =
                router.sendRequest(request, OpenSessionResponse.class, OpenSessionError.class).test();
        // The ids are read back from what was sent, in send order, rather than assumed.
        int firstId = sent.get(0).getTransactionId();
        int secondId = sent.get(1).getTransactionId();

        OpenSessionResponse opened = OpenSessionResponse.create("session", 1_700_000_000, VersionString.create("1.2.3.4"));
        // secondId + 7 is meant to match neither pending request, so neither observer gets a
        // value.
        router.onMessageReceived(answer(opened, secondId + 7));                                      // nobody's transaction
        // The right id with a class the request did not name leaves the request pending; the later
        // answer for firstId still completes it.
        router.onMessageReceived(answer(ClearEndpointFilterResponse.create(1, ErrorCode.OK), firstId)); // not an expected class
        first.assertNoValues();
        second.assertNoValues();

        router.onMessageReceived(answer(opened, firstId));
        // A matching response class fills the response side and leaves the error null, and the
        // other request stays untouched.
        first.assertValue(response -> opened.equals(response.getResponse()) && response.getError() == null);
        second.assertNoValues();

        OpenSessionError refused = OpenSessionError.create(ErrorCode.INVALID_SESSION_TIMEOUT);
        // An instance of the error class named in sendRequest completes the request on the error
        // side, not as an Rx error.
        router.onMessageReceived(answer(refused, secondId));
        second.assertValue(response -> response.getResponse() == null && refused.equals(response.getError()));

        // a connection lost while waiting fails the request
        TestObserver<Response<OpenSessionResponse, OpenSessionError>> third =
                router.sendRequest(request, OpenSessionResponse.class, OpenSessionError.class).test();
        // The previous state is CONNECTED and the new one RECONNECTING; the third request, already
        // sent, fails with an exception.
        router.onConnectionStateChanged(ConnectionManager.State.CONNECTED, ConnectionManager.State.RECONNECTING, null);
        third.assertError(Exception.class);
        // Three sends in total: the ignored answers and the state change caused no extra sends.
        assertEquals(3, sent.size());
    }

    /** The server's answer to a transaction, as read off the wire. */
    private Message answer(Object answer, int transactionId) throws Exception {
        // Encoding, writing and parsing back with Message.from gives the router a message in the
        // form it would get from the network, with the transaction id overwritten to target a
        // chosen request.
        ControlMessage message = (ControlMessage) server.toMessage(answer);
        message.setTransactionId(transactionId);
        Buffer wire = new Buffer();
        message.writeTo(wire);
        return Message.from(wire);
    }
}
