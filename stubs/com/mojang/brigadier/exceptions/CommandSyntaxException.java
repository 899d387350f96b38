// Stand-in for brigadier's CommandSyntaxException: a command failure with its message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final CommandExceptionType type;
    private final Message message;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
    }

    public static CommandSyntaxException of(String message) { return new CommandSyntaxException(null, new LiteralMessage(message)); }

    public CommandExceptionType getType() { return type; }
    public Message getRawMessage() { return message; }
}
