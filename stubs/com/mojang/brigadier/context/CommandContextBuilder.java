// Stand-in for brigadier's CommandContextBuilder: the source a command line is parsed with.
package com.mojang.brigadier.context;

public class CommandContextBuilder<S> {
    private final S source;

    public CommandContextBuilder(S source) { this.source = source; }

    public S getSource() { return source; }
}
