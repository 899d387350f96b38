// Stand-in for brigadier's ParseResults: the command line and the context it is read with (its source); the stand-in dispatcher matches the line when it runs.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;

public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    final String input;

    public ParseResults(CommandContextBuilder<S> context, String input) {
        this.context = context;
        this.input = input;
    }

    public CommandContextBuilder<S> getContext() { return context; }
}
