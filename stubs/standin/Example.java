// Stand-in host example: starts the mod as the Fabric loader would on a fresh server, joins two players, ticks and prints what they received.
package standin;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import java.nio.file.Files;
import java.nio.file.Path;

public final class Example {
    private Example() {}

    public static void main(String[] args) throws Exception {
        Path gameDir = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("standin-example");
        // The licence server of license.json's default address, on this machine: it refuses every key.
        LicenseServer licenses = LicenseServer.start(LicenseServer.DEFAULT_PORT);
        Host.reset();
        MinecraftServer server = MinecraftServer.create(gameDir);
        Loader.runEntrypoints("main");
        Loader.runEntrypoints("client");
        server.start();

        class_3222 alice = server.connect("Alice");
        class_3222 bob = server.connect("Bob");
        Host.setLocalClient(alice);
        server.tick(60);
        server.disconnect(bob);
        server.tick();

        for (class_3222 player : new class_3222[] {alice, bob}) {
            System.out.println("== " + player.method_5477().getString() + " received:");
            player.getReceivedPayloads().forEach(p -> System.out.println("  payload " + p.method_56479()));
            player.getReceivedMessageStrings().forEach(m -> System.out.println("  chat    " + m));
        }
        System.out.println("== files written under " + gameDir + ":");
        try (var files = Files.walk(gameDir.resolve("config"))) {
            files.filter(Files::isRegularFile).forEach(f -> System.out.println("  " + gameDir.relativize(f)));
        }
        server.stop();
        licenses.close();
    }
}
