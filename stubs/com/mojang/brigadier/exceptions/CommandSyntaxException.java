// Stand-in for Brigadier's CommandSyntaxException.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message, StringReader reader) {
        // Appends the whole input, where Brigadier's message shows at most ten characters before
        // the cursor.
        super(reader == null ? message : message + " at position " + reader.getCursor() + ": " + reader.getString());
    }

    public CommandSyntaxException(String message) { this(message, null); }
}
