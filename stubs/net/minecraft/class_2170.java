// Stand-in for Minecraft's CommandManager (intermediary class_2170): the server's dispatcher; failures go to the source.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import standin.Loader;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) { return LiteralArgumentBuilder.literal(literal); }
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }

    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    /** executeWithPrefix: strips a leading "/", runs the command, reports a failure to the source. */
    public void method_44252(class_2168 source, String command) { execute(source, command); }

    /**
     * Same as method_44252, returning the command's result (0 on failure). It runs the parsed line as execute
     * (method_9249) does, whose HEAD is a mixin target (standin.Loader.inject): a cancel there skips the command.
     */
    public int execute(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        ParseResults<class_2168> parse = dispatcher.parse(line, source);
        if (Loader.inject(class_2170.class, "method_9249", "HEAD", parse, line)) return 0;
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            // Plain text here; Minecraft sends the translatable command.failed message.
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
            e.printStackTrace();
            return 0;
        }
    }

    /** RegistrationEnvironment. */
    public enum class_5364 { field_25419, field_25420, field_25421 }
}
