package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's error in the text of a command. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
