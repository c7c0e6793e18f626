// Stand-in for Brigadier's CommandDispatcher: a command tree, parsed word by word and run for real.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> found = parse(reader, root, source, arguments);
        if (found == null || found.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command", reader);
        return found.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The deepest node that consumes the whole input, literals tried before arguments. */
    private CommandNode<S> parse(StringReader reader, CommandNode<S> node, S source, Map<String, Object> arguments) {
        if (!reader.canRead()) return node;
        if (node != root) {
            if (reader.peek() != ' ') return null;
            reader.skip();
        }
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> attempt = new LinkedHashMap<>(arguments);
            try {
                if (!child.parse(reader, attempt) || reader.canRead() && reader.peek() != ' ') continue;
            } catch (CommandSyntaxException invalid) {
                continue;
            }
            // Here the first child whose subtree takes the whole input wins; Brigadier parses
            // every relevant child and picks the best result.
            CommandNode<S> found = parse(reader, child, source, attempt);
            if (found != null) {
                arguments.putAll(attempt);
                return found;
            }
        }
        reader.setCursor(start);
        return null;
    }
}
