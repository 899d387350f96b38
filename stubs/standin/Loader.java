// Stand-in for the Fabric loader's entrypoint and Mixin steps: reads fabric.mod.json from the classpath, applies the mixin configs it names and runs the named entrypoints.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Loader {
    /** An applied @Inject handler: the target class, method and point ("HEAD" or "TAIL"), and the mixin instance it runs on. */
    private record Injection(Class<?> target, String method, String at, boolean cancellable, Object mixin, Method handler) {}

    private static final List<Injection> INJECTIONS = new ArrayList<>();

    private Loader() {}

    /**
     * Runs every entrypoint of the kind ("main" or "client") that fabric.mod.json names, in order, after
     * applying the lists of its mixin configs for that side ("mixins" and "server" with main, "client" with client).
     */
    public static void runEntrypoints(String kind) throws Exception {
        JsonObject mod = json("/fabric.mod.json");
        if (mod.has("mixins")) {
            for (JsonElement config : mod.getAsJsonArray("mixins")) {
                // Mixin applies "mixins" on both sides and "server" only on a dedicated server;
                // here main always takes "server", and client takes only "client".
                applyMixins(json("/" + config.getAsString()), kind.equals("client") ? List.of("client") : List.of("mixins", "server"));
            }
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints == null || !entrypoints.has(kind)) return;
        for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
            // Plain class names only; Fabric also takes entrypoint objects with an adapter and
            // "Class::member" references.
            Object entry = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
            if (entry instanceof ModInitializer main) main.onInitialize();
            if (entry instanceof ClientModInitializer client) client.onInitializeClient();
        }
    }

    /**
     * The injection point of a stand-in target method, called at its start ("HEAD") and end ("TAIL") with its
     * arguments: runs each handler injected there with a new CallbackInfo. True when one cancelled the call.
     */
    public static boolean inject(Class<?> target, String method, String at, Object... args) {
        boolean cancelled = false;
        for (Injection i : INJECTIONS) {
            if (i.target() != target || !i.method().equals(method) || !i.at().equals(at)) continue;
            CallbackInfo ci = new CallbackInfo(method, i.cancellable());
            Object[] withInfo = Arrays.copyOf(args, args.length + 1);
            withInfo[args.length] = ci;
            try {
                // Real Mixin merges the handler into the target, so it runs on the target
                // instance; here it runs on a separate mixin instance.
                i.handler().invoke(i.mixin(), withInfo);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            cancelled |= ci.isCancelled();
        }
        return cancelled;
    }

    /** Forgets the applied mixins (Host.reset). */
    static void reset() { INJECTIONS.clear(); }

    /** Each mixin of the config's lists: one instance, its @Inject handlers registered on every @Mixin target. */
    private static void applyMixins(JsonObject config, List<String> lists) throws Exception {
        for (String list : lists) {
            if (!config.has(list)) continue;
            for (JsonElement name : config.getAsJsonArray(list)) {
                Class<?> type = Class.forName(config.get("package").getAsString() + "." + name.getAsString());
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object mixin = constructor.newInstance();
                List<Class<?>> targets = targets(type);
                for (Method handler : type.getDeclaredMethods()) {
                    Inject inject = handler.getAnnotation(Inject.class);
                    if (inject == null) continue;
                    handler.setAccessible(true);
                    for (Class<?> target : targets) {
                        for (String method : inject.method()) {
                            for (At at : inject.at()) INJECTIONS.add(new Injection(target, method, at.value(), inject.cancellable(), mixin, handler));
                        }
                    }
                }
            }
        }
    }

    /** The classes of the mixin's @Mixin, read from its class file as Mixin does: the annotation is not kept at run time. */
    private static List<Class<?>> targets(Class<?> mixin) throws Exception {
        ClassNode node = new ClassNode();
        try (var in = Loader.class.getResourceAsStream("/" + mixin.getName().replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        List<Class<?>> targets = new ArrayList<>();
        for (AnnotationNode a : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            if (!a.desc.equals(Type.getDescriptor(Mixin.class))) continue;
            for (int i = 0; i < a.values.size(); i += 2) {
                if (!a.values.get(i).equals("value")) continue;
                for (Object t : (List<?>) a.values.get(i + 1)) targets.add(Class.forName(((Type) t).getClassName()));
            }
        }
        return targets;
    }

    private static JsonObject json(String resource) throws Exception {
        try (var in = Loader.class.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException(resource.substring(1) + " not on the classpath");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
