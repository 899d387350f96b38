// Stand-in for brigadier's CommandDispatcher: keeps the command tree and runs a command line through it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** The line with its source; the tree is walked when it runs. */
    public ParseResults<S> parse(String input, S source) {
        // Unlike brigadier, whose parse walks the tree and records any syntax error, this stub
        // only keeps the line, so an unknown command shows up at execute.
        return new ParseResults<>(new CommandContextBuilder<>(source), input);
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        return execute(parse.input, parse.getContext().getSource());
    }

    /** Walks the tree word by word (literals before arguments, backtracking), then runs the matched node's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Unlike brigadier, no redirects or forks are followed; the matched node's command runs
        // once.
        StringReader reader = new StringReader(input);
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        Map<String, Object> args = new LinkedHashMap<>();
        Command<S> command = match(root, reader, source, args, error);
        if (command == null) throw error[0] != null ? error[0] : CommandSyntaxException.of("Unknown or incomplete command");
        return command.run(new CommandContext<>(source, args));
    }

    private Command<S> match(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, CommandSyntaxException[] error) {
        for (int pass = 0; pass < 2; pass++) {
            for (CommandNode<S> child : node.getChildren()) {
                // Every literal is tried before any argument, backtracking on failure; brigadier
                // tries only the literal matching the word when there is one.
                if ((child instanceof LiteralCommandNode) != (pass == 0) || !child.canUse(source)) continue;
                int start = reader.getCursor();
                try {
                    Object value = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw CommandSyntaxException.of("Expected whitespace to end one argument, but found trailing data");
                    }
                    if (child instanceof ArgumentCommandNode) args.put(child.getName(), value);
                    if (!reader.canRead()) {
                        if (child.getCommand() != null) return child.getCommand();
                        throw CommandSyntaxException.of("Unknown or incomplete command");
                    }
                    reader.skip();
                    Command<S> found = match(child, reader, source, args, error);
                    if (found != null) return found;
                } catch (CommandSyntaxException e) {
                    if (child instanceof ArgumentCommandNode || error[0] == null) error[0] = e;
                }
                if (child instanceof ArgumentCommandNode) args.remove(child.getName());
                reader.setCursor(start);
            }
        }
        return null;
    }
}
