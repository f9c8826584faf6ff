package atakplugin.wave;

import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;

/**
 * The plug-in's object graph (built by {@link PluginModule}), one object of each type. {@link #inject} fills the
 * {@link Inject} fields of an object; the other methods are the names its callers use for the same component and
 * for its session and channel managers.
 */
public interface PluginComponent {

    /** The object of the graph that is a {@code type}. */
    <T> T get(Class<T> type);

    void inject(Object target);

    default SessionManager sessionManager() { return get(SessionManager.class); }

    default ChannelManager channelManager() { return get(ChannelManager.class); }

    default PluginComponent injector() { return this; }

    default PluginComponent getComponent() { return this; }

    default PluginComponent getCallbacks() { return this; }

    default void register(Object target) { inject(target); }

    default SessionManager getSessionManager() { return sessionManager(); }

    default ChannelManager getChannelManager() { return channelManager(); }
}
