/*
 * Holds the objects PluginModule builds in a list and answers type lookups with a linear scan,
 * returning the first object that is an instance of the asked type. inject walks a target's class
 * chain and fills each Inject-annotated field through that same lookup. The Builder must be given
 * a module before build, which creates the graph and stores the one component in all four
 * PluginContext fields.
 */
package atakplugin.wave;

import java.lang.reflect.Field;
import java.util.List;

import javax.inject.Inject;

/**
 * The {@link PluginComponent} over the objects {@link PluginModule} builds. It keeps them all (strong references:
 * several are reached only through weak handlers) and publishes itself in {@link PluginContext}.
 */
public final class PluginComponentImpl implements PluginComponent {

    private final List<Object> graph;

    private PluginComponentImpl(List<Object> graph) {
        this.graph = graph;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T get(Class<T> type) {
        // First match wins: asking for an interface or supertype returns the earliest object in
        // the list that implements it, so list order decides between several candidates.
        for (Object object : graph) {
            if (type.isInstance(object)) {
                return type.cast(object);
            }
        }
        throw new IllegalArgumentException("No " + type.getName() + " in the plug-in's graph");
    }

    @Override
    public void inject(Object target) {
        try {
            // Climbs up to Object so Inject fields declared in superclasses are filled too; a
            // field type with no object in the graph makes get throw, and fields set before it
            // stay set.
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Inject.class)) {
                        // Needed for private fields, which set would otherwise reject with
                        // IllegalAccessException, wrapped below as IllegalStateException.
                        field.setAccessible(true);
                        field.set(target, get(field.getType()));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private PluginModule pluginModule;

        public Builder pluginModule(PluginModule pluginModule) {
            this.pluginModule = pluginModule;
            return this;
        }

        public PluginComponent build() {
            // Requires pluginModule() to have been called first.
            final PluginComponent component = new PluginComponentImpl(pluginModule.provideGraph());
            PluginContext.component = PluginContext.injector = PluginContext.plugin = PluginContext.waveSdk = component;
            return component;
        }
    }
}
