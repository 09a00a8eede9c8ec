// Stand-in for Mojang brigadier's CommandDispatcher (the game is not served here): only the members this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Plain replacement: a tree of literal and argument nodes; a line is split at single spaces, one word per node.
public class CommandDispatcher<S> {
    private static final String NO_PERMISSION = "Unknown command or insufficient permissions";

    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    // A command registered again under the same name is merged into the old one, node by node; a new command replaces the old.
    public void register(LiteralArgumentBuilder<S> command) {
        merge(root, command);
    }

    private static <S> void merge(ArgumentBuilder<S, ?> parent, ArgumentBuilder<S, ?> node) {
        for (ArgumentBuilder<S, ?> child : parent.getArguments()) {
            if (name(child).equals(name(node))) {
                if (node.getCommand() != null) {
                    child.executes(node.getCommand());
                }
                for (ArgumentBuilder<S, ?> grandchild : node.getArguments()) {
                    merge(child, grandchild);
                }
                return;
            }
        }
        parent.then(node);
    }

    private static String name(ArgumentBuilder<?, ?> node) {
        return node instanceof LiteralArgumentBuilder<?> literal ? literal.getLiteral() : ((RequiredArgumentBuilder<?, ?>) node).getName();
    }

    // Runs a typed line (a leading '/' is allowed) and answers the command's result.
    public int execute(String input, S source) throws CommandSyntaxException {
        // Brigadier's own execute reads a leading slash as part of the first word and so fails on
        // it; this stub drops the slash first.
        String line = input.startsWith("/") ? input.substring(1) : input;
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(line, line.split(" ", -1), source, arguments);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", line, line.length());
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    // The completions of the last word of a partly typed line.
    @SuppressWarnings("unchecked")
    public Suggestions getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Takes the raw line and answers at once, where Brigadier's version takes parse results
        // and returns a future.
        String line = input.startsWith("/") ? input.substring(1) : input;
        int start = line.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        if (start > 0) {
            try {
                node = walk(line, line.substring(0, start - 1).split(" ", -1), source, arguments);
            } catch (CommandSyntaxException e) {
                return new Suggestions(List.of());
            }
        }
        List<String> found = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                // Case matters here; Brigadier's literal nodes compare the typed part in lower
                // case.
                if (literal.getLiteral().startsWith(line.substring(start))) {
                    found.add(literal.getLiteral());
                }
            } else {
                RequiredArgumentBuilder<S, ?> argument = (RequiredArgumentBuilder<S, ?>) child;
                if (argument.getSuggestionsProvider() != null) {
                    found.addAll(argument.getSuggestionsProvider().getSuggestions(new CommandContext<>(source, arguments),
                            new SuggestionsBuilder(line, start)).join().getList());
                }
            }
        }
        return new Suggestions(found);
    }

    private ArgumentBuilder<S, ?> walk(String line, String[] words, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        int cursor = 0;
        for (String word : words) {
            node = step(node, word, source, arguments, line, cursor);
            cursor += word.length() + 1;
        }
        return node;
    }

    // The child node that takes this word: a literal first, else the first argument that reads it.
    private ArgumentBuilder<S, ?> step(ArgumentBuilder<S, ?> node, String word, S source, Map<String, Object> arguments,
            String line, int cursor) throws CommandSyntaxException {
        String failure = node == root ? "Unknown or incomplete command" : "Incorrect argument for command";
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                if (child.getRequirement().test(source)) {
                    return child;
                }
                failure = NO_PERMISSION;
            }
        }
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                try {
                    Object value = argument.getType().parse(word);
                    if (!child.getRequirement().test(source)) {
                        failure = NO_PERMISSION;
                        continue;
                    }
                    arguments.put(argument.getName(), value);
                    return child;
                } catch (CommandSyntaxException e) {
                    failure = e.getRawMessage();
                }
            }
        }
        throw new CommandSyntaxException(failure, line, cursor);
    }
}
