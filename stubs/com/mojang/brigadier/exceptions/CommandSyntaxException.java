// Stand-in for brigadier's CommandSyntaxException: a command failure with its message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(Message message) {
        // No input or cursor is kept, unlike brigadier.
        super(message.getString(), null, false, false);
    }

    public static CommandSyntaxException of(String message) { return new CommandSyntaxException(new LiteralMessage(message)); }
}
